package com.belrazo.binder.ui.page;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.belrazo.binder.model.entity.BinderPage;

/**
 * The view of one page. The page comes as the view's tag (a BinderPage, or a BinderFile for its
 * first page) and is kept in mPage; the host forwards its lifecycle (onCreate, onResume, onPause,
 * onDestroy). The touches the container sees go to detectGeneralGesture, whose gestures reach the
 * listener set with setOnGestureListener.
 */
public class PageContainer extends FrameLayout {

    protected BinderPage mPage;
    protected GestureDetector mGestureDetector;

    public PageContainer(Context context) {
        this(context, null);
    }

    public PageContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener());
    }

    /** The listener hears the taps and flings of the page. */
    public void setOnGestureListener(GestureDetector.OnGestureListener listener) {
        mGestureDetector = new GestureDetector(getContext(), listener);
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        if (tag instanceof BinderPage) {
            mPage = (BinderPage) tag;
        }
    }

    protected void detectGeneralGesture(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
