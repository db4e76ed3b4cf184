/*
 * Builds one round 32 dp swatch per entry of AnnotationDataMgr.COLORS, each tagged with its
 * colour; a tap marks that swatch selected and passes its colour to the listener.
 */
package com.belrazo.binder.ui.pageview.annotation.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;

/**
 * A row of colour swatches (the annotation colours); a tap selects one and tells the listener.
 */
public class ColorPanel extends LinearLayout implements View.OnClickListener {

    public interface OnPanelListener {
        void onColorChanged(int color);
    }

    private OnPanelListener listener;

    public ColorPanel(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        for (int color : AnnotationDataMgr.COLORS) {
            View swatch = new View(context);
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(color);
            swatch.setBackground(d);
            // The tag carries the colour, read back by onClick and setSelectedColor.
            swatch.setTag(color);
            swatch.setOnClickListener(this);
            addView(swatch, new LayoutParams(size, size));
        }
    }

    public void setOnPanelListener(OnPanelListener listener) {
        this.listener = listener;
    }

    public void setSelectedColor(int color) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A colour that matches no swatch leaves all of them unselected; duplicates in COLORS
            // would both be selected.
            child.setSelected(((Integer) child.getTag()) == color);
        }
    }

    public void clearSelect() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(false);
        }
    }

    @Override
    public void onClick(View v) {
        int color = (Integer) v.getTag();
        // Selection is updated before the listener hears of it, so a listener reading the panel
        // sees the new state.
        setSelectedColor(color);
        if (listener != null) {
            listener.onColorChanged(color);
        }
    }
}
