/*
 * Maps a session roster item's invite state onto the public participant state, reading the roster
 * again on each call.
 */
package com.belrazo.sdk.meet.impl;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.sdk.meet.model.MeetParticipant;

/**
 * A participant of a meet read from its roster item.
 */
public class MeetParticipantImpl implements MeetParticipant {
    private final SessionRoster roster;

    public MeetParticipantImpl(SessionRoster roster) {
        this.roster = roster;
    }

    public SessionRoster getSessionRoster() {
        return roster;
    }

    @Override
    public MeetParticipantState getState() {
        // Only the roster's JOINED maps to JOINED; every other invite state reports INVITED.
        return roster.getInvitedState() == SessionRoster.InviteState.JOINED
                ? MeetParticipantState.JOINED : MeetParticipantState.INVITED;
    }
}
