/*
 * Radio button that re-applies branding whenever it is attached or its checked state is set. The
 * text gets a ColorStateList: clr_slide_text when unchecked and the branding color when checked.
 * Each compound drawable gets OrgBranding's branding filter when checked and its disabled filter
 * when unchecked. On attach, non-empty text is also replaced by OrgBranding.getBrandingString of
 * that text. Drawable filters depend on isChecked, so they must be refreshed after every checked
 * change, which is why setChecked repeats the update.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.sdk.R;

public class BrandingRadioButton extends AppCompatRadioButton {
    public BrandingRadioButton(Context context) {
        super(context);
    }

    public BrandingRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Built once on first use and cached, so it keeps the branding color read at that first call.
     */
    private ColorStateList textColors;

    private void updateTextColor() {
        if (textColors == null) {
            textColors = createColorStateList(ApplicationDelegate.getColor(R.color.clr_slide_text), OrgBranding.getInstance().getBrandingColor());
        }
        super.setTextColor(textColors);
    }

    private void updateDrawableFilters() {
        // getCompoundDrawables returns the start/left, top, end/right and bottom drawables;
        // missing ones are null and are skipped below.
        Drawable[] drawables = super.getCompoundDrawables();
        if (drawables == null) {
            return;
        }
        final ColorFilter normalFilter = OrgBranding.getInstance().getBrandingColorFilter();
        final ColorFilter disabledFilter = OrgBranding.getInstance().getDisabledColorFilter();
        if (drawables != null && drawables.length > 0 && drawables[0] != null) {
            // The filter follows the checked state, not isEnabled, so an enabled but unchecked
            // button still gets the disabled filter.
            drawables[0].setColorFilter(super.isChecked() ? normalFilter : disabledFilter);
        }

        if (drawables != null && drawables.length > 1 && drawables[1] != null) {
            drawables[1].setColorFilter(super.isChecked() ? normalFilter : disabledFilter);
        }

        if (drawables != null && drawables.length > 2 && drawables[2] != null) {
            drawables[2].setColorFilter(super.isChecked() ? normalFilter : disabledFilter);
        }

        if (drawables != null && drawables.length > 3 && drawables[3] != null) {
            drawables[3].setColorFilter(super.isChecked() ? normalFilter : disabledFilter);
        }
    }


    /**
     * Exactly one spec matches any state: -state_checked matches when the button is not checked.
     */
    private ColorStateList createColorStateList(@ColorInt int uncheckedColor, @ColorInt int checkedColor) {
        return new ColorStateList(
                new int[][]
                        {
                                new int[]{-android.R.attr.state_checked}, // unchecked
                                new int[]{android.R.attr.state_checked},  // checked
                        },
                new int[]
                        {
                                uncheckedColor,
                                checkedColor,
                        }
        );
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // change text color
        updateTextColor();
        // change drawable filters
        updateDrawableFilters();
        // The branding rewrite runs on every attach and is skipped for null or empty text.
        if (!TextUtils.isEmpty(getText())) {
            setText(OrgBranding.getInstance().getBrandingString(getText().toString()));
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // super runs first so isChecked already reports the new value when colors and filters are
        // chosen.
        super.setChecked(checked);
        updateTextColor();
        updateDrawableFilters();
    }
}
