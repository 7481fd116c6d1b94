package fr.welmevio.solemwf.com.http;

import org.json.JSONObject;

public class Utils {
    /**
     * True and the value as text in out[0] when the key is present and not null.
     */
    public static boolean getJSONValue(JSONObject object, String key, String[] out) {
        if ((object == null) || !object.has(key) || object.isNull(key)) {
            return false;
        }
        out[0] = String.valueOf(object.opt(key));
        return true;
    }
}
