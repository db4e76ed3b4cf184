/*
 * Tests that the branding widgets take the organisation's colour from OrgBranding. The colour is
 * set before the widgets are built, and the widgets are attached to a visible, focused activity.
 * The test then checks each widget's background, stroke, colour filter or text colour against that
 * colour. The pressed state of the filled button is expected to be ColorUtils.darker of the brand
 * colour by 0.15.
 */
package com.belrazo.binder.ui.branding;

import android.app.Activity;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.utils.ColorUtils;
import com.belrazo.binder.ui.branding.widget.BrandingBadgeTextView;
import com.belrazo.binder.ui.branding.widget.BrandingBgButton;
import com.belrazo.binder.ui.branding.widget.BrandingButtonWithBorder;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.branding.widget.BrandingRadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrandingWidgetsTest {

    /**
     * Puts the state list into the given states and returns its current GradientDrawable, which
     * lets one drawable be checked for both enabled and pressed.
     */
    private static GradientDrawable current(StateListDrawable states, int... state) {
        states.setState(state);
        return (GradientDrawable) states.getCurrent();
    }

    @Test
    public void brandingWidgetsTakeTheBrandingColour() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        // The delegate is initialised and the branding colour set before any widget exists, so
        // each widget reads the colour when it is created.
        ApplicationDelegate.init(activity);
        int brand = 0xFF2E7D32;
        OrgBranding.getInstance().setBrandingColor(brand);

        LinearLayout screen = new LinearLayout(activity);
        BrandingBgButton bgButton = new BrandingBgButton(activity);
        BrandingButtonWithBorder borderButton = new BrandingButtonWithBorder(activity);
        BrandingImageButton imageButton = new BrandingImageButton(activity);
        BrandingBadgeTextView badge = new BrandingBadgeTextView(activity);
        // The badge is given a GradientDrawable background, which is the drawable whose colour the
        // assertion reads.
        badge.setBackground(new GradientDrawable());
        BrandingRadioButton radio = new BrandingRadioButton(activity);
        // The radio button is checked first, since its text colour is asserted to equal the brand
        // colour.
        radio.setChecked(true);
        screen.addView(bgButton);
        screen.addView(borderButton);
        screen.addView(imageButton);
        screen.addView(badge);
        screen.addView(radio);
        activity.setContentView(screen);
        // The controller runs the activity through start, resume, visible and window focus, so the
        // widgets are fully attached before their colours are read.
        controller.start().resume().visible().windowFocusChanged(true);

        StateListDrawable bg = (StateListDrawable) bgButton.getBackground();
        assertEquals(brand, current(bg, android.R.attr.state_enabled).getColor().getDefaultColor());
        assertEquals(ColorUtils.darker(brand, 0.15f), current(bg, android.R.attr.state_enabled,
                android.R.attr.state_pressed).getColor().getDefaultColor());
        assertEquals(OrgBranding.getInstance().getBrandingForegroundColor(), bgButton.getCurrentTextColor());

        StateListDrawable border = (StateListDrawable) borderButton.getBackground();
        assertEquals(brand, shadowOf(current(border, android.R.attr.state_enabled)).getStrokeColor());

        // The image button tints through a LightingColorFilter whose added colour is the brand
        // colour.
        assertEquals(brand, ((LightingColorFilter) imageButton.getColorFilter()).getColorAdd());
        assertEquals(brand, ((GradientDrawable) badge.getBackground()).getColor().getDefaultColor());
        assertEquals(brand, radio.getCurrentTextColor());
    }
}
