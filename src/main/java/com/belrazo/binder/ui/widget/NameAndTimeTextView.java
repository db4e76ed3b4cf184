/*
 * Joins a name and a time into one single-line text, giving each its own foreground colour span.
 * Every setter stores its value and then calls render(), which rebuilds the whole text, so the
 * setters can be called in any order. getRealWidth() measures that text as if the view had no
 * width limit.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

/**
 * One line with a name and a time after it, each in its own colour.
 */
public class NameAndTimeTextView extends AppCompatTextView {

    private int nameColor;
    /**
     * Both colours start as the text colour the view had at construction, including any colour set
     * in XML, because the superclass constructor applies the attributes before init().
     */
    private int timeColor;
    private String name = "";
    private CharSequence time = "";

    public NameAndTimeTextView(Context context) {
        super(context);
        init();
    }

    public NameAndTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NameAndTimeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        nameColor = getCurrentTextColor();
        timeColor = nameColor;
        setSingleLine();
    }

    public void setNameTextColor(int color) {
        nameColor = color;
        render();
    }

    public void setTimeTextColor(int color) {
        timeColor = color;
        render();
    }

    public void setValues(String name, CharSequence time) {
        // Null becomes an empty string so that render() can append it.
        this.name = name == null ? "" : name;
        this.time = time == null ? "" : time;
        render();
    }

    /**
     * The width the whole line takes, padding included, whatever width the view has now.
     */
    public int getRealWidth() {
        // The width is measured from the text itself, not the view. For example, text 120.3px wide
        // with 8px padding on each side gives 121 + 16 = 137.
        return (int) Math.ceil(getPaint().measureText(getText().toString())) + getPaddingLeft() + getPaddingRight();
    }

    private void render() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // Each span covers only the part just appended, so the name's colour does not spread into
        // the time.
        sb.append(name, new ForegroundColorSpan(nameColor), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(time, new ForegroundColorSpan(timeColor), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Replaces any text set earlier, including text from XML, once any setter has run.
        setText(sb);
    }
}
