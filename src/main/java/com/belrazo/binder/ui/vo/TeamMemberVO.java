/*
 * Stores a team member's item and object ids and rebuilds a TeamMember that holds them.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.TeamMember;

/** A {@link TeamMember} by its ids. */
public class TeamMemberVO extends EntityVO {

    public void copyFrom(TeamMember entity) {
        copyIds(entity);
    }

    public TeamMember toTeamMember() {
        // Only the two ids are set on the new TeamMember.
        return to(new TeamMember());
    }
}
