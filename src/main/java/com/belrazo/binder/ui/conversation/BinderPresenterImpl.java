/*
 * Drives a binder screen: it loads the binder through a BinderInteractor, turns the load, member
 * and update callbacks into BinderView updates, and starts file uploads, invites, calls and
 * meetings. initialize must run before onViewCreate, which requests the owner's capability tags
 * and then loads the binder; those tags later decide which buttons the view shows. Each upload
 * first checks the folder for a file with the same name. A clash is parked in the static
 * replaceFileActions map until the view answers through setReplaceFileAction, and the package's
 * callback classes then finish the upload and count down pendingUploadCount. cleanup nulls the
 * interactors, and late callbacks that find them null skip their work.
 */
package com.belrazo.binder.ui.conversation;

import app.call.session.CallSession;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.XeAgentInteractor;
import com.belrazo.binder.model.interactor.XeAgentInteractorImpl;
import com.belrazo.binder.model.util.FilterBotUtil;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.call.CallModel;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.customization.BinderOwnerBranding;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.ConnectionStatusHelper;
import com.belrazo.binder.ui.util.MXFileUtil;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatMemberImpl;
import com.belrazo.sdk.chat.model.ChangedChatMemberInfo;
import com.belrazo.sdk.chat.model.UploadFilesData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The Binder presenter class to handle Binder's content and actions
 *
 */
public class BinderPresenterImpl extends MvpPresenterBase<BinderView, UserBinder> implements
        BinderPresenter, BinderInteractor.OnBinderCallback {
    /**
     * Log tag, also used by the upload, invite and import callback classes in this package.
     */
    static final String TAG = BinderPresenterImpl.class.getSimpleName();
    BinderInteractor binderInteractor;
    BinderFileFolderInteractor fileFolderInteractor;
    FileImportInteractor fileImportInteractor;
    private UserBinder binder;
    /**
     * Holds only the binder id set in initialize. The same instance is handed to both file
     * interactors and to MXUICustomizer, and it is what the call-button and audio-call logic query
     * for members and conversation type.
     */
    BinderObject binderObject;
    /**
     * The other member of a one-to-one conversation. It is set on load or lazily by
     * startAudioCall, and cleared by cleanup or when a conversation drops below two members.
     */
    private BinderMember peerMember;
    /**
     * Uploads of the current batch that have not finished yet. uploadFiles sets it, and uploadFile
     * and the upload callbacks lower it once per file. The larger-file alert is dismissed when it
     * reaches zero or below.
     */
    int pendingUploadCount = 0;
    /**
     * Member list from the subscription started after load. It stays null until that subscription
     * or a member-created or member-deleted event fills it, so every reader checks for null.
     */
    private List<BinderMember> members;
    /**
     * Looked up once in initialize. When it is present, several actions hand off to its listeners
     * instead of doing the work here.
     */
    private ChatControllerImpl chatController;
    /**
     * Tag map from the owner's capabilities. It is null until fetchOwnerCap gets a reply with
     * tags, and while it is null every feature check returns true.
     */
    private Map<String, String> ownerCapTags;
    /**
     * Exists only while waiting for the connection after an up-to-date failure with code 3000.
     */
    private ConnectionStatusHelper connectionStatusHelper;

    @Override
    public void initialize(UserBinder model) {
        // Order matters: binderObject must carry the binder id before the two file interactors
        // below are bound to it.
        BinderEventListener.start();
        binder = model;
        binderObject = new BinderObject();
        binderObject.setObjectId(binder.getBinderId());
        // createBinderInteractor is a package-private, overridable factory. init(this) registers
        // this presenter as the OnBinderCallback that receives load and member events.
        binderInteractor = createBinderInteractor();
        binderInteractor.init(this);
        fileImportInteractor = new FileImportInteractorImpl();
        ((FileImportInteractorImpl) fileImportInteractor).init(binderObject);
        fileFolderInteractor = new BinderFileFolderInteractorImpl();
        ((BinderFileFolderInteractorImpl) fileFolderInteractor).init(binderObject, null, null);
        // The controller is looked up under the binder id with the key "ChatController". When none
        // is registered this is null, and every chat content, upload, member and more-files
        // hand-off is then skipped.
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(
                binder.getBinderId(), "ChatController");
        if (chatController != null) {
            fileImportInteractor.setCustomChatContentListener(
                    chatController.getCustomChatContentListener());
        }
    }

    @Override
    public void onViewCreate(BinderView view) {
        super.onViewCreate(view);
        // Capability tags are requested before loading. The reply is asynchronous, so until it
        // arrives the tag checks default to true. This relies on initialize having set binder.
        fetchOwnerCap();
        // Hidden again in onBinderLoadSuccess.
        mView.showProgress();
        // Get the Binder object from remote server when activity is created for getting
        // the latest Binder data.
        loadBinder();
    }

    @Override
    public void cleanup() {
        // Nulling the interactors below lets late callbacks bail out. The file callbacks return
        // when fileImportInteractor is null, and refreshCallButton returns when binderInteractor
        // is null.
        super.cleanup();
        peerMember = null;
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        if (fileImportInteractor != null) {
            fileImportInteractor = null;
        }
        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }
        // The map is static and shared, so clearing it drops every pending replace prompt. A later
        // setReplaceFileAction for one of those prompts finds no listener and is ignored.
        replaceFileActions.clear();
        pendingUploadCount = 0;
        if (connectionStatusHelper != null) {
            connectionStatusHelper.cleanup();
            connectionStatusHelper = null;
        }

    }

    @Override
    public void onBinderLoadSuccess(boolean isRefresh) {
        Log.d(TAG, "The binder was loaded: {}" + binder.getBinderId());
        // In a conversation the peer is the first member that is not the current user. If no such
        // member exists, peerMember keeps its previous value.
        if (binderObject.isConversation()) {
            List<BinderMember> members = binderObject.getMembers();
            for (BinderMember member : members) {
                if (!member.isMyself()) {
                    peerMember = member;
                    break;
                }
            }
        }
        // View updates run only while a view is attached; the member subscription below starts
        // either way.
        if (mView != null) {
            mView.setTitle(BinderUtil.getDisplayTitle(binderObject));
            mView.initView();
            mView.onBinderLoaded();
            // Binder settings are shown unless the Show_Binder_Options tag is present with a value
            // other than "1".
            mView.showBinderSetting(isBinderOptionsShown());
            mView.hideProgress();
            // Runs here while the members field may still be null, and runs again once the member
            // subscription below delivers the list.
            refreshCallButton();
        }
        // Each delivery replaces members wholesale. Subscription errors are ignored, leaving
        // members as it was.
        binderInteractor.subscribeMembers(new Interactor.Callback<List<BinderMember>>() {
            @Override
            public void onCompleted(List<BinderMember> data) {
                members = data;
                refreshCallButton();
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });
    }

    @Override
    public void onBinderLoadFailed(int errorCode, String errorMessage) {
    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> newMembers) {
        Log.d(TAG, "onBinderMembersCreated");
        // A member-created event can arrive before the subscription delivers, so the list is
        // created on demand. New members are appended without checking for ones already present.
        if (members == null) {
            members = new ArrayList<>();
        }
        members.addAll(newMembers);
        // The chat members-changed listener receives the batch as JOINED entries built by
        // buildChangedMemberInfos.
        if (chatController != null && chatController.getOnMembersChangedEventListener() != null) {
            List<ChangedChatMemberInfo> changedMemberInfos = buildChangedMemberInfos(newMembers,
                    ChangedChatMemberInfo.ChangedStatus.JOINED);
            chatController.getOnMembersChangedEventListener().onEvent(changedMemberInfos);
        }
        if (mView != null) {
            refreshCallButton();
            mView.updateMembersCount(members.size());
        }
    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> updatedMembers) {
        Log.d(TAG, "onBinderMembersUpdated");
        // The call button is refreshed only when the update includes the current user's own
        // record. The listener below is notified for every update, and a null list reaches it as
        // an empty list.
        if (updatedMembers != null) {
            for (BinderMember member : updatedMembers) {
                if (member.isMyself()) {
                    refreshCallButton();
                    break;
                }
            }
        }
        if (chatController != null && chatController.getOnMembersChangedEventListener() != null) {
            List<ChangedChatMemberInfo> changedMemberInfos = buildChangedMemberInfos(updatedMembers,
                    ChangedChatMemberInfo.ChangedStatus.UPDATED);
            chatController.getOnMembersChangedEventListener().onEvent(changedMemberInfos);
        }
    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> deletedMembers) {
        Log.d(TAG, "onBinderMembersDeleted");
        if (members == null) {
            members = new ArrayList<>();
        }
        // Removes every entry whose id matches any deleted member. For example, members a, b, c
        // with deleted b leave a, c.
        Iterator<BinderMember> iterator = members.iterator();
        while (iterator.hasNext()) {
            BinderMember next = iterator.next();
            for (BinderMember deletedMember : deletedMembers) {
                if (next.getId().equals(deletedMember.getId())) {
                    iterator.remove();
                }
            }
        }
        if (chatController != null && chatController.getOnMembersChangedEventListener() != null) {
            List<ChangedChatMemberInfo> changedMemberInfos = buildChangedMemberInfos(deletedMembers,
                    ChangedChatMemberInfo.ChangedStatus.LEFT);
            chatController.getOnMembersChangedEventListener().onEvent(changedMemberInfos);
        }

        // With fewer than two members left a conversation has no peer, which turns the call button
        // off in refreshCallButton.
        if (binder != null && binder.isConversation() && members.size() < 2) {
            peerMember = null;
        }
        if (mView != null) {
            refreshCallButton();
            mView.updateMembersCount(members.size());
        }
    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long durationInMilli) {

    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {

    }

    @Override
    public void onBinderLoadError(int errorCode, String errorMsg) {
    }

    @Override
    public void onBinderUpToDate() {
        Log.d(TAG, "onBinderUpToDate");
        if (mView != null) {
            mView.fetchFeedBySequece(null, -1);
        }
    }

    @Override
    public void onBinderThumbnailUpdated() {
        Log.d(TAG, "onBinderThumbnailUpdated");
        if (mView != null) {
            mView.updateViews();
        }
    }

    @Override
    public void onBinderUpdated() {
        Log.d(TAG, "onBinderUpdated");
        if (mView != null) {
            mView.updateViews();
        }
    }

    @Override
    public void onBinderDeleted() {
        Log.d(TAG, "onBinderUpdated");

        if (mView != null) {
            mView.onBinderDeleted();
        }
    }

    @Override
    public void onBinderUpToDateFailed(int errorCode, String errorMsg) {
        // Only error code 3000 starts a connection watch; any other code is ignored. An existing
        // helper is cleaned up first, so at most one watch is registered.
        if (errorCode == 3000) {
            if (connectionStatusHelper != null) {
                connectionStatusHelper.cleanup();
            }
            connectionStatusHelper = new ConnectionStatusHelper();
            connectionStatusHelper.registerConnectionStatusCallback(
                    new Interactor.Callback<Integer>() {
                        @Override
                        public void onCompleted(Integer data) {
                            // reload once the connection is back
                            if (data == 1) {
                                // The helper is dropped after the first reload, so later status
                                // changes trigger no further loads.
                                loadBinder();
                                if (connectionStatusHelper != null) {
                                    connectionStatusHelper.cleanup();
                                    connectionStatusHelper = null;
                                }
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                        }
                    });
        }
    }

    /**
     * Package-private factory used by initialize; it returns the standard interactor.
     */
    BinderInteractor createBinderInteractor() {
        return new BinderInteractorImpl();
    }

    /**
     * Pending replace prompts keyed by ReplaceChoice.toString(). ReplaceCheckCallback adds an
     * entry when a name clash is found, setReplaceFileAction removes and runs it, and cleanup
     * clears the map.
     */
    static final HashMap<String, ReplaceFileListener> replaceFileActions = new HashMap<>();

    @Override
    public void importAgentFiles(XeAgent agent, Entry entry) {
        // When either argument is null nothing happens, not even the progress indicator.
        if (agent == null || entry == null)
            return;
        if (mView != null) {
            mView.showProgress();
        }
        final Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
        // A fresh agent interactor is created for each import and initialised with the current
        // user. It is cleaned up in both outcomes of importEntryTo.
        final XeAgentInteractor agentInteractor = new XeAgentInteractorImpl();
        agentInteractor.init(me, null);
        if (binderInteractor != null) {
            final UserBinder binder = binderInteractor.getUserBinder();
            if (binder != null) {
                // The entry is imported into the binder id reported by binderInteractor. On error
                // the view both hides the progress and shows an upload error dialog.
                agentInteractor.importEntryTo(agent,
                        entry,
                        binder.getBinderId(),
                        new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void data) {
                                Log.d(TAG, "import desktop files - import files successfully!");
                                if (mView != null) {
                                    mView.hideProgress();
                                }
                                if (agentInteractor != null) {
                                    agentInteractor.cleanup();
                                }
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(TAG, "import desktop files failed and error code is " + errorCode
                                        + ", error message is " + message);
                                if (mView != null) {
                                    mView.hideProgress();
                                }
                                if (mView != null) {
                                    mView.showUploadFileErrorDialog(errorCode, message);
                                }
                                if (agentInteractor != null) {
                                    agentInteractor.cleanup();
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void createWhiteboardFile(BinderFolder folder, int width, int height, String name) {
        // Does nothing after cleanup. A created whiteboard is reported to the view, while errors
        // are only logged.
        if (fileImportInteractor != null) {
            fileImportInteractor.createWhiteboardFile(folder, width,
                    height,
                    name, false,
                    null,
                    new Interactor.Callback<BinderFile>() {
                        @Override
                        public void onCompleted(BinderFile file) {
                            if (mView != null) {
                                mView.onBinderFileCreatedSuccess(file);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, message);
                        }
                    });
        }
    }

    @Override
    public void uploadResourceFile(BinderFolder folder, String path, String name) {
        // Goes through the duplicate-name check first, and UploadFileCallback then uploads on true
        // or counts the file as done on false. The name checked is the one given, or the file-name
        // part of path when name is empty.
        checkReplaceThenUpload(folder,
                resolveFileName(path, name),
                new UploadFileCallback(this,
                        folder,
                        path,
                        name));
    }

    @Override
    public void createVideoFile(ImageProcessor.VideoInfo info, BinderFolder folder) {
        // The guards run in order, and each returns silently or with a log: no info, an empty
        // path, checkFileSize returning true, and finally a missing file.
        if (info == null) {
            Log.e(TAG, "createVideo(), info is null");
            return;
        }
        if (TextUtils.isEmpty(info.path)) {
            return;
        }
        if (UserCapUtil.checkFileSize(info.path)) {
            Log.w(TAG, "createVideoFile: exceed max file size!");
            return;
        }
        // The larger-file alert is only a warning and the upload still continues.
        // VideoImportCallback or VideoFileCallback dismisses it.
        if (MXFileUtil.isFilesSizeLarger(Arrays.asList(info.path))) {
            if (mView != null)
                mView.showLargerFileUploadAlert();
        }
        File videoFile = new File(info.path);
        if (!videoFile.exists())
            return;
        // Video uploads do not touch pendingUploadCount. The name checked is the last segment of
        // the absolute path.
        checkReplaceThenUpload(folder,
                resolveFileName(videoFile.getAbsolutePath(), null),
                new VideoFileCallback(this,
                        folder,
                        videoFile,
                        info));
    }

    @Override
    public void createImageFile(ImageProcessor.BitmapInfo info,
                                BinderFolder folder) {
        // Images are guarded only by the size check; the path is not checked for existence here.
        if (UserCapUtil.checkFileSize(info.path)) {
            return;
        }
        checkReplaceThenUpload(folder,
                resolveFileName(info.path, null),
                new ImageFileCallback(this, info, folder));
    }

    @Override
    public void createImageFiles(List<ImageProcessor.BitmapInfo> infoList, BinderFolder folder) {
        // Each image goes through its own name check, so a batch with several clashing names
        // raises several replace prompts. An empty list does nothing.
        if (infoList == null) {
            Log.e(TAG, "Oops! createImageWithGroup(), model is null");
            return;
        }
        if (infoList.size() > 0) {
            for (ImageProcessor.BitmapInfo bitmapInfo : infoList) {
                createImageFile(bitmapInfo, folder);
            }
        }
    }

    @Override
    public boolean handleInviteMembers() {
        return false;
    }

    @Override
    public boolean handleMoreBtnClick(Context context, BinderFolder folder) {
        boolean result = false;
        // This runs only when the chat controller provides a more-files listener. The upload
        // target is stored first through setResourceUploader, then the listener is fired with null
        // arguments and true is returned. Otherwise false tells the caller nothing was handled.
        if (chatController != null && chatController.getMoreFilesActionListener() != null) {
            MXUICustomizer.setResourceUploader(binderObject, folder);
            chatController.getMoreFilesActionListener().onAction(null, null);
            result = true;
        }
        return result;
    }

    @Override
    public void createLocationFile(ImageProcessor.BitmapInfo location,
                                   BinderFolder folder,
                                   String comment) {
        // Uses the location snapshot's path, size, thumbnail and tags. Both outcomes are only
        // logged, so the view sees no error.
        if (fileImportInteractor != null) {
            fileImportInteractor.createLocationFile(folder,
                    location.path,
                    comment,
                    location.outWidth,
                    location.outHeight,
                    location.thumbnailPath,
                    location.tags,
                    false,
                    null,
                    new Interactor.Callback<BinderFile>() {
                        @Override
                        public void onCompleted(BinderFile file) {
                            Log.d(TAG, "createLocationFile onCompleted(),getName {}", file.getName());
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "createLocationFile onError(), errorCode={}, message={}", errorCode, message);
                        }
                    });
        }
    }

    @Override
    public BinderMember getPeerMember() {
        return peerMember;
    }

    @Override
    public void invite(InviteesVO inviteesVO) {
        if (binderInteractor != null) {
            // The owner-approval follow-up and the success or failure notice are handled in
            // InviteCallback.
            binderInteractor.inviteMembers(inviteesVO,
                    200,
                    null, true, new InviteCallback(this));
        }
    }

    /**
     * call the start meet api and pass the email to invite.
     */
    @Override
    public void startAudioCall() {
        Log.d(TAG, "startAudioCall: begin");
        if (binderObject != null) {
            // A direct call is tried only for exactly two members. Any other count goes straight
            // to a meet that invites everyone from convertToInviteeList.
            if (binderObject.getMemberCount() == 2) {
                boolean hasTeam = false;
                List<BinderMember> members = binderObject.getMembers(true);
                if (members != null) {
                    // Scans the list from getMembers(true). Any team member blocks a direct call,
                    // and the first non-team member other than the current user becomes the peer
                    // if none is known yet.
                    for (BinderMember member : members) {
                        if (member.isTeam()) {
                            hasTeam = true;
                        } else if (!member.isMyself() && peerMember == null) {
                            peerMember = member;
                        }
                    }
                }
                Log.d(TAG, "startAudioCall: mPeerMember={}", peerMember);
                // Falls back to a meet when no peer was found or a team is among the members.
                if (peerMember == null || hasTeam) {
                    mView.navigateToMeet(convertToInviteeList());
                } else {
                    // With VOIP available, a direct audio call is placed. Its session is stored in
                    // MXAudioCallManager before the view switches to the call screen.
                    if (MXUIFeatureConfig.hasVOIP()) {
                        mView.showAudioCallProgress();
                        final CallModel.CallConfig config = new CallModel.CallConfig();
                        config.originalBinder = binder;
                        LiveMeetManager.getInst().startAudioCall(null, new UserImpl(peerMember),
                                config, new ApiCallback<CallSession>() {
                            @Override
                            public void onCompleted(CallSession callSession) {
                                MXAudioCallManager.getInstance().setCallSession(callSession);
                                if (mView != null) {
                                    mView.navigateToAudioCall(peerMember);
                                    mView.hideProgress();
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                if (mView != null) {
                                    mView.showCallFailedAlert();
                                    mView.hideProgress();
                                }
                            }
                        });
                    } else {
                        if (mView != null) {
                            mView.showStartMeetProgress();
                        }
                        // Without VOIP, a meet titled with the current user's name is started, and
                        // the peer is invited once it runs.
                        String meetTitle = ApplicationDelegate.getString(R.string._Meet,
                                MyProfileInteractorImpl.getInstance().getCurrentUser().getName());
                        // Captured in a final local so the invite uses the peer chosen now, even
                        // if peerMember is cleared before the meet starts.
                        final BinderMember peer = peerMember;
                        LiveMeetManager.getInst().startMeet(meetTitle,
                                null, new LiveMeetManager.OnMeetStartCallback() {
                            @Override
                            public void onMeetStarted(String meetId) {
                                InviteesVO inviteesVO = new InviteesVO();
                                List<String> emails = new ArrayList<>();
                                // The email is always added. When it is empty the user id is added
                                // too, so the invite still identifies the peer.
                                emails.add(peer.getEmail());
                                inviteesVO.setEmails(emails);
                                if (TextUtils.isEmpty(peer.getEmail())) {
                                    List<String> userIds = new ArrayList<>();
                                    userIds.add(peer.getUserId());
                                    inviteesVO.setUserIds(userIds);
                                }
                                LiveMeetManager.getInst().invite(inviteesVO,
                                        null, null);
                                if (mView != null) {
                                    mView.navigateToMeet(meetId);
                                    mView.hideProgress();
                                }
                            }

                            @Override
                            public void onMeetStartFailed(int errorCode, String errorMessage) {
                                if (mView != null) {
                                    mView.hideProgress();
                                }
                            }
                        });
                    }
                }
            } else {
                mView.navigateToMeet(convertToInviteeList());
            }
        }
        Log.d(TAG, "startAudioCall: end");
    }

    private void loadBinder() {
        // Does nothing after cleanup. The connection watch set up in onBinderUpToDateFailed also
        // calls this to reload.
        if (binderInteractor != null) {
            binderInteractor.load(binder, null);
        }
    }

    @Override
    public List<BinderMember> preScheduleMeet() {
        // Returns the members with bots removed, or null if the member list has not arrived yet.
        if (members != null) {
            return FilterBotUtil.filterBotMembers(members);
        }
        return null;
    }

    @Override
    public void openTodoFlowDetail(@NonNull BinderTodo task) {
        Log.d(TAG, "openTodoFlowDetail: task={}", task);
        if (binderInteractor != null) {
            binderInteractor.fetchFlow(task, new Interactor.Callback<BinderFlow>() {
                @Override
                public void onCompleted(BinderFlow flow) {
                    Log.d(TAG, "openTodoFlowDetail: success. flow={}", flow);
                    if (mView != null) {
                        mView.openFlowDetail(flow);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "openTodoFlowDetail: errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public ArrayList<EntityVO> convertToInviteeList() {
        // Each member becomes a BinderMemberVO carrying only its object id, plus its id as the
        // item id. Returns null when there is no binder object.
        if (binderObject != null) {
            List<BinderMember> members = binderObject.getMembers(true);
            ArrayList<EntityVO> inviteeList = new ArrayList<>();
            for (BinderMember member : members) {
                BinderMemberVO memberVO = new BinderMemberVO();
                memberVO.setObjectId(member.getObjectId());
                memberVO.setItemId(member.getId());
                inviteeList.add(memberVO);
            }
            return inviteeList;
        }
        return null;
    }

    @Override
    public void startMeet(UserBinder binder) {
        // Refuses while another meet is running, and for a null or non-meet binder.
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
            return;
        }
        if (binder == null || !binder.isMeet()) {
            Log.w(TAG, "startScheduledMeet(), the parameter is invalid!");
            return;
        }

        // An already started meet is joined; otherwise it is started as a scheduled meet. The peer
        // lookup below is only logged.
        if (binder.isMeetStarted()) {
            joinMeet(binder);
        } else {
            BinderMember peer = BinderUtil.getSecondParticipant(binder);
            Log.d(TAG, "startScheduledMeet: peer={}", peer);
            startScheduledMeet(binder);
        }
    }

    @Override
    public void joinMeet(UserBinder binder) {
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
            return;
        }
        Log.d("CalendarPresenterImpl", "joinMeet meetId" + binder.getSessionKey());
        // Needs a session key; an empty one returns before any progress is shown.
        if (TextUtils.isEmpty(binder.getSessionKey())) {
            return;
        }
        if (mView != null)
            mView.showProgress();
        LiveMeetManager.getInst().joinMeet(binder.getSessionKey(), new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String meetId) {
                if (mView != null) {
                    mView.navigateToMeet(meetId);
                    mView.hideProgress();
                }
            }

            @Override
            public void onMeetJoinFailed(int errorCode, String errorMessage) {
                if (mView != null) {
                    mView.hideProgress();
                }
            }

            @Override
            public void onPersonalRoomJoined(LiveMeetManager.RoomStatus status) {

            }
        }, null);
    }

    @Override
    public void fetchEntityBySequence(String boardId, long sequence) {
        if (binderInteractor != null) {
            binderInteractor.fetchEntityBySequence(boardId, sequence, new Interactor.Callback<EntityBase>() {
                        @Override
                        public void onCompleted(EntityBase entity) {
                            if (mView != null && entity != null) {
                                if (entity instanceof BinderFeed) {
                                    mView.scrollToFeed((BinderFeed) entity);
                                } else if (entity instanceof BinderFlow) {
                                    mView.showDetailFlow((BinderFlow) entity);
                                } else if (entity instanceof AbsTodo) {
                                    mView.showTodoDetail((AbsTodo) entity);
                                } else if (entity instanceof BinderPage) {
                                    mView.showBinderPage((BinderPage) entity);
                                }
                            }

                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "fetchEntityBySequence onError(), errorCode={}, message={}",
                                    errorCode, message);
                        }
                    }
            );
        }
    }

    @Override
    public void fetchOwnerCap() {
        // The org id comes from the owner when the owner has an id. Otherwise it is used only if
        // all members share one org. For example, member org ids A, null, A give the distinct list
        // A and "", two entries, so orgId stays null; A, A give just A.
        BinderMember owner = binder.getOwner();
        String orgId = null;
        if (owner == null || StringUtils.isEmpty(owner.getId())) {
            List<String> orgIdList = new ArrayList<>();
            List<BinderMember> members = binder.getInnerBinder().getMembers(true);
            if (members != null) {
                for (BinderMember member : members) {
                    // A null org id counts as the empty string, so members without an org form
                    // their own group.
                    String uniqueOrgId = member.getOrgId() == null ? "" : member.getOrgId();
                    if (!orgIdList.contains(uniqueOrgId)) {
                        orgIdList.add(uniqueOrgId);
                    }
                }
            }
            if (orgIdList.size() == 1) {
                orgId = orgIdList.get(0);
            }
        } else {
            orgId = owner.getOrgId();
        }

        BinderOwnerBranding.fetchOwnerCap(orgId, new Interactor.Callback<Map<String, Object>>() {
            @Override
            public void onCompleted(Map<String, Object> data) {
                if (data.containsKey("tags")) {
                    Map<String, String> tags = (Map<String, String>) data.get("tags");
                    ownerCapTags = tags;
                    if (tags.containsKey("Show_Todo")) {
                        String tagValue = tags.get("Show_Todo");
                        if (tagValue.equals("1")) {
                            if (mView != null) {
                                mView.notifyOwnerCapUpdated(true);
                            }
                        } else {
                            if (mView != null) {
                                mView.notifyOwnerCapUpdated(false);
                            }
                        }
                    } else {
                        if (mView != null) {
                            mView.notifyOwnerCapUpdated(true);
                        }
                    }
                } else {
                    if (mView != null) {
                        mView.notifyOwnerCapUpdated(true);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (mView != null) {
                    mView.notifyOwnerCapUpdated(true);
                }
            }
        });
    }

    @Override
    public boolean hasAddFile() {
        // Defaults to true while the tags are unknown or the key is missing. When the key is
        // present, only the exact value "1" gives true, so "0" or "true" gives false.
        if (ownerCapTags != null) {
            if (ownerCapTags.containsKey("Show_Add_File")) {
                String tagValue = ownerCapTags.get("Show_Add_File");
                if (tagValue.equals("1")) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean isMeetNowEnable() {
        // Same rule as hasAddFile, applied to Show_Meet_Now.
        if (ownerCapTags != null) {
            if (ownerCapTags.containsKey("Show_Meet_Now")) {
                String tagValue = ownerCapTags.get("Show_Meet_Now");
                if (tagValue.equals("1")) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean isScheduleMeetEnable() {
        // Same rule as hasAddFile, applied to Show_Schedule_Meet.
        if (ownerCapTags != null) {
            if (ownerCapTags.containsKey("Show_Schedule_Meet")) {
                String tagValue = ownerCapTags.get("Show_Schedule_Meet");
                if (tagValue.equals("1")) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void setReplaceFileAction(String uuid, int action) {
        // The listener is removed before it runs, so a prompt is answered at most once. Action 0
        // replaces, 1 keeps both and 2 cancels. Any other action discards the prompt without
        // calling it, and an unknown uuid does nothing.
        ReplaceFileListener listener = replaceFileActions.remove(uuid);
        if (listener != null) {
            switch (action) {
                case 0:
                    listener.onReplace();
                    break;
                case 1:
                    listener.onKeepBoth();
                    break;
                case 2:
                    listener.onCancel();
                    break;
            }
        }
    }

    @Override
    public boolean isPublicConversation() {
        return binder != null && binder.isOrgPublicBinder();
    }

    private void refreshCallButton() {
        // The rules apply in order. A public conversation, or exactly one non-bot member, means no
        // call button. A conversation then needs a peer with a user id plus the
        // Start_Meet_From_Binder tag, and other binders need write permission plus that tag.
        if (binderObject == null || binderInteractor == null) {
            Log.w(TAG, "checkCallButton: no binder object!");
            return;
        }
        if (mView == null) {
            Log.w(TAG, "checkCallButton: mView is null!");
            return;
        }

        if (isPublicConversation()) {
            mView.updateCallButton(false);
        } else if (members != null && FilterBotUtil.filterBotMembers(members).size() == 1) {
            mView.updateCallButton(false);
        } else {
            if (binderObject.isConversation()) {
                if (peerMember == null || StringUtils.isEmpty(peerMember.getUserId())) {
                    mView.updateCallButton(false);
                } else {
                    mView.updateCallButton(isStartMeetFromBinderShown());
                }
            } else {
                mView.updateCallButton(binderInteractor.canWrite() && isStartMeetFromBinderShown());
            }
        }
    }

    /**
     * Answers to a replace prompt. ReplaceChoice implements it, and setReplaceFileAction maps
     * codes 0, 1 and 2 onto the three methods.
     */
    interface ReplaceFileListener {
        void onReplace();

        void onKeepBoth();

        void onCancel();
    }

    private List<ChangedChatMemberInfo> buildChangedMemberInfos(List<BinderMember> members,
                                                                ChangedChatMemberInfo.ChangedStatus status) {
        // Null or empty input gives an empty list, so listeners always receive a list.
        List<ChangedChatMemberInfo> result = new ArrayList<>();
        if (members == null || members.isEmpty())
            return result;
        for (BinderMember member : members) {
            result.add(new ChangedChatMemberInfo(status, new ChatMemberImpl(member)));
        }
        return result;
    }

    private boolean uploadFiles(BinderFolder folder, List<String> files) {
        // A true size check aborts the whole batch before the counter is set, and the method
        // returns false.
        if (UserCapUtil.checkFileSize(files)) {
            return false;
        }
        if (MXFileUtil.isFilesSizeLarger(files)) {
            if (mView != null)
                mView.showLargerFileUploadAlert();
        }
        // The counter is set to the full batch before any upload starts, so each completion or
        // failure counts down from it. For example, three files with one missing go from 3 to 2 at
        // once, then to 0 after the two uploads finish, and the alert is dismissed.
        pendingUploadCount = files.size();
        for (int i = 0; i < files.size(); i++) {
            uploadFile(folder, files.get(i));
        }
        return true;
    }

    private void uploadFile(BinderFolder folder, String path) {
        File file = new File(path);
        // A missing file counts as finished right away, so the alert can still close once the rest
        // are done.
        if (!file.exists()) {
            --pendingUploadCount;
            if (pendingUploadCount <= 0) {
                if (mView != null) {
                    mView.dismissLargerFileAlertDialog();
                }
            }
            return;
        }
        uploadResourceFile(folder, path, file.getName());
    }

    /**
     * Calls the given member directly, skipping startAudioCall's member-count, team and peer
     * checks as well as the VOIP check.
     */
    private void startAudioCallTo(final BinderMember member) {
        if (mView != null) {
            mView.showAudioCallProgress();
        }

        final CallModel.CallConfig config = new CallModel.CallConfig();
        config.originalBinder = binder;
        LiveMeetManager.getInst().startAudioCall(null, new UserImpl(member), config, new ApiCallback<CallSession>() {
            @Override
            public void onCompleted(CallSession callSession) {
                MXAudioCallManager.getInstance().setCallSession(callSession);
                if (mView != null) {
                    mView.navigateToAudioCall(member);
                    mView.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (mView != null) {
                    mView.showCallFailedAlert();
                    mView.hideProgress();
                }
            }
        });
    }

    /**
     * Starts the binder's scheduled meet and opens it; a failure only hides the progress.
     */
    private void startScheduledMeet(UserBinder binder) {
        if (mView != null) {
            mView.showStartMeetProgress();
        }

        LiveMeetManager.getInst().startScheduledMeet(binder, null, new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(String meetId) {
                if (mView != null) {
                    mView.navigateToMeet(meetId);
                    mView.hideProgress();
                }
            }

            @Override
            public void onMeetStartFailed(int errorCode, String errorMessage) {
                if (mView != null) {
                    mView.hideProgress();
                }
            }
        }, null);
    }

    /**
     * Same rule as hasAddFile, applied to Show_Binder_Options; used when the binder loads.
     */
    private boolean isBinderOptionsShown() {
        if (ownerCapTags != null) {
            if (ownerCapTags.containsKey("Show_Binder_Options")) {
                String tagValue = ownerCapTags.get("Show_Binder_Options");
                if (tagValue.equals("1")) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Same rule as hasAddFile, applied to Start_Meet_From_Binder; it feeds the call button in
     * refreshCallButton.
     */
    private boolean isStartMeetFromBinderShown() {
        if (ownerCapTags != null) {
            if (ownerCapTags.containsKey("Start_Meet_From_Binder")) {
                String tagValue = ownerCapTags.get("Start_Meet_From_Binder");
                if (tagValue.equals("1")) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    private void findFileByName(BinderFolder folder, @NonNull final String name, @NonNull final Interactor.Callback<BinderFile> callback) {
        // Without a file interactor the name is treated as free, so the upload goes ahead
        // unchecked.
        if (fileFolderInteractor == null) {
            callback.onCompleted(null);
            return;
        }
        // Subscribes to the folder's file list and scans what it delivers, with null meaning no
        // clash. A subscription error is logged and forwarded.
        fileFolderInteractor.subscribeSubFiles(folder, new Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> data) {
                BinderFile duplicated = null;
                if (data != null) {
                    // Names are compared exactly. If several files share the name, the last one in
                    // the list is the one reported.
                    for (BinderFile file : data) {
                        if (name.equals(file.getName())) {
                            duplicated = file;
                        }
                    }
                }
                callback.onCompleted(duplicated);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, message);
                callback.onError(errorCode, message);
            }
        });
    }

    private void checkReplaceThenUpload(@Nullable BinderFolder folder,
                                        @NonNull String name,
                                        @NonNull final Interactor.Callback<Boolean> callback) {
        // The callback receives true to upload and false to skip. A clash waits for the user's
        // answer through ReplaceCheckCallback.
        findFileByName(folder, name, new ReplaceCheckCallback(this, callback, name));
    }

    /**
     * Picks the name to check: a non-empty name wins, otherwise the text after the last separator
     * in path is used. For example, path /sdcard/docs/plan.pdf with no name gives plan.pdf. A path
     * without a separator is used whole, and both empty give the empty string.
     */
    private static String resolveFileName(@Nullable String path, @Nullable String name) {
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        if (!TextUtils.isEmpty(path)) {
            int lastSepPos = path.lastIndexOf(File.separator);
            if (lastSepPos >= 0) {
                return path.substring(lastSepPos + 1);
            }
            return path;
        }
        return "";
    }

    @Override
    public void onRenameBinderSuccess(ActionEvent event) {
        UserBinder fileBinder = (UserBinder) event.getSource();
        if (fileBinder != null && binder != null) {
            // Only events for this same binder change the title; the event tag carries the new
            // title.
            if (BinderUtil.isSameUserBinder(fileBinder, binder)) {
                String data = (String) event.getTag();
                if (mView != null) {
                    mView.setTitle(data);
                }
            }
        }
    }

    @Override
    public void onBinderCoverChangeSuccess(ActionEvent event) {
        UserBinder fileBinder = (UserBinder) event.getSource();
        if (fileBinder != null && binder != null) {
            // Same check as for a rename; the tag carries the new cover.
            if (BinderUtil.isSameUserBinder(fileBinder, binder)) {
                String data = (String) event.getTag();
                if (mView != null) {
                    mView.setBinderCover(data);
                }
            }
        }
    }

    @Override
    public void onScrollToFeed(ActionEvent event) {
        if (mView != null) {
            mView.switchToChatTab();
        }
    }

    @Override
    public void onImportAgentFile(ActionEvent event) {
        // The source is the agent and the tag is the entry; if either is null, importAgentFiles
        // does nothing.
        XeAgent agent = (XeAgent) event.getSource();
        Entry data = (Entry) event.getTag();
        importAgentFiles(agent, data);
    }

    @Override
    public void onSwitchToTodo(ActionEvent event) {
        // The source must be a BinderTodo; a null source is ignored.
        BinderTodo data = (BinderTodo) event.getSource();
        if (data != null && mView != null) {
            mView.switchToTodo(data);
        }
    }

    @Override
    public void onUploadResource(ActionEvent event) {
        BinderFolder folder = (BinderFolder) event.getSource();
        List<String> list = (List<String>) event.getTag();
        // When the chat controller takes uploads, the target is stored through
        // setResourceUploader. The list is then handed to its listener along with
        // getUsedTotalSize(), and the local upload path with its counter is skipped.
        if (chatController != null && chatController.getUploadFilesDataEventListener() != null) {
            MXUICustomizer.setResourceUploader(binderObject, folder);
            long binderRemainTotalSize = binderObject.getUsedTotalSize();
            chatController.getUploadFilesDataEventListener().onEvent(new UploadFilesData(binderRemainTotalSize, list));
            return;
        }
        uploadFiles(folder, list);
    }

    @Override
    public void onChatVoiceButtonHold(ActionEvent event) {
        // Paging is disabled while the voice button is held and enabled again when it is released.
        boolean holding = (Boolean) event.getSource();
        if (mView != null) {
            mView.setViewPagerScrollEnable(!holding);
        }
    }

    @Override
    public void onBinderInitiateAudioCall(ActionEvent event) {
        BinderMember member = (BinderMember) event.getSource();
        // With no member in the event, startAudioCall works out the peer; a given member is called
        // directly.
        if (member == null) {
            startAudioCall();
        } else {
            startAudioCallTo(member);
        }
    }

    @Override
    public void onDeleteBinderSuccess(ActionEvent event) {
        if (mView != null) {
            mView.onBinderClosed();
        }
    }
}
