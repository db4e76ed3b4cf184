package com.belrazo.binder.ui.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Toast;

import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.util.permission.PermissionHelper;

/**
 * The SDK's fragment: shows progress and errors for its presenter, opens alerts whose buttons come
 * back to it, and asks for permissions through its {@link PermissionHelper}.
 */
public class MXFragment extends Fragment implements MvpView, AlertDialogFragment.OnButtonClickListener {

    protected View mRootView;
    protected PermissionHelper mPermissionHelper = new PermissionHelper();
    private ProgressDialog mProgress;

    /**
     * Shows the alert over this fragment; its buttons call back {@link #onClickPositive} and
     * {@link #onClickNegative} of the fragment that was given to its builder.
     */
    public void showDialog(AlertDialogFragment dialog, String tag) {
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            dialog.show(manager, tag);
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
    }

    @Override
    public void onClickNegative(AlertDialogFragment dialog) {
    }

    @Override
    public void showProgress() {
        mProgress = showProgress(getActivity(), mProgress);
    }

    @Override
    public void hideProgress() {
        mProgress = hideProgress(mProgress);
    }

    @Override
    public void showError(String message) {
        showError(getActivity(), message);
    }

    @Override
    public void onDestroyView() {
        hideProgress();
        super.onDestroyView();
    }

    static ProgressDialog showProgress(Context context, ProgressDialog progress) {
        if (progress == null && context != null) {
            progress = new ProgressDialog(context);
            progress.setCancelable(false);
            progress.show();
        }
        return progress;
    }

    static ProgressDialog hideProgress(ProgressDialog progress) {
        if (progress != null) {
            progress.dismiss();
        }
        return null;
    }

    static void showError(Context context, String message) {
        if (context != null && message != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
