/*
 * Caches boolean flags read from Android bool resources, keyed by resource id, behind one shared
 * instance. initialize must receive a Context before any lookup, because both reading a flag and
 * resolving a flag name go through it. Each lookup checks the SparseArray first; on a miss it
 * reads the resource once and stores a Flag built from that value and true. enable and disable
 * change only that cached Flag, never the resource, and the string overloads first turn a bool
 * resource name into its id.
 */
package com.belrazo.binder.ui.flaggr;

import android.content.Context;
import android.util.SparseArray;

import com.belrazo.binder.ui.flaggr.internal.Flag;

/**
 * Keeps a table of flags in the app
 *
 */
public final class Flaggr {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static Flaggr instance;

    private Context context;
    private SparseArray<Flag> flags;

    private Flaggr() {
        flags = new SparseArray<Flag>();
    }

    /**
     * The second null check, made while holding the class lock, stops two threads that both saw
     * null from each building an instance.
     */
    public static Flaggr getInstance() {
        if (instance == null) {
            synchronized (Flaggr.class) {
                if (instance == null) {
                    instance = new Flaggr();
                }
            }

        }
        return instance;
    }

    /**
     * A miss reads the bool resource through the context given to initialize and caches it, so
     * later calls return the same Flag object and see any value set by enable or disable.
     */
    private Flag getFlag(int resourceId) {

        Flag flag = this.flags.get(resourceId);
        if (flag != null) {
            return flag;
        }
        boolean results = context.getResources().getBoolean(resourceId);

        flag = new Flag(results, true);
        this.flags.put(resourceId, flag);
        return flag;

    }

    public void initialize(Context context) {
        this.context = context;

    }

    public boolean isOverridable(int resourceId) {
        return getFlag(resourceId).isOverridable();
    }

    public boolean isEnabled(int resourceId) {
        return getFlag(resourceId).getValue();
    }

    /**
     * The flag's isOverridable decides the outcome: false throws FlagNotOverridableException, true
     * sets the cached value so isEnabled returns true until disable is called.
     */
    public void enable(int resourceId) {
        if (getFlag(resourceId).isOverridable()) {
            getFlag(resourceId).setValue(true);
        } else {
            throw new FlagNotOverridableException(resourceId);
        }
    }

    public void enable(String resourceString) {
        int resourceId = getFlagId(resourceString);
        // getIdentifier returns 0 when no bool resource has that name, which is reported as
        // FlagNotFoundException.
        if (resourceId != 0) {
            enable(resourceId);
        } else {
            throw new FlagNotFoundException(resourceString);
        }
    }

    public void disable(int resourceId) {
        if (getFlag(resourceId).isOverridable()) {
            getFlag(resourceId).setValue(false);
        } else {
            throw new FlagNotOverridableException(resourceId);
        }
    }

    public void disable(String resourceString) {
        int resourceId = getFlagId(resourceString);
        if (resourceId != 0) {
            disable(resourceId);
        } else {
            throw new FlagNotFoundException(resourceString);
        }
    }

    /**
     * Looks the name up only among "bool" resources of the app's own package.
     */
    protected int getFlagId(String resourceString) {
        return context.getResources().getIdentifier(resourceString, "bool", context.getPackageName());
    }

}
