package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Alerts and confirmations. The callers often pass the application's context, so a dialog is shown
 * on the activity behind the context or, failing that, on the activity in front (see
 * {@link #register(Application)}).
 */
public class MXAlertDialog {

    private static final String TAG = "MXAlertDialog";

    /**
     * Hears that the alert went away: its button, back, or dismissAlertByListener.
     */
    public interface OnAlertDialogListener {
        void onCancelled();
    }

    /**
     * A confirmation hears onConfirmed for its positive button and onCancelled otherwise.
     */
    public interface OnConfirmDialogListener extends OnAlertDialogListener {
        void onConfirmed();
    }

    private static final Map<OnAlertDialogListener, AlertDialog> sShowing = new HashMap<>();
    private static final ActivityTracker sTracker = new ActivityTracker();
    private static Application sRegistered;

    private MXAlertDialog() {
    }

    /**
     * Lets alerts find the activity in front when they are given a context that is not one. The
     * start calls this with the host's application before any screen opens.
     */
    public static synchronized void register(Application application) {
        if (application != null && application != sRegistered) {
            application.registerActivityLifecycleCallbacks(sTracker);
            sRegistered = application;
        }
    }

    public static void showAlert(Context context, CharSequence message, OnAlertDialogListener listener) {
        show(context, null, message, R.string.OK, 0, listener);
    }

    public static void showAlert(Context context, String message, int buttonText, OnAlertDialogListener listener) {
        show(context, null, message, buttonText, 0, listener);
    }

    public static void showAlert(Context context, String title, String message, int buttonText, OnAlertDialogListener listener) {
        show(context, title, message, buttonText, 0, listener);
    }

    /**
     * A confirmation with the positive button and Cancel.
     */
    public static void showConfirmDialog(Context context, String title, String message, int positiveText,
                                         OnConfirmDialogListener listener) {
        show(context, title, message, positiveText, R.string.Cancel, listener);
    }

    public static void showConfirmDialog(Context context, String title, String message, int positiveText,
                                         int negativeText, OnConfirmDialogListener listener) {
        show(context, title, message, positiveText, negativeText, listener);
    }

    /**
     * Dismisses the dialog shown with this listener, if it is still up; the listener hears
     * onCancelled.
     */
    public static void dismissAlertByListener(OnAlertDialogListener listener) {
        AlertDialog dialog = sShowing.get(listener);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * An alert when negativeText is 0 (its one button cancels), else a confirmation.
     */
    private static void show(Context context, String title, CharSequence message, int positiveText, int negativeText,
                             final OnAlertDialogListener listener) {
        if (context != null && context.getApplicationContext() instanceof Application) {
            register((Application) context.getApplicationContext());
        }
        Activity activity = UIDevice.findActivity(context);
        if (activity == null) {
            activity = sTracker.getResumed();
        }
        if (activity == null || activity.isFinishing()) {
            Log.w(TAG, "no activity to show \"{}\" on", message);
            return;
        }
        final boolean[] confirmed = {false};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        if (negativeText == 0) {
            builder.setPositiveButton(positiveText, null);
        } else {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    confirmed[0] = true;
                }
            });
            builder.setNegativeButton(negativeText, null);
        }
        final AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener == null) {
                    return;
                }
                if (sShowing.get(listener) == dialog) {
                    sShowing.remove(listener);
                }
                if (confirmed[0] && listener instanceof OnConfirmDialogListener) {
                    ((OnConfirmDialogListener) listener).onConfirmed();
                } else {
                    listener.onCancelled();
                }
            }
        });
        if (listener != null) {
            sShowing.put(listener, dialog);
        }
        dialog.show();
    }

    /** Keeps the activity that is resumed now. */
    private static class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        private WeakReference<Activity> mResumed;

        Activity getResumed() {
            return mResumed == null ? null : mResumed.get();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            mResumed = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (getResumed() == activity) {
                mResumed = null;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
