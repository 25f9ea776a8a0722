/*
 * Queue item that requests diagnostic trouble codes and may get two result-4 replies, told apart
 * by tripFlag. Flag 6 hands pending codes to DBDataManager; flag 5 hands stored codes over and
 * ends the wait. A 15-second timer started in onSend marks a timeout if no stored reply arrives.
 * Each state change is posted on DBMainBus as a DBRefreshDTCStateChanged event.
 */
package io.zaltelor.zaltelor.model.send_queue_requests;

import android.os.CountDownTimer;

import com.castel.obd.info.BasePackageInfo;
import com.castel.obd.info.DataPackageInfo;
import com.castel.obd.util.JsonUtil;

import io.zaltelor.zaltelor.event.DBRefreshDTCStateChanged;
import io.zaltelor.zaltelor.manager.DBDataManager;
import io.zaltelor.zaltelor.manager.DBMainBus;

public class RefreshDtcRequest extends SendQueueItem {
    private CountDownTimer countDownTimer;
    private int state;

    public RefreshDtcRequest(String instruction) {
        setInstruction(instruction);
        setBlockSendQueueWhileWaitForResponse(true);
        setWaitForResponse(true);
        // Starts true; only a stored-code reply or the timeout sets it false.
        setStillWaitingForMoreResponses(true);
        state = 0; // 0 default, 3 indicate dtc request has been sent, 4 indicate got pending dtc, 5 indicate got stored dtc, 6 indicate timeout for waiting for response
    }

    @Override
    public void onSend() {
        super.onSend();
        state = 3; // indicate dtc request sent
        postNewOttoEventWithState(3);
        // The interval equals the total and onTick does nothing, so only onFinish after 15000 ms
        // has an effect.
        countDownTimer = new CountDownTimer(15000L, 15000L) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // request did not receive response from fw in 15 seconds
                onRequestTimeout();
            }
        }.start();
    }

    private void onRequestTimeout() {
        // A pending-code reply leaves state at 4, so the timeout still applies and moves it to 6.
        // After a stored reply (5) the timeout does nothing.
        if (state < 5) {
            // got no response in 15 seconds, set flag to indicated timeout
            state = 6;
            setStillWaitingForMoreResponses(false);
            postNewOttoEventWithState(6);
        }
    }

    @Override
    public boolean onRespond(String message) {
        boolean consumed = true;
        BasePackageInfo baseInfo = JsonUtil.json2object(message, BasePackageInfo.class);
        if (baseInfo.result == 4) {
            DataPackageInfo dataPackageInfo = JsonUtil.json2object(message, DataPackageInfo.class);
            // tripFlag is parsed as a decimal int, so a non-numeric value throws
            // NumberFormatException.
            switch (Integer.parseInt(dataPackageInfo.tripFlag)) {
                case 5:
                    DBDataManager.getInstance().handleStoreDtcDataRequestedByUser(dataPackageInfo);
                    setStillWaitingForMoreResponses(false);
                    state = 5; // got stored dtc
                    postNewOttoEventWithState(5);
                    // Cancelling stops onRequestTimeout from running, and its state < 5 check
                    // covers it anyway.
                    countDownTimer.cancel();
                    break;
                case 6:
                    this.state = 4; // got pending dtc
                    postNewOttoEventWithState(4);
                    DBDataManager.getInstance().handlePendingDtcData(dataPackageInfo);
                    break;
                // Other flags are left unconsumed, as are other results.
                default:
                    consumed = false;
                    break;
            }
        } else {
            consumed = false;
        }
        return consumed;
    }

    private void postNewOttoEventWithState(int state) {
        DBRefreshDTCStateChanged eventPost = new DBRefreshDTCStateChanged();
        eventPost.setState(state);
        DBMainBus.getInstance().post(eventPost);
    }
}
