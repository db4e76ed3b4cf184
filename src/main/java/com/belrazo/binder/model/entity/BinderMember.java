package com.belrazo.binder.model.entity;

/**
 * A member of a binder: an item of type "member" with "user_id" (or "team_id" for a whole team),
 * "access_type" (below 200 viewer, 200 editor, 300 owner: 200 and up may write), "status",
 * "delegate" and "accessed_time" (when the member last read the binder). The rest is the user's.
 */
public class BinderMember extends UserObject {

    public String getName() {
        return isTeam() ? getTeamName() : super.getName();
    }

    public String getOrgId() {
        return user().stringValueWithKey("org_id");
    }

    public boolean isOrg() {
        return getOrgId() != null;
    }

    public int getLoginType() {
        return (int) user().longValueWithKey("login_type");
    }

    public boolean isOnline() {
        return user().booleanValueWithKey("online");
    }

    public long getPictureSequence() {
        return user().longValueWithKey("picture_sequence");
    }

    public void downloadPicture4x(OnDownloadListener listener) {
        deliver(getPicture4x(), listener);
    }

    int getAccessType() {
        return getInt("access_type");
    }

    public boolean isOwner() {
        return getAccessType() == 300;
    }

    public boolean isEditor() {
        return getAccessType() == 200;
    }

    public boolean isViewer() {
        return getAccessType() < 200;
    }

    public boolean isDelegate() {
        return getBoolean("delegate");
    }

    public int getStatus() {
        return getInt("status");
    }

    public long getAccessedTime() {
        return getLong("accessed_time");
    }

    public boolean isTeam() {
        return getString("team_id") != null;
    }

    public UserTeam getTeam() {
        return ref(getString("team_id"), getString("team_id"), UserTeam.class);
    }

    public String getTeamName() {
        UserTeam team = getTeam();
        return team == null ? null : team.getString("name");
    }
}
