package com.belrazo.binder.ui.base;

/**
 * A presenter of a view V working on a target T: initialize(target) first, then
 * onViewCreate(view) ... onViewDestroy() as the view comes and goes, cleanup() at the end.
 */
public interface MvpPresenter<V, T> {

    void initialize(T target);

    void onViewCreate(V view);

    void onViewDestroy();

    void cleanup();
}
