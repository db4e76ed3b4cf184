package com.belrazo.binder.ui.pageview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.pageview.layer.PositionCommentLayer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.branding.widget.BrandingButtonWithBorder;
import com.belrazo.binder.ui.clip.BelrazoClipClient;
import com.belrazo.binder.ui.clip2.FloatingWindowService;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolsFragment;
import com.belrazo.binder.ui.pageview.sign.MXSignActivity;
import com.belrazo.binder.ui.pageview.sign.SignSendFragment;
import com.belrazo.binder.ui.pageview.sign.SignatureInitialsFragment;
import com.belrazo.binder.ui.pageview.sign.SigneeListAdapter;
import com.belrazo.binder.ui.pageview.widget.OnRecordStatusListener;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;
import it.sephiroth.android.library.widget.a_2;
import org.parceler.Parcels;

/**
 * Pager fragment that hosts the page views and routes action-panel, sign, assign-field, comment
 * and recording callbacks to the presenter and the primary page fragment.
 */
public class PagerFragmentImpl extends AbsPagerFragment implements OnActionPanelListener, ActionPanelCallback, a_2.d_2, PagerView, AlertDialogFragment.ViewDelegate, SigneeListAdapter.OnItemClickListener, BelrazoClipClient.OnRecordListener, FloatingWindowService.OnFloatingWindowListener, OnRecordStatusListener, PositionCommentLayer.PositionCommentDragListener {

    private static final String TAG = "PageView";

    PagerPresenter presenter;

    final Handler uiHandler = new Handler();
    PageDetailActionPanel actionPanel;
    private ConstraintLayout contentLayout;
    private LinearLayout bottomLayout;
    private BrandingButtonWithBorder brandingButton;
    private PopupWindow anonymousSignCancelPopup;

    private ChatConfig chatConfig;
    private View commentsView;

    @Override
    public boolean isUrlPage() {
        EntityBase entityBase = getCurrentPage();
        if (entityBase instanceof BinderPage) {
            BinderPage page = (BinderPage) entityBase;
            // True only for a BinderPage of type 60. Files and other entities give false.
            if (page.getType() == 60) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onMoreToolsClick(View v) {
        Bundle args = new Bundle();
        // The annotation-tools config is passed only when a chat config exists. Otherwise
        // ToolsFragment gets an empty bundle.
        if (chatConfig != null) {
            args.putInt("extra_annotation_config", chatConfig.getAnnotationToolsConfig());
        }
        UIDevice.showAdaptiveUI(getActivity(),
                Navigator.getActivity(8),
                ToolsFragment.class.getName(),
                args);
    }

    @Override
    public void onSingleTapConfirmed(MotionEvent e) {
        super.onSingleTapConfirmed(e);
        // Stages 1 and 4 skip the comment and action-panel handling below. All other stages finish
        // position comments, hide the comments view and forward the tap to the action panel.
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
        // actionPanel must already be set. commentsView may be null, and then only the panel is
        // toggled.
        actionPanel.toggleActionPanelState(true);
        if (commentsView != null) {
            commentsView.setVisibility(View.GONE);
            AndroidUtils.hideSoftKeyboard(getActivity(), commentsView);
        }
    }

    public boolean isCommentsViewShowing() {
        // False before the comments view is created.
        if (commentsView == null) {
            return false;
        }
        return commentsView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onPlayVideo(String url, String fileName) {
        Log.i(TAG, "onPlayVideo(), url={}, fileName={}", url, fileName);
        // A null or empty URL is ignored and never parsed.
        if (!TextUtils.isEmpty(url)) {
            UIDevice.playVideo(ApplicationDelegate.getContext(), Uri.parse(url));
        }
    }

    @Override
    public void onPlayAudio(String url) {
        Log.i(TAG, "onPlayAudio(), url={}", url);
        // A null or empty URL is ignored and never parsed.
        if (!TextUtils.isEmpty(url)) {
            UIDevice.playAudio(ApplicationDelegate.getContext(), Uri.parse(url));
        }
    }

    @Override
    protected void onDataSetChanged() {

    }

    @Override
    public void onSignButtonPressed() {
        // The flag is true when the file already carries annotations.
        if (!presenter.hasAnnotationOnFile(getCurrentPage()))
            presenter.startSignWithAnnotation(getCurrentPage(), false);
        else
            presenter.startSignWithAnnotation(getCurrentPage(), true);
    }

    @Override
    public void onAssignFieldCancel() {
        // On confirm, the sign file is deleted, the page is closed and edit mode is left, in that
        // order. PagerFragmentImpl.super calls the superclass onEditMode directly from inside the
        // anonymous listener.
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

    @Override
    public void onAssignFieldDone() {
        // When the network check fails, nothing else happens.
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }

        // A field still being edited is committed first. The assignment is confirmed only after
        // that commit completes. On error the progress is hidden, a generic error is shown and
        // nothing is confirmed.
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

    @Override
    public void onBeforeSignClose() {
        // For an anonymous binder on the user's own turn, the cancel popup is shown instead of
        // closing. If no popup is returned, nothing happens.
        if (mBinder.isAnonymousBinder() && isMySigningTurn()) {
            anonymousSignCancelPopup = AndroidUtils.getAnonymousSignCancelPopupWindows(getActivity(), this);
            if (anonymousSignCancelPopup != null) {
                anonymousSignCancelPopup.showAtLocation(mRootView.findViewById(R.id.fl_page_background), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        } else {
            onPageCloseClick(null);
            // The page fragment may be absent. The close and edit-mode exit still run.
            PageFragment pageView = getPrimaryFragment();
            if (pageView != null)
                pageView.donePreviewBeforeSign();
            super.onEditMode(false);
        }

    }

    @Override
    public void onBeforeSignConfirm() {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        // The current sign file must be non-null here. Its ids go with a copy of the binder to the
        // signature/initials screen, and then this activity is finished.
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

    @Override
    public void onSignCancel() {
        // Anonymous binders always return here, so the leave dialog is never shown for them, even
        // when no popup is returned.
        if (mBinder.isAnonymousBinder()) {
            anonymousSignCancelPopup = AndroidUtils.getAnonymousSignCancelPopupWindows(getActivity(), this);
            if (anonymousSignCancelPopup != null) {
                anonymousSignCancelPopup.showAtLocation(mRootView.findViewById(R.id.fl_page_background), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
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
                        // Unlike onAssignFieldCancel, this resets the signed elements and keeps
                        // the sign file.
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

    @Override
    public void doneSign() {
        if (bottomLayout != null)
            bottomLayout.setVisibility(View.GONE);
        if (contentLayout != null)
            contentLayout.setVisibility(View.GONE);
        getPrimaryFragment().doneSign();
        super.onEditMode(false);
    }

    @Override
    public void onPrevPage() {
        int index = mPager.getCurrentItem();
        // The selected element is committed before leaving the page. Index 0 has no previous page.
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
        // With 5 pages, index 4 is the last one, so only indices 0 to 3 move forward.
        if (index < pageCount - 1) {
            getPrimaryFragment().doneSelectedElement();
            mPager.setCurrentItem(mPager.getCurrentItem() + 1);
        } else {
            Log.e(TAG, "onNextPage: No next page available");
        }
    }

    @Override
    public void onPrevSign() {
        PageFragment pageView = getPrimaryFragment();
        if (pageView == null)
            return;
        String selectedId = pageView.getCurrentElementId();
        // With no previous signature element, the view stays where it is.
        BinderSignatureElement pre = presenter.getPrevSignElement(selectedId);
        if (pre == null)
            return;
        jumpToSignatureElement(pre);
    }

    @Override
    public void onNextSign() {
        // When the branding button shows the localized Submit text, "next" submits instead of
        // moving. This works only while the button text comes from the same string resource.
        if (getString(R.string.Submit).equals(brandingButton.getText())) {
            onSignConfirm();
            return;
        }

        PageFragment pageView = getPrimaryFragment();
        if (pageView == null)
            return;
        String selectedId = pageView.getCurrentElementId();
        // With no next signature element, the view stays where it is.
        BinderSignatureElement next = presenter.getNextSignElement(selectedId);
        if (next == null)
            return;
        jumpToSignatureElement(next);
    }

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

        // The page group opens only for a file with more than one page, so a single-page file
        // opens nothing.
        if (bundle != null && file != null && file.getPageCount() > 1)
            UIDevice.showAdaptiveUI(getContext(), MXStackActivity.class, PageGroupFragment.class, bundle);
    }

    @Override
    public boolean isPaginationEnabled() {
        EntityBase page = getCurrentPage();
        if (page instanceof BinderPage) {
            BinderPage binderPage = (BinderPage) page;
            // Type 1 pages and any entity that is not a BinderPage have pagination disabled.
            if (binderPage.getType() == 1) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * The network is checked here and again in doneAssignFieldsConfirmed.
     */
    public void confirmAssignFieldDone() {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        doneAssignFieldsConfirmed();
    }

    @Override
    public void doneAssignFieldsConfirmed() {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        getPrimaryFragment().doneAssignFields();
        presenter.doneAssignField();
        super.onEditMode(false);
    }

    @Override
    public void updateSigner() {
        // Posted to the handler created with this fragment. By the time it runs, the fragment may
        // have lost its activity, hence the check.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    Log.w(TAG, "updateSigner: activity destoryed!");
                    return;
                }
                String signeeName = UserNameUtil.getDisplayName((UserObject) AnnotationDataMgr.getInstance().getAssignee());
                // The assignee email is used when there is no display name.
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

    public void showActionBarRightButton(boolean visible) {
        // Stages 4 and 1 pass true as the first argument. Stage 1 ignores visible and always shows
        // the button. Stage 2 leaves the button unchanged.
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
        // Anonymous binders broadcast a local decline before the page closes.
        if (mBinder.isAnonymousBinder()) {
            Intent intent = new Intent(SdkIntent.ACTION_DECLINE_SIGN);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
        onPageCloseClick(null);
    }

    @Override
    public void updateUIForSign(boolean isMySignDone) {
        Log.i(TAG, "updateUIForSign() called with: isMySignDone = {}", isMySignDone);
        // isMySignDone is only logged; the progress update does not depend on it.
        updateSignProgress();
    }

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

        // Anonymous binders broadcast completion and close. Others open the signed file and reset
        // the pager adapter on a later message so the pages rebuild.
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

        // After the last signature, the send screen opens in both branches.
        if (isLastSign) {
            UIDevice.showAdaptiveUI(ApplicationDelegate.getContext(),
                    Navigator.getActivity(8),
                    SignSendFragment.class,
                    null);
        }
    }
}
