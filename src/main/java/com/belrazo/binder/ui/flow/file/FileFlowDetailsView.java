package com.belrazo.binder.ui.flow.file;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.flow.FlowDetailsView;

/**
 * The detail screen of a flow about a file or a page: also its public links and download links.
 */
public interface FileFlowDetailsView extends FlowDetailsView {

    void onResourcePublicViewUrlRequestSuccess(BinderFile file, String viewUrl, String pictureUrl, String downloadUrl);

    void onResourcePublicViewUrlRequestFailed(int errorCode, String message);

    void onPagePublicViewUrlRequestSuccess(BinderPage page, String viewUrl, String pictureUrl, String downloadUrl);

    void onPagePublicViewUrlRequestFailed(int errorCode, String message);

    void onRequestDownloadUrlSuccess(String url, String fileName);

    void onRequestDownloadUrlFailed(int errorCode, String message);
}
