/*
 * Holds one contact for a picker list; wrap is the only way to create one, and it accepts a
 * LocalContact alone.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.util.UserNameUtil;

/** A contact of a picker list, of one of the contact kinds. */
public class ContactInfo<T> {
    private final T contact;

    private ContactInfo(T contact) {
        this.contact = contact;
    }

    public static ContactInfo<LocalContact> wrap(LocalContact contact) {
        return new ContactInfo<>(contact);
    }

    public String getEmail() {
        // A contact of any other kind has no e-mail here and gives null.
        return contact instanceof LocalContact ? ((LocalContact) contact).getEmail() : null;
    }

    public static String getInitials(UserObject user) {
        return UserNameUtil.getInitials(user);
    }
}
