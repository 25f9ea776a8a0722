package io.zaltelor.zaltelor.orm;

import android.util.Log;

import com.castel.obd.util.SinoUtils;
import com.orm.SugarRecord;

import io.zaltelor.zaltelor.utils.DBConversionUtils;

import java.util.Date;

/**
 * 存放行程中的PIDs实时数据 (某一个时间点）
 */
public class PIDsStat extends SugarRecord<PIDsStat> {
    /**
     * Defaults to epoch 0 rather than null, so a record saved without setCheckTime still has a
     * non-null time.
     */
    Date checkTime = new Date(0);
    int tripID;
    double calculatedEngineLoadValue; // [0x2104] (0~100)%
    double engineCoolantTemp;             // [0x2105] (-40~215)℃
    double shortTermFuelTrim;             // [0x2106] (-100~99.2%)        负值表示空燃比大，反之为空燃比小
    double longTermFuelTrim;              // [0x2107] (-100~99.2%)
    double fuelPressure;                  // [0x210A] (0~765)kpa (*3)
    double intakeManifoleAbsPressure;     // [0x210B] (0~255)kpa
    int engineRPM;                        // [0x210C] (0~16383)rpm (高字节*256+低字节)/4
    double timingAdvance;                 // [0x210E] (-64~63.5)°  点火提前 (value-128)/2
    double intakeAirTemp;                 // [0x210F] (-40~215)℃      进气温度
    double massAirFlowRate;               // [0x2110] (0~655.35)g/s   进气流量 (value=256*A+B)/100
    double throttlePosition;              // [0x2111] (0~100)%        节气门位置 0~100% (value*100/255)
    double controlModuleVoltage;          // [0x2142] (0~65.535)v     AB/1000 (A*256+B)/1000

    // Relation
    Long fkCar;

    public double getCalculatedEngineLoadValue() {
        return calculatedEngineLoadValue;
    }

    public void setCalculatedEngineLoadValue(double calculatedEngineLoadValue) {
        this.calculatedEngineLoadValue = calculatedEngineLoadValue;
    }

    public Date getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(Date checkTime) {
        this.checkTime = checkTime;
    }

    public double getEngineCoolantTemp() {
        return engineCoolantTemp;
    }

    public void setEngineCoolantTemp(double engineCoolantTemp) {
        this.engineCoolantTemp = engineCoolantTemp;
    }

    public int getEngineRPM() {
        return engineRPM;
    }

    public void setEngineRPM(int engineRPM) {
        this.engineRPM = engineRPM;
    }

    public double getFuelPressure() {
        return fuelPressure;
    }

    public void setFuelPressure(double fuelPressure) {
        this.fuelPressure = fuelPressure;
    }

    public double getIntakeAirTemp() {
        return intakeAirTemp;
    }

    public void setIntakeAirTemp(double intakeAirTemp) {
        this.intakeAirTemp = intakeAirTemp;
    }

    public double getIntakeManifoleAbsPressure() {
        return intakeManifoleAbsPressure;
    }

    public void setIntakeManifoleAbsPressure(double intakeManifoleAbsPressure) {
        this.intakeManifoleAbsPressure = intakeManifoleAbsPressure;
    }

    public double getLongTermFuelTrim() {
        return longTermFuelTrim;
    }

    public void setLongTermFuelTrim(double longTermFuelTrim) {
        this.longTermFuelTrim = longTermFuelTrim;
    }

    public double getMassAirFlowRate() {
        return massAirFlowRate;
    }

    public void setMassAirFlowRate(double massAirFlowRate) {
        this.massAirFlowRate = massAirFlowRate;
    }

    public double getShortTermFuelTrim() {
        return shortTermFuelTrim;
    }

    public void setShortTermFuelTrim(double shortTermFuelTrim) {
        this.shortTermFuelTrim = shortTermFuelTrim;
    }

    public double getThrottlePosition() {
        return throttlePosition;
    }

    public void setThrottlePosition(double throttlePosition) {
        this.throttlePosition = throttlePosition;
    }

    public double getTimingAdvance() {
        return timingAdvance;
    }

    public void setTimingAdvance(double timingAdvance) {
        this.timingAdvance = timingAdvance;
    }

    public double getControlModuleVoltage() {
        return controlModuleVoltage;
    }

    public void setControlModuleVoltage(double controlModuleVoltage) {
        this.controlModuleVoltage = controlModuleVoltage;
    }

    public int getTripID() {
        return tripID;
    }

    public void setTripID(int tripID) {
        this.tripID = tripID;
    }

    public CarProfile getCar() {
        // Only the car id is stored. Each call looks the car up again and returns null when no car
        // was set.
        return fkCar == null ? null : CarProfile.findById(CarProfile.class, fkCar);
    }

    public void setCar(CarProfile car) {
        // An unsaved car has no id yet, so it is saved first to get one. A null car throws
        // NullPointerException.
        if (car.getId() == null) {
            car.save();
        }
        this.fkCar = car.getId();
    }

    // hex to valid value
    //region

    /*
    A represents the first byte (bytes 3 if there is a header and no formula byte,
    1 otherwise), and B represents the second byte (bytes 4 and 2 respectively)
     */

    public void setCalculatedEngineLoadValueFromHex(String value) {
        // Scales one byte to a percentage. v is a double, so fractions are kept: v = 128 gives
        // about 50.2%.
        byte[] bytesA = SinoUtils.hexStringToBytes(value);
        double v = DBConversionUtils.intFromByteArray(bytesA);
        this.calculatedEngineLoadValue = 100 * v / 255;
    }

    public void setEngineCoolantTempFromHex(String value) {
        byte[] bytesA = SinoUtils.hexStringToBytes(value);
        int v = DBConversionUtils.intFromByteArray(bytesA);
        // Offset of 40 degrees: v = 0 gives -40 ℃ and v = 255 gives 215 ℃.
        this.engineCoolantTemp = v - 40;
    }

    public void setEngineRPMFromHex(String value) {
        // Expects at least four hex characters, pair A then pair B. A shorter string throws
        // StringIndexOutOfBoundsException, and extra characters are ignored.
        byte[] bytesA = SinoUtils.hexStringToBytes(value.substring(0, 2));
        int a = DBConversionUtils.intFromByteArray(bytesA);
        byte[] bytesB = SinoUtils.hexStringToBytes(value.substring(2, 4));
        int b = DBConversionUtils.intFromByteArray(bytesB);
        // Integer division drops the fraction: a = 26, b = 248 gives 6904 / 4 = 1726 rpm.
        this.engineRPM = (a * 256 + b) / 4;
    }

    public void setFuelPressureFromHex(String value) {
        byte[] bytesA = SinoUtils.hexStringToBytes(value);
        int v = DBConversionUtils.intFromByteArray(bytesA);
        // Each step is 3 kPa, so v = 255 gives 765 kPa.
        this.fuelPressure = v * 3;
    }

    public void setIntakeAirTempFromHex(String value) {
        byte[] bytesA = SinoUtils.hexStringToBytes(value);
        int v = DBConversionUtils.intFromByteArray(bytesA);
        this.intakeAirTemp = v - 40;
    }

    public void setIntakeManifoleAbsPressureFromHex(String value) {
        byte[] bytesA = SinoUtils.hexStringToBytes(value);
        int v = DBConversionUtils.intFromByteArray(bytesA);
        this.intakeManifoleAbsPressure = v;
    }

    public void setLongTermFuelTrimFromHex(String value) {
        byte[] bytesA = SinoUtils.hexStringToBytes(value);
        int v = DBConversionUtils.intFromByteArray(bytesA);
        // Centred on 128: v = 0 gives -100%, v = 128 gives 0, and v = 255 gives about 99.2%.
        this.longTermFuelTrim = (v - 128) * 100.0 / 128.0;
    }

    public void setMassAirFlowRateFromHex(String value) {
        // Same two-byte layout as engine RPM, so it also needs at least four hex characters.
        byte[] bytesA = SinoUtils.hexStringToBytes(value.substring(0, 2));
        int a = DBConversionUtils.intFromByteArray(bytesA);
        byte[] bytesB = SinoUtils.hexStringToBytes(value.substring(2, 4));
        int b = DBConversionUtils.intFromByteArray(bytesB);
        // Divides by 100.0, not 100, so hundredths survive: a = 255, b = 255 gives 655.35 g/s.
        this.massAirFlowRate = (a * 256 + b) / 100.0;
    }

    public void setShortTermFuelTrimFromHex(String value) {
        byte[] bytesA = SinoUtils.hexStringToBytes(value);
        int v = DBConversionUtils.intFromByteArray(bytesA);
        // Same formula and range as the long term trim.
        this.shortTermFuelTrim = (v - 128) * 100.0 / 128.0;
    }

    public void setThrottlePositionFromHex(String value) {
        byte[] bytesA = SinoUtils.hexStringToBytes(value);
        int v = DBConversionUtils.intFromByteArray(bytesA);
        // v = 255 gives exactly 100%.
        this.throttlePosition = v * 100.0 / 255.0;
    }

    public void setTimingAdvanceFromHex(String value) {
        byte[] bytesA = SinoUtils.hexStringToBytes(value);
        int v = DBConversionUtils.intFromByteArray(bytesA);
        // Half-degree steps centred on 128: v = 0 gives -64° and v = 255 gives 63.5°.
        this.timingAdvance = (v - 128.0) / 2.0;
    }

    public void setControlModuleVoltageFromHex(String value) {
        Log.i("CMV", value);
        // Needs at least four hex characters, A then B.
        byte[] bytesA = SinoUtils.hexStringToBytes(value.substring(0, 2));
        int a = DBConversionUtils.intFromByteArray(bytesA);
        byte[] bytesB = SinoUtils.hexStringToBytes(value.substring(2, 4));
        int b = DBConversionUtils.intFromByteArray(bytesB);
        Log.i("CMV", "" + a);
        Log.i("CMV", "" + b);
        // a = 48, b = 57 gives 12345 / 1000 = 12.345 V.
        this.controlModuleVoltage = (a * 256 + b) / 1000.0;
    }
    //endregion

    public double getValueByType(String type) {
        double r;
        // Keys are the PID codes from the field comments and match case-sensitively, so "210a"
        // falls to the default. A null type throws NullPointerException. An unknown code returns
        // 0, which looks the same as a real zero reading. engineRPM is widened from int.
        switch (type) {
            case "2104":
                r = calculatedEngineLoadValue;
                break;
            case "2105":
                r = engineCoolantTemp;
                break;
            case "2106":
                r = shortTermFuelTrim;
                break;
            case "2107":
                r = longTermFuelTrim;
                break;
            case "210A":
                r = fuelPressure;
                break;
            case "210B":
                r = intakeManifoleAbsPressure;
                break;
            case "210C":
                r = engineRPM;
                break;
            case "210E":
                r = timingAdvance;
                break;
            case "210F":
                r = intakeAirTemp;
                break;
            case "2110":
                r = massAirFlowRate;
                break;
            case "2111":
                r = throttlePosition;
                break;
            case "2142":
                r = controlModuleVoltage;
                break;
            default:
                r = 0;
        }
        return r;
    }
    /*[SAE J1979 PID]
    公式英文名称	十六进制	输出值（简称）	英文全称	计算方法	中文名称	单位	备注
    2104		ELOAD	Calculated Engine Load Value	A*100∕255	计算发动机负荷值	%
    2105		COOLANT	Engine Coolant Temperature	A-40	发动机冷却液温度	℃
    2106		SHRTFT1	Short Term Fuel Trim-Bank 1	(A-128)*100∕128	MAF 系统空燃比短程修正	%	负值表示空燃比大，反之为空燃比小
    2107		LONGFT1	Long Term Fuel Trim-Bank 1	(A-128)*100∕128	MAF 系统空燃比长程修正	%
    210A		FRP	Fuel Railway Pressure	A*3	燃油压力(相对于燃油歧管的压力)	kPa
    210B		MAP	Intake Manifold Absolute Pressure	A	歧管进气压力	kPa
    210C		RPM	Engine RPM	(A*256+B)/4	发动机转速	rpm
    210E		TIMADV	Timing Advance	 ∕2	点火提前	°
    210F		INTAKETEMP	Intake Air Temperature	A-40	进气温度	℃
    2110		MAF	MAF Air Flow Rate	(A*256+B)/100	质量空气流量	g/s
    2111		TP	Absolute Throttle Position	A*100∕255	绝对节气门位移电压百分比	%
    2142		MODULE_VOLTAGE	Control Module Voltage	(A*256+B)/1000	控制模块电压	v
    */
}
