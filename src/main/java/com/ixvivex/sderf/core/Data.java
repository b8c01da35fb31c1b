/*
 * Builds a JSON object through put overloads that never throw; a JSONException is only printed.
 * toString() returns the JSON text, which always starts with '{', so ApiCaller sends it as JSON.
 */
package com.ixvivex.sderf.core;

import org.json.JSONException;
import org.json.JSONObject;

public class Data {
    private final JSONObject jsonObject;

    public Data() {
        jsonObject = new JSONObject();
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    /**
     * A failing put is printed and skipped, leaving the object without that key; a non-finite
     * double is one such case.
     */
    public void put(String key, boolean value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    public void put(String key, double value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    public void put(String key, int value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    public void put(String key, long value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    public void put(String key, Object value) {
        try {
            // A nested Data is stored as its inner JSONObject, so it serialises as a nested object
            // and not as a string.
            if (value instanceof Data) {
                jsonObject.put(key, ((Data) value).jsonObject);
            } else {
                jsonObject.put(key, value);
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return jsonObject.toString();
    }
}
