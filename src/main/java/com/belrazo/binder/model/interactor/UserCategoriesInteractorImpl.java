package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.isdk.MxBinderSdk;

/** A binder's category, for the signed-in user, is the "category_id" of the user's view of it. */
public class UserCategoriesInteractorImpl extends InteractorBase implements UserCategoriesInteractor {

    @Override
    public void assignToCategory(UserBinder binder, UserCategory category, Interactor.Callback<Void> callback) {
        if (category != null && read(MxBinderSdk.USERS, category.getId()) == null) {
            BinderInteractorImpl.notFound(callback, "no category " + category.getId());
            return;
        }
        UserBindersInteractorImpl.setMine(binder, callback, "category_id", category == null ? null : category.getId());
    }
}
