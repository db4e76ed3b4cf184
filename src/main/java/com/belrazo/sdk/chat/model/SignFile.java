package com.belrazo.sdk.chat.model;

/**
 * A file of a chat sent for signature, by its id.
 */
public class SignFile {
    private final String id;

    public SignFile(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
