/*
 * Builds all its children in code: a side container aligned to each edge, each holding a text
 * button and an image button that start hidden, plus a centred title. The show methods make one
 * button of a side visible, hide its twin and show the side; the hide methods hide the whole side.
 * Every button reports to the bar's own onClick, which picks a receiver at click time: the set
 * listener, or else an owner found by unwrapping the context and searching the fragment tree.
 */
package com.belrazo.binder.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.sdk.R;

import java.util.List;

/**
 * A title bar: a centred title, and on each side a button shown as text or as an image. The
 * buttons' ids are R.id.btn_left_text, btn_left_image, btn_right_text and btn_right_image. Their
 * clicks go to the listener set with {@link #setOnClickListener}; without one, to the fragment whose
 * view holds the bar, or else to the activity.
 */
public class ActionBarView extends RelativeLayout implements View.OnClickListener {

    private TextView titleView;
    private LinearLayout leftSide;
    private LinearLayout rightSide;
    private Button leftTextButton;
    private ImageButton leftImageButton;
    private Button rightTextButton;
    private ImageButton rightImageButton;
    /**
     * Null until set; while null, the receiver is looked up afresh at each click.
     */
    private View.OnClickListener listener;

    public ActionBarView(Context context) {
        super(context);
        init();
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ActionBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The sides are added before the title, so the title is drawn last; it is centred on the whole
     * bar, not between the sides.
     */
    private void init() {
        leftSide = side(ALIGN_PARENT_LEFT);
        leftTextButton = textButton(leftSide, R.id.btn_left_text);
        leftImageButton = imageButton(leftSide, R.id.btn_left_image);
        rightSide = side(ALIGN_PARENT_RIGHT);
        rightTextButton = textButton(rightSide, R.id.btn_right_text);
        rightImageButton = imageButton(rightSide, R.id.btn_right_image);

        titleView = new TextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(titleView, lp);
        // getDimension gives pixels as a float; the cast truncates.
        setMinimumHeight((int) getResources().getDimension(R.dimen.action_bar_height));
    }

    private LinearLayout side(int alignRule) {
        LinearLayout side = new LinearLayout(getContext());
        side.setGravity(Gravity.CENTER_VERTICAL);
        // Each side is as tall as the bar and centres its content vertically, so buttons sit in
        // the middle.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(alignRule);
        addView(side, lp);
        return side;
    }

    private Button textButton(LinearLayout side, int id) {
        Button button = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);
        button.setId(id);
        // Keeps the label's case as written in the resource.
        button.setAllCaps(false);
        // Starts hidden; only a show method makes it visible.
        button.setVisibility(GONE);
        // Clicks go to the bar rather than straight to a receiver, so the receiver is chosen when
        // the click happens; v is the button itself, so receivers tell sides apart by its id.
        button.setOnClickListener(this);
        side.addView(button);
        return button;
    }

    private ImageButton imageButton(LinearLayout side, int id) {
        ImageButton button = new ImageButton(getContext(), null, android.R.attr.borderlessButtonStyle);
        button.setId(id);
        button.setVisibility(GONE);
        button.setOnClickListener(this);
        side.addView(button);
        return button;
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * A back button: a left chevron with the given text (0 for none).
     */
    public void showDefaultBackButton(int textResId) {
        showAsText(leftTextButton, leftImageButton, textResId, false);
        leftTextButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chevron_left, 0, 0, 0);
        showLeftButton();
    }

    public void showLeftButtonAsNormal(int textResId) {
        showAsText(leftTextButton, leftImageButton, textResId, false);
        // The same button serves both styles, so the chevron set by showDefaultBackButton must be
        // cleared here or it would stay.
        leftTextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        showLeftButton();
    }

    public void showLeftButtonAsImage(int drawableResId) {
        showAsImage(leftImageButton, leftTextButton, drawableResId);
        showLeftButton();
    }

    public void showRightButtonAsNormal(int textResId) {
        showAsText(rightTextButton, rightImageButton, textResId, false);
        showRightButton();
    }

    public void showRightButtonAsBold(int textResId) {
        showAsText(rightTextButton, rightImageButton, textResId, true);
        showRightButton();
    }

    public void showRightButtonAsImage(int drawableResId) {
        showAsImage(rightImageButton, rightTextButton, drawableResId);
        showRightButton();
    }

    /**
     * Shows the side, not a chosen button: whichever of its two buttons was last set stays
     * visible, and if neither was set the side shows nothing.
     */
    public void showLeftButton() {
        leftSide.setVisibility(VISIBLE);
    }

    public void hideLeftButton() {
        leftSide.setVisibility(GONE);
    }

    public void showRightButton() {
        rightSide.setVisibility(VISIBLE);
    }

    public void hideRightButton() {
        rightSide.setVisibility(GONE);
    }

    public void setRightButtonTextEnable(boolean enabled) {
        rightTextButton.setEnabled(enabled);
    }

    public void setRightImageButtonPadding(int padding) {
        rightImageButton.setPadding(padding, padding, padding, padding);
    }

    private static void showAsText(Button text, ImageButton image, int textResId, boolean bold) {
        // A resource id of 0 clears the label, e.g. a back button that shows only its chevron.
        if (textResId != 0) {
            text.setText(textResId);
        } else {
            text.setText(null);
        }
        // The typeface is reset on each call, so bold from showRightButtonAsBold does not outlast
        // a later showRightButtonAsNormal.
        text.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        text.setVisibility(VISIBLE);
        image.setVisibility(GONE);
    }

    private static void showAsImage(ImageButton image, Button text, int drawableResId) {
        image.setImageResource(drawableResId);
        image.setVisibility(VISIBLE);
        text.setVisibility(GONE);
    }

    /**
     * The listener that hears the buttons' clicks (the bar itself is not clickable).
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Passing null goes back to finding the owner at each click.
        listener = l;
    }

    @Override
    public void onClick(View v) {
        // The owner is not cached, so clicks follow whichever fragment holds the bar now.
        View.OnClickListener target = listener != null ? listener : findOwner();
        // With no listener and no owner the click is dropped.
        if (target != null) {
            target.onClick(v);
        }
    }

    private View.OnClickListener findOwner() {
        Context context = getContext();
        // Unwraps wrappers until an activity or a plain context is reached, e.g. a theme wrapper
        // around an activity yields the activity.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof FragmentActivity) {
            List<Fragment> fragments = ((FragmentActivity) context).getSupportFragmentManager().getFragments();
            Fragment owner = findHolder(fragments);
            if (owner != null) {
                // findHolder only returns fragments that implement the listener, so this cast
                // holds.
                return (View.OnClickListener) owner;
            }
        }
        // The activity is used only if it implements the listener itself.
        return context instanceof View.OnClickListener ? (View.OnClickListener) context : null;
    }

    /**
     * The innermost visible fragment that hears clicks and whose view holds this bar.
     */
    private Fragment findHolder(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            // Skips null entries, hidden or viewless fragments, and fragments whose view does not
            // contain the bar.
            if (f == null || !f.isVisible() || f.getView() == null || !holds(f.getView())) {
                continue;
            }
            // Children are searched first, so a nested fragment holding the bar wins over its
            // parent.
            Fragment child = findHolder(f.getChildFragmentManager().getFragments());
            if (child != null) {
                return child;
            }
            // The first fragment that holds the bar ends the search: if it is not a listener the
            // result is null and siblings are not tried.
            return f instanceof View.OnClickListener ? f : null;
        }
        return null;
    }

    private boolean holds(View root) {
        // Starts from the parent, so only views above the bar count as holding it.
        for (ViewParent p = getParent(); p != null; p = p.getParent()) {
            if (p == root) {
                return true;
            }
        }
        return false;
    }
}
