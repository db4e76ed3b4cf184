/*
 * Builds the color picker shown in a popup: a text color panel, then a titled switch and an
 * outline color panel. Each panel reports picks through a listener that updates fontColor or
 * outlineColor and forwards the value to the ColorSelectListener. The switch controls whether the
 * outline panel is wired. Turning it off clears the outline to TextStyleSelectView.INVALID_COLOR
 * and detaches the panel listener, and turning it on reattaches it.
 */
package com.belrazo.binder.ui.pageview.annotation.widget;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.belrazo.sdk.R;

public class ColorSelectView extends LinearLayout {
    private int fontColor;
    private int outlineColor;

    private ColorSelectListener listener;

    /**
     * The constructor runs init, so the colors passed here decide the initial selections and the
     * switch state; an outline of INVALID_COLOR starts with the switch off.
     */
    public ColorSelectView(Context context, int fontColor, int outlineColor) {
        super(context);

        this.fontColor = fontColor;
        this.outlineColor = outlineColor;
        setPadding(20, 0, 20, 0);
        init();
    }

    public void init() {
        setOrientation(VERTICAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TextView fontColorTitle = new TextView(getContext());
        fontColorTitle.setText(R.string.Text_Color);
        addView(fontColorTitle, lp);

        ColorPanel fontColorPanel = new ColorPanel(getContext());
        fontColorPanel.setPadding(0, 10, 0, 10);
        fontColorPanel.setSelectedColor(fontColor);

        final ColorPanel outlineColorPanel = new ColorPanel(getContext());
        outlineColorPanel.setPadding(0, 10, 0, 10);
        // outlinePanelListener is declared further down, but its initializer runs before the
        // constructor body, so it is already set when init attaches it here. With no outline the
        // panel gets no listener, and picks on it are not reported until the switch is turned on.
        if (outlineColor != TextStyleSelectView.INVALID_COLOR) {
            outlineColorPanel.setOnPanelListener(outlinePanelListener);
            outlineColorPanel.setSelectedColor(outlineColor);
        }
        addView(fontColorPanel, lp);
        fontColorPanel.setOnPanelListener(new ColorPanel.OnPanelListener() {
            @Override
            public void onColorChanged(@ColorInt int color) {
                fontColor = color;
                if (listener != null) {
                    listener.onFontColor(color);
                }
            }
        });


        LinearLayout outlineColorTitle = new LinearLayout(getContext());
        TextView outlineColorText = new TextView(getContext());
        outlineColorText.setText(R.string.Text_Outline);
        outlineColorTitle.setOrientation(HORIZONTAL);
        outlineColorTitle.addView(outlineColorText, lp);

        Switch colorSwitch = new Switch(getContext());
        colorSwitch.setChecked(outlineColor != TextStyleSelectView.INVALID_COLOR);
        outlineColorTitle.addView(colorSwitch, lp);
        colorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Turning the switch on leaves outlineColor unchanged, so the listener receives
                // the previous value; after the switch has been off, that value is INVALID_COLOR
                // until a color is picked on the panel.
                if (!b) {
                    outlineColor = TextStyleSelectView.INVALID_COLOR;
                    outlineColorPanel.clearSelect();
                    outlineColorPanel.setOnPanelListener(null);
                } else {
                    outlineColorPanel.setOnPanelListener(outlinePanelListener);
                }
                if (listener != null) {
                    listener.onOutlineColor(outlineColor);
                }
            }
        });

        addView(outlineColorTitle, lp);

        addView(outlineColorPanel, lp);
    }

    public void setListener(ColorSelectListener listener) {
        this.listener = listener;
    }


    /**
     * The initial wiring and the switch share this one instance, so detaching and reattaching
     * always use the same listener.
     */
    private ColorPanel.OnPanelListener outlinePanelListener = new ColorPanel.OnPanelListener() {
        @Override
        public void onColorChanged(@ColorInt int color) {
            outlineColor = color;
            if (listener != null) {
                listener.onOutlineColor(color);
            }
        }
    };

    public interface ColorSelectListener {
        void onFontColor(@ColorInt int color);
        void onOutlineColor(@ColorInt int outlineColor);
    }
}
