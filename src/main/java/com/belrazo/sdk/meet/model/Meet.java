package com.belrazo.sdk.meet.model;

import com.belrazo.sdk.common.model.User;

/**
 * A meet (an audio or video session of a chat's members).
 */
public interface Meet {
    String getID();

    User getHost();

    boolean isInProgress();
}
