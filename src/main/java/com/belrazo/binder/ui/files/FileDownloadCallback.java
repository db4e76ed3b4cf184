/*
 * Receives the result of a download started by PermissionDownloadListener and passes the URL to
 * the fragment's presenter. The URL goes with either the single resource or the page list and its
 * format flag. Both callbacks then clear the fragment's pendingDownloadFile.
 */
package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.ui.util.DownloadUtils;

import java.util.List;

class FileDownloadCallback implements DownloadUtils.OnDownloadCallback {

    final PermissionDownloadListener listener;

    FileDownloadCallback(PermissionDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDownloadResource(String downloadUrl, BinderResource resource) {
        if (this.listener.fragment.presenter != null) {
            listener.fragment.presenter.requestDownloadUrl(downloadUrl, resource);
        }
        // This is cleared whether or not a presenter was there, so the pending file is reset after
        // every callback.
        this.listener.fragment.pendingDownloadFile = null;

    }

    @Override
    public void onDownloadPages(String downloadUrl, List<BinderPage> pages, boolean pdfFormat) {
        if (this.listener.fragment.presenter != null)
            listener.fragment.presenter.requestDownloadUrl(downloadUrl, pages, pdfFormat);
        this.listener.fragment.pendingDownloadFile = null;
    }
}
