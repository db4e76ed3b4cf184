package com.belrazo.sdk.chat.model;

/**
 * A category the signed-in user sorts chats into.
 */
public interface Category {
    /**
     * @return the category's name
     */
    String getName();
}
