package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * View side of the chat screen, driven by ChatPresenter.
 */
public interface ChatView extends MvpView {

    /**
     * To reset the data source of the message list, and reload all items from start.
     *
     * @param items binder feed list
     */
    void setListItems(List<BinderFeed> items);

    /**
     * Refresh the status of the send button.
     */
    void refreshSendChatUI(boolean refresh);

    /**
     * To refresh the mention list according to the latest binder members.
     */
    void reloadBinderMembers(List<BinderMember> members);

    /**
     * To refresh the mention list according to the latest binder bots
     */
    void reloadBots(List<Bot> bots);

    void onPageRequestPublicViewUrlSuccess(BinderFile binderFile, List<BinderPage> selectedPages,String url, String pin, String pic);

    void onPageRequestPublicViewUrlFailed(int errorCode, String errMsg);

    /* Show the binder email address. */
    void showBinderEmail(String emailAddress);

    /**
     * Incremental changes to the shown list, as opposed to setListItems, which replaces
     * everything. toEnd is passed through by the caller.
     */
    void notifyItemsAdded(List<BinderFeed> list, boolean toEnd);

    void notifyItemsUpdated(List<BinderFeed> list);

    void notifyItemsDeleted(List<BinderFeed> list);

    void startRecording(BinderFeed feed);

    void onResourceRequestPublicViewUrlSuccess(BinderFeed feed, String url, String pin, String pic);

    void onResourceRequestPublicViewUrlFailed(int errorCode, String errMsg);

    void onCopyFeedResourceSuccess(UserBinder binder, boolean copied);

    void onCopyFeedResourceFailed();

    void addPageButtonClicked();

    void onRequestDownloadUrlSuccess(final String url, final String filename);

    void onRequestDownloadUrlFailed(int errorCode, String errorMsg);

    void scrollToFeed(EntityBase feed, boolean isNewFeed);

    void updateTypingIndicator(BinderMember member, long ts);

    void navigateToMeet(String meetId);

    /**
     * Adds a loading footer. Each call should be matched by removeLoadingFootView, or the footer
     * stays visible.
     */
    void addLoadingFootView();

    void removeLoadingFootView();

    void notifyListDataChanged();

    void showPendingInvites(int count);

    void showPendingDocuments(int count);

    void showPendingTransactions(int count);

    void navigateToBotAutoLink(String url);

    void onUserEnterBinder(BinderInteractor.ReadStatus readStatus);

    void showBinderMemberPrivileges();

    boolean isLastPosition();

    void setTargetFeed(BinderFeed feed);

    /**
     * hasMore and isLastPage are separate flags, so the view receives both independently rather
     * than deriving one from the other.
     */
    void onLoadMoreData(final List<BinderFeed> list, boolean hasMore, boolean isLastPage);

    /**
     * The count is shown alongside the badge when show is true.
     */
    void showNewMessageBadge(boolean show, int count);

    void scrollToBottom();

    void updateListUI();
}
