/*
 * Draws a round badge: a white disc, a coloured disc set inside it so that a white ring shows, and
 * an icon bitmap centred on top. The colour and the icon resource are fixed at construction, and
 * the size comes from the canvas at each draw.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belrazo.binder.ui.app.ApplicationDelegate;

public class CompletedBadge extends Drawable {

    private Paint whitePaint;
    private Paint fillPaint;

    /**
     * Recomputed on every draw from the canvas size.
     */
    private int radius;

    private int iconResId;

    public CompletedBadge(@ColorInt int color, int iconResId) {
        whitePaint = new Paint();
        whitePaint.setAntiAlias(true);
        whitePaint.setColor(Color.WHITE);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(color);
        this.iconResId = iconResId;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        // Half the smaller canvas side, with the circle centred at (radius, radius). A 100 by 80
        // canvas gives radius 40, so the badge fills the left 80 by 80 square. The coloured disc
        // then has radius 36, which leaves a 4-pixel white ring.
        radius = Math.min(w, h) / 2;
        canvas.drawCircle(radius, radius, radius, whitePaint);
        canvas.drawCircle(radius, radius, radius - 4, fillPaint);
        // The icon is decoded from the application resources on every draw. It is centred by
        // offsetting it by half its own width and height.
        Bitmap bitmap = BitmapFactory.decodeResource(
                ApplicationDelegate.getContext().getResources(),
                iconResId);
        canvas.drawBitmap(bitmap,
                radius - bitmap.getWidth() / 2,
                radius - bitmap.getHeight() / 2,
                new Paint());
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // Reports translucent output because the area outside the circle is left undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
