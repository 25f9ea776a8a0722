package io.zaltelor.zaltelor.event;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import io.zaltelor.zaltelor.constant.DBAlarmType;
import io.zaltelor.zaltelor.constant.DBUnitSystem;
import io.zaltelor.zaltelor.manager.DBDataManager;
import io.zaltelor.zaltelor.orm.CarProfile;

import java.text.DecimalFormat;

/**
 * Carries an alarm type (2 low battery, 3 overheated engine, 10 exhaust emission) and shows it in
 * a dialog. The subscriber gives the Context with setContext before calling show.
 */
public class DBShowAlarmPopup {
    int alarmType;
    Context context;

    public DBShowAlarmPopup(int alarmType) {
        this.alarmType = alarmType;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Title, description and first aid come from DBDataManager. The description of type 2 takes
     * the latest open battery voltage of the selected car with at most one decimal, and type 3
     * the overheat temperature in the car's unit system, as the status details list shows them.
     */
    public void show() {
        DBDataManager dataManager = DBDataManager.getInstance();
        String value = "";
        CarProfile car = dataManager.getSelectedCarProfile();
        if (alarmType == DBAlarmType.LOW_BATTERY_VOLTAGE && car != null) {
            DecimalFormat decimalFormat = new DecimalFormat("###.#");
            value = decimalFormat.format(dataManager.getLatestAlarmBatteryVoltageOfCarID(car.getId()));
        } else if (alarmType == DBAlarmType.OVERHEATED_ENGINE) {
            if (car != null && car.getUnitSystem() == DBUnitSystem.US) {
                value = "248\u00B0F";
            } else {
                value = "120\u00B0C";
            }
        }

        String message = dataManager.getTypeDescString(alarmType, value);
        String firstAid = dataManager.getTypeFirstAidString(alarmType);
        if (firstAid != null) {
            message = message + "\n\n" + firstAid;
        }

        new AlertDialog.Builder(context)
                .setTitle(dataManager.getTypeString(alarmType))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
