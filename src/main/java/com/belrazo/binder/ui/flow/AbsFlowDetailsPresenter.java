/*
 * Drives a screen that shows one flow inside a binder, turning interactor callbacks into view
 * updates and user actions into interactor calls. initialize registers the presenter on the event
 * bus and binds file-import and feed interactors to the flow's binder id; onViewCreate then
 * resolves the binder id and starts the binder load. onBinderLoadSuccess builds mBinderFlow and
 * calls initFlowInteractor, whose subscription success subscribes activities and checklists and
 * tells the view the flow is ready, while onBinderUpToDate loads owner capability tags and retries
 * flow setup while flowValid is false. File-creating actions attach the new file to the flow,
 * either from a pending response's file id or from the completion callback. cleanup releases the
 * interactors and leaves the bus, and action methods check their interactor for null so calls made
 * before loading or after cleanup do nothing.
 */
package com.belrazo.binder.ui.flow;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderChecklist;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.ChecklistTask;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.XeAgentInteractor;
import com.belrazo.binder.model.interactor.XeAgentInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.bbcode.BBCodeMaps;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.MXFileUtil;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.sdk.chat.controller.OnCustomChatContentListener;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * T is the view type and K the type the flow's base object is cast to once the flow subscription
 * completes; the presenter passes itself as the listener for binder, feed, flow, activity,
 * checklist and checklist-task events, so most overrides below just forward an event to the view
 * when one is attached.
 */
public abstract class AbsFlowDetailsPresenter<T extends FlowDetailsView, K extends EntityBase> extends MvpPresenterBase<T, BinderFlow> implements BinderFlowInteractor.OnBinderFlowCallback, BinderInteractor.OnBinderCallback, BinderFeedsInteractor.OnBinderFeedCallback, BinderFlowInteractor.OnFlowActivityCallback, BinderFlowInteractor.OnFlowChecklistCallback, BinderFlowInteractor.OnChecklistTaskCallback {
    static final String TAG = AbsFlowDetailsPresenter.class.getSimpleName();

    public BinderFlow mBinderFlow;
    /**
     * Binder the file-import and feeds interactors are bound to; rebuilt in onViewCreate once a
     * binder id is resolved, and read for the object id of pending files, for role checks and for
     * the target binder of copies and imports.
     */
    protected BinderObject mBinderObject;
    /**
     * Created in initialize even when no flow data is given, so onViewCreate can init it; nulled
     * by cleanup, which turns canWrite into false and makes onBinderUpToDate return early.
     */
    public BinderInteractor mBinderInteractor;
    /**
     * Replaced on every initFlowInteractor call; most action methods silently do nothing while it
     * is null, that is before the binder has loaded or after cleanup.
     */
    protected BinderFlowInteractor mFlowInteractor;
    protected FileImportInteractor mFileImportInteractor;
    protected BinderFeedsInteractor mBinderFeedsInteractor;

    protected ChatControllerImpl mChatController;
    /**
     * Filled from the "tags" entry of the owner capability map in onBinderUpToDate; while it is
     * null every has* check below returns true.
     */
    private Map<String, String> ownerCapTags;
    /**
     * Stays false until a capability map contains "has_board_owner_delegate".
     */
    private boolean boardOwnerDelegate;
    /**
     * The flow passed to initialize; only its id and binder id are read.
     */
    protected BinderFlow mData;
    /**
     * Cached from the flow after its subscription succeeds, or set through setBaseObject, and sent
     * along with new text and voice messages.
     */
    protected K mBaseObject;
    /**
     * Set true only by a successful flow subscription and false by a failed one; onBinderUpToDate
     * rebuilds the flow interactor while it is false.
     */
    boolean flowValid;

    /**
     * Feed prepared by createAudioFeed and consumed by sendVoiceMessage; cleared after each send
     * and in cleanup.
     */
    protected BinderFeed mAudioFeed;

    public AbsFlowDetailsPresenter() {
        super();
    }

    /**
     * Subscribes to the flow's checklists and, when at least one exists, to the tasks of the first
     * checklist only; neither callback uses its result, because the view is refreshed from the
     * onChecklists and onChecklistTasks callbacks instead.
     */
    private void loadChecklists() {
        if (mFlowInteractor != null) {
            mFlowInteractor.subscribeChecklists(new Interactor.Callback<List<BinderChecklist>>() {
                @Override
                public void onCompleted(List<BinderChecklist> checklistList) {
                    // The interactor is checked again because cleanup may run before this callback
                    // fires; a null or empty list subscribes no tasks.
                    if (mFlowInteractor != null && checklistList != null && !checklistList.isEmpty()) {
                        // load checklist tasks for first checklist
                        mFlowInteractor.subscribeChecklistTasks(checklistList.get(0), new Interactor.Callback<List<ChecklistTask>>() {
                            @Override
                            public void onCompleted(List<ChecklistTask> checklistTaskList) {

                            }

                            @Override
                            public void onError(int errorCode, String message) {

                            }
                        });
                    }
                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });
        }
    }

    /**
     * Asks the binder interactor whether the current user may write and passes the answer to the
     * view; it runs on member updates, where a role change shows up.
     */
    private void updateRoleViews() {
        boolean canWrite = mBinderInteractor.canWrite();
        if (mView != null) {
            mView.updateViewsAfterRoleChange(canWrite);
        }
    }

    /**
     * Without mData there is nothing to subscribe to, so it returns; otherwise any previous flow
     * interactor is cleaned up before a new one is made, so repeated calls from
     * onBinderLoadSuccess and onBinderUpToDate leave a single live set of subscriptions.
     */
    private void initFlowInteractor() {
        if (mData == null) return;

        if (mFlowInteractor != null) {
            mFlowInteractor.cleanup();
            mFlowInteractor = null;
        }

        mFlowInteractor = createFlowInteractor();
        // The presenter fills all four listener slots, as it implements each of those callback
        // interfaces.
        mFlowInteractor.init(mBinderFlow, this, this, this, this);

        // On success the flow is marked valid, its base object is cached and activities and
        // checklists are subscribed; on error flowValid drops to false so the next
        // onBinderUpToDate tries again.
        mFlowInteractor.subscribe(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "initFlowInteractor: success");
                flowValid = true;
                // The generic cast to K is not checked at runtime here; a mismatching subclass
                // type would only fail where mBaseObject is used as K.
                mBaseObject = (K) mBinderFlow.getBaseObject();

                // Guards against cleanup having run between subscribe and this callback.
                if (mFlowInteractor != null)
                mFlowInteractor.subscribeActivities(new Interactor.Callback<List<BinderFeed>>() {
                    @Override
                    public void onCompleted(List<BinderFeed> binderFeeds) {
                        if (mView != null) {
                            mView.setListData(binderFeeds);
                        }
                    }

                    @Override
                    public void onError(int i, String s) {

                    }
                });
                loadChecklists();

                // The view hears the flow is ready once the activity and checklist requests are
                // issued, before their results arrive.
                if (mView != null)
                    mView.onFlowDataReady(mBinderFlow);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "initFlowInteractor: errorCode={}, message={}", errorCode, errorMessage);
                flowValid = false;
            }
        });

        // Issued straight after subscribe without waiting for it, with null as its callback;
        // attachment changes reach the view through the onFlowAttachments callbacks.
        mFlowInteractor.subscribeReferences(null);
    }

    /**
     * Posts a bus event with a fixed code and no payload for any listener registered on the bus.
     */
    private void postFlowRefreshEvent() {
        ActionEvent event = new ActionEvent(197);
        BusProvider.getInstance().post(event);
    }

    /**
     * Package-private factory, so a subclass in this package can supply another flow interactor.
     */
    BinderFlowInteractor createFlowInteractor() {
        return new BinderFlowInteractorImpl();
    }

    /**
     * Factory hook subclasses can override to supply another binder interactor.
     */
    protected BinderInteractor makeBinderInteractor() {
        return new BinderInteractorImpl();
    }

    /**
     * Subclasses can return false to stop onViewCreate from passing the chat controller's custom
     * content listener to the interactors.
     */
    protected boolean isCustomChatContentEnabled() {
        return true;
    }

    /**
     * Bus registration and the binder interactor come before the null check, so cleanup and
     * onViewCreate find them even without data; with data, the binder object is built from the
     * binder id and the file-import and feeds interactors are bound to it.
     */
    @Override
    public void initialize(BinderFlow data) {
        BusProvider.getInstance().register(this);
        mBinderInteractor = makeBinderInteractor();
        if (data == null)
            return;
        mData = data;
        mBinderObject = new BinderObject();
        mBinderObject.setObjectId(data.getBinderId());
        mFileImportInteractor = new FileImportInteractorImpl();
        mFileImportInteractor.init(mBinderObject);

        mBinderFeedsInteractor = new BinderFeedsInteractorImpl();
        mBinderFeedsInteractor.init(mBinderObject, this);
    }

    /**
     * Each interactor is set to null after release, so callbacks arriving later see null and skip
     * their work; the file-import interactor is only dropped, not cleaned up.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        if (mFlowInteractor != null) {
            mFlowInteractor.cleanup();
            mFlowInteractor = null;
        }
        if (mBinderInteractor != null) {
            mBinderInteractor.cleanup();
            mBinderInteractor = null;
        }
        if (mBinderFeedsInteractor != null) {
            mBinderFeedsInteractor.cleanup();
            mBinderFeedsInteractor = null;
        }

        mAudioFeed = null;
        mFileImportInteractor = null;

        // An exception thrown while leaving the bus is logged rather than propagated out of
        // cleanup.
        try {
            BusProvider.getInstance().unregister(this);
        } catch (Exception e) {
            Log.e(TAG, "unregister error");
        }
    }

    /**
     * Requires initialize to have run, since mBinderInteractor is used here; the binder id comes
     * from mData and, failing that, from a BinderTodo base object, and nothing is loaded when
     * neither supplies one.
     */
    @Override
    public void onViewCreate(T view) {
        super.onViewCreate(view);
        mView = view;
        String binderId = mData != null ? mData.getBinderId() : null;
        if (TextUtils.isEmpty(binderId) && mBaseObject != null && mBaseObject instanceof BinderTodo) {
            binderId = ((BinderTodo) mBaseObject).getBinderId();
        }

        if(!TextUtils.isEmpty(binderId)) {

            // Looks up the chat controller registered under this binder id; a null result only
            // skips the custom content listener below.
            mChatController = (ChatControllerImpl)ActionListenerManager.getInstance().getObject(binderId, "ChatController");

            mBinderInteractor.init(this);
            // The outcome arrives through onBinderLoadSuccess and onBinderUpToDate, which start
            // the flow setup.
            mBinderInteractor.load(binderId, null);

            // Replaces the binder object and file-import interactor from initialize so later
            // uploads use the resolved id; the feeds interactor keeps the binder object it was
            // bound to in initialize.
            mBinderObject = new BinderObject();
            mBinderObject.setObjectId(binderId);
            mFileImportInteractor = new FileImportInteractorImpl();
            mFileImportInteractor.init(mBinderObject);

            if(mChatController != null && isCustomChatContentEnabled()) {
                OnCustomChatContentListener customChatContentListener = mChatController.getCustomChatContentListener();
                if(mBinderFeedsInteractor != null)
                    mBinderFeedsInteractor.setCustomChatContentListener(customChatContentListener);
                if(mFileImportInteractor != null)
                    mFileImportInteractor.setCustomChatContentListener(customChatContentListener);
            }
        }
    }

    /**
     * Nothing happens before the flow interactor exists; only failures are logged.
     */
    public void setBookmark(boolean isBookmarked) {
        if (mFlowInteractor != null) {
            mFlowInteractor.setBookmarked(isBookmarked, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "setBookmark errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Default returns false; subclasses may override it.
     */
    public boolean handleAddButtonClick() {
        return false;
    }

    /**
     * Sends only once the flow interactor exists, though the message itself goes through the feeds
     * interactor with mBaseObject attached.
     */
    public void sendTextMessage(String text, List<String> tags) {
        if (mFlowInteractor == null) {
            return;
        }

        // Each filter map entry is applied with replaceAll, so keys act as regular expressions and
        // values as replacement strings, in the map's iteration order.
        String filterOri = text;
        for (Map.Entry<?, ?> entry : BBCodeMaps.getFilterMap().entrySet()) {
            filterOri = filterOri.replaceAll(entry.getKey().toString(), entry.getValue().toString());
        }

        // When no entry changed the text, the original is passed as null and only one copy goes
        // out; for example "hi" with no matching pattern sends filterOri "hi" and text null, while
        // a changed text sends both versions.
        if (filterOri.equals(text)) {
            text = null;
        }

        mBinderFeedsInteractor.sendTextMessage(filterOri, text, tags, mBaseObject, null, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "sendTextMessage success");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "sendTextMessage errorCode = {}, message = {}", errorCode, errorMessage);
            }
        });
    }

    /**
     * Sends the feed prepared by createAudioFeed with the recorded file, duration and tags;
     * mAudioFeed is cleared as soon as the send is issued, and again on error.
     */
    public void sendVoiceMessage(String fileName, long duration, String keyTags) {
        if(mBinderFeedsInteractor!=null) {
            mBinderFeedsInteractor.sendVoiceMessage(mAudioFeed, fileName, duration, keyTags, mBaseObject, null, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    resetAudioFeed();
                }
            });
        }
        resetAudioFeed();
    }

    /**
     * Applies the same filter and null rule as sendTextMessage, but edits through the flow
     * interactor.
     */
    public void updateTextMessage(BinderComment comment, String newText, List<String> tags) {
        if (mFlowInteractor == null) {
            return;
        }

        String filterOri = newText;
        for (Map.Entry<?, ?> entry : BBCodeMaps.getFilterMap().entrySet()) {
            filterOri = filterOri.replaceAll(entry.getKey().toString(), entry.getValue().toString());
        }

        if (filterOri.equals(newText)) {
            newText = null;
        }

        mFlowInteractor.updateTextMessage(comment, filterOri, newText, tags, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "sendTextMessage errorCode = {}, message = {}", errorCode, errorMessage);
            }
        });
    }

    /**
     * Feeds of type 102 that are flow replies are deleted as comments through the feeds
     * interactor; every other feed goes through the flow interactor's text deletion.
     */
    public void deleteTextMessage(BinderFeed feed) {
        final BinderComment deleteComment = BinderFeedUtil.getComment(feed);
        if (feed.getType() == 102 && feed.isFlowReply()) {
            if (mBinderFeedsInteractor != null) {
                mBinderFeedsInteractor.deleteComment(deleteComment, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(TAG, "deleteComment: success");
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "deleteComment: errorCode = {}, message = {}", errorCode, errorMessage);
                    }
                });
            }
        } else if (mFlowInteractor != null) {
            mFlowInteractor.deleteTextMessage(deleteComment, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "deleteTextMessage errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Progress is shown only when the request is actually issued and hidden on both outcomes; the
     * value is passed through unchanged.
     */
    public void setDueDate(long dueDateInSeconds) {
        if (mFlowInteractor != null) {
            showProgress();
            mFlowInteractor.setDueDate(dueDateInSeconds, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "setDueDate errorCode = {}, message = {}", errorCode, errorMessage);
                    hideProgress();
                }
            });
        }
    }

    /**
     * Activity callbacks forward their lists to the view, which owns the displayed list set by
     * setListData.
     */
    @Override
    public void onActivitiesCreated(List<BinderFeed> activities) {
        Log.i(TAG, "onActivitiesCreated");

        if (mView != null) {
            mView.notifyItemsAdded(activities);
        }
    }

    @Override
    public void onActivitiesUpdated(List<BinderFeed> activities) {
        Log.i(TAG, "onActivitiesUpdated");
        if (mView != null) {
            mView.notifyItemsUpdated(activities);
        }
    }

    /**
     * After the view drops the items, a match of any deleted feed against the fixed type set posts
     * one refresh event and one base object update; break stops at the first match, so deleting
     * feeds of types 640 and 641 together still yields a single event.
     */
    @Override
    public void onActivitiesDeleted(List<BinderFeed> activities) {
        Log.i(TAG, "onActivitiesDeleted");
        if (mView != null) {
            mView.notifyItemsDeleted(activities);
        }
        for (BinderFeed feed : activities) {
            int type = feed.getType();
            if (type == 640 ||
                    type == 641 ||
                    type == 642 ||
                    type == 645 ||
                    type == 646 ||
                    type == 647 ||
                    type == 606) {
                postFlowRefreshEvent();
                if (mView != null) {
                    mView.notifyBaseObjectUpdate();
                }
                break;
            }
        }
    }

    @Override
    public void onBinderFlowUpdated() {
        Log.i(TAG, "onBinderFlowUpdated");

        if (mView != null) {
            mView.updateHeaderView();
            mView.notifyBaseObjectUpdate();
        }
    }

    /**
     * The deletion event carries mBinderFlow and is posted even when no view is attached.
     */
    @Override
    public void onBinderFlowDeleted() {
        if (mView != null) {
            mView.notifyBaseObjectDelete();
        }

        ActionEvent event = new ActionEvent(mBinderFlow, 193);
        BusProvider.getInstance().post(event);
    }

    /**
     * Any attachment change refreshes the whole base object in the view rather than a single item.
     */
    @Override
    public void onFlowAttachmentsCreated(List<FlowReference> references) {
        if (mView != null) {
            mView.notifyBaseObjectUpdate();
        }
    }

    @Override
    public void onFlowAttachmentsUpdated(List<FlowReference> references) {
        if (mView != null) {
            mView.notifyBaseObjectUpdate();
        }
    }

    @Override
    public void onFlowAttachmentsDeleted(List<FlowReference> references) {
        if (mView != null) {
            mView.notifyBaseObjectUpdate();
        }
    }

    @Override
    public void onFlowTodoUpdated() {
        Log.i(TAG, "onFlowTodoUpdated");
        if (mView != null) {
            mView.notifyBaseObjectUpdate();
        }
    }

    /**
     * Binder load failures are not acted on, and flowValid keeps its current value.
     */
    @Override
    public void onBinderLoadFailed(int errCode, String errMessage) {

    }

    @Override
    public void onBinderLoadError(int errCode, String errMessage) {

    }

    /**
     * Requests owner capabilities, then checks flowValid; the fetch is asynchronous, so the flow
     * retry below runs without waiting for the capability result.
     */
    @Override
    public void onBinderUpToDate() {
        // A signal that arrives after cleanup finds no interactor, and nothing is rebuilt.
        if (mBinderInteractor == null) {
            return;
        }
        mBinderInteractor.fetchOwnerCap(new Interactor.Callback<Map<String, Object>>() {
            @Override
            public void onCompleted(Map<String, Object> cap) {

                // Keys absent from the map leave earlier values in place; the values are cast
                // straight to Boolean and to a String map.
                if (cap.containsKey("has_board_owner_delegate")) {
                    boardOwnerDelegate = (Boolean) cap.get("has_board_owner_delegate");
                }
                if (cap.containsKey("tags")) {
                    ownerCapTags = (Map<String, String>) cap.get("tags");
                }
                // The view re-reads hasAddFile, hasTodo and the other capability checks after
                // this.
                if (mView != null)
                    mView.updateOwnerCapTags();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });

        Log.i(TAG, "onBinderUpToDate: mIsFlowValid={}", flowValid);
        // Only a flow whose subscription failed or never completed is rebuilt; a valid flow keeps
        // its interactor.
        if(!flowValid)
            initFlowInteractor();
    }

    @Override
    public void onBinderUpToDateFailed(int errCode, String errMessage) {

    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {

    }

    /**
     * Member updates may change the user's role, so write access is recomputed.
     */
    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {
        updateRoleViews();
    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {

    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onBinderDeleted() {
        if (mView != null) {
            mView.showBinderDeletedAlert();
        }
    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long time) {

    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {

    }

    /**
     * Member and bot lists are loaded for the view, then a fresh flow is built and subscribed; the
     * upTodate flag is not used.
     */
    @Override
    public void onBinderLoadSuccess(boolean upTodate) {
        if (mBinderInteractor != null) {
            mBinderInteractor.subscribeMembers(new Interactor.Callback<List<BinderMember>>() {
                @Override
                public void onCompleted(List<BinderMember> members) {
                    if (mView != null) {
                        mView.reloadBinderMembers(members);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
            mBinderInteractor.fetchBots(new Interactor.Callback<List<Bot>>() {
                @Override
                public void onCompleted(List<Bot> bots) {
                    if (mView != null) {
                        mView.reloadBots(bots);
                    }
                }

                @Override
                public void onError(int i, String s) {

                }
            });
        }

        // Each successful load makes a new flow object; without mData it gets no ids, and
        // initFlowInteractor then returns early.
        mBinderFlow = new BinderFlow();

        if (mData != null) {
            mBinderFlow.setId(mData.getId());
            mBinderFlow.setObjectId(mData.getBinderId());
        }

        initFlowInteractor();
    }

    /**
     * False before the binder interactor exists and after cleanup.
     */
    public boolean canWrite() {
        if (mBinderInteractor != null) {
            return mBinderInteractor.canWrite();
        } else {
            return false;
        }
    }

    /**
     * Reloads checklists so the tasks of the current first checklist are subscribed, then
     * refreshes the view.
     */
    @Override
    public void onChecklistsCreated(List<BinderChecklist> checklists) {
        loadChecklists();
        if (mView != null) {
            mView.notifyChecklistUpdate();
        }
    }

    @Override
    public void onChecklistsUpdated(List<BinderChecklist> checklists) {
        if (mView != null) {
            mView.notifyChecklistUpdate();
        }
    }

    @Override
    public void onChecklistsDeleted(List<BinderChecklist> checklists) {
        if (mView != null) {
            mView.notifyChecklistUpdate();
        }
    }

    /**
     * Task changes all lead to the same full checklist refresh in the view.
     */
    @Override
    public void onChecklistTasksCreated(List<ChecklistTask> checklistTasks) {
        if (mView != null) {
            mView.notifyChecklistUpdate();
        }
    }

    @Override
    public void onChecklistTasksUpdated(List<ChecklistTask> checklistTasks) {
        if (mView != null) {
            mView.notifyChecklistUpdate();
        }
    }

    @Override
    public void onChecklistTasksDeleted(List<ChecklistTask> checklistTasks) {
        if (mView != null) {
            mView.notifyChecklistUpdate();
        }
    }

    /**
     * Returns early when UserCapUtil.checkFileSize reports true for the path; GIF originals are
     * always uploaded at original size, so the original path is passed only in that case.
     */
    public void createImageFile(ImageProcessor.BitmapInfo info) {

        String path = info.path;
        if(UserCapUtil.checkFileSize(path))
            return;

        if (mFileImportInteractor != null) {
            if (AndroidUtils.isGif(info.originalPath)) {
                info.useOriginalSize = true;
            }

            JsonResponse response = mFileImportInteractor.createImageFile(
                    null,
                    info.path,
                    null,
                    info.outWidth,
                    info.outHeight,
                    info.thumbnailPath,
                    info.useOriginalSize ? info.originalPath : null,
                    true,
                    null,
                    new Interactor.Callback<BinderFile>() {
                        @Override
                        public void onCompleted(BinderFile file) {
                            Log.i(TAG, "createImageFile onCompleted()");
                        }

                        @Override
                        public void onError(int error, String message) {
                            Log.e(TAG, "createImageFile onError(), errorCode={}, message={}", error, message);
                            if (mView != null) {
                                mView.showUploadFileErrorDialog(error, message);
                            }
                        }
                    });
            // The synchronous response, not the callback, is what attaches the new file to the
            // flow.
            handleCreateFileResponse(response);
        }
    }

    /**
     * Only PENDING responses are acted on; the id comes from "item_id" of the first entry under
     * "file_id" when that list has entries, otherwise from "file_id" as a plain string, so
     * {file_id:[{item_id:"F1"}]} gives F1 and {file_id:"F2"} gives F2.
     */
    protected void handleCreateFileResponse(JsonResponse response) {
        if (response == null) {
            return;
        }
        JsonResponse.ResponseCodeType responseCodeType = response.getCodeType();
        if (responseCodeType == JsonResponse.ResponseCodeType.PENDING) {
            BinderFile file = null;
            JsonResponseData datas = response.getDatas();
            if (datas != null) {
                String file_id = null;
                List<JsonResponseData> list = datas.datasWithKey("file_id");
                if (list != null && !list.isEmpty()) {
                    JsonResponseData data = list.get(0);
                    if (data != null) {
                        file_id = data.stringValueWithKey("item_id");
                    }
                } else {
                    file_id = datas.stringValueWithKey("file_id");
                }
                Log.d(TAG, "handleCreateFileResponse(), id={}", file_id);
                // An empty id or a null first entry attaches nothing; otherwise the file is tied
                // to the current binder and added as one attachment.
                if (!StringUtils.isEmpty(file_id)) {
                    file = new BinderFile();
                    file.setId(file_id);
                    file.setObjectId(mBinderObject.getObjectId());
                }
            }
            if (file != null) {
                createAttachments(Arrays.asList(file), null);
            }
        }
    }

    /**
     * A null list is logged and ignored; each image is processed on its own, so one rejected image
     * does not stop the rest.
     */
    public void createImageFiles(List<ImageProcessor.BitmapInfo> models) {
        if (models == null) {
            Log.e(TAG, "Oops! createImageWithGroup(), model is null");
            return;
        }
        if (models.size() > 0) {
            for (ImageProcessor.BitmapInfo model : models) {
                createImageFile(model);
            }
        }
    }

    /**
     * Rejects a null info, an empty path, a path flagged by checkFileSize or a missing file; a
     * large file only shows an alert and is still uploaded, and the alert is dismissed on either
     * outcome.
     */
    public void createVideoFile(ImageProcessor.VideoInfo videoInfo) {
        if (videoInfo == null) {
            Log.e(TAG, "createVideo(), info is null");
            return;
        }
        String path = videoInfo.path;
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if(UserCapUtil.checkFileSize(path))
            return;

        boolean isLarger = MXFileUtil.isFilesSizeLarger(Arrays.asList(path));
        if (isLarger) {
            if (mView != null) {
                mView.showLargerFileUploadAlert();
            }
        }

        File file = new File(path);
        if (!file.exists()) {
            return;
        }

        if (mFileImportInteractor != null) {
            JsonResponse response = mFileImportInteractor.createVideoFile(
                    null,
                    file.getAbsolutePath(),
                    null,
                    videoInfo.width,
                    videoInfo.height,
                    videoInfo.backgroupPath,
                    videoInfo.thumbnailPath,
                    videoInfo.length,
                    true,
                    null,
                    new Interactor.Callback<BinderFile>() {
                        @Override
                        public void onCompleted(BinderFile file) {
                            Log.i(TAG, "createVideoFile onCompleted()");

                            if (mView != null) {
                                mView.dismissLargerFileAlertDialog();
                            }
                        }

                        @Override
                        public void onError(int error, String message) {
                            Log.e(TAG, "createVideoFile onError(), errorCode={}, message={}", error, message);

                            if (mView != null) {
                                mView.dismissLargerFileAlertDialog();
                            }

                            if (mView != null) {
                                mView.showUploadFileErrorDialog(error, message);
                            }
                        }
                    });
            handleCreateFileResponse(response);
        }
    }

    /**
     * Unlike the image path, the file is attached from the completion callback; the view is told
     * first, even when the file is null.
     */
    public void createWhiteboardFile(int width, int height, String boardTitle) {
        if (mFileImportInteractor != null) {
            mFileImportInteractor.createWhiteboardFile(null, width, height, boardTitle, true, null, new Interactor.Callback<BinderFile>() {
                @Override
                public void onCompleted(BinderFile file) {
                    if (mView != null) {
                        mView.onWhiteboardCreatedSuccess(file);
                    }
                    if (file != null) {
                        createAttachments(Arrays.asList(file), null);
                    }
                }

                @Override
                public void onError(int error, String message) {
                    Log.e(TAG, "createWhiteboardFile onError(), errorCode={}, message={}", error, message);
                }
            });
        }
    }

    /**
     * The file returned on completion is attached; a null file adds nothing.
     */
    public void createWebFile(@NonNull String url, String urlTitle, int width, int height, String backgroupPath) {
        if (mFileImportInteractor != null) {
            mFileImportInteractor.createWebFile(null, url, urlTitle, width, height, backgroupPath, true, null, new Interactor.Callback<BinderFile>() {
                @Override
                public void onCompleted(BinderFile file) {
                    if (file != null) {
                        createAttachments(Arrays.asList(file), null);
                    }
                }

                @Override
                public void onError(int error, String message) {
                    Log.e(TAG, "createWebFile onError(), errorCode={}, message={}", error, message);
                }
            });
        }
    }

    /**
     * Files from this binder are attached as they are; files from another binder are first copied
     * into the current binder through a temporary folder interactor, which is cleaned up on both
     * outcomes, and the copies are attached.
     */
    public void copyBinderFiles(String binderId, List<BinderFile> sourceFiles) {
        final BinderFileFolderInteractor folderInteractorImpl;
        if (TextUtils.equals(binderId, mBinderObject.getObjectId())) {
            // from the same binder , then just regard them as attachment
            createAttachments(sourceFiles, null);
        } else {
            folderInteractorImpl = new BinderFileFolderInteractorImpl();
            BinderObject binderObject = new BinderObject();
            binderObject.setObjectId(binderId);
            folderInteractorImpl.init(binderObject, null, null);
            folderInteractorImpl.copyFiles(sourceFiles, mBinderObject.getUserBinder(), null, true, new Interactor.Callback<List<BinderFile>>() {
                @Override
                public void onCompleted(List<BinderFile> files) {
                    if (folderInteractorImpl != null) {
                        folderInteractorImpl.cleanup();
                    }
                    if (files != null) {
                        createAttachments(files, null);
                    }
                }

                @Override
                public void onError(int error, String message) {
                    Log.e(TAG, "copyFiles onError(), errorCode={}, message={}", error, message);
                    if (folderInteractorImpl != null) {
                        folderInteractorImpl.cleanup();
                    }
                }
            });
        }
    }

    /**
     * Works like createImageFile with an address and tags; info must be non-null, as its fields
     * are read directly.
     */
    public void createLocationFile(ImageProcessor.BitmapInfo info, String address) {
        if (mFileImportInteractor != null) {
            JsonResponse response = mFileImportInteractor.createLocationFile(
                    null,
                    info.path,
                    address,
                    info.outWidth,
                    info.outHeight,
                    info.thumbnailPath,
                    info.tags,
                    true,
                    null,
                    new Interactor.Callback<BinderFile>() {
                        @Override
                        public void onCompleted(BinderFile file) {
                            Log.i(TAG, "createLocationFile onCompleted()");
                        }

                        @Override
                        public void onError(int error, String message) {
                            Log.e(TAG, "createLocationFile onError(), errorCode={}, message={}", error, message);
                        }
                    });
            handleCreateFileResponse(response);
        }
    }

    /**
     * Needs the file-import interactor and a non-empty URL; attaching again goes through the
     * synchronous response.
     */
    public void createUrlFile(String url, String title) {
        if (mFileImportInteractor == null) {
            Log.e(TAG, "createUrlFile mFileImportInteractor is null");
            return;
        }
        if (StringUtils.isEmpty(url)) {
            Log.w(TAG, "createUrlFile(), <url> must not be empty!");
            return;
        }

        JsonResponse response = mFileImportInteractor.createUrlFile(
                null,
                url,
                title,
                true,
                null,
                new Interactor.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile file) {
                        Log.i(TAG, "createUrlFile onCompleted()");
                    }

                    @Override
                    public void onError(int error, String message) {
                        Log.e(TAG, "createUrlFile errorCode = {}, message = {}", error, message);
                    }
                });
        handleCreateFileResponse(response);
    }

    /**
     * Both arguments are required; a temporary agent interactor for the current user imports the
     * entry into this binder, then hides progress and cleans itself up on success and on error.
     */
    public void importAgentFiles(XeAgent agent, Entry entry) {
        if (agent == null || (entry == null)) {
            return;
        }

        if (mView != null) {
            mView.showProgress();
        }
        Me user = MyProfileInteractorImpl.getInstance().getCurrentUser();
        final XeAgentInteractor agentInteractor = new XeAgentInteractorImpl();
        agentInteractor.init(user, null);
        if (mBinderObject != null) {
            agentInteractor.importEntryTo(agent, entry, mBinderObject.getUserBinder().getBinderId(), new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void ret) {
                    Log.i(TAG, "import desktop files - import files successfully!");
                    if (mView != null) {
                        mView.hideProgress();
                    }

                    if (agentInteractor != null) {
                        agentInteractor.cleanup();
                    }
                }

                @Override
                public void onError(final int errorCode, final String errorMessage) {
                    Log.e(TAG, "import desktop files failed and error code is " + errorCode + ", error message is " + errorMessage);

                    if (mView != null) {
                        mView.hideProgress();
                    }
                    if (mView != null)
                        mView.showUploadFileErrorDialog(errorCode, errorMessage);

                    if (agentInteractor != null) {
                        agentInteractor.cleanup();
                    }
                }
            });
        }
    }

    /**
     * Rejects an empty list or one flagged by checkFileSize; the large-file alert is a warning
     * only, and each path is then uploaded separately.
     */
    public void uploadFiles(BinderFolder folder, List<String> paths) {
        if (paths == null || paths.isEmpty()) {
            Log.e(TAG, "uploadFile path is null");
            return;
        }

        if(UserCapUtil.checkFileSize(paths))
            return;

        boolean isLarger = MXFileUtil.isFilesSizeLarger(paths);
        if (isLarger) {
            if (mView != null) {
                mView.showLargerFileUploadAlert();
            }
        }

        for (String path : paths) {
            uploadFile(folder, path);
        }
    }

    /**
     * Uploads into the given folder under the file's own name; each completion dismisses the
     * large-file alert, so with several files the first to finish closes it.
     */
    public void uploadFile(BinderFolder folder, String path) {
        if (mFlowInteractor != null) {
            File file = new File(path);
            mFlowInteractor.uploadResourceFile(folder, path, file.getName(), new Interactor.Callback<BinderReference>() {
                @Override
                public void onCompleted(BinderReference file) {
                    if (mView != null) {
                        mView.dismissLargerFileAlertDialog();
                    }
                }

                @Override
                public void onError(int error, String message) {
                    Log.e(TAG, "uploadResourceFile onError(), errorCode={}, message={}", error, message);

                    if (mView != null) {
                        mView.dismissLargerFileAlertDialog();
                    }

                    if (mView != null)
                        mView.showUploadFileErrorDialog(error, message);
                }
            });
        }
    }

    /**
     * Turns files and pages into flow references; callers here pass no pages, and the new
     * references reach the view through onFlowAttachmentsCreated.
     */
    protected void createAttachments(List<BinderFile> files, List<BinderPage> pages) {
        if (mFlowInteractor != null) {
            mFlowInteractor.createReferences(files, pages, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "createReferences onError(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Progress is shown at once and hidden on either outcome.
     */
    public void deleteFlowAttachment(FlowReference reference) {
        showProgress();
        mFlowInteractor.deleteReference(reference, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                hideProgress();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "deleteFlowAttachment errorCode = {}, message = {}", errorCode, message);
                hideProgress();
            }
        });
    }

    public void setBaseObject(K baseObject) {
        mBaseObject = baseObject;
    }

    /**
     * Passes true with the reminder text and tags; closeTodo below passes false with the flow's
     * current name.
     */
    public void makeTodo(String reminderText, List<String> listTags) {
        if (mFlowInteractor != null) {
            mFlowInteractor.makeTodo(true, reminderText, listTags, null);
        }
    }

    public void closeTodo() {
        if (mFlowInteractor != null) {
            mFlowInteractor.makeTodo(false, mBinderFlow.getName(), null, null);
        }
    }

    /**
     * update takes name, tags, note and marked flag together, so each update method resends the
     * fields it keeps from mBinderFlow, which must already exist from onBinderLoadSuccess.
     */
    public void updateTodoName(String name, List<String> listTags) {
        if (mFlowInteractor != null) {
            mFlowInteractor.update(name, listTags, mBinderFlow.getNote(), mBinderFlow.isMarked(), null);
        }
    }

    public void updateTodoDes(String des) {
        if (mFlowInteractor != null) {
            mFlowInteractor.update(mBinderFlow.getName(), null, des, mBinderFlow.isMarked(), null);
        }
    }

    public void completeTodo(boolean isCompleted) {
        Log.i(TAG, "completeTodo: isCompleted={}", isCompleted);
        if (mFlowInteractor != null) {
            mFlowInteractor.setCompleted(isCompleted, null);
        }
    }

    public void flagTodo(boolean isFlag) {
        Log.i(TAG, "flagTodo: isFlag={}", isFlag);
        if (mFlowInteractor != null) {
            mFlowInteractor.update(mBinderFlow.getName(), null, mBinderFlow.getNote(), isFlag, null);
        }
    }

    public void assignTo(UserObject newAssignee) {
        Log.i(TAG, "assignTo: newAssignee={}, mBaseObject={}", newAssignee, mBaseObject);
        if (mFlowInteractor != null) {
            mFlowInteractor.assignTo(newAssignee, null);
        }
    }

    public void setRemindMe(long timeInMillis) {
        Log.i(TAG, "setRemindMe: timeInMillis={}", timeInMillis);
        if (mFlowInteractor != null) {
            mFlowInteractor.setReminderMe(timeInMillis, null);
        }
    }

    /**
     * Posts a bus event with a fixed code and no payload.
     */
    public void sendCloseEvent() {
        ActionEvent event = new ActionEvent(194);
        BusProvider.getInstance().post(event);
    }

    /**
     * True when the user is owner or delegate either in the binder or in its team; false without a
     * binder object or without either membership.
     */
    public boolean isDelegateOrOwner() {
        return mBinderObject != null && ((mBinderObject.getMyselfInBinder() != null && (mBinderObject.getMyselfInBinder().isDelegate() || mBinderObject.getMyselfInBinder().isOwner()))
                || ((mBinderObject.getMyselfInTeam() != null && (mBinderObject.getMyselfInTeam().isDelegate() || mBinderObject.getMyselfInTeam().isOwner()))));
    }

    public boolean ownerHasDelegate() {
        return boardOwnerDelegate;
    }

    /**
     * Feed callbacks are ignored; the displayed list comes from the flow activity subscription.
     */
    @Override
    public void onBinderFeedsCreated(List<BinderFeed> binderFeeds) {

    }

    @Override
    public void onBinderFeedsUpdated(List<BinderFeed> binderFeeds) {

    }

    @Override
    public void onBinderFeedsDeleted(List<BinderFeed> binderFeeds) {

    }

    @Override
    public void onBinderTooManyFeeds() {

    }

    /**
     * Must run before sendVoiceMessage; without a feeds interactor mAudioFeed stays null and the
     * voice message is sent with a null feed.
     */
    public void createAudioFeed(String filename) {
        if (mBinderFeedsInteractor != null) {
            mAudioFeed = mBinderFeedsInteractor.createVoiceMessageFeed(filename);
        }
    }

    public void resetAudioFeed() {
        mAudioFeed = null;
    }

    /**
     * Applies the same filter as sendTextMessage, but an unchanged text turns the original into an
     * empty string rather than null.
     */
    public void updateCommentOffline(@NonNull BinderFeed binderFeed, String newText, List<String> listTags) {

        if (mBinderFeedsInteractor != null) {
            String filterText = newText;
            for (Map.Entry<?, ?> entry : BBCodeMaps.getFilterMap().entrySet()) {
                filterText = filterText.replaceAll(entry.getKey().toString(), entry.getValue().toString());
            }

            if (filterText.equals(newText))
                newText = "";

            mBinderFeedsInteractor.updateTextMessage(binderFeed, filterText, newText, listTags, null, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "updateCommentOffline errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * True unless the tag is present with a value other than "1": {"Show_Add_File":"0"} gives
     * false, while a missing key or no tags yet gives true.
     */
    public boolean hasAddFile() {
        if (ownerCapTags != null && ownerCapTags.containsKey("Show_Add_File")
                && !ownerCapTags.get("Show_Add_File").equals("1"))
            return false;
        return true;
    }

    /**
     * Same rule as hasAddFile for the "Show_Todo" tag.
     */
    public boolean hasTodo() {
        if (ownerCapTags != null && ownerCapTags.containsKey("Show_Todo")
                && !ownerCapTags.get("Show_Todo").equals("1"))
            return false;
        return true;
    }

    /**
     * Same rule for the "Show_Share" tag.
     */
    public boolean hasShareOption() {
        if (ownerCapTags != null && ownerCapTags.containsKey("Show_Share")
                && !ownerCapTags.get("Show_Share").equals("1"))
            return false;
        return true;
    }

    /**
     * Same rule for the "Allow_CopyMove_AnotherBinder" tag.
     */
    public boolean hasCopyMoveToAnotherBinder() {
        if (ownerCapTags != null && ownerCapTags.containsKey("Allow_CopyMove_AnotherBinder")
                && !ownerCapTags.get("Allow_CopyMove_AnotherBinder").equals("1"))
            return false;
        return true;
    }

    /**
     * False without a binder object; otherwise reads the flag from its user binder.
     */
    public boolean isPublicConversation() {
        return mBinderObject != null && mBinderObject.getUserBinder().isOrgPublicBinder();
    }
}
