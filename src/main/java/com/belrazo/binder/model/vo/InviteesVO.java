package com.belrazo.binder.model.vo;

import java.util.List;
import java.util.Map;

/** Who to invite or look up: users by id, by e-mail, or by their unique ids per organisation id. */
public class InviteesVO {
    private List<String> userIds;
    private List<String> emails;
    private Map<String, List<String>> orgIds;

    public List<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    public List<String> getEmails() {
        return emails;
    }

    public void setEmails(List<String> emails) {
        this.emails = emails;
    }

    public Map<String, List<String>> getOrgIds() {
        return orgIds;
    }

    public void setOrgIds(Map<String, List<String>> orgIds) {
        this.orgIds = orgIds;
    }
}
