package com.belrazo.binder.model.entity;

/** A member of a team: an item of type "member" in the team's object, with "user_id". */
public class TeamMember extends UserObject {
}
