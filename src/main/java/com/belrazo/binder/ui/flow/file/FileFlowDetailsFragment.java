package com.belrazo.binder.ui.flow.file;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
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
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.sdk.R;

import java.util.List;

import org.parceler.Parcels;

public class FileFlowDetailsFragment extends AbsFlowDetailsFragment<AbsFilePageDetailsPresenter, BinderFile, FileFlowViewHolder> implements FileFlowDetailsView, FileFlowViewHolder.OnFileFlowItemListener, View.OnClickListener {

    public static final String TAG = FileFlowDetailsFragment.class.getSimpleName();

    /**
     * A time of -1 means there is no limit. Otherwise the milliseconds elapsed since the file was
     * created must not exceed time. For example, with time 300000 and a file created 60000 ms ago,
     * 60000 <= 300000, so deleting is still allowed.
     */
    private boolean isWithinDeleteWindow(int time) {
        return (time == -1) || (System.currentTimeMillis() - mBaseObject.getCreatedTime())  <= time;
    }

    /**
     * The item ids match the ones added in onCreateBaseObjectContextMenu, and any other id is
     * ignored. 1004 is the "Copy to" entry, which opens the destination chooser.
     */
    private void handleContextMenuItem(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case 1002:
                handleDeleteEvent();
                break;
            case 1004:
                showDueDatePicker();
                break;
            case 1005:
                onBookmarkClicked();
                break;
            case 1006:
                onDownloadClicked();
                break;
            case 1007:
                // Only the first page is used for the address. With no pages, a null page is
                // passed to BinderPageUtil.
                List<BinderPage> pages = mBaseObject.getPages();
                BinderPage page = null;
                if (pages != null && !pages.isEmpty()) {
                    page = pages.get(0);
                }
                BinderPageUtil.onCopyAddress(page);
                break;
        }
    }

    /**
     * Builds the argument bundle for the copy destination chooser. The current binder is offered
     * only when the user can write to it, and the UserBinderVO this fragment received is passed on
     * unchanged.
     */
    private void showDueDatePicker() {
        Bundle data = new Bundle();
        data.putString("sourceBoardId", mBinderObject.getUserBinder().getBinderId());
        data.putString("action_type", "action_copy_feed_resource");
        data.putInt("action_id", 119);
        data.putInt("action_module", 4);
        data.putBoolean("only_show_folders", true);
        data.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
        data.putBoolean("show_current_binder", canWrite());
        // getArguments() must be non-null here, so the fragment has to have been created with an
        // arguments bundle.
        final Parcelable vo = getArguments().getParcelable("UserBinderVO");
        data.putParcelable("UserBinderVO", vo);

        // If the presenter is null or does not allow copying to another binder, the folder chooser
        // opens directly, with a flag telling it to jump straight to folder selection.
        if (mPresenter != null && mPresenter.hasCopyMoveToAnotherBinder()) {
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), SelectBinderFragment.class.getName(), data, "select_binder_fragment");
        } else {
            data.putBoolean("arg_jump_to_select_folder_fragment", true);
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), SelectFolderFragment.class.getName(), data, SelectFolderFragment.TAG);
        }
    }

    /**
     * Does nothing once onDestroy has cleared the presenter.
     */
    private void onBookmarkClicked() {
        if (mPresenter != null) {
            mPresenter.share(mBaseObject);
        }
    }

    /**
     * With no activity the fragment is detached and no permission request can be shown. The
     * listener gets a reference to this fragment so that it can start the download later.
     */
    private void onDownloadClicked() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        mPermissionHelper.checkAndRequestPermissions(
                activity,
                20160,
                new DownloadPermissionListener(this));
    }

    /**
     * The dialog carries only the file's id and object id, wrapped with Parceler. onClickPositive
     * recognises this dialog by the "delete_file_dlg" tag, so the two strings must stay the same.
     */
    private void handleDeleteEvent() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());

        String title = ApplicationDelegate.getString(R.string.Dlg_title_delete_file);
        String msg = ApplicationDelegate.getString(R.string.Msg_delete_file);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        // bundle the EntityVO for click listener
        if (mBaseObject != null) {
            Bundle extras = new Bundle();
            BinderFileVO fleVO = new BinderFileVO();
            fleVO.setItemId(mBaseObject.getId());
            fleVO.setObjectId(mBaseObject.getObjectId());
            Parcelable pr = Parcels.wrap(fleVO);
            extras.putParcelable("entity", pr);
            builder.setExtras(extras);
        }
        showDialog(builder.create(), "delete_file_dlg");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected AbsFilePageDetailsPresenter getPresenter() {
        return new FileFlowDetailsPresenterImpl();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Lets the presenter release anything tied to the view while the fragment itself stays
        // alive.
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mPresenter != null) {
            // Clearing the field makes every later callback and menu action on this fragment skip
            // the presenter.
            mPresenter.cleanup();
            mPresenter = null;
        }
    }

    @Override
    protected FileFlowViewHolder createHeaderViewHolder() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The layout is inflated without a parent, so its root layout parameters are not applied
        // until the holder's view is added somewhere.
        View view = inflater.inflate(R.layout.layout_file_details, null, false);
        FileFlowViewHolder fileFlowViewHolder = new FileFlowViewHolder(getContext(), view, this, this);
        fileFlowViewHolder.setShownBaseObject(isShowBaseObject());
        fileFlowViewHolder.setOnFileFlowItemListener(this);
        return fileFlowViewHolder;
    }

    /**
     * Builds the menu from the current state. "Copy address" appears only when the first page has
     * a geolocation address. "Download" appears only when the feature is enabled and there is no
     * address. "Delete" appears only with write access and inside the delete window. Every item
     * uses group 20 so that onContextItemSelected can pick them out.
     */
    @Override
    protected void onCreateBaseObjectContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        List<BinderPage> pages = mBaseObject.getPages();
        BinderPage page = null;
        if (pages != null && !pages.isEmpty()) {
            page = pages.get(0);
        }
        String addr = BinderPageUtil.getGeoLocationAddress(page);
        if (!TextUtils.isEmpty(addr)) {
            menu.add(20, 1007, Menu.NONE, getString(R.string.copy_address));
        }
        menu.add(20, 1004, Menu.NONE, getString(R.string.Copy_to));
        boolean bShare = mPresenter != null && mPresenter.hasShareOption();
        if (bShare) {
            menu.add(20, 1005, Menu.NONE, getString(R.string.Share));
        }
        if (MXUIFeatureConfig.hasDownload() && TextUtils.isEmpty(addr)) {
            menu.add(20, 1006, Menu.NONE, getString(R.string.Download));
        }

        // Without a chat config the window stays at -1, which means there is no time limit on
        // deleting.
        int time = -1;
        if(mChatConfig != null){
            time = mChatConfig.getFileDeleteExpireTime();
        }

        if (canWrite() && isWithinDeleteWindow(time)) {
            menu.add(20, 1002, Menu.NONE, getString(R.string.Delete));
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items from other groups are left to the superclass. The superclass's return value is
        // used in every case.
        if (item.getGroupId() == 20) {
            handleContextMenuItem(item);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onResourcePublicViewUrlRequestSuccess(BinderFile resource, String shareViewLinkUrl, String key, String password) {
        if (mPresenter != null) {
            // The presenter gets the first chance to handle the link. Only if it declines does the
            // generic share sheet open.
            boolean handled = mPresenter.handleShareResource(shareViewLinkUrl, key, password);
            if (handled) {
                return;
            }
            // The helper is a singleton, so it is cleaned up first to clear anything left by an
            // earlier share before the presenter, activity and source are attached.
            PageFeedShareHelper.getInstance().cleanup();
            PageFeedShareHelper.getInstance().setDataProvider(mPresenter);
            PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
            PageFeedShareHelper.getInstance().setSource(resource);
            // Signature files always pass false for annotations and use 2 as the last argument.
            // Other files ask BinderFileUtil whether annotations exist and use 3.
            if (resource instanceof SignatureFile) {
                PageFeedShareHelper.getInstance().showShareOptions(true, false, shareViewLinkUrl, 2);
            } else {
                boolean hasAnnotation = BinderFileUtil.hasAnnotations(mPresenter, resource);
                PageFeedShareHelper.getInstance().showShareOptions(true, hasAnnotation, shareViewLinkUrl, 3);
            }

        }
    }

    @Override
    public void onResourcePublicViewUrlRequestFailed(int errCode, String errorMsg) {
        if (mPresenter != null) {
            boolean handled = mPresenter.handleShareResourceFailed(errCode, errorMsg);
            if (handled) {
                return;
            }
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Resource_are_not_ready_for_sharing_Please_try_again);
        }
    }

    @Override
    public void onPagePublicViewUrlRequestSuccess(BinderPage feed, String shareViewLinkUrl, String key, String password) {
        if (mPresenter != null) {
            boolean handled = mPresenter.handleShareResource(shareViewLinkUrl, key, password);
            if (handled) {
                return;
            }
            PageFeedShareHelper.getInstance().cleanup();
            PageFeedShareHelper.getInstance().setDataProvider(mPresenter);
            PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
            PageFeedShareHelper.getInstance().setSource(feed);
            // Assumes the presenter also implements PageElementsDataProvider. Annotations are
            // reported when the page has at least one element.
            boolean hasAnnotation = ((PageElementsDataProvider) mPresenter).getPageElements(feed).size() > 0;
            PageFeedShareHelper.getInstance().showShareOptions(true, hasAnnotation, shareViewLinkUrl, 1);
        }
    }

    @Override
    public void onPagePublicViewUrlRequestFailed(int errCode, String errorMsg) {
        if (mPresenter != null) {
            boolean handled = mPresenter.handleShareResourceFailed(errCode, errorMsg);
            if (handled) {
                return;
            }
            // Shown only if the presenter is still present and has not handled the failure itself.
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Pages_are_not_ready_for_sharing_Please_try_again);
        }
    }

    @Override
    public void onRequestDownloadUrlSuccess(String downloadUrl, String fileName) {
        // Passes the returned URL and file name straight to DownloadUtils, together with the
        // current activity.
        DownloadUtils.download(getActivity(), Uri.parse(downloadUrl), fileName);
    }

    @Override
    public void onRequestDownloadUrlFailed(int errCode, String errorMsg) {
        // Download failures reuse the "resource not ready" message that resource sharing uses.
        UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Resource_are_not_ready_for_sharing_Please_try_again);
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        // Other dialogs are passed to the superclass, so the tag check keeps this override from
        // taking over their positive clicks.
        if ("delete_file_dlg".equals(dialog.getTag())) {
            // retrieve the data from bundle
            Bundle bundle = dialog.getArguments();
            if (bundle != null) {
                Parcelable wrapitem = bundle.getParcelable("entity");
                Object obj = Parcels.unwrap(wrapitem);
                if (obj instanceof BinderFileVO) {
                    BinderFileVO section = (BinderFileVO) obj;
                    // The file is rebuilt from only its id and object id, which is all that the
                    // delete call receives.
                    BinderFile file = new BinderFile();
                    file.setId(section.getItemId());
                    file.setObjectId(section.getObjectId());
                    if (mPresenter != null) {
                        mPresenter.deleteFile(file);
                    }
                }
            }
        } else {
            super.onClickPositive(dialog);
        }
    }

    @Override
    protected void checkTodoSwitch() {
        if (Flaggr.getInstance().isEnabled(R.bool.enable_todo_option)) {
            if (mIsHalfShow) {
                if (mTodoTv != null) {
                    mTodoTv.setVisibility((mPresenter != null && mPresenter.hasTodo()) ? View.VISIBLE : View.GONE);
                }
                if (mTodoSwitch != null) {
                    mTodoSwitch.setVisibility((mPresenter != null && mPresenter.hasTodo()) ? View.VISIBLE : View.GONE);
                    mTodoSwitch.setEnabled(canEdit());
                    if (mFlow != null) {
                        mTodoSwitch.setChecked(mFlow.hasTodoFlag());
                    }
                }
                if (mActionBarView != null && !isShowBaseObject()) {
                    // Outside half-show mode for the base object, the action bar appears only for
                    // users who can write.
                    mActionBarView.setVisibility(canWrite() ? View.VISIBLE : View.GONE);
                }
            } else {
                mViewHolder.setSwitchCheck(mFlow.hasTodoFlag());
            }
        } else {
            mViewHolder.hideTodoOption();
            if (mTodoTv != null) {
                mTodoTv.setVisibility(View.GONE);
            }
            if (mTodoSwitch != null) {
                mTodoSwitch.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void setActionBarLeftButton() {
        // When the base object is not shown, the left action bar button is hidden instead of using
        // the superclass default.
        if (isShowBaseObject()) {
            super.setActionBarLeftButton();
        } else {
            mActionBarView.hideLeftButton();
        }
    }

    @Override
    public void onThumbnailClick(View view, BinderFlow flow, BinderFile file) {
        // The BinderObject carries only the flow's binder id, which is what page navigation
        // receives. A null flow does nothing.
        if (flow != null) {
            BinderObject binder = new BinderObject();
            binder.setObjectId(flow.getBinderId());
            Navigator.navigateToPageView(getContext(), binder, file);
        }
    }

    @Override
    public void onSwitchCheckedChange(CompoundButton buttonView, boolean isChecked) {
        // Toggling the header switch goes through the same makeTodo path as the superclass.
        makeTodo(isChecked);

    }

    @Override
    protected void initActionViews(View view) {
        super.initActionViews(view);
        if (mIsHalfShow) {
            mViewHolder.hideTodoOption();
        } else {
            if (mTodoTv != null) {
                mTodoTv.setVisibility(View.GONE);
            }
            if (mTodoSwitch != null) {
                mTodoSwitch.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void updateHeaderView() {
        super.updateHeaderView();
        if (mActionBarView != null && !isShowBaseObject()) {
            mActionBarView.setVisibility((canWrite() && Flaggr.getInstance().isEnabled(R.bool.enable_todo_option)) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked again on resume because access or feature flags may have changed while the
        // fragment was in the background.
        if (mActionBarView != null && !isShowBaseObject()) {
            mActionBarView.setVisibility((canWrite() && Flaggr.getInstance().isEnabled(R.bool.enable_todo_option)) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A static class holding an explicit reference to the fragment, rather than an anonymous inner
     * class. Only the all-granted result is handled, and the request code is not checked.
     */
    static class DownloadPermissionListener implements PermissionHelper.ResultListener {

        final FileFlowDetailsFragment fragment;

        DownloadPermissionListener(FileFlowDetailsFragment fragment){
            this.fragment = fragment;
        }

        @Override
        public void onAllPermissionsGranted(int requestCode) {
            // The file may be gone by the time the permission result arrives, in which case
            // nothing is downloaded.
            if (fragment.mBaseObject == null) {
                return;
            }

            // Assumes the presenter is also a PageElementsDataProvider. The callback keeps this
            // listener so that it can reach the fragment.
            DownloadUtils.downloadByFile(
                    fragment.getActivity(),
                    (PageElementsDataProvider) fragment.mPresenter,
                    fragment.mBaseObject,
                    new ResourceDownloadCallback(this));
        }
    }

    /**
     * Turns DownloadUtils' choice into a presenter request: either a single resource, or a list of
     * pages with an annotations flag, each sent to the matching requestDownloadUrl overload.
     */
    static class ResourceDownloadCallback implements DownloadUtils.OnDownloadCallback {

        final DownloadPermissionListener listener;

        ResourceDownloadCallback(DownloadPermissionListener listener){
            this.listener = listener;
        }

        @Override
        public void onDownloadResource(String path, BinderResource vo) {
            // The presenter is checked on every callback because onDestroy may have cleared it
            // while the download was being prepared.
            if (listener.fragment.mPresenter != null) {
                listener.fragment.mPresenter.requestDownloadUrl(path, vo);
            }
        }

        @Override
        public void onDownloadPages(String path, List<BinderPage> pages, boolean includeAnnotations) {
            if (listener.fragment.mPresenter != null) {
                listener.fragment.mPresenter.requestDownloadUrl(path, pages, includeAnnotations);
            }
        }
    }
}
