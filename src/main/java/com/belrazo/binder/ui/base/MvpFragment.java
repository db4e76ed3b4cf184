package com.belrazo.binder.ui.base;

/**
 * A fragment with a presenter, which the subclass creates (usually in onCreate). The presenter
 * loses its view with the fragment's view and is cleaned up with the fragment.
 */
public class MvpFragment<P extends MvpPresenter> extends MXFragment {

    public P mPresenter;

    @Override
    public void onDestroyView() {
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.cleanup();
        }
    }
}
