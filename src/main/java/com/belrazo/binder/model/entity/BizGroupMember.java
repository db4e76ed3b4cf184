package com.belrazo.binder.model.entity;

/**
 * A member of an organisation group: an item of type "member" in the group's object, with "user_id"
 * and "checked" (picked in the group's list); the job title and organisation are the user's.
 */
public class BizGroupMember extends UserObject {

    public String getJobTitle() {
        return user().stringValueWithKey("job_title");
    }

    public String getOrgName() {
        return user().stringValueWithKey("org_name");
    }

    public boolean isChecked() {
        return getBoolean("checked");
    }
}
