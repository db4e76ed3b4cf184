/*
 * Plain JUnit test of the shared MobileContactsDataMgr instance. A second contact put under an
 * existing key must not replace the first one, and a contact put under an empty key must not be
 * listed. clear() must also reset the loaded flag. The test clears the instance first because it
 * is shared and may still hold contacts from other tests.
 */
package com.belrazo.binder.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.belrazo.binder.ui.vo.LocalContact;

import org.junit.Test;

public class MobileContactsDataMgrTest {

    private static LocalContact contact(String email) {
        LocalContact contact = new LocalContact();
        contact.setEmail(email);
        return contact;
    }

    @Test
    public void theFirstContactUnderAKeyStaysAndClearingForgetsTheLoad() {
        MobileContactsDataMgr contacts = MobileContactsDataMgr.getInstance();
        contacts.clear();
        contacts.put("555-1", contact("ann@example.com"));
        contacts.put("555-1", contact("bob@example.com"));
        contacts.put("", contact("carl@example.com"));
        contacts.setLoaded(true);

        assertEquals(1, contacts.getAllContacts().size());
        assertEquals("ann@example.com", contacts.getAllContacts().get(0).getEmail());
        contacts.clear();
        assertFalse(contacts.isLoaded());
    }
}
