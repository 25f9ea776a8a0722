/*
 * Builds hex-string instructions addressed to a device id, each a single string of hex digit
 * pairs. Every builder uses the same layout: a fixed header, a two-byte length field, the device
 * id's ASCII bytes in hex, a command code and payload, a CRC that NativeUtils computes over
 * everything before it, and fixed end bytes. The three static methods produce instructions of
 * fixed shape. AlarmSettingInstructionGenerator collects alarm settings by type and computes the
 * length field from the body it assembles.
 */
package io.zaltelor.zaltelor.utils;

import android.util.Log;

import com.castel.obd.util.SinoUtils;
import com.crashlytics.android.Crashlytics;

import io.zaltelor.nativehelper.NativeUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class CustomInstructionGenerator {
    public static String generateRefreshDtcInstruction(String deviceId) {
        String header = "4040";
        // Here the length is a constant, while the alarm builder computes its length from the
        // parts.
        String instructionLength = "1e00";
        String deviceIdHexString;
        try {
            // Each ASCII character becomes two hex digits, so a 15-character id adds 30 digits.
            deviceIdHexString = SinoUtils.bytesToHexString(deviceId.getBytes("US-ASCII"));
        } catch (UnsupportedEncodingException e) {
            // Java guarantees US-ASCII support, so this branch is not expected to run; if it did,
            // the caller would get an unchecked exception.
            throw new RuntimeException("[ZaltelorError] Unable to parse device id: " + deviceId + " using US-ASCII");
        }
        String requestType = "1210";
        // The CRC covers the header through the request type; the end bytes are appended after it.
        String CRC = NativeUtils.generateCrc(header + instructionLength + deviceIdHexString + requestType);
        String end_bytes = "0d0a";
        String instruction = header + instructionLength + deviceIdHexString + requestType + CRC + end_bytes;
        return instruction;
    }

    public static String generateRequestPidsInstruction(String deviceId) {
        String header = "4040";
        String instructionLength = "3700";
        String deviceIdHexString;
        try {
            deviceIdHexString = SinoUtils.bytesToHexString(deviceId.getBytes("US-ASCII"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("[ZaltelorError] Unable to parse device id: " + deviceId + " using US-ASCII");
        }
        // A fixed payload sent unchanged; only the device id differs between calls.
        String requestType = "100f0c2104210c21052107210a210b2106210e210f211021112142";
        String CRC = NativeUtils.generateCrc(header + instructionLength + deviceIdHexString + requestType);
        String end_bytes = "0d0a";
        String instruction = header + instructionLength + deviceIdHexString + requestType + CRC + end_bytes;
        return instruction;
    }

    public static String generateSetFuelConsumptionInstruction(String deviceId, String fuelType, int fuelCapacity) {
        String header = "4040";
        String instructionLength = "2000";
        String deviceIdHexString;
        try {
            deviceIdHexString = SinoUtils.bytesToHexString(deviceId.getBytes("US-ASCII"));
        } catch (UnsupportedEncodingException e) {
            // Unlike the two builders above, this one logs failures to Crashlytics and returns
            // null, so callers must check for null.
            Crashlytics.log(Log.ERROR, "UnableToParsedeviceId", deviceId);
            Crashlytics.logException(new Exception("[ZaltelorError] Unable to parse device id:  using US-ASCII"));
            return null;
        }
        String instructionType = "1108";
        // Capacity is sent in units of 100 in one byte, using integer division: 1550 becomes 15.
        // Values of 25600 or more do not fit in a byte and wrap in the cast.
        String fuelCapacityHexString = SinoUtils.bytesToHexString(new byte[]{(byte) (fuelCapacity / 100)});
        Log.wtf("engineCapacity", "int: " + fuelCapacity + " hex: " + fuelCapacityHexString);

        String fuelTypeHexString;
        // Matching is exact and case-sensitive. A null fuelType throws NullPointerException from
        // the string switch, and any other unmatched name is logged and returns null.
        switch (fuelType) {
            case "Gasoline":
                fuelTypeHexString = "10";
                break;
            case "LPG":
                fuelTypeHexString = "20";
                break;
            case "Hybrid":
                fuelTypeHexString = "30";
                break;
            case "Diesel":
                fuelTypeHexString = "40";
                break;
            default:
                Crashlytics.log(Log.ERROR, "engine type", fuelType);
                Crashlytics.logException(new Exception("Unable to generate set fuel instruction: unknown engine type:" + fuelType));
                return null;
        }

        // The payload is the capacity byte followed by the fuel type byte.
        String instructionBeforeChecksum = header + instructionLength + deviceIdHexString + instructionType + fuelCapacityHexString + fuelTypeHexString;
        String CRC = NativeUtils.generateCrc(instructionBeforeChecksum);
        String end_bytes = "0d0a";
        return instructionBeforeChecksum + CRC + end_bytes;
    }

    public static AlarmSettingInstructionGenerator generateAlarmSettingInstructionGenerator(String deviceId) {
        return new AlarmSettingInstructionGenerator(deviceId);
    }

    /**
     * Created through generateAlarmSettingInstructionGenerator. Add settings, then call
     * generateInstruction, which leaves the list intact and can be called again.
     */
    public static class AlarmSettingInstructionGenerator {

        public AlarmSettingInstructionGenerator(String deviceId) {
            this.deviceId = deviceId;
            this.settings = new ArrayList<>();
        }

        String deviceId;
        /**
         * Holds at most one setting per type, as long as entries are added only through
         * addOrReplaceAlarmSetting.
         */
        ArrayList<AlarmSetting> settings;


        /**
         * Adds an alarm setting, replacing any existing setting of the same type.
         * Supported types: 2 speed, 3 engine intake temperature, 6 acceleration.
         */
        public void addOrReplaceAlarmSetting(int type, boolean beep, boolean enable, int threshold) {
            AlarmSetting setting = new AlarmSetting(type, beep, enable, threshold);
            // Find old setting if there are any, remove if exist
            AlarmSetting oldSetting = findAlarmSettingForType(setting.getType());
            if (oldSetting != null) {
                // The old entry is removed before the add, so the new setting goes to the end of
                // the list; list order has no effect because generateInstruction looks settings up
                // by type.
                settings.remove(oldSetting);
            }
            settings.add(setting);
        }

        /**
         * A linear search that returns the first setting with this type, or null if there is none.
         */
        public AlarmSetting findAlarmSettingForType(int type) {
            AlarmSetting oldSetting = null;
            for (AlarmSetting old : settings) {
                if (old.type == type) {
                    oldSetting = old;
                    break;
                }
            }
            return oldSetting;
        }

        /**
         * An inner (non-static) class, so each instance is tied to the generator that created it.
         */
        public class AlarmSetting {
            int type;
            boolean beep;
            boolean enable;
            int thresholdValue;

            public AlarmSetting(int type, boolean beep, boolean enable, int thresholdValue) {
                this.type = type;
                this.beep = beep;
                this.enable = enable;
                this.thresholdValue = thresholdValue;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public boolean isBeep() {
                return beep;
            }

            public void setBeep(boolean beep) {
                this.beep = beep;
            }

            public boolean isEnable() {
                return enable;
            }

            public void setEnable(boolean enable) {
                this.enable = enable;
            }

            public int getThresholdValue() {
                return thresholdValue;
            }

            public void setThresholdValue(int thresholdValue) {
                this.thresholdValue = thresholdValue;
            }
        }

        public String generateInstruction() {
            // Entries go out in the order 2, 3, 6, whatever order they were added in; settings of
            // any other type are stored but never sent.
            int[] allowedAlarmType = new int[]{2, 3, 6};
            // Filter away alarm setting for type that's not allowed on Zaltelor
            ArrayList<AlarmSetting> update = new ArrayList<AlarmSetting>();
            for (int allowedType : allowedAlarmType) {
                AlarmSetting setting = findAlarmSettingForType(allowedType);
                if (setting != null) {
                    update.add(setting);
                }
            }

            String header = "4040";
            String instructionLength = "";
            String deviceIdHexString;
            try {
                deviceIdHexString = SinoUtils.bytesToHexString(deviceId.getBytes("US-ASCII"));
                // A null hex string from SinoUtils ends the build with null, and so does a null
                // count below.
                if (deviceIdHexString == null) {
                    return null;
                }
            } catch (UnsupportedEncodingException e) {
                Crashlytics.log(Log.ERROR, "UnableToParsedeviceId", deviceId);
                Crashlytics.logException(new Exception("[ZaltelorError] Unable to parse device id:  using US-ASCII"));
                return null;
            }
            String settingTypeHexString = "1103"; //Alarm Type & Value Settings
            // The count of entries actually sent, 0 to 3, as one byte. With no settings the
            // instruction still goes out, with a zero count and an empty body.
            String alarmCount = SinoUtils.bytesToHexString(new byte[]{(byte) update.size()});

           if (alarmCount == null){
               return null;
           }

            // Each entry: type, enable, beep, threshold value
            String instructionBody = "";

            for (AlarmSetting alarmSetting : update) {
                // Values are scaled before encoding: a speed of 120 is sent as 1200, a temperature
                // of 25 as 65, and acceleration is sent unchanged. The cast to short below keeps
                // only 16 bits, so a scaled value above 32767 wraps.
                int thresholdToSend = alarmSetting.thresholdValue;

                if (alarmSetting.type == 2) { //Vehicle speed
                    instructionBody += "02";
                    thresholdToSend = thresholdToSend * 10;
                } else if (alarmSetting.type == 3) { //Engine intake temperature
                    instructionBody += "03";
                    thresholdToSend = thresholdToSend + 40; // offset by 40
                } else if (alarmSetting.type == 6) { //Acceleration
                    instructionBody += "06";
                }

                if (alarmSetting.enable) {
                    instructionBody += "01";
                } else {
                    instructionBody += "00";
                }

                if (alarmSetting.beep) {
                    instructionBody += "01";
                } else {
                    instructionBody += "00";
                }

                // Threshold alarm
                instructionBody += SinoUtils.bytesToHexString(DBConversionUtils.byteArrayFromShort((short) thresholdToSend));
            }

            // Total length in bytes, counting header, length field, CRC and end bytes
            int dataLength = header.length() + 4 + deviceIdHexString.length() + settingTypeHexString.length() + alarmCount.length() + instructionBody.length() + 4 + 4;
            // Halving turns hex digits into bytes. The first 4 counts the length field itself, and
            // the last two count the CRC and the end bytes. Example: a 3-character id (6 digits)
            // and one speed entry whose threshold encodes as 4 digits (10-digit body) give
            // 4+4+6+4+2+10+4+4 = 38 digits, which is 19 bytes.
            dataLength = dataLength / 2;

            // Encoded with the same short-to-bytes helper used for the thresholds; this replaces
            // the empty placeholder set earlier.
            byte[] dataLengthArray = DBConversionUtils.byteArrayFromShort((short) dataLength);
            instructionLength = SinoUtils.bytesToHexString(dataLengthArray);

            String instructionBeforeChecksum = header + instructionLength + deviceIdHexString + settingTypeHexString + alarmCount + instructionBody;
            // The CRC covers everything from the header through the last entry, including the
            // computed length field.
            String CRC = NativeUtils.generateCrc(instructionBeforeChecksum);

            String end_bytes = "0d0a";

            return instructionBeforeChecksum + CRC + end_bytes;
        }
    }
}
