package com.belrazo.binder.ui.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;

/**
 * An alert (title, message, an optional view and up to two buttons) that outlives a configuration
 * change. Its button clicks, its view and its dismissal go to the fragment that opened it (its
 * target fragment), or else to its activity. The extras given to the builder are its arguments.
 */
public class AlertDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /** Hears the buttons of the alerts it opens. */
    public interface OnButtonClickListener {
        void onClickPositive(AlertDialogFragment dialog);

        void onClickNegative(AlertDialogFragment dialog);
    }

    /** Makes the view shown between the message and the buttons. */
    public interface ViewDelegate {
        /**
         * @return the view for this dialog (tell dialogs apart by their tag), or null for none
         */
        View getView(AlertDialogFragment dialog);
    }

    public interface OnDismissListener {
        void onDismiss(AlertDialogFragment dialog);
    }

    private static final String ARG_TITLE = "mx_alert_title";
    private static final String ARG_MESSAGE = "mx_alert_message";
    private static final String ARG_POSITIVE = "mx_alert_positive";
    private static final String ARG_NEGATIVE = "mx_alert_negative";
    private static final String ARG_POSITIVE_HEARD = "mx_alert_positive_heard";
    private static final String ARG_NEGATIVE_HEARD = "mx_alert_negative_heard";
    private static final String ARG_HAS_VIEW = "mx_alert_has_view";
    private static final String ARG_DISMISS_HEARD = "mx_alert_dismiss_heard";
    private static final String ARG_POSITIVE_ENABLED = "mx_alert_positive_enabled";

    private boolean mViewGoing;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(args.getCharSequence(ARG_TITLE));
        builder.setMessage(args.getCharSequence(ARG_MESSAGE));
        Object listener = getListener();
        if (args.getBoolean(ARG_HAS_VIEW) && listener instanceof ViewDelegate) {
            View view = ((ViewDelegate) listener).getView(this);
            if (view != null) {
                builder.setView(view);
            }
        }
        if (args.containsKey(ARG_POSITIVE)) {
            builder.setPositiveButton(args.getCharSequence(ARG_POSITIVE), this);
        }
        if (args.containsKey(ARG_NEGATIVE)) {
            builder.setNegativeButton(args.getCharSequence(ARG_NEGATIVE), this);
        }
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        enablePositive();
    }

    /**
     * Enables or disables the positive button, now or as soon as the dialog shows.
     */
    public void setPositiveEnable(boolean enable) {
        getArguments().putBoolean(ARG_POSITIVE_ENABLED, enable);
        enablePositive();
    }

    private void enablePositive() {
        AlertDialog dialog = (AlertDialog) getDialog();
        Button button = dialog != null ? dialog.getButton(DialogInterface.BUTTON_POSITIVE) : null;
        if (button != null) {
            button.setEnabled(getArguments().getBoolean(ARG_POSITIVE_ENABLED, true));
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Object listener = getListener();
        if (!(listener instanceof OnButtonClickListener)) {
            return;
        }
        if (which == DialogInterface.BUTTON_POSITIVE && getArguments().getBoolean(ARG_POSITIVE_HEARD)) {
            ((OnButtonClickListener) listener).onClickPositive(this);
        } else if (which == DialogInterface.BUTTON_NEGATIVE && getArguments().getBoolean(ARG_NEGATIVE_HEARD)) {
            ((OnButtonClickListener) listener).onClickNegative(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Hiding the dialog with its view (on a configuration change) is no dismissal.
        mViewGoing = true;
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!mViewGoing && getArguments().getBoolean(ARG_DISMISS_HEARD)) {
            Object listener = getListener();
            if (listener instanceof OnDismissListener) {
                ((OnDismissListener) listener).onDismiss(this);
            }
        }
        super.onDismiss(dialog);
    }

    private Object getListener() {
        Fragment target = getTargetFragment();
        return target != null ? target : getActivity();
    }

    public static class Builder {
        private final Context mContext;
        private final Bundle mArgs = new Bundle();
        private Object mListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(int titleId) {
            return setTitle(mContext.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            mArgs.putCharSequence(ARG_TITLE, title);
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(mContext.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            mArgs.putCharSequence(ARG_MESSAGE, message);
            return this;
        }

        public Builder setPositiveButton(int textId, OnButtonClickListener listener) {
            mArgs.putCharSequence(ARG_POSITIVE, mContext.getText(textId));
            mArgs.putBoolean(ARG_POSITIVE_HEARD, listen(listener));
            return this;
        }

        /** A button that only closes the dialog. */
        public Builder setNegativeButton(int textId) {
            return setNegativeButton(textId, null);
        }

        public Builder setNegativeButton(int textId, OnButtonClickListener listener) {
            mArgs.putCharSequence(ARG_NEGATIVE, mContext.getText(textId));
            mArgs.putBoolean(ARG_NEGATIVE_HEARD, listen(listener));
            return this;
        }

        public Builder setPositiveEnable(boolean enable) {
            mArgs.putBoolean(ARG_POSITIVE_ENABLED, enable);
            return this;
        }

        public Builder setView(ViewDelegate delegate) {
            mArgs.putBoolean(ARG_HAS_VIEW, listen(delegate));
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            mArgs.putBoolean(ARG_DISMISS_HEARD, listen(listener));
            return this;
        }

        /** Adds to the dialog's arguments. */
        public Builder setExtras(Bundle extras) {
            mArgs.putAll(extras);
            return this;
        }

        /**
         * The dialog reaches its listeners again after a configuration change, so they must be
         * the fragment (the same one for all) or the activity that shows it.
         */
        private boolean listen(Object listener) {
            if (listener != null) {
                mListener = listener;
            }
            return listener != null;
        }

        public AlertDialogFragment create() {
            AlertDialogFragment dialog = new AlertDialogFragment();
            dialog.setArguments(new Bundle(mArgs));
            if (mListener instanceof Fragment) {
                dialog.setTargetFragment((Fragment) mListener, 0);
            }
            return dialog;
        }

        public void show(FragmentManager manager, String tag) {
            create().show(manager, tag);
        }
    }
}
