package com.belrazo.sdk.chat.impl;

/**
 * The host's listeners for the search screen (chats, messages and to-dos), found under (null, "GlobalSearchController").
 */
public class GlobalSearchControllerImpl extends SearchControllerBase {
    public static final String TYPE = "GlobalSearchController";

    public GlobalSearchControllerImpl() {
        super(TYPE);
    }
}
