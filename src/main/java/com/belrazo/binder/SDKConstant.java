package com.belrazo.binder;

/**
 * Constants of the SDK.
 */
public class SDKConstant {
    /**
     * The URL scheme of the SDK's own links in chat text (belrazo://...).
     */
    public static final String scheme = "belrazo";
}
