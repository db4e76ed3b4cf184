package com.belrazo.sdk.meet.model;

/**
 * A participant of a meet: invited and not answered yet, or joined.
 */
public interface MeetParticipant {

    enum MeetParticipantState {
        INVITED, JOINED
    }

    MeetParticipantState getState();
}
