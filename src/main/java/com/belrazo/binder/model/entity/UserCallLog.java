package com.belrazo.binder.model.entity;

/**
 * A call in the signed-in user's call history: an item of type "call_log" under MxBinderSdk.USERS
 * with "user_id", "call_id", "meet_id", "call_type", "call_status", "call_start_time", "sequence"
 * and the peer's "peer_user_id", "peer_first_name", "peer_last_name", "peer_sip_address",
 * "peer_client_type".
 */
public class UserCallLog extends EntityBase {

    public String getCallId() {
        return getString("call_id");
    }

    public String getMeetId() {
        return getString("meet_id");
    }

    public int getCallType() {
        return getInt("call_type");
    }

    public int getCallStatus() {
        return getInt("call_status");
    }

    public long getCallStartTime() {
        return getLong("call_start_time");
    }

    public long getSequence() {
        return getLong("sequence");
    }

    public String getPeerUserId() {
        return getString("peer_user_id");
    }

    public String getPeerFirstName() {
        return getString("peer_first_name");
    }

    public String getPeerLastName() {
        return getString("peer_last_name");
    }

    public String getPeerSipAddress() {
        return getString("peer_sip_address");
    }

    public int getPeerClientType() {
        return getInt("peer_client_type");
    }
}
