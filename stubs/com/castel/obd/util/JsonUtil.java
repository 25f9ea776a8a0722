/*
 * Stand-in for part of the dongle maker's OBD SDK (com.castel.obd), which no registry serves:
 * JSON to and from objects on Gson, written from the app's callers.
 */
package com.castel.obd.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtil {
    private static final Gson gson = new Gson();

    /** The object that the JSON describes; null for null, empty or unreadable JSON. */
    public static <T> T json2object(String json, Class<T> classOfT) {
        if (SinoUtils.isEmpty(json) || classOfT == null) {
            return null;
        }
        try {
            return gson.fromJson(json, classOfT);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** As above, for a generic type such as a TypeToken's. */
    public static Object json2object(String json, Type typeOfT) {
        if (SinoUtils.isEmpty(json) || typeOfT == null) {
            return null;
        }
        try {
            return gson.fromJson(json, typeOfT);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String object2Json(Object object) {
        return gson.toJson(object);
    }
}
