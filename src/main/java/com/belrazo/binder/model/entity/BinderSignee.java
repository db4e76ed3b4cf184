package com.belrazo.binder.model.entity;

import java.util.List;

/**
 * A signer of a signature file: an item of type "signee" with "signature_file_id", "actor_id" (a
 * member), "order_number", "status" (0 void, 1 waiting, 2 signing, 3 declined, 4 signed, 5
 * canceled), "decline_reason", "updated_time" and "anonymous_signee". Its fields to fill are the
 * items of type "signature_element" with its id under "signee_id".
 */
public class BinderSignee extends EntityBase {

    public BinderMember getActor() {
        return getRef("actor_id", BinderMember.class);
    }

    public int getStatus() {
        return getInt("status");
    }

    public String getDeclineReason() {
        return getString("decline_reason");
    }

    public long getUpdatedTime() {
        return getLong("updated_time");
    }

    public boolean isAnonymousSignee() {
        return getBoolean("anonymous_signee");
    }

    public List<BinderSignatureElement> getElements() {
        return children("signature_element", "signee_id", BinderSignatureElement.class);
    }

    public int getElementCount() {
        return getElements().size();
    }

    public boolean isCompleted() {
        return getStatus() == 4;
    }

    /** Signed or declined. */
    public boolean isSubmitted() {
        return getStatus() == 3 || getStatus() == 4;
    }
}
