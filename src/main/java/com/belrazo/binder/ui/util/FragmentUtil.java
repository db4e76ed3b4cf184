package com.belrazo.binder.ui.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class FragmentUtil {

    private FragmentUtil() {
    }

    /**
     * Adds the fragment, with args when given, to the container view containerId.
     */
    public static void addFragmentById(FragmentManager fm, Fragment fragment, Bundle args, int containerId) {
        if (fm == null || fragment == null) {
            return;
        }
        if (args != null) {
            fragment.setArguments(args);
        }
        fm.beginTransaction().add(containerId, fragment).commitAllowingStateLoss();
    }

    /**
     * The fragment in container containerId, or null.
     */
    public static Fragment findFragmentById(FragmentManager fm, int containerId) {
        return fm == null ? null : fm.findFragmentById(containerId);
    }
}
