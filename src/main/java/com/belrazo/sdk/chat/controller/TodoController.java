package com.belrazo.sdk.chat.controller;

/**
 * Controls a to-do's detail screen.
 */
public interface TodoController {

    /**
     * Hears the to-do detail screen close.
     */
    interface TodoDetailActionListener {
        void onClose();
    }
}
