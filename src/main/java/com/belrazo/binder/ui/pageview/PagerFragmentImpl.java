package com.belrazo.binder.ui.pageview;
import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.am.svg.SvgElement;
import com.google.android.cameraview.CameraView;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.layer.PositionCommentLayer;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PdfViewFragment;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingButtonWithBorder;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.file.SelectFilesFragment;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import com.belrazo.binder.ui.clip.BelrazoClipClient;
import com.belrazo.binder.ui.clip.BelrazoClipClientImplForL;
import com.belrazo.binder.ui.clip2.FloatingWindowService;
import com.belrazo.binder.ui.clip2.RecordService;
import com.belrazo.binder.ui.clip2.VideoClipClientImpl;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.FileInfoFragment;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.files.sign.DeclineSignReasonFragment;
import com.belrazo.binder.ui.files.sign.SignStatusFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.page.image.ImagePageContainer;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.binder.ui.pager.CorePagerAdapter;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolsFragment;
import com.belrazo.binder.ui.pageview.preview.SaveClipFragment;
import com.belrazo.binder.ui.pageview.sign.MXSignActivity;
import com.belrazo.binder.ui.pageview.sign.SelectSignersFragment;
import com.belrazo.binder.ui.pageview.sign.SignFieldButton;
import com.belrazo.binder.ui.pageview.sign.SignSendFragment;
import com.belrazo.binder.ui.pageview.sign.SignatureInitialsFragment;
import com.belrazo.binder.ui.pageview.sign.SigneeListAdapter;
import com.belrazo.binder.ui.pageview.widget.OnRecordStatusListener;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.ImageResizer;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.londatiga.android.ActionItem;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.parceler.Parcels;
import ui.widget.sheet.ActionSheet;

/**
 * Pager screen for binder pages. It drives clip recording, signing state in AnnotationDataMgr, and
 * the per-page actions of rename, delete, share, copy and to-do.
 *
 * Fragment for viewing binder pages. It links the presenter to the action panel and also drives
 * signing, clip recording and floating-camera flows, web-note editing and sharing.
 *
 * Page viewer screen that turns action panel, recording, camera and page menu events into calls on
 * the primary page fragment, the presenter and the floating camera service.
 *
 * Pager fragment that hosts the page views and routes action-panel, sign, assign-field, comment
 * and recording callbacks to the presenter and the primary page fragment.
 */
public class PagerFragmentImpl extends AbsPagerFragment implements OnActionPanelListener, ActionPanelCallback,
        AdapterView.OnItemClickListener, PagerView, AlertDialogFragment.ViewDelegate, SigneeListAdapter.OnItemClickListener,
        BelrazoClipClient.OnRecordListener, FloatingWindowService.OnFloatingWindowListener,
        OnRecordStatusListener, PositionCommentLayer.PositionCommentDragListener {
    /**
     * Log tag; most log calls in this class pass the literal "PageView", which is the same string.
     */
    public static final String TAG = "PageView";
    /**
     * Created in onCreate and set to null in onDestroy. Callbacks and posted tasks can run after
     * destroy, so most uses check for null first.
     */
    PagerPresenter presenter;
    /**
     * Inflated from a ViewStub in onViewCreated and set to null in onDestroy. onResume, onPause
     * and several sign helpers use it without a check, so they rely on the view having been
     * created.
     */
    PageDetailActionPanel actionPanel;

    /**
     * Holds the "file deleted" alert while it is showing, so repeated calls to
     * showFileDeleteDialog open at most one. onDismiss clears it when that dialog closes.
     */
    private AlertDialogFragment alertDialog;

    /**
     * Has the same value as REQUEST_CODE_WEB_EDITOR, so any result for 102 is handled by the
     * REQUEST_CODE_WEB_EDITOR case in onActivityResult.
     */
    public static final int REQUEST_CODE_CHOOSE_WEB_NOTE = 102;
    /**
     * Set to true when the user confirms a delete in this screen. The next showFileDeleteDialog
     * call clears it and returns false without an alert, so a deletion the user started is not
     * reported back to them as a removed file.
     */
    private boolean deletingFile = false;
    /**
     * Rebuilt each time recording permissions are granted in doRecord(true): VideoClipClientImpl
     * for full-screen capture, otherwise BelrazoClipClientImplForL. Cleared in onDestroy after its
     * listener is detached.
     */
    private BelrazoClipClient clipClient;
    /**
     * Set by recordConnection once RecordService connects. The screen-capture result in
     * onActivityResult uses it only when it is non-null.
     */
    private RecordService recordService;
    /**
     * Set to true when onPageRecordClick binds RecordService, so onDestroy unbinds only when a
     * bind was made and does it at most once.
     */
    private boolean recordBound = false;
    private boolean clipRecording = false;

    /**
     * Signer colours and signer handler colours, both read from string arrays. A signee's list
     * position indexes both arrays, so each array needs at least as many entries as there are
     * signees.
     */
    private String[] optionLabels;
    private String[] optionValues;
    /**
     * Chosen by onStartCamera (false) or onStartFullScreenCamera (true), and read after the camera
     * permission is granted to pick the floating or the full-screen camera.
     */
    private boolean fullScreenCamera = false;
    /**
     * Connection to RecordService. A connection that arrives after the activity is gone is only
     * logged and is not stored. onDestroy sets this field to null after unbinding.
     */
    private ServiceConnection recordConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.i(TAG, "onServiceConnected");
            if (getActivity() == null) {
                Log.w(TAG, "onServiceConnected: activity is destroyed!");
                return;
            }
            // RecordService returns its RecordBinder from onBind, so the cast gives access to the
            // running service.
            RecordService.RecordBinder rb = (RecordService.RecordBinder) binder;
            recordService = rb.getRecordService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected");
            recordService = null;
        }
    };
    /**
     * Set while FloatingWindowService is connected and cleared when it disconnects.
     * isFloatingCameraOpened and getFloatingCameraFacing read it.
     */
    private FloatingWindowService floatingService;
    /**
     * Created on the first floating-camera start and reused after that. stopFloatingCamera unbinds
     * with it and sets it to null, so a non-null value means a bind is outstanding.
     */
    private ServiceConnection floatingConnection;
    private String pendingClipPath;
    /**
     * Value from VideoCaptureSource.getValue(). It is kept here because the camera is opened only
     * after an asynchronous permission or overlay prompt.
     */
    private int cameraFacing;
    /**
     * Preview of the current camera, from the floating service or the full-screen panel.
     * bindCameraView pushes it to the clip client so the recording follows the camera that is
     * showing.
     */
    private CameraView cameraView = null;
    /**
     * The page shown when recording started. onRecordStopped passes it to SaveClipFragment, even
     * if the user has moved to another page since.
     */
    private EntityBase recordPage;
    /**
     * reference to the subview containing the signbar
     */
    private ConstraintLayout contentLayout;
    private BrandingButtonWithBorder signDoneButton;
    private View commentsView;
    /**
     * Input for a new position comment. Its view tag holds a Bundle with binderId, pageId and the
     * x/y position, set by addPositionComment and updated by onDragChanged.
     */
    private EmojiconAutoMentionedTextView commentInput;
    private MentionedPeopleAdapter mentionedPeopleAdapter;
    private View commentInputContainer;
    /**
     * Looked up by binder id in ActionListenerManager in onCreate. chatConfig stays null when no
     * controller is registered, and every check against it then places no extra limit on e-sign,
     * sharing, download, deletion or position comments.
     */
    private ChatControllerImpl chatController;
    private ChatConfig chatConfig;
    /**
     * Popup offered to anonymous signers who close or cancel. onClick dismisses it for its
     * buttons, and onDestroyView dismisses it if it is still showing.
     */
    private PopupWindow anonymousSignCancelPopup;

    /**
     * Created with no Looper argument, so it posts to the thread that constructed the fragment.
     * Work is posted here when it needs the primary page fragment that the pager sets later.
     */
    final Handler uiHandler = new Handler();

    private boolean cameraDragging;
    // current camera state
    private int cameraState = 0;

    /**
     * Row of draggable field buttons. setupSignFields rebuilds it each time a signee is selected.
     */
    private LinearLayout signFieldContainer;
    private RecyclerView signeeRecycler;
    private SigneeListAdapter signeeAdapter;

    /**
     * reference to the textview showing the progress, f.e. "3/15"
     */
    private TextView signProgressText;

    /**
     * reference to the progressbar
     */
    private ProgressBar progressBar;

    /**
     * reference to the textview showing the "x amount of items left to sign"
     */
    private TextView signItemsTips;
    /**
     * Assign-fields area. updateSignees shows it when the sign file has signees, and doneSign and
     * navigateToViewSignFileAfterAssignField hide it.
     */
    private LinearLayout bottomLayout;
    /**
     * Field buttons are kept in fields so notifyFieldStateChange can re-enable the one that was
     * disabled when its drag started.
     */
    private SignFieldButton signFieldButtonOne;
    private SignFieldButton signFieldButtonThree;
    private SignFieldButton checkboxButton;
    private SignFieldButton initialsButton;
    private SignFieldButton dateButton;

    /**
     * Set in onCreate to true only on API 21 and later. doRecord returns at once when it is false.
     */
    private boolean clipEnabled = false;
    /**
     * The creator's full name, set whenever a sign file is loaded. showFileWasDeletedError names
     * the creator only when this is not empty, otherwise it falls back to the generic deleted-file
     * dialog.
     */
    private String actorFullName;

    /**
     * reference to the main button on the sign bar
     */
    private BrandingButtonWithBorder brandingButton;
    /**
     * True from a field button's long press until notifyFieldStateChange. setupSignFields ignores
     * requests while it is set, so the row is not rebuilt under an active drag.
     */
    private boolean fieldDragging;

    private static final String DELETE_FILE_ALERT_DLG_TAG = "delete_file_alert_dlg";

    /**
     * startFloatingCamera sends the overlay settings screen with the literal 109, which matches
     * this code.
     */
    private static final int REQUEST_CODE_OVERLAY_PERMISSION = 109;
    /**
     * startRecord requests screen capture with the literal 129, which matches this code.
     */
    private static final int REQUEST_CODE_SCREEN_CAPTURE = 129;

    /**
     * startSignNow launches the signature/initials screen with 139. An OK result starts assigning
     * fields and signing here.
     */
    private static final int REQUEST_CODE_START_ASSIGN_FIELDS = 139;
    /**
     * onClick's decline button launches DeclineSignReasonFragment with 125. An OK result sends the
     * reason to presenter.declineSign.
     */
    private static final int REQUEST_CODE_START_DECLINE = 125;
    /**
     * toChooseSignee launches SelectSignersFragment with 138. An OK result goes on to sign-now or
     * to field assignment.
     */
    private static final int REQUEST_CODE_STOP_SIGN_NOW = 138;

    private static final int REQUEST_CODE_WEB_EDITOR = 102;
    private MentionedPeopleAdapter mentionAdapter;

    /**
     * Tells a registered chat controller about a successful copy by wrapping the destination
     * binder in a ChatImpl. It does nothing when the copy failed, or when no controller or
     * listener is registered for the current binder.
     */
    private void notifyCopyFileListener(UserBinder userBinder, boolean isSuccess) {
        ChatControllerImpl chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(
                mBinder.getUserBinder().getBinderId(), "ChatController");
        if (chatController != null && chatController.getCopyFileEventListener() != null && isSuccess) {
            chatController.getCopyFileEventListener().onEvent(new ChatImpl(userBinder));
        }
    }

    /**
     * E-sign is offered when the presenter supports it for the current page and, if a chat config
     * exists, that config also enables it.
     */
    private boolean isESignSupported() {
        boolean supported = presenter.isSignSupported(getCurrentPage());
        if (chatConfig != null) {
            supported = supported && chatConfig.isESignEnabled();
        }
        return supported;
    }

    /**
     * False while there is no presenter, that is, before onCreate and after onDestroy.
     */
    private boolean canWrite() {
        return presenter != null && presenter.canWrite();
    }

    /**
     * Needs write access through the presenter, the enable_position_comment flag, and a chat
     * config that is either absent or allows position comments.
     */
    private boolean isPositionCommentAvailable() {
        return canWrite() &&
                Flaggr.getInstance().isEnabled(R.bool.enable_position_comment) &&
                (chatConfig == null || chatConfig.isPositionCommentEnabled());
    }

    /**
     * Turns position comments on or off on the primary page and sets this class as the drag
     * listener of an image page, so onDragChanged and onPositionChanged receive its events. Losing
     * write access also closes any comment input still open.
     */
    private void refreshPositionComment() {
        if (mPagerAdapter != null && mPagerAdapter.getPrimaryItem() != null) {
            ((PageFragment) mPagerAdapter.getPrimaryItem()).setPositionCommentEnable(isPositionCommentAvailable());
            if (getPrimaryFragment().getPageContainer() instanceof ImagePageContainer) {
                ((ImagePageContainer) getPrimaryFragment().getPageContainer()).setPositionCommentDragListener(this);
            }
        }

        if (!canWrite()) {
            doneCreatePositionComments();
        }
    }

    /**
     * Runs only once per arguments bundle, because the key is removed before acting, so later page
     * selections do not open the comment flow again. The flow opens only when the opened page is
     * the current page, or when no page was opened, in which case the presenter's sign file is
     * used.
     */
    private void openFlowFromArguments() {
        final Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("autoEnableComment")) {
            boolean autoEnableComment = arguments.getBoolean("autoEnableComment", false);
            arguments.remove("autoEnableComment");
            EntityBase openedPage = getOpenedPage();
            EntityBase currentPage = getCurrentPage();
            Log.i(TAG, "openFlow: openedPage={}", openedPage);
            if (autoEnableComment) {
                if (openedPage != null && openedPage.equals(currentPage)) {
                    presenter.preNavigateToFlow(openedPage, arguments, true);
                } else if (openedPage == null) {
                    presenter.preNavigateToFlow(presenter.getCurrentSignFile(), arguments, true);
                } else {
                    Log.e(TAG, "openFlow: the opened page is not current page!");
                }
            }
        }
    }

    /**
     * Picks the entity that comments and bookmarks apply to: the presenter's sign file in stage 3,
     * otherwise the current page, falling back to the page the screen was opened with.
     */
    private EntityBase resolveActiveEntity() {
        EntityBase entity = null;
        if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
            // in this sign stage the current sign file is used
            if (presenter != null) {
                entity = presenter.getCurrentSignFile();
            }
        } else {
            entity = getCurrentPage();
            if (entity == null) {
                entity = mOpenedPage;
            }

            if (entity instanceof BinderFile) {
                BinderFile file = (BinderFile) entity;
                BinderResource resource = file.getOriginalResource();
                // A file whose original resource has status 20 and that has no first page resolves
                // to null, so callers such as onPageCommentsClick skip it.
                if (resource != null && (resource.getStatus() == 20)) {
                    if (file.getFirstPage() == null) {
                        // nothing to open for such a file without pages
                        entity = null;
                    }
                }
            }
        }
        return entity;
    }

    /**
     * True when the page has a non-empty geo address; onPageMoreClick uses it to decide whether to
     * offer "copy address".
     */
    private boolean hasGeoLocation(BinderPage page) {
        String geoAddress = BinderPageUtil.getGeoLocationAddress(page);
        return !TextUtils.isEmpty(geoAddress);
    }

    /**
     * File menu shown in stage 3 (viewing a sign file). Item ids match those in
     * handleSignMenuItem, and the sign status of the file decides which items appear.
     */
    private void showFileOptionsMenu(View view) {
        SignatureFile file = presenter.getCurrentSignFile();
        List<ActionItem> options = new ArrayList<>();
        options.add(new ActionItem(-10, R.string.File_Info));
        // Rename and delete use hasWritePermission here, while the status-30 branch checks
        // canWrite() through the presenter.
        boolean canWrite = hasWritePermission();
        boolean shareEnabled = presenter != null && presenter.hasShareOption();
        if (chatConfig != null) {
            shareEnabled = shareEnabled && chatConfig.isShareFileEnabled();
        }
        // Download needs either no chat config or one that enables it, and also the
        // WRITE_EXTERNAL_STORAGE permission declared in the app manifest.
        boolean downloadEnabled = chatConfig == null || chatConfig.isDownloadEnabled();
        downloadEnabled = downloadEnabled &&
                UIDevice.isPermissionDeclared(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE");
        boolean deleteEnabled = isFileDeletable(file);
        // Statuses 0 and 40 always list sign activities. Status 30 adds Share and Download when
        // the file has a converted PDF. Status 20 lists activities only when someone other than
        // the user is the current signee. Any other status leaves only File Info.
        switch (file.getSignStatus()) {
            case 0:
            case 40:
                options.add(new ActionItem(12, R.string.Sign_Activities));
                if (canWrite && file.getCreator().isMyself()) {
                    // only the creator may rename or delete
                    options.add(new ActionItem(5, R.string.Rename_File));
                    if (deleteEnabled) {
                        // Delete is offered when there is no presenter, when the owner has no
                        // delegate, or when the user is the delegate or the owner.
                        if (presenter == null || !presenter.ownerHasDelegate() || (presenter != null && presenter.isDelegateOrOwner())) {
                            options.add(new ActionItem(4, R.string.Delete_File));
                        }
                    }
                }
                break;
            case 30:
                options.add(new ActionItem(12, R.string.Sign_Activities));
                if (canWrite() && !mBinder.isAnonymousBinder()) {
                    if (shareEnabled && file != null && file.getConvertedPdf() != null) {
                        options.add(new ActionItem(0, R.string.Share));
                    }
                    if (downloadEnabled && file != null && file.getConvertedPdf() != null) {
                        options.add(new ActionItem(11, R.string.Download));
                    }
                }
                break;
            case 20:
                if (file.getCurrentSignee() != null && !file.getCurrentSignee().getActor().isMyself()) {
                    options.add(new ActionItem(12, R.string.Sign_Activities));
                }
                if (canWrite && file.getCreator().isMyself()) {
                    // only the creator may rename or delete
                    options.add(new ActionItem(5, R.string.Rename_File));
                    if (deleteEnabled) {
                        if (presenter == null || !presenter.ownerHasDelegate() || (presenter != null && presenter.isDelegateOrOwner())) {
                            options.add(new ActionItem(4, R.string.Delete_File));
                        }
                    }
                }
                break;
            default:
                break;
        }

        // Each ActionItem's a() value becomes the menu item id, and its b() value the item text.
        PopupMenu popup = new PopupMenu(getActivity(), view);
        for (int i = 0; i < options.size(); i++) {
            ActionItem action = options.get(i);
            popup.getMenu().add(0, action.a(), 0, action.b());
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                handleSignMenuItem(item.getItemId());
                return false;
            }
        });
        popup.show();
    }

    /**
     * Returns true when no expiry is configured (-1 or less). Otherwise the object must be a file
     * or page created no more than the configured number of milliseconds ago: with a limit of
     * 3600000, a file created 3600001 ms ago can no longer be deleted. Any other object type
     * returns false.
     */
    private boolean isFileDeletable(Object file) {
        int deleteFileExpireTime = -1;
        if (chatConfig != null) {
            deleteFileExpireTime = chatConfig.getFileDeleteExpireTime();
        }
        if (deleteFileExpireTime <= -1) return true;

        if (file instanceof DecoratedFile) {
            return System.currentTimeMillis() - ((DecoratedFile) file).getCreatedTime() <= deleteFileExpireTime;
        } else if (file instanceof BinderFile) {
            return System.currentTimeMillis() - ((BinderFile) file).getCreatedTime() <= deleteFileExpireTime;
        } else if (file instanceof BinderPage) {
            return System.currentTimeMillis() - ((BinderPage) file).getCreatedTime() <= deleteFileExpireTime;
        }
        return false;
    }

    /**
     * Menu ids are the ones onPageMoreClick adds to its ActionItems. Ids with no case are ignored.
     */
    private void handlePageMenuItem(int menuId) {
        switch (menuId) {
            case -10:
                openCurrentFileInfo();
                break;
            case 0:
                shareEntity(getCurrentPage());
                break;
            // Copy works on whole files: a page is replaced by its file, and a page with no file
            // leads to a null, which chooseCopyDestination ignores.
            case 1: {
                EntityBase page = getCurrentPage();
                BinderFile binderFile = null;
                if (page instanceof BinderPage) {
                    binderFile = ((BinderPage) page).getFile();
                } else if (page instanceof BinderFile) {
                    binderFile = (BinderFile) page;
                }
                chooseCopyDestination(binderFile);
                break;
            }
            case 2: {
                EntityBase page = getCurrentPage();
                if (page instanceof BinderPage) {
                    rotatePage((BinderPage) page);
                }
                break;
            }
            case 3:
                saveToAlbum(getCurrentPage());
                break;
            case 4:
                showDeleteDialog(getCurrentPage());
                break;
            case 5:
                showRenameDialog(getCurrentPage());
                break;
            case 8:
                showPrimaryOriginalImage();
                break;
            case 9:
                showAddToDoDialog(getCurrentPage());
                break;
            case 10:
                // The cast holds because onPageMoreClick adds id 10 only for a BinderPage with a
                // geo address.
                BinderPageUtil.onCopyAddress((BinderPage) getCurrentPage());
                break;
            case 11:
                downloadCurrentFile();
                break;
            default:
                break;
        }
    }

    /**
     * Ids are the ones showFileOptionsMenu adds. Each action targets the presenter's sign file
     * rather than the current page.
     */
    private void handleSignMenuItem(int menuId) {
        switch (menuId) {
            case -10:
                openCurrentFileInfo();
                break;
            case 0:
                shareEntity(presenter.getCurrentSignFile());
                break;
            case 4:
                showDeleteDialog((EntityBase) presenter.getCurrentSignFile());
                break;
            case 5:
                showRenameDialog((EntityBase) presenter.getCurrentSignFile());
                break;
            case 11:
                downloadCurrentFile();
                break;
            case 12:
                // Opens the sign-status screen for the sign file. The file and binder travel as
                // parceled VOs added to a copy of this fragment's arguments.
                BinderFileVO fileVO = new BinderFileVO();
                fileVO.copyFrom(presenter.getCurrentSignFile());
                fileVO.setSignFile(true);
                Bundle bundle = new Bundle(getArguments());
                bundle.putParcelable("BinderFileVO", Parcels.wrap(fileVO));
                UserBinderVO userBinderVO = new UserBinderVO();
                userBinderVO.copyFrom(mBinder.getUserBinder());
                bundle.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));
                UIDevice.showAdaptiveUI(this.getContext(), Navigator.getActivity(8),
                        SignStatusFragment.class, bundle);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the camera only after the permission helper reports every requested permission
     * granted. fullScreenCamera and cameraFacing must already be set, which onStartCamera and
     * onStartFullScreenCamera do before calling here.
     */
    private void requestCameraPermissionAndOpen() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        mPermissionHelper.checkAndRequestPermissions(activity, 20210,
                new PermissionHelper.ResultListener() {
                    @Override
                    public void onAllPermissionsGranted(int requestCode) {
                        Log.i(TAG, "startFullscreenCamera: CAMERA permission is granted.");
                        if (fullScreenCamera) {
                            startFullScreenCamera(cameraFacing);
                        } else {
                            startFloatingCamera(cameraFacing);
                        }
                    }
                });
    }

    /**
     * Moves on to the final assign step only when the presenter confirms that the fields can be
     * completed; otherwise it shows an alert telling the user to add fields for their signers.
     */
    private void confirmAssignFields() {
        if (presenter != null) {
            if (presenter.checkCanDoneAssignField()) {
                confirmAssignFieldDone();
            } else {
                MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                        ApplicationDelegate.getString(R.string.Add_fields_for_your_signers),
                        ApplicationDelegate.getString(R.string.Fields_show_your_signers_where_to_sign_or_enter_information),
                        R.string.Dismiss, null);
            }
        }
    }

    /**
     * Asks for confirmation, rechecks the network, then submits the file of the primary page: a
     * BinderPage is resolved to its file, and a BinderFile is used as it is.
     */
    private void confirmSaveAndSubmit() {
        MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(), null,
                getString(R.string.Do_you_want_to_save_and_submit),
                R.string.Submit, R.string.Cancel, new MXAlertDialog.OnConfirmDialogListener() {
                    @Override
                    public void onConfirmed() {
                        if (!AndroidUtils.checkNetwork(ApplicationDelegate.getContext())) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    AndroidUtils.checkNetwork(ApplicationDelegate.getContext());
                                }
                            });
                            return;
                        }
                        if (presenter != null) {
                            EntityBase entity = getPrimaryFragment().getPage();
                            if (entity instanceof BinderPage) {
                                presenter.onSignConfirm(((BinderPage) entity).getFile());
                            } else if (entity instanceof BinderFile) {
                                presenter.onSignConfirm((BinderFile) entity);
                            }
                        }
                    }

                    @Override
                    public void onCancelled() {
                    }
                });
    }

    /**
     * When the element is on another page, it deselects the current element, jumps to that page
     * and selects the element in a posted task, after the new page has become the primary
     * fragment. On the same page it reselects at once.
     */
    private void jumpToSignatureElement(final BinderSignatureElement element) {
        // jump to that page and select the element there
        final BinderPage page = presenter.getPageByElement(element);
        if (!page.equals(getCurrentPage())) {
            getPrimaryFragment().doneSelectedElement();
            mPager.jumpTo(page);
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Resets the page's extra zoom/pan matrix before selecting, so the selected
                    // element is not looked for at a zoom left over from an earlier page.
                    getPrimaryFragment().resetSuppMatrix();
                    getPrimaryFragment().selectElementById(element.getId());
                }
            });
        } else {
            getPrimaryFragment().doneSelectedElement();
            getPrimaryFragment().selectElementById(element.getId());
        }
    }

    /**
     * Shows the name of the page's file, or of the file itself, as the panel title. An unknown
     * name becomes an empty title rather than leaving the old one in place.
     */
    private void updatePageTitle(EntityBase entity) {
        String name = null;
        if (entity instanceof BinderPage) {
            BinderFile file = ((BinderPage) entity).getFile();
            if (file != null) {
                name = file.getName();
            }
        } else if (entity instanceof BinderFile) {
            name = ((BinderFile) entity).getName();
        }

        if (actionPanel != null) {
            if (!TextUtils.isEmpty(name)) {
                actionPanel.setPageTitle(name);
            } else {
                actionPanel.setPageTitle("");
            }
        }
    }

    /**
     * Menus turn the panel's idle handler off while they are open and turn it back on when they
     * close.
     */
    private void setIdleHandlerEnabled(boolean enabled) {
        if (actionPanel != null) {
            actionPanel.enableIdleHandler(enabled);
        }
    }

    /**
     * With the fullscreen-clip flag on, it first asks the system for screen capture;
     * onActivityResult then calls doRecord(true) for request 129. Otherwise it records at once.
     */
    @TargetApi(21)
    private void startRecord() {
        if (clipEnabled) {
            boolean capvisible = Flaggr.getInstance().isEnabled(R.bool.enable_fullscreen_clip);
            if (capvisible) {
                MediaProjectionManager projectionManager = (MediaProjectionManager) getContext().getSystemService("media_projection");
                startActivityForResult(projectionManager.createScreenCaptureIntent(), 129);
            } else {
                doRecord(true);
            }
        } else {
            doRecord(true);
        }
    }

    /**
     * true starts recording once permissions are granted; false stops it, shows progress and
     * closes any camera. The result then arrives in onRecordStopped or onRecordError.
     */
    @TargetApi(21)
    private void doRecord(boolean isStart) {

        if (!clipEnabled) {
            Log.w("PageView", "doRecord: clip disabled for 4.x!");
            return;
        }
        if (isStart) {
            final FragmentActivity activity = this.getActivity();
            if (activity == null) {
                return;
            }

            // check whether all the permissions granted
            super.mPermissionHelper.checkAndRequestPermissions(activity, 20190, new PermissionHelper.ResultListener() {
                @Override
                public void onAllPermissionsGranted(int requestCode) {

                    if (clipEnabled) {
                        boolean capvisible = Flaggr.getInstance().isEnabled(R.bool.enable_fullscreen_clip);
                        if (capvisible) {
                            DisplayMetrics metrics = new DisplayMetrics();
                            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                            // The full-screen client gets the screen density and the RecordService
                            // that holds the MediaProjection set in onActivityResult.
                            clipClient = new VideoClipClientImpl(getContext(), metrics.densityDpi);
                            ((VideoClipClientImpl) clipClient).setRecordService(recordService);
                        } else {
                            clipClient = new BelrazoClipClientImplForL(getContext());
                        }
                    }

                    clipClient.setOnRecordListener(PagerFragmentImpl.this);

                    if (presenter != null) {
                        // The presenter is put in local mode for the length of the recording, and
                        // stop, error and destroy each switch it back off.
                        presenter.setLocalMode(true);
                    }

                    clipClient.setRecordedView(mPager);

                    String recordFilePath = createRecordFilePath();
                    // The camera view is handed over after recording has started, so a preview
                    // opened earlier is part of the clip from the beginning.
                    clipClient.startRecording(recordFilePath);
                    clipClient.setCameraView(cameraView);
                }
            });
        } else {
            if (actionPanel != null) {
                actionPanel.onRecStopped();
            }
            // Progress stays on screen until onRecordStopped hides it, once the file has been
            // checked.
            showProgress();
            if (presenter != null) {
                presenter.setLocalMode(false);
            }
            if (clipEnabled) {
                stopFloatingCamera();
                stopFullScreenCamera(false);
            }
            clipClient.stopRecording();
        }
    }

    private void createSignFile() {
        if (presenter != null) {
            presenter.createSignFile(getCurrentPage());
        }
    }


    /**
     * Records the creator's name before the presenter reloads the pages for this sign file.
     */
    private void reloadSignFile(SignatureFile signFile) {
        actorFullName = UserNameUtil.getActorFullName(signFile.getCreator());
        if (presenter != null) {
            presenter.reloadPages(signFile);
        }
    }

    private String createRecordFilePath() {
        // Names the file after the current time in milliseconds, for example record/note123.mp4
        // for time 123, under the app data folder.
        String fileName = "record/" + "note" + System.currentTimeMillis() + ".mp4";
        File mFile = new File(ApplicationDelegate.getInstance().getAppDataFolder(), fileName);
        // 判断文件是否已存在。
        if (!mFile.exists()) {
            // 如果文件目录路径不存在，则自动创建。
            mFile.getParentFile().mkdirs();
            try {
                mFile.createNewFile();
            } catch (IOException e) {
                // A creation failure is only printed, and the path is still returned for the
                // recorder to use.
                e.printStackTrace();
            }
        }
        return mFile.getAbsolutePath();
    }

    /**
     * Loads the field labels, font size and density into AnnotationDataMgr, then writes the
     * checkbox and resize-handle images to the temp folder as PNG. Each image is written only when
     * its file is missing, so later calls reuse the files already there.
     */
    private void initSignResources() {
        AnnotationDataMgr.getInstance().setLabelSignature(getContext().getString(R.string.Signature));
        AnnotationDataMgr.getInstance().setLabelInitials(getContext().getString(R.string.Initials));
        AnnotationDataMgr.getInstance().setLabelDate(getContext().getString(R.string.Date));
        AnnotationDataMgr.getInstance().setLabelText(getContext().getString(R.string.Text));
        AnnotationDataMgr.getInstance().setLabelCheckbox(getContext().getString(R.string.Checkbox));
        AnnotationDataMgr.getInstance().setLabelFontSize(12.0F);
        AnnotationDataMgr.getInstance().setDensity(getContext().getResources().getDisplayMetrics().density);
        AnnotationDataMgr.getInstance().setResources(getContext().getResources());

        String checkEmptyPath = ApplicationDelegate.getTempFolder() + "/signature_checkbox_empty.png";
        String checkCheckedPath = ApplicationDelegate.getTempFolder() + "/signature_checkbox_checked.png";
        String resizeHandlerPath = ApplicationDelegate.getTempFolder() + "/signature_resize_handler.png";
        File file1 = new File(checkEmptyPath);
        File file2 = new File(checkCheckedPath);

        if (!(file1.isFile() && file1.exists())) {
            Bitmap emptyBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.checkbox_preview);
            AndroidUtils.saveBitmapToPng(emptyBitmap, file1);
        }
        if (!(file2.isFile() && file2.exists())) {
            Bitmap checkedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.checkbox_checked);
            AndroidUtils.saveBitmapToPng(checkedBitmap, file2);
        }
        File file3 = new File(resizeHandlerPath);
        if (!(file3.isFile() && file3.exists())) {
            Bitmap handlerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.resize_handler);
            AndroidUtils.saveBitmapToPng(handlerBitmap, file3);
        }
        AnnotationDataMgr.getInstance().setCheckEmptyPath(checkEmptyPath);
        AnnotationDataMgr.getInstance().setCheckCheckedPath(checkCheckedPath);
        AnnotationDataMgr.getInstance().setResizeHandlerPath(resizeHandlerPath);

        // Sign status is reset on every sign entry; anonymous binders also get a temp folder for
        // their signature SVGs.
        AnnotationDataMgr.getInstance().resetSignStatus();
        if (mBinder != null && mBinder.isAnonymousBinder()) {
            AnnotationDataMgr.getInstance().setAnonymousTmpSvgPath(ApplicationDelegate.getTempFolder());
        }
    }

    /**
     * Marks the current signee's actor as anonymous or not, makes it the current signee, and
     * starts the sign UI after 100 ms through ShowSignRunnable, which checks that the view still
     * exists. A file with no current signee is only logged.
     */
    private void showSign(SignatureFile signFile) {
        actorFullName = UserNameUtil.getActorFullName(signFile.getCreator());
        BinderSignee signee = signFile.getCurrentSignee();
        if (signee != null) {
            UserObject actor = signee.getActor();
            actor.setAnonymousUser(signee.isAnonymousSignee());

            AnnotationDataMgr.getInstance().setCurrentSignee(actor);

            uiHandler.postDelayed(new ShowSignRunnable(this), 100L);
        } else {
            Log.e("PageView", "showSign: no signee!");
        }
    }

    /**
     * For anonymous binders, it shows the active right button during the user's signing turn, or
     * the right image button for statuses 30, 40, 0 or 20. For other binders, the active button
     * appears when the user is the current signee, has not submitted, and the status is 20.
     */
    private void updateSignButtons(SignatureFile signFile) {
        if (mBinder.isAnonymousBinder()) {
            AnnotationDataMgr.getInstance().setAnonymousTmpSvgPath(ApplicationDelegate.getTempFolder());
            if (isMySigningTurn()) {
                actionPanel.showActionBarRightButton(true, true);
            } else if (signFile.getSignStatus() == 30 || signFile.getSignStatus() == 40 || signFile.getSignStatus() == 0 || signFile.getSignStatus() == 20) {
                actionPanel.showActionBarRightImageButton(true);
            }
        } else { // user binder
            if (signFile.getCurrentSignee() != null && !signFile.getCurrentSignee().isSubmitted() && signFile.getCurrentSignee().getActor().isMyself() && signFile.getSignStatus() == 20) {
                actionPanel.showActionBarRightButton(true, true);
            } else {
                Log.i("PageView", "status===" + signFile.getSignStatus());
                if (signFile.getSignStatus() == 30 || signFile.getSignStatus() == 40 || signFile.getSignStatus() == 0) {
                    actionPanel.showActionBarRightImageButton(true);
                } else if (signFile.getSignStatus() == 20) {
                    // At status 20 the image button is hidden when there is no current signee, or
                    // when the user is the current signee and has not submitted yet.
                    if (signFile.getCurrentSignee() == null || (signFile.getCurrentSignee().getActor().isMyself() && !signFile.getCurrentSignee().isSubmitted())) {
                        actionPanel.showActionBarRightImageButton(false);
                    } else {
                        actionPanel.showActionBarRightImageButton(true);
                    }

                } else {
                    actionPanel.showActionBarRightImageButton(false);
                }
            }
        }
    }

    /**
     * Returns the shared sign state to stage 0 and clears the signee, signature and initials paths
     * and the anonymous and declined flags. It runs on close and on destroy, so the next screen
     * does not inherit this one's sign mode.
     */
    private void resetSignState() {
        if (AnnotationDataMgr.getInstance().getSignStage() != 0) {
            AnnotationDataMgr.getInstance().setSignStage(0);
        }
        AnnotationDataMgr.getInstance().setCurrentSignee(null);
        AnnotationDataMgr.getInstance().setAnonymousTmpSvgPath(null);
        AnnotationDataMgr.getInstance().setMySignaturePath(null);
        AnnotationDataMgr.getInstance().setMyInitialPath(null);
        AnnotationDataMgr.getInstance().setAnonymousSign(false);
        AnnotationDataMgr.getInstance().setDeclined(false);
    }

    //==================open the page info ==================
    private void openCurrentFileInfo() {
        final EntityBase entity;
        if (AnnotationDataMgr.getInstance().getSignStage() == 3) { // sign mode
            entity = presenter.getCurrentSignFile();
        } else {
            entity = getCurrentPage();
        }
        if (entity != null) {
            Bundle bundle = new Bundle();
            BinderFile file = null;
            if (entity instanceof BinderFile) {
                file = (BinderFile) entity;
            } else if (entity instanceof BinderPage) {
                file = ((BinderPage) entity).getFile();
            }

            if (file != null) {
                BinderFileVO bfVO = new BinderFileVO();
                // The VO is marked as a sign file when the entity itself is a SignatureFile, which
                // covers stage 3. In other stages a page's file is passed on as an ordinary file.
                bfVO.setSignFile(entity instanceof SignatureFile);
                bfVO.copyFrom(file);
                bundle.putParcelable("vo", Parcels.wrap(bfVO));
                UIDevice.showAdaptiveUI(this.getContext(), MXStackActivity.class, FileInfoFragment.class, bundle);
            }
        } else {
            Log.w("PageView", "openCurrentFileInfo: invalid file!");
        }

    }

    //==================sharing functions=======================
    private void shareEntity(final EntityBase entity) {
        // A page that belongs to a file shares the whole file; only a page with no file is shared
        // by itself.
        if (presenter != null) {
            if (entity instanceof BinderPage) {
                BinderPage page = (BinderPage) entity;
                if (page.getFile() != null) {
                    presenter.shareFile(page.getFile());
                } else {
                    presenter.sharePage(page);
                }
            } else if (entity instanceof BinderFile) {
                presenter.shareFile((BinderFile) entity);
            }
        }
    }

    //===============rotate page ===============
    private void rotatePage(BinderPage page) {
        if (presenter != null)
            presenter.rotatePage(page);
    }

    //==============save to device album===================
    private void saveToAlbum(final EntityBase entity) {
        // The share helper is a singleton, so it is cleaned and given this presenter, activity and
        // source each time before saving.
        PageFeedShareHelper.getInstance().cleanup();
        PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) presenter);
        PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
        PageFeedShareHelper.getInstance().setSource(entity);
        PageFeedShareHelper.getInstance().saveToAlbumWithOptions();
    }

    //==============start record for clip =================
    private void requestRecordPermissions() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // After permissions are granted, RecordPermissionListener calls startRecord on this
        // fragment.
        PermissionHelper.ResultListener resultListener = new RecordPermissionListener(this);
        super.mPermissionHelper.checkAndRequestPermissions(activity, 20160, resultListener);
    }

    //==============rename dialog==========
    private void showRenameDialog(final EntityBase entity) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setPositiveButton(R.string.Done, this);
        builder.setNegativeButton(R.string.Cancel);
        // put the id and object id into the bundle for later use.
        Bundle bundle = new Bundle();

        BinderFile file = null;
        if (entity instanceof BinderPage) {
            file = ((BinderPage) entity).getFile();
        } else if (entity instanceof BinderFile) {
            file = (BinderFile) entity;
        }

        if (file != null) {
            BinderFileVO bfVO = new BinderFileVO();
            bfVO.setItemId(file.getId());
            bfVO.setObjectId(file.getObjectId());
            bfVO.setSignFile(file instanceof SignatureFile);
            bundle.putParcelable("entity", Parcels.wrap(bfVO));
        } else {
            BinderPageVO bpVO = new BinderPageVO();
            bpVO.setItemId(entity.getId());
            bpVO.setObjectId(entity.getObjectId());
            bundle.putParcelable("entity", Parcels.wrap(bpVO));
        }

        String pageName = BinderPageUtil.getPageName(entity);
        if (!TextUtils.isEmpty(pageName))
            bundle.putString("defaultText", CoreFileUtil.getFileNameNoExtend(pageName));
        else {
            int pageNum = getPagePosition(entity);
            if (pageNum != -1) {
                bundle.putString("defaultText", ApplicationDelegate.getString(R.string.Page, pageNum + 1));
            }
        }
        builder.setExtras(bundle);
        builder.setView(this);

        builder.setTitle(R.string.Rename_File);

        super.showDialog(builder.create(), "rename_dlg");
    }

    //==========================delete dialog===============
    private void showDeleteDialog(EntityBase entity) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Dlg_title_delete_file);
        if (entity instanceof SignatureFile) {
            builder.setMessage(R.string.Msg_delete_sign_file);
        } else {
            builder.setMessage(R.string.Msg_delete_file);
        }
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel);

        BinderFile file = null;
        if (entity instanceof BinderPage) {
            file = ((BinderPage) entity).getFile();
        } else if (entity instanceof BinderFile) {
            file = (BinderFile) entity;
        }

        if (file != null) {
            // put the id and object id into the bundle for later use.
            Bundle bundle = new Bundle();
            BinderFileVO bfVO = new BinderFileVO();
            bfVO.setItemId(file.getId());
            bfVO.setObjectId(file.getObjectId());
            bfVO.setSignFile(file instanceof SignatureFile);
            bundle.putParcelable("entity", Parcels.wrap(bfVO));
            builder.setExtras(bundle);
        }

        super.showDialog(builder.create(), "delete_file_dlg");
    }

    //============show the original image
    private void showPrimaryOriginalImage() {
        PageFragment primaryFragment = getPrimaryFragment();
        if (primaryFragment != null) {
            primaryFragment.showOriginalImage();
        }
    }

    //============= add to do item =======
    private void showAddToDoDialog(final EntityBase entity) {

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Add_a_To_Do_item);
        builder.setView(this);
        builder.setPositiveButton(R.string.Done, this);
        // Done starts disabled, and the text watcher in getView enables it once the text is not
        // blank.
        builder.setPositiveEnable(false);
        builder.setNegativeButton(android.R.string.cancel, this);
        // put the id and object id into the bundle for later use.
        Bundle bundle = new Bundle();
        if (entity instanceof BinderPage) {
            BinderPageVO bpVO = new BinderPageVO();
            bpVO.setItemId(entity.getId());
            bpVO.setObjectId(entity.getObjectId());
            bundle.putParcelable("entity", Parcels.wrap(bpVO));
        } else if (entity instanceof BinderFile) {
            BinderFileVO bfVO = new BinderFileVO();
            bfVO.setItemId(entity.getId());
            bfVO.setObjectId(entity.getObjectId());
            bundle.putParcelable("entity", Parcels.wrap(bfVO));
        }
        builder.setExtras(bundle);

        super.showDialog(builder.create(), "add_to_do_dlg");
    }

    //============= copy this file
    private void chooseCopyDestination(BinderFile entity) {
        if (entity == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("sourceBoardId", super.mBinder.getObjectId());
        bundle.putBoolean("only_show_folders", true);
        bundle.putString("action_type", "action_copy");
        bundle.putInt("action_id", 124);
        bundle.putInt("action_module", 0);

        BinderFileVO bfVO = new BinderFileVO();
        bfVO.setItemId(entity.getId());
        bfVO.setObjectId(entity.getObjectId());
        bundle.putParcelable("entity", Parcels.wrap(bfVO));

        if (presenter != null && presenter.hasCopyMoveToAnotherBinder()) {
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), SelectBinderFragment.class.getName(), bundle, "select_binder_fragment");
        } else {
            UserBinderVO usrBinderVO = new UserBinderVO();
            usrBinderVO.copyFrom(super.mBinder.getUserBinder());
            bundle.putParcelable("UserBinderVO", Parcels.wrap(usrBinderVO));
            bundle.putBoolean("arg_jump_to_select_folder_fragment", true);
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), SelectFolderFragment.class.getName(), bundle, SelectFolderFragment.TAG);
        }
    }

    /**
     * Restarts field assignment or signing on the primary page according to the current sign stage.
     */
    private void updateAccordingToSignStatus() {
        Log.i("PageView", "updateAccordingToSignStatus() called");
        // Posted so it runs after the pager has made the new page primary. Stages 1, 2 and 4
        // restart field assignment or signing on that page, and other stages do nothing.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
                    getPrimaryFragment().startAssignFields();
                } else if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
                    getPrimaryFragment().startSign(false);
                } else if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
                    getPrimaryFragment().startSign(true);
                }
            }
        });
    }

    /**
     * The pager may hold pages from several files, so for a BinderPage the label counts within its
     * own file. A page that is 4th among its file's 10 pages shows "4 of 10", while a file entry
     * keeps the pager position and count. Stage 2 reserves dimen_86 and stage 1 dimen_188 for the
     * bottom bars; other stages use 0.
     */
    final void updatePagination() {
        int position = mPager.getCurrentItem();
        int pages = mPagerAdapter.getCount();
        EntityBase item;
        if ((item = mPagerAdapter.getPage(position)) instanceof BinderPage) {
            BinderFile file;
            if ((file = ((BinderPage) item).getFile()) != null) {
                if (file.getPageCount() > 0) {
                    pages = file.getPageCount();
                    position = file.getPages().indexOf(item);
                }
            }
            actionPanel.showPaginationView(true);
        } else {
            actionPanel.showPaginationView(false);
        }
        int margin = 0;
        if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
            margin = ApplicationDelegate.getDimen(R.dimen.dimen_86);
        } else if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
            margin = ApplicationDelegate.getDimen(R.dimen.dimen_188);
        }
        actionPanel.updatePaginationBar(getString(
                R.string.page_index_of_page_number,
                position + 1, pages), pages != 1, margin);
        actionPanel.updatePaginationButtons(position, pages);
    }

    /**
     * Sets the pager's top margin to the action bar height on the existing layout params, so sign
     * modes start the pages below the bar.
     */
    private void adjustPagerTopMargin() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mPager.getLayoutParams();
        params.topMargin = (int) this.getResources().getDimension(R.dimen.action_bar_height);
    }

    /**
     * Does nothing until the adapter exists and the sign file has at least one ordered signee.
     * When asked to select the first signee, it also hides the signee list and selects signee 0
     * through onItemClick.
     */
    private void updateSignees(boolean selectFirstSigneeIfNeeded) {
        if (signeeAdapter != null &&
                presenter.getCurrentSignFile() != null &&
                presenter.getCurrentSignFile().getOrderedSignees().size() > 0) {
            if (null != bottomLayout) {
                bottomLayout.setVisibility(View.VISIBLE);
            }
            signeeAdapter.setBinderSignees(presenter.getCurrentSignFile().getOrderedSignees());
            signeeAdapter.notifyDataSetChanged();
            if (selectFirstSigneeIfNeeded && signeeRecycler != null) {
                signeeRecycler.setVisibility(View.GONE);
            }
            selectFirstSignee(selectFirstSigneeIfNeeded);
        }
    }

    /**
     * On Android M and later, without overlay permission, it opens the overlay settings screen and
     * waits for request 109 in onActivityResult, which calls here again. Otherwise it binds
     * FloatingWindowService, passing the camera id and status bar height, and wires the camera
     * view and panel state in the connection callbacks.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startFloatingCamera(final int cameraId) {
        Log.i("PageView", "startFloatingCamera: cameraId={}", cameraId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getActivity())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getContext().getPackageName()));
                startActivityForResult(intent, 109);
                return;
            }
        }

        Context context = getContext();
        if (context == null) {
            return;
        }

        Intent data = new Intent(getContext(), FloatingWindowService.class);
        if (floatingConnection == null) {
            floatingConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    Log.i("PageView", "onServiceConnected");
                    // A late connection after the activity is gone is only logged, and the service
                    // is not used.
                    if (getActivity() == null) {
                        Log.w("PageView", "onServiceConnected: activity is destroyed!");
                        return;
                    }
                    FloatingWindowService.FloatingWindowBinder binder = (FloatingWindowService.FloatingWindowBinder) service;
                    floatingService = binder.getFloatingWindowService();
                    floatingService.setOnFloatingWindowListener(PagerFragmentImpl.this);
                    bindCameraView(floatingService.getCameraView());
                    actionPanel.onFloatingCameraStarted();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Log.i("PageView", "onServiceDisconnected");
                    floatingService.setOnFloatingWindowListener(null);
                    floatingService = null;
                    bindCameraView(null);
                    actionPanel.onFloatingCameraStopped();
                }
            };
        }
        data.putExtra("cameraId", cameraId);
        data.putExtra("statusBarHeight", UIDevice.getStatusBarHeight(getActivity()));
        context.bindService(data, floatingConnection, Context.BIND_AUTO_CREATE);
    }

    private void stopFloatingCamera() {
        // This is a no-op when no service is stored and no binding is pending.
        if (floatingService == null && floatingConnection == null) {
            Log.w("PageView", "stopFloatingCamera: floating window service is not registered!");
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }
        // Unbinds only while a connection is held, stopping the camera first if the service is
        // connected. The service is then stopped in both cases, so it does not outlive the screen.
        if (floatingConnection != null) {
            if (floatingService != null) {
                floatingService.stopCamera();
            }
            context.unbindService(floatingConnection);
            floatingConnection = null;
        }
        Intent data = new Intent(context, FloatingWindowService.class);
        context.stopService(data);
    }

    /**
     * Starts the camera on the action panel and records from its view. Annotation is stopped
     * because the camera takes the page area. Any failure is swallowed, and in binder-clip mode it
     * closes the activity.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startFullScreenCamera(int cameraId) {
        Log.i("PageView", "startFullScreenCamera");
        if (actionPanel != null) {
            try {
                actionPanel.startFullscreenCamera(cameraId);
                bindCameraView(actionPanel.getCameraView());
                if (actionPanel.isAnnotationStarted()) {
                    actionPanel.stopAnnotation();
                }
            } catch (Exception e) {
                if (isBinderClipMode()) {
                    // Close the binder clip screen
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * The flag tells the panel whether the camera is being switched to the floating window rather
     * than closed. The recorder's camera view is cleared in both cases.
     */
    private void stopFullScreenCamera(boolean isSwitchCamera) {
        Log.i("PageView", "stopFullScreenCamera");
        if (actionPanel != null) {
            try {
                actionPanel.stopCamera(isSwitchCamera);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        bindCameraView(null);
    }

    /**
     * True only when the sign file's current signee is the user's own signee and that signee's
     * status is 2.
     */
    private boolean isMySigningTurn() {
        SignatureFile signFile;
        if ((signFile = presenter.getCurrentSignFile()) != null) {
            BinderSignee current = signFile.getCurrentSignee();
            BinderSignee myself = signFile.mySignee();
            if (current != null && myself != null && current.equals(myself)
                    && signFile.getCurrentSignee().getStatus() == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the current preview and passes it straight to a running clip client; null detaches the
     * camera from the recording.
     */
    private void bindCameraView(CameraView cameraView) {
        this.cameraView = cameraView;
        if (clipClient != null) {
            clipClient.setCameraView(cameraView);
        }
    }

    /**
     * Binder-clip mode comes from the "binder-clip" argument. In this mode the clip panel opens at
     * once and the activity closes after recording or a camera failure.
     */
    private boolean isBinderClipMode() {
        boolean isBinderClip = false;
        Bundle args = getArguments();
        if (args != null) {
            isBinderClip = args.getBoolean("binder-clip", false);
        }
        return isBinderClip;
    }

    private Parcelable getFolderArgument() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getParcelable("folder");
        } else {
            return null;
        }
    }

    /**
     * The password field's contents are read in onClickPositive under the "enter_password_dlg"
     * tag, where the file is rebuilt from the parceled VO.
     */
    private void showEnterPasswordDialog(BinderFile binderFile, String title, String msg) {
        final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.View, this);
        builder.setNegativeButton(R.string.Cancel, this);

        builder.setView(this);
        Bundle bundle = new Bundle();
        BinderFileVO vo = new BinderFileVO();
        vo.copyFrom(binderFile);
        bundle.putParcelable("entity", Parcels.wrap(vo));
        builder.setExtras(bundle);
        showDialog(builder.create(), "enter_password_dlg");
    }


    private void selectFirstSignee(boolean selectFirstSigneeIfNeeded) {
        if (null != signeeAdapter) {
            BinderSignee signee = signeeAdapter.getBinderSignee(0);
            if (null != signee && selectFirstSigneeIfNeeded) {
                onItemClick(signee, 0, false);
            }
        }
    }

    /**
     * Rebuilds the five field buttons in the signee's colours, where selectedIndex is the signee's
     * list position (index 1 uses entry 1 of both colour arrays), and makes that signee the
     * assignee for new fields. Each button starts a drag on long press and stays disabled until
     * notifyFieldStateChange re-enables it.
     */
    private void setupSignFields(BinderSignee binderSignee, int selectedIndex) {
        if (fieldDragging) {//last drag not over, block this request.
            return;
        }

        if (signFieldContainer != null) {
            signFieldContainer.removeAllViews();
        }

        // Loaded lazily as well, in case this runs before onCreate has filled them.
        if (optionLabels == null) {
            optionLabels = ApplicationDelegate.getContext().getResources().getStringArray(R.array.signer_color);
        }
        if (optionValues == null) {
            optionValues = ApplicationDelegate.getContext().getResources().getStringArray(R.array.signer_handler_color);
        }

        binderSignee.getElements();
        // The first four buttons share this one params object.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The left margin of dimen_12 spaces every button; only the last one adds a right margin.
        params.leftMargin = ApplicationDelegate.getDimen(R.dimen.dimen_12);
        signFieldButtonOne = new SignFieldButton(ApplicationDelegate.getContext());
        signFieldButtonOne.setLayoutParams(params);
        signFieldButtonOne.setTitleAndIcon(ApplicationDelegate.getString(R.string.Signature), R.drawable.sign_signature, Color.parseColor(optionLabels[selectedIndex]), Color.parseColor(optionValues[selectedIndex]), true);
        signFieldButtonOne.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Any element being edited is committed first, so the drag starts from a clean
                // selection.
                if (null != getPrimaryFragment()) {
                    getPrimaryFragment().doneSelectedElement();
                }

                // The drop target reads the "value" text, here "signature", to know which kind of
                // field to create.
                ClipData data = ClipData.newPlainText("value", "signature");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                signFieldButtonOne.startDrag(data, shadowBuilder, signFieldButtonOne, 0);
                // Blocks setupSignFields and disables the button until the drop is reported
                // through notifyFieldStateChange.
                fieldDragging = true;
                signFieldButtonOne.setEnabled(false);
                return true;
            }
        });
        signFieldContainer.addView(signFieldButtonOne);


        initialsButton = new SignFieldButton(ApplicationDelegate.getContext());
        initialsButton.setLayoutParams(params);
        initialsButton.setTitleAndIcon(ApplicationDelegate.getString(R.string.Initials), R.drawable.sign_initials, Color.parseColor(optionLabels[selectedIndex]), Color.parseColor(optionValues[selectedIndex]), true);
        initialsButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (null != getPrimaryFragment()) {
                    getPrimaryFragment().doneSelectedElement();
                }

                // "ab" is the drag value for initials.
                ClipData data = ClipData.newPlainText("value", "ab");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                initialsButton.startDrag(data, shadowBuilder, initialsButton, 0);
                fieldDragging = true;
                initialsButton.setEnabled(false);
                return true;
            }
        });
        signFieldContainer.addView(initialsButton);


        dateButton = new SignFieldButton(ApplicationDelegate.getContext());
        dateButton.setLayoutParams(params);
        dateButton.setTitleAndIcon(ApplicationDelegate.getString(R.string.Date), R.drawable.sign_start_date, Color.parseColor(optionLabels[selectedIndex]), Color.parseColor(optionValues[selectedIndex]), true);

        dateButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (null != getPrimaryFragment()) {
                    getPrimaryFragment().doneSelectedElement();
                }

                // "date" is the drag value for a date field.
                ClipData data = ClipData.newPlainText("value", "date");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                dateButton.startDrag(data, shadowBuilder, dateButton, 0);
                fieldDragging = true;
                dateButton.setEnabled(false);
                return true;
            }
        });
        signFieldContainer.addView(dateButton);


        signFieldButtonThree = new SignFieldButton(ApplicationDelegate.getContext());
        signFieldButtonThree.setLayoutParams(params);
        signFieldButtonThree.setTitleAndIcon(ApplicationDelegate.getString(R.string.Text), R.drawable.sign_text, Color.parseColor(optionLabels[selectedIndex]), Color.parseColor(optionValues[selectedIndex]), true);
        signFieldButtonThree.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (null != getPrimaryFragment()) {
                    getPrimaryFragment().doneSelectedElement();
                }

                // "text" is the drag value for a text field.
                ClipData data = ClipData.newPlainText("value", "text");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                signFieldButtonThree.startDrag(data, shadowBuilder, signFieldButtonThree, 0);
                fieldDragging = true;
                signFieldButtonThree.setEnabled(false);
                return true;
            }
        });
        signFieldContainer.addView(signFieldButtonThree);



        checkboxButton = new SignFieldButton(ApplicationDelegate.getContext());
        // The last button gets its own copy of the params, with a right margin added.
        params = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) params);
        params.rightMargin = ApplicationDelegate.getDimen(R.dimen.dimen_12);
        checkboxButton.setLayoutParams(params);
        checkboxButton.setTitleAndIcon(ApplicationDelegate.getString(R.string.Checkbox), R.drawable.sign_checkbox, Color.parseColor(optionLabels[selectedIndex]), Color.parseColor(optionValues[selectedIndex]), true);
        checkboxButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (null != getPrimaryFragment()) {
                    getPrimaryFragment().doneSelectedElement();
                }

                // "checkbox" is the drag value for a checkbox field.
                ClipData data = ClipData.newPlainText("value", "checkbox");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                checkboxButton.startDrag(data, shadowBuilder, checkboxButton, 0);
                fieldDragging = true;
                checkboxButton.setEnabled(false);
                return true;
            }
        });
        signFieldContainer.addView(checkboxButton);
        signFieldContainer.setVisibility(View.VISIBLE);

        // The signee's actor carries its field colour, handle colour, initials and anonymous flag,
        // and is set as the assignee that new fields are created for.
        UserObject user = binderSignee.getActor();
        user.setSignFieldColor(Color.parseColor(optionLabels[selectedIndex]));
        user.setSignFieldHandlerColor(Color.parseColor(optionValues[selectedIndex]));
        user.setInitials(UserNameUtil.getInitials(user));
        user.setAnonymousUser(binderSignee.isAnonymousSignee());
        AnnotationDataMgr.getInstance().setAssignee(user);
        AnnotationDataMgr.getInstance().setFieldColor(Color.parseColor(optionLabels[selectedIndex]));
    }

    /**
     * Keeps references to the sign bar views and routes the next/finish button to onClick.
     */
    private void initSignBar(View zoomControlLayout) {
        contentLayout = zoomControlLayout.findViewById(R.id.sign_bar);
        signItemsTips = zoomControlLayout.findViewById(R.id.sign_items_tips);
        signProgressText = zoomControlLayout.findViewById(R.id.sign_progressbar_text);

        progressBar = zoomControlLayout.findViewById(R.id.sign_progressbar);
        brandingButton = zoomControlLayout.
                findViewById(R.id.sign_next_finish_button);
        brandingButton.setOnClickListener(this);
    }

    /**
     * Shows the user's own progress: the bar's maximum is element count × 100. With 5 elements and
     * 2 signed it shows "2/5", sets the maximum to 500 and animates to 200; with none signed the
     * bar is set to 5. Once every element is signed, the button reads Submit, which onNextSign
     * checks, and the right action bar button turns active.
     */
    final void updateSignProgress() {
        BinderSignee binderSignee;
        if (presenter != null && presenter.getCurrentSignFile() != null) {
            binderSignee = presenter.getCurrentSignFile().mySignee();
        } else {
            return;
        }
        if (binderSignee == null) {
            return;
        }
        if (contentLayout != null) {
            if (contentLayout.getVisibility() == View.GONE) {
                contentLayout.setVisibility(View.VISIBLE);
            }
        }

        if (null != signItemsTips) {
            signItemsTips.setText(this.getResources().getQuantityString(R.plurals.number_items_to_fill_in,
                    binderSignee.getElementCount(), binderSignee.getElementCount()));
        }
        int progress = presenter.getSignedElementCount();
        if (null != signProgressText) {
            signProgressText.setText(progress + "/" + binderSignee.getElementCount());
        }
        if (null != progressBar) {
            progressBar.setMax(binderSignee.getElementCount() * 100);
            if (progress == 0)
                progressBar.setProgress(binderSignee.getElementCount());
            else
                animateProgress(progressBar, progress);
        }
        if (brandingButton != null) {
            if (progress == binderSignee.getElementCount()) {
                brandingButton.setText(ApplicationDelegate.getString(R.string.Submit));
                actionPanel.showActionBarRightButton(true, true);
            } else {
                brandingButton.setText(ApplicationDelegate.getString(R.string.Next));
                actionPanel.showActionBarRightButton(false, false);
            }
        }
    }

    // Animates the bar to progress * 100 when it is not there yet
    private void animateProgress(final ProgressBar progressBar, int progress) {
        int target = progress * 100;
        if (progressBar.getProgress() != target) {
            // Animates over one second from the current value, so repeated updates to the same
            // count do not restart the animation.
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

    /**
     * Clip support depends on API 21. The presenter starts with the binder, and the chat
     * controller gives optional feature limits. After a recreate with a sign stage still set, a
     * posted task reloads the sign file of the opened page and rebuilds the sign panel.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            clipEnabled = true;
        } else {
            clipEnabled = false;
        }

        this.presenter = new PagerPresenterImpl();
        this.presenter.initialize(mBinder);
        mentionAdapter = new MentionedPeopleAdapter(getActivity(), new ArrayList<>());

        chatController = (ChatControllerImpl)
                ActionListenerManager.getInstance().getObject(mBinder.getUserBinder().getBinderId(), "ChatController");
        if (chatController != null) {
            chatConfig = chatController.getChatConfig();
        }

        optionLabels = ApplicationDelegate.getContext().getResources().getStringArray(
                R.array.signer_color);
        optionValues = ApplicationDelegate.getContext().getResources().getStringArray(
                R.array.signer_handler_color);

        if (savedInstanceState != null && mOpenedPage != null && AnnotationDataMgr.getInstance().getSignStage() != 0) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The opened page is either the sign file itself or a page whose signature
                    // file is used.
                    final SignatureFile sf = mOpenedPage instanceof SignatureFile ? (SignatureFile) mOpenedPage
                            : ((BinderPage) mOpenedPage).getSignatureFile();
                    presenter.reloadPages(sf);
                    mPager.jumpTo(mOpenedPage);
                    actionPanel.showSignPanel(true);
                    updatePagination();
                    actionPanel.hideActionPanel();
                    actionPanel.showActionBarRightButton(false);
                    // Stage 3 turns on the right button only when the status is 20 and the user is
                    // the current signee. Other stages turn it on when every element is already
                    // signed.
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
        // Binder-clip mode opens the clip panel as soon as the activity is ready; actionPanel
        // already exists because onViewCreated has run.
        if (clipEnabled && isBinderClipMode()) {
            actionPanel.showClipActionPanel(true);
        }
    }

    /**
     * Wires the assign-field views, the sign bar and the action panel, then attaches the
     * presenter. A signature file opened with no saved state starts signing or viewing once the
     * pager has been laid out.
     */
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

        // The action panel is inflated from a stub here, so any use of actionPanel must come after
        // this method.
        ViewStub actionPanelStub = (ViewStub) view.findViewById(R.id.MX_ActionPanel_Stub);
        actionPanelStub.setLayoutResource(R.layout.page_detail_action_panel);
        PageDetailActionPanel detailActionPanel = (PageDetailActionPanel) actionPanelStub.inflate().findViewById(R.id.MX_PageDetail_ActionPanel);
        // Without write access, annotation, recording and comments start disabled. Otherwise only
        // recording is enabled, unless the customizer hides clips.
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
        // Default pen size 4 with colour 3, and highlight and arrow size 9 with colour 6, indexes
        // into AnnotationDataMgr.COLORS.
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
            // A chat config can limit which annotation tools appear and turn the annotation button
            // off.
            actionPanel.updateAnnotationTools(chatConfig.getAnnotationToolsConfig());
            actionPanel.showPageAnnotationButtonEnabled(chatConfig.isAnnotationEnabled(), false);
        }
        getCurrentItem();

        if (presenter != null) {
            presenter.setSignColors(optionLabels, optionValues);
            // The presenter is attached only after the panel and sign colours are set, because its
            // callbacks update the panel.
            presenter.onViewCreate(this);
        }

        // An action sheet left under the "action_sheet" tag, for example after a configuration
        // change, is dismissed because its listener belonged to the old fragment.
        Fragment fragment = getFragmentManager().findFragmentByTag("action_sheet");
        if (fragment instanceof ActionSheet) {
            ActionSheet sheet = (ActionSheet) fragment;
            sheet.dismiss();
        }
        // Each time the primary page changes, the pagination, the sign-mode action on the new page
        // and the position-comment state are refreshed.
        mPagerAdapter.setOnPrimaryItemChangedListener(new CorePagerAdapter.OnPrimaryItemChangedListener() {
            @Override
            public void onPrimaryItemChanged() {
                updatePagination();

                updateAccordingToSignStatus();
                refreshPositionComment();
            }
        });
        // A signature file is opened to sign it ("key_sign_now") or to look at it, once the pager
        // has laid out its pages.
        if (savedInstanceState == null && mOpenedPage instanceof SignatureFile) {
            final SignatureFile signFile = (SignatureFile) mOpenedPage;
            final boolean signNow = getArguments().getBoolean("key_sign_now", false);
            // Posted so the pager has created its primary page before the sign flow uses it.
            mPager.post(new Runnable() {
                @Override
                public void run() {
                    if (signNow) {
                        startMySign(signFile);
                    } else {
                        startViewSignFile(signFile);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        if (null != anonymousSignCancelPopup && anonymousSignCancelPopup.isShowing()) {
            anonymousSignCancelPopup.dismiss();
        }
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        // Detached so the adapter does not call back into a destroyed view.
        mPagerAdapter.setOnPrimaryItemChangedListener(null);

        super.onDestroyView();
    }

    /**
     * Teardown order: presenter out of local mode and cleaned up, record service unbound, both
     * cameras stopped, sign state reset, share helper cleared, then the clip client and action
     * panel detached.
     */
    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.setLocalMode(false);
            presenter.cleanup();
            presenter = null;
        }

        if (recordBound) {
            getContext().unbindService(recordConnection);
            recordConnection = null;
            recordBound = false;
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
                    // When the user is the only signee, field assignment is skipped and signing
                    // starts at once; otherwise the user assigns fields for the other signers.
                    if (signatureFile.getOrderedSignees().size() == 1 && signatureFile.getOrderedSignees().get(0).getActor().isMyself()) {
                        startSignNow(signatureFile);
                    } else {
                        startAssignFields(presenter.getCurrentSignFile());
                    }
                }
                break;
            case REQUEST_CODE_START_DECLINE:
                if (resultCode == Activity.RESULT_OK) {
                    String reason = data.getStringExtra("KEY_DECLINE_REASON");
                    if (presenter != null) {
                        presenter.declineSign(presenter.getCurrentSignFile(), reason);
                    }
                }
                break;
            case REQUEST_CODE_START_ASSIGN_FIELDS:
                // Back from the signature/initials screen: it shows signees, enters edit mode,
                // loads sign resources, then SignInitCallback opens signing once the presenter is
                // ready.
                if (resultCode == Activity.RESULT_OK) {
                    updateSignees(true);
                    adjustPagerTopMargin();
                    onEditMode(true);
                    initSignResources();
                    presenter.initSign(presenter.getCurrentSignFile(), new SignInitCallback(this));
                }
                break;
            case REQUEST_CODE_WEB_EDITOR:
                if (presenter != null) {
                    // The page comes back as a VO from the editor, and a new BinderPage is built
                    // from its ids.
                    BinderPage bpVO = null;
                    if (null != data) {
                        Object p = Parcels.unwrap(data.getParcelableExtra("entity"));
                        if (p instanceof BinderPageVO) {
                            bpVO = new BinderPage();
                            bpVO.setId(((BinderPageVO) p).getItemId());
                            bpVO.setObjectId(((BinderPageVO) p).getObjectId());
                        }
                    }
                    // Called with false after every return from the editor, whatever the result,
                    // mirroring the true call made in openWebEditor.
                    presenter.lockWebEditor(bpVO, "", false);
                    // Only an OK result with the update action carries a new note; its URI is
                    // copied to a cache file before the presenter uploads it.
                    if (resultCode == Activity.RESULT_OK && data != null && "com.belrazo.action.UPDATE_WEB_NOTE".equals(data.getAction())) {
                        Uri webNoteUri = data.getData();
                        if (null != webNoteUri) {
                            String newFile = FileUriParser.uriToCacheFilepath(getActivity(), webNoteUri);
                            presenter.updateWebNote(bpVO, newFile);
                        }
                    }
                }
                break;
            case REQUEST_CODE_OVERLAY_PERMISSION:
                // The overlay permission is checked again rather than trusting the result code,
                // because the settings screen does not return one. If granted, the floating camera
                // is opened.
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
                    // A declined capture ends the request here, and recording is not started.
                    return;
                }

                // The projection is stored only when RecordService has already connected;
                // doRecord(true) then builds a VideoClipClientImpl that uses it.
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

    /**
     * When the pager has no pages left, the screen closes as if the user pressed close.
     */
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
     * Returns false and shows nothing right after a delete made in this screen, which also clears
     * the flag. Otherwise it shows at most one alert, and closing that alert closes the screen
     * through onDismiss.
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
        // Only the deleted-file alert closes the view; other dialogs that name this class as their
        // listener are ignored here.
        String tag = ((DialogFragment) fragment).getTag();
        if (DELETE_FILE_ALERT_DLG_TAG.equals(tag)) {
            alertDialog = null;
            closeView();
        }
    }

    @Override
    public void onPagePublicViewUrlRequestSuccess(BinderPage page, String url, String summary, String imgUrl) {
        // A chat controller with a share listener gets the URL and image and ends the flow;
        // otherwise the share helper offers the options, telling it whether the page has
        // annotations.
        if (presenter != null) {
            ChatControllerImpl chatController = (ChatControllerImpl) ActionListenerManager.getInstance().
                    getObject(page.getBinderId(), "ChatController");
            if (chatController != null && chatController.getShareActionListener() != null) {
                chatController.getShareActionListener().onAction(null,
                        new ShareData(url, imgUrl));
                return;
            }
            PageFeedShareHelper.getInstance().cleanup();
            PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) presenter);
            PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
            PageFeedShareHelper.getInstance().setSource(page);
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
            // The presenter handles the share first when it can, and a true result ends it here.
            if (presenter.handleShareResource(url, summary, imgUrl)) {
                return;
            }
            PageFeedShareHelper.getInstance().cleanup();
            PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) presenter);
            PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
            PageFeedShareHelper.getInstance().setSource(file);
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
        // The toast appears only when the presenter does not handle the failure itself.
        if (presenter != null && !presenter.handleShareResourceFailed(errCode, errorMsg)) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Resource_are_not_ready_for_sharing_Please_try_again);
        }
    }

    /**
     * The page goes into the dialog as a VO, and onClickPositive rebuilds it under the
     * "rotate_page_dlg" tag before the presenter rotates it.
     */
    @Override
    public void showRotatePageConfirm(BinderPage page) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(R.string.Rotate_Page_Warning);

        builder.setPositiveButton(android.R.string.ok, this);
        builder.setNegativeButton(R.string.Cancel);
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

    @Override
    public void onAnnotationToolsShow(boolean show) {
    }

    /**
     * Dispatches on the dialog tag. Each branch rebuilds a bare BinderPage or BinderFile from the
     * ids in the parceled VO, since the dialog's arguments hold only ids.
     */
    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);
        String tag = dialog.getTag();
        if ("rotate_page_dlg".equals(tag)) {
            Bundle args = dialog.getArguments();
            if (args != null) {
                Object obj = args.getParcelable("entity");
                obj = Parcels.unwrap((Parcelable) obj);
                if (obj instanceof BinderPageVO) {
                    BinderPage page = new BinderPage();
                    BinderPageVO pageVO = (BinderPageVO) obj;
                    page.setId(pageVO.getItemId());
                    page.setObjectId(pageVO.getObjectId());
                    if (presenter != null) {
                        presenter.rotatePageConfirmed(page);
                    }
                }
            }
        } else if ("rename_dlg".equals(tag)) {
            EditText editText = (EditText) dialog.getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), editText);
            String name = editText.getText().toString();
            // An empty name is ignored, and the dialog simply closes.
            if (!TextUtils.isEmpty(name)) {
                Bundle args = dialog.getArguments();
                if (args != null) {
                    Object obj = args.getParcelable("entity");
                    obj = Parcels.unwrap((Parcelable) obj);
                    if (obj instanceof BinderPageVO) {
                        BinderPage page = new BinderPage();
                        BinderPageVO pageVO = (BinderPageVO) obj;
                        page.setId(pageVO.getItemId());
                        page.setObjectId(pageVO.getObjectId());
                        if (presenter != null) {
                            presenter.renamePage(page, name);
                        }
                    } else if (obj instanceof BinderFileVO) {
                        BinderFile file = new BinderFile();
                        BinderFileVO fileVO = (BinderFileVO) obj;
                        file.setId(fileVO.getItemId());
                        file.setObjectId(fileVO.getObjectId());
                        // A sign file is converted so the presenter renames it as a signature
                        // file.
                        if (fileVO.isSignFile()) {
                            file = file.toSignatureFile();
                        }
                        if (presenter != null) {
                            presenter.renameFile(file, name);
                        }
                    }
                }
            }
        } else if ("delete_file_dlg".equals(tag)) {
            Bundle args = dialog.getArguments();
            if (args != null) {
                Object obj = args.getParcelable("entity");
                obj = Parcels.unwrap((Parcelable) obj);
                if (obj instanceof BinderFileVO) {
                    BinderFile file = new BinderFile();
                    BinderFileVO fileVO = (BinderFileVO) obj;
                    file.setId(fileVO.getItemId());
                    file.setObjectId(fileVO.getObjectId());
                    if (fileVO.isSignFile()) {
                        file = file.toSignatureFile();
                    }
                    if (presenter != null) {
                        // Set before the call, so the deleted-file notice that follows is
                        // suppressed.
                        deletingFile = true;
                        presenter.deleteFile(file);
                    }
                }
            }
        } else if ("add_to_do_dlg".equals(tag)) {
            EditText editText = (EditText) dialog.getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), editText);
            String name = editText.getText().toString();
            // Blank to-do text is ignored; mentions in the text are resolved to user ids against
            // the mention adapter.
            if (name.trim().length() > 0) {
                Bundle args = dialog.getArguments();
                if (args != null) {
                    Object obj = args.getParcelable("entity");
                    obj = Parcels.unwrap((Parcelable) obj);
                    if (obj instanceof BinderFileVO) {
                        BinderFileVO fileVO = (BinderFileVO) obj;
                        BinderFile file = new BinderFile();
                        file.setId(fileVO.getItemId());
                        file.setObjectId(fileVO.getObjectId());
                        if (presenter != null) {
                            presenter.createTodo(name, MentionedPeopleUtil.getMentionedUserIds(name,
                                            mentionAdapter.getOriginalValues()), file);
                        }
                    } else if (obj instanceof BinderPageVO) {
                        BinderPageVO pageVO = (BinderPageVO) obj;
                        BinderPage page = new BinderPage();
                        page.setId(pageVO.getItemId());
                        page.setObjectId(pageVO.getObjectId());
                        if (presenter != null) {
                            presenter.createTodo(name, MentionedPeopleUtil.getMentionedUserIds(name,
                                            mentionAdapter.getOriginalValues()), page);
                        }
                    }
                }
            }
        } else if ("enter_password_dlg".equals(tag)) {
            EditText editText = (EditText) dialog.getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), editText);
            String password = editText.getText().toString();
            Object obj = Parcels.unwrap(dialog.getArguments().getParcelable("entity"));
            BinderFile file = null;
            if (obj instanceof BinderFileVO) {
                file = ((BinderFileVO) obj).toBinderFile();
            }
            // An empty password shows the password dialog again instead of calling the presenter.
            if (!TextUtils.isEmpty(password)) {
                if (presenter != null) {
                    presenter.validatePassword(file, password);
                }
            } else {
                onEnterPassword(file);
            }
        }
    }

    /**
     * Builds each dialog's body from its tag: a one-line edit box for rename, a mention-aware box
     * for to-dos, or a password box. Other tags get no custom view.
     */
    @Override
    public View getView(final AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("rename_dlg".equals(tag)) {
            View lout = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
            EditText editText = (EditText) lout.findViewById(R.id.editText);
            editText.setSingleLine();
            Bundle args = dialog.getArguments();
            if (args != null) {
                editText.setText(args.getString("defaultText", ""));
            }
            return lout;
        } else if ("add_to_do_dlg".equals(tag)) {
            View lout = getActivity().getLayoutInflater().inflate(
                            R.layout.dialog_with_auto_mention_edit, null);
            final AutoMentionedTextView editText = (AutoMentionedTextView) lout.findViewById(R.id.editText);
            editText.setAdapter(mentionAdapter);
            editText.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
                @Override
                public void onPerformFiltering(CharSequence constraint) {
                    if (mentionAdapter != null) {
                        mentionAdapter.setFilterString(constraint.toString());
                    }
                }
            });
            final Bundle args = dialog.getArguments();
            if (args != null) {
                editText.setText(args.getString("defaultText", ""));
            }
            // Enables Done only while the text has non-whitespace characters, which matches the
            // check in onClickPositive.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.toString().trim().length() > 0) {
                        dialog.setPositiveEnable(true);
                    } else {
                        dialog.setPositiveEnable(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            return lout;
        } else if ("enter_password_dlg".equals(tag)) {
            View lout = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_password, null);
            EditText editText = (EditText) lout.findViewById(R.id.editText);
            editText.setHint(R.string.Hint_Enter_Password);
            return lout;
        }
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.setCurrentItem(position);
    }

    /**
     * Updates comments, title, buttons, thumbnails, sign button and pagination for the new
     * position. Position-comment setup is posted until the primary page exists, and after 300 ms
     * any file entry next to the page is expanded into its pages.
     */
    @Override
    public void onPageSelected(final int position) {
        Log.i("PageView", "onPageSelected() called with: position = {}", position);
        super.onPageSelected(position);
        doneCreatePositionComments();
        hideSelectContextMenu();
        CorePagerAdapter adapter = mPagerAdapter;
        EntityBase base = null;
        if (adapter != null) {
            Log.i("PageView", "onPageSelected: count={}", mPagerAdapter.getCount());
            base = mPagerAdapter.getPage(position);
            // Comments belong to pages, so a file entry, or a missing entry, hides the comment
            // panel; an open panel on a page is reopened for the new page.
            if (base == null || base instanceof BinderFile) {
                hideCommentsView();
            } else {
                if (isCommentsViewShowing()) {
                    onPageCommentsClick(null);
                }
            }
            updatePageTitle(base);
            checkButtons(base);
        }

        if (actionPanel != null) {
            HListView pageListView = actionPanel.getPageThumbListView();
            if (pageListView != null && pageListView.getAdapter() != null) {
                pageListView.setItemChecked(position, true);
                pageListView.setSelection(position);
            }

            // In stage 3 checkButtons turns the sign button off, so it is not enabled again here.
            if (AnnotationDataMgr.getInstance().getSignStage() != 3) {
                actionPanel.showSignBtnEnabled(isESignSupported());
            }
        }

        if (actionPanel != null) {
            // Without the sign panel, the label is built here: a type-1 page hides pagination, and
            // a page with a file shows its number in the adapter out of its file's page count.
            // With the sign panel, updatePagination does the work.
            if (!actionPanel.hasSignPanel()) {
                int pageNumber = 1;
                int pageCount = 1;
                if (base instanceof BinderPage) {
                    BinderPage binderPage = (BinderPage) base;
                    if (binderPage.getType() == 1) {
                        actionPanel.showPaginationView(false);
                    } else {
                        BinderFile file = binderPage.getFile();
                        if (file != null) {
                            pageCount = file.getPageCount();
                            pageNumber = mPagerAdapter.getPageNumber(base);
                        }
                        actionPanel.showPaginationView(true);
                    }

                    // When a sign file is loaded, the comment count is that file's rather than the
                    // page's.
                    if (presenter != null && presenter.getCurrentSignFile() != null) {
                        if (presenter != null)
                            presenter.preShowCommentCount(presenter.getCurrentSignFile());
                    } else {
                        if (presenter != null)
                            presenter.preShowCommentCount(base);
                    }

                } else {
                    actionPanel.showPaginationView(false);
                    if (presenter != null)
                        presenter.preShowCommentCount(base);
                }

                actionPanel.updatePaginationBar(getString(R.string.page_index_of_page_number,
                                pageNumber, pageCount), pageCount != 1, 0);
            } else {
                updatePagination();
            }
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    Log.w("PageView", "onPageSelected: activity destroyed!");
                    return;
                }
                PageFragment pageFragment = getPrimaryFragment();
                if (pageFragment == null) {
                    Log.w("PageView", "onPageSelected: cannot get primary fragment!");
                } else {
                    Object pageContainer = pageFragment.getPageContainer();
                    if (pageContainer instanceof ImagePageContainer) {
                        // ignore if current isn't the image page container
                        if (!actionPanel.isClipActionPanelShown()) {
                            showPositionCommentTip();
                        }
                        refreshPositionComment();
                    }
                }
                openFlowFromArguments();
            }
        });

        // Example: pages [P0, F1, P2, F3], where F1 has three pages, and the user selects position
        // 2. F1 is replaced by its pages, so P2 moves to index 4, forward becomes 5, and F3 is
        // expanded too. The pager then jumps to 4 without animation, so P2 stays on screen.
        mPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                int pageNumber = position;
                boolean contentChanged = false;
                int backward = position - 1;
                int forward = position + 1;
                // expand backward page
                if (backward >= 0 && backward < mPagerAdapter.getCount()) {
                    EntityBase base = mPagerAdapter.getPage(backward);
                    if (base instanceof BinderFile) {
                        List<BinderPage> pages = ((BinderFile) base).getPages();
                        if (pages != null && !pages.isEmpty()) {
                            mPagerAdapter.getPages().addAll(backward + 1, pages);
                            mPagerAdapter.getPages().remove(backward);
                            // The current page moves back by the inserted count less the one file
                            // entry removed.
                            pageNumber = position + pages.size() - 1;
                            contentChanged = true;
                            forward = pageNumber + 1;
                        }
                    }
                }
                // expand forward page
                if (forward >= 0 && forward < mPagerAdapter.getCount()) {
                    EntityBase base = mPagerAdapter.getPage(forward);
                    if (base instanceof BinderFile) {
                        List<BinderPage> pages = ((BinderFile) base).getPages();
                        if (pages != null && !pages.isEmpty()) {
                            mPagerAdapter.getPages().addAll(forward + 1, pages);
                            mPagerAdapter.getPages().remove(forward);
                            contentChanged = true;
                        }
                    }
                }
                if (contentChanged) {
                    mPagerAdapter.notifyDataSetChanged();
                    mPager.setCurrentItemImmediately(pageNumber);
                }
            }
        }, 300);
    }

    /**
     * Files cannot be rotated; a page needs write access and must pass BinderPageUtil.canRotate.
     */
    @Override
    public boolean canRotatePage() {
        if (!hasWritePermission()) {
            return false;
        }
        EntityBase page = getCurrentPage();
        if (page instanceof BinderFile) {
            return false;
        }
        return BinderPageUtil.canRotate((BinderPage) page);
    }

    @Override
    public boolean canForwardPage() {
        return true;
    }

    @Override
    public boolean canDeletePage() {
        return hasWritePermission();
    }

    @Override
    public boolean canAddPage() {
        return hasWritePermission() && presenter != null && presenter.hasAddFile();
    }

    @Override
    public boolean canCreateToDo() {
        return hasWritePermission() && presenter != null && presenter.hasTodo();
    }

    @Override
    public void showRecIndicator(boolean show) {
    }

    /**
     * Opens the comment flow for the active entity, which in stage 3 is the sign file.
     */
    @Override
    public void onPageCommentsClick(View v) {
        EntityBase base = resolveActiveEntity();

        if (presenter != null && base != null) {
            presenter.preNavigateToFlow(base, null, true);
        }
    }

    @Override
    public void navigateToFlow(BinderFlow flow, Bundle bundle, boolean showTopBar) {
        // showTopBar picks the half-height flow screen over the full one.
        if (bundle == null) {
            bundle = new Bundle();
        }

        if (showTopBar) {
            Navigator.navigateToHalfFlow(getActivity(), flow, bundle);
        } else {
            Navigator.navigateToFlow(getActivity(), flow, bundle);
        }
    }

    /**
     * Sign state is reset before finishing, so the shared AnnotationDataMgr does not carry this
     * screen's stage into the next one.
     */
    @Override
    public void onPageCloseClick(View v) {
        resetSignState();
        getActivity().finish();
    }

    @Override
    public void onPageDoneClick(View v) {
    }

    @Override
    public void onPageSelectedColorClick(View v) {

    }

    /**
     * Refused while a meeting is using audio. Once recording permissions are granted it only opens
     * the clip panel, and the recording itself starts from the panel's controls.
     */
    @Override
    public void onClipClick() {

        if (LiveMeetManager.isMeetInProgress() && LiveMeetManager.getInst().isAudioStarted()) {
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Concurrent_Audio_Device), null);
            return;
        }


        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        mPermissionHelper.checkAndRequestPermissions(activity, 20190, new PermissionHelper.ResultListener() {

            @Override
            public void onAllPermissionsGranted(int requestCode) {
                Log.d("PageView", "onClipClick, all permissions already granted, prepare clip...");
                actionPanel.showClipActionPanel(false);
            }

        });
    }

    @Override
    public void onClipFileSelectorClick() {
        presenter.selectClipFile();
    }

    /**
     * Requires write access and no meeting audio. The screen rotation is locked for the recording,
     * and on API 21 and later RecordService is bound before startRecord, so it can connect while
     * the capture prompt is showing.
     */
    @Override
    public void onPageRecordClick(View v) {
        // check write permission
        if (!hasWritePermission()) {
            UIDevice.showLongToast(getActivity(), ApplicationDelegate.getString(R.string.You_do_not_have_required_privileges_to_change_copy_or_share_the_binder, getBinderName()));
            return;
        }

        if (LiveMeetManager.isMeetInProgress() && LiveMeetManager.getInst().isAudioStarted()) {
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Concurrent_Audio_Device), null);
            return;
        }

        AndroidUtils.lockScreenRotation(true, getActivity());

        if (clipEnabled) {
            // bind the record service
            Intent intent = new Intent(getContext(), RecordService.class);
            getContext().bindService(intent, recordConnection, Context.BIND_AUTO_CREATE);
            recordBound = true;
        }
        startRecord();
    }

    public String getBinderName() {
        return BinderUtil.getDisplayTitle(mBinder.getUserBinder());
    }

	/**
	 * The panel maps the button id to a drawing style; the image style also opens the image
	 * picker.
	 */
	@Override
	public void onAnnotationStarted(int tag) {
		PageFragment pageFragment = getPrimaryFragment();
		if (pageFragment == null) {
			Log.w("PageView", "onAnnotationStarted: cannot get primary fragment!");
			return;
		}
		pageFragment.startEdit();
		ShapeDrawStyle drawStyle = actionPanel.mAnnotationBtnIdShapeDrawStyleMap.get(tag);
		pageFragment.setAnnotationTool(drawStyle);
		if (drawStyle == ShapeDrawStyle.Image) {
			pickImage();
		}
	}

	@Override
	public void onAnnotationToolSelected(int tag) {
		if (getPrimaryFragment() != null) {
			getPrimaryFragment().setAnnotationTool(actionPanel.mAnnotationBtnIdShapeDrawStyleMap.get(tag));
			// the image tool puts the picture picked on the page
			if (actionPanel.mAnnotationBtnIdShapeDrawStyleMap.get(tag) == ShapeDrawStyle.Image) {
				pickImage();
			}
		}
	}

	@Override
	public void onAnnotationStopped() {
		if (getPrimaryFragment() != null) {
			getPrimaryFragment().doneEdit(true);
		}
	}

	@Override
	public void onStrokeSizeChanged(int id, int value) {
		if (getPrimaryFragment() != null) {
			getPrimaryFragment().setStrokeWidth(value);
		}
	}

	/**
	 * Click todo button
	 */
	@Override
	public void onPageTodoClick(View view) {

	}

	/**
	 * Click delete button
	 */
	@Override
	public void onPageDeleteClick(View view) {
	}

	/**
	 * Color picked callback
	 */
	@Override
	public void onColorPicked(int colorIndex) {
		// Assumes a primary page exists, as the colour picker is shown only while editing one.
		getPrimaryFragment().setColor(colorIndex);
	}

	/**
	 * Click title bar
	 */
	@Override
	public void onTitleBarClick(View view) {
		openCurrentFileInfo();
	}

	/**
	 * Stage 3 shows the sign-file menu instead. The idle handler is off while the menu is open and
	 * back on when it closes, including when there is no current page.
	 */
	@Override
	public void onPageMoreClick(View view) {
		if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
			showFileOptionsMenu(view);
			return;
		}
		setIdleHandlerEnabled(false);
		EntityBase page = getCurrentPage();
		if (page == null) {
			setIdleHandlerEnabled(true);
			return;
		}

		ArrayList<ActionItem> items = new ArrayList<>();
		items.add(new ActionItem(-10, R.string.File_Info));

		boolean isAdmin = hasWritePermission();
		boolean isShareFileOk = presenter != null && presenter.hasShareOption();
		// Because of operator precedence, the condition is isShareFileOk && chatConfig != null.
		// When both are true the config's share setting is also required; otherwise the value
		// stays as it was.
		isShareFileOk = isShareFileOk && chatConfig != null ? isShareFileOk && chatConfig.isShareFileEnabled() : isShareFileOk;
		boolean isDownloadOk = chatConfig != null ? chatConfig.isDownloadEnabled() : true;   // No config set, we assume it's always true here
		isDownloadOk = isDownloadOk && UIDevice.isPermissionDeclared(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
		boolean isDeletable = isFileDeletable(page);

		if (isAdmin && isShareFileOk && (page instanceof BinderPage)) {
			items.add(new ActionItem(0, R.string.Share));
		}
		if (page instanceof BinderPage && hasGeoLocation(((BinderPage) page))) {
			items.add(new ActionItem(10, R.string.copy_address));
		}
		items.add(new ActionItem(1, R.string.Copy_to));


		// A file gets Download, and then Share only when Download is allowed. A page gets Share
		// above, plus Save to Album and Rotate when BinderPageUtil allows them.
		if (page instanceof BinderFile) {
			// Binder File is not allowed to rotate
			if (isDownloadOk) {
				items.add(new ActionItem(11, R.string.Download));

				if (isAdmin && isShareFileOk) {
					items.add(new ActionItem(0, R.string.Share));
				}
			}
		} else if (page instanceof BinderPage) {
			BinderPage p = (BinderPage) page;
			// Binder Page is allowed to rotate
			if (BinderPageUtil.canSaveToAlbum(p) && isDownloadOk) {
				items.add(new ActionItem(3, R.string.Save_to_Album));
			}
			if (isAdmin && BinderPageUtil.canRotate(p)) {
				items.add(new ActionItem(2, R.string.Rotate_Page));
			}
		}

		// With write access the user also gets View Original, To-Do, Rename and Delete. Delete
		// depends on the expiry check and on the delegate rule also used in showFileOptionsMenu.
		// Without write access only View Original is offered.
		if (isAdmin) {
			if (page instanceof BinderPage) {
				BinderPage p = (BinderPage) page;
				if (p.hasOriginalImage() && Flaggr.getInstance().isEnabled(R.bool.enable_annotation_when_view_original)) {
					items.add(new ActionItem(8, R.string.View_Original_Image));
				}
			}

			if (presenter != null && presenter.hasTodo()) {
				items.add(new ActionItem(9, R.string.Add_a_To_Do));
			}

			items.add(new ActionItem(5, R.string.Rename_File));
			if (isDeletable) {
				if (presenter != null && presenter.ownerHasDelegate()) {
					if (presenter.isDelegateOrOwner()) {
						items.add(new ActionItem(4, R.string.Delete_File));
					}
				} else {
					items.add(new ActionItem(4, R.string.Delete_File));
				}
			}
		}else {
			if (page instanceof BinderPage) {
				BinderPage p = (BinderPage) page;
				if (p.hasOriginalImage() && Flaggr.getInstance().isEnabled(R.bool.enable_annotation_when_view_original)) {
					items.add(new ActionItem(8, R.string.View_Original_Image));
				}
			}
		}
		// Phones with the action-sheet flag get a sheet. Tablets, or the flag turned off, get a
		// PopupMenu anchored on the tapped view.
		if (!AndroidUtils.isTablet(ApplicationDelegate.getContext()) && Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {
			ActionSheet.Builder dlg = ActionSheet.createBuilder(getActivity(), getFragmentManager());
			dlg.a(ApplicationDelegate.getString(R.string.Cancel));
			dlg.a(true);
			dlg.a(new ActionSheet.ActionSheetListener() {
				@Override
				public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
					setIdleHandlerEnabled(true);
				}

				@Override
				public void onOtherButtonClick(ActionSheet actionSheet, int index) {
					// The sheet reports a position in items, which is mapped back to that item's
					// a() id.
					handlePageMenuItem(items.get(index).a());
				}
			});
			dlg.a(items);
			dlg.b("action_sheet");
			dlg.b();
		} else {
			PopupMenu popMenu = new PopupMenu(getActivity(), view);
			for (int i = 0; i < items.size(); i++) {
				ActionItem item = items.get(i);
				popMenu.getMenu().add(Menu.NONE, item.a(), Menu.NONE, item.b());
			}
			popMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					handlePageMenuItem(item.getItemId());
					return false;
				}
			});
			popMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
				@Override
				public void onDismiss(PopupMenu popupMenu) {
					setIdleHandlerEnabled(true);
				}
			});
			popMenu.show();
		}
	}

	/**
	 * Resuming is refused while any meeting is in progress, not only while its audio is on as in
	 * onClipClick.
	 */
	@Override
	public boolean onPreResumeRec() {
		if (LiveMeetManager.isMeetInProgress()) {
			MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Concurrent_Audio_Device), null);
			return false;
		} else {
			return true;
		}
	}

	@Override
	public boolean isFloatingCameraOpened() {
		return floatingService != null && floatingService.isCameraOpened();
	}

	/**
	 * Returns -1 when no floating camera is connected.
	 */
	@Override
	public int getFloatingCameraFacing() {
		if(floatingService != null) {
			return floatingService.getCameraFacing();
		}
		return -1;
	}

	/**
	 * The bookmark applies to the same entity as comments, so in stage 3 it goes to the sign file.
	 */
	@Override
	public void onBookmark(boolean set) {
		if (presenter != null) {
			presenter.setBookmark(resolveActiveEntity(), set);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("PageView", "onResume...");
		// actionPanel is assumed to exist, as it is set in onViewCreated, which runs before
		// resume.
		actionPanel.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		actionPanel.onPause();
	}

	@Override
	public void onStopRec(View view) {
		// A stop the user makes clears the size-limit state, so the save screen does not show the
		// limit message.
		cameraState = 0;
		checkButtons(getCurrentPage());
		doRecord(false);
	}

	@Override
	public void onResumeRec() {
		checkButtons(getCurrentPage());
		// clipClient was created when recording started, and resume is only offered after that.
		clipClient.resumeRecording();
	}

	@Override
	public void onPauseRec() {
		clipClient.pauseRecording();
	}

	@Override
	public void undo(View view) {
		UndoRedoManager.getInstance().undo();
	}

	@Override
	public void redo(View view) {
		UndoRedoManager.getInstance().redo();
	}

	@Override
	public void onPageSnapClick(View view) {
	}

	@Override
	public void onPageSelectedToolClick(View view) {
	}

	@Override
	public void onStrokeSizeWindowClosed() {
	}

	/**
	 * Callback when reach annotation button.
	 */
	@Override
	public void onPageAnnotationClick() {
	}

	/**
	 * Selecting the laser button starts it like any tool; deselecting stops annotation only when
	 * the laser is the tool in use.
	 */
	@Override
	public void onLaserPointerClick(View view, boolean isSelected) {
		if (isSelected) {
			onAnnotationStarted(view.getId());
		} else {
			PageFragment pageFragment = getPrimaryFragment();
			if (pageFragment != null && pageFragment.getCurrentAnnotationTool() == ShapeDrawStyle.LaserPointer) {
				onAnnotationStopped();
			}
		}
	}

	/**
	 * Remembers the facing and the mode, then opens the camera once permission is granted.
	 */
	@Override
	public void onStartCamera(CameraCapture.VideoCaptureSource cameraId) {
		Log.i("PageView", "onStartCamera: cameraId={}", cameraId);
		this.cameraFacing = cameraId.getValue();
		this.fullScreenCamera = false;
		requestCameraPermissionAndOpen();
	}

	@Override
	public void onStartFullScreenCamera(CameraCapture.VideoCaptureSource cameraId) {
		Log.i("PageView", "onStartFullScreenCamera: cameraId={}", cameraId);
		this.cameraFacing = cameraId.getValue();
		this.fullScreenCamera = true;
		requestCameraPermissionAndOpen();
	}

	/**
	 * Only the floating camera switches facing here; the full-screen camera is switched through
	 * the panel.
	 */
	@Override
	public void onSwitchCamera(CameraCapture.VideoCaptureSource cameraId) {
		Log.i("PageView", "onSwitchCamera: cameraId={}", cameraId);
		if (floatingService != null) {
			floatingService.setFacing(cameraId.getValue());
		}
	}

	/**
	 * Both cameras are stopped because either may be the one open.
	 */
	@Override
	public void onStopCamera() {
		Log.i("PageView", "onStopCamera");
		stopFloatingCamera();
		stopFullScreenCamera(false);
	}

	@Override
	public void onWebPageEditStarted() {
		EntityBase page = getCurrentPage();
		if (presenter != null && (page instanceof BinderPage)) {
			presenter.editWebNote((BinderPage) page);
		}
	}

	/**
	 * @param page Binder Page to be edited
	 */
	public void onWebPageEditStarted(BinderPage page) {
		if (presenter != null && page != null) {
			presenter.editWebNote(page);
		}
	}

	/**
	 * Locks rotation for the recording and remembers the current page, so the saved clip links to
	 * where recording started.
	 */
	public void onRecordStarted() {
		AndroidUtils.lockScreenRotation(true, getActivity());
		if (actionPanel != null) {
			actionPanel.onRecStarted();
		}
		recordPage = getCurrentPage();
	}

	/**
	 * Unlocks rotation. For a non-empty path it reads the duration and video size and opens
	 * SaveClipFragment with them. If the file cannot be read, it shows a failure toast and returns
	 * early. In binder-clip mode it finishes the activity either way.
	 */
	public void onRecordStopped(String path, long startTime) {
		AndroidUtils.lockScreenRotation(false, getActivity());

		if (!TextUtils.isEmpty(path)) {
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			FileInputStream inputStream = null;
			String recordName = "";
			long duration = 0;
			int videoWidth = 0;
			int videoHeight = 0;
			try {
				inputStream = new FileInputStream(path);
				mmr.setDataSource(inputStream.getFD());
				String durationString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				String widthString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
				String heightString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
				// Missing metadata leaves the value at 0 rather than failing the save.
				try {
					duration = Long.parseLong(durationString);
					videoWidth = Integer.parseInt(widthString);
					videoHeight = Integer.parseInt(heightString);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} catch (Throwable e) {
				Log.e("PageView", "onRecordStopped() - ", e);
				UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Recording_Belrazo_Clip_failed);
				hideProgress();
				if (isBinderClipMode()) {
					getActivity().finish();
				}
				return;
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
					mmr.release();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The clip name comes from the Clip string formatted with today's date in MM-dd-yyyy
			// form, plus ".mp4".
			recordName = ApplicationDelegate.getString(R.string.Clip, DateFormatUtils.format(System.currentTimeMillis(), "MM-dd-yyyy"));
			recordName = recordName + ".mp4";
			Bundle bundle = new Bundle();
			bundle.putLong("startTime", startTime);
			bundle.putLong("duration", duration);
			bundle.putString("recordName", recordName);
			bundle.putString("path", path);
			bundle.putInt("video_width", videoWidth);
			bundle.putInt("video_height", videoHeight);

			// Falls back to the application context when the activity is already gone, so the save
			// screen still opens.
			Context context = getActivity();
			if (context == null) {
				context = ApplicationDelegate.getContext();
				Log.d("PageView", "onRecordStopped activity is destroyed!");
			}
			EntityVO folderEntity = new EntityVO();
			folderEntity.setObjectId(mBinder.getObjectId());
			bundle.putParcelable("entity", Parcels.wrap(folderEntity));

			if (recordPage != null) {
				if (recordPage instanceof BinderPage) {
					BinderPageVO pageVO = new BinderPageVO();
					pageVO.copyFrom(((BinderPage) recordPage));
					bundle.putParcelable("BinderPageVO", Parcels.wrap(pageVO));
				} else if (recordPage instanceof BinderFile) {
					BinderFileVO fileVO = new BinderFileVO();
					fileVO.copyFrom(((BinderFile) recordPage));
					bundle.putParcelable("BinderFileVO", Parcels.wrap(fileVO));
				}
			}

			// 500 is the size limit in MB; the message is added only after the automatic stop in
			// onRecordTimeTick sets cameraState to 1.
			long t = 500L;
			if (cameraState == 1) {
				bundle.putString("message", ApplicationDelegate.getString(R.string.Clip_file_size_limit, String.format("%dMB", t)));
			}
			if (getFolderArgument() != null)
				bundle.putParcelable("folder", getFolderArgument());

			// The save screen shows Share only when the presenter allows sharing.
			boolean isShareFileOk = presenter != null && presenter.hasShareOption();
			bundle.putBoolean("Show_Share", isShareFileOk);

			UIDevice.showAdaptiveUI(context, Navigator.getActivity(8), SaveClipFragment.class, bundle);
		}

		hideProgress();
		if (isBinderClipMode()) {
			getActivity().finish();
		}
	}

	public void onRecordPaused() {
		actionPanel.onRecPaused();
	}

	public void onRecordResumed() {
		actionPanel.onRecResumed();
	}

	/**
	 * Leaves local mode and unlocks rotation, as onRecordStopped would, then tells the user that
	 * recording failed.
	 */
	public void onRecordError() {
		if (presenter != null) {
			presenter.setLocalMode(false);
		}
		AndroidUtils.lockScreenRotation(false, getActivity());
		Toast.makeText(getContext(), R.string.Recording_Belrazo_Clip_failed, Toast.LENGTH_LONG).show();
	}

	/*
	  * To add branding logo into video watermark
	   @param imgSrc: video content background
	   @return: bitmap with redraw watermark
	 */
	public Bitmap onCreateVideoWatermark(Bitmap imgSrc) {

		// Returns null, meaning no watermark, when the disable flag is set or branding has no clip
		// watermark. Out-of-memory errors are logged, and the result may then be null.
		if (Flaggr.getInstance().isEnabled(R.bool.disable_watermark_branding)) {
			return null; //no watermark needed.
		}

		Bitmap retImage = null;
		Bitmap markImage = null;
		try {
			//follow branding setting of binder
			if (!Branding.getInstance().hasClipWatermark()) {
				return null;
			}

			if (!Branding.getInstance().hasClipWatermarkImage()) {
				// Without a branding image, the bundled logo is used as the mark.
				markImage = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(), R.drawable.recording_videobackground_logo);
			} else {
				final String imagePath = Branding.getInstance().getClipWatermarkImagePath();
				if (!TextUtils.isEmpty(imagePath)) {
					// The branding image is decoded through ImageResizer with 320 and 520 as its
					// size arguments, and an empty path leaves no mark.
					markImage = ImageResizer.decodeFile(imagePath, 320, 520);
				}
			}

		} catch (OutOfMemoryError e) {
			Log.e("PageView", "onCreateVideoWatermark()", e);
		}

		try {
			retImage = ImageUtil.createWatermark(imgSrc, markImage);
		} catch (OutOfMemoryError e) {
			Log.e("PageView", "onCreateVideoWatermark()", e);
		}

		// The mark bitmap is recycled once the watermark has been drawn; only the combined image
		// is returned.
		ImageRecycler.recycle(markImage);

		return retImage;
	}

	/**
	 * A web note is a BinderPage of type 20; files and other page types are not.
	 */
	@Override
	public boolean isWebNote() {
		EntityBase page = getCurrentPage();
		if (page instanceof BinderPage) {
			BinderPage binderPage = (BinderPage) page;
			if (binderPage.getType() == 20) {
				return true;
			}
		}
		return false;
	}

    @Override
    public boolean isUrlPage() {
        EntityBase entityBase = getCurrentPage();
        if (entityBase instanceof BinderPage) {
            BinderPage page = (BinderPage) entityBase;
            if (page.getType() == 60) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onMoreToolsClick(View v) {
        Bundle args = new Bundle();
        if (chatConfig != null) {
            args.putInt("extra_annotation_config", chatConfig.getAnnotationToolsConfig());
        }
        UIDevice.showAdaptiveUI(getActivity(),
                Navigator.getActivity(8),
                ToolsFragment.class.getName(),
                args);
    }

    /**
     * In stages 1 and 4 a tap is left to the page for field handling. Otherwise it closes any
     * position-comment input and the comments panel, and passes the tap to the panel.
     */
    @Override
    public void onSingleTapConfirmed(MotionEvent e) {
        super.onSingleTapConfirmed(e);
        if (AnnotationDataMgr.getInstance().getSignStage() == 1
                ||
                AnnotationDataMgr.getInstance().getSignStage() == 4) {
            if (!getPrimaryFragment().isElementSelected()) {
                getChildFragmentManager();
            }
        } else {
            doneCreatePositionComments();
            if (commentsView.getVisibility() == View.VISIBLE) {
                hideCommentsView();
            }

            if (actionPanel != null) {
                actionPanel.onSingleTap();
            }
        }
    }

    @Override
    public void onLongTapConfirmed(MotionEvent e) {
        super.onLongTapConfirmed(e);
        if (AnnotationDataMgr.getInstance().getSignStage() == 0) {
        }
    }

    @Override
    public void hideCommentsView() {
        // The action panel is put back into its normal state before the comments view is hidden.
        actionPanel.toggleActionPanelState(true);
        if (commentsView != null) {
            commentsView.setVisibility(View.GONE);
            AndroidUtils.hideSoftKeyboard(getActivity(), commentsView);
        }
    }

    public boolean isCommentsViewShowing() {
        if (commentsView == null) {
            return false;
        }
        return commentsView.getVisibility() == View.VISIBLE;
    }

    /**
     * Empty URLs are ignored.
     */
    @Override
    public void onPlayVideo(String url, String fileName) {
        Log.i(TAG, "onPlayVideo(), url={}, fileName={}", url, fileName);
        if (!TextUtils.isEmpty(url)) {
            UIDevice.playVideo(ApplicationDelegate.getContext(), Uri.parse(url));
        }
    }

    @Override
    public void onPlayAudio(String url) {
        Log.i(TAG, "onPlayAudio(), url={}", url);
        if (!TextUtils.isEmpty(url)) {
            UIDevice.playAudio(ApplicationDelegate.getContext(), Uri.parse(url));
        }
    }

    @Override
    protected void onDataSetChanged() {

    }

    @Override
    public void onSignButtonPressed() {
        // The second argument tells the presenter whether the file already has annotations.
        if (!presenter.hasAnnotationOnFile(getCurrentPage()))
            presenter.startSignWithAnnotation(getCurrentPage(), false);
        else
            presenter.startSignWithAnnotation(getCurrentPage(), true);
    }

    /**
     * Leaving field assignment deletes the sign file that was being prepared, then closes the
     * screen and leaves edit mode.
     */
    @Override
    public void onAssignFieldCancel() {
        MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(),
                null,
                getString(R.string.Do_you_want_to_leave)
                        + " "
                        + getString(R.string.You_will_lose_all_the_changes_made_to_this_document),
                R.string.Leave,
                R.string.Cancel,
                new MXAlertDialog.OnConfirmDialogListener() {
                    @Override
                    public void onConfirmed() {
                        presenter.deleteSignFile();
                        onPageCloseClick(null);
                        PagerFragmentImpl.super.onEditMode(false);
                    }

                    @Override
                    public void onCancelled() {
                        // Do nothing;
                    }
                });
    }

    /**
     * Needs a network connection. An element still selected is committed first, and confirmation
     * follows only when that succeeds; a failure shows the generic error.
     */
    @Override
    public void onAssignFieldDone() {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }

        if (getPrimaryFragment().isElementSelected()) {
            showProgress();
            getPrimaryFragment().doneSelectedElement(
                    new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            hideProgress();
                            confirmAssignFields();
                        }

                        @Override
                        public void onError(int errorCode, String errMsg) {
                            hideProgress();
                            showGenericError();
                        }
                    }
            );
        } else {
            confirmAssignFields();
        }
    }

    /**
     * An anonymous signer during their own turn gets the cancel popup; everyone else closes at
     * once, leaving the pre-sign preview and edit mode.
     */
    @Override
    public void onBeforeSignClose() {
        if (mBinder.isAnonymousBinder() && isMySigningTurn()) {
            anonymousSignCancelPopup = AndroidUtils.getAnonymousSignCancelPopupWindows(getActivity(), this);
            if (anonymousSignCancelPopup != null) {
                anonymousSignCancelPopup.showAtLocation((View) mRootView.findViewById(R.id.fl_page_background), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        } else {
            onPageCloseClick(null);
            PageFragment pageView = getPrimaryFragment();
            if (pageView != null)
                pageView.donePreviewBeforeSign();
            super.onEditMode(false);
        }

    }

    /**
     * Opens the signature/initials screen for the presenter's sign file and finishes this
     * activity, so signing goes on in MXSignActivity.
     */
    @Override
    public void onBeforeSignConfirm() {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        BinderObjectVO binderVO = new BinderObjectVO();
        binderVO.copyFrom(mBinder);
        BinderFileVO vo = new BinderFileVO();
        vo.setObjectId(presenter.getCurrentSignFile().getObjectId());
        vo.setItemId(presenter.getCurrentSignFile().getId());
        Bundle args = new Bundle();
        args.putParcelable("BinderObjectVO", Parcels.wrap(binderVO));
        args.putParcelable("BinderFileVO", Parcels.wrap(vo));
        args.putBoolean("key_anonymous_sign", mBinder.isAnonymousBinder());
        UIDevice.showAdaptiveUI(ApplicationDelegate.getContext(), MXSignActivity.class, SignatureInitialsFragment.class.getName(), args);
        getActivity().finish();
    }

    /**
     * Anonymous binders use the popup with its sign-later and decline options. Others confirm,
     * then reset the signed elements and leave.
     */
    @Override
    public void onSignCancel() {
        if (mBinder.isAnonymousBinder()) {
            anonymousSignCancelPopup = AndroidUtils.getAnonymousSignCancelPopupWindows(getActivity(), this);
            if (anonymousSignCancelPopup != null) {
                anonymousSignCancelPopup.showAtLocation((View) mRootView.findViewById(R.id.fl_page_background), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
            return;
        }

        MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(),
                getString(R.string.Cancel_Signature),
                getString(R.string.Are_you_sure_you_want_to_leave_All_changes_will_be_lost),
                R.string.Leave,
                R.string.Stay,
                new MXAlertDialog.OnConfirmDialogListener() {
                    @Override
                    public void onConfirmed() {
                        presenter.resetSignedElements();
                        onPageCloseClick(null);
                        PagerFragmentImpl.super.onEditMode(false);
                    }

                    @Override
                    public void onCancelled() {
                        // Do nothing;
                    }
                });
    }

    /**
     * Needs a network connection. An element still being edited is committed first, then
     * confirmSaveAndSubmit asks before submitting.
     */
    @Override
    public void onSignConfirm() {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        // if is editing a element
        if (getPrimaryFragment().isElementSelected()) {
            showProgress();
            getPrimaryFragment().doneSelectedElement(
                    new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            hideProgress();
                            confirmSaveAndSubmit();
                        }

                        @Override
                        public void onError(int errorCode, String errMsg) {
                            Log.e(TAG, "doneSelectedElement - onError() called with: errorCode = {}, message = {}", errorCode, errMsg);
                            hideProgress();
                            showGenericError();
                        }
                    }
            );
        } else {
            confirmSaveAndSubmit();
        }
    }

    /**
     * Hides the assign and sign bars and ends signing on the primary page before leaving edit
     * mode.
     */
    @Override
    public void doneSign() {
        if (bottomLayout != null)
            bottomLayout.setVisibility(View.GONE);
        if (contentLayout != null)
            contentLayout.setVisibility(View.GONE);
        getPrimaryFragment().doneSign();
        super.onEditMode(false);
    }

    /**
     * Moves one pager item back, committing any selected element first; on the first item it only
     * logs.
     */
    @Override
    public void onPrevPage() {
        int index = mPager.getCurrentItem();
        if (index > 0) {
            getPrimaryFragment().doneSelectedElement();
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        } else {
            Log.w(TAG, "onPrevPage: No prev page available");
        }
    }

    @Override
    public void onNextPage() {
        int pageCount = mPagerAdapter.getCount();
        int index = mPager.getCurrentItem();
        if (index < pageCount - 1) {
            getPrimaryFragment().doneSelectedElement();
            mPager.setCurrentItem(mPager.getCurrentItem() + 1);
        } else {
            Log.e(TAG, "onNextPage: No next page available");
        }
    }

    /**
     * Moves to the sign element before the selected one. When there is none, or no primary page
     * exists, nothing happens.
     */
    @Override
    public void onPrevSign() {
        PageFragment pageView = getPrimaryFragment();
        if (pageView == null)
            return;
        String selectedId = pageView.getCurrentElementId();
        BinderSignatureElement pre = presenter.getPrevSignElement(selectedId);
        if (pre == null)
            return;
        jumpToSignatureElement(pre);
    }

    /**
     * When updateSignProgress has labelled the button Submit, the tap submits instead of moving
     * on.
     */
    @Override
    public void onNextSign() {
        if (getString(R.string.Submit).equals(brandingButton.getText())) {
            onSignConfirm();
            return;
        }

        PageFragment pageView = getPrimaryFragment();
        if (pageView == null)
            return;
        String selectedId = pageView.getCurrentElementId();
        BinderSignatureElement next = presenter.getNextSignElement(selectedId);
        if (next == null)
            return;
        jumpToSignatureElement(next);
    }

    /**
     * Opens the page-group screen only for a file with more than one page. In stage 0 a page's own
     * file is used; in any other stage its signature file is, marked as a sign file.
     */
    @Override
    public void onPageGroupOpen() {
        if (!isPaginationEnabled()) {
            Log.w(TAG, "onPageGroupOpen: pagination disabled");
            return;
        }

        Bundle bundle = null;
        BinderFileVO fileVO = new BinderFileVO();

        EntityBase page = getCurrentPage();
        BinderFile file = null;
        if (page instanceof BinderPage) {
            bundle = new Bundle();
            BinderPage binderPage = (BinderPage) page;
            //if is sign mode, show signed files
            if (AnnotationDataMgr.getInstance().getSignStage() == 0) {
                file = binderPage.getFile();
                fileVO.setSignFile(false);
            } else {
                file = binderPage.getSignatureFile();
                fileVO.setSignFile(true);
            }
            fileVO.setItemId(file.getId());
            fileVO.setObjectId(file.getObjectId());
            bundle.putParcelable("vo", Parcels.wrap(fileVO));
        } else if (page instanceof BinderFile) {
            file = ((BinderFile) page);
            bundle = new Bundle();
            fileVO.setItemId(page.getId());
            fileVO.setObjectId(page.getObjectId());
            bundle.putParcelable("vo", Parcels.wrap(fileVO));
        }

        BinderObjectVO binderVO = new BinderObjectVO();
        binderVO.copyFrom(mBinder);
        bundle.putParcelable("BinderObjectVO", Parcels.wrap(binderVO));

        if (bundle != null && file != null && file.getPageCount() > 1)
            UIDevice.showAdaptiveUI(getContext(), MXStackActivity.class, PageGroupFragment.class, bundle);
    }

    /**
     * Pagination applies only to BinderPages whose type is not 1.
     */
    @Override
    public boolean isPaginationEnabled() {
        EntityBase page = getCurrentPage();
        if (page instanceof BinderPage) {
            BinderPage binderPage = (BinderPage) page;
            if (binderPage.getType() == 1) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    public void confirmAssignFieldDone() {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        doneAssignFieldsConfirmed();
    }

    /**
     * Checks the network again, because the confirm dialog may have stayed open for a while. Then
     * it ends assignment on the page, tells the presenter, and leaves edit mode.
     */
    @Override
    public void doneAssignFieldsConfirmed() {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        getPrimaryFragment().doneAssignFields();
        presenter.doneAssignField();
        super.onEditMode(false);
    }

    /**
     * Posted so it runs on the UI thread after the assignee changes. The title shows the
     * assignee's display name, or the email when there is no name, and the page's SVG layer is
     * redrawn in the new colour.
     */
    @Override
    public void updateSigner() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    Log.w(TAG, "updateSigner: activity destoryed!");
                    return;
                }
                String signeeName = UserNameUtil.getDisplayName((UserObject) AnnotationDataMgr.getInstance().getAssignee());
                if (TextUtils.isEmpty(signeeName)) {
                    signeeName = AnnotationDataMgr.getInstance().getAssigneeEmail();
                }
                Log.i(TAG, "signeeName==" + signeeName);
                actionPanel.setSignTitle(signeeName);
                updatePagination();
                getPrimaryFragment().invalidateSvgLayer();
            }
        });
    }

    /**
     * Stage 4 keeps the button in the active style and sets its visibility; stage 1 always shows
     * it active; stage 2 leaves it as it is; other stages only set its visibility.
     */
    public void showActionBarRightButton(boolean visible) {
        if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
            actionPanel.showActionBarRightButton(true, visible);
        } else if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
            actionPanel.showActionBarRightButton(true, true);
        } else if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
            // nothing to change in this stage
        } else {
            actionPanel.showActionBarRightButton(visible);
        }
    }

    @Override
    public void closeView() {
        // Anonymous binders broadcast a decline-sign action before closing, so the host app is
        // told.
        if (mBinder.isAnonymousBinder()) {
            Intent intent = new Intent(SdkIntent.ACTION_DECLINE_SIGN);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
        onPageCloseClick(null);
    }

    @Override
    public void updateUIForSign(boolean isMySignDone) {
        Log.i(TAG, "updateUIForSign() called with: isMySignDone = {}", isMySignDone);
        updateSignProgress();
    }

    /**
     * Ends editing after assignment. Anonymous binders broadcast completion and close. Others open
     * the view-sign screen and reset the pager adapter so the pages are rebuilt. The last signer
     * also gets the send screen.
     */
    @Override
    public void navigateToViewSignFileAfterAssignField(SignatureFile file, boolean isLastSign) {

        if (bottomLayout != null)
            bottomLayout.setVisibility(View.GONE);
        hideSelectContextMenu();

        PageFragment pageFragment = getPrimaryFragment();
        if (pageFragment == null) {
            Log.w(TAG, "navigateToViewSignFileAfterAssignField: cannot get primary fragment!");
        } else {
            pageFragment.doneEdit(false);
        }

        if (mBinder.isAnonymousBinder()) {
            Intent intent = new Intent(SdkIntent.ACTION_COMPLETE_SIGN);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

            onPageCloseClick(null);
        } else {
            Navigator.navigateToViewSignAtFile(getContext(), mBinder, file, false);

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPager.setAdapter(mPagerAdapter);
                }
            });
        }

        if (isLastSign) {
            UIDevice.showAdaptiveUI(ApplicationDelegate.getContext(),
                    Navigator.getActivity(8),
                    SignSendFragment.class,
                    null);
        }
    }

    /**
     * Names the creator when known; otherwise it falls back to the deleted-file dialog, which
     * closes the screen when dismissed.
     */
    @Override
    public void showFileWasDeletedError(SignatureFile doc) {
        if (!TextUtils.isEmpty(actorFullName)) {
            MXAlertDialog.showAlert(getContext(), getString(R.string.file_has_deleted,
                    actorFullName), R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
                @Override
                public void onCancelled() {
                    closeView();
                }
            });
        } else {
            showFileDeleteDialog();
        }
    }

    /**
     * A page that is not in the adapter (-1) is ignored.
     */
    @Override
    public void jumpToPage(BinderPage page) {
        if (mPagerAdapter != null) {
            int pos = mPagerAdapter.getPagePosition(page);
            if (pos != -1 && mPager != null) {
                mPager.setCurrentItem(pos);
            }
        }
    }

    @Override
    public void setCommentCount(int count) {
        // Skipped while the activity is finishing, because the presenter may report late.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (actionPanel != null) {
                actionPanel.setCommentsCount(count);
            }
        }
    }

    /**
     * Opens the PDF viewer full screen in MXStackActivity, passing the path, password and, when
     * known, the file name as primary fragment arguments.
     */
    @Override
    public void openPdf(BinderFile binderFile, String pdfPath, String pdfPwd) {
        Bundle args = new Bundle();
        args.putString("PDFPath", pdfPath);
        args.putString("PDFPwd", pdfPwd);
        if (binderFile != null)
            args.putString("PDFName", binderFile.getName());

        // Start PDF Viewer
        Intent intent = new Intent(getContext(), MXStackActivity.class);
        intent.putExtra("force_fullscreen", true);
        intent.putExtra("primary_fragment_clazz", PdfViewFragment.class.getName());
        intent.putExtra("primary_fragment_args", args);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * After a role change, the buttons and position comments are recomputed; the right bar button
     * stays active with a sign file, and otherwise follows write access.
     */
    @Override
    public void updateViewsAfterRoleChange() {
        checkButtons(getCurrentPage());
        refreshPositionComment();
        if (actionPanel != null) {
            if (presenter.getCurrentSignFile() != null) {
                actionPanel.showActionBarRightButton(true, true);
            } else {
                actionPanel.showActionBarRightButton(true, canWrite());
            }
        }
    }

    /**
     * With no content, everything is disabled. A sign file, or any content while a sign file is
     * loaded, hides the bookmark for anonymous binders; in stage 3 it allows only comments (by
     * flag) and returns. For other content, the comment, annotation, laser, crop and record
     * buttons follow the page type, the member's privileges and the presenter's clip support.
     */
    protected void checkButtons(EntityBase content) {
        if (actionPanel == null) {
            return;
        }
        BinderMemberPrivileges privileges = null;

        if (presenter != null) {
            privileges = presenter.getBinderMemberPrivileges();
        }

        if (content == null) {
            actionPanel.showPageAnnotationButtonEnabled(false, false);
            actionPanel.showPageCommentsButtonEnabled(false);
            actionPanel.showPageRecButtonEnabled(false);
            actionPanel.showBookmarkButton(false);
        } else {
            if (presenter != null)
                presenter.checkBookmarkFlag(resolveActiveEntity());

            if (content instanceof SignatureFile || presenter.getCurrentSignFile() != null) {
                if (mBinder.isAnonymousBinder()) {
                    actionPanel.showBookmarkButton(false);
                } else {
                    actionPanel.showBookmarkButton(Flaggr.getInstance().isEnabled(R.bool.enable_bookmark));
                }

                if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
                    actionPanel.showPageAnnotationButtonEnabled(false, false);
                    if (Flaggr.getInstance().isEnabled(R.bool.enable_comment_on_sign_file)) {
                        actionPanel.showPageCommentsButtonEnabled(true);
                    } else {
                        actionPanel.showPageCommentsButtonEnabled(false);
                    }
                    actionPanel.showPageRecButtonEnabled(false);
                    actionPanel.showSignBtnEnabled(false);
                    actionPanel.showCropButton(false);
                    return;
                }
            } else {
                if (mBinder.isAnonymousBinder()) {
                    actionPanel.showBookmarkButton(false);
                } else {
                    actionPanel.showBookmarkButton(Flaggr.getInstance().isEnabled(R.bool.enable_bookmark));
                }

                if (AnnotationDataMgr.getInstance().getSignStage() != 3) {
                    actionPanel.showSignBtnEnabled(isESignSupported());
                }
            }


            // A file whose resource is still converting gets no comments or bookmark.
            if (content instanceof BinderFile && ((BinderFile) content).isResourceConverting()) {
                actionPanel.showPageCommentsButtonEnabled(false);
                actionPanel.showBookmarkButton(false);
            } else {
                actionPanel.showPageCommentsButtonEnabled(true);
            }

            boolean annotateButtonEnabled = false;
            boolean laserPenButtonEnabled = false;
            boolean cropButtonEnabled = false;

            if (content instanceof BinderPage) {

                if (privileges != null) {
                    annotateButtonEnabled = BinderPageUtil.isAnnotationAvailable((BinderPage) content) && privileges.canAnnotate();
                }

                laserPenButtonEnabled = BinderPageUtil.isLaserAvailable((BinderPage) content);
                cropButtonEnabled = BinderPageUtil.isCropAvailable((BinderPage) content);

            }

            actionPanel.showPageAnnotationButtonEnabled(annotateButtonEnabled, laserPenButtonEnabled);
            actionPanel.showCropButton(cropButtonEnabled);

            // The record button is not changed while recording is running, or when the customizer
            // hides clips.
            if (!((AbsActionPanel) actionPanel).isRecStarted() && !MXUICustomizer.isClipForceInvisible()) {
                actionPanel.showPageRecButtonEnabled(hasWritePermission());
            }

            // Annotation in progress is stopped when the new page does not allow it.
            if (content instanceof BinderPage && !BinderPageUtil.isAnnotationAvailable((BinderPage) content)) {
                if (isEditingMode()) {
                    ((AbsActionPanel) actionPanel).stopAnnotation();
                }
            }

            if (content instanceof BinderPage) {
                if (!presenter.isClipSupported((BinderPage) content)) {
                    actionPanel.showPageRecButtonEnabled(false);
                }
            } else if (content instanceof BinderFile) {

                // For a file, clip support is decided by its first page, and comments need the
                // enable_comment_on_non_preview_file flag.
                if (!presenter.isClipSupported(((BinderFile) content).getFirstPage())) {
                    actionPanel.showPageRecButtonEnabled(false);
                }
                if (!Flaggr.getInstance().isEnabled(R.bool.enable_comment_on_non_preview_file)) {
                    actionPanel.showPageCommentsButtonEnabled(false);
                    Log.w("PageView", "checkButtons: <enable_comment_on_non_preview_file> flag is disabled!");
                }
            }
        }
    }

    /**
     * Returns false when asked to hide a tray that is not shown. Without a primary page it posts a
     * retry, which starts editing on the page once it exists and then shows the tray.
     */
    public boolean switchToAnnotationTray(final boolean displayAnnotationBar) {
        if (actionPanel == null) return false;

        if (!displayAnnotationBar && !actionPanel.isAnnotationBarShown()) {
            return false;
        }

        if (getPrimaryFragment() != null) {
            ((AbsActionPanel) actionPanel).selectLastActiveTool();
            ((AbsActionPanel) actionPanel).switchToAnnotationTray();
        } else {
            // No primary page yet: start editing on it once it is available, then retry
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mPagerAdapter != null && mPagerAdapter.getPrimaryItem() != null) {
                        ((PageFragment) mPagerAdapter.getPrimaryItem()).startEdit();
                        switchToAnnotationTray(true);
                    }
                }
            });
        }
        return true;
    }

    @Override
    public void setUndoEnabled(boolean enable) {
        ((AbsActionPanel) actionPanel).setUndoEnabled(enable);
    }

    @Override
    public void setRedoEnabled(boolean enable) {
        ((AbsActionPanel) actionPanel).setRedoEnabled(enable);
    }

    @Override
    public void setShapeDrawTool(ShapeDrawStyle shapeDrawStyle) {
        ((AbsActionPanel) actionPanel).setShapeDrawTool(shapeDrawStyle);
    }

    public void showActionPanel() {
        ((AbsActionPanel) actionPanel).showActionPanel();
    }

    public void hideActionPanel() {
        actionPanel.hideActionPanel();
    }

    @Override
    public void onRequestDownloadUrlSuccess(String downloadUrl, String uri) {
        // The returned URL is downloaded to the given URI.
        DownloadUtils.download(getActivity(), Uri.parse(downloadUrl.toString()), uri);
    }

    @Override
    public void onRequestDownloadUrlFailed(int errorCode, String errorMsg) {
        UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Resource_are_not_ready_for_sharing_Please_try_again);
    }

    @Override
    public void sharePage(EntityBase page) {
        shareEntity(page);
    }

    @Override
    public void showSignOptionMenu() {
        createSignFile();
    }

    /**
     * Needs a network connection. It opens the signature/initials screen for the presenter's sign
     * file with request 139, whose OK result starts signing in onActivityResult.
     */
    @Override
    public void startSignNow(SignatureFile doc) {
        Log.i("PageView", "startSignNow() called with: doc = {}", doc);

        if (!AndroidUtils.checkNetwork(getContext()))
            return;

        BinderObjectVO binderObjectVO = new BinderObjectVO();
        binderObjectVO.copyFrom(mBinder);

        BinderFileVO binderFileVO = new BinderFileVO();
        binderFileVO.setObjectId(presenter.getCurrentSignFile().getObjectId());
        binderFileVO.setItemId(presenter.getCurrentSignFile().getId());

        Bundle args = new Bundle();
        args.putParcelable("BinderObjectVO", Parcels.wrap(binderObjectVO));
        args.putParcelable("BinderFileVO", Parcels.wrap(binderFileVO));
        args.putBoolean("key_sign_now", true);

        UIDevice.showAdaptiveUIForResult(
                getActivity(),
                this,
                139,
                MXSignActivity.class,
                SignatureInitialsFragment.class.getName(),
                args);
    }

    /**
     * Needs a network connection. It sets up edit mode, sign resources and the file, then a posted
     * task starts assignment on the primary page and shows the sign panel, signees and pagination.
     */
    @Override
    public void startAssignFields(SignatureFile doc) {
        if (!AndroidUtils.checkNetwork(getContext()))
            return;

        adjustPagerTopMargin();
        onEditMode(true);
        initSignResources();
        reloadSignFile(doc);

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                getPrimaryFragment().startAssignFields();
                actionPanel.showSignPanel(true);
                actionPanel.setSignTitle(ApplicationDelegate.getString(R.string.Assign_Fields));
                actionPanel.hideActionPanel();
                updateSignees(false);
                actionPanel.showActionBarRightButton(true);
                updatePagination();
            }
        });
    }

    @Override
    public void showGenericError() {
        Toast.makeText(getContext(), R.string.Something_went_wrong_Please_try_again, Toast.LENGTH_LONG).show();
    }

    public boolean isAllElementSigned(String signeeId) {
        return presenter.isAllElementSigned(signeeId);
    }

    public void showPositionComment(BinderPositionComment positionComment) {
        if (presenter != null) {
            presenter.preNavigateToFlow(positionComment, null, false);
        }
    }

    /**
     * While the clip panel is open, the new comment marker is hidden instead. Otherwise the binder
     * id, page id and tap position go into the input's tag, and the input opens with the keyboard;
     * the send action reads them back.
     */
    public void addPositionComment(float xOffset, float yOffset) {
        if (actionPanel != null && actionPanel.isClipActionPanelShown()) {
            if (getPrimaryFragment().getPageContainer() instanceof ImagePageContainer) {
                ((ImagePageContainer) getPrimaryFragment().getPageContainer()).hiddenNewPositionCommets();
            }
            return;
        }

        Bundle bundle = new Bundle();
        if (mBinder != null) {
            bundle.putString("binderId", mBinder.getObjectId());
            bundle.putString("pageId", getCurrentPage().getId());
            bundle.putFloat("x", xOffset);
            bundle.putFloat("y", yOffset);
        }

        if (commentInput != null && commentInputContainer != null) {
            commentInputContainer.setVisibility(View.VISIBLE);
            commentInput.requestFocus();
            commentInput.setTag(bundle);
            UIDevice.showSoftKeyboard(getActivity(), commentInput);
        }
    }

    @Override
    public void onEnterPassword( BinderFile binderFile) {
        // A null file is only logged.
        if (binderFile == null) {
            Log.w("PageView", "onEnterPassword: no file object!");
            return;
        }

        Log.i("PageView", "onEnterPassword: file={}", binderFile);
        showEnterPasswordDialog(binderFile,
                ApplicationDelegate.getString(R.string.Password), ApplicationDelegate.getString(R.string.Msg_Enter_Password_to_View));
    }

    @Override
    public int getBrandingColor() {
        return OrgBranding.getInstance().getBrandingColor();
    }

    /**
     * Downloads through DownloadUtils after the storage-related permissions are granted.
     */
    public void onDownloadRequested(final String url, final String fileName, String mimetype, long contentLength, String userAgent, String contentDisposition) {
        final FragmentActivity context = getActivity();
        if (context == null) {
            return;
        }
        mPermissionHelper.checkAndRequestPermissions(context, 20160, new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int requestCode) {
                boolean ret = DownloadUtils.download(getContext(), url, fileName);
                Log.i("PageView", "onDownloadRequested: ret={}", ret);
            }
        });
    }

    // Shows the position comment hint only once
    public void showPositionCommentTip() {
        // The "ever_show_position_tips" setting is written after the first toast, so the tip
        // appears at most once per install, and only in stage 0 with position comments available.
        if (!GlobalSettings.read("ever_show_position_tips", false)
                && AnnotationDataMgr.getInstance().getSignStage() == 0 && isPositionCommentAvailable()) {
            Toast toast = Toast.makeText(getContext(), R.string.tap_to_add_position_comment, Toast.LENGTH_LONG);
            // The message view is centered by reaching into the toast's own layout through
            // android.R.id.message.
            // Text toasts have no view of their own from Android 11 (target 30) on.
            if (toast.getView() != null) ((TextView) toast.getView().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
            toast.show();
            GlobalSettings.write("ever_show_position_tips", true);
        }
    }

    /**
     * Replaces the pager content with the sign file's pages and selects the first one. Auto reload
     * is turned off so the pager keeps this list.
     */
    @Override
    public void showPagesForSign(List<EntityBase> allPageContents) {
        mPager.disableAutoReload();
        mPagerAdapter.reload(allPageContents);
        setCurrentItem(0);

        notifyPageSelected(0);
    }

    @Override
    public void onLockWebEditorSuccess(BinderPage binderPage, String sessionId) {
        BinderPageVO binderPageVO = new BinderPageVO();
        binderPageVO.setItemId(binderPage.getId());
        binderPageVO.setObjectId(binderPage.getObjectId());

        // Opens the web editor with request 102, which onActivityResult handles as
        // REQUEST_CODE_WEB_EDITOR.
        WEditorFragment.editWebNote(getActivity(), this, 102,
                BinderPageUtil.getPageName(getCurrentPage()), sessionId, binderPageVO);
    }

    @Override
    public void onLockWebEditorFailed(int errorCode, String errMsg) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.Another_user_is_editing_this_note));
        builder.setPositiveButton(R.string.Yes, this);
        builder.show(getFragmentManager(), "open_webeditor_confirm");
    }

    protected boolean isRecordingStarted() {
        return clipClient != null && clipClient.isRecordingStarted();
    }

    /**
     * Enters edit mode and loads sign resources and the signee's elements. Once the presenter's
     * initSign completes it records the view time, updates progress, reloads the file and starts
     * signing. Errors are only logged.
     */
    public void startMySign(final SignatureFile doc) {
        adjustPagerTopMargin();
        onEditMode(true);
        initSignResources();
        if (presenter != null)
            presenter.getSigneeElements(doc, optionLabels, optionValues);
        presenter.initSign(doc, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void p) {
                Log.i("PageView", "startMySign: success");
                if (getActivity() != null) {
                    if (presenter != null)
                        presenter.sumbitSigneeViewTime();
                    updateSignProgress();
                    reloadSignFile(doc);
                    showSign(doc);

                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e("PageView", "startMySign: errorCode={}, message={}", errorCode, message);

            }
        });
    }

    /**
     * Like the file variant, but it starts from a page and jumps to that page before signing.
     * Progress is updated before initSign rather than after.
     */
    public void startMySign( final BinderPage page) {
        adjustPagerTopMargin();
        onEditMode(true);
        updateSignProgress();
        initSignResources();
        presenter.initSign(page.getSignatureFile(), new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void p) {
                Log.i("PageView", "startMySign: success");
                if (getActivity() != null) {
                    reloadSignFile(page.getSignatureFile());
                    mPager.jumpTo(page);
                    showSign(page.getSignatureFile());
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e("PageView", "startMySign: errorCode={}, message={}", errorCode, message);

            }
        });
    }

    public void startContinuePrepSign(SignatureFile doc) {
        reloadSignFile(doc);
        startAssignFields(doc);
    }

    /**
     * Handles the anonymous cancel-popup buttons and the sign bar's next/finish button. Decline
     * opens the reason screen with request 125, passing the sign file and binder.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_close_and_sign_later) {
            onPageCloseClick(null);
            onEditMode(false);
        } else if (v.getId() == R.id.btn_close_and_decline_to_sign) {
            SignatureFile sign = presenter.getCurrentSignFile();
            actorFullName = UserNameUtil.getActorFullName(sign.getCreator());
            Bundle extras = new Bundle(getArguments());
            extras.putParcelable("KEY_SIGN_FILE", sign);
            BinderObjectVO vo = new BinderObjectVO();
            vo.copyFrom(mBinder);
            extras.putParcelable(BinderObjectVO.class.getSimpleName(), Parcels.wrap(vo));
            UIDevice.showAdaptiveUIForResult(getActivity(), this, 125,
                    Navigator.getActivity(8),
                    DeclineSignReasonFragment.class.getName(), extras);
            if (anonymousSignCancelPopup != null && anonymousSignCancelPopup.isShowing())
                anonymousSignCancelPopup.dismiss();
        } else if (v.getId() == R.id.btn_cancel) {
            if (anonymousSignCancelPopup != null && anonymousSignCancelPopup.isShowing())
                anonymousSignCancelPopup.dismiss();
        } else if (v.getId() == R.id.sign_next_finish_button) {
            // Progress is refreshed first, so onNextSign sees the current Submit or Next label.
            updateSignProgress();
            onNextSign();
        }
    }


    /**
     * Sets stage 3 (viewing a sign file). A file with status 40 is marked as declined, and
     * anonymous binders as anonymous signing. It then loads resources and elements, reloads the
     * pages and shows the sign panel. Button states follow after 100 ms, once the pages are in
     * place.
     */
    public void startViewSignFile(final SignatureFile signFile) {
        AnnotationDataMgr.getInstance().setSignStage(3);
        if (signFile != null && signFile.getSignStatus() == 40) {
            AnnotationDataMgr.getInstance().setDeclined(true);
        }
        adjustPagerTopMargin();
        if (mBinder != null && mBinder.isAnonymousBinder()) {
            AnnotationDataMgr.getInstance().setAnonymousSign(true);
        }
        initSignResources();
        if (presenter != null) {
            presenter.getSigneeElements(signFile,optionLabels,optionValues);
        }
        reloadSignFile(signFile);
        actionPanel.showSignPanel(true);
        actionPanel.showActionBarRightButton(false);
        updatePagination();
        actionPanel.setTitle(signFile.getName());
        // Anonymous binders show no action panel
        if (mBinder != null && mBinder.isAnonymousBinder()) {
            actionPanel.hideActionPanel();
        } else {
            setIdleHandlerEnabled(true);
            checkButtons(signFile);
        }
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateSignButtons(signFile);
            }
        },100);
        // The progress bar is hidden, because viewing has no fields for the user to fill.
        if (contentLayout != null) contentLayout.setVisibility(View.GONE);
    }

    @Override
    public String getSignaturePath() {
        return presenter.getMySignature();
    }

    @Override
    public String getInitialsPath() {
        return presenter.getMyInitials();
    }

    /**
     * The floating window is closed before the same camera facing opens full screen.
     */
    @Override
    public void onFloatingWindowMaximized(View sourceView, int facing) {
        stopFloatingCamera();
        startFullScreenCamera(facing);
    }

    public int getRecordingBarHeight() {
        return 0;
    }


    /**
     * The full-screen camera is stopped in switch mode, then the floating window opens with the
     * same facing.
     */
    @Override
    public void onCameraMinimized(final View sourceView, int facing) {
        Log.i("PageView", "onCameraMinimized: facing={}", facing);
        stopFullScreenCamera(true);
        startFloatingCamera(facing);
    }

    /**
     * Checks the file size on each tick while recording. From 450 MiB (471859200 bytes) it warns
     * with the size rounded up to whole MB: 471859200 bytes is 900 half-MiB units, giving 450. At
     * 495 MiB it pauses, marks the size limit and stops, so the save screen shows the limit
     * message.
     */
    @Override
    public void onRecordTimeTick(final int sec) {
        if (actionPanel != null && actionPanel.isRecStarted()) {
            long currentSize = clipClient.getRecordingFileSize();
            //500M = 500*1024 *1024;
            if (currentSize >= 500 * 1024 * 1024 - 50 * 1024 * 1024) {
                int currentMBSize = (int) (currentSize / (1024 * 512));
                int currentGBSize = currentMBSize / 2 + currentMBSize % 2;
                actionPanel.showRecordAlert(
                        ApplicationDelegate.getString(R.string.Clip_file_size_alert, String.format("%dMB", currentGBSize), String.format
                                ("%dMB", 500L)));
                Log.d("PageView", "current size = " + currentSize);
            }
            // pause recording once the file reaches 495MB
            if (currentSize >= 495 * 1024 * 1024) {
                onPauseRec();
                checkButtons(getCurrentPage());
                cameraState = 1;
                doRecord(false);
            }
        }
    }

    /**
     * Closes an open position-comment input: it clears the text, hides the keyboard and the input,
     * and removes the new comment marker from an image page.
     */
    @Override
    public void doneCreatePositionComments() {
        if (commentInputContainer != null && commentInputContainer.getVisibility() == View.VISIBLE) {
            actionPanel.toggleActionPanelState(true);
            commentInput.setText("");
            AndroidUtils.hideSoftKeyboard(getActivity(), commentInput);
            commentInputContainer.setVisibility(View.GONE);
            if (getPrimaryFragment().getPageContainer() instanceof ImagePageContainer) {
                ((ImagePageContainer) getPrimaryFragment().getPageContainer()).hiddenNewPositionCommets();
            }
        }
    }

    /**
     * Wires the position-comment input. The window resizes for the keyboard while the input has
     * focus and pans otherwise. Send creates the comment at the position held in the tag. Mentions
     * are offered except in public conversations.
     */
    public void initEmojiconAutoMentionedTextView() {
        commentInputContainer = mRootView.findViewById(R.id.layout_position_comments_layout);
        commentInput = (EmojiconAutoMentionedTextView) mRootView.findViewById(R.id.et_input_position);
        commentInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (getActivity() != null) {
                if (hasFocus) {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                } else {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                }
            }
        });
        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (presenter != null) {
                        Bundle poinBundle = (Bundle) v.getTag();
                        BinderPage page = new BinderPage();
                        page.setObjectId(mBinder.getObjectId());
                        page.setId(getCurrentPage().getId());

                        String content = v.getText().toString();
                        if (!TextUtils.isEmpty(content)) {
                            // The stored float position is cut to whole numbers, so 12.7 is sent
                            // as 12; empty text sends nothing.
                            presenter.createPositionComments(page, (int) poinBundle.getFloat("x"), (int) poinBundle.getFloat("y"), content, null, 0, MentionedPeopleUtil.getMentionedUserIds(content, mentionAdapter.getOriginalValues()));
                            doneCreatePositionComments();
                        }
                    }
                }
                // Returning false lets the editor action continue to the default handling.
                return false;
            }
        });
        if (presenter == null || !presenter.isPublicConversation()) {
            commentInput.setAdapter(mentionAdapter);
        }
        commentInput.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onPerformFiltering(CharSequence constraint) {
                if (mentionAdapter != null) {
                    ((FilterableArrayAdapter) mentionAdapter).setFilterString(constraint.toString());
                }
            }
        });
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TextUtils.isEmpty(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Members and bots feed the mention list used by the comment input and the to-do dialog.
     */
    @Override
    public void reloadBinderMembers(List<BinderMember> members) {
        MentionedPeopleUtil.addBinderMembers(mentionAdapter, members);
    }

    @Override
    public void reloadBots(List<Bot> bots) {
        MentionedPeopleUtil.addBots(mentionAdapter, bots);
    }

    @Override
    public void showValidatingPassword(BinderFile file) {
        super.showProgress();
    }

    /**
     * Posted so the dialog opens on the UI thread after the failed check. The primary page is
     * refreshed for the file, then the password dialog opens again with the incorrect-password
     * title.
     */
    @Override
    public void showInvalidPassword(BinderFile file) {
        if (uiHandler != null) uiHandler.post(new Runnable() {
            @Override
            public void run() {

                if (getActivity() == null) {
                    Log.w("PageView", "showInvalidPassword: activity destroyed!");
                    return;
                }

                PageFragment fragment = getPrimaryFragment();
                if (null != fragment) {
                    fragment.notifyFileUpdated(file);

                }

                showEnterPasswordDialog(
                        file,
                        ApplicationDelegate.getString(R.string.Title_Incorrect_Password),
                        ApplicationDelegate.getString(R.string.Msg_Try_Again));
            }
        });
    }

    /**
     * Replaces the pager content with the pages of every file given, in order, and selects the
     * first; in binder-clip mode the clip panel is told that a file is open.
     */
    @Override
    public void showFile(List<BinderFile> files) {
        Log.d("PageView", "showFile, count={}", files.size());
        List<BinderPage> list = new ArrayList<>();
        for (BinderFile f : files) {
            list.addAll(f.getPages());
        }
        mPager.disableAutoReload();
        mPagerAdapter.reload(list);
        setCurrentItem(0);
        notifyPageSelected(0);

        if (isBinderClipMode()) {
            actionPanel.onClipFileOpened();
        }
    }

    @Override
    public void navigateToFileSelector(Bundle args) {
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), SelectFilesFragment.class.getName(), args, SelectFilesFragment.class.getSimpleName());
    }

    @Override
    public void showBinderMemberPrivileges() {
        checkButtons(getCurrentPage());
    }


    /**
     * Ignored once the activity is gone or finishing, because the result can arrive late.
     */
    @Override
    public void setBookmarkActivated(boolean isActivated) {
        if (getActivity() == null) return;
        if (getActivity() != null && getActivity().isFinishing()) return;
        if (actionPanel != null) {
            PageDetailActionPanel detailActionPanel = actionPanel;
            detailActionPanel.setBookmarkActivated(isActivated);
        }
    }


    /**
     * Writes the dragged position into the comment input's tag in place, so the send action uses
     * the final position. The tag is set by addPositionComment before any drag.
     */
    @Override
    public void onDragChanged(float distanceX, float distanceY) {
        if (commentInput != null) {
            Bundle positionBundle = (Bundle) commentInput.getTag();
            positionBundle.putFloat("x", distanceX);
            positionBundle.putFloat("y", distanceY);
            commentInput.setTag(positionBundle);
        }
    }

    /**
     * Moves an existing comment on the current page through the presenter, which identifies the
     * page by binder and page id.
     */
    @Override
    public void onPositionChanged(BinderPositionComment comment, float distanceX, float distanceY) {
        if (presenter != null) {
            BinderPage page = new BinderPage();
            page.setObjectId(mBinder.getObjectId());
            page.setId(getCurrentPage().getId());
            presenter.updatePositionComment(page, comment, distanceX, distanceY);
        }
    }

    /**
     * The picker is skipped when the image tool was already the last active one.
     */
    @Override
    public void pickImage() {
        if (!((AbsActionPanel)actionPanel).isLastActiveImage()) {
            super.pickImage();
        }
    }


    /**
     * Commits the selected element, then opens signer selection with request 138 for the
     * presenter's sign file.
     */
    @Override
    public void toChooseSignee(SignatureFile signFile) {
        getPrimaryFragment().doneSelectedElement();
        Bundle extras = new Bundle();
        extras.putString("binder_id", mBinder.getObjectId());
        if (presenter != null && presenter.getCurrentSignFile() != null) {
            BinderFileVO vo = new BinderFileVO();
            vo.setObjectId(presenter.getCurrentSignFile().getObjectId());
            vo.setItemId(presenter.getCurrentSignFile().getId());
            extras.putParcelable(BinderFileVO.class.getSimpleName(), Parcels.wrap(vo));
        }
        UIDevice.showAdaptiveUIForResult(getActivity(), this, 138,
                MXSignActivity.class,
                SelectSignersFragment.class.getName(), extras);
    }

    /**
     * Committing a selected element first keeps its fields on the previous signee. The first
     * signee is set up after 50 ms, and other positions are set up at once.
     */
    @Override
    public void onItemClick(BinderSignee signee, int position, boolean checked) {
        if (getPrimaryFragment() != null) {
            if (getPrimaryFragment().isElementSelected() && checked) {
                getPrimaryFragment().doneSelectedElement(new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        setupSignFields(signee, position);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {

                    }
                });
            } else if (position == 0) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setupSignFields(signee, position);
                    }
                }, 50);
            } else {
                setupSignFields(signee, position);
            }
        }
    }

    /**
     * Every state ends the drag. States 60, 70, 80, 90 and 100 re-enable the signature, initials,
     * date, text and checkbox buttons in that order; 0 re-enables all of them.
     */
    @Override
    public void notifyFieldStateChange(int state) {
        super.notifyFieldStateChange(state);
        fieldDragging = false;
        switch (state) {
            case 60: {
                if (signFieldButtonOne != null) {
                    signFieldButtonOne.setEnabled(true);
                }
            } break;
            case 70: {
                if (initialsButton != null) {
                    initialsButton.setEnabled(true);
                }
            } break;
            case 80: {
                if (dateButton != null) {
                    dateButton.setEnabled(true);
                }
            } break;
            case 90: {
                if (signFieldButtonThree != null) {
                    signFieldButtonThree.setEnabled(true);
                }
            } break;
            case 100: {
                if (checkboxButton != null) {
                    checkboxButton.setEnabled(true);
                }
            } break;
            case 0: {
                if (signFieldButtonThree != null) {
                    signFieldButtonThree.setEnabled(true);
                }
                if (signFieldButtonOne != null) {
                    signFieldButtonOne.setEnabled(true);
                }
                if (initialsButton != null) {
                    initialsButton.setEnabled(true);
                }
                if (dateButton != null) {
                    dateButton.setEnabled(true);
                }
                if (checkboxButton != null) {
                    checkboxButton.setEnabled(true);
                }
            } break;
        }
    }

    public void checkSigneeHasElement(BinderPageElement pageElement) {
        if (signeeAdapter != null) {
            signeeAdapter.checkSigneeHasElement();
        }
    }

    public void getSelectElement(SvgElement selectedElement) {
        // Only sign elements update the selected signee in the list.
        if (SignUtils.isSignElement(selectedElement.getElementType())) {
            if (signeeAdapter != null) {
                signeeAdapter.checkSelectSignee(selectedElement);
            }
        }
    }

    @Override
    public void setSignFileName(SignatureFile signFile) {
        if (actionPanel != null) {
            actionPanel.setTitle(signFile.getName());
        }
    }

    /**
     * Opens the sign UI for the current signee: stage 4 when the user signs a file of their own with
     * no other signee (sign now), else 2, on the primary page, with the sign panel and progress.
     */
    private static final class ShowSignRunnable implements Runnable {
        private final PagerFragmentImpl fragment;

        ShowSignRunnable(PagerFragmentImpl fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // The runnable runs 100 ms later, so it stops if the view or primary page is gone by
            // then.
            if (fragment.getActivity() == null || fragment.actionPanel == null || fragment.getPrimaryFragment() == null) {
                return;
            }
            SignatureFile signFile = fragment.presenter.getCurrentSignFile();
            // Creator is the user, exactly one ordered signee, and the user's own signee exists;
            // this is the sign-now case and selects stage 4, otherwise stage 2.
            boolean mine = signFile != null && signFile.getCreator() != null && signFile.getCreator().isMyself()
                    && signFile.getOrderedSignees().size() == 1 && signFile.mySignee() != null;
            AnnotationDataMgr.getInstance().setSignStage(mine ? 4 : 2);
            fragment.getPrimaryFragment().startSign(mine);
            fragment.actionPanel.showSignPanel(true);
            fragment.actionPanel.hideActionPanel();
            fragment.updatePagination();
            fragment.updateSignProgress();
        }
    }

    /** Starts the clip recording once its permissions are granted. */
    private static final class RecordPermissionListener implements PermissionHelper.ResultListener {
        private final PagerFragmentImpl fragment;

        RecordPermissionListener(PagerFragmentImpl fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onAllPermissionsGranted(int requestCode) {
            fragment.startRecord();
        }
    }

    /** After the signature setup of "sign now": as startMySign, the user signs the current file. */
    private static final class SignInitCallback implements Interactor.Callback<Void> {
        private final PagerFragmentImpl fragment;

        SignInitCallback(PagerFragmentImpl fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onCompleted(Void result) {
            // Runs only while the fragment is attached and the presenter is alive, then follows
            // the same steps as startMySign for the presenter's current sign file.
            if (fragment.getActivity() != null && fragment.presenter != null) {
                SignatureFile doc = fragment.presenter.getCurrentSignFile();
                fragment.presenter.sumbitSigneeViewTime();
                fragment.updateSignProgress();
                fragment.reloadSignFile(doc);
                fragment.showSign(doc);
            }
        }

        @Override
        public void onError(int errorCode, String message) {
            Log.e(TAG, "initSign: errorCode={}, message={}", errorCode, message);
        }
    }
}
