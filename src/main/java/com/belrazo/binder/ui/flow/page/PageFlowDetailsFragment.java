package com.belrazo.binder.ui.flow.page;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.AbsFilePageDetailsPresenter;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.file.FileFlowDetailsFragment;
import com.belrazo.binder.ui.flow.file.FileFlowDetailsView;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;

import org.parceler.Parcels;

public class PageFlowDetailsFragment extends AbsFlowDetailsFragment<AbsFilePageDetailsPresenter, BinderPage, PageFlowViewHolder> implements FileFlowDetailsView, PageFlowViewHolder.OnPageFlowItemListener, View.OnClickListener {
    public static final String TAG = PageFlowDetailsFragment.class.getSimpleName();

    public PageFlowDetailsFragment() {
    }

    /**
     * True when deletion has no time limit or the page is still young enough. -1 means no limit;
     * otherwise the page's age, now minus its created time in milliseconds, must not exceed
     * expireTime. A page created 3000 ms ago passes with 5000 and fails with 2000.
     */
    private boolean isWithinExpireTime(int expireTime) {
        if (expireTime == -1 || System.currentTimeMillis() - super.mBaseObject.getCreatedTime() <= (long)expireTime) {
            return true;
        }
        return false;
    }

    /**
     * Dispatches the page menu ids added in onCreateBaseObjectContextMenu. 1002 confirms deleting
     * the file, 1004 opens the copy-to chooser, 1005 shares, 1006 starts a permission-gated
     * download and 1007 copies the page's location address. Any other id does nothing.
     */
    private void handleContextMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case 1002:
                this.clearEditMessage();
                break;
            case 1004:
                this.showDueDatePicker();
                break;
            case 1005:
                this.onBookmarkClicked();
                break;
            case 1006:
                this.initVoiceFeedHelper();
                break;
            case 1007:
                BinderPageUtil.onCopyAddress(super.mBaseObject);
        }

    }

    /**
     * Opens a chooser to copy this page elsewhere. The bundle names the source board and the copy
     * action, and says whether to offer creating a board and whether to offer the current one,
     * which needs write access.
     */
    private void showDueDatePicker() {
        Bundle args = new Bundle();
        args.putString("sourceBoardId", this.mBinderObject.getUserBinder().getBinderId());
        args.putString("action_type", "action_copy_feed_resource");
        args.putInt("action_id", 119);
        args.putInt("action_module", 3);
        args.putBoolean("only_show_folders", true);
        args.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
        args.putBoolean("show_current_binder", canWrite());
        args.putParcelable("UserBinderVO", getArguments().getParcelable("UserBinderVO"));
        // When the presenter allows copying to another board, the board chooser opens. Otherwise,
        // or when there is no presenter, the folder chooser opens directly with the jump flag set.
        if (mPresenter != null && mPresenter.hasCopyMoveToAnotherBinder()) {
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), SelectBinderFragment.class.getName(), args, "select_binder_fragment");
        } else {
            args.putBoolean("arg_jump_to_select_folder_fragment", true);
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), SelectFolderFragment.class.getName(), args, SelectFolderFragment.TAG);
        }
    }

    /**
     * Asks the presenter to share the shown page, and does nothing once the presenter has been
     * released.
     */
    private void onBookmarkClicked() {
        if (mPresenter != null) {
            mPresenter.share(super.mBaseObject);
        }
    }

    /**
     * Checks and, if needed, requests permissions under code 20160. PagePermissionListener starts
     * the page download once all are granted. A detached fragment has no activity to ask from, so
     * it returns early.
     */
    private void initVoiceFeedHelper() {
        FragmentActivity activity = this.getActivity();
        if(activity == null) {
            return;
        } else {
            this.mPermissionHelper.checkAndRequestPermissions(activity, 20160, new PagePermissionListener(this));
        }
    }

    /**
     * Builds a confirmation for deleting the page's file, with this fragment handling both
     * buttons. The file id and object id travel in the dialog extras as a BinderFileVO so that
     * onClickPositive can rebuild the file. With no file, the dialog still shows but carries
     * nothing to delete.
     */
    private void clearEditMessage() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this.getActivity());
        String title = ApplicationDelegate.getString(R.string.Dlg_title_delete_file);
        String message = ApplicationDelegate.getString(R.string.Msg_delete_file);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        BinderFile file = super.mBaseObject.getFile();
        if (file != null) {
            Bundle e = new Bundle();
            BinderFileVO entity = new BinderFileVO();
            entity.setItemId(file.getId());
            entity.setObjectId(file.getObjectId());
            e.putParcelable("entity", Parcels.wrap(entity));
            builder.setExtras(e);
        }

        // onClickPositive matches this tag to tell this dialog from others.
        this.showDialog(builder.create(), "delete_file_dlg");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected AbsFilePageDetailsPresenter getPresenter() {
        // Always a PageFlowDetailsPresenterImpl. deleteReplyFeedQuietly and updatePageComment cast
        // mPresenter to it, and the page share path casts it to PageElementsDataProvider.
        return new PageFlowDetailsPresenterImpl();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.mPresenter != null) {
            // Tells the presenter the view is gone; the presenter itself lives until onDestroy.
            this.mPresenter.onViewDestroy();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.mPresenter != null) {
            this.mPresenter.cleanup();
            // Clearing the reference makes the null-checked callbacks below skip their work if
            // results arrive after destruction.
            this.mPresenter = null;
        }

    }

    @Override
    protected PageFlowViewHolder createHeaderViewHolder() {
        View headerView = LayoutInflater.from(this.getActivity()).inflate(R.layout.layout_file_details, null, false);
        // This fragment is passed as both listener arguments and is also set as the page-flow item
        // listener.
        PageFlowViewHolder viewHolder = new PageFlowViewHolder(this.getContext(), headerView, this, this);
        viewHolder.setShownBaseObject(this.isShowBaseObject());
        viewHolder.setOnPageFlowItemListener(this);
        return viewHolder;
    }

    @Override
    public void onThumbnailClick(View view, BinderFlow flow, BinderPage page) {
        // A null flow is ignored. Otherwise the flow's board id is wrapped in a fresh BinderObject
        // for navigation to the page view.
        if (flow != null) {
            BinderObject binderObject = new BinderObject();
            binderObject.setObjectId(flow.getBinderId());
            Navigator.navigateToPageView(this.getContext(), binderObject, page);
        }

    }

    @Override
    public void onSwitchCheckedChange(CompoundButton buttonView, boolean isChecked) {
        this.makeTodo(isChecked);
    }

    @Override
    protected void onCreateBaseObjectContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Every item goes into group 20, which onContextItemSelected uses to claim these items.
        BinderPage feed = super.mBaseObject;
        boolean canSaveToAlbum = BinderPageUtil.canSaveToAlbum(feed);
        String addressForPage = BinderPageUtil.getGeoLocationAddress(feed);
        // Copy address and Download exclude each other. A page with a location address offers
        // copying the address, and a page without one may offer Download.
        if(!TextUtils.isEmpty(addressForPage)) {
            menu.add(20, 1007, 0, this.getString(R.string.copy_address));
        }

        menu.add(20, 1004, 0, this.getString(R.string.Copy_to));
        boolean hasShareOption = this.mPresenter != null && this.mPresenter.hasShareOption();
        if(hasShareOption) {
            menu.add(20, 1005, 0, this.getString(R.string.Share));
        }

        // Download also needs a page that can be saved to the album and the download feature
        // enabled.
        if(canSaveToAlbum && MXUIFeatureConfig.hasDownload() && TextUtils.isEmpty(addressForPage)) {
            menu.add(20, 1006, 0, this.getString(R.string.Download));
        }

        // Without a chat config there is no expiry, so -1 lets isWithinExpireTime pass.
        int expireTime = -1;
        if(this.mChatConfig != null) {
            expireTime = this.mChatConfig.getFileDeleteExpireTime();
        }

        boolean notExpired = this.isWithinExpireTime(expireTime);
        // Delete needs write access and an unexpired page. When the owner has a delegate, only the
        // delegate or the owner sees it; otherwise any writer does.
        if(this.canWrite() && notExpired) {
            if(this.mPresenter != null && this.mPresenter.ownerHasDelegate()) {
                if(this.mPresenter != null && this.mPresenter.isDelegateOrOwner()) {
                    menu.add(20, 1002, 0, this.getString(R.string.Delete));
                }
            } else {
                menu.add(20, 1002, 0, this.getString(R.string.Delete));
            }
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group-20 items are handled here, but the base class still receives every item and its
        // result is returned.
        if(item.getGroupId() == 20) {
            this.handleContextMenuItem(item);
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onResourcePublicViewUrlRequestSuccess(BinderFile file, String url, String requestId, String statusUrl) {
        // The presenter gets the first chance to consume the URL. Only when it declines is the
        // shared singleton helper cleaned up and then reconfigured, so that nothing from an
        // earlier share is still set.
        if(this.mPresenter != null && !this.mPresenter.handleShareResource(url, requestId, statusUrl)) {
            PageFeedShareHelper.getInstance().cleanup();
            PageFeedShareHelper.getInstance().setDataProvider(this.mPresenter);
            PageFeedShareHelper.getInstance().setAttachedActivity(this.getActivity());
            PageFeedShareHelper.getInstance().setSource(file);
            // Signature files are shared as type 2 without annotations. Other files use type 3 and
            // report annotations if BinderFileUtil finds any.
            if(file instanceof SignatureFile) {
                PageFeedShareHelper.getInstance().showShareOptions(true, false, url, 2);
            } else {
                boolean hasAnno = BinderFileUtil.hasAnnotations(this.mPresenter, file);
                PageFeedShareHelper.getInstance().showShareOptions(true, hasAnno, url, 3);
            }

        }
    }

    @Override
    public void onResourcePublicViewUrlRequestFailed(int errorCode, String errorMessage) {
        // Shows the toast only when the presenter did not handle the failure itself.
        if(this.mPresenter != null && !this.mPresenter.handleShareResourceFailed(errorCode, errorMessage)) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Resource_are_not_ready_for_sharing_Please_try_again);
        }

    }

    @Override
    public void onPagePublicViewUrlRequestSuccess(BinderPage page, String url, String requestId, String statusUrl) {
        if(this.mPresenter != null && !this.mPresenter.handleShareResource(url, requestId, statusUrl)) {
            PageFeedShareHelper.getInstance().cleanup();
            PageFeedShareHelper.getInstance().setDataProvider(this.mPresenter);
            PageFeedShareHelper.getInstance().setAttachedActivity(this.getActivity());
            PageFeedShareHelper.getInstance().setSource(page);
            // Any element on the page counts as an annotation, so one element gives true and none
            // gives false.
            boolean hasAnnotations = ((PageElementsDataProvider)this.mPresenter).getPageElements(page).size() > 0;
            PageFeedShareHelper.getInstance().showShareOptions(true, hasAnnotations, url, 1);
        }
    }

    @Override
    public void onPagePublicViewUrlRequestFailed(int errorCode, String errorMessage) {
        if(this.mPresenter != null && !this.mPresenter.handleShareResourceFailed(errorCode, errorMessage)) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Pages_are_not_ready_for_sharing_Please_try_again);
        }
    }

    @Override
    public void onRequestDownloadUrlSuccess(String downloadUrl, String filename) {
        // Hands the parsed URL and the file name to DownloadUtils with the current activity.
        DownloadUtils.download(this.getActivity(), Uri.parse(downloadUrl), filename);
    }

    @Override
    public void onRequestDownloadUrlFailed(int errorCode, String errorMessage) {
        // Every download-URL failure shows the resource-not-ready message; the error code and text
        // are not shown.
        UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Resource_are_not_ready_for_sharing_Please_try_again);
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        // Only the delete-file dialog opened by clearEditMessage is handled here. Any other dialog
        // goes to the base class.
        if("delete_file_dlg".equals(((DialogFragment)dialog).getTag())) {
            Bundle args = ((DialogFragment)dialog).getArguments();
            if(args != null) {
                // The file is rebuilt from only the id and object id stored with the dialog. A
                // missing entity, or one of another type, means nothing is deleted.
                Object argObj = Parcels.unwrap(args.getParcelable("entity"));
                if(argObj instanceof BinderFileVO) {
                    BinderFile file = new BinderFile();
                    BinderFileVO vo = (BinderFileVO)argObj;
                    file.setId(vo.getItemId());
                    file.setObjectId(vo.getObjectId());
                    if(this.mPresenter != null) {
                        this.mPresenter.deleteFile(file);
                    }
                }
            }
        } else {
            super.onClickPositive(dialog);
        }

    }

    @Override
    protected void otherMenuHandler(MenuItem item, DecoratedFeed vo) {
        // Reply items: 1017 copies the comment text, 1018 opens the editor on it and 1019 deletes
        // it. The comment is read before the switch, so every item needs a feed that has an
        // original feed.
        BinderComment pageComment = vo.getOriginalFeed().getPageComment();
        switch(item.getItemId()) {
            case 1017:
                String content = BinderCommentUtil.getComment(pageComment);
                ClipboardUtil.copyToClipboard(this.getActivity(), content);
                break;
            case 1018:
                // Edit state later read by sendEditText: the feed and comment being edited, and
                // type 4.
                super.mEditFeed = vo.getOriginalFeed();
                this.mEditComment = pageComment;
                super.mType = 4;
                this.startEditMessage();
                break;
            case 1019:
                // With the delete-message flag on, the user confirms first; otherwise the reply is
                // removed at once.
                if(Flaggr.getInstance().isEnabled(R.bool.enable_show_delete_message)) {
                    this.showDeleteReplyConfirm(vo.getOriginalFeed());
                } else {
                    this.deleteReplyFeedQuietly(vo.getOriginalFeed());
                }
        }

    }

    /**
     * Removes the reply through the presenter's page-comment deletion.
     */
    @Override
    protected void deleteReplyFeedQuietly(BinderFeed feed) {
        ((PageFlowDetailsPresenterImpl)this.mPresenter).deletePageComment(feed);
    }

    @Override
    protected void sendEditText() {
        // With no editor there is no text to send.
        if(this.mEditor == null) {
            return;
        } else {
            String feedMessage = this.mEditor.getText().toString();
            this.updatePageComment(feedMessage);
        }
    }

    /**
     * Updates the feed set by menu item 1018 with the new text and the user ids mentioned in it.
     * It then clears mEditFeed so that a later send does not reuse that feed.
     */
    public void updatePageComment( String feedMessage) {
        ((PageFlowDetailsPresenterImpl)this.mPresenter).updatePageComment(super.mEditFeed, feedMessage, this.getMentionedUserIds(feedMessage));
        super.mEditFeed = null;
    }

    @Override
    protected void checkTodoSwitch() {
        if(Flaggr.getInstance().isEnabled(R.bool.enable_todo_option)) {
            if(this.mIsHalfShow) {
                if(this.mTodoTv != null) {
                    this.mTodoTv.setVisibility(this.mPresenter != null && this.mPresenter.hasTodo()? View.VISIBLE : View.GONE);
                }

                if(this.mTodoSwitch != null) {
                    this.mTodoSwitch.setVisibility(this.mPresenter != null && this.mPresenter.hasTodo()? View.VISIBLE : View.GONE);
                    this.mTodoSwitch.setEnabled(this.canEdit());
                    if(this.mFlow != null) {
                        this.mTodoSwitch.setChecked(this.mFlow.hasTodoFlag());
                    }
                }

                if(this.mActionBarView != null && !this.isShowBaseObject()) {
                    this.mActionBarView.setVisibility(this.canWrite()? View.VISIBLE : View.GONE);
                }
            } else {
                this.mViewHolder.setSwitchCheck(this.mFlow.hasTodoFlag());
            }
        } else {
            mViewHolder.hideTodoOption();
            if(this.mTodoTv != null) {
                this.mTodoTv.setVisibility(View.GONE);
            }

            if(this.mTodoSwitch != null) {
                this.mTodoSwitch.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void setActionBarLeftButton() {
        // The left button is kept only when the base object is shown in this fragment.
        if(this.isShowBaseObject()) {
            super.setActionBarLeftButton();
        } else {
            this.mActionBarView.hideLeftButton();
        }

    }

    @Override
    protected void initActionViews(View root) {
        super.initActionViews(root);

        if(this.mIsHalfShow) {
            mViewHolder.hideTodoOption();
        } else {
            if(this.mTodoTv != null) {
                this.mTodoTv.setVisibility(View.GONE);
            }

            if(this.mTodoSwitch != null) {
                this.mTodoSwitch.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void updateHeaderView() {
        super.updateHeaderView();
        if(this.mActionBarView != null && !this.isShowBaseObject()) {
            this.mActionBarView.setVisibility(this.canWrite() && Flaggr.getInstance().isEnabled(R.bool.enable_todo_option)? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Same rule as in updateHeaderView, applied again each time the fragment resumes.
        if(this.mActionBarView != null && !this.isShowBaseObject()) {
            this.mActionBarView.setVisibility(this.canWrite() && Flaggr.getInstance().isEnabled(R.bool.enable_todo_option)? View.VISIBLE : View.GONE);
        }

    }
}
