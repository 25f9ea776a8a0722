/*
 * Integer trip tags with their names, plus a lookup that picks the icon drawable for a tag from
 * the app's resources.
 */
package io.zaltelor.zaltelor.constant;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import io.zaltelor.zaltelor.R;

public class DBTripTag {
    public static final int UNKNOWN = 0;
    public static final int BUSINESS = 1;
    public static final int PERSONAL = 2;
    /**
     * Indexed by tag value, so NAMES[PERSONAL] is "Personal"; these fields are not final and can
     * be reassigned at runtime.
     */
    public static String[] NAMES = {"Unknown", "Business", "Personal"};
    public static String UNKNOWN_STRING = "Unknown";
    public static String BUSINESS_STRING = "Business";
    public static String PERSONAL_STRING = "Personal";

    public static Drawable getDrawableForTag(Context context, int tripTag){
        Drawable drawable;
        switch (tripTag){
            case BUSINESS:
                drawable = ContextCompat.getDrawable(context, R.drawable.icon_business_trip);
                break;
            case PERSONAL:
                drawable = ContextCompat.getDrawable(context, R.drawable.icon_personal_trip);
                break;
            // Covers UNKNOWN and every unlisted value, so no int skips the resource lookup.
            default:
                drawable = ContextCompat.getDrawable(context, R.drawable.triplog_icon_trip_v2);
                break;
        }
        return drawable;
    }
}
