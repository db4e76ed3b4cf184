package com.belrazo.binder.ui.todo.detail.assignee;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class TodoAssigneeListPresenterImpl extends MvpPresenterBase<TodoAssigneeListView, BinderObject> implements TodoAssigneeListPresenter, BinderInteractor.OnBinderCallback {

    private static final String TAG = TodoAssigneeListPresenterImpl.class.getSimpleName();
    private BinderObject binder;
    private BinderInteractor binderInteractor;

    TodoProfileInteractor createInteractor() {
        return new TodoProfileInteractorImpl();
    }

    @Override
    public void initialize(BinderObject binder) {
        this.binder = binder;
        binderInteractor = new BinderInteractorImpl();
        binderInteractor.init(this);
        binderInteractor.load(binder.getObjectId(), null);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Requires initialize to have run, since binderInteractor is created there.
        binderInteractor.cleanup();
    }

    /**
     * Orders members by name ignoring case, treating a null name as the empty string, so null,
     * "Alice" and "bob" sort in that order.
     */
    private static Comparator<BinderMember> NAME_COMPARATOR = new Comparator<BinderMember>() {
        @Override
        public int compare(BinderMember leftSide, BinderMember rightSide) {
            String leftKey = leftSide.getName();
            String rightKey = rightSide.getName();

            if (leftKey == null) {
                leftKey = "";
            }

            if (rightKey == null) {
                rightKey = "";
            }
            return leftKey.compareToIgnoreCase(rightKey);
        }
    };

    @Override
    public void onViewCreate(TodoAssigneeListView o) {
        super.onViewCreate(o);
        showAssignees();
    }

    @Override
    public void assignTo(BinderTodo binderTodo, UserObject userObject) {
        Log.i(TAG, "assignTo called with: binderTodo = {}, userObject = {}", binderTodo, userObject);
        showProgress();

        TodoProfileInteractor interactor = createInteractor();
        interactor.init(binderTodo, null);
        interactor.assignTo(userObject, getCallbackWithHideProgressOnly(Void.class, TAG));
    }

    @Override
    public void setTeamId(String teamId) {
    }

    @Override
    public void onBinderLoadSuccess(boolean binderPage) {
        // Rebuilds the list once the load started in initialize succeeds.
        hideProgress();
        showAssignees();
    }

    @Override
    public void onBinderLoadFailed(int error_code, String error_msg) {

    }

    @Override
    public void onBinderLoadError(int error_code, String error_msg) {

    }

    @Override
    public void onBinderUpToDate() {

    }

    @Override
    public void onBinderUpToDateFailed(int error_code, String error_msg) {

    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {
        // Any membership change triggers a full rebuild rather than an incremental update.
        showAssignees();
    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {
        showAssignees();
    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {
        showAssignees();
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
    public void onBinderMemberTyping(BinderMember member, long timeStamp) {

    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus status) {

    }

    /**
     * Produces a flat list in which each team member entry is followed by its non-null team
     * members, in the team's own order, while other binder members appear alone. For example,
     * sorted members [Ann, T], where team T holds Bob and Cy, give [Ann, T, Bob, Cy]. Removals and
     * sorting act on the list that getMembers returns.
     */
    private void showAssignees() {
        List<UserObject> users = new ArrayList<UserObject>();
        List<BinderMember> members = binder.getMembers();

        // The comparator calls getName() on each member, so null entries are removed before sorting.
        if (members != null && members.size() > 1) {
            // With zero or one member no sorting happens; a lone null entry is then removed by the
            // iterator below instead.
            members.removeAll(Collections.singleton((BinderMember) null));
            Collections.sort(members, NAME_COMPARATOR);
        }

        if(members != null) {
            // Iterator.remove lets null and excluded members be dropped while walking the list.
            Iterator<BinderMember> it = members.iterator();
            while (it.hasNext()) {
                BinderMember m = it.next();
                // members with login type 100 are not offered as assignees
                if (m == null || m.getLoginType() == 100) {
                    it.remove();
                } else {
                    if (m.isTeam()) {
                        users.add(m);
                        UserTeam t = m.getTeam();
                        if (t != null) {
                            List<TeamMember> teamMembers = t.getMembers();
                            if (teamMembers != null) {
                                for (TeamMember teamMember : teamMembers) {
                                    if(teamMember == null) {
                                        continue;
                                    }
                                    users.add(teamMember);
                                }
                            }
                        }
                    } else {
                        users.add(m);
                    }
                }
            }
        }

        // The view may not be attached yet when a load or membership callback arrives. In that
        // case the list is built but not shown, and the next onViewCreate rebuilds it.
        if (mView != null) {
            mView.showUsers(users);
        }
    }
}
