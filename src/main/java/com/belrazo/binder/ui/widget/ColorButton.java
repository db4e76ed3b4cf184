package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * A pen colour swatch: a dot of its colour whose size shows the stroke size (1 to 10). It follows
 * the stroke size published by the Observable it is registered with.
 */
public class ColorButton extends View implements Observer {

    private static final int MAX_STROKE_SIZE = 10;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int filledColor;
    private int strokeSize = MAX_STROKE_SIZE / 2;

    public ColorButton(Context context) {
        super(context);
    }

    public ColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getFilledColor() {
        return filledColor;
    }

    public void setFilledColor(int color) {
        filledColor = color;
        invalidate();
    }

    public int getStrokeSize() {
        return strokeSize;
    }

    public void setStrokeSize(int size) {
        strokeSize = Math.max(1, Math.min(size, MAX_STROKE_SIZE));
        invalidate();
    }

    @Override
    public void update(Observable observable, Object size) {
        if (size instanceof Integer) {
            setStrokeSize((Integer) size);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float max = Math.min(w, h) / 2f;
        // From a third of the room at size 1 to all of it at size 10.
        float r = max * (1 + 2f * (strokeSize - 1) / (MAX_STROKE_SIZE - 1)) / 3;
        paint.setColor(filledColor);
        canvas.drawCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, r, paint);
    }
}
