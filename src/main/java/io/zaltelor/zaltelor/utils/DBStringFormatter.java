/*
 * Formats numbers and trip durations as short display strings; the time text and its unit string
 * use the same whole-hour test, so they agree for one input.
 */
package io.zaltelor.zaltelor.utils;

import java.text.DecimalFormat;

public class DBStringFormatter {
    /**
     * Below 10 keeps at most one decimal (3.14 gives 3.1); otherwise it keeps 2 to 3 significant
     * digits (1234 gives 1230).
     */
    public static String formatDecimal(double value) {
        DecimalFormat integerFormatter = new DecimalFormat("@@#");
        DecimalFormat decimalFormatter = new DecimalFormat("0.#");

        String retStr = value < 10 ? decimalFormatter.format(value) : integerFormatter.format(value);

        return retStr;
    }

    public static String formatTripTimeForTriplogSummary(int totalTimeInSec) {
        String retStr;

        // 3725 s gives "1:02" with unit "h"; 150 s gives "2" with unit "min".
        int totalTimeHourPart = totalTimeInSec / 60 / 60;
        int totalTimeMinPart = (totalTimeInSec / 60) % 60;

        if (totalTimeHourPart == 0) {
            retStr = String.format("%d", totalTimeMinPart);
        } else {
            retStr = String.format("%d:%02d", totalTimeHourPart, totalTimeMinPart);
        }

        return retStr;
    }

    public static String tripTimeUnitForTriplogSummary(int totalTimeInSec) {
        String retStr;

        int totalTimeHourPart = totalTimeInSec / 60 / 60;

        if (totalTimeHourPart == 0) {
            retStr = "min";
        } else {
            retStr = "h";
        }

        return retStr;
    }
}
