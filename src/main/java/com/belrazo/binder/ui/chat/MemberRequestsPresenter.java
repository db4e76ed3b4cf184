/*
 * Contract the member-requests screen uses to reach its binder and to approve or deny one request
 * or a list of requests.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.UserBinderVO;

import java.util.List;

/**
 * The class used to handle all requests(REMOVE approve/deny, INVITE accept/reject)
 */
public interface MemberRequestsPresenter extends MvpPresenter<MemberRequestsView, UserBinderVO> {

    public BinderObject getBinder();

    public void denyInviteRequest(BinderFeed binderFeed);

    public void approveInviteRequest(BinderFeed binderFeed);

    /**
     * Each feed in the list is handled as a single request.
     */
    public void denyAllRequests(List<BinderFeed> binderFeed);

    public void approveAllRequests(List<BinderFeed> binderFeedList);
}
