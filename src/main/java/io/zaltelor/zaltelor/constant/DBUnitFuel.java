/*
 * Converts fuel unit codes into efficiency and volume labels, and parses a label back into a code.
 * The two directions use different label sets. Formatting gives "mpg" for both gallon codes, while
 * parsing recognises only "mpg(US)" and "mpg(UK)", so "mpg" parses to KML. Unknown codes format
 * with metric labels, and unknown strings parse to KML (0).
 */
package io.zaltelor.zaltelor.constant;

public class DBUnitFuel {
    public static final short KML = 0;
    public static final short L100KM = 1;
    public static final short USGallon = 2;
    public static final short UKGallon = 3;

    public static final String strKML ="km/l";
    public static final String strL100KM ="l/100 km";
    public static final String strMPG ="mpg";
    public static final String strL ="l";
    public static final String strGal ="gal";
    public static final String strMPGUS ="mpg(US)";
    public static final String strMPGUK ="mpg(UK)";
    public static final String strLitres ="litre";

    /**
     * Both gallon codes share "mpg", so this label alone cannot tell US from UK.
     */
    public static String getStringFuelEffUnitFromShort(short unitShort)
    {
        switch (unitShort)
        {
            case KML:
                return strKML;
            case L100KM:
                return strL100KM;
            case USGallon:
                return strMPG;
            case UKGallon:
                return strMPG;
            default:
                return strKML;
        }
    }

    /**
     * Gives litres for both metric codes and for the default case, and gallons for both gallon
     * codes.
     */
    public static String getFuelUnitStringFromShort(short unitShort)
    {
        switch (unitShort)
        {
            case KML:
                return strLitres;
            case L100KM:
                return strLitres;
            case USGallon:
                return strGal;
            case UKGallon:
                return strGal;
            default:
                return strLitres;
        }
    }

    /**
     * Starts at 0 (KML), so an unmatched string keeps that value; a null argument throws
     * NullPointerException from equals.
     */
    public static short getShortUnitFuelFromString(String unitString)
    {
        short unitShort = 0;
        if (unitString.equals(strKML))
            unitShort = KML;
        else if (unitString.equals(strL100KM))
            unitShort = L100KM;
        else if (unitString.equals(strMPGUS))
            unitShort = USGallon;
        else if (unitString.equals(strMPGUK))
            unitShort = UKGallon;
        return unitShort;
    }
}
