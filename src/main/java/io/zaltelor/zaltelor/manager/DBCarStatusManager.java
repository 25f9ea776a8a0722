/*
 * Turns the CarDTCs records and uneliminated alarms of four error groups, numbered 0 to 3, into
 * the colors, icons, texts and severity levels shown on the DTC screens. getCarDTCsList and
 * getAlarmList read each group from DBDataManager, and getTitleTextColorSeverityLVByGroup counts
 * those records by severity. getCalculateServerityLV folds a group's DTCs into a level of 1, 2 or
 * 3, which getHeaderTextColorBySeverityLV maps to a color resource. The other methods are plain
 * lookups from a group, a level or a caller-chosen color to a resource or to one of the values
 * passed in. Every resource lookup goes through the Context taken from Contextor when the single
 * instance is first built.
 */
package io.zaltelor.zaltelor.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.orm.Alarm;
import io.zaltelor.zaltelor.orm.CarDTCs;
import io.zaltelor.zaltelor.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DBCarStatusManager {
    private static DBCarStatusManager instance;
    private Context mContext;

    /**
     * Creates the instance on the first call and returns that same object, with its captured
     * Context, on every later call.
     */
    public static DBCarStatusManager getInstance() {
        if (instance == null) {
            instance = new DBCarStatusManager();
        }

        return instance;
    }

    private DBCarStatusManager() {
        // Read only once, so Contextor must already hold a context before the first getInstance
        // call, because every getResources call below depends on it.
        mContext = Contextor.getInstance().getContext();
    }

    /*
     * Get the color for header of the DTS fragment
     *
     * @param    group
     *           lv1Color
     *           lv2Color
     *           lvOtherColor
     *
     * @return   color
     * */
    public int getTitleTextColorSeverityLVByGroup(int group, int lv1Color, int lv2Color, int lvOtherColor) {
        // Counts the group's DTCs at severity 1 and 2 and may add alarms to one of those counts.
        // It returns lv2Color if any level-2 count exists, else lv1Color if any level-1 count
        // exists, else lvOtherColor. A group outside 0–3 matches no case and returns 0. Example:
        // group 0 with DTC severities {1, 3} and one alarm gives countLv1 = 1 and countLv2 = 1, so
        // the result is lv2Color.
        int color = 0;
        int countLv1 = 0;
        int countLv2 = 0;

        // The groups differ only in how alarms count: group 0 counts each alarm as level 2, groups
        // 2 and 3 count each as level 1, and group 1 ignores alarms.
        switch (group) {
            case 0:
                // A DTC with any severity other than 1 or 2 adds to neither count, so it can only
                // lead to lvOtherColor.
                for (CarDTCs dtc : DBCarStatusManager.getInstance().getCarDTCsList(group)) {
                    if (dtc.getSeverityLV() == 1) {
                        countLv1++;
                    } else if (dtc.getSeverityLV() == 2) {
                        countLv2++;
                    }
                }

                // Only the number of alarms matters here, so a single alarm is enough to force
                // lv2Color for group 0.
                for (Alarm al : DBCarStatusManager.getInstance().getAlarmList(group)) {
                    countLv2++  ;
                }

                if ((countLv1 > 0) || (countLv2 > 0)) {
                    if (countLv2 > 0) {
                        color = lv2Color;
                    } else {
                        color = lv1Color;
                    }

                } else {
                    color = lvOtherColor;
                }
                break;

            case 1:
                // This group has no alarm loop, so its color depends on its DTCs alone.
                for (CarDTCs dtc : DBCarStatusManager.getInstance().getCarDTCsList(group)) {
                    if (dtc.getSeverityLV() == 1) {
                        countLv1++;
                    } else if (dtc.getSeverityLV() == 2) {
                        countLv2++;
                    }
                }

                if ((countLv1 > 0) || (countLv2 > 0)) {
                    if (countLv2 > 0) {
                        color = lv2Color;
                    } else {
                        color = lv1Color;
                    }

                } else {
                    color = lvOtherColor;
                }
                break;

            case 2:
                for(CarDTCs dtc : DBCarStatusManager.getInstance().getCarDTCsList(group)) {
                    if(dtc.getSeverityLV() == 1) {
                        countLv1++;
                    } else if(dtc.getSeverityLV() == 2) {
                        countLv2++;
                    }
                }

                // Alarms raise only the level-1 count here, so alarms alone yield lv1Color.
                // Example: no DTCs and two alarms give countLv1 = 2 and countLv2 = 0.
                for (Alarm al : DBCarStatusManager.getInstance().getAlarmList(group)) {
                    countLv1++;
                }

                if((countLv1 >0) || (countLv2 >0)) {
                    if(countLv2 >0) {
                        color = lv2Color;
                    } else {
                        color = lv1Color;
                    }

                } else {
                    color = lvOtherColor;
                }
                break;

            case 3:
                for(CarDTCs dtc : DBCarStatusManager.getInstance().getCarDTCsList(group)) {
                    if(dtc.getSeverityLV() == 1) {
                        countLv1++;
                    } else if(dtc.getSeverityLV() == 2) {
                        countLv2++;
                    }
                }

                // Same rule as group 2: alarms can lift the result to lv1Color but never to
                // lv2Color.
                for (Alarm al : DBCarStatusManager.getInstance().getAlarmList(group)) {
                    countLv1++;
                }

                if((countLv1 >0) || (countLv2 > 0)) {
                    if(countLv2 > 0) {
                        color = lv2Color;
                    } else {
                        color = lv1Color;
                    }

                } else {
                    color = lvOtherColor;
                }
                break;
        }
        return color;
    }

    /*
     * Get the list of errors in the system for the error group
     *
     * @param    group
     *
     * @return   list
     * */
    public List<CarDTCs> getCarDTCsList(int group) {
        // Passes straight through to DBDataManager; getTitleTextColorSeverityLVByGroup reads its
        // lists here, while getCalculateServerityLV calls DBDataManager directly.
        List<CarDTCs> list = DBDataManager.getInstance().getCarDTCsForErrorGroup(group);
        return list;
    }

    /*
     * Get the alarm list of errors in the system for the error group
     *
     * @param    group
     *
     * @return   list
     * */
    public List<Alarm> getAlarmList(int group) {
        // Supplies the alarms that getTitleTextColorSeverityLVByGroup counts for groups 0, 2 and
        // 3.
        List<Alarm> list = DBDataManager.getInstance().getAlarmWithoutEliminateByErrorgroup(group);
        return list;
    }

    /*
     * Get color by the severity level
     *
     * @param    severityLV
     *           lv1Color
     *           lv2Color
     *           lvOtherColor
     * @return   color value is integer
     *
     * */
    public int getColorBySeverityLV(int severityLV, int lv1Color, int lv2Color, int lvOtherColor) {
        // Any level other than 1 or 2, including 0 and 3, falls to lvOtherColor.
        int colorOfDTC;

        if (severityLV == 1) {
            colorOfDTC = lv1Color;
        } else if (severityLV == 2) {
            colorOfDTC = lv2Color;
        } else {
            colorOfDTC = lvOtherColor;
        }
        return colorOfDTC;
    }

    /*
     * Get the image for each error group
     *
     * @param    group
     *           selectedColor
     *           lv1Color
     *           lv2Color
     *           lvOtherColor
     *
     * @return   image, or null for an unknown group
     * */
    public Drawable getIconByGroupAndServerityLV(int group, int selectedColor, int lv1Color, int lv2Color, int lvOtherColor) {
        // Stays null for a group outside 0–3, so callers receive a null Drawable in that case.
        Drawable iconOfError = null;

        // Each group helper compares selectedColor with the three level colors using ==. Passing
        // the value that getTitleTextColorSeverityLVByGroup returned for the same three colors
        // picks the matching icon.
        switch (group) {
            case 0:
                iconOfError = getPowerTrainIconByServerityLV(selectedColor, lv1Color, lv2Color, lvOtherColor);
                break;

            case 1:
                iconOfError = getControlIconBySeverityLV(selectedColor, lv1Color, lv2Color, lvOtherColor);
                break;

            case 2:
                iconOfError = getElectronicIconByServerityLV(selectedColor, lv1Color, lv2Color, lvOtherColor);
                break;

            case 3:
                iconOfError = getEmissionIconByServerityLV(selectedColor, lv1Color, lv2Color, lvOtherColor);
                break;
        }
        return iconOfError;
    }

    /* Get image icon of emission
     *
     * @param    selectedColor
     *           lv1Color
     *           lv2Color
     *           lvOtherColor
     *
     * @return   image
     * */
    private Drawable getEmissionIconByServerityLV(int selectedColor, int lv1Color, int lv2Color, int lvOtherColor) {
        Drawable emission;

        // The checks run in order, so if lv1Color equals lv2Color the lv1 icon wins. A color that
        // matches none of the three also gets the blue icon.
        if (selectedColor == lv1Color) {
            emission = mContext.getResources().getDrawable(R.drawable.img_emission_dtc_red);
        } else if (selectedColor == lv2Color) {
            emission = mContext.getResources().getDrawable(R.drawable.img_emission_dtc_red_with_exmark);
        } else if (selectedColor == lvOtherColor) {
            emission = mContext.getResources().getDrawable(R.drawable.img_emission_dtc_blue);
        } else {
            emission = mContext.getResources().getDrawable(R.drawable.img_emission_dtc_blue);
        }
        return emission;
    }

    /* Get image icon of electronic
     *
     * @param    selectedColor
     *           lv1Color
     *           lv2Color
     *           lvOtherColor
     *
     * @return   image
     * */
    private Drawable getElectronicIconByServerityLV(int selectedColor, int lv1Color, int lv2Color, int lvOtherColor) {
        Drawable electronic;

        // Same ordered matching as the emission icon: lv1Color gets red, lv2Color gets the
        // _red_with_exmark drawable, and anything else gets blue.
        if (selectedColor == lv1Color) {
            electronic = mContext.getResources().getDrawable(R.drawable.img_electronic_dtc_red);
        } else if (selectedColor == lv2Color) {
            electronic = mContext.getResources().getDrawable(R.drawable.img_electronic_dtc_red_with_exmark);
        } else if (selectedColor == lvOtherColor) {
            electronic = mContext.getResources().getDrawable(R.drawable.img_electronic_dtc_blue);
        } else {
            electronic = mContext.getResources().getDrawable(R.drawable.img_electronic_dtc_blue);
        }
        return electronic;
    }

    /*  Get image icon of powertrain
     *
     * @param   selectedColor
     *          lv1Color
     *          lv2Color
     *          lvOtherColor
     *
     * @return   image
     * */
    private Drawable getPowerTrainIconByServerityLV(int selectedColor, int lv1Color, int lv2Color, int lvOtherColor) {
        Drawable powerTrainIcon;

        // Same ordered matching as the other group icons, using the powertrain drawables.
        if (selectedColor == lv1Color) {
            powerTrainIcon = mContext.getResources().getDrawable(R.drawable.img_powertrain_dtc_red);
        } else if (selectedColor == lv2Color) {
            powerTrainIcon = mContext.getResources().getDrawable(R.drawable.img_powertrain_dtc_red_with_exmark);
        } else if (selectedColor == lvOtherColor) {
            powerTrainIcon = mContext.getResources().getDrawable(R.drawable.img_powertrain_dtc_blue);
        } else {
            powerTrainIcon = mContext.getResources().getDrawable(R.drawable.img_powertrain_dtc_blue);
        }
        return powerTrainIcon;
    }

    /* Get image of control
     *
     * @param    selectedColor
     *           lv1Color
     *           lv2Color
     *           lvOtherColor
     *
     * @return   image
     * */
    public Drawable getControlIconBySeverityLV(int selectedColor, int lv1Color, int lv2Color, int lvOtherColor) {
        Drawable controlIcon;
        // Same ordered matching as the other group icons, using the control drawables.
        if (selectedColor == lv1Color) {
            controlIcon = mContext.getResources().getDrawable(R.drawable.img_control_dtc_red);
        } else if (selectedColor == lv2Color) {
            controlIcon = mContext.getResources().getDrawable(R.drawable.img_control_dtc_red_with_exmark);
        } else if (selectedColor == lvOtherColor) {
            controlIcon = mContext.getResources().getDrawable(R.drawable.img_control_dtc_blue);
        } else {
            controlIcon = mContext.getResources().getDrawable(R.drawable.img_control_dtc_blue);
        }
        return controlIcon;
    }

    /*
     * Get image icon alert in left side DTC
     *
     * @param    selectedColor
     *           lv1Color
     *           lv2Color
     *           lvOtherColor
     *
     * @return   alert icon, or null when no alert is shown
     * */

    public Drawable getAlertIcon(int selectedColor, int lv1Color, int lv2Color, int lvOtherColor) {
        Drawable icon;
        // Only an exact lv2Color match gets icon_exmark; lv1Color and every other value return
        // null, and lvOtherColor is never compared.
        if (selectedColor == lv1Color) {
            icon = null;
        } else if (selectedColor == lv2Color) {
            icon = mContext.getResources().getDrawable(R.drawable.icon_exmark);
        } else {
            icon = null;
        }
        return icon;
    }

    /*  Get the header text color by the severity level of the group
     *
     * @param    group
     *
     * @return   color as integer
     * */
    public int getHeaderTextColorBySeverityLV(int group) {
        int color;
        // The level comes from getCalculateServerityLV, which returns 3 when the group has no
        // level-1 or level-2 DTC and 0 for a group outside 0–3; both of these end on
        // brightTurquoise. Alarms play no part in this level.
        int serverityLV = getCalculateServerityLV(group);
        switch (serverityLV) {
            case 1:
                color = mContext.getResources().getColor(R.color.buttercup);
                break;

            case 2:
                color = mContext.getResources().getColor(R.color.red);
                break;

            case 3:
                color = mContext.getResources().getColor(R.color.brightTurquoise);
                break;

            default:
                color = mContext.getResources().getColor(R.color.brightTurquoise);
        }
        return color;
    }

    /*
     * Get image of left side in DTC fragment
     *
     * @param     serverityLV
     *            lv1Icon
     *            lv2Icon
     *            lvOtherIcon
     *
     * @return    icon for the severity level
     * */
    public Drawable getRectExIconBySeverityLV(int serverityLV, Drawable lv1Icon, Drawable lv2Icon, Drawable lvOtherIcon) {
        Drawable iconOfError;

        // Same 1 / 2 / other split as getColorBySeverityLV, but it chooses among Drawables
        // supplied by the caller.
        if (serverityLV == 1) {
            iconOfError = lv1Icon;
        } else if (serverityLV == 2) {
            iconOfError = lv2Icon;
        } else {
            iconOfError = lvOtherIcon;
        }
        return iconOfError;
    }

    /*
     * Get the color for DTS header
     *
     * @param    severityLV
     *
     * @return   drawable for color of the corresponding DTS
     * */
    public Drawable getHeaderBackgroundColorDrawableBySeverityLV(int severityLV, Drawable lv1Color, Drawable lv2Color, Drawable lvOtherColor) {
        Drawable color;

        if (severityLV == 1) {
            color = lv1Color;
        } else if (severityLV == 2) {
            color = lv2Color;
        } else {
            color = lvOtherColor;
        }

        return color;
    }

    /*
     * Get the alert description for the DTC severity level
     *
     * @param    dtcSeverityLevel
     *
     * @return   description, or null for other levels
     * */
    public String getDtcAlertDescriptionBySeverityLV(int dtcSeverityLevel) {
        // Only levels 1 and 2 have a description string; any other level returns null.
        String des = null;

        switch (dtcSeverityLevel) {
                case 1:
                    des = mContext.getResources().getString(R.string.dtc_alert_description_1);
                break;
                case 2:
                    des = mContext.getResources().getString(R.string.dtc_alert_description_2);
                break;
        }

        return des;
    }

    public String getCheckedDate(Date dateTime) {

        // Format : Apr 2 12:10 AM
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d hh:mm a");
        // The month name and the am/pm marker follow the default locale, and hh gives a 12-hour
        // clock, so 00:10 appears as 12:10 AM. Unlike getLastCheckedTimePass, this method does not
        // check for a null date.
        String date = sdf.format(dateTime).toString();
        return date;

    }

    public String getLastCheckedTimePass(Date dateTime) {
        // A null date shows as "--"; otherwise DateUtils builds the elapsed-time text from that
        // date to now.
        String timePass = (dateTime == null) ? "--" : DateUtils.getTimePassedStringFromDateToNow(dateTime);
        return timePass;
    }

    /*
     * Get the error group name
     *
     * @param    group
     *
     * @return   string
     * */
    public String getErrorGroupNameByGroup(int group) {
        // The names are fixed English literals rather than string resources; a group outside 0–3
        // returns null.
        String name = null;

        switch (group) {
            case 0:
                name = "Powertrain";
                break;
            case 1:
                name = "Control";
                break;
            case 2:
                name = "Electronic";
                break;
            case 3:
                name = "Emission";
                break;
        }

        return name;
    }

    public String getHeaderDescriptionByErrorGroup(int group) {
        // Uses the same group numbering as getErrorGroupNameByGroup, but reads the text from
        // string resources; an unknown group returns null.
        String description = null;

        switch (group) {
            case 0:
                description = mContext.getResources().getString(R.string.dtc_powertrain);
                break;
            case 1:
                description = mContext.getResources().getString(R.string.dtc_control);
                break;
            case 2:
                description = mContext.getResources().getString(R.string.dtc_electronic);
                break;
            case 3:
                description = mContext.getResources().getString(R.string.dtc_emmission);
                break;
        }

        return description;
    }

    /*
     * Get errorgroup id for corresponding DTS
     *
     * @param    group
     *
     * @return   integer
     * */
    public int convertPositionToErrorGroupId(int group) {
        // Maps positions 0, 2 and 3 to ids 1, 2 and 3. Position 1 has no case, so like any other
        // value it falls to default and returns 0.
        int errorGroupId = 0;

        switch (group) {
            case 0:
                errorGroupId = 1;
                break;
            case 2:
                errorGroupId = 2;
                break;
            case 3:
                errorGroupId = 3;
                break;
            default:
                break;
        }

        return errorGroupId;
    }

    /*
     * Get severity level for DTS
     *
     * @param    errorgroup
     *
     * @return   integer
     * */
    public int getCalculateServerityLV(int errorgroup) {
        // Each case checks the group's DTC list for a level-2 entry and for a level-1 entry,
        // fetching the list once per check, then lets compareFromFindSErverityLV rank the two
        // results. A group outside 0–3 returns 0. Example: severities {1, 1} give level-1 found
        // and level-2 not found, so the result is level 1.
        int serverityLV = 0;

        switch (errorgroup) {
            case 0:
            serverityLV = compareFromFindSErverityLV(
                    findCarDTCsSeverityLV(DBDataManager.getInstance().getCarDTCsForErrorGroup(0), 1),
                    findCarDTCsSeverityLV(DBDataManager.getInstance().getCarDTCsForErrorGroup(0), 2));
            break;
            case 1:
                serverityLV = compareFromFindSErverityLV(
                        findCarDTCsSeverityLV(DBDataManager.getInstance().getCarDTCsForErrorGroup(1), 1),
                        findCarDTCsSeverityLV(DBDataManager.getInstance().getCarDTCsForErrorGroup(1), 2));
                break;

            case 2:
                serverityLV = compareFromFindSErverityLV(
                        findCarDTCsSeverityLV(DBDataManager.getInstance().getCarDTCsForErrorGroup(2), 1),
                        findCarDTCsSeverityLV(DBDataManager.getInstance().getCarDTCsForErrorGroup(2), 2));
                break;

            case 3:
                serverityLV = compareFromFindSErverityLV(
                        findCarDTCsSeverityLV(DBDataManager.getInstance().getCarDTCsForErrorGroup(3), 1),
                        findCarDTCsSeverityLV(DBDataManager.getInstance().getCarDTCsForErrorGroup(3), 2));
                break;
        }
        return serverityLV;
    }

    private int compareFromFindSErverityLV(boolean serverity1, boolean serverity2) {
        // Starts at 3, the level for a group with no level-1 or level-2 DTC. Level 2 is checked
        // first, so it outranks level 1 when both are present.
        int severityLV = 3;

        if (serverity2 == true) {
            severityLV = 2;
        } else if (serverity1 == true) {
            severityLV = 1;
        }

        return severityLV;
    }

    private boolean findCarDTCsSeverityLV(List<CarDTCs> carDTCsList, int serverityLV) {
        boolean isFound = false;

        // Stops at the first match; an empty list returns false.
        for (CarDTCs tempCarDTCs : carDTCsList) {
                if (tempCarDTCs.getSeverityLV() == serverityLV) {
                    isFound = true;
                    break;
                }
        }
        return isFound;
    }

}
