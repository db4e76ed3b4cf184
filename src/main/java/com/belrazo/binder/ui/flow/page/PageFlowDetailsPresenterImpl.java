/*
 * Presenter for a flow whose base object is a page. share defers to the base class's sharePage.
 * The event bus handler copies the page's file through FileFlowDetailsPresenterImpl.copyTo on
 * event 119 with module 3. Comment edits and deletions each build a page interactor for the
 * current page and only log the outcome. Page update and delete lists reach the view when they
 * contain the shown page, and file events are ignored.
 */
package com.belrazo.binder.ui.flow.page;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.flow.AbsFilePageDetailsPresenter;
import com.belrazo.binder.ui.flow.file.FileFlowDetailsPresenterImpl;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.Collections;
import java.util.List;

/**
 * Presenter of a page's flow: shares the page, edits and deletes its comments, copies its file
 * where the chooser says (event 119, module 3) and closes the screen when the page is deleted.
 */
public class PageFlowDetailsPresenterImpl extends AbsFilePageDetailsPresenter<BinderPage> {
    private static final String TAG = PageFlowDetailsPresenterImpl.class.getSimpleName();

    @Override
    public void share(BinderPage page) {
        if (page != null && mFileInteractor != null) {
            // sharePage needs both the page and the file interactor, so without either the call
            // does nothing.
            sharePage(page);
        }
    }

    /** Otto hears only the methods the registered class declares, so the base's handler is declared again here. */
    @Subscribe
    @Override
    public void onSubscribeEvent(ActionEvent event) {
        super.onSubscribeEvent(event);
        // Module 3 marks a page, and the copy takes the page's file. A page with no file makes
        // copyTo return, because its first entry is null.
        if (event.getId() == 119 && event.getArguments() != null && event.getArguments().getInt("action_module") == 3
                && mBaseObject != null) {
            FileFlowDetailsPresenterImpl.copyTo(mFileInteractor, Collections.singletonList(mBaseObject.getFile()), event);
        }
    }

    public void updatePageComment(BinderFeed feed, String text, List<String> mentionedUserIds) {
        BinderComment comment = feed == null ? null : feed.getPageComment();
        if (comment != null && mBaseObject != null) {
            // A new interactor is built and initialised with the current page on each call, so no
            // state is kept between edits.
            PageProfileInteractor interactor = new PageProfileInteractorImpl();
            interactor.init(mBaseObject, null);
            interactor.updateComment(comment, text, mentionedUserIds, logged("updatePageComment"));
        }
    }

    public void deletePageComment(BinderFeed feed) {
        BinderComment comment = feed == null ? null : feed.getPageComment();
        if (comment != null && mBaseObject != null) {
            PageProfileInteractor interactor = new PageProfileInteractorImpl();
            interactor.init(mBaseObject, null);
            // Results are only logged, so a failed delete is not shown to the user.
            interactor.deleteComment(comment, logged("deletePageComment"));
        }
    }

    /**
     * One logging callback shared by update and delete, tagged with the action's name.
     */
    private static Interactor.Callback<Void> logged(final String what) {
        return new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "{}: success", what);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "{}: errorCode={}, message={}", what, errorCode, message);
            }
        };
    }

    @Override
    public void onBinderFilesUpdated(List<BinderFile> files) {
    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> files) {
    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> pages) {
        // contains compares with equals, so only a list holding the shown page refreshes or closes
        // the screen.
        if (mView != null && pages.contains(mBaseObject)) {
            mView.notifyBaseObjectUpdate();
        }
    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> pages) {
        if (mView != null && pages.contains(mBaseObject)) {
            mView.notifyBaseObjectDelete();
        }
    }
}
