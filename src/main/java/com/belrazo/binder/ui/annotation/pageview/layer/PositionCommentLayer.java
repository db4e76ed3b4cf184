package com.belrazo.binder.ui.annotation.pageview.layer;

import com.belrazo.binder.model.entity.BinderPositionComment;

/**
 * The layer of position comments over an image page; its listener hears a new pin dragged and an
 * existing comment moved.
 */
public class PositionCommentLayer {

    public interface PositionCommentDragListener {
        void onDragChanged(float x, float y);

        void onPositionChanged(BinderPositionComment comment, float x, float y);
    }
}
