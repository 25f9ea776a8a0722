/*
 * Queue item that sends a time-setting instruction and consumes only a result-2 command reply of
 * type "1A".
 */
package io.zaltelor.zaltelor.model.send_queue_requests;

import com.castel.obd.info.BasePackageInfo;
import com.castel.obd.info.ResponsePackageInfo;
import com.castel.obd.util.JsonUtil;

public class SetTimeRequest extends SendQueueItem {

    public SetTimeRequest(String instruction) {
        setInstruction(instruction);
        setBlockSendQueueWhileWaitForResponse(true);
        setWaitForResponse(true);
    }

    @Override
    public boolean onRespond(String message) {
        BasePackageInfo baseInfo = JsonUtil.json2object(message, BasePackageInfo.class);
        if(baseInfo.result == 2) {
            // got command response
            ResponsePackageInfo responsePackageInfo = JsonUtil.json2object(message, ResponsePackageInfo.class);
            if(responsePackageInfo.type.equalsIgnoreCase("1A")) {
                // The value is not checked, so any "1A" reply is taken as done; anything else
                // returns false.
                return true;
            }
        }
        return false;
    }
}
