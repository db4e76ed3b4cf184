/*
 * A call-control button made of three child views: an icon, a label and a background. Once its XML
 * children are inflated, it finds them by id and forwards text, text color and icon changes to
 * them. Enabling or disabling it passes the flag to all three children and to itself, so each
 * child's state-based drawables and colors switch together.
 */
package com.belrazo.binder.ui.call;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.sdk.R;

public class MeetBgCallButton extends FrameLayout {

    private ImageView iconView;
    private TextView titleView;
    private View backgroundView;

    public MeetBgCallButton(Context context) {
        super(context);
    }

    public MeetBgCallButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetBgCallButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getContext().getResources().getColor(R.color.tel_meet_disabled_color);
        // The inflated layout must contain views with the ids image1, text1 and background. The
        // setters use these fields directly, so calling them before inflation finishes, or with an
        // id missing, throws NullPointerException.
        iconView = (ImageView) super.findViewById(R.id.image1);
        titleView = (TextView) super.findViewById(R.id.text1);
        backgroundView = super.findViewById(R.id.background);
    }

    public void setText(@StringRes int id) {
        titleView.setText(id);
    }

    public void setTextColor(@ColorInt int color) {
        titleView.setTextColor(color);
    }

    public void setIcon(@DrawableRes int id) {
        iconView.setImageResource(id);
    }

    @Override
    public void setEnabled(boolean enabled) {
        backgroundView.setEnabled(enabled);
        iconView.setEnabled(enabled);
        titleView.setEnabled(enabled);
        super.setEnabled(enabled);
    }
}
