package com.belrazo.binder.ui.chooser.binder;

import android.os.Bundle;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Loads the user's binders for the chooser, tells who waits for the pick, and makes new binders.
 */
public interface SelectBinderPresenter extends MvpPresenter<SelectBinderView, Void> {

    void loadBinders();

    /**
     * Posts the picked binder in an ActionEvent of the bundle's "action_id", the bundle as its tag.
     */
    void onBoardSelected(UserBinder binder, Bundle context);

    void createBinder(String name);
}
