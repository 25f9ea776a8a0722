/*
 * Describes how long ago a date was, choosing the largest whole unit among days, hours and
 * minutes.
 */
package io.zaltelor.zaltelor.utils;

import java.util.Date;

public class DateUtils {
    public static String getTimePassedStringFromDateToNow(Date date) {
        String retStr;
        Date now = new Date();

        // A time of 0 ms is shown as "--".
        if (date.getTime() == 0) {
            retStr = "--";
        } else {
            // Truncated whole seconds: 90000 gives "A day ago" and 7300 gives "2 hours ago"; a
            // future date goes negative and reads "A few seconds ago".
            int diffSeconds = (int) ((now.getTime() - date.getTime()) / 1000);

            int diffDays = diffSeconds / (3600 * 24);
            if (diffDays > 0) {
                retStr = diffDays > 1 ? diffDays + " days ago" : "A day ago";
            } else {
                int diffHours = diffSeconds / 3600;
                if (diffHours > 0) {
                    retStr = diffHours > 1 ? diffHours + " hours ago" : "An hour ago";
                } else {
                    int diffMins = diffSeconds / 60;
                    if (diffMins > 0) {
                        retStr = diffMins > 1 ? diffMins + " minutes ago" : "A minute ago";
                    } else {
                        retStr = "A few seconds ago";
                    }
                }
            }
        }

        return retStr;
    }
}
