/*
 * Hands page download requests from DownloadUtils to the presenter of the fragment that owns the
 * page permission listener. The presenter fetches the URL and answers through the fragment's
 * download success or failure methods.
 */
package com.belrazo.binder.ui.flow.transaction;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.ui.util.DownloadUtils;

import java.util.List;

class PageDownloadCallback implements DownloadUtils.OnDownloadCallback {
    final PageDownloadPermissionListener permissionListener;

    PageDownloadCallback(PageDownloadPermissionListener listener) {
        permissionListener = listener;
    }

    @Override
    public void onDownloadResource(String binderId, BinderResource resource) {
        // With a null presenter the request is dropped without any notice, and no URL is fetched.
        if (permissionListener.fragment.mPresenter != null) {
            permissionListener.fragment.mPresenter.requestDownloadUrl(binderId, resource);
        }
    }

    @Override
    public void onDownloadPages(String binderId, List<BinderPage> pages, boolean flat) {
        if (permissionListener.fragment.mPresenter != null) {
            permissionListener.fragment.mPresenter.requestDownloadUrl(binderId, pages, flat);
        }
    }
}
