/*
 * Reads fields from org.json objects leniently: missing or JSON-null values become defaults, and
 * nested arrays or objects are also accepted when they arrive as strings holding JSON text. The
 * number and string readers all go through optStringOrDefault.
 */
package app.util;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static int optInt(JSONObject obj, String name) {
        return optIntOrDefault(obj, name, 0);
    }

    /**
     * Parses the field's string form, so both 5 and "5" give 5; a non-integer value such as "1.5"
     * throws NumberFormatException.
     */
    public static int optIntOrDefault(JSONObject obj, String name, int defValue) {
        String text = optString(obj, name);
        return TextUtils.isEmpty(text) ? defValue : Integer.parseInt(text);
    }

    /**
     * Falls back to parsing a string value as a JSON array; malformed text is logged and null is
     * returned, as for a missing field.
     */
    public static JSONArray optJsonArray(JSONObject obj, String name) {
        JSONArray jsonArray = obj.optJSONArray(name);
        if (jsonArray == null) { // Check if string format
            String json = optString(obj, name);
            if (!TextUtils.isEmpty(json)) {
                try {
                    jsonArray = new JSONArray(json);
                } catch (JSONException e) {
                    Logger.logException(e);
                }
            }
        }
        return jsonArray;
    }

    /**
     * Same string fallback for an array element; an out-of-range index gives null.
     */
    public static JSONObject optJsonObjectAt(JSONArray jsonArray, int index) {
        JSONObject obj = jsonArray.optJSONObject(index);
        if (obj == null) { // Check if string format
            String json = jsonArray.optString(index);
            if (!TextUtils.isEmpty(json)) {
                try {
                    obj = new JSONObject(json);
                } catch (JSONException e) {
                    Logger.logException(e);
                }
            }
        }
        return obj;
    }

    public static JSONObject optJsonObject(JSONObject obj, String name) {
        JSONObject jsonObject = obj.optJSONObject(name);
        if (jsonObject == null) { // Check if string format
            String json = optString(obj, name);
            if (!TextUtils.isEmpty(json)) {
                try {
                    jsonObject = new JSONObject(json);
                } catch (JSONException e) {
                    Logger.logException(e);
                }
            }
        }

        return jsonObject;
    }

    public static long optLong(JSONObject obj, String name) {
        String text = optString(obj, name);
        return TextUtils.isEmpty(text) ? 0 : Long.parseLong(text);
    }

    public static String optString(JSONObject obj, String name) {
        return optStringOrDefault(obj, name, "");
    }

    /**
     * isNull is true both for a missing key and an explicit JSON null, and a null obj also yields
     * def; any other value is converted to its string form.
     */
    public static String optStringOrDefault(JSONObject obj, String name, String def) {
        return obj != null && !obj.isNull(name) ? obj.optString(name) : def;
    }
}
