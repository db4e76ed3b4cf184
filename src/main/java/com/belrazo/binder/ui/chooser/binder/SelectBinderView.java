/*
 * Receives the loaded binders and the result of creating a binder: the new binder on success, or
 * an error code and message on failure.
 */
package com.belrazo.binder.ui.chooser.binder;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpView;

import java.util.Collection;

/**
 * The binder chooser as its presenter drives it.
 */
public interface SelectBinderView extends MvpView {

    void updateBinders(Collection<UserBinder> binders);

    void onNewBinderCreateSuccess(UserBinder binder);

    void onNewBinderCreateFailed(int errorCode, String message);
}
