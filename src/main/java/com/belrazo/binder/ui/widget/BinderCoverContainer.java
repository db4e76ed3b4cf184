/*
 * showCover records which binder the view now shows, clears the image and asks the binder for its
 * thumbnail path with a listener. When a listener is called it drops the result if the view has
 * moved on to another binder; otherwise it decodes the file at the path. An empty path on the
 * first request asks the branding for its default cover once. Errors are handled like an empty
 * path.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.customization.Branding;

/**
 * A binder's cover: its thumbnail, else the branding's default cover, else nothing.
 */
public class BinderCoverContainer extends FrameLayout {

    private ImageView coverView;
    /**
     * Id of the binder passed to showCover most recently; each listener compares its own id
     * against this.
     */
    private String shownBinderId;

    public BinderCoverContainer(Context context) {
        super(context);
        init();
    }

    public BinderCoverContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BinderCoverContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        coverView = new ImageView(getContext());
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showCover(UserBinder binder) {
        final String binderId = binder.getBinderId();
        shownBinderId = binderId;
        // Cleared so the previous binder's cover is not shown while the new download runs.
        coverView.setImageDrawable(null);
        binder.downloadThumbnailPath(new CoverListener(binderId, true));
    }

    /**
     * Puts a downloaded cover in place unless the view shows another binder by then (rows are
     * reused while downloads run).
     */
    private class CoverListener implements EntityBase.OnDownloadListener {
        final String binderId;
        /**
         * True only for the thumbnail request, so the branding request ends the chain: at most two
         * requests per showCover.
         */
        final boolean fallBack;

        CoverListener(String binderId, boolean fallBack) {
            this.binderId = binderId;
            this.fallBack = fallBack;
        }

        @Override
        public void onComplete(String requestId, String path) {
            // A late result for an earlier binder is dropped, e.g. after showing "A" then "B", A's
            // result compares "A" with "B" and returns.
            if (!TextUtils.equals(binderId, shownBinderId)) {
                return;
            }
            if (!TextUtils.isEmpty(path)) {
                // If the file cannot be decoded, decodeFile returns null and the image is left
                // empty.
                coverView.setImageBitmap(BitmapFactory.decodeFile(path));
            } else if (fallBack) {
                Branding.getInstance().getDefaultBrandingCoverPath(new CoverListener(binderId, false));
            }
        }

        @Override
        public void onError(String requestId, int errorCode, String message) {
            // An error takes the same path as an empty result, so the default cover is still
            // tried.
            onComplete(requestId, null);
        }

        @Override
        public void onProgressUpdate(String requestId, long bytes, long total) {
        }
    }
}
