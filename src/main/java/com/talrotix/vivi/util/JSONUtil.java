/*
 * Null-tolerant readers for org.json objects that return a default instead of throwing.
 */
package com.talrotix.vivi.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

    public static String getString(JSONObject json, String key, String defValue) {
        // A JSON null counts as absent, so it yields defValue rather than any text.
        return json != null && json.has(key) && !json.isNull(key) ? json.optString(key) : defValue;
    }

    public static Integer getInteger(JSONObject json, String key, Integer defValue) {
        try {
            // getInt also accepts numeric strings; a value it cannot convert, JSON null included,
            // throws and yields defValue.
            return json != null && json.has(key) ? Integer.valueOf(json.getInt(key)) : defValue;
        } catch (JSONException e) {
            return defValue;
        }
    }

    public static JSONObject toJSONObject(String json) throws JSONException {
        return new JSONObject(json);
    }
}
