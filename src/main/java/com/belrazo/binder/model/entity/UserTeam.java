package com.belrazo.binder.model.entity;

import java.util.List;

/**
 * A team: an object of its own (object id = item id = team id, type "team", "name") holding its
 * members as items of type "member" with "user_id".
 */
public class UserTeam extends EntityBase {

    @Override
    public void setObjectId(String objectId) {
        super.setObjectId(objectId);
        setId(objectId);
    }

    public List<TeamMember> getMembers() {
        return list(mObjectId, TeamMember.class, "type", "member");
    }

    public int getMemberCount() {
        return getMembers().size();
    }
}
