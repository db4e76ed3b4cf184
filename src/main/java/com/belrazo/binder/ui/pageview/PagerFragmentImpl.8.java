package com.belrazo.binder.ui.pageview;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.layer.PositionCommentLayer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PdfViewFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.clip.BelrazoClipClient;
import com.belrazo.binder.ui.clip2.FloatingWindowService;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.page.image.ImagePageContainer;
import com.belrazo.binder.ui.pageview.sign.MXSignActivity;
import com.belrazo.binder.ui.pageview.sign.SignatureInitialsFragment;
import com.belrazo.binder.ui.pageview.sign.SigneeListAdapter;
import com.belrazo.binder.ui.pageview.widget.OnRecordStatusListener;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import it.sephiroth.android.library.widget.a_2;
import java.util.List;
import org.parceler.Parcels;

public class PagerFragmentImpl extends AbsPagerFragment implements OnActionPanelListener,
        ActionPanelCallback, a_2.d_2, PagerView, AlertDialogFragment.ViewDelegate,
        SigneeListAdapter.OnItemClickListener, BelrazoClipClient.OnRecordListener,
        FloatingWindowService.OnFloatingWindowListener, OnRecordStatusListener,
        PositionCommentLayer.PositionCommentDragListener {

    final Handler uiHandler = new Handler();
    PageDetailActionPanel actionPanel;
    PagerPresenter presenter;

    private EmojiconAutoMentionedTextView commentInput;
    private View commentInputContainer;
    private BelrazoClipClient clipClient;
    private String actorFullName;
    private String[] optionLabels;
    private String[] optionValues;

    @Override
    public void showFileWasDeletedError(SignatureFile doc) {
        // With a known actor name, the alert names who deleted the file and closes the view when
        // cancelled. Otherwise the generic delete dialog is shown.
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

    @Override
    public void jumpToPage(BinderPage page) {
        if (mPagerAdapter != null) {
            int pos = mPagerAdapter.getPagePosition(page);
            // A position of -1 means the page is not in the adapter, and the pager stays where it
            // is.
            if (pos != -1 && mPager != null) {
                mPager.setCurrentItem(pos);
            }
        }
    }

    @Override
    public void setCommentCount(int count) {
        // Updates are skipped once the activity is gone or finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (actionPanel != null) {
                actionPanel.setCommentsCount(count);
            }
        }
    }

    @Override
    public void openPdf(BinderFile binderFile, String pdfPath, String pdfPwd) {
        Bundle args = new Bundle();
        args.putString("PDFPath", pdfPath);
        args.putString("PDFPwd", pdfPwd);
        // PDFName is left out when there is no file object.
        if (binderFile != null)
            args.putString("PDFName", binderFile.getName());

        // Start PDF Viewer
        Intent intent = new Intent(getContext(), MXStackActivity.class);
        intent.putExtra("force_fullscreen", true);
        intent.putExtra("primary_fragment_clazz", PdfViewFragment.class.getName());
        intent.putExtra("primary_fragment_args", args);
        // FLAG_ACTIVITY_NEW_TASK lets the activity be started from a context that is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    @Override
    public void updateViewsAfterRoleChange() {
        checkButtons(getCurrentPage());
        refreshPositionComment();
        if (actionPanel != null) {
            // While a sign file is current, the right button is enabled regardless of canWrite().
            if (presenter.getCurrentSignFile() != null) {
                actionPanel.showActionBarRightButton(true, true);
            } else {
                actionPanel.showActionBarRightButton(true, canWrite());
            }
        }
    }

    protected void checkButtons(EntityBase content) {
        if (actionPanel == null) {
            return;
        }
        BinderMemberPrivileges privileges = null;

        if (presenter != null) {
            privileges = presenter.getBinderMemberPrivileges();
        }

        // Null content disables annotation, comments, recording and bookmark. The sign and crop
        // buttons keep their previous state.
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

                // When the sign stage equals 3, this returns early. The later steps that could
                // re-enable comments, crop, annotation or recording never run for this content.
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

                // At sign stage 3 the sign button keeps whatever state it already had.
                if (AnnotationDataMgr.getInstance().getSignStage() != 3) {
                    actionPanel.showSignBtnEnabled(isESignSupported());
                }
            }


            // For a file still converting, this hides the bookmark button that was just set from
            // the flag above.
            if (content instanceof BinderFile && ((BinderFile) content).isResourceConverting()) {
                actionPanel.showPageCommentsButtonEnabled(false);
                actionPanel.showBookmarkButton(false);
            } else {
                actionPanel.showPageCommentsButtonEnabled(true);
            }

            boolean annotateButtonEnabled = false;
            boolean laserPenButtonEnabled = false;
            boolean cropButtonEnabled = false;

            // Annotation also needs privileges; with a null presenter or privileges it stays off.
            // Laser and crop depend only on the page. Non-page content leaves all three false.
            if (content instanceof BinderPage) {

                if (privileges != null) {
                    annotateButtonEnabled = BinderPageUtil.isAnnotationAvailable((BinderPage) content) && privileges.canAnnotate();
                }

                laserPenButtonEnabled = BinderPageUtil.isLaserAvailable((BinderPage) content);
                cropButtonEnabled = BinderPageUtil.isCropAvailable((BinderPage) content);

            }

            actionPanel.showPageAnnotationButtonEnabled(annotateButtonEnabled, laserPenButtonEnabled);
            actionPanel.showCropButton(cropButtonEnabled);

            // The record button is left untouched while recording is running or the clip is forced
            // invisible. Its enabled state from before recording then stays as it was.
            if (!((AbsActionPanel) actionPanel).isRecStarted() && !MXUICustomizer.isClipForceInvisible()) {
                actionPanel.showPageRecButtonEnabled(hasWritePermission());
            }

            // If the current page no longer allows annotation, an active edit session is stopped
            // so the tools do not stay open on it.
            if (content instanceof BinderPage && !BinderPageUtil.isAnnotationAvailable((BinderPage) content)) {
                if (isEditingMode()) {
                    ((AbsActionPanel) actionPanel).stopAnnotation();
                }
            }

            // These checks run after the record and comment buttons were enabled above. So they
            // can only switch them off, never back on.
            if (content instanceof BinderPage) {
                if (!presenter.isClipSupported((BinderPage) content)) {
                    actionPanel.showPageRecButtonEnabled(false);
                }
            } else if (content instanceof BinderFile) {

                if (!presenter.isClipSupported(((BinderFile) content).getFirstPage())) {
                    actionPanel.showPageRecButtonEnabled(false);
                }
                // This flag overrides the comment enabling done earlier for any BinderFile
                // content.
                if (!Flaggr.getInstance().isEnabled(R.bool.enable_comment_on_non_preview_file)) {
                    actionPanel.showPageCommentsButtonEnabled(false);
                    Log.w("PageView", "checkButtons: <enable_comment_on_non_preview_file> flag is disabled!");
                }
            }
        }
    }

    /**
     * Returns true whenever the action panel exists and either a bar was requested or one is
     * already shown, even when the switch is only deferred. With no primary fragment yet, a single
     * retry is posted. If the adapter still has no primary item when it runs, nothing happens and
     * no further retry is made.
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
        DownloadUtils.download(getActivity(), Uri.parse(downloadUrl.toString()), uri);
    }

    @Override
    public void onRequestDownloadUrlFailed(int errorCode, String errorMsg) {
    }

    @Override
    public void sharePage(EntityBase page) {
        shareEntity(page);
    }

    @Override
    public void showSignOptionMenu() {
        createSignFile();
    }

    @Override
    public void startSignNow(SignatureFile doc) {
        Log.i("PageView", "startSignNow() called with: doc = {}", doc);

        // Nothing starts when checkNetwork reports no connection.
        if (!AndroidUtils.checkNetwork(getContext()))
            return;

        BinderObjectVO binderObjectVO = new BinderObjectVO();
        binderObjectVO.copyFrom(mBinder);

        BinderFileVO binderFileVO = new BinderFileVO();
        // The file ids come from the presenter's current sign file, not from doc.
        binderFileVO.setObjectId(presenter.getCurrentSignFile().getObjectId());
        binderFileVO.setItemId(presenter.getCurrentSignFile().getId());

        Bundle args = new Bundle();
        args.putParcelable("BinderObjectVO", Parcels.wrap(binderObjectVO));
        args.putParcelable("BinderFileVO", Parcels.wrap(binderFileVO));
        args.putBoolean("key_sign_now", true);

        // The result comes back to this fragment under request code 139.
        UIDevice.showAdaptiveUIForResult(
                getActivity(),
                this,
                139,
                MXSignActivity.class,
                SignatureInitialsFragment.class.getName(),
                args);
    }

    @Override
    public void startAssignFields(SignatureFile doc) {
        if (!AndroidUtils.checkNetwork(getContext()))
            return;

        // Margin, edit mode, sign resources and reload are done synchronously. The panel and page
        // steps below are posted, so they run on a later pass of the main loop after this method
        // returns.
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

    public void addPositionComment(float xOffset, float yOffset) {
        // While the clip panel is shown, a tap only hides pending new position comments; no input
        // is opened.
        if (actionPanel != null && actionPanel.isClipActionPanelShown()) {
            if (getPrimaryFragment().getPageContainer() instanceof ImagePageContainer) {
                ((ImagePageContainer) getPrimaryFragment().getPageContainer()).hiddenNewPositionCommets();
            }
            return;
        }

        Bundle bundle = new Bundle();
        // Without a binder the bundle stays empty, but the input still opens.
        if (mBinder != null) {
            bundle.putString("binderId", mBinder.getObjectId());
            bundle.putString("pageId", getCurrentPage().getId());
            bundle.putFloat("x", xOffset);
            bundle.putFloat("y", yOffset);
        }

        if (commentInput != null && commentInputContainer != null) {
            commentInputContainer.setVisibility(View.VISIBLE);
            commentInput.requestFocus();
            // The binder id, page id and tap offsets travel with the input view as its tag.
            commentInput.setTag(bundle);
            UIDevice.showSoftKeyboard(getActivity(), commentInput);
        }
    }

    @Override
    public void onEnterPassword( BinderFile binderFile) {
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

    public void onDownloadRequested(final String url, final String fileName, String mimetype, long contentLength, String userAgent, String contentDisposition) {
        final FragmentActivity context = getActivity();
        if (context == null) {
            return;
        }
        // The download starts only from the all-granted callback, and the result is only logged.
        // Nothing here handles a denied permission.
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
        // The tip needs sign stage 0 and available position comments. The setting is written only
        // after the toast is shown, so it appears at most once per settings store.
        if (!GlobalSettings.read("ever_show_position_tips", false)
                && AnnotationDataMgr.getInstance().getSignStage() == 0 && isPositionCommentAvailable()) {
            Toast toast = Toast.makeText(getContext(), R.string.tap_to_add_position_comment, Toast.LENGTH_LONG);
            // The message view is centered by reaching into the toast's own layout through
            // android.R.id.message.
            TextView view = (TextView) toast.getView().findViewById(android.R.id.message);
            view.setGravity(Gravity.CENTER);
            toast.show();
            GlobalSettings.write("ever_show_position_tips", true);
        }
    }

    @Override
    public void showPagesForSign(List<EntityBase> allPageContents) {
        // Auto reload is turned off before the sign page list replaces the adapter contents.
        // Position 0 is then both selected and reported as selected.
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

        // The editor result comes back to this fragment under request code 102.
        WEditorFragment.editWebNote(getActivity(), this, 102,
                BinderPageUtil.getPageName(getCurrentPage()), sessionId, binderPageVO);
    }

    @Override
    public void onLockWebEditorFailed(int errorCode, String errMsg) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.Another_user_is_editing_this_note));
        // The positive button reports back to this fragment through its
        // AlertDialogFragment.ViewDelegate role.
        builder.setPositiveButton(R.string.Yes, this);
        builder.show(getFragmentManager(), "open_webeditor_confirm");
    }

    protected boolean isRecordingStarted() {
        // This is false when no clip client exists.
        return clipClient != null && clipClient.isRecordingStarted();
    }

    /**
     * The view time, progress, reload and sign UI happen only after initSign completes and the
     * fragment still has an activity. On error the failure is only logged and edit mode stays on.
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

    public void startMySign( final BinderPage page) {
        adjustPagerTopMargin();
        onEditMode(true);
        updateSignProgress();
        initSignResources();
        // Unlike the SignatureFile variant, progress is updated before initSign. On success the
        // pager jumps to this page before the sign UI is shown.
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

    /**
     * The file is reloaded here before startAssignFields. If the network check there fails, only
     * this reload takes effect.
     */
    public void startContinuePrepSign(SignatureFile doc) {
        reloadSignFile(doc);
        startAssignFields(doc);
    }

}
