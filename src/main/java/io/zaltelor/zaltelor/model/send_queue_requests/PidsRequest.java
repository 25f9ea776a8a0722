/*
 * Queue item that requests one snapshot of engine readings and turns the result-6 reply into a
 * PIDsStat. The reply's rtcTime and tripId set the check time and trip, and each listed PID's hex
 * value goes through the matching setter. The record is saved locally against a car and also
 * queued for upload as a Parse object carrying car, device and user ids and the raw PID list.
 * Progress is posted on DBMainBus as SENDING, WAITING, RECEIVING and ENDED.
 */
package io.zaltelor.zaltelor.model.send_queue_requests;

import android.util.Log;

import com.castel.obd.info.BasePackageInfo;
import com.castel.obd.info.DataPackageInfo;
import com.castel.obd.info.PIDInfo;
import com.castel.obd.util.JsonUtil;
import com.castel.obd.util.SinoUtils;
import com.parse.ParseObject;

import io.zaltelor.zaltelor.constant.DBRequestState;
import io.zaltelor.zaltelor.event.DBRequestPidsStateChanged;
import io.zaltelor.zaltelor.manager.DBDataManager;
import io.zaltelor.zaltelor.manager.DBMainBus;
import io.zaltelor.zaltelor.manager.DBMixpanelManager;
import io.zaltelor.zaltelor.orm.CarProfile;
import io.zaltelor.zaltelor.orm.DeviceProfile;
import io.zaltelor.zaltelor.orm.PIDsStat;
import io.zaltelor.zaltelor.utils.DBConversionUtils;

public class PidsRequest extends SendQueueItem {

    public PidsRequest(String instruction) {
        setInstruction(instruction);
        setBlockSendQueueWhileWaitForResponse(true);
        setWaitForResponse(true);
        // One reply finishes this request; it does not stay open for more.
        setStillWaitingForMoreResponses(false);
    }

    @Override
    public void onSend() {
        // The base onSend is empty.
        super.onSend();
        DBMainBus.getInstance().post(new DBRequestPidsStateChanged(DBRequestState.SENDING));
        // WAITING is posted straight after SENDING; both are posted at send time, before any
        // reply.
        DBMainBus.getInstance().post(new DBRequestPidsStateChanged(DBRequestState.WAITING));
    }

    @Override
    public boolean onRespond(String message) {
        boolean consumed = false;
        BasePackageInfo baseInfo = JsonUtil.json2object(message, BasePackageInfo.class);
        // Any other result returns false and posts no state event.
        if (baseInfo.result == 6) {
            DBMainBus.getInstance().post(new DBRequestPidsStateChanged(DBRequestState.RECEIVING));
            DataPackageInfo dataPackageInfo = JsonUtil.json2object(message, DataPackageInfo.class);
            PIDsStat pidsStat = new PIDsStat();
            pidsStat.setCheckTime(DBConversionUtils.dateFromRtcTime(dataPackageInfo.rtcTime));

            // The message is the decoded JSON, so the trip id is its tripId field, a decimal
            // string.
            int tripId = Integer.parseInt(dataPackageInfo.tripId);

            pidsStat.setTripID(tripId);

            CarProfile carProfile = DBDataManager.getInstance().queryConnectedCarProfile();
            if (carProfile == null) {
                // With no connected car, the car linked to the packet's deviceId is used instead.
                carProfile = DBDataManager.getInstance().getCarProfileById(DBDataManager.getInstance().queryCarProfileIdConnectingToDeviceId(dataPackageInfo.deviceId));
                if (carProfile == null) {
                    // The message is claimed without saving anything or posting ENDED, so
                    // RECEIVING is the last state listeners saw.
                    return true;
                }
            }
            // The pidType string picks the setter, and the raw hex value is passed unchanged.
            // Types not listed fall through the switch and are ignored.
            for (PIDInfo pidInfo : dataPackageInfo.obdData) {
                switch (pidInfo.pidType) {
                    case "2104":
                        pidsStat.setCalculatedEngineLoadValueFromHex(pidInfo.value);
                        break;
                    case "210C":
                        pidsStat.setEngineRPMFromHex(pidInfo.value);
                        break;
                    case "2105":
                        pidsStat.setEngineCoolantTempFromHex(pidInfo.value);
                        break;
                    case "2106":
                        pidsStat.setShortTermFuelTrimFromHex(pidInfo.value);
                        break;
                    case "210A":
                        pidsStat.setFuelPressureFromHex(pidInfo.value);
                        break;
                    case "2107":
                        pidsStat.setLongTermFuelTrimFromHex(pidInfo.value);
                        break;
                    case "210B":
                        pidsStat.setIntakeManifoleAbsPressureFromHex(pidInfo.value);
                        break;
                    case "210E":
                        pidsStat.setTimingAdvanceFromHex(pidInfo.value);
                        break;
                    case "210F":
                        pidsStat.setIntakeAirTempFromHex(pidInfo.value);
                        break;
                    case "2110":
                        pidsStat.setMassAirFlowRateFromHex(pidInfo.value);
                        break;
                    case "2111":
                        pidsStat.setThrottlePositionFromHex(pidInfo.value);
                        break;
                    case "2142":
                        pidsStat.setControlModuleVoltageFromHex(pidInfo.value);
                        break;
                }
            }

            DeviceProfile deviceProfile = null;
            if (carProfile != null) {
                pidsStat.setCar(carProfile);
                // The local save happens before the upload object is built, and the device is read
                // from the car afterwards.
                pidsStat.save();
                deviceProfile = carProfile.getAttachedDevice();
            }

            Log.i("Pid Request", "save pidsStat to db");

            ParseObject parseObject = new ParseObject("PIDsStat");

            if (carProfile != null) {
                parseObject.put("carID", carProfile.getCarUUID());
            }


            // A car without an attached device yields an upload with no deviceID or
            // deviceMacAddress.
            if(deviceProfile != null) {
                parseObject.put("deviceID", deviceProfile.getDeviceID());
            }

            // The upload carries the whole obdData list as JSON, raw hex values included, not the
            // converted figures.
            parseObject.put("PIDsKeyValPair", JsonUtil.object2Json(dataPackageInfo.obdData));

            if(deviceProfile != null) {
                parseObject.put("deviceMacAddress", deviceProfile.getMacAddress());
            }

            parseObject.put("MXPUserID", DBMixpanelManager.getInstance().getDistinctId());

            // saveEventually defers the upload until Parse can reach its server, so this call does
            // not wait for it.
            parseObject.saveEventually();

            // ENDED is posted only on this full path.
            DBMainBus.getInstance().post(new DBRequestPidsStateChanged(DBRequestState.ENDED));

            consumed = true;
        }
        return consumed;
    }

}
