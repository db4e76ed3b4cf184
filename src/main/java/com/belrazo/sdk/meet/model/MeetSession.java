package com.belrazo.sdk.meet.model;

import com.belrazo.sdk.common.ApiCallback;

import java.util.List;

/**
 * This device's part in a meet: the meet, its participants, and leaving or ending it.
 */
public interface MeetSession {

    /** Where the connection of the session to the server stands. */
    enum ReconnectState {
        RECONNECTING, RECONNECTED, RECONNECT_TIMEOUT, RECONNECT_FAILED
    }

    Meet getMeet();

    List<MeetParticipant> getParticipants();

    /**
     * Ends the meet when this user hosts it, else leaves it.
     *
     * @param callback gets the meet id
     */
    void endOrLeaveMeet(ApiCallback<String> callback);

    /**
     * Ends the meet for everyone.
     *
     * @param callback gets the meet id
     */
    void forceEndMeet(ApiCallback<String> callback);

    /** Lets the session go; it then has no meet and no participants. */
    void cleanup();
}
