package com.belrazo.binder.ui.base;

/**
 * A screen a presenter drives.
 */
public interface MvpView {

    void showProgress();

    void hideProgress();

    void showError(String message);
}
