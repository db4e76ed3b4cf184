/*
 * A vertical layout that builds its own DatePicker and TimePicker in the constructor.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

/**
 * A date picker above a time picker; dismissing it hides it.
 */
public class DateTimePicker extends LinearLayout {

    public DateTimePicker(Context context) {
        // Passes null attributes, so both constructors build the same two children.
        this(context, null);
    }

    public DateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        addView(new DatePicker(context));
        addView(new TimePicker(context));
    }

    public void dismiss() {
        // GONE also frees the space the pickers took in the parent's layout.
        setVisibility(GONE);
    }
}
