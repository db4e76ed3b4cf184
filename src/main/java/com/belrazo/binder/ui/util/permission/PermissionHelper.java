/*
 * Turns a request code into the runtime permissions it needs and works out which are missing. It
 * asks for those through a view-less fragment added to the activity under a fixed tag. The
 * fragment keeps one listener per request code. When the system answers, it drops that listener
 * and calls it only if every permission was granted. When nothing is missing, including codes that
 * map to no permissions, the listener runs at once and no fragment is touched. The fragment is
 * retained, so pending listeners outlive activity recreation.
 */
package com.belrazo.binder.ui.util.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions an action needs, named by its request code: 20160 storage
 * (downloads; none needed from Android 10 on), 20190 microphone, 20210 camera. The listener hears
 * when all of them are granted; a denial is only logged.
 */
public class PermissionHelper {

    private static final String TAG = "PermissionHelper";
    private static final String FRAGMENT_TAG = "mx_permission_helper";

    public interface ResultListener {
        void onAllPermissionsGranted(int requestCode);
    }

    /**
     * Whether every one of the permissions is granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // A null context counts as not granted, while an empty permission list passes as granted.
        if (context == null) {
            return false;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    static String[] getPermissions(int requestCode) {
        switch (requestCode) {
            case 20160:
                // From API 29 on, storage needs nothing, so code 20160 goes straight to the
                // listener there.
                return Build.VERSION.SDK_INT >= 29 ? new String[0]
                        : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            case 20190:
                return new String[]{Manifest.permission.RECORD_AUDIO};
            case 20210:
                return new String[]{Manifest.permission.CAMERA};
            // An unknown code asks for nothing, so its listener is called at once.
            default:
                return new String[0];
        }
    }

    /**
     * Calls the listener at once when the permissions for requestCode are granted; otherwise asks
     * the user and calls it once they are all granted. The listener may be null (ask only).
     */
    public void checkAndRequestPermissions(FragmentActivity activity, int requestCode, ResultListener listener) {
        if (activity == null) {
            return;
        }
        // Only permissions not yet granted are requested; with the camera already granted, 20210
        // collects none.
        List<String> missing = new ArrayList<>();
        for (String permission : getPermissions(requestCode)) {
            if (!hasPermissions(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (listener != null) {
                listener.onAllPermissionsGranted(requestCode);
            }
            return;
        }
        RequestFragment fragment = getRequestFragment(activity);
        // A null fragment means the fragment manager is destroyed; the request is dropped and the
        // listener never hears back.
        if (fragment == null) {
            Log.w(TAG, "cannot ask for permissions {} now", missing);
            return;
        }
        fragment.request(missing.toArray(new String[0]), requestCode, listener);
    }

    private static RequestFragment getRequestFragment(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // An attached fragment is reused, which keeps the listeners of requests still waiting in
        // its map.
        Fragment fragment = fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment instanceof RequestFragment) {
            return (RequestFragment) fragment;
        }
        if (fm.isDestroyed()) {
            return null;
        }
        RequestFragment request = new RequestFragment();
        // Committing now attaches the fragment before request calls requestPermissions on it, and
        // allowing state loss lets this run after the activity has saved its state.
        fm.beginTransaction().add(request, FRAGMENT_TAG).commitNowAllowingStateLoss();
        return request;
    }

    /**
     * A view-less fragment that asks for the permissions and hears the answer.
     */
    public static class RequestFragment extends Fragment {
        /**
         * Listeners are keyed by request code, so a second request with the same code replaces the
         * listener of the first.
         */
        private final SparseArray<ResultListener> mListeners = new SparseArray<>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        void request(String[] permissions, int requestCode, ResultListener listener) {
            mListeners.put(requestCode, listener);
            requestPermissions(permissions, requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            ResultListener listener = mListeners.get(requestCode);
            // Removing the listener before calling it means each stored listener is called at most
            // once.
            mListeners.remove(requestCode);
            // An empty result array, as when the request is interrupted, counts as denied; one
            // granted result plus one denied gives false.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (!granted) {
                Log.i(TAG, "permissions for {} denied", requestCode);
            } else if (listener != null) {
                listener.onAllPermissionsGranted(requestCode);
            }
        }
    }
}
