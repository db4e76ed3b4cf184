/*
 * A process-wide singleton whose make methods each construct a fresh implementation of one model
 * interactor. Nothing is cached or shared between calls, so each caller owns the interactor it
 * gets and its load state.
 */
package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.interactor.UserCallLogsInteractor;
import com.belrazo.binder.model.interactor.UserCallLogsInteractorImpl;
import com.belrazo.binder.model.interactor.UserCategoriesInteractor;
import com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl;
import com.belrazo.binder.model.interactor.UserContactsInteractor;
import com.belrazo.binder.model.interactor.UserContactsInteractorImpl;

/**
 * Makes the model's interactors for the SDK's API; each call gives a new one.
 */
public class InteractorFactory {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final InteractorFactory INSTANCE = new InteractorFactory();

    public static InteractorFactory getInstance() {
        return INSTANCE;
    }

    /**
     * A new instance per call: two repos never share one interactor's loaded binder list.
     */
    public UserBindersInteractor makeUserBindersInteractor() {
        return new UserBindersInteractorImpl();
    }

    public UserCategoriesInteractor makeUserCategoriesInteractor() {
        return new UserCategoriesInteractorImpl();
    }

    public BinderTodoListInteractor makeBinderTodoListInteractor() {
        return new BinderTodoListInteractorImpl();
    }

    public UserCallLogsInteractor makeUserCallLogsInteractor() {
        return new UserCallLogsInteractorImpl();
    }

    public UserContactsInteractor makeUserContactsInteractor() {
        return new UserContactsInteractorImpl();
    }
}
