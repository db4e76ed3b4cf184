package com.belrazo.binder.model.entity;

import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;

/**
 * A binder: the item whose id is the binder's object id (type "binder", "name", "description",
 * "conversation", "member_approve_enabled", "anonymous_binder"). Its members are its items of type
 * "member" ("status" 0 joined, 10 invited); the signed-in user's access type is that of the user's
 * own member item, or of the user's team. Pending invites are feeds of type 1100/1110, status 10.
 */
public class BinderObject extends EntityBase {

    @Override
    public void setObjectId(String objectId) {
        super.setObjectId(objectId);
        setId(objectId);
    }

    public String getName() {
        return getString("name");
    }

    public String getDescription() {
        return getString("description");
    }

    public boolean isConversation() {
        return getBoolean("conversation");
    }

    public boolean isAnonymousBinder() {
        return getBoolean("anonymous_binder");
    }

    public boolean isMemberApproveEnabled() {
        return getBoolean("member_approve_enabled");
    }

    public UserBinder getUserBinder() {
        return UserBinder.of(mObjectId);
    }

    /** The joined members. */
    public List<BinderMember> getMembers() {
        return getMembers(false);
    }

    /** The joined members, and the invited ones too if includeInvited. */
    public List<BinderMember> getMembers(boolean includeInvited) {
        List<BinderMember> members = new ArrayList<>();
        for (JsonResponseData item : items(mObjectId, "type", "member")) {
            if (includeInvited || item.longValueWithKey("status") == 0) {
                members.add(ref(mObjectId, item.stringValueWithKey("item_id"), BinderMember.class));
            }
        }
        return members;
    }

    public int getMemberCount() {
        return getMembers().size();
    }

    public BinderMember getMyselfInBinder() {
        List<BinderMember> mine = list(mObjectId, BinderMember.class, "type", "member", "user_id", myUserId());
        return mine.isEmpty() ? null : mine.get(0);
    }

    /** The member item of a team that the signed-in user belongs to. */
    public BinderMember getMyselfInTeam() {
        for (BinderMember member : getMembers(true)) {
            if (member.isTeam() && !items(member.getTeam().getObjectId(), "type", "member", "user_id", myUserId()).isEmpty()) {
                return member;
            }
        }
        return null;
    }

    public int getAccessType() {
        BinderMember me = getMyselfInBinder();
        if (me == null) {
            me = getMyselfInTeam();
        }
        return me == null ? 0 : me.getAccessType();
    }

    public boolean canWrite() {
        return getAccessType() >= 200;
    }

    public BinderMember getOwner() {
        for (BinderMember member : getMembers(true)) {
            if (member.isOwner()) {
                return member;
            }
        }
        return null;
    }

    public int getPendingInvitesCount() {
        int count = 0;
        for (JsonResponseData feed : items(mObjectId, "type", "feed")) {
            long type = feed.longValueWithKey("feed_type");
            if ((type == 1100 || type == 1110) && feed.longValueWithKey("status") == 10) {
                count++;
            }
        }
        return count;
    }

    /** The bytes of all the binder's resources. */
    public long getUsedTotalSize() {
        long size = 0;
        for (JsonResponseData resource : items(mObjectId, "type", "resource")) {
            size += resource.longValueWithKey("content_length");
        }
        return size;
    }
}
