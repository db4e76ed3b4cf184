package com.belrazo.sdk.chat.model;

/**
 * What a share hands to the host: the public link, and what goes with it (the download link, the
 * picture's link, or the id of the user it was shared with).
 */
public class ShareData {
    private final String publicLink;
    private final String extra;

    public ShareData(String publicLink, String extra) {
        this.publicLink = publicLink;
        this.extra = extra;
    }

    public String getPublicLink() {
        return publicLink;
    }

    public String getExtra() {
        return extra;
    }
}
