package com.belrazo.sdk.common.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * Where the SDK's screens find the controllers a host made: each is kept under a key (a binder id,
 * a meet id, or null for the app-wide ones) and its type ("ChatController", "MyTodosController",
 * ...) while it lives.
 */
public class ActionListenerManager {
    private static final ActionListenerManager INSTANCE = new ActionListenerManager();

    private final Map<String, Object> objects = new HashMap<>();

    public static ActionListenerManager getInstance() {
        return INSTANCE;
    }

    private static String name(String key, String type) {
        return type + "/" + key;
    }

    /** Keeps object under (key, type), in place of any earlier one. */
    public synchronized void registerObject(String key, String type, Object object) {
        objects.put(name(key, type), object);
    }

    /** Forgets what is kept under (key, type), if it is object. */
    public synchronized void unregisterObject(String key, String type, Object object) {
        if (objects.get(name(key, type)) == object) {
            objects.remove(name(key, type));
        }
    }

    /** @return what is kept under (key, type), or null */
    public synchronized Object getObject(String key, String type) {
        return objects.get(name(key, type));
    }
}
