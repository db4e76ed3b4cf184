/*
 * Shows a binder's files in a pager and keeps it in step with the binder's file list while the
 * user moves through it. onCreate turns the arguments into the binder and the opened entity.
 * onViewCreated builds the pager and adapter, then subscribes to the binder's files, and each
 * delivery goes through loadFiles. loadFiles rebuilds the entries, restores the shown position and
 * runs the selection hook. Subclasses fill in the empty hooks (page selection, clicks, data
 * changes, field state) and read the shared mPager, mPagerAdapter and mOpenedPage.
 */
package com.belrazo.binder.ui.pageview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pager.CorePagerAdapter;
import com.belrazo.binder.ui.pager.CoreViewPager;
import com.belrazo.binder.ui.pageview.annotation.bubble.TagsEditFragment;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * The page viewer's base: reads the binder and the opened file or page from the arguments
 * ("BinderObjectVO", "BinderFileVO" or "BinderPageVO"), lays the binder's files out in the pager
 * (the opened file in its pages, the others as one entry each until they are next to the shown
 * one) and follows the binder's file changes until the pager stops reloading.
 */
public abstract class AbsPagerFragment extends MXFragment implements View.OnClickListener, AlertDialogFragment.OnDismissListener,
        ViewPager.OnPageChangeListener {
    private static final String TAG = "AbsPagerFragment";
    /**
     * The two request codes must differ, because onActivityResult tells the picked image from the
     * edited tag by this code alone.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 140;
    private static final int REQUEST_CODE_EDIT_TAG = 141;

    protected BinderObject mBinder;
    protected EntityBase mOpenedPage;
    protected CoreViewPager mPager;
    protected CorePagerAdapter mPagerAdapter;
    private BinderFileFolderInteractor filesInteractor;
    /**
     * Only stored and read back through onEditMode and isEditingMode.
     */
    private boolean editingMode;

    protected abstract int getLayoutResId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        BinderObjectVO binderVO = Parcels.unwrap(args.getParcelable("BinderObjectVO"));
        mBinder = binderVO.toBinderObject();
        if (args.containsKey("BinderFileVO")) {
            BinderFileVO fileVO = Parcels.unwrap(args.getParcelable("BinderFileVO"));
            // A sign file becomes a signature file and any other becomes a binder file, so
            // mOpenedPage's exact type depends on the arguments.
            mOpenedPage = fileVO.isSignFile() ? fileVO.toSignatureFile() : fileVO.toBinderFile();
        } else if (args.containsKey("BinderPageVO")) {
            BinderPageVO pageVO = Parcels.unwrap(args.getParcelable("BinderPageVO"));
            // Only the object id and item id are set on this page, so it can match a page by
            // equality but carries no other data of its own.
            BinderPage page = new BinderPage();
            page.setObjectId(pageVO.getObjectId());
            page.setId(pageVO.getItemId());
            mOpenedPage = page;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutResId(), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPager = (CoreViewPager) view.findViewById(R.id.pager);
        mPagerAdapter = new CorePagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        mPager.addOnPageChangeListener(this);
        filesInteractor = new BinderFileFolderInteractorImpl();
        filesInteractor.init(mBinder, null, null);
        // The callback may run again on later changes, not only once, so each run must rebuild the
        // whole entry list.
        filesInteractor.subscribeSubFiles(null, new Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> files) {
                // After disableAutoReload, later file changes leave the entries as they are. The
                // null check covers deliveries that come before the view is bound.
                if (mPager != null && mPager.isAutoReload()) {
                    loadFiles(files);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.w(TAG, "subscribeSubFiles: code={}, message={}", errorCode, message);
            }
        });
    }

    private void loadFiles(List<BinderFile> files) {
        // Once entries exist, the shown entry wins over the opened one, so a reload keeps the user
        // where they are. On the first load the opened entity is the target.
        EntityBase current = mPagerAdapter.getCount() > 0 ? getCurrentPage() : mOpenedPage;
        BinderFile openedFile = mOpenedPage instanceof BinderPage ? ((BinderPage) mOpenedPage).getFile()
                : (BinderFile) mOpenedPage;
        List<EntityBase> entries = new ArrayList<>();
        for (BinderFile file : files) {
            // Example: files A, B, C, the opened page is in B, and the user is on C's single
            // entry. The result is A, B1..Bn, C1..Cm. A current page of an unexpanded file leaves
            // that file as one entry.
            if (file.equals(openedFile) || file.equals(current)) {
                entries.addAll(file.getPages());
            } else {
                entries.add(file);
            }
        }
        // An opened entity with no file is kept only by appending it after all files.
        if (openedFile == null && mOpenedPage != null && !entries.contains(mOpenedPage)) {
            entries.add(mOpenedPage);
        }
        mPagerAdapter.reload(entries);
        // Runs before the position is restored, so subclasses see the new entries but not yet the
        // restored current item.
        onDataSetChanged();
        if (entries.isEmpty()) {
            return;
        }
        // getPagePosition falls back to the file's own entry when a page sits inside a collapsed
        // file.
        int position = current == null ? 0 : getPagePosition(current);
        // A current file that was expanded above is no longer an entry. In the example, C gives
        // -1, so its first page C1 is used.
        if (current instanceof BinderFile && position < 0) {
            position = getPagePosition(((BinderFile) current).getFirstPage());
        }
        // A current entry that has vanished gives -1 and falls back to the first entry.
        mPager.setCurrentItem(Math.max(position, 0), false);
        // setCurrentItem only reports a selection when the item changes, and at position 0 the
        // pager is often already there. This call makes sure the selection hook still runs.
        if (position <= 0) {
            notifyPageSelected(Math.max(position, 0));
        }
    }

    @Override
    public void onDestroyView() {
        // Cleanup stops the file subscription, so no reload reaches a pager whose view is gone.
        if (filesInteractor != null) {
            filesInteractor.cleanup();
            filesInteractor = null;
        }
        mPager.removeOnPageChangeListener(this);
        super.onDestroyView();
    }

    /** The pager's entries changed. */
    protected void onDataSetChanged() {
    }

    public EntityBase getOpenedPage() {
        return mOpenedPage;
    }

    public EntityBase getCurrentPage() {
        // Gives null for an out-of-range position, as the adapter's getPage does.
        return mPagerAdapter == null ? null : mPagerAdapter.getPage(mPager.getCurrentItem());
    }

    public int getCurrentItem() {
        return mPager.getCurrentItem();
    }

    public void setCurrentItem(int position) {
        mPager.setCurrentItem(position);
    }

    /** @return the position of the page or file in the pager, -1 if it is not there */
    public int getPagePosition(EntityBase page) {
        if (page instanceof BinderPage) {
            // Pages go through the adapter, which also finds the entry of the page's collapsed
            // file. Any other entity needs an exact entry.
            return mPagerAdapter.getPagePosition((BinderPage) page);
        }
        return mPagerAdapter.getPages().indexOf(page);
    }

    public PageFragment getPrimaryFragment() {
        // The primary item is the fragment on screen, and it is null until the pager has set one.
        return mPagerAdapter == null ? null : (PageFragment) mPagerAdapter.getPrimaryItem();
    }

    public boolean hasWritePermission() {
        return mBinder.canWrite();
    }

    /** Runs the selection of the given position again, as if the pager had just moved there. */
    public void notifyPageSelected(int position) {
        // Calls the same hook the pager calls, so subclasses react alike whether the pager moved
        // or this was invoked directly.
        onPageSelected(position);
    }

    public void onEditMode(boolean editing) {
        editingMode = editing;
    }

    public boolean isEditingMode() {
        return editingMode;
    }

    /** Closes the menu of the selected element, by leaving the selection. */
    public void hideSelectContextMenu() {
        PageFragment fragment = getPrimaryFragment();
        if (fragment != null && fragment.isElementSelected()) {
            fragment.doneSelectedElement();
        }
    }

    /** Downloads the shown file as it was uploaded. */
    protected void downloadCurrentFile() {
        EntityBase entry = getCurrentPage();
        // The shown entry is a page, whose file is used, or a whole-file entry used as is.
        final BinderFile file = entry instanceof BinderPage ? ((BinderPage) entry).getFile() : (BinderFile) entry;
        final BinderResource resource = file == null ? null : file.getOriginalResource();
        // With no original resource nothing is downloaded. A failed link request is only logged.
        if (resource != null) {
            // The server's link: domain + "/board/" + binder id + the download path, with the token
            // of a public link to the resource.
            new BinderInteractorImpl().fetchPublicViewUrl(resource, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                    // Only the part of downloadUrl from its last "&t=" onward is kept, and the
                    // saved file takes the resource's name with its extension.
                    DownloadUtils.download(getActivity(), ApplicationDelegate.getInstance().getDomainUrl() + "/board/"
                            + file.getObjectId() + DownloadUtils.resourcePath(file, resource)
                            + downloadUrl.substring(downloadUrl.lastIndexOf("&t=")), resource.getNameWithExt());
                }

                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                    Log.e(TAG, "downloadCurrentFile: {} {}", errorCode, message);
                }
            });
        }
    }

    /** Lets the user pick an image to put on the page. */
    protected void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The chosen image comes back in onActivityResult, which hands its URI to the fragment on
        // screen.
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    /** Opens the speech bubble's tag editor on the tag; the shown page places what it hands back. */
    public void editBubbleTag(BubbleTagData tag) {
        Bundle args = new Bundle();
        args.putParcelable("BubbleTagData", tag);
        // The edited tag comes back under the same "BubbleTagData" key in onActivityResult.
        UIDevice.showAdaptiveUIForResult(getActivity(), this, REQUEST_CODE_EDIT_TAG, MXStackActivity.class,
                TagsEditFragment.class.getName(), args);
    }

    /** A sign field of the given kind (0 all) changed state. */
    protected void notifyFieldStateChange(int state) {
    }

    @Override
    public void onDismiss(AlertDialogFragment dialog) {
    }

    public void onSingleTapConfirmed(MotionEvent e) {
    }

    public void onLongTapConfirmed(MotionEvent e) {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Left empty here. Both loadFiles and notifyPageSelected route through it, so subclasses
     * override this to react to a new page.
     */
    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PageFragment page = getPrimaryFragment();
        // With no fragment on screen, any result is dropped.
        if (page == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null
                && data.getData() != null) {
            // Runs only on success with a URI. A canceled pick places nothing.
            page.placeImage(data.getData());
        } else if (requestCode == REQUEST_CODE_EDIT_TAG) {
            // The tag editor's result always reaches the page: it gets the returned tag on
            // success, and null when the editor was canceled or returned no data.
            page.placeBubble(resultCode == Activity.RESULT_OK && data != null
                    ? (BubbleTagData) data.getParcelableExtra("BubbleTagData") : null);
        }
    }
}
