package com.belrazo.binder.model.entity;

/**
 * A participant of a meet: an item of type "roster" of the meet binder with "user_id",
 * "invited_state" (a name of {@link InviteState}), "in_voip_channel" and "in_telephony_channel".
 */
public class SessionRoster extends EntityBase {

    public enum InviteState {
        WAIT_FOR_RESPONSE, JOINED
    }

    public String getUserId() {
        return getString("user_id");
    }

    public boolean isMyself() {
        String userId = getUserId();
        return userId != null && userId.equals(myUserId());
    }

    public InviteState getInvitedState() {
        String state = getString("invited_state");
        return state == null ? null : InviteState.valueOf(state);
    }

    public boolean isInVoipChannel() {
        return getBoolean("in_voip_channel");
    }

    public boolean isInTelephonyChannel() {
        return getBoolean("in_telephony_channel");
    }
}
