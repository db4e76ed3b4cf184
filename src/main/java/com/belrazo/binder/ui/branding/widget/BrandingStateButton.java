package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.utils.ColorUtils;
import com.belrazo.sdk.R;

/**
 * A filled button in the branding colour: 15% darker while pressed, grey while disabled.
 */
public class BrandingStateButton extends AppCompatButton {

    public BrandingStateButton(Context context) {
        super(context);
        updateBackground();
    }

    public BrandingStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateBackground();
    }

    public BrandingStateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateBackground();
    }

    /**
     * Paints the button in the meet colour, as for joining a running meet.
     */
    public void setMeetStyle() {
        // The meet colour is the branding colour; repainting keeps the pressed and disabled states.
        updateBackground();
    }

    private void updateBackground() {
        int color = OrgBranding.getInstance().getBrandingColor();
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{-android.R.attr.state_enabled},
                filled(ContextCompat.getColor(getContext(), R.color.mxGrey20)));
        bg.addState(new int[]{android.R.attr.state_pressed}, filled(ColorUtils.darker(color, 0.15f)));
        bg.addState(new int[]{}, filled(color));
        setBackground(bg);
        setTextColor(OrgBranding.getInstance().getBrandingForegroundColor());
    }

    private Drawable filled(int color) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(getResources().getDimension(R.dimen.mx_button_corner));
        gd.setColor(color);
        return gd;
    }
}
