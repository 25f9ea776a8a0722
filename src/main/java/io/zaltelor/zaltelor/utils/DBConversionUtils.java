/*
 * Static helpers that turn stored meters, liters and seconds into display units, read
 * little-endian numbers from bytes and compare dates by calendar fields. Fuel efficiency calls the
 * distance and fuel converters, whose unit codes differ: distance takes 0 for kilometers and 1 for
 * miles, while fuel takes 2 or 3 for US or UK gallons and leaves liters for any other code.
 */
package io.zaltelor.zaltelor.utils;

import android.content.Context;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.Date;

public class DBConversionUtils {
    /**
     * Liters times these gives gallons: 10 L is about 2.64 US or 2.20 UK gallons.
     */
    public static final double USGallonsForALiter = 0.26417205;
    public static final double UKGallonsForALiter = 0.21996925;

    /**
     * 6 L over 100000 m gives 100*1000*6/100000 = 6; a zero distance yields Infinity or NaN rather
     * than throwing.
     */
    public static double calculateLitresPer100KmFuelEfficiency(double tripFuelConsmpInLiters, double tripDistanceInMeters) {
        return  100 * 1000 * tripFuelConsmpInLiters / tripDistanceInMeters;
    }

    /**
     * Code 0 gives km per liter, 1 gives liters per 100 km, and 2 and 3 give miles per US or UK
     * gallon; any other code throws IllegalArgumentException.
     */
    public static double calculateFuelEff(double tripFuelConsmpInLiters, double tripDistanceInMeters, short dbUnitFuel) {
        double fuelEffItem = 0;
        switch (dbUnitFuel) {
            case 0:
                // 100000 m on 8 L gives 100 / 8 = 12.5.
                fuelEffItem = (tripDistanceInMeters / 1000) / tripFuelConsmpInLiters;
                break;
            case 1:
                fuelEffItem = DBConversionUtils.calculateLitresPer100KmFuelEfficiency(tripFuelConsmpInLiters, tripDistanceInMeters);
                break;
            case 2:
            case 3:
                Log.e("ZED", DBConversionUtils.convertDistanceFromMeters(tripDistanceInMeters, 1) + " / " + DBConversionUtils.convertFuelUsedFromLitres(tripFuelConsmpInLiters, dbUnitFuel) + " = " + DBConversionUtils.convertDistanceFromMeters(tripDistanceInMeters, 1) / DBConversionUtils.convertFuelUsedFromLitres(tripFuelConsmpInLiters, dbUnitFuel));
                // Distance is always taken in miles here: 160934.4 m on 10 L with code 2 gives 100
                // / 2.64, about 37.9.
                fuelEffItem = DBConversionUtils.convertDistanceFromMeters(tripDistanceInMeters, 1) / DBConversionUtils.convertFuelUsedFromLitres(tripFuelConsmpInLiters, dbUnitFuel);
                break;
            default:
                throw new IllegalArgumentException();
        }

        return fuelEffItem;
    }

    /**
     * Uses 1609.344 m per mile; unknown codes throw.
     */
    public static double convertDistanceFromMeters(double distanceInMeter, int dbUnitSystem) {
        double retItem = 0;

        switch (dbUnitSystem) {
            case 0:
                retItem = distanceInMeter / 1000d;
                break;
            case 1:
                retItem = distanceInMeter / 1609.344d;
                break;
            default:
                throw new IllegalArgumentException();
        }

        return retItem;
    }

    /**
     * The d suffix keeps the division in floating point, so 1500 m gives 1.5 km rather than 1.
     */
    public static double convertDistanceFromMetersLong(long distanceInMeter, int dbUnitSystem) {
        double retItem = 0;

        switch (dbUnitSystem) {
            case 0:
                retItem = distanceInMeter / 1000d;
                break;
            case 1:
                retItem = distanceInMeter / 1609.344d;
                break;
            default:
                throw new IllegalArgumentException();
        }

        return retItem;
    }

    /**
     * Codes 0 and 1, and any other code, return the liters unchanged; a null Double throws
     * NullPointerException on unboxing.
     */
    public static double convertFuelUsedFromLitres(Double fuelConsmInLitres, int dbUnitFuel) {
        double retItem;
        if (dbUnitFuel == 2) {
            retItem = fuelConsmInLitres * USGallonsForALiter;
        } else if (dbUnitFuel == 3) {
            retItem = fuelConsmInLitres * UKGallonsForALiter;
        } else {
            retItem = fuelConsmInLitres;
        }

        return retItem;
    }

    /**
     * The cast truncates: 1.2345 km gives 1234 m.
     */
    public static long kmToMeters(double distanceInKm) {
        return (long)(distanceInKm * 1000);
    }

    public static long milesToMeters(double distanceInMiles) {
        return (long)(distanceInMiles * 1.609344d * 1000);
    }

    public static double litresToGallon(double fuelLiter) {
        return USGallonsForALiter * fuelLiter;
    }

    public static double gallonToLiters(double fuelGallon) {
        return 3.7854118 * fuelGallon;
    }

    public static double celsiusToFahrenheit(double fuelGallon) {
        return 1.8 * fuelGallon + 32;
    }

    /**
     * Parses seconds since the epoch; widening to long before the multiply avoids int overflow,
     * and non-numeric text throws NumberFormatException.
     */
    public static Date dateFromRtcTime(String rtcTimeStr) {
        long milliSec = (long)Integer.parseInt(rtcTimeStr) * 1000l;

        return new Date(milliSec);
    }

    /**
     * Calendar fields come from the default time zone, so the same two instants can match on one
     * device and not on another.
     */
    public static boolean sameDay(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        int year1, year2;

        cal1.setTime(date1);
        cal2.setTime(date2);
        year1 = cal1.get(Calendar.YEAR);
        year2 = cal2.get(Calendar.YEAR);

        return ((year1 == year2) && (cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)));
    }

    public static boolean sameMonth(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        int year1, year2;

        cal1.setTime(date1);
        cal2.setTime(date2);
        year1 = cal1.get(Calendar.YEAR);
        year2 = cal2.get(Calendar.YEAR);

        return ((year1 == year2) && (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)));
    }

    /**
     * Pads to four bytes and reads them low byte first: {1} gives 1, and bytes after the fourth
     * are ignored.
     */
    public static int intFromByteArray(byte[] bytes) {
        ByteBuffer bb = ByteBuffer.wrap(ensureByteLengthForLittleEndian(bytes, 4));
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return bb.getInt();
    }

    public static double doubleFromByteArray(byte[] bytes) {
        ByteBuffer bb = ByteBuffer.wrap(ensureByteLengthForLittleEndian(bytes, 8));
        bb.order(ByteOrder.LITTLE_ENDIAN);
        return bb.getDouble();
    }

    /**
     * 258 becomes {2, 1}; the order is set before asShortBuffer because the view takes the
     * buffer's order when it is created.
     */
    public static byte[] byteArrayFromShort(short val) {
        byte[] retArr = new byte[2];
        ByteBuffer bb = ByteBuffer.wrap(retArr); // big-endian by default
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.asShortBuffer().put(val);

        return retArr;
    }

    // Pads shorter arrays with trailing zero bytes up to targetCount
    private static byte[] ensureByteLengthForLittleEndian(byte[] items, int targetCount) {
        byte[] retItems;

        // Trailing zeros are the high bytes in little-endian order, so padding keeps the value;
        // arrays that are already long enough are returned as is.
        if (items.length < targetCount) {
            retItems = new byte[targetCount];
            for (int i = 0; i < targetCount; ++i) {
                retItems[i] = i < items.length ? items[i] : 0;
            }
        } else {
            retItems = items;
        }

        return retItems;
    }

    /**
     * Adding 0.5 before the cast rounds to nearest: 10 dp at density 1.5 gives 15 px.
     */
    public static int pixelsFromDps(Context context, int dps){
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dps * scale + 0.5f);
    }

    /**
     * 125 gives "2:05 minutes" and 45 gives "45 seconds"; negative input takes the seconds branch.
     */
    public static String timeLeftStrFromSeconds(int secondsLeft) {
        String retItem;

        if (secondsLeft >= 60) {
            int minutesLeft = secondsLeft / 60;
            int secondsLefStill = secondsLeft % 60;

            String timeLeftStr = String.format("%1$d:%2$02d", minutesLeft, secondsLefStill);
            retItem = timeLeftStr + " minutes";
        } else {
            retItem = secondsLeft + " seconds";
        }

        return retItem;
    }
}
