/*
 * Keeps the fragment and the chosen attachment until the permission check passes, then starts a
 * whole-file download through DownloadUtils with a FileDownloadCallback.
 */
package com.belrazo.binder.ui.flow.transaction;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;

class FileDownloadPermissionListener implements PermissionHelper.ResultListener {
    final TransactionDetailsFragment fragment;
    final EntityBase base;

    FileDownloadPermissionListener(TransactionDetailsFragment fragment, EntityBase base) {
        this.fragment = fragment;
        this.base = base;
    }

    @Override
    public void onAllPermissionsGranted(int requestCode) {
        // The casts need the presenter to be a PageElementsDataProvider and the attachment a
        // BinderFile, which the fragment ensures by its instanceof check.
        DownloadUtils.downloadByFile(fragment.getActivity(), (PageElementsDataProvider) fragment.mPresenter, (BinderFile) base, false, new FileDownloadCallback(this));
    }
}
