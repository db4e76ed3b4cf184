/*
 * Adds to the common action bar a container centred in the bar, hidden until
 * showSignContainer(true), holding a clickable sign title and a bookmark image that is hidden on
 * its own.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

/**
 * The action bar of the sign panel: the plain bar, plus a clickable sign title (tv_signed_title,
 * shown in the sign container) and a bookmark mark.
 */
public class SignActionBarView extends ActionBarView {
    private LinearLayout signContainer;
    private TextView signTitle;
    private ImageView bookmark;

    public SignActionBarView(Context context) {
        this(context, null);
    }

    public SignActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        signContainer = new LinearLayout(context);
        signContainer.setGravity(Gravity.CENTER);
        signContainer.setVisibility(GONE);
        signTitle = new TextView(context);
        signTitle.setId(R.id.tv_signed_title);
        // Clicks first go to the bar itself, which can tell this view apart by its tv_signed_title
        // id; setSignTitleOnClickListener replaces that listener.
        signTitle.setOnClickListener(this);
        signContainer.addView(signTitle);
        bookmark = new ImageView(context);
        bookmark.setVisibility(GONE);
        signContainer.addView(bookmark);
        // Wrapped width and full height, centred, so the container sits in the middle of the bar.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(signContainer, lp);
    }

    public void setSignTitle(String title) {
        signTitle.setText(title);
    }

    public void setSignTitleOnClickListener(OnClickListener listener) {
        signTitle.setOnClickListener(listener);
    }

    public void showSignContainer(boolean show) {
        signContainer.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * The bookmark lives inside the container, so it only appears while showSignContainer(true) is
     * also in effect; its activated state is set apart by setBookmarkActivated.
     */
    public void showBookmarkButton(boolean show) {
        bookmark.setVisibility(show ? VISIBLE : GONE);
    }

    public void setBookmarkActivated(boolean activated) {
        bookmark.setActivated(activated);
    }

    public void enableRightButton(boolean enabled) {
        setRightButtonTextEnable(enabled);
    }
}
