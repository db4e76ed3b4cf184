package com.belrazo.binder.sdk;

/**
 * The optional features of the SDK's screens; all of them are on.
 */
public class MXUIFeatureConfig {

    public static boolean hasDownload() {
        return true;
    }

    public static boolean hasOnLineIndicator() {
        return true;
    }

    public static boolean hasVOIP() {
        return true;
    }
}
