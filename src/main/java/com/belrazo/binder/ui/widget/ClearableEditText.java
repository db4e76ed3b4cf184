/*
 * Shows a clear button in the end slot of an edit text while it holds text and empties the field
 * when that button is tapped. A text watcher added in init() re-checks the button after every
 * change and forwards the new text to the listener. onTouchEvent() finds taps on the button
 * through onClearButton(), which measures from whichever side the end slot is on in the layout
 * direction.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A text field with a clear button at its end while it holds text. Its listener hears each change
 * of the text and each clearing by the button.
 */
public class ClearableEditText extends AppCompatEditText {

    public interface OnEventListener {
        void onTextChanged(String text);

        void onTextCleared();
    }

    /**
     * Fetched once in init(), then put into or taken out of the end slot as the text changes.
     */
    private Drawable clearDrawable;
    private OnEventListener listener;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clearDrawable = ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_close_clear_cancel);
        // The superclass constructor has already applied any text from the XML attributes, and the
        // watcher is not attached yet, so this call is what shows the button for initial text.
        updateClearButton();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including setText(null) from the button, so the button
                // hides as soon as the field is empty.
                updateClearButton();
                if (listener != null) {
                    listener.onTextChanged(s.toString());
                }
            }
        });
    }

    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    private void updateClearButton() {
        Drawable[] d = getCompoundDrawablesRelative();
        // Index 2 of the relative array is the end slot; the start, top and bottom drawables are
        // passed back unchanged.
        setCompoundDrawablesRelativeWithIntrinsicBounds(d[0], d[1], length() > 0 ? clearDrawable : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable end = getCompoundDrawablesRelative()[2];
        if (end != null && event.getAction() == MotionEvent.ACTION_UP && onClearButton(event.getX(), end)) {
            // setText(null) fires afterTextChanged first, so the listener hears onTextChanged("")
            // before onTextCleared().
            setText(null);
            if (listener != null) {
                listener.onTextCleared();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean onClearButton(float x, Drawable button) {
        // The hit area is the drawable's width plus the compound padding. For example, a view 300
        // wide with paddingRight 16, a 48px icon and 8px padding takes taps at x >= 228.
        int width = button.getBounds().width() + getCompoundDrawablePadding();
        // In right-to-left layouts the end slot is on the left, so the hit area is measured from
        // the left padding.
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            return x <= getPaddingLeft() + width;
        }
        return x >= getWidth() - getPaddingRight() - width;
    }
}
