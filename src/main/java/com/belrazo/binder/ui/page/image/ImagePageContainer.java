package com.belrazo.binder.ui.page.image;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.annotation.pageview.layer.PositionCommentLayer;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.binder.ui.util.MXImageLoader;

/**
 * The view of an image page: the page's picture; a drag over it tells the position-comment
 * listener where a new comment would be pinned.
 */
public class ImagePageContainer extends PageContainer {
    private final ImageView imageView;
    private PositionCommentLayer.PositionCommentDragListener dragListener;

    public ImagePageContainer(Context context, BinderPage page) {
        super(context);
        mPage = page;
        setTag(page);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        MXImageLoader.loadPageThumbnail(page, imageView);
    }

    public void setPositionCommentDragListener(PositionCommentLayer.PositionCommentDragListener listener) {
        dragListener = listener;
    }

    /** Drops the pin of a comment being placed. */
    public void hiddenNewPositionCommets() {
        imageView.setActivated(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detectGeneralGesture(event);
        if (dragListener != null && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            dragListener.onDragChanged(event.getX(), event.getY());
        }
        return true;
    }
}
