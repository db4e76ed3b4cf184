package com.belrazo.binder.ui.pageview;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.pageview.layer.PositionCommentLayer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.clip.BelrazoClipClient;
import com.belrazo.binder.ui.clip2.FloatingWindowService;
import com.belrazo.binder.ui.clip2.RecordService;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pager.CorePagerAdapter;
import com.belrazo.binder.ui.pageview.sign.SigneeListAdapter;
import com.belrazo.binder.ui.pageview.widget.OnRecordStatusListener;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;
import it.sephiroth.android.library.widget.a_2;
import java.util.ArrayList;
import org.parceler.Parcels;
import ui.widget.sheet.ActionSheet;

/**
 * Fragment for viewing binder pages. It links the presenter to the action panel and also drives
 * signing, clip recording and floating-camera flows, web-note editing and sharing.
 */
public class PagerFragmentImpl extends AbsPagerFragment implements OnActionPanelListener,
        ActionPanelCallback, a_2.d_2, PagerView, AlertDialogFragment.ViewDelegate,
        SigneeListAdapter.OnItemClickListener, BelrazoClipClient.OnRecordListener,
        FloatingWindowService.OnFloatingWindowListener, OnRecordStatusListener,
        PositionCommentLayer.PositionCommentDragListener {

    private static final String TAG = "PageView";
    private static final String DELETE_FILE_ALERT_DLG_TAG = "delete_file_alert_dlg";

    private static final int REQUEST_CODE_OVERLAY_PERMISSION = 109;
    private static final int REQUEST_CODE_SCREEN_CAPTURE = 129;

    private static final int REQUEST_CODE_START_ASSIGN_FIELDS = 139;
    private static final int REQUEST_CODE_START_DECLINE = 125;
    private static final int REQUEST_CODE_STOP_SIGN_NOW = 138;

    private static final int REQUEST_CODE_WEB_EDITOR = 102;

    final Handler uiHandler = new Handler();
    PagerPresenter presenter;
    PageDetailActionPanel actionPanel;

    private BelrazoClipClient clipClient;
    private boolean clipEnabled = false;
    private RecordService recordService;
    private PopupWindow anonymousSignCancelPopup;
    /**
     * One-shot flag that makes the next showFileDeleteDialog call return false without showing
     * anything.
     */
    private boolean deletingFile = false;
    private String[] optionLabels;
    private String[] optionValues;
    private int cameraFacing;
    private MentionedPeopleAdapter mentionAdapter;

    private ChatControllerImpl chatController;
    private ChatConfig chatConfig;

    /**
     * Non-null while the delete-file dialog is shown, which prevents a second one from being
     * stacked.
     */
    private AlertDialogFragment alertDialog;
    private LinearLayout signFieldContainer;
    private RecyclerView signeeRecycler;
    private SigneeListAdapter signeeAdapter;
    private LinearLayout bottomLayout;

    private View commentsView;

    // Animates the bar to progress * 100 when it is not there yet
    private void animateProgress(final ProgressBar progressBar, int progress) {
        // Progress is scaled by 100, so progress 3 targets 300. The bar animates from its current
        // value over 1000 ms. No animator is created when it is already at the target.
        int target = progress * 100;
        if (progressBar.getProgress() != target) {
            ValueAnimator animator = ValueAnimator.ofInt(progressBar.getProgress(), target).setDuration(1000L);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progressBar.setProgress((Integer) animation.getAnimatedValue());
                }
            });
            animator.start();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_page_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clip recording needs MediaProjection, which exists only from API 21 (Lollipop), so it is
        // disabled on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            clipEnabled = true;
        } else {
            clipEnabled = false;
        }

        this.presenter = new PagerPresenterImpl();
        this.presenter.initialize(mBinder);
        mentionAdapter = new MentionedPeopleAdapter(getActivity(), new ArrayList<>());

        // The controller is looked up by binder id. Without it, chatConfig stays null and the
        // annotation config step in onViewCreated is skipped.
        chatController = (ChatControllerImpl)
                ActionListenerManager.getInstance().getObject(mBinder.getUserBinder().getBinderId(), "ChatController");
        if (chatController != null) {
            chatConfig = chatController.getChatConfig();
        }

        optionLabels = ApplicationDelegate.getContext().getResources().getStringArray(
                R.array.signer_color);
        optionValues = ApplicationDelegate.getContext().getResources().getStringArray(
                R.array.signer_handler_color);

        // After a recreation in the middle of signing, the sign UI is rebuilt. It is posted, not
        // run inline, because actionPanel is only assigned in onViewCreated and is still null
        // here.
        if (savedInstanceState != null && mOpenedPage != null && AnnotationDataMgr.getInstance().getSignStage() != 0) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    final SignatureFile sf = ((BinderPage) mOpenedPage).getSignatureFile();
                    presenter.reloadPages(sf);
                    mPager.jumpTo(mOpenedPage);
                    actionPanel.showSignPanel(true);
                    updatePagination();
                    actionPanel.hideActionPanel();
                    actionPanel.showActionBarRightButton(false);
                    // Only stage 3 restores the sign buttons and title. The right action-bar
                    // button returns only when the status is 20 and the current signee is the
                    // local user. Other stages show it once every element is signed.
                    if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
                        if (sf.getSignStatus() == 20 &&
                                sf.getCurrentSignee() != null && sf.getCurrentSignee().getActor().isMyself()) {
                            actionPanel.showActionBarRightButton(true);
                        }
                        updateSignButtons(sf);
                        actionPanel.setTitle(sf.getName());
                    } else if (isAllElementSigned(null)) {
                        actionPanel.showActionBarRightButton(true);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated follows onViewCreated, so actionPanel is set by this point.
        if (clipEnabled && isBinderClipMode()) {
            actionPanel.showClipActionPanel(true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        commentsView = view.findViewById(R.id.layout_comments_layout);
        bottomLayout = (LinearLayout) view.findViewById(R.id.assign_fields_layout);
        signFieldContainer = (LinearLayout) view.findViewById(R.id.sign_filed_layout);
        signeeRecycler = (RecyclerView) view.findViewById(R.id.signee_recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(ApplicationDelegate.getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        signeeRecycler.setLayoutManager(manager);
        signeeAdapter = new SigneeListAdapter();
        signeeAdapter.setOnItemClickListener(this);
        signeeRecycler.setAdapter(signeeAdapter);
        initSignBar(view);

        ViewStub actionPanelStub = (ViewStub) view.findViewById(R.id.MX_ActionPanel_Stub);
        actionPanelStub.setLayoutResource(R.layout.page_detail_action_panel);
        // The action panel comes from a ViewStub, which can be inflated only once, so this must
        // run once per view.
        PageDetailActionPanel detailActionPanel = (PageDetailActionPanel) actionPanelStub.inflate().findViewById(R.id.MX_PageDetail_ActionPanel);
        // Without write permission, annotation, recording and comments are disabled. With it,
        // recording follows the clip-visibility customizer.
        if (!hasWritePermission()) {
            detailActionPanel.showPageAnnotationButtonEnabled(false, false);
            detailActionPanel.showPageRecButtonEnabled(false);
            detailActionPanel.showPageCommentsButtonEnabled(false);
        } else {
            detailActionPanel.showPageRecButtonEnabled(!MXUICustomizer.isClipForceInvisible());
        }
        actionPanel = detailActionPanel;
        actionPanel.setOnActionPanelEventListener(this);
        actionPanel.setCallback(this);
        actionPanel.setDefaultPenSize(4);
        actionPanel.setDefaultPenColor(AnnotationDataMgr.COLORS[3]);
        actionPanel.setDefaultHighlightSize(9);
        actionPanel.setDefaultHighlightColor(AnnotationDataMgr.COLORS[6]);

        actionPanel.setDefaultArrowSize(9);
        actionPanel.setDefaultArrowColor(AnnotationDataMgr.COLORS[6]);

        actionPanel.setOnRecordStatusListener(this);
        initEmojiconAutoMentionedTextView();
        actionPanel.setVideoClipEnabled(clipEnabled);

        // Apply annotation configs here
        if (chatConfig != null) {
            // This runs after the write-permission check above, so chatConfig decides the
            // annotation button's final state and can override the earlier disable.
            actionPanel.updateAnnotationTools(chatConfig.getAnnotationToolsConfig());
            actionPanel.showPageAnnotationButtonEnabled(chatConfig.isAnnotationEnabled(), false);
        }
        getCurrentItem();

        if (presenter != null) {
            // Sign colors are passed before onViewCreate so the presenter has them when it binds
            // to this view.
            presenter.setSignColors(optionLabels, optionValues);
            presenter.onViewCreate(this);
        }

        // An action sheet left over from before recreation is dismissed rather than kept attached
        // to the new view.
        Fragment fragment = getFragmentManager().findFragmentByTag("action_sheet");
        if (fragment instanceof ActionSheet) {
            ActionSheet sheet = (ActionSheet) fragment;
            sheet.dismiss();
        }
        // Each primary-page change refreshes pagination and sign state. The listener is cleared in
        // onDestroyView so it cannot reach a torn-down view.
        mPagerAdapter.setOnPrimaryItemChangedListener(new CorePagerAdapter.OnPrimaryItemChangedListener() {
            @Override
            public void onPrimaryItemChanged() {
                updatePagination();

                updateAccordingToSignStatus2();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The anonymous-sign cancel popup is dismissed while its window is still attached to this
        // view.
        if (null != anonymousSignCancelPopup && anonymousSignCancelPopup.isShowing()) {
            anonymousSignCancelPopup.dismiss();
        }
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        mPagerAdapter.setOnPrimaryItemChangedListener(null);

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Local mode is turned off before cleanup. Nulling presenter makes the later presenter !=
        // null guards in callbacks do nothing.
        if (presenter != null) {
            presenter.setLocalMode(false);
            presenter.cleanup();
            presenter = null;
        }

        // Unbinds from the record service. recordConnection is nulled, but recordService keeps its
        // reference.
        if (recordService != null) {
            getContext().unbindService(recordConnection);
            recordConnection = null;
        }

        stopFloatingCamera();
        stopFullScreenCamera(false);
        resetSignState();

        PageFeedShareHelper.getInstance().cleanup();

        if (clipClient != null) {
            clipClient.setOnRecordListener(null);
            clipClient = null;
        }
        if (actionPanel != null) {
            actionPanel.setOnActionPanelEventListener(null);
            actionPanel = null;
        }
        super.onDestroy();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_STOP_SIGN_NOW:
                if (resultCode == Activity.RESULT_OK && presenter != null) {
                    SignatureFile signatureFile = presenter.getCurrentSignFile();
                    if (signatureFile == null) {
                        return;
                    }
                    // Signing proceeds directly only when the local user is the sole signee. Any
                    // other signee list goes through field assignment first.
                    if (signatureFile.getOrderedSignees().size() == 1 && ((BinderSignee) signatureFile.getOrderedSignees().get(0)).getActor().isMyself()) {
                        startSignNow(signatureFile);
                    } else {
                        startAssignFields(presenter.getCurrentSignFile());
                    }
                }
                break;
            case REQUEST_CODE_START_DECLINE:
                // On RESULT_OK the decline reason is read from data under KEY_DECLINE_REASON. It
                // may be null if absent.
                if (resultCode == Activity.RESULT_OK) {
                    String reason = data.getStringExtra("KEY_DECLINE_REASON");
                    if (presenter != null) {
                        presenter.declineSign(presenter.getCurrentSignFile(), reason);
                    }
                }
                break;
            case REQUEST_CODE_START_ASSIGN_FIELDS:
                if (resultCode == Activity.RESULT_OK) {
                    updateSignees(true);
                    adjustPagerTopMargin();
                    onEditMode(true);
                    initSignResources();
                    presenter.initSign(presenter.getCurrentSignFile(), new SignInitCallback(this));
                }
                break;
            case REQUEST_CODE_WEB_EDITOR:
                // The web-editor lock taken in openWebEditor is released here on every result,
                // including cancel. bpVO stays null when no "entity" extra comes back.
                if (presenter != null) {
                    BinderPage bpVO = null;
                    if (null != data) {
                        Object p = Parcels.unwrap(data.getParcelableExtra("entity"));
                        if (p instanceof BinderPageVO) {
                            bpVO = new BinderPage();
                            bpVO.setId(((BinderPageVO) p).getItemId());
                            bpVO.setObjectId(((BinderPageVO) p).getObjectId());
                        }
                    }
                    presenter.lockWebEditor(bpVO, "", false);
                    if (resultCode == Activity.RESULT_OK && "com.belrazo.action.UPDATE_WEB_NOTE".equals(data.getAction())) {
                        Uri webNoteUri = data.getData();
                        if (null != webNoteUri) {
                            String newFile = FileUriParser.uriToCacheFilepath(getActivity(), webNoteUri);
                            presenter.updateWebNote(bpVO, newFile);
                        }
                    }
                }
                break;
            case REQUEST_CODE_OVERLAY_PERMISSION:
                // resultCode is not consulted here. The overlay permission is read back from
                // Settings, and Settings.canDrawOverlays needs API 23, hence the M guard.
                if (AndroidUtils.isAndroidM()) {
                    if (Settings.canDrawOverlays(getContext())) {
                        Log.i(TAG, "REQUEST_CODE_OVERLAY_PERMISSION is granted!");
                        actionPanel.setFloatingCameraEnabled(true);
                        startFloatingCamera(cameraFacing);
                    } else {
                        Log.w(TAG, "REQUEST_CODE_OVERLAY_PERMISSION, not granted!!");
                        actionPanel.setFloatingCameraEnabled(false);
                    }
                }
                break;
            case REQUEST_CODE_SCREEN_CAPTURE:
                if (resultCode != Activity.RESULT_OK) {
                    Log.w(TAG, "REQUEST_CODE_SCREEN_CAPTURE: request declined");
                    return;
                }

                // The projection is used only if the record service is already bound. Otherwise
                // the granted capture is dropped and recording does not start.
                if (recordService != null) {
                    MediaProjectionManager mpm = (MediaProjectionManager) getContext().
                            getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                    MediaProjection mp = mpm.getMediaProjection(resultCode, data);
                    recordService.setMediaProject(mp);
                    doRecord(true);
                }
                break;
        }
    }

    @Override
    public void notifyPagerEmpty() {
        onPageCloseClick(null);
    }

    public void notifyFileUpdated(BinderFile file) {
        PageFragment pf = getPrimaryFragment();
        if (pf != null) {
            pf.notifyFileUpdated(file);
        }

        if (presenter != null) {
            presenter.checkLockedFile(file);
        }
    }

    /**
     * deletingFile suppresses the dialog exactly once: the flag is consumed and false is returned.
     * While alertDialog is non-null, repeat calls show nothing new but still return true.
     */
    public boolean showFileDeleteDialog() {
        if (deletingFile) {
            deletingFile = false;
            return false;
        }

        if (alertDialog == null) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            builder.setMessage(ApplicationDelegate.getString(R.string.This_file_has_been_deleted_its_not_available_anymore));

            builder.setPositiveButton(R.string.OK, this);
            builder.setOnDismissListener(this);
            alertDialog = builder.create();
            showDialog(alertDialog, DELETE_FILE_ALERT_DLG_TAG);
        }
        return true;
    }

    @Override
    public void onDismiss(AlertDialogFragment fragment) {
        // Only dismissal of the delete-file dialog clears alertDialog and closes the view, so
        // showFileDeleteDialog can build a fresh one later.
        String tag = ((DialogFragment) fragment).getTag();
        if (DELETE_FILE_ALERT_DLG_TAG.equals(tag)) {
            alertDialog = null;
            closeView();
        }
    }

    @Override
    public void onPagePublicViewUrlRequestSuccess(BinderPage page, String url, String summary, String imgUrl) {
        if (presenter != null) {
            ChatControllerImpl chatController = (ChatControllerImpl) ActionListenerManager.getInstance().
                    getObject(page.getBinderId(), "ChatController");
            // A host-registered share listener takes precedence. When present, it gets the URL and
            // image and the built-in share options are skipped.
            if (chatController != null && chatController.getShareActionListener() != null) {
                chatController.getShareActionListener().onAction(null,
                        new ShareData(url, imgUrl));
                return;
            }
            // The helper is a shared singleton, so it is cleaned before being given this
            // presenter, activity and source.
            PageFeedShareHelper.getInstance().cleanup();
            PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) presenter);
            PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
            PageFeedShareHelper.getInstance().setSource(page);
            // Annotation sharing is offered only when the page has at least one element.
            boolean hasAnno = ((PageElementsDataProvider) presenter).getPageElements(page).size() > 0;
            PageFeedShareHelper.getInstance().showShareOptions(true, hasAnno,
                    url, 1);
        }
    }

    @Override
    public void onPagePublicViewUrlRequestFailed(int errCode,
                                                 String errorMsg) {
        if (presenter != null) {
            presenter.handleShareResourceFailed(errCode, errorMsg);
        }
    }

    @Override
    public void onResourcePublicViewUrlRequestSuccess(BinderFile file, String url, String summary, String imgUrl) {
        if (presenter != null) {
            // The presenter may consume the share itself, in which case no share options appear.
            if (presenter.handleShareResource(url, summary, imgUrl)) {
                return;
            }
            PageFeedShareHelper.getInstance().cleanup();
            PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) presenter);
            PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
            PageFeedShareHelper.getInstance().setSource(file);
            // Signature files never offer annotation sharing. The last argument is 2 here, 3 for
            // other files and 1 for pages.
            if (file instanceof SignatureFile) {
                PageFeedShareHelper.getInstance().showShareOptions(true, false,
                        url, 2);
            } else {
                boolean hasAnno = BinderFileUtil.hasAnnotations((PageElementsDataProvider) presenter, file);
                PageFeedShareHelper.getInstance().showShareOptions(true, hasAnno,
                        url, 3);
            }
        }
    }

    @Override
    public void onResourcePublicViewUrlRequestFailed(int errCode, String errorMsg) {
        // The toast appears only when the presenter exists and does not handle the failure itself.
        if (presenter != null && !presenter.handleShareResourceFailed(errCode, errorMsg)) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Resource_are_not_ready_for_sharing_Please_try_again);
        }
    }

    @Override
    public void showRotatePageConfirm(BinderPage page) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(R.string.Rotate_Page_Warning);

        builder.setPositiveButton(android.R.string.ok, this);
        builder.setNegativeButton(R.string.Cancel);
        // Only the item id and object id travel with the dialog, wrapped as a BinderPageVO under
        // "entity". That is the same key the web-editor result is read from.
        Bundle pageData = new Bundle();
        BinderPageVO pvo = new BinderPageVO();
        pvo.setItemId(page.getId());
        pvo.setObjectId(page.getObjectId());
        pageData.putParcelable("entity", Parcels.wrap(pvo));
        builder.setExtras(pageData);
        showDialog(builder.create(), "rotate_page_dlg");
    }

    @Override
    public void refreshTitle() {
        updatePageTitle(getCurrentPage());
    }

    @Override
    public void onBinderTodoRequestSuccess() {
        UIDevice.showLongToast(getActivity(), R.string.New_To_Do_added);
    }

    @Override
    public void onBinderTodoRequestFailed(int errorCode, String errorMsg) {
    }

    @Override
    public void onBinderPageCopyRequestSuccess(UserBinder dstBinder) {
        notifyCopyFileListener(dstBinder, true);
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
    }

    @Override
    public void onBinderPageCopyRequestFailed(int errorCode, String errorMsg) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_copy);
    }

    @Override
    public void onBinderFileCopyRequestSuccess(UserBinder binder) {
        notifyCopyFileListener(binder, true);
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
    }

    @Override
    public void onBinderFileCopyRequestFailed(int errorCode, String errorMsg) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_copy);
    }

    @Override
    public void openWebEditor(BinderPage page, String filepath) {
        if (presenter != null) {
            presenter.lockWebEditor(page, filepath, true);
        }
    }
}
