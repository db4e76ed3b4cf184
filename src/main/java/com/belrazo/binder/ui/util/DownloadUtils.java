package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Downloads of files and pages. downloadByFile/downloadByPage decide what to fetch and hand it,
 * with its path on the server below /board/&lt;binder id&gt;, to the callback, which asks for the
 * signed URL; download then gives that URL to the system download manager.
 */
public class DownloadUtils {

    private static final String TAG = "DownloadUtils";

    public interface OnDownloadCallback {
        /** Fetch this stored content as it is. */
        void onDownloadResource(String path, BinderResource resource);

        /** Fetch these pages: as they were uploaded when original is set, else as one PDF. */
        void onDownloadPages(String path, List<BinderPage> pages, boolean original);
    }

    private DownloadUtils() {
    }

    /**
     * Has the download manager fetch the URL into the public Downloads folder as fileName.
     * Returns whether the download was queued.
     */
    public static boolean download(Context context, Uri uri, String fileName) {
        if (context == null || uri == null) {
            return false;
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            return false;
        }
        try {
            DownloadManager.Request request = new DownloadManager.Request(uri);
            if (TextUtils.isEmpty(fileName)) {
                fileName = uri.getLastPathSegment();
            }
            request.setTitle(fileName);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            manager.enqueue(request);
            return true;
        } catch (RuntimeException e) {
            // not http(s), no external storage, or no permission
            Log.e(TAG, "download: cannot download {}: {}", uri, e.getMessage());
            return false;
        }
    }

    public static boolean download(Context context, String url, String fileName) {
        return !TextUtils.isEmpty(url) && download(context, Uri.parse(url), fileName);
    }

    public static void downloadByFile(Activity activity, PageElementsDataProvider provider, BinderFile file,
                                      OnDownloadCallback callback) {
        downloadByFile(activity, provider, file, true, callback);
    }

    /**
     * A file without annotations that has its uploaded original is fetched as that original
     * (when original is set); otherwise its pages are fetched as one PDF, annotations included.
     */
    public static void downloadByFile(Activity activity, PageElementsDataProvider provider, BinderFile file,
                                      boolean original, OnDownloadCallback callback) {
        if (file == null || callback == null || activity == null || activity.isFinishing()) {
            return;
        }
        BinderResource resource = file.getOriginalResource();
        if (original && resource != null && !BinderFileUtil.hasAnnotations(provider, file)) {
            callback.onDownloadResource(resourcePath(file, resource), resource);
        } else {
            List<BinderPage> pages = file.getPages();
            if (pages == null || pages.isEmpty()) {
                Log.w(TAG, "downloadByFile: nothing to download in {}", file);
                return;
            }
            callback.onDownloadPages(pagesPath(pages, false), pages, false);
        }
    }

    /**
     * The page as it was uploaded, unless it carries annotations: then as a PDF.
     */
    public static void downloadByPage(Activity activity, PageElementsDataProvider provider, BinderPage page,
                                      OnDownloadCallback callback) {
        downloadByPage(activity, provider, page, !BinderFileUtil.hasAnnotations(provider, page), callback);
    }

    public static void downloadByPage(Activity activity, PageElementsDataProvider provider, BinderPage page,
                                      boolean original, OnDownloadCallback callback) {
        if (page == null || callback == null || activity == null || activity.isFinishing()) {
            return;
        }
        List<BinderPage> pages = new ArrayList<>(Collections.singletonList(page));
        callback.onDownloadPages(pagesPath(pages, original), pages, original);
    }

    /** "/download?file=&lt;file id&gt;&amp;resource=&lt;sequence&gt;" */
    public static String resourcePath(BinderFile file, BinderResource resource) {
        return "/download?file=" + Uri.encode(file.getId()) + "&resource=" + resource.getSequence();
    }

    /** "/download?pages=&lt;id&gt;,&lt;id&gt;&amp;type=original|pdf" */
    static String pagesPath(List<BinderPage> pages, boolean original) {
        StringBuilder ids = new StringBuilder();
        for (BinderPage page : pages) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(Uri.encode(page.getId()));
        }
        return "/download?pages=" + ids + "&type=" + (original ? "original" : "pdf");
    }
}
