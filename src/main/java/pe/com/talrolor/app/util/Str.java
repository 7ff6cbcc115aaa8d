package pe.com.talrolor.app.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.Locale;

public class Str {

    public static String ifNull(String s) {
        return s == null ? "" : s;
    }

    public static boolean isVoid(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * True only for a JSON object or array, so an error page or a plain text answer is refused.
     */
    public static boolean isJsonValid(String s) {
        if (isVoid(s)) return false;
        try {
            JsonElement e = JsonParser.parseString(s);
            return e.isJsonObject() || e.isJsonArray();
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static String format(float value, int decimals) {
        return String.format(Locale.US, "%." + decimals + "f", value);
    }
}
