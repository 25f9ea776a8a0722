package io.zaltelor.zaltelor.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AndroidUtils {
    /**
     * Null becomes "", so the result can always be given to TextView.setText.
     */
    public static String checkString(String value) {
        return value == null ? "" : value;
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it. Returns null when reading fails.
     */
    public static String loadJSONFromAsset(InputStream inputStream) {
        String json = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            json = out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return json;
    }
}
