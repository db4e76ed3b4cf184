/*
 * Hands out a Call's package-private call log, returning null for a null call.
 */
package com.belrazo.sdk2.meet.model;

import com.belrazo.binder.model.entity.UserCallLog;

public class CallLogUtil {

    public static UserCallLog getCallLog(Call call) {
        if (call == null) {
            return null;
        }
        return call.getCallLog();
    }

}
