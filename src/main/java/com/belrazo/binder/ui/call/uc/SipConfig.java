package com.belrazo.binder.ui.call.uc;

import com.belrazo.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's SIP set-up as the server gives it (JSON): "gtwy_addr", the gateway that phone calls
 * go through.
 */
public class SipConfig {
    private static final String TAG = "SipConfig";
    private String sipGtwyAddr;

    /** Reads the configuration; a null or broken one has no gateway. */
    public static SipConfig build(String configuration) {
        SipConfig config = new SipConfig();
        if (configuration != null) {
            try {
                config.sipGtwyAddr = new JSONObject(configuration).optString("gtwy_addr", null);
            } catch (JSONException e) {
                Log.w(TAG, "build: {}", e.getMessage());
            }
        }
        return config;
    }

    public String getSipGtwyAddr() {
        return sipGtwyAddr;
    }
}
