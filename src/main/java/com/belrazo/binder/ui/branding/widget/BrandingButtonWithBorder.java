/*
 * Outlined branded button that rebuilds its background as a StateListDrawable of rounded
 * rectangles with a stroke, every time its drawable state changes. A pressed button gets an
 * mxGrey08 fill with a branding-color stroke. A disabled button gets mxBg1 for both fill and
 * stroke. Any other state gets a transparent fill with a branding-color stroke. Branding colors
 * are read from OrgBranding on each rebuild.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;

public class BrandingButtonWithBorder extends BrandingButton {

    public BrandingButtonWithBorder(Context context) {
        super(context);
    }

    public BrandingButtonWithBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingButtonWithBorder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * setBackground needs API 16 (JELLY_BEAN); older devices use setBackgroundDrawable for the
     * same result.
     */
    private void updateBackground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(createStateDrawable());
        } else {
            setBackgroundDrawable(createStateDrawable());
        }
    }

    private GradientDrawable createBorderDrawable(int solidColor, int strokColor) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(getResources().getDimension(R.dimen.mx_button_corner));
        gd.setColor(solidColor);
        // The stroke is UIDevice.dip2px(getContext(), 1) pixels wide, drawn in strokColor.
        gd.setStroke(UIDevice.dip2px(getContext(), 1), strokColor);
        return gd;
    }

    private StateListDrawable createStateDrawable() {
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first entry whose states match, in the order added. A pressed
        // view therefore takes the pressed look even if disabled, and the empty state set must
        // stay last as the catch-all default.
        drawable.addState(new int[]{android.R.attr.state_pressed}, createBorderDrawable(ContextCompat.getColor(getContext(), R.color.mxGrey08), OrgBranding.getInstance().getBrandingColor()));
        drawable.addState(new int[]{-android.R.attr.state_enabled}, createBorderDrawable(ContextCompat.getColor(getContext(), R.color.mxBg1), ContextCompat.getColor(getContext(), R.color.mxBg1)));
        drawable.addState(new int[]{}, createBorderDrawable(Color.TRANSPARENT, OrgBranding.getInstance().getBrandingColor()));
        return drawable;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateBackground();
    }
}
