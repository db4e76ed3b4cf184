// Stand-in for the core client's response data of the Belrazo core library (not served): a map of
// values, and lists of nested data under a key.
package com.belrazo.isdk.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JsonResponseData {
    private final Map<String, Object> values;

    public JsonResponseData(Map<String, Object> values) {
        this.values = new LinkedHashMap<>(values);
    }

    public Object valueWithKey(String key) {
        return values.get(key);
    }

    public String stringValueWithKey(String key) {
        Object v = values.get(key);
        return v == null ? null : String.valueOf(v);
    }

    public long longValueWithKey(String key) {
        Object v = values.get(key);
        return v instanceof Number ? ((Number) v).longValue() : v == null ? 0 : Long.parseLong(v.toString());
    }

    public boolean booleanValueWithKey(String key) {
        Object v = values.get(key);
        return v instanceof Boolean ? (Boolean) v : v != null && Boolean.parseBoolean(v.toString());
    }

    @SuppressWarnings("unchecked")
    public List<JsonResponseData> datasWithKey(String key) {
        Object v = values.get(key);
        if (!(v instanceof List)) {
            return Collections.emptyList();
        }
        List<JsonResponseData> out = new ArrayList<>();
        for (Object o : (List<Object>) v) {
            if (o instanceof Map) {
                out.add(new JsonResponseData((Map<String, Object>) o));
            }
        }
        return out;
    }

    public Map<String, Object> toMap() {
        return Collections.unmodifiableMap(values);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
