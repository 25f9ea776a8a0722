/*
 * Checks the app's device command frames against the native CRC helper: that it computes
 * CRC-16/X-25 over hex text, and that each generated frame starts 4040, ends 0d0a, declares its
 * own byte count little-endian in bytes 2 and 3, and carries its CRC low byte first just before
 * the end.
 */
package io.zaltelor.zaltelor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.castel.obd.util.SinoUtils;

import org.junit.Test;

import io.zaltelor.nativehelper.NativeHelperWrapper;

public class CustomInstructionGeneratorTest {
    private static final String DEVICE_ID = "DBBL0000A1B2C3D4E5F6";

    @Test
    public void nativeCrcIsX25() {
        // CRC-16/X-25 check value of "123456789"
        assertEquals((short) 0x906E, NativeHelperWrapper.gen212BCRC("313233343536373839"));
        // Hex digits in either case give the same CRC.
        assertEquals(NativeHelperWrapper.gen212BCRC("4142"), NativeHelperWrapper.gen212BCRC("4142".toLowerCase()));
    }

    @Test
    public void framesDeclareTheirLengthAndEndInTheirCrc() {
        CustomInstructionGenerator.AlarmSettingInstructionGenerator alarms =
                CustomInstructionGenerator.generateAlarmSettingInstructionGenerator(DEVICE_ID);
        alarms.addOrReplaceAlarmSetting(6, false, true, 3);
        alarms.addOrReplaceAlarmSetting(2, true, true, 120);

        String[] frames = {
                CustomInstructionGenerator.generateRefreshDtcInstruction(DEVICE_ID),
                CustomInstructionGenerator.generateRequestPidsInstruction(DEVICE_ID),
                alarms.generateInstruction()
        };
        for (String frame : frames) {
            byte[] bytes = SinoUtils.hexStringToBytes(frame);
            assertTrue(frame, frame.startsWith("4040") && frame.endsWith("0d0a"));
            // The length is stored low byte first, so bytes 0x1F then 0x00 read as 31.
            int declared = (bytes[2] & 0xFF) | (bytes[3] & 0xFF) << 8;
            assertEquals(frame, bytes.length, declared);

            // The last 8 hex digits are the two CRC bytes and CR LF, so the CRC covers everything
            // before them.
            short crc = NativeHelperWrapper.gen212BCRC(frame.substring(0, frame.length() - 8));
            assertEquals(frame, crc & 0xFF, bytes[bytes.length - 4] & 0xFF);
            assertEquals(frame, (crc >> 8) & 0xFF, bytes[bytes.length - 3] & 0xFF);
        }
    }
}
