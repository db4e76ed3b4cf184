package com.belrazo.binder.ui.flow;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.todo.TodoAttachmentsFragment;
import com.belrazo.binder.ui.flow.todo.TodoDatePickerDialog;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.todo.detail.assignee.SelectAssigneeFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.TeamMemberVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ContextMenuRecyclerView;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

/**
 * Abstract class for all flow's detail page
 */

public abstract class AbsFlowDetailsFragment<T extends AbsFlowDetailsPresenter, K extends EntityBase, V extends BaseFlowDetailsViewHolder>
        extends MvpFragment<T>
        implements FlowDetailsView, InputBoxHelper.OnInputBoxListener, View.OnClickListener,
        SimpleBarConfigurationFactory, FlowShareFileHelper.OnShareFileCallback,
        MXActivity.IBackPressedListener, FlowDetailsAdapter.FlowDetailsAdapterNotification,
        BaseFlowDetailsViewHolder.OnItemClickListener, TodoDatePickerDialog.OnCustomButtonListener,
        VoiceFeedHelper.OnVoiceCommentListener, FlowShareFileHelper.OnFileSelectorListener {

    public static final String TAG = AbsFlowDetailsFragment.class.getSimpleName();
    protected static final int MENU_ID_FLOW_EDIT = 1001;
    protected static final int MENU_ID_FLOW_DELETE = 1002;
    protected static final int MENU_ID_FLOW_COPY = 1003;
    protected static final int MENU_ID_FLOW_COPY_TO = 1004;
    protected static final int MENU_ID_FLOW_SHARE = 1005;
    protected static final int MENU_ID_FLOW_DOWNLOAD = 1006;
    protected static final int MENU_ID_FLOW_COPY_ADDRESS = 1007;
    protected static final int MENU_ID_FLOW_MOVE_TO = 1008;
    protected static final int MENU_ID_FLOW_ATTACHMENT_COPY_TO = 1009;
    protected static final int MENU_ID_FLOW_ATTACHMENT_SHARE = 1010;
    protected static final int MENU_ID_FLOW_ATTACHMENT_DOWNLOAD = 1011;
    protected static final int MENU_ID_FLOW_ATTACHMENT_DELETE = 1012;
    protected static final int MENU_ID_TODO_ATTACHMENT_DELETE = 1013;
    protected static final int MENU_ID_FLOW_POSITION_COPY = 1014;
    protected static final int MENU_ID_FLOW_POSITION_EDIT = 1015;
    protected static final int MENU_ID_FLOW_POSITION_DELETE = 1016;
    protected static final int MENU_ID_PAGE_COMMENT_COPY = 1017;
    protected static final int MENU_ID_PAGE_COMMENT_EDIT = 1018;
    protected static final int MENU_ID_PAGE_COMMENT_DELETE = 1019;
    protected static final int MENU_ID_TODO_COMMENT_COPY = 1020;
    protected static final int MENU_ID_TODO_COMMENT_EDIT = 1021;
    protected static final int MENU_ID_TODO_COMMENT_DELETE = 1022;

    /**
     * Tag used both to show the due date picker and to find it again in onViewCreated, so a dialog
     * that outlived the fragment's view gets this fragment back as its custom button listener.
     * onCustomButtonClick compares against this tag to clear the due date.
     */
    public static final String FLOW_DUE_DATE_DLG = "FLOW_DUE_DATE_DLG";
    /**
     * A positive click on a dialog with this tag is routed by onClickPositive to
     * deleteBaseObjQuietly, which is empty here and left to subclasses.
     */
    public static final String TAG_DELETE_BASE_OBJ = "delete_base_obj_dlg";

    /**
     * Values for mType. Within this class only handleContextMenuItem assigns it, and always to
     * TYPE_EDIT_FLOW_FEED.
     */
    public static final int TYPE_EDIT_FLOW_FEED = 1;
    public static final int TYPE_EDIT_BASE_OBJECT_FEED = 2;
    public static final int TYPE_EDIT_POSITIN_COMMENT = 3;
    public static final int TYPE_EDIT_PAGE_COMMENT = 4;
    public static final int TYPE_EDIT_TODO_COMMENT = 5;

    /**
     * Kind of message being edited, one of the TYPE_EDIT_* values
     */
    public int mType = TYPE_EDIT_FLOW_FEED;

    /**
     * Feed whose comment is being edited
     */
    public BinderFeed mEditFeed = null;

    /**
     * 根对象，可以是circle\binder,XE等呈现的Todo、page、position等对象
     */
    public K mBaseObject;

    /**
     * 根对象
     */
    protected BinderObject mBinderObject;

    /**
     * 对应的flow
     */
    protected BinderFlow mFlow;

    /**
     * Adapter position 0 is the header built from mViewHolder, so the context menu listener treats
     * position 0 as the base object and every later position as a feed.
     */
    public ContextMenuRecyclerView mRecyclerView;
    protected FlowDetailsAdapter mAdapter;
    protected InputBoxHelper mInputBoxHelper;

    /**
     * These header views are bound in initActionViews, which runs only when the action bar
     * configuration sets up its view. Until then they are null, which is why every method that
     * touches them checks for null first.
     */
    protected BrandingStateImageView mBookmarkIv;
    protected ImageView mMoreBtn;

    protected TextView mTodoTv;
    protected BrandingSwitch mTodoSwitch;

    protected ActionBarView mActionBarView;

    /**
     * mEditMsgLayout and mEditor form the edit-an-existing-comment box, separate from the normal
     * input row in mInputLayout. startEditMessage shows the box and clearEditMessage hides it.
     */
    protected LinearLayout mEditMsgLayout;
    protected LinearLayout mInputLayout;
    protected EmojiconAutoMentionedTextView mEditor;
    protected TextView mSaveTv;

    /**
     * Mentioned Person Adapter
     */
    private MentionedPeopleAdapter<UserObject> mentionedPeopleAdapter;

    /**
     * mIsHalfShow comes from the arg_flow_show_is_half argument and hides the bookmark button.
     * mIsSendByMyself is set by onSendText and onSendVoice so that the next notifyItemsAdded
     * scrolls to the bottom once and then resets it.
     */
    protected boolean mIsHalfShow = false;
    protected boolean mIsSendByMyself = false;

    // The flag used to check if I'm recording.
    protected boolean mIsRecording;

    // True while the list is being scrolled
    private boolean isScrolling;

    /**
     * Handler
     */
    protected Handler mHandler = new Handler();

    /**
     * Looked up in onCreate from ActionListenerManager under the flow's binder ID and key
     * "ChatController". mChatConfig stays null when no controller is registered, and the context
     * menu then falls back to its built-in time windows.
     */
    protected ChatControllerImpl mChatController;

    protected ChatConfig mChatConfig;

    /**
     * The ViewHolder
     */
    protected V mViewHolder;

    /**
     * Flow Share
     */
    protected FlowShareFileHelper mShareHelper;

    /**
     * largerFileUploadAlert
     */
    private MXAlertDialog.OnAlertDialogListener largerFileAlertListener = null;

    /**
     * Registered on the support fragment manager in onViewCreated and removed in onDestroyView.
     * Any back stack change stops the input box, such as an in-progress recording.
     */
    private android.support.v4.app.FragmentManager.OnBackStackChangedListener mBackStackListener;

    /**
     * Comment of the feed picked in the context menu. handleContextMenuItem sets it on every
     * selection, and copy, edit save, cancel and immediate delete set it back to null.
     * deleteReplyFeedQuietly acts only while it is non-null.
     */
    protected BinderComment mEditComment;

    /**
     * Builds the long-press menu for the list. Position 0 delegates to the subclass. For feeds,
     * the options depend on the feed's type code, on whether the current user wrote the feed, on
     * canWrite and on how long ago the feed was created.
     */
    private View.OnCreateContextMenuListener contextMenuListener =
            new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v,
                                                ContextMenu.ContextMenuInfo menuInfo) {
                    // A null menuInfo means no adapter position is available, so no menu items are
                    // added.
                    if (menuInfo == null) {
                        return;
                    }

                    // The cast relies on ContextMenuRecyclerView supplying an
                    // AdapterContextMenuInfo carrying the adapter position.
                    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                    int position = info.position;
                    if (position == 0) {
                        onCreateBaseObjectContextMenu(menu, v, menuInfo); // base object context menu
                    } else {
                        DecoratedFeed feed = null;
                        if (null != mAdapter) {
                            feed = mAdapter.getItem(position);
                        }
                        if (feed == null)
                            return;

                        // Default edit and delete windows apply when no chat config exists. They
                        // are compared with System.currentTimeMillis() minus the created time, so
                        // with the default a feed created 600000 ms earlier is still within
                        // 1800000 and can be edited. A value of -1 short-circuits the check and
                        // means no time limit, which is the default for attachment deletion.
                        int modifyMessage = 1800000;
                        if (null != mChatConfig) {
                            modifyMessage = mChatConfig.getModifyExpireTime();
                        }

                        int deleteMessage = 1800000;
                        if (null != mChatConfig) {
                            deleteMessage = mChatConfig.getDeleteExpireTime();
                        }

                        int deleteFlowAttachment = -1;
                        if (null != mChatConfig) {
                            deleteFlowAttachment = mChatConfig.getFileDeleteExpireTime();
                        }

                        int feedType = feed.getOriginalFeed().getType();
                        switch (feedType) {
                            case 630:
                            case 632:
                            case 635:
                            case 636:
                            case 637:
                            case 102: {
                                // Audio comments never get Copy or Edit. Edit also requires that
                                // the current user wrote the feed, that canWrite holds and that
                                // the feed is within the modify window. For example, with a window
                                // of 600000 and a feed 900000 ms old, only Copy and possibly
                                // Delete remain.
                                if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed.getOriginalFeed()))) {
                                    menu.add(18, MENU_ID_FLOW_COPY, ContextMenu.NONE, getString(R.string.Copy));
                                }
                                if (feed.isMyself() && canWrite()) {
                                    if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed.getOriginalFeed())) &&
                                            (modifyMessage == -1 || ((System.currentTimeMillis() - feed.getOriginalFeed().getCreatedTime()) <= modifyMessage))) { // if timed out, can't be changed
                                        menu.add(18, MENU_ID_FLOW_EDIT, ContextMenu.NONE, getString(R.string.Edit));
                                    }
                                    // Delete is offered only while the
                                    // enable_delete_binder_content flag is on, in addition to
                                    // authorship, write permission and the delete window.
                                    if (Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                                        if (deleteMessage == -1 || ((System.currentTimeMillis() - feed.getOriginalFeed().getCreatedTime()) <= deleteMessage)) { // if timed out, can't be changed
                                            menu.add(18, MENU_ID_FLOW_DELETE, ContextMenu.NONE, getString(R.string.Delete));
                                        }
                                    }
                                }

                                break;
                            }
                            case 640:
                            case 641:
                            case 642:
                            case 645:
                            case 646:
                            case 647:
                            case 720:
                            case 721:
                            case 722:
                            case 724:
                            case 726: {
                                // Attachment delete needs write permission, a flow reference not
                                // marked deleted, and either no attachment window (-1) or a feed
                                // still inside it. The items go to group 18 like the rest, and
                                // handleContextMenuItem routes this ID through the 2FA check.
                                if (canWrite() && !feed.getOriginalFeed().getFlowReference().isDeleted() && (deleteFlowAttachment == -1 || ((System.currentTimeMillis() - feed.getOriginalFeed().getCreatedTime()) <= deleteFlowAttachment))) {
                                    menu.add(18, MENU_ID_FLOW_ATTACHMENT_DELETE, ContextMenu.NONE, getString(R.string.Delete));
                                }
                                break;
                            }

                            case 606: {
                                BinderTodo todo = feed.getOriginalFeed().getTodo();
                                boolean canDelete = !feed.getOriginalFeed().getTodoReference().isDeleted() && todo != null && !todo.isCompleted()
                                        && (deleteFlowAttachment == -1 || ((System.currentTimeMillis() - feed.getOriginalFeed().getCreatedTime()) <= deleteFlowAttachment));
                                if (canDelete) {
                                    canDelete = mPresenter.ownerHasDelegate() ? mPresenter.isDelegateOrOwner() : canWrite();
                                }
                                if (canDelete) {
                                    menu.add(18, MENU_ID_TODO_ATTACHMENT_DELETE, ContextMenu.NONE, getString(R.string.Delete));
                                }
                                break;
                            }

                            case 260: {
                                // Same rules as the first group but with page comment IDs, and a
                                // feed already marked deleted gets no menu at all. These IDs reach
                                // otherMenuHandler, not the base handler.
                                if (!feed.isDeleted()) {
                                    if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed.getOriginalFeed()))) {
                                        menu.add(18, MENU_ID_PAGE_COMMENT_COPY, ContextMenu.NONE, getString(R.string.Copy));
                                    }
                                    if (feed.isMyself() && canWrite()) {
                                        if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed.getOriginalFeed())) &&
                                                (modifyMessage == -1 || ((System.currentTimeMillis() - feed.getOriginalFeed().getCreatedTime()) <= modifyMessage))) { // if timed out, can't be changed
                                            menu.add(18, MENU_ID_PAGE_COMMENT_EDIT, ContextMenu.NONE, getString(R.string.Edit));
                                        }
                                        if (Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                                            if (deleteMessage == -1 || ((System.currentTimeMillis() - feed.getOriginalFeed().getCreatedTime()) <= deleteMessage)) { // if timed out, can't be changed
                                                menu.add(18, MENU_ID_PAGE_COMMENT_DELETE, ContextMenu.NONE, getString(R.string.Delete));
                                            }
                                        }
                                    }
                                }
                                break;
                            }

                            case 605: {
                                if (!feed.isDeleted()) {
                                    if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed.getOriginalFeed()))) {
                                        menu.add(18, MENU_ID_TODO_COMMENT_COPY, ContextMenu.NONE, getString(R.string.Copy));
                                    }
                                    if (feed.isMyself() && canWrite()) {
                                        if (!BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed.getOriginalFeed())) &&
                                                (modifyMessage == -1 || ((System.currentTimeMillis() - feed.getOriginalFeed().getCreatedTime()) <= modifyMessage))) { // if timed out, can't be changed
                                            menu.add(18, MENU_ID_TODO_COMMENT_EDIT, ContextMenu.NONE, getString(R.string.Edit));
                                        }
                                        if (Flaggr.getInstance().isEnabled(R.bool.enable_delete_binder_content)) {
                                            if (deleteMessage == -1 || ((System.currentTimeMillis() - feed.getOriginalFeed().getCreatedTime()) <= deleteMessage)) { // if timed out, can't be changed
                                                menu.add(18, MENU_ID_TODO_COMMENT_DELETE, ContextMenu.NONE, getString(R.string.Delete));
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            };
    /**
     * Created lazily on the first audio play, and released and nulled in onPause and onDestroy.
     * The next play after a pause therefore builds a fresh helper.
     */
    private VoiceFeedHelper voiceFeedHelper;

    private void initVoiceFeedHelper() {
        if (voiceFeedHelper == null) {
            voiceFeedHelper = new VoiceFeedHelper(this);
        }
    }

    /**
     * Called for adapter position 0 so the subclass can add items for the base object. If those
     * items use group 18, onContextItemSelected treats them as feed items, so the subclass's IDs
     * must be handled in otherMenuHandler.
     */
    protected abstract void onCreateBaseObjectContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Pan is the resting keyboard mode. The editor's focus listener in onViewCreated switches
        // to resize while the edit box has focus and back to pan when it loses it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the flow from the "BinderFlowVO" argument; without it mFlow stays null. The
        // presenter is still initialized, but no share helper or chat controller is set up and the
        // input row is hidden in onViewCreated. getArguments() must be non-null here.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        if (getArguments().containsKey("BinderFlowVO")) {
            BinderFlowVO flowVO = Parcels.unwrap(getArguments().getParcelable("BinderFlowVO"));
            mFlow = flowVO.toBinderFlow();
        }
        mIsHalfShow = getArguments().getBoolean("arg_flow_show_is_half", false);
        mentionedPeopleAdapter = new MentionedPeopleAdapter<>(getActivity(), new ArrayList<>());
        // getPresenter is called once and its result is stored in mPresenter before initialize, so
        // the rest of the fragment uses that single instance.
        mPresenter = getPresenter();
        mPresenter.initialize(mFlow);
        if (mFlow != null) {
            // The share helper is given this fragment as host, share callback and file selector
            // listener, and is bound to the flow's binder ID for uploads.
            mShareHelper = new FlowShareFileHelper(this, mPermissionHelper, this, this);
            mShareHelper.setBinderId(mFlow.getBinderId());
            mChatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(mFlow.getBinderId(), "ChatController");
            if (null != mChatController) {
                mChatConfig = mChatController.getChatConfig();
            }
        }
    }

    /**
     * Keeps the input box's add button in the checked state while the file selector is open, and
     * unchecked once it hides.
     */
    @Override
    public void onFileSelectorShown() {
        Log.i(TAG, "onFileSelectorShown");
        if (mInputBoxHelper != null) {
            mInputBoxHelper.setAddButtonChecked(true);
        }
    }

    @Override
    public void onFileSelectorHidden() {
        Log.i(TAG, "onFileSelectorHidden");
        if (mInputBoxHelper != null) {
            mInputBoxHelper.setAddButtonChecked(false);
        }
    }

    /**
     * Updates the voice widget of a playing feed only when its row is on screen. The adapter
     * position is checked against the first and last visible positions of the LinearLayoutManager.
     * Off-screen rows are left alone and show the right state when bound again.
     */
    @Override
    public void onPlayStateChanged(DecoratedFeed feed) {
        VoiceFeedHolder holder = null;
        if (mRecyclerView != null && mAdapter != null) {
            int position = mAdapter.getPositionByDecoratedFeed(feed);
            RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                LinearLayoutManager llm = (LinearLayoutManager) manager;
                int firstVisibleItemPosition = llm.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = llm.findLastVisibleItemPosition();
                if (position >= firstVisibleItemPosition && position <= lastVisibleItemPosition) {
                    RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(position);
                    if (viewHolder != null && viewHolder instanceof FlowItemsViewHolder) {
                        holder = ((FlowItemsViewHolder) viewHolder).mVoiceCommentHolder;
                    }
                }
            }
        }
        // The holder may have been recycled for another feed, so the play button's tag must be
        // this exact feed object (reference equality) before its state is redrawn.
        if (holder != null && holder.ivPlay != null && holder.ivPlay.getTag() == feed) {
            holder.updateAudioState(feed);
        }
    }

    @Override
    public void onPlayCompleted(DecoratedFeed feed) {
        playNextAudioFeed(feed);
    }

    protected abstract T getPresenter();

    /**
     * Presenter callback once the flow is loaded. It replaces mFlow and rebuilds mBinderObject
     * carrying only the binder ID, then pushes the flow, base object, write permission and
     * activity into the header holder before refreshing the list. A null flow skips the model
     * update but still refreshes views.
     */
    @Override
    public void onFlowDataReady(BinderFlow binderFlow) {
        if (binderFlow != null) {
            mFlow = binderFlow;
            // The base object is taken from the flow only the first time, so a value a subclass
            // already placed in mBaseObject is kept across later reloads.
            if (mBaseObject == null) {
                mBaseObject = (K) mFlow.getBaseObject();
            }
            mBinderObject = new BinderObject();
            mBinderObject.setObjectId(mFlow.getBinderId());
        }

        if (mViewHolder != null) {
            mViewHolder.setFlow(binderFlow);
            mViewHolder.setBaseObject(mBaseObject);
            mViewHolder.setCanWrite(canWrite());
            mViewHolder.setActivity(getActivity());
        }

        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }

        updateHeaderView();

        // Write permission here comes from the freshly built mBinderObject, not from the presenter
        // as in canWrite(). The keyboard is opened after 1000 ms only when writing is allowed and
        // the arg_flow_detail_show_keyboard argument is true.
        final boolean canWrite = mBinderObject != null && mBinderObject.canWrite();
        updateViewsAfterRoleChange(canWrite);

        if (canWrite && isShowSoftKeyboard()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSoftKeyBoard(true);
                }
            }, 1000);
        }
    }

    /**
     * Read-only users lose the input row entirely (GONE). This runs on each role change through
     * updateViewsAfterRoleChange.
     */
    protected void updateInputBox() {
        if (null != mInputLayout) {
            int visibility = canWrite() ? View.VISIBLE : View.GONE;
            mInputLayout.setVisibility(visibility);
        }
    }

    @Override
    public void updateHeaderView() {
        boolean isBookmarked = (mFlow != null && mFlow.isBookmarked());
        checkBookmarkButton(isBookmarked);
        checkMoreButton();
        checkTodoSwitch();
    }

    /**
     * 0 stands for "no flow". showDueDatePicker treats any value that isn't positive as "no due
     * date yet".
     */
    protected long getDueDate() {
        if (null != mFlow) {
            return mFlow.getDueDate();
        }
        return 0L;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_abs_flow_details, container, false);
    }

    /**
     * Order matters: the adapter gets its header holder before it is attached.
     * presenter.onViewCreate runs only after every view and listener is bound, so callbacks such
     * as setListData and onFlowDataReady find mAdapter and mViewHolder ready.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (ContextMenuRecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new FlowDetailsAdapter(this);
        mViewHolder = createHeaderViewHolder();
        mViewHolder.setShownBinderName(isShowBinderName());
        mAdapter.setHeaderViewHolder(mViewHolder);
        mRecyclerView.setAdapter(mAdapter);

        // Dragging the list hides the file selector. isScrolling goes true on any scroll movement
        // and false only when the list settles to idle, and the layout listener below reads it.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) { //dragging
                    if (mShareHelper != null) {
                        mShareHelper.hideFileSelector();
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) { //stopped
                    isScrolling = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                isScrolling = true;
            }
        });

        // On each layout change (new items, keyboard opening) the list jumps to its last item
        // after 500 ms, unless the user is scrolling. removeCallbacksAndMessages(null) drops every
        // pending mHandler task, so only the newest jump runs, and it also drops the delayed
        // keyboard task posted by onFlowDataReady if one is still pending.
        mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (isScrolling) {
                    mHandler.removeCallbacksAndMessages(null);
                } else {
                    // The target is computed when the layout changes, not when the task runs.
                    // Items added during the 500 ms delay trigger another layout change and a new
                    // task.
                    final int lastPosition = mAdapter.getItemCount() - 1;
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRecyclerView.scrollToPosition(lastPosition);
                        }
                    }, 500);
                }
            }
        });

        mRecyclerView.setOnCreateContextMenuListener(contextMenuListener);

        // The add-file button follows hasAddFile (false in the base class) and the voice button
        // follows hasShowVoiceButton. updateOwnerCapTags recomputes the add button later.
        mInputBoxHelper = InputBoxHelper.Builder().init(getActivity(), view)
                .setAddButtonEnable(hasAddFile())
                .setVoiceButtonEnable(hasShowVoiceButton())
                .setListener(this);

        mInputLayout = (LinearLayout) view.findViewById(R.id.layout_input_box);
        // Initial visibility depends only on whether a flow was passed. Once data or the role
        // arrives, updateInputBox replaces it with the canWrite result.
        mInputLayout.setVisibility(mFlow != null ? View.VISIBLE : View.GONE);

        // Date pickers are shown through the platform FragmentManager under two tags and can
        // outlive this fragment's view. They are found again here and given this fragment as their
        // custom button listener so the clear-date button keeps working.
        if (getActivity() != null) {
            FragmentManager fm = getActivity().getFragmentManager();
            if (fm != null) {
                TodoDatePickerDialog dueDateDialog = (TodoDatePickerDialog) fm.findFragmentByTag(FLOW_DUE_DATE_DLG);
                if (dueDateDialog != null)
                    dueDateDialog.setOnCustomButtonListener(this);
                TodoDatePickerDialog remindDateDialog = (TodoDatePickerDialog) fm.findFragmentByTag("REMIND_DATE_PICKER");
                if (remindDateDialog != null)
                    remindDateDialog.setOnCustomButtonListener(this);
            }
        }

        mEditMsgLayout = (LinearLayout) view.findViewById(R.id.layout_edit_message_box);
        mEditor = (EmojiconAutoMentionedTextView) view.findViewById(R.id.et_msg_input);
        mEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() { // resize while editing, pan otherwise
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (getActivity() != null) {
                    if (hasFocus) {
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    } else {
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    }
                }
            }
        });
        mEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Save is enabled for any non-empty text, including spaces only. The onClick save
                // branch rejects whitespace-only content.
                boolean enable = !TextUtils.isEmpty(s);
                if (null != mSaveTv) {
                    mSaveTv.setEnabled(enable);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Cancel and Save both go through onClick. Cancel just clears and hides the edit box.
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        mSaveTv = (TextView) view.findViewById(R.id.tv_save);
        mSaveTv.setOnClickListener(this);

        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }

        mBackStackListener = new android.support.v4.app.FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Log.i(TAG, "onBackStackChanged");
                if (mInputBoxHelper != null) {
                    mInputBoxHelper.stop();
                }
            }
        };
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(mBackStackListener);
    }

    protected abstract V createHeaderViewHolder();

    /**
     * The value defaults to true when arg_flow_show_base_info is absent. getArguments() must be
     * non-null.
     */
    protected boolean isShowBaseObject() {
        boolean result = true;
        if (getArguments().containsKey("arg_flow_show_base_info")) {
            result = getArguments().getBoolean("arg_flow_show_base_info", true);
        }
        return result;
    }

    /**
     * The value defaults to false when arg_flow_detail_show_binder_name is absent. onViewCreated
     * passes it to the header holder before the adapter is attached.
     */
    protected boolean isShowBinderName() {
        boolean result = false;
        if (getArguments().containsKey("arg_flow_detail_show_binder_name")) {
            result = getArguments().getBoolean("arg_flow_detail_show_binder_name", false);
        }
        return result;
    }

    @Override
    public void onDestroy() {
        // Releases the presenter, share helper and voice helper and drops any edit in progress.
        // The helpers are nulled so later null checks skip them.
        super.onDestroy();

        if (mPresenter != null) {
            mPresenter.cleanup();
        }
        if (mShareHelper != null) {
            mShareHelper.cleanup();
            mShareHelper = null;
        }
        if (voiceFeedHelper != null) {
            voiceFeedHelper.cleanup();
            voiceFeedHelper = null;
        }
        mEditComment = null;
        mEditFeed = null;
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached before super tears down the view. The back stack listener can
        // only be removed while the activity is still reachable, and it is nulled so a second call
        // doesn't try again.
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
        }
        if (mBackStackListener != null && getActivity() != null) {
            getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(mBackStackListener);
            mBackStackListener = null;
        }

        super.onDestroyView();
    }

    /**
     * Replaces the whole list. A null list is ignored and an empty one clears it. Feeds of
     * unsupported types and those that isCreatedSignatureActivity flags are dropped. previousFeed
     * is set once to the first feed and passed with every feed. The rest are wrapped as
     * DecoratedFeed in their original order.
     */
    @Override
    public void setListData(List<BinderFeed> listData) {
        if (listData == null)
            return;

        List<DecoratedFeed> list = new ArrayList<>();
        BinderFeed previousFeed = listData.isEmpty() ? null : listData.get(0);
        for (BinderFeed feed : listData) {
            if (!BinderFeedUtil.isSupportedFlowActivity(feed)) {
                Log.w(TAG, "setListData: not supported feed type: {}", feed.getType());
                continue;
            }
            if (BinderFeedUtil.isCreatedSignatureActivity(previousFeed, feed)) {
                Log.w(TAG, "setListData: signature created feed is not supported!");
                continue;
            }
            DecoratedFeed binderFeed = DecoratedFeed.wrap(feed);
            list.add(binderFeed);
        }

        mAdapter.setData(list);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        // Leaving the screen stops playback, unlocks rotation through tryToStopMediaPlayer,
        // releases the voice helper and stops the input box, so nothing keeps playing or recording
        // in the background.
        super.onPause();
        if (voiceFeedHelper != null) {
            tryToStopMediaPlayer();
            voiceFeedHelper.cleanup();
            voiceFeedHelper = null;
        }
        if (mInputBoxHelper != null) {
            mInputBoxHelper.stop();
        }
    }

    @Override
    public void onSendText(String msg) {
        // Text made only of spaces and newlines is dropped, for example "  \n ". Tabs are not
        // stripped. Mentioned user IDs are resolved against the people in mentionedPeopleAdapter
        // before sending.
        if (TextUtils.isEmpty(msg) || TextUtils.isEmpty(msg.replaceAll(" ", "").replaceAll("\n", ""))) {
            return;
        }
        mIsSendByMyself = true;
        if (null != mPresenter) {
            mPresenter.sendTextMessage(msg, MentionedPeopleUtil.getMentionedUserIds(msg, mentionedPeopleAdapter.getOriginalValues()));
        }
    }

    /**
     * Sends the new text for the comment in mEditComment, with mentions resolved, and then clears
     * mEditComment whether or not a presenter existed.
     */
    public void updateFlowComment(String msg) {
        if (null != mPresenter) {
            mPresenter.updateTextMessage(mEditComment, msg, MentionedPeopleUtil.getMentionedUserIds(msg, mentionedPeopleAdapter.getOriginalValues()));
        }
        mEditComment = null;
    }

    public List<String> getMentionedUserIds(String text) {
        return MentionedPeopleUtil.getMentionedUserIds(text, mentionedPeopleAdapter.getOriginalValues());
    }

    @Override
    public void onSendVoice(String path, long duration) {
        mIsSendByMyself = true;
        if (null != mPresenter) {
            // The localized "Audio" string goes to the presenter along with the file path and the
            // duration.
            mPresenter.sendVoiceMessage(path, duration, getActivity().getString(R.string.Audio));
        }
    }

    @Override
    public void onStartRecording() {
        // Any playing voice feed is stopped when recording starts. mIsRecording also keeps
        // playNextAudioFeed from unlocking rotation mid-recording.
        mIsRecording = true;
        tryToStopMediaPlayer();
    }

    @Override
    public void onStopRecording() {
        mIsRecording = false;
    }

    @Override
    public void onAddButtonClicked(View view) {
        // The presenter gets the first chance to handle the tap. The file selector opens only when
        // it returns false. mBinderObject must already be set by onFlowDataReady, or
        // showFileSelectorWith2FA cannot read its ID.
        if (!mPresenter.handleAddButtonClick()) {
            showFileSelectorWith2FA(view);
        }
    }

    /**
     * If the binder's chat controller has a 2FA action listener, the selector opens only when that
     * listener reports true. False or an error only logs. Without a controller or listener the
     * selector opens directly.
     */
    private void showFileSelectorWith2FA(View view) {
        ChatControllerImpl controller = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(mBinderObject.getObjectId(), "ChatController");
        if (controller != null && controller.get2FAActionListener() != null) {
            controller.get2FAActionListener().onAction(view, new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean result) {
                    Log.i(TAG, "AbsFlowDetailsFragment check2FA: onCompleted() called with: result = {}", result);
                    if (result) {
                        if (mShareHelper != null) {
                            mShareHelper.showFileSelector(AbsFlowDetailsFragment.this.getChildFragmentManager(), mBinderObject.getObjectId());
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "AbsFlowDetailsFragment check2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMessage);
                }
            });
        } else {
            Log.i(TAG, "AbsFlowDetailsFragment check2FA: No 2FA required");
            if (mShareHelper != null) {
                mShareHelper.showFileSelector(getChildFragmentManager(), mBinderObject.getObjectId());
            }
        }
    }

    @Override
    public void hideBottomPanel() {
        if (mShareHelper != null) {
            mShareHelper.hideFileSelector();
        }
    }

    @Override
    public boolean onCheckAudioRecordPermission() {
        // Returns true only if RECORD_AUDIO is already granted. Otherwise it starts a permission
        // request through mPermissionHelper and returns false, and also returns false when the
        // fragment has no activity.
        FragmentActivity activity = getActivity();
        if (activity == null)
            return false;
        boolean hasPermission = PermissionHelper.hasPermissions(activity, "android.permission.RECORD_AUDIO");
        if (hasPermission) {
            return true;
        } else {
            mPermissionHelper.checkAndRequestPermissions(activity, 20190, null);
            return false;
        }
    }

    @Override
    public void onCreateAudioFeed(String path) {
        Log.i(TAG, "onCreateAudioFeed: path={}", path);
        if (null != mPresenter) {
            mPresenter.createAudioFeed(path);
        }
    }

    @Override
    public void onDiscardRecording() {
        Log.w(TAG, "The operation not supported!");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is the assignee picker started by onSetAssignee. RESULT_OK with no data
        // assigns null. A "vo" of another type does nothing. Every other request code goes to the
        // share helper, which started those activities.
        switch (requestCode) {
            case 100: {
                if (Activity.RESULT_OK == resultCode) {
                    if (null != data) {
                        Object vo = Parcels.unwrap(data.getParcelableExtra("vo"));
                        // The picker can return either a binder member or a team member, and each
                        // is converted back to its entity before being assigned.
                        if (vo instanceof BinderMemberVO) {
                            BinderMember assignee = ((BinderMemberVO) vo).toBinderMember();
                            if (null != mPresenter) {
                                mPresenter.assignTo(assignee);
                            }
                        } else if (vo instanceof TeamMemberVO) {
                            TeamMember assignee = ((TeamMemberVO) vo).toTeamMember();
                            if (null != mPresenter) {
                                mPresenter.assignTo(assignee);
                            }
                        }
                    } else {
                        if (null != mPresenter) {
                            mPresenter.assignTo(null);
                        }
                    }
                }
                return;
            }
            default: {
                if (mShareHelper != null) {
                    mShareHelper.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_left_text == id) { //close
            onClose();
        } else if (R.id.iv_flow_book_mark == id) { //bookmark
            onBookmarkClicked();
        } else if (R.id.btn_more == id) { //more
            onMoreBtnClicked(v);
        } else if(id == R.id.tv_cancel) {
            clearEditMessage();
        } else if(id == R.id.tv_save) {
            String content = mEditor.getText().toString();
            // Whitespace-only content returns without closing the box. Text equal to the original
            // comment is not sent, but the box still closes. After any send the box is cleared,
            // which also nulls mEditComment.
            if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.replaceAll(" ", "").replaceAll("\n", ""))) {
                return;
            }
            String previousComment = BinderCommentUtil.getComment(mEditComment);
            if(mEditor == null || !StringUtils.equals(content, previousComment)) {
                sendEditText();
            }
            clearEditMessage();
        }
    }

    /**
     * Empties and hides the edit box and forgets mEditComment. mEditFeed and mType are left as
     * they are.
     */
    private void clearEditMessage() {
        if (mEditor != null) {
            mEditor.setText("");
        }
        if (mEditMsgLayout != null) {
            mEditMsgLayout.setVisibility(View.GONE);
        }
        mEditComment = null;
    }

    /**
     * Requires mEditComment, which handleContextMenuItem sets. The box opens with the comment text
     * and the cursor at its end. Focus and keyboard follow after 200 ms on the decor view, so the
     * newly visible box is laid out before the keyboard opens.
     */
    protected void startEditMessage() {
        if(mEditComment == null)
            return;
        String comment = BinderCommentUtil.getComment(mEditComment);
        if (mEditMsgLayout != null) {
            mEditMsgLayout.setVisibility(View.VISIBLE);
        }
        if (mEditor != null) {
            mEditor.setText(comment);
            mEditor.setSelection(comment.length());
            getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mEditor != null) {
                        mEditor.requestFocus();
                        UIDevice.showSoftKeyboard(mEditor.getContext(), mEditor);
                    }
                }
            },200);
        }
    }

    /**
     * Dispatches on the feed being edited. Type 102 feeds go through updateCommentOffline with the
     * feed itself. Any other type uses updateFlowComment with mEditComment. If mEditFeed is null,
     * nothing is sent, but the keyboard still closes.
     */
    protected void sendEditText() {
        if(mEditor == null)
            return;
        String comment = mEditor.getText().toString();
        if (TextUtils.isEmpty(comment) || TextUtils.isEmpty(comment.replaceAll(" ", "").replaceAll("\n", ""))) {
            return;
        }
        if(mEditFeed != null) {
            if(mEditFeed.getType() == 102) {
                if(mPresenter != null) {
                    mPresenter.updateCommentOffline(mEditFeed, comment, getMentionedUserIds(comment));
                }
            } else {
                updateFlowComment(comment);
            }
        }
        UIDevice.hideSoftKeyboard(mEditor.getContext(), mEditor);
    }

    /**
     * Hook for subclasses. The base class does nothing, and checkMoreButton keeps the button
     * hidden.
     */
    protected void onMoreBtnClicked(View moreBtn) {}

    @Override
    public void onClose() {
        // Tells the presenter the screen is closing, then removes the adaptive UI hosting this
        // fragment.
        mPresenter.sendCloseEvent();
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    /**
     * Hidden when the enable_bookmark flag is off or the screen is shown half-size. The activated
     * state mirrors the flow's bookmark either way.
     */
    protected void checkBookmarkButton(boolean isBookmarked) {
        if (null != mBookmarkIv) {
            if (!Flaggr.getInstance().isEnabled(R.bool.enable_bookmark) || mIsHalfShow) {
                mBookmarkIv.setVisibility(View.GONE);
            }
            mBookmarkIv.setActivated(isBookmarked);
        }
    }

    private void onBookmarkClicked() {
        Log.d(TAG, "onBookmarkClicked");
        // The icon is toggled first, and its new activated state is what gets sent. For example,
        // an unbookmarked flow turns activated and setBookmark(true) is called. mBookmarkIv must
        // be non-null here.
        checkBookmarkButton(!mBookmarkIv.isActivated());
        if (null != mPresenter) {
            mPresenter.setBookmark(mBookmarkIv.isActivated());
        }
    }

    /**
     * The custom button on either picker clears the value: 0 is sent as the reminder or due date,
     * chosen by the dialog's tag.
     */
    @Override
    public void onCustomButtonClick(String tag, View v) {
        if ("REMIND_DATE_PICKER".equals(tag)) {
            if (mPresenter != null) {
                mPresenter.setRemindMe(0);
            }
        } else if (FLOW_DUE_DATE_DLG.equals(tag)) {
            if (mPresenter != null) {
                mPresenter.setDueDate(0);
            }
        }
    }

    /**
     * With a due date set, the picker opens on that day and shows the clear button. Otherwise it
     * opens on today without it. The date chosen keeps the calendar's time of day, so a due date
     * previously at 17:00 moved to a new day stays at 17:00. Today is the earliest day that can be
     * picked.
     */
    private void showDueDatePicker() {
        Log.d(TAG, "onDueDateClicked");
        TodoDatePickerDialog datePickerDialog = new TodoDatePickerDialog();
        final Calendar calendar = Calendar.getInstance();
        long dueDate = getDueDate();

        if (dueDate > 0) {
            calendar.setTimeInMillis(dueDate);

            Bundle args = new Bundle();
            args.putBoolean("showCustomButton", true);
            datePickerDialog.setArguments(args);
        }

        datePickerDialog.setOnCustomButtonListener(this);

        datePickerDialog.initialize(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(year, monthOfYear, dayOfMonth);

                if (mPresenter != null) {
                    mPresenter.setDueDate(calendar.getTimeInMillis());
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        Calendar minCalendar = Calendar.getInstance();
        minCalendar.setTime(new Date());
        datePickerDialog.setMinDate(minCalendar);

        datePickerDialog.show(getActivity().getFragmentManager(), FLOW_DUE_DATE_DLG);
    }

    /**
     * Pushes the checklist screen with a copy of the flow and an "editable" flag from canEdit. The
     * target fragment is set so the checklist can report back to this one.
     */
    private void showChecklist(BinderFlow flow) {
        if(flow == null)
            return;
        FlowChecklistFragment checklistFragment = new FlowChecklistFragment();
        checklistFragment.setTargetFragment(this, 0);
        Bundle args = new Bundle();
        BinderFlowVO flowVO = new BinderFlowVO();
        flowVO.copyFrom(flow);
        args.putParcelable("BinderFlowVO", Parcels.wrap(flowVO));
        args.putBoolean("editable", canEdit());
        UIDevice.pushFragment(getActivity(), checklistFragment, args, true, FlowChecklistFragment.TAG);
    }

    /**
     * Editing rights equal write rights by default, and subclasses may narrow or widen them.
     */
    protected boolean canEdit() {
        return canWrite();
    }

    protected void checkTodoSwitch() {
        if (mTodoTv != null) {
            mTodoTv.setVisibility(View.GONE);
        }

        if (mTodoSwitch != null) {
            mTodoSwitch.setVisibility(View.GONE);
        }
    }

    protected void checkMoreButton() {
        if (null != mMoreBtn) {
            mMoreBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Defaults for subclasses: no add-file button, a voice button shown, and an actions view
     * present. onViewCreated reads the first two when building the input box.
     */
    protected boolean hasAddFile() {
        return false;
    }

    protected boolean hasShowVoiceButton() {
        return true;
    }

    protected void showSoftKeyBoard(boolean keyBoardShow) {
        if (mInputBoxHelper != null) {
            mInputBoxHelper.showSoftKeyboard(keyBoardShow);
        }
    }

    protected boolean hasActionsView() {
        return true;
    }

    /**
     * Left empty. setupActionsView calls it before binding the action bar so subclasses can set
     * the title.
     */
    protected void updateTitle() {//无实现
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean useAsHome) {
        // The action bar host calls setupActionsView with its view. Only then are mActionBarView
        // and the header buttons bound, followed by one updateHeaderView.
        return new SimpleBarConfiguration() {
            @Override
            public boolean hasActionsView() {
                return AbsFlowDetailsFragment.this.hasActionsView();
            }

            @Override
            public void setupActionsView(View view) {
                updateTitle();
                mActionBarView = (ActionBarView) view.findViewById(R.id.actionbar);
                setActionBarLeftButton();
                initActionViews(view);
            }
        };
    }

    protected void setActionBarLeftButton() {
        // The back button shows unless key_show_back is explicitly false. Missing arguments also
        // show it.
        if (getArguments() == null || getArguments().getBoolean("key_show_back", true)) {
            mActionBarView.showDefaultBackButton(0);
        } else {
            mActionBarView.hideLeftButton();
        }
    }

    protected void initActionViews(View view) {
        mBookmarkIv = (BrandingStateImageView) view.findViewById(R.id.iv_flow_book_mark);
        mBookmarkIv.setOnClickListener(this);
        mMoreBtn = (ImageView) view.findViewById(R.id.btn_more);
        mMoreBtn.setOnClickListener(this);
        mTodoTv = (TextView) view.findViewById(R.id.tv_todo);
        mTodoSwitch = (BrandingSwitch) view.findViewById(R.id.btn_switch);
        if (null != mTodoSwitch) {
            if (null != mTodoTv) {
                // The label colour starts from the switch's current state and then follows each
                // change.
                mTodoTv.setTextColor(mTodoSwitch.isChecked() ? ApplicationDelegate.getColor(R.color.flow_todo_title_enable) : ApplicationDelegate.getColor(R.color.flow_todo_title_disable));
            }
            // OnCheckedChangeListener fires for programmatic setChecked calls as well as taps, so
            // any code that sets the switch also triggers makeTodo.
            mTodoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    makeTodo(isChecked);
                    if (null != mTodoTv) {
                        mTodoTv.setTextColor(isChecked ? ApplicationDelegate.getColor(R.color.flow_todo_title_enable) : ApplicationDelegate.getColor(R.color.flow_todo_title_disable));
                    }
                }
            });
            // Runs before a user-driven toggle and clears the header holder's mNeedAlert. It
            // returns false so the switch still handles the touch and toggles.
            mTodoSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mViewHolder.mNeedAlert = false;
                    return false;
                }
            });
        }
        updateHeaderView();
    }

    @Override
    public void createImageFiles(List<ImageProcessor.BitmapInfo> bitmapInfoList) {
        Log.i(TAG, "createImageFiles");
        if (null != mPresenter) {
            mPresenter.createImageFiles(bitmapInfoList);
        }
    }

    @Override
    public void createWhiteboardFile() {
        Log.i(TAG, "createWhiteboardFile");
        if (null != mPresenter) {
            // The title is the Whiteboard string, an underscore and the local date-time. The size
            // is the app's screen width and height from getWidthAndHeight, index 0 then 1.
            String title = ApplicationDelegate.getString(R.string.Whiteboard) + "_" + DateFormatUtil.getLocalDateTimeString(getActivity());
            int[] viewPort = AndroidUtils.getWidthAndHeight(getActivity().getApplication());
            mPresenter.createWhiteboardFile(viewPort[0], viewPort[1], title);
        }
    }

    @Override
    public void uploadFile(BinderFolder targetFolder, List<String> localFilePathList) {
        Log.i(TAG, "uploadFile");
        if (null != mPresenter) {
            mPresenter.uploadFiles(targetFolder, localFilePathList);
        }
    }

    @Override
    public void createVideoFile(ImageProcessor.VideoInfo videoInfo) {
        Log.i(TAG, "createVideoFile");
        if (null != mPresenter) {
            mPresenter.createVideoFile(videoInfo);
        }
    }

    @Override
    public void createGeoLocation(ImageProcessor.BitmapInfo bitmapInfo, String title) {
        Log.i(TAG, "createGeoLocation");
        if (null != mPresenter) {
            mPresenter.createLocationFile(bitmapInfo, title);
        }
    }

    @Override
    public void createUrlFile(String filename, String url) {
        Log.i(TAG, "createUrlFile");
        if (null != mPresenter) {
            // The presenter takes the URL first and the filename second, the reverse of this
            // callback's parameter order.
            mPresenter.createUrlFile(url, filename);
        }
    }

    @Override
    public void createWebNote(String name, String url) {
        Log.i(TAG, "createWebNote");
        if (null != mPresenter) {
            // Web notes are created with both numeric arguments 0 and a null last argument. Only
            // name and URL come from the user.
            mPresenter.createWebFile(name, url, 0, 0, null);
        }
    }

    @Override
    public void onCopyBinderFiles(String targetBinderId, List<BinderFile> fileList) {
        Log.i(TAG, "onCopyBinderFiles");
        if (null != mPresenter) {
            mPresenter.copyBinderFiles(targetBinderId, fileList);
        }
    }

    @Override
    public void createRemoteDesktopFile(XeAgent agent, Entry remoteFile) {
        Log.i(TAG, "createRemoteDesktopFile");
        if (null != mPresenter) {
            mPresenter.importAgentFiles(agent, remoteFile);
        }
    }

    @Override
    public boolean onBack() {
        // Back always counts as handled. An open file selector is closed first. Otherwise the
        // whole screen closes through onClose.
        if (mShareHelper != null && mShareHelper.isFileSelectorShown()) {
            mShareHelper.hideFileSelector();
            return true;
        } else {
            onClose();
            return true;
        }
    }

    @Override
    public void reloadBinderMembers(List<BinderMember> members) {
        // Members and bots are added to the one shared adapter, so the mention list holds both.
        // Each reload reattaches it through setupMentionedPeopleAdapter.
        MentionedPeopleUtil.addBinderMembers(mentionedPeopleAdapter, members);
        setupMentionedPeopleAdapter();
    }

    @Override
    public void reloadBots(List<Bot> bots) {
        MentionedPeopleUtil.addBots(mentionedPeopleAdapter, bots);
        setupMentionedPeopleAdapter();
    }

    /**
     * In a public conversation, mentions are not wired up at all. Otherwise the same adapter
     * instance goes to the input box, the header holder and the edit box. The edit box's filtering
     * callback pushes the typed text into the adapter as its filter string.
     */
    private void setupMentionedPeopleAdapter() {
        boolean isPublicChannel = mPresenter != null && mPresenter.isPublicConversation();
        if (!isPublicChannel) {
            if (null != mInputBoxHelper) {
                mInputBoxHelper.setMentionedPeopleAdapter(mentionedPeopleAdapter);
            }
            if (null != mViewHolder) {
                mViewHolder.setMentionedPeopleAdapter(mentionedPeopleAdapter);
            }
            if (null != mEditor) {
                mEditor.setAdapter(mentionedPeopleAdapter);
                mEditor.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
                    @Override
                    public void onPerformFiltering(CharSequence text) {
                        if(mentionedPeopleAdapter != null) {
                            mentionedPeopleAdapter.setFilterString(text.toString());
                        }
                    }
                });
            }
        }
    }

    public MentionedPeopleAdapter getMentionedPeopleAdapter() {
        return mentionedPeopleAdapter;
    }

    @Override
    public void onItemClick(FlowDetailsAdapter.FlowDetailsAdapterNotificationType type, DecoratedFeed decoratedFeed, View view, Object o) {
        // Only voice-button and attachment clicks are handled here, and every other notification
        // type is ignored.
        switch (type) {
            case TYPE_BINDER_ITEM_VOICE_BUTTON_CLICKED:
                onAudioButtonClick(decoratedFeed);
                break;
            case TYPE_BINDER_ITEM_ATTACHMENTS_CLICKED:
                onAttachmentClick(decoratedFeed);
                break;
            default:
                break;
        }
    }

    private void onAttachmentClick(DecoratedFeed decoratedFeed) {
        Log.i(TAG, "onAttachmentClick: feed={}", decoratedFeed);
        if (decoratedFeed == null)
            return;

        BinderFeed feed = decoratedFeed.getOriginalFeed();
        Log.i(TAG, "onAttachmentClick: feed={}", feed);

        if (feed != null) {
            if (feed.getType() == 606) {
                if (!feed.getTodoReference().isDeleted()) {
                    List<EntityBase> attachments = feed.getAttachedFiles();
                    if (attachments != null && !attachments.isEmpty()) {
                        EntityBase entityBase = attachments.get(0);
                        if (entityBase != null) {
                            Navigator.navigateToAttachmentsPageView(getContext(), mBinderObject, (BinderTodo) mBaseObject, entityBase);
                        }
                    }
                }
            }else {
                if(!feed.getFlowReference().isDeleted()) {
                    List<EntityBase> binderFiles = feed.getAttachedFiles();
                    navigateToAttachmentPage(binderFiles);//打开附件
                }
            }
        }
    }

    /**
     * Only the first attachment is opened, and only if it is a BinderPage or BinderFile and
     * mBinderObject is set. Other entity types are ignored.
     */
    private void navigateToAttachmentPage(List<EntityBase> taskAttachments) {
        if (taskAttachments != null && !taskAttachments.isEmpty()) {
            EntityBase base = taskAttachments.get(0);
            if (mBinderObject != null && base != null) {
                if (base instanceof BinderPage || base instanceof BinderFile) {
                    Navigator.navigateToAttachmentsPageView(getContext(), mBinderObject, mFlow, base);
                }
            }
        }
    }

    protected void onAudioButtonClick(DecoratedFeed decoratedFeed) {
        // The helper may have been released in onPause, so it is built again before playing.
        if (voiceFeedHelper == null) {
            initVoiceFeedHelper();
        }
        if (voiceFeedHelper != null) {
            voiceFeedHelper.play(decoratedFeed);
        }
    }

    /**
     * 播放下一个语音消息
     */
    private void playNextAudioFeed(DecoratedFeed decoratedFeed) {
        // After a clip ends, the next feed in the adapter plays automatically only if the same
        // actor posted it, which chains a run of voice messages from one sender. Otherwise
        // rotation is unlocked, unless a recording is in progress.
        DecoratedFeed nextFeed = mAdapter.getNextFeed(decoratedFeed);
        boolean isContinuous = false;
        if (nextFeed != null && decoratedFeed != null) {
            String actorId1 = nextFeed.getOriginalFeed().getActorId();
            String actorId2 = decoratedFeed.getOriginalFeed().getActorId();
            isContinuous = TextUtils.equals(actorId1, actorId2);
        }
        if (isContinuous) {
            onAudioButtonClick(nextFeed);
        } else {
            if (!mIsRecording) {
                AndroidUtils.lockScreenRotation(false, getActivity());
            }
        }
    }

    /**
     * Stops any playing clip and always unlocks screen rotation, even when no helper exists.
     */
    public void tryToStopMediaPlayer() {
        if (voiceFeedHelper != null) {
            voiceFeedHelper.stop();
        }
        AndroidUtils.lockScreenRotation(false, getActivity());
    }

    @Override
    public void notifyItemsAdded(List<BinderFeed> feeds) {
        // New feeds are appended as given. Only after this user's own send does the list
        // smooth-scroll to the end, after 600 ms, and the flag resets at once so feeds arriving
        // later don't pull the list down.
        if (mAdapter == null)
            return;
        if (feeds != null && !feeds.isEmpty()) {
            mAdapter.addAll(feeds);
        }

        if (mIsSendByMyself) {
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount());
                }
            }, 600);
            mIsSendByMyself = false;
        }

    }

    @Override
    public void notifyItemsUpdated(List<BinderFeed> feeds) {
        // Each updated feed is passed to adapter.update one at a time.
        if (mAdapter == null)
            return;
        if (feeds != null && !feeds.isEmpty()) {
            for (BinderFeed feed : feeds) {
                mAdapter.update(feed);
            }
        }
    }

    @Override
    public void notifyItemsDeleted(List<BinderFeed> feeds) {
        if (mAdapter == null)
            return;
        // If a removed feed is the clip now playing, playback is stopped before the row goes away.
        if (feeds != null && !feeds.isEmpty()) {
            for (BinderFeed feed : feeds) {
                if (voiceFeedHelper != null && voiceFeedHelper.isCurFeedPlaying(feed)) {
                    tryToStopMediaPlayer();
                }
                mAdapter.remove(feed);
            }
        }
    }

    @Override
    public void notifyChecklistUpdate() {
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Write permission always comes from the presenter. With no presenter it is false, which hides
     * the input row and edit options.
     */
    protected boolean canWrite() {
        if (null != mPresenter) {
            return mPresenter.canWrite();
        }
        return false;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items outside group 18 skip the feed handling and go straight to super.
        int groupId = item.getGroupId();
        // 18 is the group used for the feed context menu items
        if (groupId == 18) {
            handleContextMenuItem(item);
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Looks up the feed at the menu's adapter position and caches its comment in mEditComment
     * before dispatching. The edit and immediate-delete paths need that cached comment, and copy
     * uses and then clears it.
     */
    private void handleContextMenuItem(MenuItem item) {
        ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        DecoratedFeed decoratedFeed = null;
        if (mAdapter != null) {
            decoratedFeed = mAdapter.getItem(info.position);
        }
        if(decoratedFeed == null)
            return;
        mEditComment = BinderFeedUtil.getComment(decoratedFeed.getOriginalFeed());
        switch (item.getItemId()) {
            case MENU_ID_FLOW_DELETE: // delete flow
            {
                // With enable_show_delete_message on, a confirmation dialog asks first, and its
                // positive click deletes using the objectId and itemId stored in the dialog. With
                // it off, the reply is deleted at once.
                if (Flaggr.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    showDeleteReplyConfirm(decoratedFeed.getOriginalFeed());
                } else {
                    deleteReplyFeedQuietly(decoratedFeed.getOriginalFeed());
                }
                break;
            }
            case MENU_ID_FLOW_EDIT: // edit flow
                // Editing starts only when the feed has a comment. The feed is remembered in
                // mEditFeed so sendEditText can decide how to save it.
                if (mEditComment != null) {
                    mEditFeed = decoratedFeed.getOriginalFeed();
                    mType = TYPE_EDIT_FLOW_FEED;
                    startEditMessage();
                }
                break;
            case MENU_ID_FLOW_COPY: // copy flow
                if (mEditComment != null) {
                    // The normal comment text is copied, and the cached comment is then cleared
                    // because no edit follows.
                    String content = BinderCommentUtil.getNormalComment(mEditComment);
                    ClipboardUtil.copyToClipboard(getActivity(), content);
                    mEditComment = null;
                }
                break;
            case MENU_ID_FLOW_ATTACHMENT_DELETE: // delete attachment
            {
                // Attachment deletion goes through the binder's 2FA listener when one exists. The
                // confirm dialog opens only on a true result, and an error only logs.
                ChatControllerImpl controller = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(mBinderObject.getObjectId(), "ChatController");
                if (controller != null && controller.get2FAActionListener() != null) {
                    final DecoratedFeed finalFeed = decoratedFeed;
                    controller.get2FAActionListener().onAction(mRecyclerView, new ApiCallback<Boolean>() {
                        @Override
                        public void onCompleted(Boolean result) {
                            Log.i(TAG, "AbsFlowDetailsFragment check2FA: onCompleted() called with: result = {}", result);
                            if (result) {
                                showDeleteFlowAttachmentDialog(finalFeed.getOriginalFeed().getFlowReference());
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "AbsFlowDetailsFragment check2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMessage);
                        }
                    });
                } else {
                    Log.i(TAG, "AbsFlowDetailsFragment check2FA: No 2FA required");
                    showDeleteFlowAttachmentDialog(decoratedFeed.getOriginalFeed().getFlowReference());
                }
                break;
            }
            default: {
                // Clears the cached comment before a subclass handles the remaining IDs, so
                // otherMenuHandler always sees mEditComment as null.
                mEditComment = null;
                otherMenuHandler(item, decoratedFeed);
                break;
            }
        }
    }

    protected void otherMenuHandler(MenuItem item, DecoratedFeed decoratedFeed) {
    }

    protected void deleteFlowAttachment(FlowReference flowReference) {
        mPresenter.deleteFlowAttachment(flowReference);
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        // Dialog arguments hold only objectId and itemId, so the FlowReference and BinderFeed
        // rebuilt here carry just those two fields. The chat reply delete still requires
        // mEditComment to be set, as it is after the context menu choice.
        super.onClickPositive(dialog);
        String tag = dialog.getTag();
        if ("delete_flow_attachment_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle args = dialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");

                FlowReference flowReference = new FlowReference();
                flowReference.setObjectId(objectId);
                flowReference.setId(itemId);
                deleteFlowAttachment(flowReference);
            }
        } else if ("delete_chat_reply_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle args = dialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");

                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);
                deleteReplyFeedQuietly(feed);
            }
        } else if (TAG_DELETE_BASE_OBJ.equals(tag)) {
            deleteBaseObjQuietly();
        }
    }

    /**
     * Hook for deleting the base object once the TAG_DELETE_BASE_OBJ dialog is confirmed. Empty in
     * the base class.
     */
    protected void deleteBaseObjQuietly() {
    }

    /**
     * A null reference shows nothing. The reference's object and item IDs travel in the dialog
     * extras to onClickPositive under the "delete_flow_attachment_dlg" tag.
     */
    protected void showDeleteFlowAttachmentDialog(FlowReference flowReference) {
        if (flowReference != null) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            builder.setMessage(ApplicationDelegate.getString(R.string.Are_you_sure_to_remove_this_attachment));
            builder.setPositiveButton(R.string.Delete, this);
            builder.setNegativeButton(R.string.Cancel, this);
            Bundle extras = new Bundle();
            extras.putString("objectId", flowReference.getObjectId());
            extras.putString("itemId", flowReference.getId());
            builder.setExtras(extras);
            showDialog(builder.create(),"delete_flow_attachment_dlg");
        }
    }

    /**
     * Confirmation for deleting a reply. The feed's object and item IDs are stored in the extras
     * and read back in onClickPositive under "delete_chat_reply_dlg".
     */
    protected void showDeleteReplyConfirm(BinderFeed feed) {
        if(feed == null)
            return;
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String title = ApplicationDelegate.getString(R.string.Delete_Reply);
        String msg = ApplicationDelegate.getString(R.string.Delete_your_reply);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle extras = new Bundle();
        extras.putString("objectId", feed.getObjectId());
        extras.putString("itemId", feed.getId());
        builder.setExtras(extras);
        showDialog(builder.create(),"delete_chat_reply_dlg");
    }

    protected void deleteReplyFeedQuietly(BinderFeed feed) {
        // Deletes only while a comment is cached in mEditComment and a presenter exists, and
        // clears the cache afterwards. Without a cached comment the call does nothing.
        if(mEditComment != null && mPresenter != null) {
            mPresenter.deleteTextMessage(feed);
            mEditComment = null;
        }
    }

    @Override
    public void navigateToBotAutoLink(String url) {
        // Empty URLs are ignored. A malformed URL is logged and dropped without opening anything.
        if (!TextUtils.isEmpty(url)) {
            URL navigateUrl = null;
            try {
                navigateUrl = new URL(url);
            } catch (MalformedURLException e) {
                Log.w(TAG, "navigateToBotAutoLink: invalid url {}", url);
                return;
            }
            UIDevice.openURL(getActivity(), navigateUrl);
        }
    }

    @Override
    public void notifyBaseObjectUpdate() {
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyBaseObjectDelete() {
        // A deleted base object leaves nothing to show, so the screen closes.
        onClose();
    }

    @Override
    public void showLargerFileUploadAlert() {

        // One listener instance serves as the handle for both showing and dismissing the alert. It
        // is reused while set and nulled when the alert is cancelled.
        if (largerFileAlertListener == null) {
            largerFileAlertListener = new MXAlertDialog.OnAlertDialogListener() {
                @Override
                public void onCancelled() {
                    largerFileAlertListener = null;
                }
            };
        }

        MXAlertDialog.showAlert(getActivity(), getString(R.string.Importing_is_in_progress_Large_files_or_slow_network_connection_may_cause_longer_time_to_complete_this_operation), largerFileAlertListener);
    }

    @Override
    public void dismissLargerFileAlertDialog() {
        if (largerFileAlertListener != null) {
            MXAlertDialog.dismissAlertByListener(largerFileAlertListener);
        }
    }

    @Override
    public void onWhiteboardCreatedSuccess(BinderFile binderFile) {
        // Opens the new whiteboard only when the file's first page has type 0. The binder object
        // built here carries just the flow's binder ID.
        if (mFlow!= null && binderFile != null) {
            BinderPage page = binderFile.getFirstPage();
            if (page != null && page.getType() == 0) {
                BinderObject bo = new BinderObject();
                bo.setObjectId(mFlow.getBinderId());
                Navigator.navigateToPageView(getActivity(), bo, binderFile);
            }
        }
    }

    @Override
    public void updateViewsAfterRoleChange(boolean write) {
        // Refreshes the header, input row and header holder for the new role. Losing write
        // permission also closes and discards any comment edit in progress.
        updateHeaderView();
        updateInputBox();
        if (mViewHolder != null) {
            mViewHolder.updateViewsAfterRoleChange(write);
        }
        if (!write) {
            clearEditMessage();
        }
    }

    @Override
    public void showBinderDeletedAlert() {
        // With no activity there is nothing to attach the alert to. Cancelling the alert closes
        // the screen.
        if (getActivity() == null)
            return;
        MXAlertDialog.showAlert(getContext(), getString(R.string.Msg_flow_binder_deleted), R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
            @Override
            public void onCancelled() {
                onClose();
            }
        });
    }

    @Override
    public void showUploadFileErrorDialog(int errCode, String errMsg) {
        // Only error codes 2050 (file not supported message) and 2040 (malware message) show an
        // alert. Any other code shows nothing.
        if (errCode == 2050) {
            MXAlertDialog.showAlert(getContext(), getString(R.string.file_not_support), null);
        } else if (errCode == 2040) {
            MXAlertDialog.showAlert(getContext(), getString(R.string.malware_detected), null);
        }
    }

    protected boolean isShowSoftKeyboard() {
        // True only when arg_flow_detail_show_keyboard is present and true.
        return getArguments().containsKey("arg_flow_detail_show_keyboard") && getArguments().getBoolean("arg_flow_detail_show_keyboard");
    }

    @Override
    public void onCompleteTodo(boolean complete) {
        Log.i(TAG, "onCompleteTodo");
        if (null != mPresenter) {
            mPresenter.completeTodo(complete);
        }
    }

    @Override
    public void onSetPriority() {
        Log.i(TAG, "onSetPriority");
        if (null != mPresenter) {
            // The flag is toggled: the current marked state from getPriority is inverted and sent.
            mPresenter.flagTodo(!getPriority());
        }
    }

    @Override
    public void onUpdateTodoName(String name) {
        Log.i(TAG, "onUpdateTodoName {}", name);
        if (null != mPresenter) {
            mPresenter.updateTodoName(name, getMentionedUserIds(name));
        }
    }

    @Override
    public void onUpdateTodoDes(String des) {
        Log.i(TAG, "onUpdateTodoDes {}", des);
        if (null != mPresenter) {
            mPresenter.updateTodoDes(des);
        }
    }

    @Override
    public void onDeleteAttachment(EntityBase item) {
    }

    @Override
    public void onSetAssignee() {
        // Opens the assignee picker for request code 100, which onActivityResult handles. The
        // binder ID is "" when mBinderObject isn't set yet.
        Bundle bundle = new Bundle();
        bundle.putString("binder_id", getBinderId());
        UIDevice.showAdaptiveUIForResult(getActivity(), this, 100, Navigator.getActivity(8), SelectAssigneeFragment.class.getName(), bundle);
    }

    @Override
    public void onSetReminderDate() {
        // Mirrors the due date picker: it starts on the existing reminder day with a clear button,
        // or on today without one, keeps the time of day, and forbids past days. Its tag matches
        // the lookup in onViewCreated and onCustomButtonClick.
        TodoDatePickerDialog remindDatePickerDialog = new TodoDatePickerDialog();
        final Calendar calendar = Calendar.getInstance();
        long reminderTime = getReminderTime();
        if (reminderTime > 0) {
            calendar.setTimeInMillis(reminderTime);
            Bundle args = new Bundle();
            args.putBoolean("showCustomButton", true);
            remindDatePickerDialog.setArguments(args);
        }
        remindDatePickerDialog.setOnCustomButtonListener(this);
        remindDatePickerDialog.initialize(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(year, monthOfYear, dayOfMonth);

                if (mPresenter != null) {
                    mPresenter.setRemindMe(calendar.getTimeInMillis());
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        Calendar minCalendar = Calendar.getInstance();
        minCalendar.setTime(new Date());
        remindDatePickerDialog.setMinDate(minCalendar);
        remindDatePickerDialog.show(getActivity().getFragmentManager(), "REMIND_DATE_PICKER");
    }

    @Override
    public void onChecklistClick() {
        showChecklist(mFlow);
    }

    @Override
    public void onSetDueDate() {
        showDueDatePicker();
    }

    @Override
    public void onMakeTodo(String content) {
        if (null != mPresenter) {
            mPresenter.makeTodo(content, getMentionedUserIds(content));
        }
    }

    @Override
    public void onCloseTodo() {
        if (null != mPresenter && mFlow.hasTodoFlag()) {
            mPresenter.closeTodo();
        }
    }

    @Override
    public void onAttachmentItemClick() {
        // navigate todo attachments
        TodoAttachmentsFragment fragment = new TodoAttachmentsFragment();
        // The attachments screen gets a copy of the flow as its base object and this fragment as
        // target with request code 256.
        fragment.setTargetFragment(this, 256);
        Bundle args = new Bundle();
        BinderFlowVO flowVO = new BinderFlowVO();
        flowVO.copyFrom(mFlow);
        args.putParcelable("arg_base_object", Parcels.wrap(flowVO));
        UIDevice.pushFragment(getActivity(), fragment, args, true, TodoAttachmentsFragment.TAG);
    }

    /**
     * getReminderTime and getPriority read mFlow directly and need it to be loaded.
     */
    protected long getReminderTime() {
        return mFlow.getReminderTime();
    }

    protected boolean getPriority() {
        return mFlow.isMarked();
    }

    /**
     * Returns "" until onFlowDataReady has built mBinderObject. After that it reads the binder ID
     * through the user binder.
     */
    protected String getBinderId() {
        if (mBinderObject != null) {
            return mBinderObject.getUserBinder().getBinderId();
        }
        return "";
    }

    public void makeTodo(boolean isTodo) {
        String content = "";
        if (!isTodo) {
            onCloseTodo();
        } else if (mFlow != null && !mFlow.hasTodoFlag()) {
            if (mFlow != null && !TextUtils.isEmpty(mFlow.getName())) {
                content = mFlow.getName();
                onMakeTodo(content);
            }
            mViewHolder.mTaskNameEd.requestFocus();
            mViewHolder.mTaskNameEd.setSelection(mViewHolder.mTaskNameEd.getText().length());
            AndroidUtils.showSoftKeyboard(getActivity(), mViewHolder.mTaskNameEd);
        }

        if (mViewHolder.mFlowTodoDetailLayout != null) {
            mViewHolder.mFlowTodoDetailLayout.setVisibility(isTodo ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBinderClick(View view) {
        // Asks the chat screen to open this binder through a local broadcast. It passes a copy of
        // the user binder and, when present, the flow's original feed, with arg_open_todo_detail
        // false. mBinderObject must be set.
        Intent intent = new Intent(SdkIntent.ACTION_OPEN_CHAT);
        UserBinderVO userBinderVO = new UserBinderVO();
        userBinderVO.copyFrom(mBinderObject.getUserBinder());
        intent.putExtra("UserBinderVO", Parcels.wrap(userBinderVO));
        BinderFeed feed = getOriginalFeed();
        if (feed != null) {
            BinderFeedVO feedVO = new BinderFeedVO();
            feedVO.copyFrom(feed);
            intent.putExtra("BinderFeedVO", Parcels.wrap(feedVO));
        }
        intent.putExtra("arg_open_todo_detail", false);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    protected BinderFeed getOriginalFeed() {
        // Null when no flow is loaded, in which case onBinderClick sends the broadcast without a
        // feed.
        return mFlow != null ? mFlow.getOriginalFeed() : null;
    }

    @Override
    public void updateOwnerCapTags() {
        if (null != mInputBoxHelper) {
            mInputBoxHelper.setAddButtonEnable(hasAddFile());
        }
        checkTodoSwitch(); //permission 检查Todo switch 是否生效
    }
}
