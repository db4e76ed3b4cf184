/*
 * Keeps the fragment and the chosen page until the permission check passes, then starts a page
 * download through DownloadUtils with a PageDownloadCallback.
 */
package com.belrazo.binder.ui.flow.transaction;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;

class PageDownloadPermissionListener implements PermissionHelper.ResultListener {
    final TransactionDetailsFragment fragment;
    final EntityBase base;

    PageDownloadPermissionListener(TransactionDetailsFragment fragment, EntityBase base) {
        this.fragment = fragment;
        this.base = base;
    }

    @Override
    public void onAllPermissionsGranted(int requestCode) {
        // The casts need the presenter to be a PageElementsDataProvider and the attachment a
        // BinderPage, which the fragment ensures by its instanceof check.
        DownloadUtils.downloadByPage(fragment.getActivity(), (PageElementsDataProvider) fragment.mPresenter, (BinderPage) base, true, new PageDownloadCallback(this));
    }
}
