/*
 * Queue item that reads a device parameter. When the result-3 reply holds tag "1201" with value
 * "00", it aborts the pending set-fix-upload and clear-data instructions in the send queue.
 */
package io.zaltelor.zaltelor.model.send_queue_requests;

import android.util.Log;

import com.castel.obd.info.BasePackageInfo;
import com.castel.obd.info.ParameterInfo;
import com.castel.obd.info.ParameterPackageInfo;
import com.castel.obd.util.JsonUtil;

import io.zaltelor.zaltelor.manager.DBFW104Handler;

public class ReadFixUploadRequest extends SendQueueItem {

    public ReadFixUploadRequest(String instruction) {
        setInstruction(instruction);
        setBlockSendQueueWhileWaitForResponse(true);
        setWaitForResponse(true);
    }

    @Override
    public boolean onRespond(String message) {
        BasePackageInfo baseInfo = JsonUtil.json2object(message, BasePackageInfo.class);
        if(baseInfo.result == 3) {
            ParameterPackageInfo parameterPackageInfo = JsonUtil.json2object(message, ParameterPackageInfo.class);
            for(ParameterInfo parameterInfo : parameterPackageInfo.value){
                // The first "1201" entry decides and later entries are not checked; tag and value
                // are compared ignoring case.
                if(parameterInfo.tlvTag.equalsIgnoreCase("1201")) {
                    if(parameterInfo.value.equalsIgnoreCase("00")){
                        Log.i("FIXUPLOAD", "get 00");
                        DBFW104Handler.getInstance().abortSetFixUploadAndClearDataInstructionsInSendQueue();
                    }else {
                        Log.i("FIXUPLOAD", "get NOT 00");
                    }
                    // The reply is consumed whatever the value, so a non-"00" reply only logs.
                    return true;
                }
            }
        }
        // Reached for other results or when no entry has the tag.
        Log.i("FIXUPLOAD", "NOT CONSUMED");
        return false;
    }
}
