package com.belrazo.sdk.chat.impl;

/**
 * The host's listeners for the my-to-dos screen, found under (null, "MyTodosController").
 */
public class MyTodosControllerImpl extends SearchControllerBase {
    public static final String TYPE = "MyTodosController";

    public MyTodosControllerImpl() {
        super(TYPE);
    }
}
