/*
 * Queue item that sends alarm settings and checks the command reply of type "10". It logs to
 * Crashlytics and Logcat when the reply's value is not "01".
 */
package io.zaltelor.zaltelor.model.send_queue_requests;

import android.util.Log;

import com.castel.obd.info.BasePackageInfo;
import com.castel.obd.info.ResponsePackageInfo;
import com.castel.obd.util.JsonUtil;
import com.crashlytics.android.Crashlytics;

public class SetAlarmSettingsRequest extends SendQueueItem {
    public SetAlarmSettingsRequest(String instruction) {
        setInstruction(instruction);
        setBlockSendQueueWhileWaitForResponse(true);
        setWaitForResponse(true);
    }

    @Override
    public boolean onRespond(String message) {
        // Starts true; only the two unmatched branches set it false.
        boolean consumed = true;
        BasePackageInfo baseInfo = JsonUtil.json2object(message, BasePackageInfo.class);
        if(baseInfo.result == 2) {
            // got command response
            ResponsePackageInfo responsePackageInfo = JsonUtil.json2object(message, ResponsePackageInfo.class);
            // A type-"10" reply is consumed whether its value is "01" or not, so a failed setting
            // is only logged, never retried here.
            if(responsePackageInfo.type.equalsIgnoreCase("10")) {
                // got 10 response, check value is as expected "01"
                if(!responsePackageInfo.value.equalsIgnoreCase("01")) {
                    // log error
                    Crashlytics.log(Log.ERROR, "Set Alarm Setting", "Fail to set alarm settings. Response: " + message);
                    // The Crashlytics log line includes the whole response, while Logcat gets only
                    // the fixed text.
                    Log.e("Set Alarm Setting", "Fail to set alarm settings.");
                    Crashlytics.logException(new Exception("Fail to set alarm settings."));
                }
            } else {
                Log.i("Set Alarm Settings", "NOT CONSUMED:" + message);
                consumed = false;
            }
        } else {
            Log.i("Set Alarm Settings", "NOT CONSUMED:" + message);
            consumed = false;
        }
        return consumed;

    }
}
