/*
 * Once every requested permission is granted, starts downloading the fragment's
 * pendingDownloadFile with the fragment's activity and presenter. A FileDownloadCallback then
 * passes the result back to the fragment.
 */
package com.belrazo.binder.ui.files;

import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;

class PermissionDownloadListener implements PermissionHelper.ResultListener {

    final FilesFragment fragment;

    PermissionDownloadListener(FilesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAllPermissionsGranted(int requestCode) {
        // The presenter must also implement PageElementsDataProvider, or this cast fails.
        DownloadUtils.downloadByFile(((Fragment) this.fragment).getActivity(),
                ((PageElementsDataProvider) this.fragment.presenter),
                this.fragment.pendingDownloadFile,
                new FileDownloadCallback(this));
    }

}
