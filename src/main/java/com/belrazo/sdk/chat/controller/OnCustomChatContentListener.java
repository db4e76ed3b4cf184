package com.belrazo.sdk.chat.controller;

/**
 * Set on a ChatController, it tells the chat screen that the host handles the chat's custom
 * content; the screen hands it on to the model's feeds, files and imports.
 */
public interface OnCustomChatContentListener {
}
