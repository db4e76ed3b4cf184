package com.belrazo.binder.ui.pageview;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import com.google.android.cameraview.CameraView;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.pageview.layer.PositionCommentLayer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import com.belrazo.binder.ui.clip.BelrazoClipClient;
import com.belrazo.binder.ui.clip.BelrazoClipClientImplForL;
import com.belrazo.binder.ui.clip2.FloatingWindowService;
import com.belrazo.binder.ui.clip2.RecordService;
import com.belrazo.binder.ui.clip2.VideoClipClientImpl;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.files.FileInfoFragment;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pageview.sign.SigneeListAdapter;
import com.belrazo.binder.ui.pageview.widget.OnRecordStatusListener;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import it.sephiroth.android.library.widget.a_2;

import java.io.File;
import java.io.IOException;
import org.parceler.Parcels;

/**
 * Pager screen for binder pages. It drives clip recording, signing state in AnnotationDataMgr, and
 * the per-page actions of rename, delete, share, copy and to-do.
 */
public class PagerFragmentImpl extends AbsPagerFragment implements OnActionPanelListener, ActionPanelCallback, a_2.d_2,
        PagerView, AlertDialogFragment.ViewDelegate, SigneeListAdapter.OnItemClickListener, BelrazoClipClient.OnRecordListener, FloatingWindowService.OnFloatingWindowListener, OnRecordStatusListener, PositionCommentLayer.PositionCommentDragListener {
    /**
     * Created with the constructing thread's Looper. showSign posts its delayed runnable here.
     */
    final Handler uiHandler = new Handler();
    PagerPresenter presenter;
    private BelrazoClipClient clipClient;
    private RecordService recordService;
    private boolean clipEnabled = false;
    PageDetailActionPanel actionPanel;
    private String actorFullName;
    private CameraView cameraView = null;

    /**
     * With clipEnabled and the full-screen clip flag on, this first asks for screen capture
     * through MediaProjectionManager under request code 129. Otherwise it goes straight to
     * doRecord(true).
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

                    // The full-screen flag is read again, so a flag change between startRecord and
                    // the permission result decides which client is built.
                    if (clipEnabled) {
                        boolean capvisible = Flaggr.getInstance().isEnabled(R.bool.enable_fullscreen_clip);
                        if (capvisible) {
                            // VideoClipClientImpl is given the display's densityDpi, taken from
                            // the activity's default display at the moment recording starts.
                            DisplayMetrics metrics = new DisplayMetrics();
                            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                            clipClient = new VideoClipClientImpl(getContext(), metrics.densityDpi);
                            ((VideoClipClientImpl) clipClient).setRecordService(recordService);
                        } else {
                            clipClient = new BelrazoClipClientImplForL(getContext());
                        }
                    }

                    // The listener and the recorded view are set before startRecording so the
                    // first record events reach this fragment and capture has a target. The camera
                    // view is attached only after recording has started.
                    clipClient.setOnRecordListener(PagerFragmentImpl.this);

                    if (presenter != null) {
                        presenter.setLocalMode(true);
                    }

                    clipClient.setRecordedView(mPager);

                    String recordFilePath = createRecordFilePath();
                    clipClient.startRecording(recordFilePath);
                    clipClient.setCameraView(cameraView);
                }
            });
        } else {
            if (actionPanel != null) {
                actionPanel.onRecStopped();
            }
            // The progress indicator shown here is for the wait until the recorder finishes
            // writing the file.
            showProgress();
            if (presenter != null) {
                presenter.setLocalMode(false);
            }
            // Both camera overlays are stopped before the recorder, so they are gone when the
            // final clip is closed.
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


    private void reloadSignFile(SignatureFile signFile) {
        actorFullName = UserNameUtil.getActorFullName(signFile.getCreator());
        if (presenter != null) {
            presenter.reloadPages(signFile);
        }
    }

    /**
     * The name carries the current time in milliseconds, so a value of 123456 gives
     * record/note123456.mp4 under the app data folder. A failed create is only printed, and the
     * path is returned anyway.
     */
    private String createRecordFilePath() {
        String fileName = "record/" + "note" + System.currentTimeMillis() + ".mp4";
        File mFile = new File(ApplicationDelegate.getInstance().getAppDataFolder(), fileName);
        // 判断文件是否已存在。
        if (!mFile.exists()) {
            // 如果文件目录路径不存在，则自动创建。
            mFile.getParentFile().mkdirs();
            try {
                mFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mFile.getAbsolutePath();
    }

    /**
     * Labels, a 12.0 font size and the screen density are pushed into the shared
     * AnnotationDataMgr. The checkbox and resize-handle images are written to the temp folder only
     * when absent, and are reused on later calls.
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
        // The paths are registered only after the files are ensured above.
        AnnotationDataMgr.getInstance().setCheckEmptyPath(checkEmptyPath);
        AnnotationDataMgr.getInstance().setCheckCheckedPath(checkCheckedPath);
        AnnotationDataMgr.getInstance().setResizeHandlerPath(resizeHandlerPath);

        // Sign status is reset each time resources are set up. The anonymous temp path is set only
        // for an anonymous binder, and a null mBinder is skipped.
        AnnotationDataMgr.getInstance().resetSignStatus();
        if (mBinder != null && mBinder.isAnonymousBinder()) {
            AnnotationDataMgr.getInstance().setAnonymousTmpSvgPath(ApplicationDelegate.getTempFolder());
        }
    }

    /**
     * The actor's anonymous flag is copied from the signee before it becomes the current signee.
     * The sign UI opens 100 ms later through uiHandler. With no current signee only an error is
     * logged.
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
     * This assumes mBinder and actionPanel are set. In an anonymous binder the action button shows
     * on the user's turn; otherwise the image button shows only for statuses 0, 20, 30 and 40.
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
            // In a user binder the action button shows only at status 20, when the current signee
            // is the user and has not submitted.
            if (signFile.getCurrentSignee() != null && !signFile.getCurrentSignee().isSubmitted() && signFile.getCurrentSignee().getActor().isMyself() && signFile.getSignStatus() == 20) {
                actionPanel.showActionBarRightButton(true, true);
            } else {
                Log.i("PageView", "status===" + signFile.getSignStatus());
                if (signFile.getSignStatus() == 30 || signFile.getSignStatus() == 40 || signFile.getSignStatus() == 0) {
                    actionPanel.showActionBarRightImageButton(true);
                } else if (signFile.getSignStatus() == 20) {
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

    private void resetSignState() {
        // The stage is written only when it differs from 0, and then the signee, paths and flags
        // are cleared on the shared manager.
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
        // Stage 3 shows the current sign file instead of the current page, and relies on presenter
        // being set. A page with no backing file opens nothing.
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
                // The sign-file flag is set before copyFrom, from the entity's own type.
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
        if (presenter != null) {
            // A page backed by a file shares that file, and a page without one is shared by
            // itself. Other entity types, or a null presenter, share nothing.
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
        // The share helper is a shared instance, so it is cleaned before a new provider, activity
        // and source are set. The presenter must implement PageElementsDataProvider or the cast
        // throws.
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
        PermissionHelper.ResultListener resultListener = new RecordPermissionListener(this);
        // Request code 20160 keeps this result apart from the 20190 request in doRecord.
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

        // A file-backed entity goes in as a BinderFileVO and anything else as a BinderPageVO, both
        // under the "entity" key.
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
            // Without a page name the default text is the 1-based position, so position 0 gives
            // "Page 1". A position of -1 leaves no default text.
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

        // Extras are set only when a file is found, so deleting a plain page opens the dialog
        // without an "entity" bundle.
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
        // Done starts disabled. Entities that are neither pages nor files leave the bundle empty.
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
        // A null file opens no chooser.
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

        // When the presenter allows copying to another binder, the binder chooser opens. Otherwise
        // the folder chooser opens on the current binder, jumping straight to folder selection.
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
}
