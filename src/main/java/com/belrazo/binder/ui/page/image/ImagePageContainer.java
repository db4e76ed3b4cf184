package com.belrazo.binder.ui.page.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.annotation.pageview.layer.PositionCommentLayer;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.util.Log;

/**
 * The view of an image page: the page's picture, and the pin of a position comment being placed;
 * dragging moves the pin and tells the position-comment listener where it is, in page units.
 */
public class ImagePageContainer extends PageContainer {
    private final ImageView imageView;
    private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PositionCommentLayer.PositionCommentDragListener dragListener;
    private PointF newPin;

    public ImagePageContainer(Context context, BinderPage page) {
        super(context);
        mPage = page;
        setTag(page);
        setWillNotDraw(false);
        pinPaint.setColor(Color.RED);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        MXImageLoader.loadPageThumbnail(page, imageView);
    }

    /** Shows the page's original picture in place of its thumbnail. */
    public void showOriginalImage() {
        BinderResource original = mPage == null ? null : mPage.getOriginalResource();
        if (original == null) {
            return;
        }
        original.download(new EntityBase.OnDownloadListener() {
            @Override
            public void onComplete(String requestId, String path) {
                MXImageLoader.load(path, 0, 0, 0, 0, imageView);
            }

            @Override
            public void onError(String requestId, int errorCode, String message) {
                Log.w("ImagePageContainer", "showOriginalImage: code={}, message={}", errorCode, message);
            }

            @Override
            public void onProgressUpdate(String requestId, long bytes, long total) {
            }
        });
    }

    public void setPositionCommentDragListener(PositionCommentLayer.PositionCommentDragListener listener) {
        dragListener = listener;
    }

    /** Puts the pin of a new comment at (x, y) of the view. */
    public void showNewPositionComment(float x, float y) {
        newPin = new PointF(x, y);
        invalidate();
    }

    public boolean hasNewPositionComment() {
        return newPin != null;
    }

    /** Drops the pin of a comment being placed. */
    public void hiddenNewPositionCommets() {
        newPin = null;
        invalidate();
    }

    /** @return the point of the page at (x, y) of the view, in page units (view pixels for a page with no size) */
    public PointF toPagePoint(float x, float y) {
        if (mPage == null || mPage.getWidth() <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return new PointF(x, y);
        }
        float pageW = mPage.getWidth();
        float pageH = mPage.getHeight();
        float scale = Math.min(getWidth() / pageW, getHeight() / pageH);
        float left = (getWidth() - pageW * scale) / 2f;
        float top = (getHeight() - pageH * scale) / 2f;
        return new PointF((x - left) / scale, (y - top) / scale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detectGeneralGesture(event);
        if (newPin != null && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            showNewPositionComment(event.getX(), event.getY());
            if (dragListener != null) {
                PointF at = toPagePoint(event.getX(), event.getY());
                dragListener.onDragChanged(at.x, at.y);
            }
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (newPin != null) {
            canvas.drawCircle(newPin.x, newPin.y, 12 * getResources().getDisplayMetrics().density, pinPaint);
        }
    }
}
