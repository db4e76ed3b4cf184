package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.EntityVO;

import java.util.ArrayList;

/**
 * View for a binder screen, driven by a BinderPresenter, which is typed as
 * MvpPresenter<BinderView, UserBinder>.
 */
public interface BinderView extends MvpView {
    /**
     * Initializes the view
     */
    void initView();

    /**
     * Called when binder file created failed
     */
    void onBinderFileCreatedFailed(int errorCode, String errorMsg);

    /**
     * Called when binder file created success
     */
    void onBinderFileCreatedSuccess(BinderFile binderFile);

    /**
     * Called when a binder finishes loading
     */
    void onBinderLoaded();

    /**
     * Receives the same error code and message pair as onBinderFileCreatedFailed, for uploads
     * rather than file creation.
     */
    void showUploadFileErrorDialog(int errorCode, String errorMsg);

    /**
     * Show the larger file alert
     */
    void showLargerFileUploadAlert();

    /**
     * switch view to detailed todo
     */
    void switchToTodo(BinderTodo todo);

    /**
     * Show todo flow detail
     */
    void showDetailFlow(BinderFlow todo);

    void openFlowDetail(BinderFlow flow);

    /**
     * Handle to show binder settings
     */
    void showBinderSetting(boolean bShow);

    /**
     * Notify the binder has been closed;
     */
    void onBinderClosed();

    /**
     * Notify the binder has been deleted
     */
    void onBinderDeleted();


    /**
     * Sets the binder title
     */
    void setTitle(String title);

    /**
     * This method is used to switch the tab to chat tab
     */
    void switchToChatTab();

    /**
     * This method is invoked if invite sent was successful
     */
    void onInviteSentSuccess();

    /**
     * This methods is invoked if invite sent was unsuccessful
     */
    void onInviteSentFailed(int errorCode, String errorMsg);

    /**
     * This method is used to display the pending invite info.
     */
    void showPendingInviteTip();


    /**
     * This method will navigate to show audio call progress view
     */
    void navigateToAudioCall(BinderMember member);

    /**
     * This methods is navigate to show meet progress view
     */
    void navigateToMeet(ArrayList<EntityVO> inviteeList);

    /**
     * This methods is navigate to show meet progress view
     */
    void navigateToMeet(String todoId);


    /**
     * This method is used to enable or disable view pager scrolling
     */
    void setViewPagerScrollEnable(boolean bEnable);


    /**
     * This method is used to update views
     */
    void updateViews();

    void setBinderCover(String path);

    /**
     * This method is used to update members count
     */
    void updateMembersCount(int count);

    /**
     * This method will handle whether to disable the call button
     */
    void updateCallButton(boolean bIsEnable);

    /**
     * This method is used to dismiss larger file alert dialog
     */
    void dismissLargerFileAlertDialog();


    /**
     * Show the call failed alert.
     */
    void showCallFailedAlert();


    /**
     * This method is used for call to show progress view
     */
    void showAudioCallProgress();

    /**
     * This method is used to call show start meet progress view
     */
    void showStartMeetProgress();

    /**
     * This method is used to scroll to the given feed
     */
    void scrollToFeed(BinderFeed feed);

    void showBinderPage(BinderPage offlinePage);

    /**
     * Takes the general AbsTodo type, while switchToTodo requires a BinderTodo.
     */
    void showTodoDetail(AbsTodo todo);

    /**
     * Takes the same sequence and time pair that BinderPresenter.fetchEntityBySequence takes.
     */
    void fetchFeedBySequece(String sequence, long time);

    /**
     * Notify user cap of owner or not
     */
    void notifyOwnerCapUpdated(boolean bIsOwner);

    /**
     * The related presenter call is BinderPresenter.setReplaceFileAction, whose action must be one
     * of the REPLACE_FILE_ACTION_* constants.
     */
    void showReplaceFileView(String sourceName, String name);
}
