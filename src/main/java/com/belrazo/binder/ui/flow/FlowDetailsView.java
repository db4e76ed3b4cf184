package com.belrazo.binder.ui.flow;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The detail screen of a flow, as its presenter drives it: the flow's header, its activities, the
 * people who may be mentioned, and the outcome of the actions.
 */
public interface FlowDetailsView extends MvpView {

    void onFlowDataReady(BinderFlow flow);

    void updateHeaderView();

    void setListData(List<BinderFeed> feeds);

    void notifyItemsAdded(List<BinderFeed> feeds);

    void notifyItemsUpdated(List<BinderFeed> feeds);

    void notifyItemsDeleted(List<BinderFeed> feeds);

    void notifyChecklistUpdate();

    void reloadBinderMembers(List<BinderMember> members);

    void reloadBots(List<Bot> bots);

    void navigateToBotAutoLink(String url);

    void notifyBaseObjectUpdate();

    void notifyBaseObjectDelete();

    void showLargerFileUploadAlert();

    void dismissLargerFileAlertDialog();

    void onWhiteboardCreatedSuccess(BinderFile file);

    void updateViewsAfterRoleChange(boolean write);

    void showBinderDeletedAlert();

    void showUploadFileErrorDialog(int errorCode, String message);

    void updateOwnerCapTags();
}
