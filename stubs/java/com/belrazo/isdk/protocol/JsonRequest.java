// Stand-in for the core client's request of the Belrazo core library (not served): a request type,
// the binder it is about and its data items, as the in-memory MxBinderSdk reads them.
package com.belrazo.isdk.protocol;

import java.util.LinkedHashMap;
import java.util.Map;

public class JsonRequest {
    private final String type;
    private String requestId;
    private String objectId;
    private final Map<String, Object> data = new LinkedHashMap<>();

    public JsonRequest(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void addDataItem(String key, Object value) {
        data.put(key, value);
    }

    public Object getDataItem(String key) {
        return data.get(key);
    }

    public Map<String, Object> getData() {
        return data;
    }

    @Override
    public String toString() {
        return type + "(" + objectId + ") " + data;
    }
}
