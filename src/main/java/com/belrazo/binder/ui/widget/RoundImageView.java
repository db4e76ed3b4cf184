/*
 * Clips the image to a rectangle whose four corners each have their own radius, then lets the
 * superclass draw inside that clip. The path is rebuilt on every draw, so it always matches the
 * current view size.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image with each corner rounded by its own radius (in pixels).
 */
public class RoundImageView extends AppCompatImageView {

    /**
     * Stores x and y radius pairs in the order top-left, top-right, bottom-right, bottom-left, as
     * addRoundRect expects; all are 0 until setRadius() runs.
     */
    private final float[] radii = new float[8];
    private final Path path = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        float[] corners = {topLeft, topRight, bottomRight, bottomLeft};
        for (int i = 0; i < 4; i++) {
            // Each corner is circular, so its x and y radii are the same. For example,
            // setRadius(8, 8, 0, 0) gives {8,8,8,8,0,0,0,0}.
            radii[2 * i] = corners[i];
            radii[2 * i + 1] = corners[i];
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        // The rectangle covers the whole view, padding included.
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radii, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
