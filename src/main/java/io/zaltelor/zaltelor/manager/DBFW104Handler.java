/*
 * Reassembles hex-encoded packages that arrive from the connected device in chunks, turns each
 * complete package into JSON through OBD, and either hands it to a sent request that awaits a
 * response or dispatches it by its result code. Before login, the device ID read from a package
 * decides whether a stored device profile lets OBD be initialised. A login package then queues the
 * handshake requests. Outgoing requests pass through sendQueue: runSendQueueLoop sends them in
 * order until one blocks the queue, and the queue resumes when consumePackage or a refresh DTC
 * state event finishes that item. All state lives in one lazily created instance.
 */
package io.zaltelor.zaltelor.manager;

import android.util.Log;

import com.castel.obd.OBD;
import com.castel.obd.info.BasePackageInfo;
import com.castel.obd.info.DataPackageInfo;
import com.castel.obd.info.LoginPackageInfo;
import com.castel.obd.info.ParameterPackageInfo;
import com.castel.obd.info.ResponsePackageInfo;
import com.castel.obd.info.SendPackageInfo;
import com.castel.obd.util.JsonUtil;
import com.castel.obd.util.SinoUtils;
import com.squareup.otto.Subscribe;

import io.zaltelor.zaltelor.constant.DBConnectionStatus;
import io.zaltelor.zaltelor.constant.DBRequestState;
import io.zaltelor.zaltelor.event.DBNewZaltelorDeviceConnected;
import io.zaltelor.zaltelor.event.DBRefreshDTCStateChanged;
import io.zaltelor.zaltelor.event.DBRefreshUIRequest;
import io.zaltelor.zaltelor.event.DBRequestPidsStateChanged;
import io.zaltelor.zaltelor.features.reminder.DBReminderManager;
import io.zaltelor.zaltelor.model.send_queue_requests.ClearDataRequest;
import io.zaltelor.zaltelor.model.send_queue_requests.LoginRequest;
import io.zaltelor.zaltelor.model.send_queue_requests.PidsRequest;
import io.zaltelor.zaltelor.model.send_queue_requests.ReadFixUploadRequest;
import io.zaltelor.zaltelor.model.send_queue_requests.RefreshDtcRequest;
import io.zaltelor.zaltelor.model.send_queue_requests.SendQueueItem;
import io.zaltelor.zaltelor.model.send_queue_requests.SetAlarmSettingsRequest;
import io.zaltelor.zaltelor.model.send_queue_requests.SetFixUploadRequest;
import io.zaltelor.zaltelor.model.send_queue_requests.SetFuelConsumptionRequest;
import io.zaltelor.zaltelor.model.send_queue_requests.SetTimeRequest;
import io.zaltelor.zaltelor.orm.CarProfile;
import io.zaltelor.zaltelor.orm.DeviceProfile;
import io.zaltelor.zaltelor.orm.UserInfo;
import io.zaltelor.zaltelor.utils.CustomInstructionGenerator;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class DBFW104Handler {

    private static DBFW104Handler instance;
    private boolean loggedIn = false;
    private boolean mRegisteredToDBMainBus = false;
    /**
     * Set once the new-device event has been posted, so consumePackage posts it at most once until
     * it is reset through the setter.
     */
    boolean alreadyNotifyNewDeviceConnected;
    /**
     * Counts realtime packages received while not logged in. On the sixth one, login is assumed if
     * the device's car is known.
     */
    int notLoggedInRealTimeReceiveCount = 0;

    /**
     * Creates the instance on the first call. There is no locking around the null check.
     */
    public static DBFW104Handler getInstance() {
        if (instance == null) {
            instance = new DBFW104Handler ();
        }
        return instance;
    }

    /**
     * Hex text of the package being assembled, two characters per byte. Between packages it is
     * empty or holds a start too short to read the length from.
     */
    private String buffer = "";
    /**
     * Byte length read from the header of the package in progress. Zero means no package has
     * started, so the next chunk is checked for the start marker.
     */
    private short packageLength = 0;
    /**
     * False while a sent item that blocks the queue waits for its response. runSendQueueLoop sends
     * nothing while it is false.
     */
    private boolean allowSendingRequest = true;
    /**
     * Items not yet sent, in FIFO order.
     */
    private Queue<SendQueueItem> sendQueue = new LinkedList<SendQueueItem>();
    /**
     * Sent items that still expect responses. consumePackage offers each package to them in
     * insertion order.
     */
    private Queue<SendQueueItem> responseWaitQueue = new LinkedList<SendQueueItem>();

    private DBFW104Handler() {

    }

    // MARK: - Consuming data

    public void saveIncommingDataToBuffer(String messag) {
        // A package starts only when nothing is pending and the chunk begins with the 2424 marker.
        // A start shorter than the 8 hex characters of marker and length waits in the buffer for
        // the next chunk.
        if (packageLength == 0) {
            // A start left over from a too-short chunk is joined with the new chunk before it is
            // checked.
            messag = buffer + messag;
            buffer = "";
            // For example, a chunk of just "2424" (4 characters) is kept until more arrives.
            if (messag.length() < 8) {
                buffer = messag;
                return;
            }
            // When nothing is pending and the joined text does not begin with the marker, it is
            // dropped, because buffer was already emptied above.
            if (messag.substring(0, 4).equals("2424")) { // new message => new package
                // The length is two little-endian bytes in hex characters 4 to 8. For example,
                // "2424" followed by "1A00" gives bytes 0x1A and 0x00, so packageLength is 26 and
                // the whole package, header included, is 52 hex characters.
                String packageLengthHex = messag.substring(4, 8);
                ByteBuffer bb = ByteBuffer.allocate(2);
                bb.order(ByteOrder.LITTLE_ENDIAN);
                bb.put(SinoUtils.hexStringToBytes(packageLengthHex.substring(0, 2)));
                bb.put(SinoUtils.hexStringToBytes(packageLengthHex.substring(2, 4)));
                packageLength = bb.getShort(0);
                // The buffer keeps the marker and the length, because the completeness check below
                // counts the whole package.
                buffer = messag;
            }
        } else {
            // A continuation chunk is appended without looking for a marker.
            buffer += messag;
        }
        // The package completes once the hex length reaches twice the byte length. What follows
        // it in the chunk is the start of the next package.
        if (packageLength > 0 && buffer.length() >= packageLength * 2) {
            // For example, with packageLength 26 and 60 buffered characters, the first 52 are
            // consumed. The remaining 8 are fed back in, where they start a new package or wait as
            // a short start.
            String next = buffer.substring(packageLength * 2);
            consumePackage(buffer.substring(0, packageLength * 2));
            // Buffer and length are reset before the recursive call, so the leftover is treated as
            // a fresh start.
            buffer = "";
            packageLength = 0;
            if (!next.equals("")) {
                saveIncommingDataToBuffer(next);
            }
        }
    }

    /**
     * Consumes one complete package. Before login it may return early without parsing; after login
     * every package goes through OBD.getIOData.
     */
    private void consumePackage(String pack) {
        Log.i("ConsumePackage", pack);
        if (!isLoggedIn()) {
            Log.i("Login", "Not logged in yet.. check for device profile");
            try {
                // Hex characters 16 to 48 are 16 bytes, read as ASCII and prefixed with "DBBL" to
                // match stored device IDs.
                String deviceIDHex = pack.substring(16, 48);
                String deviceIDAscii = new String(SinoUtils.hexStringToBytes(deviceIDHex), "US-ASCII");
                deviceIDAscii = "DBBL" + deviceIDAscii;
                DeviceProfile deviceProfile = DBDataManager.getInstance().queryDeviceProfile(deviceIDAscii);
                // For a known device, the stored Bluetooth name and MAC are rewritten only when
                // both current values are non-empty and either one differs.
                if (deviceProfile != null) {
                    String bluetoothDeviceName = DBDeviceManager.getInstance().getConnectedBluetoothDeviceName();
                    String bluetoothAddress = DBDeviceManager.getInstance().getConnectedBluetoothMacAddress();
                    if (!SinoUtils.isEmpty(bluetoothDeviceName) && !SinoUtils.isEmpty(bluetoothAddress)) {
                        if (!deviceProfile.getBluetoothDeviceName().equals(bluetoothDeviceName) || !deviceProfile.getMacAddress().equals(bluetoothAddress)) {
                            // update bluetooth info
                            deviceProfile.setBluetoothDeviceName(bluetoothDeviceName);
                            deviceProfile.setMacAddress(bluetoothAddress);
                            deviceProfile.save();
                        }
                    }
                }
                // An unknown device, or one not attached to a car, is recorded as unverified, and
                // the package is not processed further.
                if (deviceProfile == null || deviceProfile.getAttachToCar() == null) {
                    boolean setSuccessful = DBDataManager.getInstance().setUnverifiedDeviceID(deviceIDAscii,
                            DBDeviceManager.getInstance().getConnectedBluetoothDeviceName(),
                            DBDeviceManager.getInstance().getConnectedBluetoothMacAddress());

                    if (setSuccessful) {
                        Log.i("Login", "No device profile found (unverified) " + deviceIDAscii);
                        // emit event to show dialog, if car profile is selected
                        if (!alreadyNotifyNewDeviceConnected && DBDataManager.getInstance().haveCarProfileSelected()) {
                            DBMainBus.getInstance().post(new DBNewZaltelorDeviceConnected(deviceIDAscii));
                            alreadyNotifyNewDeviceConnected = true;
                        }
                    }
                    return;
                }
                Log.i("Login", "found device profile attach to car.. logging in");
                // OBD is initialised with the device ID and the last saved data number before this
                // same package is parsed below.
                int dataNum = deviceProfile.getLatestDataNumber();
                OBD.init(deviceIDAscii, "" + dataNum);
            } catch (IndexOutOfBoundsException e) {
                return;
            } catch (UnsupportedEncodingException e) {
                return;
            }
        }
        String json = OBD.getIOData(pack);
        Log.i("Json", json);

        // The first waiting item whose onRespond accepts the JSON consumes the package, so each
        // package reaches at most one item.
        Iterator<SendQueueItem> it = responseWaitQueue.iterator();
        while (it.hasNext()) {
            SendQueueItem sendQueueItem = it.next();
            if (sendQueueItem.onRespond(json)) {
                Log.i("Wait Q", "Package consumed by " + sendQueueItem.getClass().toString());
                // package consumed, check if this queue item is still waiting for more responses
                if (!sendQueueItem.isStillWaitingForMoreResponses()) {
                    // The return that follows keeps the iterator from advancing after this
                    // removal.
                    responseWaitQueue.remove(sendQueueItem);
                    // A RefreshDtcRequest registered this handler on the bus when it was sent, so
                    // the handler unregisters once that request is done.
                    if (sendQueueItem instanceof RefreshDtcRequest) {
                        // unregister DBFW104Handler from DBMainBus
                        DBMainBus.getInstance().unregister(this);
                        mRegisteredToDBMainBus = false;
                    }
                    // Unblocks the send queue and sends whatever was queued behind the finished
                    // item.
                    allowSendingRequest = true;
                    runSendQueueLoop();
                }
                return;
            }
        }

        Log.i("Wait Q", "Package not consumed by waiting responses");

        // if json is not a package which is waiting for response, handle as normal
        BasePackageInfo basePackageInfo = JsonUtil.json2object(json, BasePackageInfo.class);
        if (basePackageInfo != null) {
            // Result 0 is acted on only before login, 2 and 3 are only parsed, 4 to 6 are IO data,
            // and any other value is ignored.
            switch (basePackageInfo.result) {
                case 0:
                    if (!isLoggedIn()) {
                        handleLoginPackage(json);
                    }
                    break;
                case 2:
                    handleResponsePackage(json);
                    break;
                case 3:
                    handleParameterPackage(json);
                    break;
                case 4:
                case 5:
                case 6:
                    handleIODataPackageParse(json, pack);
                    break;
            }
        }
    }

    /**
     * Returns false and shows an error when there is no connected car or the car has no attached
     * device. Otherwise it queues the request and returns true, even if sending is deferred.
     */
    public boolean refreshDtc() {
        boolean enoughDataForInstruction = true;
        CarProfile carProfile = DBDataManager.getInstance().queryConnectedCarProfile();
        if (carProfile == null) {
            DBCroutonManager.getInstance().showErrorCannotRefreshDtc();
            enoughDataForInstruction = false;
        } else {
            DeviceProfile deviceProfile = carProfile.getAttachedDevice();
            if (deviceProfile == null) {
                DBCroutonManager.getInstance().showErrorCannotRefreshDtc();
                enoughDataForInstruction = false;
            } else {
                String deviceId = deviceProfile.getDeviceID();
                String instruction = CustomInstructionGenerator.generateRefreshDtcInstruction(deviceId);
                RefreshDtcRequest refreshDtcRequest = new RefreshDtcRequest(instruction);
                Log.i("Refresh DTCs", "Instruction added to send queue: " + instruction);
                addDataToSendQueue(refreshDtcRequest);
            }
        }
        return enoughDataForInstruction;
    }

    /**
     * Posts STARTED only after the request is queued. Without a connected car and attached device,
     * it only shows an error.
     */
    public void requestPids() {
        CarProfile carProfile = DBDataManager.getInstance().queryConnectedCarProfile();
        if (carProfile != null) {
            DeviceProfile deviceProfile = carProfile.getAttachedDevice();
            if (deviceProfile != null) {
                String deviceId = deviceProfile.getDeviceID();
                String instruction = CustomInstructionGenerator.generateRequestPidsInstruction(deviceId);
                PidsRequest pidsRequest = new PidsRequest(instruction);
                Log.i("Set Monitor", "Instruction added to send queue: " +
                        pidsRequest.getInstruction());
                addDataToSendQueue(pidsRequest);
                DBMainBus.getInstance().post(new DBRequestPidsStateChanged(DBRequestState.STARTED));
                return;
            }
        }
        DBCroutonManager.getInstance().showErrorCannotRefreshPIDs();
    }

    public void setFuelConsumption() {
    }

    /**
     * Any flag other than "0" starts the handshake. Each request is queued in turn: time, read fix
     * upload, set fix upload, clear data, fuel consumption, alarms, then login. Because queuing
     * tries to send at once, earlier items may already be on the wire before later ones are built.
     */
    private void handleLoginPackage(String json) {
        LoginPackageInfo loginPackageInfo = JsonUtil.json2object(json, LoginPackageInfo.class);
        if (loginPackageInfo != null && !loginPackageInfo.flag.equals("0")) {
            Log.i("handleLogin", "complete");
            DBDataManager.getInstance().setZaltelorDeviceConnectionStatus(DBConnectionStatus.HANDSHAKING);
            // The current time is passed as whole seconds since the epoch, as a decimal string.
            String setTime = OBD.setParameter("1A01", "" + (int) (new Date().getTime() / 1000));
            SendPackageInfo setTimeSendPackageInfo = parseSendCommand(setTime);
            String setTimeInstruction = getInstructionFromSendPackageInfo(setTimeSendPackageInfo);
            // Each step is skipped when OBD returns empty text or a non-zero result, as decided by
            // getInstructionFromSendPackageInfo.
            if (setTimeInstruction != null) {
                Log.i("Handshake", "Add set time to queue");
                SetTimeRequest setTimeRequest = new SetTimeRequest(setTimeInstruction);
                addDataToSendQueue(setTimeRequest);
            }
            String readFixUpload = OBD.getParameter("12");
            SendPackageInfo readFixUploadSendPackageInfo = parseSendCommand(readFixUpload);
            String readFixUploadInstruction = getInstructionFromSendPackageInfo(readFixUploadSendPackageInfo);
            if (readFixUploadInstruction != null) {
                Log.i("Handshake", "Add read fix upload to queue");
                ReadFixUploadRequest readFixUploadRequest = new ReadFixUploadRequest(readFixUploadInstruction);
                addDataToSendQueue(readFixUploadRequest);
            }
            String setFixUpload = OBD.setParameter("1201,1202,1203,1204,1205,1206", "00;00;00;60;2;210C,210F,210B,2110,2105,210D");
            SendPackageInfo setFixUploadSendPackageInfo = parseSendCommand(setFixUpload);
            String setFixUploadInstruction = getInstructionFromSendPackageInfo(setFixUploadSendPackageInfo);
            if (setFixUploadInstruction != null) {
                Log.i("Handshake", "Add set fix upload to queue");
                SetFixUploadRequest setFixUploadRequest= new SetFixUploadRequest(setFixUploadInstruction);
                addDataToSendQueue(setFixUploadRequest);
            }

            // clear the data
            String clearData = OBD.setCtrl(2);
            SendPackageInfo clearDataSendPackageInfo = parseSendCommand(clearData);
            String clearDataInstruction = getInstructionFromSendPackageInfo(clearDataSendPackageInfo);
            if (clearDataInstruction != null) {
                Log.i("Handshake", "Add clear data instruction to queue");
                // The clear data request carries the device ID from the login package.
                ClearDataRequest clearDataRequest = new ClearDataRequest(clearDataInstruction, loginPackageInfo.deviceId);
                addDataToSendQueue(clearDataRequest);
            }

            // queue fuel consumption and alarm settings for this device
            checkAndSetFuelConsumption(loginPackageInfo.deviceId);
            setAlarmSetting(loginPackageInfo.deviceId);
            LoginRequest loginRequest = new LoginRequest(loginPackageInfo.instruction, loginPackageInfo.deviceId);
            // loggedIn is set before the login request is queued, because queuing may send it and
            // process its effects immediately.
            setLoggedIn(true);
            // add to queue and run send queue loop
            addDataToSendQueue(loginRequest);
            Log.i("Handshake", "Add login instruction to queue");
        }
    }

    /**
     * Queues a fuel consumption setting only when the car's engine capacity or type differs from
     * the values last recorded on the device profile. It does nothing when there is no profile, no
     * attached car, or no generated instruction.
     */
    public void checkAndSetFuelConsumption(String deviceId) {
        DeviceProfile deviceProfile = DBDataManager.getInstance().queryDeviceProfile(deviceId);
        if (deviceProfile != null) {
            CarProfile carProfile = deviceProfile.getAttachToCar();
            if (carProfile != null) {
                if ((carProfile.getEngineCapacity() != deviceProfile.getLastSetEngineCapacity() ||
                        !carProfile.getEngineType().equals(deviceProfile.getLastSetEngineType()))) {
                    Log.wtf("Fuel Consumption", "need to set/ old: " + deviceProfile.getLastSetEngineType() + " " + deviceProfile.getLastSetEngineCapacity());
                    Log.wtf("Fuel Consumption", "need to set/ new: " + carProfile.getEngineType() + " " + carProfile.getEngineCapacity());
                    String setFuelConsumptionInstruction = CustomInstructionGenerator.generateSetFuelConsumptionInstruction(deviceId, carProfile.getEngineType(), carProfile.getEngineCapacity());
                    if (setFuelConsumptionInstruction != null) {
                        SetFuelConsumptionRequest setFuelConsumptionRequest = new SetFuelConsumptionRequest(setFuelConsumptionInstruction, carProfile.getEngineType(), carProfile.getEngineCapacity());
                        addDataToSendQueue(setFuelConsumptionRequest);
                    }
                }
            }
        }
    }

    /**
     * Builds one instruction carrying three alarm entries with fixed arguments, and always queues
     * it.
     */
    public void setAlarmSetting(String deviceId) {
        CustomInstructionGenerator.AlarmSettingInstructionGenerator alarmSettingInstructionGenerator = CustomInstructionGenerator.generateAlarmSettingInstructionGenerator(deviceId);
        alarmSettingInstructionGenerator.addOrReplaceAlarmSetting(2, false, true, 20);
        alarmSettingInstructionGenerator.addOrReplaceAlarmSetting(3, false, true, 119);
        alarmSettingInstructionGenerator.addOrReplaceAlarmSetting(6, false, true, 1);
        String instruction = alarmSettingInstructionGenerator.generateInstruction();
        SetAlarmSettingsRequest setAlarmSettingsRequest = new SetAlarmSettingsRequest(instruction);
        addDataToSendQueue(setAlarmSettingsRequest);
    }

    /**
     * Null or empty text yields a SendPackageInfo with result -1, so
     * getInstructionFromSendPackageInfo returns null for it. A null from json2object is also
     * handled there.
     */
    private SendPackageInfo parseSendCommand(String json) {
        SendPackageInfo sendPackageInfo = null;
        if (json != null && !SinoUtils.isEmpty(json)) {
            sendPackageInfo = JsonUtil.json2object(json, SendPackageInfo.class);
        } else {
            sendPackageInfo = new SendPackageInfo();
            sendPackageInfo.result = -1;
        }
        return sendPackageInfo;
    }

    private String getInstructionFromSendPackageInfo(SendPackageInfo sendPackageInfo) {
        if (sendPackageInfo == null || sendPackageInfo.result != 0 || SinoUtils.isEmpty(sendPackageInfo.instruction)) {
            return null;
        }
        return sendPackageInfo.instruction;
    }

    private void handleResponsePackage(String json) {
        ResponsePackageInfo responsePackageInfo = JsonUtil.json2object(json, ResponsePackageInfo.class);
    }

    private void handleParameterPackage(String json) {
        ParameterPackageInfo parameterPackageInfo = JsonUtil.json2object(json, ParameterPackageInfo.class);
    }

    /**
     * Result 4 is stored trip data and results 5 and 6 are realtime data. Other values fall
     * through to default and do nothing.
     */
    private void handleIODataPackageParse(String json, String rawPackageData) {
        DataPackageInfo dataPackageInfo = JsonUtil.json2object(json, DataPackageInfo.class);

        switch (dataPackageInfo.result) {
            case 4:

                Log.e("TripData",  DBConnectionStatus.names[DBDataManager.getInstance().getZaltelorDeviceConnectionStatus()]);

                // treat this data as safe data
                if (DBDataManager.getInstance().getZaltelorDeviceConnectionStatus() != DBConnectionStatus.SYNCING &&
                        DBDataManager.getInstance().getZaltelorDeviceConnectionStatus() != DBConnectionStatus.RECEIVING_REALTIME_DATA) {
                    DBDataManager.getInstance().setZaltelorDeviceConnectionStatus(DBConnectionStatus.SYNCING);
                }

                // A dataNumber that is not a decimal integer throws NumberFormatException here.
                int dataNum = Integer.parseInt(dataPackageInfo.dataNumber);

                DBDataManager.getInstance().handleTripDataPackage(dataPackageInfo, rawPackageData);

                // The saved number is what the next pre-login pass gives to OBD.init.
                updateDataNumber(dataNum, dataPackageInfo.deviceId);

                // The UI is asked to refresh only while realtime data is flowing.
                if (DBDataManager.getInstance().getZaltelorDeviceConnectionStatus() == DBConnectionStatus.RECEIVING_REALTIME_DATA) {
                    // request UI refresh
                    DBMainBus.getInstance().post(new DBRefreshUIRequest(DBRefreshUIRequest.TRIP_LOG));
                    DBMainBus.getInstance().post(new DBRefreshUIRequest(DBRefreshUIRequest.CAR_STATUS_FRAGMENT));
                }

                break;

            case 5:
            case 6:
                // treat this data as realtime data
                DeviceProfile deviceProfile = DBDataManager.getInstance().queryDeviceProfile(dataPackageInfo.deviceId);
                CarProfile carProfile = deviceProfile.getAttachToCar();

                // if realtime data is flowing in while we stay in not logged in screen -> something bad happened
                if (!isLoggedIn()) {
                    // When there is no car or car ID, the break skips this package entirely and
                    // the counter keeps growing.
                    notLoggedInRealTimeReceiveCount ++;

                    if (notLoggedInRealTimeReceiveCount > 5) {
                        if (carProfile == null || carProfile.getId() == null) {
                            break;
                        }
                        // remember which car this device belongs to
                        DBDataManager.getInstance().setConnectedCarId(carProfile.getId());

                        UserInfo userInfo = DBDataManager.getInstance().getOrCreateDefaultUser();
                        userInfo.setLastConnectedDeviceProfile(deviceProfile);
                        userInfo.save();

                        setLoggedIn(true);
                        notLoggedInRealTimeReceiveCount = 0;
                    }
                }

                // Reminder due dates are recalculated only on the switch into realtime status, not
                // for every realtime package.
                if (DBDataManager.getInstance().getZaltelorDeviceConnectionStatus() != DBConnectionStatus.RECEIVING_REALTIME_DATA) {
                    DBDataManager.getInstance().setZaltelorDeviceConnectionStatus(DBConnectionStatus.RECEIVING_REALTIME_DATA);

                    DBReminderManager.getInstance().updateDueDateCalculationForAllAlarmsOfCar(carProfile);
                }


                DBDataManager.getInstance().handleRealTimeData(dataPackageInfo);

                break;

            default:
                break;
        }

    }

    /**
     * Does nothing when no device profile matches the ID.
     */
    public void updateDataNumber(int number, String deviceID) {
        DeviceProfile deviceProfile = DBDataManager.getInstance().queryDeviceProfile(deviceID);
        if (deviceProfile != null) {
            deviceProfile.setLatestDataNumber(number);
            deviceProfile.save();
        }
    }

    // MARK: - Sending data

    private void runSendQueueLoop() {
        Log.i("runSendQueueLoop", "enter");
        // Recurses after each send, so consecutive items go out in one call until the queue is
        // empty or a sent item blocks. For example, with [A, B] queued and A blocking, B waits
        // until A is finished in consumePackage or requestStateChanged.
        if (allowSendingRequest) {
            SendQueueItem sendQueueItem = sendQueue.poll(); // retrieves and removes the head of this queue, or returns null if this queue is empty
            if (sendQueueItem != null) {
                // the queue item is sent: it is removed from the sending queue and added to the waiting queue if it needs a response
                Log.i("runSendQueueLoop", sendQueueItem.getInstruction());
                // A non-blocking item leaves sending allowed, even if it waits for responses.
                allowSendingRequest = !sendQueueItem.isBlockSendQueueWhileWaitForResponse();
                if (sendQueueItem.isWaitForResponse()) {
                    responseWaitQueue.add(sendQueueItem);
                    // Registers on the bus only once, however many refresh requests are sent.
                    if (sendQueueItem instanceof RefreshDtcRequest && !mRegisteredToDBMainBus) {
                        // register DBFW104Handler to listen for DBRefreshDTCStateChanged
                        mRegisteredToDBMainBus = true;
                        DBMainBus.getInstance().register(this);
                    }
                }
                // onSend runs before the bytes are written to the device.
                sendQueueItem.onSend();
                byte[] sendBytes = SinoUtils.hexStringToBytes(sendQueueItem.getInstruction());
                DBDeviceManager.getInstance().send(sendBytes);
                // Because this is a queue, and we have just popped an item.
                // It is safe to run send queue loop until we have to wait
                runSendQueueLoop();
            } else {
                Log.i("runSendQueueLoop", "Send Queue Empty !!");
            }
        }
    }

    @Subscribe
    public void requestStateChanged(DBRefreshDTCStateChanged event) {
        // Only state 6 is acted on. The head of the wait queue must be a RefreshDtcRequest;
        // anything else, including an empty queue (peek gives null), throws RuntimeException.
        if (event.getState() == 6) {
            SendQueueItem sendQueueItem = responseWaitQueue.peek();
            if (sendQueueItem instanceof RefreshDtcRequest) {
                responseWaitQueue.remove(sendQueueItem);
            } else {
                throw new RuntimeException("Trying to remove RefreshDtcRequset from responseWaitQueue but the item retrieved" +
                        " is not RefreshDtcRequest");
            }
            allowSendingRequest = true;
            runSendQueueLoop();
        }
    }

    /**
     * Appends the item and tries to send at once, so the item may be sent before this call
     * returns.
     */
    public void addDataToSendQueue(SendQueueItem sendQueueItem) {
        Log.i("addDataToSendQueue", "Item added to send queue");
        sendQueue.add(sendQueueItem);
        runSendQueueLoop();
    }

    public void abortSetFixUploadAndClearDataInstructionsInSendQueue() {
        // retrieve and unqueue the set fix upload and clear data items which were added to queue in handle login
        Log.e("ABORT", "called");
        // Looks at the head of the queue at most twice and removes it only if it is a
        // SetFixUploadRequest or ClearDataRequest. Items already sent, or not at the head, are
        // untouched.
        for (int i = 0; i < 2; i ++) {
            SendQueueItem sendQueueItem = sendQueue.peek();
            if (sendQueueItem instanceof SetFixUploadRequest || sendQueueItem instanceof ClearDataRequest) {
                Log.e("ABORT", sendQueueItem.getClass().getName());
                sendQueue.remove(sendQueueItem);
            }
        }

    }

    /**
     * Empties both queues, unblocks sending and unregisters from the bus whether or not the
     * handler is registered.
     */
    public void clearSendQueueAndResponseWaitQueue() {
        sendQueue.clear();
        allowSendingRequest = true;
        responseWaitQueue.clear();

        DBMainBus.getInstance().unregister(this);
        mRegisteredToDBMainBus = false;
    }

    /** Drops a package that is only partly received. */
    public void resetIncomingBuffer() {
        buffer = "";
        packageLength = 0;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isAlreadyNotifyNewDeviceConnected() {
        return alreadyNotifyNewDeviceConnected;
    }

    public void setAlreadyNotifyNewDeviceConnected(boolean alreadyNotifyNewDeviceConnected) {
        this.alreadyNotifyNewDeviceConnected = alreadyNotifyNewDeviceConnected;
    }
}
