/*
 * Loads a binder through a binder interactor, turns its members into signer candidates for the
 * view, and submits picked signees and the sign-order setting for a signature file. initialize
 * must come first to store the binder and create the interactor. onViewCreate then registers for
 * callbacks and starts the load, and onViewDestroy cleans the interactor up. The load-success
 * callback and the member create, update and delete callbacks each rebuild the candidate list
 * through loadUsers. Signee creation and the order update both work on the file passed to
 * setSignatureFile, and they report to the view only while one is attached.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.util.FilterBotUtil;
import com.belrazo.binder.ui.base.MvpPresenterBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SelectSignerPresenterImpl extends MvpPresenterBase<SelectSignerView, BinderObject> implements SelectSignerPresenter, BinderInteractor.OnBinderCallback {

    /**
     * Binder given in initialize; its id drives loading and its members feed the candidate list.
     */
    private BinderObject binder;
    private BinderInteractorImpl binderInteractor;
    /**
     * Target of signee creation and order updates. It must be set with setSignatureFile before
     * those calls, since they use it without a null check.
     */
    private SignatureFile signatureFile;

    /**
     * Flattens binder members into signer candidates: plain members are added directly, and a team
     * is replaced by its members. A team with three active members therefore adds three users and
     * no entry for the team itself. Null, repeated and disabled entries are skipped, and most of
     * them are also removed through the iterators. The view receives the list even when it is
     * empty.
     */
    private void loadUsers() {
        List<UserObject> users = new ArrayList<>();
        List<BinderMember> members = FilterBotUtil.filterBotMembers(binder.getMembers());
        if (members != null) {
            Iterator<BinderMember> ite = members.iterator();
            while (ite.hasNext()) {
                BinderMember member = ite.next();
                //Remove NULL pointer
                if (member == null) {
                    ite.remove();
                    continue;
                }
                //Remove duplicated user
                if (users.contains(member)) {
                    ite.remove();
                    continue;
                }
                // Remove disabled user
                if (member.isDisabled()) {
                    ite.remove();
                    continue;
                }
                if (member.isTeam()) {
                    UserTeam team = member.getTeam();
                    if (team != null) {
                        List<TeamMember> teamMembers = team.getMembers();
                        if (teamMembers != null) {
                            Iterator<TeamMember> memberIterator = teamMembers.iterator();
                            while (memberIterator.hasNext()) {
                                TeamMember teamMember = memberIterator.next();
                                //Remove NULL pointer
                                if (teamMember == null) {
                                    // Unlike null binder members, null team entries are skipped
                                    // without being removed.
                                    continue;
                                }
                                //Remove duplicated user
                                if (users.contains(teamMember)) {
                                    memberIterator.remove();
                                    continue;
                                }
                                // Remove Non-active user
                                if (teamMember.isDisabled()) {
                                    memberIterator.remove();
                                    continue;
                                }
                                users.add(teamMember);
                            }
                        }
                    }
                } else {
                    users.add(member);
                }
            }

        }

        if (mView != null) {
            mView.setUsers(users);
        }
    }

    @Override
    public void initialize(BinderObject binderObject) {
        this.binder = binderObject;
        binderInteractor = new BinderInteractorImpl();
    }

    @Override
    public void onViewCreate(SelectSignerView view) {
        super.onViewCreate(view);
        // Registers this presenter for binder callbacks before loading, so the load result reaches
        // onBinderLoadSuccess.
        binderInteractor.init(this);
        binderInteractor.load(binder.getObjectId(), null);
    }

    /** The binder is followed while the view is there. */
    @Override
    public void onViewDestroy() {
        binderInteractor.cleanup();
        super.onViewDestroy();
    }

    @Override
    public void setSignatureFile(SignatureFile file) {
        this.signatureFile = file;
    }

    @Override
    public void onBinderLoadSuccess(boolean flag) {
        // The first load and each member change rebuild the whole candidate list.
        loadUsers();
    }

    @Override
    public void onBinderLoadFailed(int errorCode, String error) {

    }

    @Override
    public void onBinderUpToDate() {

    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> list) {
        loadUsers();
    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> list) {
        loadUsers();
    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> list) {
        loadUsers();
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
    public void onBinderMemberTyping(BinderMember member, long time) {

    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus status) {
    }

    @Override
    public void onBinderLoadError(int errorCode, String message) {
    }

    @Override
    public void onBinderUpToDateFailed(int errorCode, String message) {
    }

    /**
     * Each call builds its own page interactor for the signature file's first page; the user and
     * email variants differ only in how the signee is identified.
     */
    public void createSignee(UserObject user, Interactor.Callback<BinderSignee> callback) {
        PageProfileInteractorImpl pageProfileInteractor = new PageProfileInteractorImpl();
        pageProfileInteractor.init(signatureFile.getFirstPage(), null);
        pageProfileInteractor.createSignee(user, callback);
    }

    public void createSignee(String email, Interactor.Callback<BinderSignee> callback) {
        PageProfileInteractorImpl pageProfileInteractor = new PageProfileInteractorImpl();
        pageProfileInteractor.init(signatureFile.getFirstPage(), null);
        pageProfileInteractor.createSignee(email, callback);
    }

    @Override
    public void createSignees(List<UserObject> signees) {
        // Progress is shown first and is hidden only in the request callbacks.
        if (mView != null) {
            mView.showProgress();
        }
        if (signees != null) {
            JSONArray array = new JSONArray();
            for (UserObject u : signees) {
                try {
                    UserObject user = u;
                    if (StringUtils.isEmpty(user.getAnonymousEmail())) {
                        if (TextUtils.isEmpty(user.getUserId())) {
                            array.put(new JSONObject().put("email", user.getEmail()));
                        } else {
                            array.put(new JSONObject().put("user_id", user.getUserId()));
                        }
                    } else {
                        array.put(new JSONObject().put("email", user.getAnonymousEmail()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            PageProfileInteractorImpl pageProfileInteractor = new PageProfileInteractorImpl();
            pageProfileInteractor.init(signatureFile.getFirstPage(), null);
            // One request carries all signees, and its outcome reaches the view only while a view
            // is attached.
            pageProfileInteractor.createSignees(array, new Interactor.Callback<BinderSignee>() {
                @Override
                public void onCompleted(BinderSignee binderSignee) {
                    if (mView != null) {
                        mView.hideProgress();
                        mView.createSignerSuccess();
                    }
                }

                @Override
                public void onError(int i, String s) {
                    if (mView != null) {
                        mView.hideProgress();
                        mView.createSignerError();
                    }
                }
            });
        }
    }

    @Override
    public void setSignByOrder(boolean signByOrder) {
        // binderInteractor exists only after initialize. The update keeps the file's name and
        // order number and changes only the sign-by-order flag.
        if (binderInteractor != null) {
            SignatureFile file = signatureFile;
            binderInteractor.updateSignatureFile(file, file.getName(), file.getOrderNumber(),
                    signByOrder, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            if (mView != null) {
                                mView.setOrderResult(true);
                            }
                        }

                        @Override
                        public void onError(int i, String s) {
                            if (mView != null) {
                                mView.setOrderResult(false);
                            }
                        }
                    });
        }
    }
}
