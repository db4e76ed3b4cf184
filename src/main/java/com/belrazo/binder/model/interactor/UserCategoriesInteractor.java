package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;

/** The categories the signed-in user sorts binders into. */
public interface UserCategoriesInteractor {

    /** Puts the binder in the category, for the signed-in user; null takes it out of any. */
    void assignToCategory(UserBinder binder, UserCategory category, Interactor.Callback<Void> callback);
}
