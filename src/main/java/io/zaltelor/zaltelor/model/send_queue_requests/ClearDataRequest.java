/*
 * Queue item that sends a clear-data instruction for one device. It marks the device connection as
 * resetting when sent, and on a matching command reply sets that device's stored data number back
 * to 0.
 */
package io.zaltelor.zaltelor.model.send_queue_requests;

import android.util.Log;

import com.castel.obd.info.BasePackageInfo;
import com.castel.obd.info.ResponsePackageInfo;
import com.castel.obd.util.JsonUtil;

import io.zaltelor.zaltelor.constant.DBConnectionStatus;
import io.zaltelor.zaltelor.manager.DBDataManager;
import io.zaltelor.zaltelor.manager.DBFW104Handler;

public class ClearDataRequest extends SendQueueItem {
    String deviceId;

    public ClearDataRequest(String instruction, String deviceId) {
        setInstruction(instruction);
        // Asks the queue to hold later items while this one waits for its reply.
        setBlockSendQueueWhileWaitForResponse(true);
        setWaitForResponse(true);
        this.deviceId = deviceId;
    }

    @Override
    public void onSend() {
        Log.i("ClearData", "onSend");
        // The status changes at send time, before any reply arrives.
        DBDataManager.getInstance().setZaltelorDeviceConnectionStatus(DBConnectionStatus.RESETTING);
    }

    @Override
    public boolean onRespond(String message) {
        boolean consumed = false;
        BasePackageInfo baseInfo = JsonUtil.json2object(message, BasePackageInfo.class);
        if (baseInfo.result == 2) {
            // got command response
            ResponsePackageInfo responsePackageInfo = JsonUtil.json2object(message, ResponsePackageInfo.class);
            // Only a result-2 package of type "02", compared ignoring case, is consumed. Anything
            // else returns false and leaves the data number unchanged.
            if (responsePackageInfo.type.equalsIgnoreCase("02")) {
                DBFW104Handler.getInstance().updateDataNumber(0, getDeviceId());
                consumed = true;
            }
        }
        return consumed;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
