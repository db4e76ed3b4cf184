/*
 * Draws a full ring as a track, then draws the finished share of the steps over it as an arc.
 * Every setter triggers a redraw, and onDraw() reads all four values, so they can be set in any
 * order.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.sdk.R;

/**
 * A ring of a transaction's steps: the done part of it is drawn from the start angle, clockwise,
 * in the branding colour, or in grey while the transaction waits on others (DISABLE).
 */
public class TransactionProgressView extends View {

    public enum Status {
        /**
         * Only DISABLE changes the drawing; PROGRESS and DONE both use the branding colour.
         */
        PROGRESS, DISABLE, DONE
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int maxNum;
    private int progressNum;
    /**
     * Measured in degrees, with 0 at the three o'clock position, as in Canvas.drawArc.
     */
    private float startAngle;
    private Status status = Status.PROGRESS;

    public TransactionProgressView(Context context) {
        super(context);
        init();
    }

    public TransactionProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TransactionProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 3dp converted to pixels.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
        invalidate();
    }

    public void setProgressNum(int progressNum) {
        this.progressNum = progressNum;
        invalidate();
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
        invalidate();
    }

    public void setStatus(Status status) {
        this.status = status;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth() / 2;
        // Insets the oval by half the stroke inside the padding, so the ring is not cut at the
        // view's edges.
        oval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.transaction_step_disabled));
        // The whole track is drawn on every frame, so empty or unset values still show a grey
        // ring.
        canvas.drawArc(oval, 0, 360, false, paint);
        // This check also keeps a maxNum of 0 out of the division below.
        if (maxNum > 0 && progressNum > 0) {
            paint.setColor(status == Status.DISABLE ? ContextCompat.getColor(getContext(), R.color.mxGrey60)
                    : OrgBranding.getInstance().getBrandingColor());
            // The progress is capped at maxNum, so the arc never passes a full circle. For
            // example, 3 of 4 steps sweep 270 degrees, and 6 of 4 steps sweep 360.
            canvas.drawArc(oval, startAngle, 360f * Math.min(progressNum, maxNum) / maxNum, false, paint);
        }
    }
}
