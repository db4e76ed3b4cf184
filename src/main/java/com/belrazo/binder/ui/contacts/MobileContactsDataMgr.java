/*
 * Keeps one shared, insertion-ordered map of local contacts keyed by string, together with a flag
 * that records whether the contacts have been loaded. getInstance creates the instance on first
 * use, using double-checked locking on a volatile field so that only one is ever built. Reads and
 * writes of the map lock on the map itself, and clear also resets the loaded flag.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.LocalContact;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MobileContactsDataMgr {
    private static volatile MobileContactsDataMgr instance = null;

    public static MobileContactsDataMgr getInstance() {
        if (instance == null) {
            synchronized (MobileContactsDataMgr.class) {
                if (instance == null) {
                    instance = new MobileContactsDataMgr();
                }
            }
        }

        return instance;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    private Map<String, ContactInfo<LocalContact>> contacts = new LinkedHashMap<String, ContactInfo<LocalContact>>();
    private boolean loaded;

    public List<ContactInfo<LocalContact>> getAllContacts() {
        synchronized (contacts) {
            // A copy is returned so that callers can iterate over it without holding the lock; the
            // order follows first insertion.
            return new ArrayList<ContactInfo<LocalContact>>(contacts.values());
        }
    }

    public void put(String key, LocalContact contact) {
        synchronized (contacts) {
            // Null or empty keys are ignored, and the first contact stored under a key wins: a
            // later put with the same key is dropped rather than replacing it.
            if (!StringUtils.isEmpty(key) && !contacts.containsKey(key)) {
                contacts.put(key, ContactInfo.wrap(contact));
            }
        }
    }

    public void remove(String key) {
        synchronized (contacts) {
            contacts.remove(key);
        }
    }

    public void clear() {
        synchronized (contacts) {
            contacts.clear();
            loaded = false;
        }
    }
}
