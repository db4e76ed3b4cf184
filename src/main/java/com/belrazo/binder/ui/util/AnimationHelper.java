package com.belrazo.binder.ui.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class AnimationHelper {

    private static final long DURATION_MS = 200;

    private AnimationHelper() {
    }

    /**
     * Slides the view vertically to translationY, then gives it the visibility (View.VISIBLE,
     * View.INVISIBLE or View.GONE). A view to be shown is made visible before it moves.
     */
    public static void translateY(final View view, int translationY, final int visibility) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        if (visibility == View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
        view.animate().translationY(translationY).setDuration(DURATION_MS)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(visibility);
                    }
                }).start();
    }
}
