/*
 * Builds a state-list background and a text colour list from the drawables and colours its
 * subclass supplies, in each constructor and again on every attach; the disabled look is the
 * normal background and text at 40% alpha.
 */
package com.belrazo.binder.ui.branding.widget.base;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * A button whose background and text colours come from its subclass: one pair for the pressed
 * state, one for the others. Disabled, it shows the normal pair faded.
 */
public abstract class BrandableBgButton extends AppCompatButton {

    private static final int DISABLED_ALPHA = 0x66;

    public BrandableBgButton(Context context) {
        super(context);
        updateBranding();
    }

    public BrandableBgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateBranding();
    }

    public BrandableBgButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateBranding();
    }

    /**
     * These are called from the constructors, before the subclass's own field initialisers have
     * run, so implementations cannot rely on subclass fields.
     */
    protected abstract Drawable getNormalBgDrawable();

    protected abstract Drawable getPressedBgDrawalbe();

    protected abstract int getNormalFgColor();

    protected abstract int getPressedFgColor();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Repainted on every attach, so the button follows the current branding.
        updateBranding();
    }

    private void updateBranding() {
        // The faded drawable is fetched separately from the normal-state one at the end, and the
        // alpha is set only on this one.
        Drawable disabled = getNormalBgDrawable();
        disabled.setAlpha(DISABLED_ALPHA);
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        bg.addState(new int[]{android.R.attr.state_pressed}, getPressedBgDrawalbe());
        bg.addState(new int[]{}, getNormalBgDrawable());
        setBackground(bg);

        int normal = getNormalFgColor();
        // Keeps the RGB of the normal colour and sets its alpha to 0x66, so 0xFF1E88E5 becomes
        // 0x661E88E5.
        int faded = (normal & 0x00FFFFFF) | (DISABLED_ALPHA << 24);
        // Disabled is listed first so a disabled button that is pressed still shows faded text;
        // the empty set last matches the rest.
        setTextColor(new ColorStateList(
                new int[][]{{-android.R.attr.state_enabled}, {android.R.attr.state_pressed}, {}},
                new int[]{faded, getPressedFgColor(), normal}));
    }
}
