/*
 * Glide bitmap transformation that draws a signer's picture as a circle inside two rings: an outer
 * ring in one colour and an inner gap ring in another. transform crops the picture to a circle,
 * draws the rings through SignerCirclePlaceholder.drawRings, and scales the circle into the radius
 * left inside them. The ring widths are given in dp and scaled by the display density. The cache
 * key, equals and hashCode all depend on the same four values, so Glide's caches treat two
 * instances with equal settings as the same transformation.
 */
package com.belrazo.binder.ui.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation: crops a signer's picture to a circle inside two rings, the outer one in
 * the signer's colour and the inner one as a gap. Widths are in dp.
 */
public class SignerCircleCrop extends BitmapTransformation {

    private static final String ID = "com.belrazo.binder.ui.drawable.SignerCircleCrop";

    private final int ringWidth;
    private final int ringColor;
    private final int gapWidth;
    private final int gapColor;

    public SignerCircleCrop(int ringWidth, int ringColor, int gapWidth, int gapColor) {
        this.ringWidth = ringWidth;
        this.ringColor = ringColor;
        this.gapWidth = gapWidth;
        this.gapColor = gapColor;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap circle = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
        int size = Math.min(circle.getWidth(), circle.getHeight());
        // The result is a square whose side is the shorter side of the cropped circle; the rings
        // fill the whole square.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);
        float density = Resources.getSystem().getDisplayMetrics().density;
        float r = size / 2f;
        // Worked example: size 100 px, density 2, ring 2 dp and gap 1 dp give r = 50, a 4 px ring
        // and a 2 px gap, so inner = 44 and the picture is drawn into the square from 6 to 94.
        float inner = SignerCirclePlaceholder.drawRings(canvas, r, ringWidth * density, ringColor, gapWidth * density, gapColor);
        canvas.drawBitmap(circle, null, new RectF(r - inner, r - inner, r + inner, r + inner),
                new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Detaches the canvas from the result bitmap before that bitmap is returned.
        canvas.setBitmap(null);
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
        // The four ints take 4 bytes each, 16 in all, so any change of width or colour gives a
        // different disk cache key.
        messageDigest.update(ByteBuffer.allocate(16).putInt(ringWidth).putInt(ringColor).putInt(gapWidth).putInt(gapColor).array());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SignerCircleCrop)) {
            return false;
        }
        SignerCircleCrop other = (SignerCircleCrop) o;
        return ringWidth == other.ringWidth && ringColor == other.ringColor
                && gapWidth == other.gapWidth && gapColor == other.gapColor;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + 31 * (ringWidth + 31 * (ringColor + 31 * (gapWidth + 31 * gapColor)));
    }
}
