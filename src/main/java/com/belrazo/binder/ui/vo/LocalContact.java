package com.belrazo.binder.ui.vo;

/** A contact from the device's address book. */
public class LocalContact {
    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
