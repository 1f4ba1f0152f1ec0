/*
 * Parses JSON into a JSONObject after skipping any characters that come before the first '{' or
 * '['.
 */
package app.net.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class LenientJsonObject extends JSONObject{

    public LenientJsonObject(String json) throws JSONException {
        super(trimLeadingGarbage(json));
    }

    /**
     * For example, "abc{\"a\":1}" becomes "{\"a\":1}"; null or empty input is returned as is, and
     * if neither bracket appears, every character is cut.
     */
    public static String trimLeadingGarbage(String json) {
        if (TextUtils.isEmpty(json))
            return json;
        int start = 0;
        while (start < json.length()) {
            char c = json.charAt(start);
            if ((c == '{') || (c == '[')) {
                break;
            }
            start++;
        }
        String realJson = json;
        if (start > 0) {
            realJson = json.substring(start);
        }
        return realJson;
    }

}
