/*
 * Compound button that inflates a layout holding a drag indicator, an icon and a title into
 * itself, and restyles them for the draggable or disabled look. setTitleAndIcon stores the colors
 * before it calls setEnabled, so the draggable look uses the colors passed there, while calling
 * setEnabled first uses the default 0 values.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.sdk.R;

/**
 * Sign field button with a drag indicator, an icon and a title.
 */
public class SignFieldButton extends FrameLayout {
    private View contentView;
    private LayoutInflater inflater;

    private ImageView dragIndicator;
    private ImageView itemIcon;
    private TextView titleView;
    private int fillColor;
    private int strokeColor;

    public SignFieldButton(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public SignFieldButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SignFieldButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * With this view as root, the layout is attached to the button and inflate returns the button
     * itself, so contentView's background covers the whole button.
     */
    private void initViews(Context context) {
        inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.sign_filed_button_layout, this);
        dragIndicator = contentView.findViewById(R.id.drag_indicator);
        itemIcon = contentView.findViewById(R.id.filed_item_icon);
        titleView = contentView.findViewById(R.id.sign_filed_title);
    }

    public void setTitleAndIcon(String title, int iconResId, int fillColor, int strokeColor, boolean canDrag) {
        if (titleView != null) {
            titleView.setText(title);
        }

        if (itemIcon != null) {
            itemIcon.setImageResource(iconResId);
        }

        // Kept for later setEnabled calls, which read them again.
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;

        setEnabled(canDrag);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabled gives a rounded rectangle filled and outlined with fillColor, a visible
        // indicator tinted with strokeColor, and a white icon and title.
        if (enabled) {
            if (contentView != null) {
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(fillColor);
                gradientDrawable.setCornerRadius(ApplicationDelegate.getDimen(R.dimen.dimen_3));
                gradientDrawable.setStroke(1, fillColor);
                contentView.setBackgroundDrawable(gradientDrawable);
            }

            if (dragIndicator != null) {
                dragIndicator.setVisibility(View.VISIBLE);
                dragIndicator.setColorFilter(strokeColor);
            }

            if (itemIcon != null) {
                itemIcon.setColorFilter(ApplicationDelegate.getColor(R.color.white));
            }

            if (titleView != null) {
                titleView.setTextColor(ApplicationDelegate.getColor(R.color.white));
            }
        } else {
            // Disabled gives the outline background, an indicator that is hidden but keeps its
            // space, and the icon and title in the disabled step color.
            if (contentView != null) {
                contentView.setBackgroundResource(R.drawable.outline);
            }

            if (dragIndicator != null) {
                dragIndicator.setVisibility(View.INVISIBLE);
            }

            if (itemIcon != null) {
                itemIcon.setColorFilter(ApplicationDelegate.getColor(R.color.transaction_step_disabled));
            }

            if (titleView != null) {
                titleView.setTextColor(ApplicationDelegate.getColor(R.color.transaction_step_disabled));
            }
        }
    }
}
