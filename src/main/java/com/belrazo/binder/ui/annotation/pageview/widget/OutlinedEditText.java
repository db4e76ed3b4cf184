/*
 * An EditText subclass whose two constructors pass their arguments straight to EditText, adding no
 * behaviour of its own.
 */
package com.belrazo.binder.ui.annotation.pageview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text field of a text tag.
 */
public class OutlinedEditText extends EditText {

    public OutlinedEditText(Context context) {
        super(context);
    }

    public OutlinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
