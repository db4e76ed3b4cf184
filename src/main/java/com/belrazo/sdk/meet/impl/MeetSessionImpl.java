/*
 * Reads the meet and its participants from a meet binder that it holds until cleanup. Ending or
 * leaving goes straight to LiveMeetManager's singleton and does not use the binder. After cleanup,
 * getMeet returns null and getParticipants returns an empty list.
 */
package com.belrazo.sdk.meet.impl;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetSession;

import java.util.ArrayList;
import java.util.List;

/**
 * The session of the meet of this device (LiveMeetManager's), read from its meet binder.
 */
public class MeetSessionImpl implements MeetSession {
    /**
     * Not final, because cleanup clears it.
     */
    private UserBinder meetBinder;

    public MeetSessionImpl(UserBinder meetBinder) {
        this.meetBinder = meetBinder;
    }

    @Override
    public Meet getMeet() {
        return meetBinder == null ? null : new MeetImpl(meetBinder);
    }

    @Override
    public List<MeetParticipant> getParticipants() {
        List<MeetParticipant> participants = new ArrayList<>();
        if (meetBinder != null) {
            // A new list of new wrappers is built on each call, one per roster item.
            for (SessionRoster roster : meetBinder.getSessionRosters()) {
                participants.add(new MeetParticipantImpl(roster));
            }
        }
        return participants;
    }

    @Override
    public void endOrLeaveMeet(ApiCallback<String> callback) {
        // Does not touch meetBinder, so it still works after cleanup.
        LiveMeetManager.getInst().leaveOrEndMeet(callback);
    }

    @Override
    public void forceEndMeet(ApiCallback<String> callback) {
        LiveMeetManager.getInst().endMeet(callback);
    }

    @Override
    public void cleanup() {
        meetBinder = null;
    }
}
