/*
 * Continues a page download once permissions are granted, passing the fragment's presenter as the
 * page-element provider along with a PageDownloadCallback built on this listener.
 */
package com.belrazo.binder.ui.flow.page;

import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;

class PagePermissionListener implements PermissionHelper.ResultListener {
    final PageFlowDetailsFragment fragment;

    PagePermissionListener(PageFlowDetailsFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onAllPermissionsGranted(int requestCode) {
        // With no page shown there is nothing to download. The request code is not checked.
        if(this.fragment.mBaseObject == null) {
            return;
        } else {
            DownloadUtils.downloadByPage(this.fragment.getActivity(), (PageElementsDataProvider)this.fragment.mPresenter, this.fragment.mBaseObject, new PageDownloadCallback(this));
        }
    }
}
