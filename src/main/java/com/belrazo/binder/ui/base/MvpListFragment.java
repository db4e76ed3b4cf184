/*
 * Gives a ListFragment the same presenter lifecycle, progress dialog and error toast as
 * MXFragment, using that class's static helpers. Alert button callbacks and the alert view default
 * to doing nothing.
 */
package com.belrazo.binder.ui.base;

import android.app.ProgressDialog;
import android.support.v4.app.ListFragment;
import android.view.View;

import com.belrazo.binder.ui.common.AlertDialogFragment;

/**
 * A list fragment with a presenter, as {@link MvpFragment} is for other fragments.
 */
public class MvpListFragment<P extends MvpPresenter> extends ListFragment implements MvpView,
        AlertDialogFragment.OnButtonClickListener, AlertDialogFragment.ViewDelegate {

    protected P mPresenter;
    protected View mRootView;
    private ProgressDialog mProgress;

    @Override
    public void onDestroyView() {
        // For MvpPresenterBase, this drops the presenter's view, so later progress or errors from
        // the presenter no longer reach this fragment.
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
        }
        hideProgress();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Cleanup runs only after the base onDestroy, when the fragment is finished for good.
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.cleanup();
        }
    }

    @Override
    public void showProgress() {
        // The helper makes a non-cancelable dialog only when none is held and an activity is
        // attached, so repeated calls share one dialog.
        mProgress = MXFragment.showProgress(getActivity(), mProgress);
    }

    @Override
    public void hideProgress() {
        mProgress = MXFragment.hideProgress(mProgress);
    }

    @Override
    public void showError(String message) {
        MXFragment.showError(getActivity(), message);
    }

    @Override
    public View getView(AlertDialogFragment dialog) {
        // Supplies no custom view for any alert unless a subclass overrides this.
        return null;
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
    }

    @Override
    public void onClickNegative(AlertDialogFragment dialog) {
    }
}
