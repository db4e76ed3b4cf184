package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.interactor.BinderInteractor;

import java.util.List;

class BinderLoadCallback implements BinderInteractor.OnBinderCallback {

    /**
     * Shared with OwnerCapCallback, MembersCallback and BotsCallback, which reach the presenter
     * through this field.
     */
    final FilesPresenterImpl presenter;

    BinderLoadCallback(FilesPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onBinderLoadSuccess(boolean previouslyUpToDate) {
        // The follow-up requests need binderInteractor, which cleanup sets to null.
        if (presenter.binderInteractor != null) {
            presenter.binderInteractor.fetchOwnerCap(new OwnerCapCallback(this));
            presenter.binderInteractor.subscribeMembers(new MembersCallback(this));
            presenter.binderInteractor.fetchBots(new BotsCallback(this));
        }

        presenter.openFolder(presenter.currentFolder);
    }

    @Override
    public void onBinderUpToDate() {

    }

    @Override
    public void onBinderLoadFailed(int i, String s) {

    }

    @Override
    public void onBinderUpToDateFailed(int i, String s) {

    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> binderMembers) {
    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> binderMembers) {
        if (presenter.view != null) {
            presenter.view.updateViewsAfterRoleChange();
        }

        // reload the signature folder when my own membership has changed
        if (presenter.currentFolder != null && presenter.currentFolder.isSignFolder()) {
            for (BinderMember binderMember : binderMembers) {
                // The loop stops at the first member that is myself, so the folder reloads once
                // per update.
                if (binderMember.isMyself()) {
                    presenter.reloadCurrentFolder();
                    break;
                }
            }
        }
    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> binderMembers) {

    }

    @Override
    public void onBinderLoadError(int i, String s) {

    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onBinderDeleted() {

    }

    @Override
    public void onBinderMemberTyping(BinderMember binderMember, long l) {

    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {

    }
}
