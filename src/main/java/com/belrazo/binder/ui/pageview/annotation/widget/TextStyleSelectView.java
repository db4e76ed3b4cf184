/*
 * Horizontal toolbar for styling a text annotation: icon buttons for font, bold, italic, size,
 * color and alignment, then a Done button pushed to the far end. The current style is kept in
 * fields, which the setters or setTextTagData load. onClick updates those fields, refreshes the
 * icons and calls the TextStyleListener. The font and color buttons open a FontSelectView or
 * ColorSelectView in a TooltipPopupWindow anchored to the button, and the picker callbacks write
 * the chosen values back here. An open popup is closed before a new one is created and when the
 * toolbar is detached.
 */
package com.belrazo.binder.ui.pageview.annotation.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.Space;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.coderhour.tooltip.TooltipPopupWindow;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.sdk.R;

import org.apache.commons.lang3.ArrayUtils;

public class TextStyleSelectView extends LinearLayout implements View.OnClickListener {
    /**
     * Cycle order for the align button; onClick steps through it and wraps from end back to start.
     */
    private static final String[] ALIGNMENTS = {"start", "center", "end"};
    /**
     * Sentinel meaning no outline color, shared with ColorSelectView and checked before the swatch
     * ring is shown.
     */
    public static final int INVALID_COLOR = Integer.MIN_VALUE;

    private ImageButton fontButton;
    private ImageButton boldButton;
    private ImageButton italicButton;
    private ImageButton biggerButton;
    private ImageButton smallerButton;
    private ImageButton alignButton;
    private ColorRoundButton fontColorButton;

    private Button doneButton;

    private TextStyleListener listener;

    private String align = "center";
    private boolean bold = false;
    private boolean italic = false;
    private int fontColor;
    /**
     * Starts as INVALID_COLOR, so the swatch has no ring until an outline is set.
     */
    private int outlineColor = INVALID_COLOR;

    private String fontName;

    private TooltipPopupWindow fontPopup;
    private TooltipPopupWindow outlinePopup;

    public TextStyleSelectView(Context context) {
        super(context);
        init();
    }

    /**
     * Each icon button is appended to this layout as it is created, so the order of calls in init
     * fixes the order on screen. All of them share one click handler, onClick.
     */
    private ImageButton createIconButton(int iconId, int backgroundResId, LayoutParams lp) {
        ImageButton boldButton = new ImageButton(getContext());
        boldButton.setImageDrawable(ContextCompat.getDrawable(getContext(), iconId));
        boldButton.setBackgroundResource(backgroundResId);
        boldButton.setOnClickListener(this);
        addView(boldButton, lp);

        return boldButton;
    }


    public TextStyleSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void updateBoldIcon() {
        boldButton.setImageDrawable(ContextCompat.getDrawable(getContext(), bold ? R.drawable.text_font_bold_selected : R.drawable.text_font_bold));
    }

    private void updateItalicIcon() {
        italicButton.setImageDrawable(ContextCompat.getDrawable(getContext(), italic ? R.drawable.text_font_italic_selected : R.drawable.text_font_italic));
    }

    private void updateAlignIcon() {
        // Any align value other than start or end, compared ignoring case, shows the center icon.
        int id = R.drawable.text_center_selected;
        if ("start".equalsIgnoreCase(align)) {
            id = R.drawable.text_left_selected;
        } else if ("end".equalsIgnoreCase(align)) {
            id = R.drawable.text_right_selected;
        }
        alignButton.setImageDrawable(ContextCompat.getDrawable(getContext(), id));
    }

    public void init() {
        setBackgroundResource(R.drawable.general_toolbar_bg);

        final TypedValue outValue = new TypedValue();
        // Resolves the theme's selectable item background so the buttons get the standard touch
        // feedback; outValue.resourceId is then reused for each button.
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(10, 0, 10, 0);
        lp.gravity = Gravity.CENTER_VERTICAL;

        fontButton = createIconButton(R.drawable.text_font, outValue.resourceId, lp);
        boldButton = createIconButton(R.drawable.text_font_bold, outValue.resourceId, lp);
        italicButton = createIconButton(R.drawable.text_font_italic, outValue.resourceId, lp);
        smallerButton = createIconButton(R.drawable.text_font_small, outValue.resourceId, lp);
        biggerButton = createIconButton(R.drawable.text_font_bigger, outValue.resourceId, lp);

        fontColorButton = new ColorRoundButton(getContext());
        fontColorButton.setFilledColor(Color.RED);
        fontColorButton.setOnClickListener(this);

        // Fixed 56 by 56 pixel box for the swatch, which ColorRoundButton fills with a square of
        // the smaller side.
        LayoutParams colorLp = new LayoutParams(56, 56);
        colorLp.setMargins(10, 0, 10, 0);
        colorLp.gravity = Gravity.CENTER_VERTICAL;
        addView(fontColorButton, colorLp);

        alignButton = createIconButton(R.drawable.text_center_selected, outValue.resourceId, lp);

        // Zero width with weight 1 makes the Space take all leftover width, which pushes Done to
        // the end.
        LayoutParams spaceLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        addView(new Space(getContext()), spaceLp);

        doneButton = new Button(getContext());
        doneButton.setText(R.string.Done);
        doneButton.setOnClickListener(this);
        doneButton.setBackgroundResource(outValue.resourceId);
        addView(doneButton, lp);
    }

    public void setListener(TextStyleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // With no listener, every click is ignored, including clicks that would open a popup or
        // toggle a flag.
        if (listener == null) {
            return;
        }
        if (view == fontButton) {
            if (fontPopup != null && fontPopup.isShowing()) {
                fontPopup.dismiss();
            }
            // A fresh picker is built each time with the current fontName, so the matching row
            // appears checked.
            FontSelectView fontSelectView = new FontSelectView(getContext(), fontName);

            fontPopup = new TooltipPopupWindow(fontSelectView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            fontSelectView.setListener(new FontSelectView.FontListener() {
                @Override
                public void onFont(String fontName) {
                    Log.d(TextStyleSelectView.class.getSimpleName(), "onFont() called with: fontName = [" + fontName + "]");
                    // Here listener is the toolbar's field, so the chosen font is stored and the
                    // popup closed only while a TextStyleListener is set.
                    if (listener != null) {
                        TextStyleSelectView.this.fontName = fontName;
                        listener.onFont(fontName);
                        fontPopup.dismiss();
                    }
                }
            });
            fontPopup.setWindowPosition(1)
                    .setAnchorView(fontButton)
                    .setOutsideTouchableChain(true)
                    .setBackgroundColorResource(R.color.mxGray)
                    .show(((Activity) getContext()).getWindow().getDecorView());
        } else if (view == boldButton) {
            bold = !bold;
            updateBoldIcon();
            listener.onFontBold(bold);
        } else if (view == italicButton) {
            italic = !italic;
            updateItalicIcon();
            listener.onFontItalic(italic);
        } else if (view == fontColorButton) {
            if (outlinePopup != null && outlinePopup.isShowing()) {
                outlinePopup.dismiss();
            }
            // The picker starts from the stored colors. These change only through the setters and
            // through the picker callbacks while a listener is set.
            ColorSelectView colorSelectView = new ColorSelectView(getContext(), fontColor, outlineColor);
            colorSelectView.setListener(new ColorSelectView.ColorSelectListener() {
                @Override
                public void onFontColor(@ColorInt int color) {
                    fontColorButton.setFilledColor(color);
                    if (listener != null) {
                        fontColor = color;
                        listener.onFontColor(color);
                    }
                }

                @Override
                public void onOutlineColor(@ColorInt int color) {
                    // A real outline color turns on the swatch ring in that color; INVALID_COLOR,
                    // which is sent when the switch is turned off, removes the ring.
                    if (color != INVALID_COLOR) {
                        fontColorButton.setSelected(true);
                        fontColorButton.setStrokeColor(color);
                    } else {
                        fontColorButton.setSelected(false);
                    }

                    if (listener != null) {
                        outlineColor = color;
                        listener.onOutlineColor(outlineColor);
                    }
                }
            });
            outlinePopup = new TooltipPopupWindow(colorSelectView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setWindowPosition(4)
                    .setAnchorView(fontColorButton)
                    .setOutsideTouchableChain(true)
                    .setBackgroundColorResource(R.color.mxGray);
            outlinePopup.show(((Activity) getContext()).getWindow().getDecorView());

        } else if (view == alignButton) {
            // Picks the next alignment by position: from center, index 1 becomes 2, end; from end,
            // index 2 wraps to 0, start. An align value that does not exactly match an entry gives
            // -1, which increments to 0, start.
            int index = ArrayUtils.indexOf(ALIGNMENTS, align);
            if (index == ALIGNMENTS.length - 1) {
                index = 0;
            } else {
                index++;
            }
            align = ALIGNMENTS[index];
            updateAlignIcon();
            listener.onAlign(align);
        } else if (view == doneButton) {
            listener.onTextEditDone();
        } else if (view == smallerButton) {
            listener.onFontSizeSmaller();
        } else if (view == biggerButton) {
            listener.onFontSizeBigger();
        }
    }

    public void setBold(boolean bold) {
        this.bold = bold;
        updateBoldIcon();
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
        updateItalicIcon();
    }

    public void setAlign(String align) {
        this.align = align;
        updateAlignIcon();
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
        fontColorButton.setFilledColor(fontColor);
    }

    /**
     * INVALID_COLOR hides the ring; any other value shows it and sets its color.
     */
    public void setOutlineColor(int outlineColor) {
        this.outlineColor = outlineColor;
        if (outlineColor != INVALID_COLOR) {
            fontColorButton.setSelected(true);
            fontColorButton.setStrokeColor(this.outlineColor);
        } else {
            fontColorButton.setSelected(false);
        }
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    /**
     * Loads a tag's style into the toolbar without calling the listener. A null outline leaves the
     * current outlineColor and ring as they are.
     */
    public void setTextTagData(TextTagData tag) {
        setBold(tag.mIsFontBold);
        setItalic(tag.mIsFontItalic);
        setAlign(tag.mAlign);
        setFontName(tag.mFontName);
        setFontColor(tag.mFontColor);
        if (tag.mOutlineColor != null) {
            setOutlineColor(tag.mOutlineColor);
        }
    }

    /**
     * GONE removes the align button from the layout, so the remaining views close up.
     */
    public void hideAlignButton() {
        alignButton.setVisibility(GONE);
    }

    public interface TextStyleListener {
        void onFont(String fontName);

        void onFontBold(boolean bold);

        void onFontItalic(boolean italic);

        void onFontColor(@ColorInt int color);

        void onOutlineColor(@ColorInt int outlineColor);

        void onAlign(String align);

        void onTextEditDone();

        void onFontSizeSmaller();

        void onFontSizeBigger();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Closes any popup still showing, so none stays on screen after the toolbar leaves the
        // window.
        if (fontPopup != null && fontPopup.isShowing()) {
            fontPopup.dismiss();
        }
        if (outlinePopup != null && outlinePopup.isShowing()) {
            outlinePopup.dismiss();
        }
    }
}
