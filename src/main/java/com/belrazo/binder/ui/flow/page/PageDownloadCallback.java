/*
 * Routes download requests made by DownloadUtils back to the page fragment's presenter, which
 * requests a download URL for one resource or for a list of pages with or without annotations;
 * once the presenter has been released, requests are dropped.
 */
package com.belrazo.binder.ui.flow.page;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.ui.util.DownloadUtils;

import java.util.List;

class PageDownloadCallback implements DownloadUtils.OnDownloadCallback {
    /**
     * Reached through the listener each time a request arrives, so the presenter in use is the
     * fragment's current one.
     */
    final PagePermissionListener permissionListener;

    PageDownloadCallback(PagePermissionListener listener) {
        super();
        this.permissionListener = listener;
    }

    @Override
    public void onDownloadResource(String fileName, BinderResource resource) {
        if(this.permissionListener.fragment.mPresenter != null) {
            this.permissionListener.fragment.mPresenter.requestDownloadUrl(fileName, resource);
        }
    }

    @Override
    public void onDownloadPages(String fileName, List<BinderPage> pages, boolean hasAnnotation) {
        if(this.permissionListener.fragment.mPresenter != null) {
            this.permissionListener.fragment.mPresenter.requestDownloadUrl(fileName, pages, hasAnnotation);
        }
    }
}
