package com.belrazo.binder.ui.drawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

/**
 * A signer without a picture: their initials in white on a disc of the signer's colour, inside
 * the same two rings as {@link SignerCircleCrop}. Widths are in dp.
 */
public class SignerCirclePlaceholder extends Drawable {

    private final CharSequence initials;
    private final int ringWidth;
    private final int ringColor;
    private final int gapWidth;
    private final int gapColor;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint layerPaint = new Paint();

    public SignerCirclePlaceholder(CharSequence initials, int ringWidth, int ringColor, int gapWidth, int gapColor) {
        this.initials = initials == null ? "" : initials;
        this.ringWidth = ringWidth;
        this.ringColor = ringColor;
        this.gapWidth = gapWidth;
        this.gapColor = gapColor;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect b = getBounds();
        float r = Math.min(b.width(), b.height()) / 2f;
        float density = Resources.getSystem().getDisplayMetrics().density;
        canvas.saveLayer(b.left, b.top, b.right, b.bottom, layerPaint, Canvas.ALL_SAVE_FLAG);
        canvas.translate(b.exactCenterX() - r, b.exactCenterY() - r);
        float inner = drawRings(canvas, r, ringWidth * density, ringColor, gapWidth * density, gapColor);
        Paint disc = new Paint(Paint.ANTI_ALIAS_FLAG);
        disc.setColor(ringColor);
        canvas.drawCircle(r, r, inner, disc);
        textPaint.setTextSize(inner * 0.8f);
        // Centred on the disc: the baseline sits half the text's height below the centre.
        float y = r - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(initials, 0, initials.length(), r, y, textPaint);
        canvas.restore();
    }

    /**
     * Draws the outer ring and the gap ring of a circle of radius r at (r, r) and returns the
     * radius left inside them.
     */
    static float drawRings(Canvas canvas, float r, float ringWidth, int ringColor, float gapWidth, int gapColor) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ringColor);
        canvas.drawCircle(r, r, r, paint);
        paint.setColor(gapColor);
        canvas.drawCircle(r, r, r - ringWidth, paint);
        return Math.max(r - ringWidth - gapWidth, 0);
    }

    @Override
    public void setAlpha(int alpha) {
        layerPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        layerPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
