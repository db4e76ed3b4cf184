package com.belrazo.binder.ui.pageview;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.google.android.cameraview.CameraView;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.pageview.layer.PositionCommentLayer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.widget.BrandingButtonWithBorder;
import com.belrazo.binder.ui.clip.BelrazoClipClient;
import com.belrazo.binder.ui.clip2.FloatingWindowService;
import com.belrazo.binder.ui.clip2.RecordService;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.sign.SignStatusFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.page.image.ImagePageContainer;
import com.belrazo.binder.ui.pageview.sign.SignFieldButton;
import com.belrazo.binder.ui.pageview.sign.SigneeListAdapter;
import com.belrazo.binder.ui.pageview.widget.OnRecordStatusListener;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;
import it.sephiroth.android.library.widget.a_2;
import java.util.ArrayList;
import java.util.List;

import net.londatiga.android.ActionItem;
import org.parceler.Parcels;

public class PagerFragmentImpl extends AbsPagerFragment implements OnActionPanelListener, ActionPanelCallback,
        a_2.d_2, PagerView, AlertDialogFragment.ViewDelegate, SigneeListAdapter.OnItemClickListener,
        BelrazoClipClient.OnRecordListener, FloatingWindowService.OnFloatingWindowListener,
        OnRecordStatusListener, PositionCommentLayer.PositionCommentDragListener {
    public static final String TAG = "PageView";
    PagerPresenter presenter;
    PageDetailActionPanel actionPanel;

    private AlertDialogFragment alertDialog;

    public static final int REQUEST_CODE_CHOOSE_WEB_NOTE = 102;
    private boolean deletingFile = false;
    private BelrazoClipClient clipClient;
    private RecordService recordService;
    private boolean clipRecording = false;

    private String[] optionLabels;
    private String[] optionValues;
    private boolean fullScreenCamera = false;
    private ServiceConnection recordConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.i(TAG, "onServiceConnected");
            // A late connection after the activity is gone is ignored, so recordService stays null
            // and callers must handle that.
            if (getActivity() == null) {
                Log.w(TAG, "onServiceConnected: activity is destroyed!");
                return;
            }
            RecordService.RecordBinder rb = (RecordService.RecordBinder) binder;
            recordService = rb.getRecordService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected");
            // Clear the reference so nothing keeps using a service that has gone away.
            recordService = null;
        }
    };
    private FloatingWindowService floatingService;
    private ServiceConnection floatingConnection;
    private String pendingClipPath;
    private int cameraFacing;
    private CameraView cameraView = null;
    private EntityBase recordPage;
    private ConstraintLayout contentLayout;
    private BrandingButtonWithBorder signDoneButton;
    private View commentsView;
    private EmojiconAutoMentionedTextView commentInput;
    private MentionedPeopleAdapter mentionedPeopleAdapter;
    private View commentInputContainer;
    private ChatControllerImpl chatController;
    private ChatConfig chatConfig;
    private PopupWindow anonymousSignCancelPopup;
    final Handler uiHandler = new Handler();

    private void notifyCopyFileListener(UserBinder userBinder, boolean isSuccess) {
        // The listener is looked up per binder id under the "ChatController" key, so nothing fires
        // when no controller is registered for this binder.
        ChatControllerImpl chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(
                mBinder.getUserBinder().getBinderId(), "ChatController");
        // Only a successful copy is reported; failures are dropped silently.
        if (chatController != null && chatController.getCopyFileEventListener() != null && isSuccess) {
            chatController.getCopyFileEventListener().onEvent(new ChatImpl(userBinder));
        }
    }

    /**
     * The presenter decides first; a chat config can only turn e-sign off, never on. With no
     * config the presenter's answer stands.
     */
    private boolean isESignSupported() {
        boolean supported = presenter.isSignSupported(getCurrentPage());
        if (chatConfig != null) {
            supported = supported && chatConfig.isESignEnabled();
        }
        return supported;
    }

    private boolean canWrite() {
        return presenter != null && presenter.canWrite();
    }

    /**
     * A missing chat config counts as enabled; write access and the feature flag are still
     * required.
     */
    private boolean isPositionCommentAvailable() {
        return canWrite() &&
                Flaggr.getInstance().isEnabled(R.bool.enable_position_comment) &&
                (chatConfig == null || chatConfig.isPositionCommentEnabled());
    }

    /**
     * The primary item is cast to PageFragment. Only image containers get the drag listener; other
     * page types keep position comments without drag support.
     */
    private void refreshPositionComment() {
        if (mPagerAdapter != null && mPagerAdapter.getPrimaryItem() != null) {
            ((PageFragment) mPagerAdapter.getPrimaryItem()).setPositionCommentEnable(isPositionCommentAvailable());
            if (getPrimaryFragment().getPageContainer() instanceof ImagePageContainer) {
                ((ImagePageContainer) getPrimaryFragment().getPageContainer()).setPositionCommentDragListener(this);
            }
        }

        // Losing write access ends any position-comment creation still in progress.
        if (!canWrite()) {
            doneCreatePositionComments();
        }
    }

    /**
     * One-shot: the key is removed before it is acted on, even when its value is false, so later
     * calls never reopen the flow.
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
                // The flow opens only when the opened page is still the one shown. If nothing was
                // opened, the current sign file is used. A mismatch is only logged.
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
     * May return null when the presenter is missing in the sign stage, or when a file has nothing
     * to show.
     */
    private EntityBase resolveActiveEntity() {
        EntityBase entity = null;
        if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
            // in this sign stage the current sign file is used
            if (presenter != null) {
                entity = presenter.getCurrentSignFile();
            }
        } else {
            // Fall back to the page the pager was opened with when there is no current page yet.
            entity = getCurrentPage();
            if (entity == null) {
                entity = mOpenedPage;
            }

            if (entity instanceof BinderFile) {
                BinderFile file = (BinderFile) entity;
                BinderResource resource = file.getOriginalResource();
                // Only files whose original resource has status 20 are checked for a missing first
                // page. Other files are returned even without pages.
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

    private boolean hasGeoLocation(BinderPage page) {
        String geoAddress = BinderPageUtil.getGeoLocationAddress(page);
        return !TextUtils.isEmpty(geoAddress);
    }

    /**
     * Assumes a current sign file exists, because its sign status is read before any null check.
     * "File Info" is always listed first; the other items depend on the sign status.
     */
    private void showFileOptionsMenu(View view) {
        SignatureFile file = presenter.getCurrentSignFile();
        List<ActionItem> options = new ArrayList<>();
        options.add(new ActionItem(-10, R.string.File_Info));
        boolean canWrite = hasWritePermission();
        boolean shareEnabled = presenter != null && presenter.hasShareOption();
        if (chatConfig != null) {
            shareEnabled = shareEnabled && chatConfig.isShareFileEnabled();
        }
        boolean downloadEnabled = chatConfig == null || chatConfig.isDownloadEnabled();
        // Download also needs WRITE_EXTERNAL_STORAGE declared in the manifest. Declaring it is
        // enough; whether it was granted is not checked here.
        downloadEnabled = downloadEnabled &&
                UIDevice.isPermissionDeclared(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE");
        boolean deleteEnabled = isFileDeletable(file);
        switch (file.getSignStatus()) {
            case 0:
            case 40:
                options.add(new ActionItem(12, R.string.Sign_Activities));
                // This uses hasWritePermission(), while the status 30 branch uses canWrite() from
                // the presenter.
                if (canWrite && file.getCreator().isMyself()) {
                    // only the creator may rename or delete
                    options.add(new ActionItem(5, R.string.Rename_File));
                    if (deleteEnabled) {
                        // Delete is offered when the owner has no delegate, or when the current
                        // user is the delegate or the owner.
                        if (presenter == null || !presenter.ownerHasDelegate() || (presenter != null && presenter.isDelegateOrOwner())) {
                            options.add(new ActionItem(4, R.string.Delete_File));
                        }
                    }
                }
                break;
            case 30:
                options.add(new ActionItem(12, R.string.Sign_Activities));
                // Share and download are never offered in anonymous binders, and each also needs a
                // converted PDF.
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
                // Sign activities are hidden while the current user is the pending signee, and
                // also when there is no current signee.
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

        PopupMenu popup = new PopupMenu(getActivity(), view);
        for (int i = 0; i < options.size(); i++) {
            ActionItem action = options.get(i);
            // Item ids are the ActionItem ids, so each one must match a case in
            // handleSignMenuItem.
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
     * No config, or a limit of -1 or lower, means no age limit. Otherwise the file's age in
     * milliseconds must not exceed the limit. For example, with a limit of 60000, a file created
     * 30000 ms ago can be deleted and one created 90000 ms ago cannot. Unknown types are never
     * deletable.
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
     * The ids match the ActionItem ids used when the page menu is built.
     */
    private void handlePageMenuItem(int menuId) {
        switch (menuId) {
            case -10:
                openCurrentFileInfo();
                break;
            case 0:
                shareEntity(getCurrentPage());
                break;
            case 1: {
                EntityBase page = getCurrentPage();
                // binderFile stays null when the page is neither a page nor a file, and it is
                // passed on as null.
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
                    // Only single pages can be rotated; whole files are ignored.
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
                // The cast assumes this item is only offered for a BinderPage.
                BinderPageUtil.onCopyAddress((BinderPage) getCurrentPage());
                break;
            case 11:
                downloadCurrentFile();
                break;
            default:
                break;
        }
    }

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
                BinderFileVO fileVO = new BinderFileVO();
                fileVO.copyFrom(presenter.getCurrentSignFile());
                fileVO.setSignFile(true);
                // The arguments are copied so that adding the value objects leaves this fragment's
                // own arguments unchanged.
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
     * cameraFacing and fullScreenCamera are read when the permission is granted, not when it is
     * requested, so later changes to them take effect.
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
     * Does nothing without a presenter. Submission goes ahead only once the presenter reports the
     * fields as assigned; otherwise the user is told to add fields.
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

    private void confirmSaveAndSubmit() {
        MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(), null,
                getString(R.string.Do_you_want_to_save_and_submit),
                R.string.Submit, R.string.Cancel, new MXAlertDialog.OnConfirmDialogListener() {
                    @Override
                    public void onConfirmed() {
                        // While offline nothing is submitted; the network check is repeated from
                        // the handler on a later message-loop pass.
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
                            // A page resolves to its file, and a file is used as is. Any other
                            // entity submits nothing.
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
     * Assumes the presenter finds a page for the element; a null page would throw at equals.
     */
    private void jumpToSignatureElement(final BinderSignatureElement element) {
        // jump to that page and select the element there
        final BinderPage page = presenter.getPageByElement(element);
        if (!page.equals(getCurrentPage())) {
            // The old selection is cleared before moving, so two elements are never selected at
            // once.
            getPrimaryFragment().doneSelectedElement();
            mPager.jumpTo(page);
            // Selection is posted so that it runs after the jump has made the target page primary.
            // Zoom is reset first so the selected element is in view.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    getPrimaryFragment().resetSuppMatrix();
                    getPrimaryFragment().selectElementById(element.getId());
                }
            });
        } else {
            getPrimaryFragment().doneSelectedElement();
            getPrimaryFragment().selectElementById(element.getId());
        }
    }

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
            // A null or empty name sets an empty title, so the previous page's title never
            // lingers.
            if (!TextUtils.isEmpty(name)) {
                actionPanel.setPageTitle(name);
            } else {
                actionPanel.setPageTitle("");
            }
        }
    }

    private void setIdleHandlerEnabled(boolean enabled) {
        if (actionPanel != null) {
            actionPanel.enableIdleHandler(enabled);
        }
    }

    private boolean cameraDragging;
    // current camera state
    private int cameraState = 0;

    private LinearLayout signFieldContainer;
    private RecyclerView signeeRecycler;
    private SigneeListAdapter signeeAdapter;
    private TextView signProgressText;
    private ProgressBar progressBar;
    private TextView signItemsTips;
    private LinearLayout bottomLayout;
    private SignFieldButton signFieldButtonOne;
    private SignFieldButton signFieldButtonThree;
    private SignFieldButton checkboxButton;
    private SignFieldButton initialsButton;
    private SignFieldButton dateButton;


}
