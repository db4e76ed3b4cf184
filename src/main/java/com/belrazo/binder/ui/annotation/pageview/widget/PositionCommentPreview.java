/*
 * Shows a page bitmap and draws a numbered red dot over it. showPositionComment rotates the
 * bitmap, turns the pin's page coordinates into fractions of the page size, and maps them through
 * the same rotation. It then stores the fractions and label and asks for a redraw. onDraw
 * multiplies the fractions by the view's size, so the dot follows the view as it resizes.
 */
package com.belrazo.binder.ui.annotation.pageview.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A page's picture with the point a position comment is pinned to, marked with the page's number
 * (its position in the file, from 1). Page coordinates are scaled to the view; the page's rotation
 * turns the picture and the point with it.
 */
public class PositionCommentPreview extends ImageView {

    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fractions of the view's width and height rather than pixels; the -1 start values are never
     * drawn, because onDraw returns early until a label is set.
     */
    private float markerX = -1;
    private float markerY = -1;
    private String label;

    public PositionCommentPreview(Context context) {
        this(context, null);
    }

    public PositionCommentPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FIT_XY stretches the picture over the whole view, so a fraction of the view's size lands
        // on the same fraction of the picture.
        setScaleType(ScaleType.FIT_XY);
        markerPaint.setColor(Color.RED);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(10 * getResources().getDisplayMetrics().density);
    }

    /**
     * Shows the page picture read from the file at imagePath.
     */
    public void showPositionComment(String imagePath, int pagePosition, int pageWidth, int pageHeight,
                                    float x, float y, long rotation) {
        showPositionComment(BitmapFactory.decodeFile(imagePath), pagePosition, pageWidth, pageHeight, x, y, rotation);
    }

    public void showPositionComment(Bitmap page, int pagePosition, int pageWidth, int pageHeight,
                                    float x, float y, long rotation) {
        if (page != null && rotation % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            page = Bitmap.createBitmap(page, 0, 0, page.getWidth(), page.getHeight(), matrix, true);
        }
        setImageBitmap(page);
        // A zero or negative page size would divide badly, so the point falls back to the top-left
        // edge.
        float px = pageWidth > 0 ? x / pageWidth : 0;
        float py = pageHeight > 0 ? y / pageHeight : 0;
        // Brings negative angles into 0–359, e.g. -90 becomes 270; angles other than right angles
        // leave the point unrotated.
        switch ((int) ((rotation % 360 + 360) % 360)) {
            case 90:
                // E.g. px 0.2, py 0.1 under 90 gives 0.9, 0.2: the top edge turns into the right
                // edge.
                markerX = 1 - py;
                markerY = px;
                break;
            case 180:
                markerX = 1 - px;
                markerY = 1 - py;
                break;
            case 270:
                markerX = py;
                markerY = 1 - px;
                break;
            default:
                markerX = px;
                markerY = py;
                break;
        }
        // pagePosition counts from 0, so the first page is labelled "1".
        label = String.valueOf(pagePosition + 1);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (label == null) {
            return;
        }
        float cx = markerX * getWidth();
        float cy = markerY * getHeight();
        float radius = labelPaint.getTextSize();
        canvas.drawCircle(cx, cy, radius, markerPaint);
        // Subtracting half of descent plus ascent (ascent is negative) centres the text vertically
        // on the dot.
        canvas.drawText(label, cx, cy - (labelPaint.descent() + labelPaint.ascent()) / 2, labelPaint);
    }
}
