/*
 * Queue item for a device login instruction whose work happens entirely in onSend. It looks up the
 * device profile, records its car as the connected car, stores the device on the default user and
 * marks the connection logged in. If the profile or its car is missing, it logs a Crashlytics
 * exception and aborts the handshake instead.
 */
package io.zaltelor.zaltelor.model.send_queue_requests;

import com.crashlytics.android.Crashlytics;

import io.zaltelor.zaltelor.constant.DBConnectionStatus;
import io.zaltelor.zaltelor.manager.DBCroutonManager;
import io.zaltelor.zaltelor.manager.DBDataManager;
import io.zaltelor.zaltelor.manager.DBFW104Handler;
import io.zaltelor.zaltelor.orm.CarProfile;
import io.zaltelor.zaltelor.orm.DeviceProfile;
import io.zaltelor.zaltelor.orm.UserInfo;

public class LoginRequest extends SendQueueItem {

    String deviceId;

    public LoginRequest(String instruction, String deviceId) {
        setInstruction(instruction);
        // This item neither waits nor blocks, and onRespond keeps the base false, so it claims no
        // reply.
        setBlockSendQueueWhileWaitForResponse(false);
        setWaitForResponse(false);
        this.deviceId = deviceId;
    }

    @Override
    public void onSend() {
        DeviceProfile connectedDeviceProfile = DBDataManager.getInstance().queryDeviceProfile(deviceId);
        if (connectedDeviceProfile != null) {
            CarProfile connectedCarProfile = connectedDeviceProfile.getAttachToCar();
            // A car with a null id counts as missing, so setConnectedCarId is never given null.
            if (connectedCarProfile != null && connectedCarProfile.getId() != null) {
                DBDataManager.getInstance().setConnectedCarId(connectedCarProfile.getId());
                UserInfo userInfo = DBDataManager.getInstance().getOrCreateDefaultUser();
                userInfo.setLastConnectedDeviceProfile(connectedDeviceProfile);
                userInfo.save();
                DBDataManager.getInstance().setZaltelorDeviceConnectionStatus(DBConnectionStatus.CONNECTED_LOGGED_IN);
            } else {
                // DeviceID is set before the exception is logged so the report carries it.
                Crashlytics.setString("DeviceID", deviceId);
                Crashlytics.logException(new Exception("Try to set null to connected car id from LoginRequest onSend (deviceProfile doesn't have carProfile connected"));
                abortHandshake();
            }
        } else {
            Crashlytics.logException(new Exception("connectedDeviceProfile is null in LoginRequest onSend"));
            abortHandshake();
        }
    }

    /**
     * Shows the handshake error, empties both the send and response-wait queues, then marks the
     * handler as not logged in.
     */
    private void abortHandshake() {
        DBCroutonManager.getInstance().showErrorHandshake();
        DBFW104Handler.getInstance().clearSendQueueAndResponseWaitQueue();
        DBFW104Handler.getInstance().setLoggedIn(false);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
