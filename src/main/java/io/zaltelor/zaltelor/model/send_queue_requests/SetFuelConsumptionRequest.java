/*
 * Queue item that sends engine settings for fuel consumption. On a type-"14" command reply with
 * value "01", it records the engine type and capacity on the replying device's profile. A value
 * other than "01" is logged to Crashlytics and Logcat instead.
 */
package io.zaltelor.zaltelor.model.send_queue_requests;

import android.util.Log;

import com.castel.obd.info.BasePackageInfo;
import com.castel.obd.info.ResponsePackageInfo;
import com.castel.obd.util.JsonUtil;
import com.crashlytics.android.Crashlytics;

import io.zaltelor.zaltelor.manager.DBDataManager;
import io.zaltelor.zaltelor.orm.DeviceProfile;

public class SetFuelConsumptionRequest extends SendQueueItem {
    /**
     * Held from the constructor and written to the device profile only after a successful reply.
     */
    String engineType;
    int engineCapacity;

    public SetFuelConsumptionRequest(String instruction, String engineType, int engineCapacity) {
        this.engineType = engineType;
        this.engineCapacity = engineCapacity;
        setInstruction(instruction);
        setBlockSendQueueWhileWaitForResponse(true);
        setWaitForResponse(true);
    }

    @Override
    public boolean onRespond(String message) {
        // Starts true; the two unmatched branches set it false.
        boolean consumed = true;
        BasePackageInfo baseInfo = JsonUtil.json2object(message, BasePackageInfo.class);
        if (baseInfo.result == 2) {
            // got command response
            ResponsePackageInfo responsePackageInfo = JsonUtil.json2object(message, ResponsePackageInfo.class);
            // Only type "14" is consumed, whatever its value; other types and results return
            // false.
            if (responsePackageInfo.type.equalsIgnoreCase("14")) {
                // got 14 response, check value is as expected "01"
                if (responsePackageInfo.value.equalsIgnoreCase("01")) {
                    // get latest deviceProfile
                    DeviceProfile deviceProfile = DBDataManager.getInstance().queryDeviceProfile(responsePackageInfo.deviceId);
                    // set last set engine settings to device
                    deviceProfile.setLastSetEngineCapacity(engineCapacity);
                    // The profile is looked up by the reply's deviceId, not a stored id. It gets
                    // this request's values, not values from the reply.
                    deviceProfile.setLastSetEngineType(engineType);
                    // Saving right after both setters writes them together.
                    deviceProfile.save();
                } else {
                    // log error
                    Crashlytics.log(Log.ERROR, "Set Fuel Consumption", "Fail to set fuel consumption. Response: " + message);
                    Log.i("Set Fuel Consumption", "Fail to set fuel consumption");
                    Crashlytics.logException(new Exception("Fail to set fuel consumption"));
                }
            } else {
                Log.i("Set Fuel Consumption", "NOT CONSUMED:" + message);
                consumed = false;
            }
        } else {
            Log.i("Set Fuel Consumption", "NOT CONSUMED:" + message);
            consumed = false;
        }
        return consumed;
    }
}
