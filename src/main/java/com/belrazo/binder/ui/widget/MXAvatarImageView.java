/*
 * Stacks three children in a FrameLayout: the initials on a grey background, the picture above
 * them, and a presence dot in the bottom-right corner. drawChild() clips the initials and the
 * picture to the path built by updateShape(), then strokes the border over the picture. That path
 * depends on the view size and the border width, so it is rebuilt whenever either one changes.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.sdk.R;

import java.io.File;

/**
 * A user's avatar: their picture (a local file, bytes or a resource), or their initials on grey
 * when there is none, cut to a circle (shape 0) or a rounded square (shape 1), with an optional
 * border and an online dot.
 */
public class MXAvatarImageView extends FrameLayout {

    private ImageView imageView;
    private TextView initialsView;
    private View presenceView;
    /**
     * The clip and border outline, inset by half the border width; it is empty until the view has
     * a size.
     */
    private final Path shape = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 0 gives a circle; any other value gives a rounded square.
     */
    private int shapeType;

    public MXAvatarImageView(Context context) {
        super(context);
        init();
    }

    public MXAvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MXAvatarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        initialsView = new TextView(getContext());
        initialsView.setGravity(Gravity.CENTER);
        initialsView.setTextColor(Color.WHITE);
        initialsView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.mxGrey40));
        // Added before the image view, so it is drawn underneath the picture.
        addView(initialsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The dot is 10dp across with a 2dp white ring, and it is placed at the bottom-right
        // outside the clip.
        int dot = dp(10);
        GradientDrawable dotDrawable = new GradientDrawable();
        dotDrawable.setShape(GradientDrawable.OVAL);
        dotDrawable.setColor(0xFF4CAF50);
        dotDrawable.setStroke(dp(2), Color.WHITE);
        presenceView = new View(getContext());
        presenceView.setBackground(dotDrawable);
        presenceView.setVisibility(GONE);
        addView(presenceView, new LayoutParams(dot, dot, Gravity.BOTTOM | Gravity.RIGHT));

        borderPaint.setStyle(Paint.Style.STROKE);
        setWillNotDraw(false);
    }

    public void setAvatarPicture(String path, CharSequence initials) {
        Bitmap bitmap = null;
        // An empty path or one that is not a regular file leaves the bitmap null, so only the
        // initials show. If decodeFile returns null, the initials also show.
        if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
            bitmap = BitmapFactory.decodeFile(path);
        }
        showBitmap(bitmap, initials);
    }

    public void setAvatarPicture2x(String path, CharSequence initials) {
        setAvatarPicture(path, initials);
    }

    public void setImageByte(byte[] data, CharSequence initials) {
        Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        showBitmap(bitmap, initials);
    }

    /**
     * Shows the drawable resource; 0 leaves a plain grey avatar.
     */
    public void setAvatarPictureResource(int resId) {
        initialsView.setText(null);
        imageView.setImageResource(resId);
    }

    /**
     * The initials lie under the picture, so they show where there is none.
     */
    private void showBitmap(Bitmap bitmap, CharSequence initials) {
        initialsView.setText(initials);
        // A null bitmap clears the image view and lets the initials show through.
        imageView.setImageBitmap(bitmap);
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
        // Before the first layout the width and height are 0; onSizeChanged() rebuilds the path
        // once the view has a size.
        updateShape();
        invalidate();
    }

    public void setBorder(int widthDp, int color) {
        borderPaint.setColor(color);
        setBorderWidth(widthDp);
    }

    public void setBorderWidth(int widthDp) {
        // The width is converted to pixels here. A width of 0 turns the border off in drawChild().
        borderPaint.setStrokeWidth(dp(widthDp));
        updateShape();
        invalidate();
    }

    public void showPresence(boolean online) {
        presenceView.setVisibility(online ? VISIBLE : GONE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The initials are 40% of the smaller side, e.g. 40px in a 100x100 avatar.
        initialsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(w, h) * 0.4f);
        updateShape();
    }

    private void updateShape() {
        // A stroke is centred on its path, so an inset of half the width keeps the whole border
        // inside the view. For example, a 4px border gives a 2px inset.
        float inset = borderPaint.getStrokeWidth() / 2;
        RectF r = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
        shape.reset();
        if (shapeType == 0) {
            shape.addCircle(r.centerX(), r.centerY(), Math.min(r.width(), r.height()) / 2, Path.Direction.CW);
        } else {
            // The corner radius is a fifth of the shorter side, e.g. 20px for a 100px square with
            // no border.
            float corner = Math.min(r.width(), r.height()) / 5;
            shape.addRoundRect(r, corner, corner, Path.Direction.CW);
        }
    }

    /**
     * The picture and the initials are cut to the shape and get the border; the dot is not cut.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child == presenceView) {
            return super.drawChild(canvas, child, drawingTime);
        }
        // The save and restore keep the clip to this one child, so the presence dot drawn later is
        // not cut.
        int save = canvas.save();
        canvas.clipPath(shape);
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(save);
        // The border is stroked after the picture, once per frame, so it lies over the picture's
        // edge.
        if (child == imageView && borderPaint.getStrokeWidth() > 0) {
            canvas.drawPath(shape, borderPaint);
        }
        return more;
    }

    private int dp(int dp) {
        // Rounds to the nearest pixel, e.g. 10dp at density 1.5 is 15.5, truncated to 15.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
