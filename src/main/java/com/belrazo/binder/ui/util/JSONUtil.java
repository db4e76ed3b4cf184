package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JSONUtil {

    private JSONUtil() {
    }

    /**
     * The top-level members of a JSON object. Nested objects and arrays stay JSONObject and
     * JSONArray values. Returns null when the text is empty or not a JSON object.
     */
    public static Map<String, Object> parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Map<String, Object> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = object.get(key);
                map.put(key, value == JSONObject.NULL ? null : value);
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }
}
