package com.belrazo.binder.model;

import com.belrazo.isdk.MxBinderSdk;

/**
 * Hands out the core client that the SDK's start connected.
 */
public final class SdkFactory {
    private static MxBinderSdk binderSdk;

    private SdkFactory() {
    }

    public static MxBinderSdk getBinderSdk() {
        return binderSdk;
    }

    public static void setBinderSdk(MxBinderSdk sdk) {
        binderSdk = sdk;
    }
}
