/*
 * Draws a color swatch: a rounded square filled with the chosen color, plus an outline ring when
 * selected. Each setter stores its color or flag and calls invalidate, and onDraw reads the fields
 * on the next pass, so a change shows only after the view redraws.
 */
package com.belrazo.binder.ui.pageview.annotation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ColorRoundButton extends View {

    /**
     * Fill color as an ARGB int; it stays 0, which is fully transparent, until setFilledColor is
     * called.
     */
    private int filledColor;

    private Paint filledPaint;
    private RectF rect;
    private Paint strokePaint;
    /**
     * Set through setSelected; when true, onDraw draws the outline ring over the fill.
     */
    private boolean selected;

    private int strokeColor = Color.CYAN;

    public ColorRoundButton(Context context) {
        super(context);

        filledPaint = new Paint();
        rect = new RectF();

        strokePaint = new Paint();
        initPaint();
    }

    public ColorRoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        filledPaint = new Paint();
        rect = new RectF();
        strokePaint = new Paint();
        initPaint();
    }

    public ColorRoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        filledPaint = new Paint();
        rect = new RectF();
        strokePaint = new Paint();
        initPaint();
    }

    /**
     * Configures the ring paint once, while strokeColor still holds its cyan default; later
     * changes go through setStrokeColor, which updates the paint directly.
     */
    private void initPaint() {
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(10f);
        strokePaint.setColor(strokeColor);
    }

    public int getFilledColor() {
        return filledColor;
    }

    public void setFilledColor(int filledColor) {
        this.filledColor = filledColor;
        invalidate();
    }


    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        strokePaint.setColor(strokeColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        // The swatch side is the smaller of width and height; for a 56 by 40 view min is 40, which
        // gives a 40 by 40 square at the top left corner.
        int min = 0;
        if (width > height) {
            min = height;
        } else if (width < height) {
            min = width;
        } else {
            min = width;
        }

        filledPaint.setAntiAlias(true);
        filledPaint.setColor(filledColor);
        filledPaint.setStyle(Paint.Style.FILL);

        // square of the smaller side
        rect.set(0, 0, min, min);
        int radiusX = 15;
        int radiusY = 15;
        canvas.drawRoundRect(rect, radiusX, radiusY, filledPaint);

        if (selected) {
            // The 10 pixel stroke is centered on the same rectangle, so half of it lies over the
            // fill and half falls outside its edges.
            canvas.drawRoundRect(rect, radiusX, radiusY, strokePaint);
        }


    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }
}
