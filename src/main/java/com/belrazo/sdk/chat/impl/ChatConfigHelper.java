package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.chat.controller.ChatConfig;

/**
 * Keeps the settings that ChatConfig hands over without storing them itself: the kind of map that
 * location messages show. They hold for every chat.
 */
public class ChatConfigHelper {
    private static ChatConfig.MapType sMapType = ChatConfig.MapType.GOOGLE_MAP;

    public void setMapType(ChatConfig.MapType mapType) {
        sMapType = mapType;
    }

    public static ChatConfig.MapType getMapType() {
        return sMapType;
    }
}
