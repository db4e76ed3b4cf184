package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Releases the images that list rows hold once their adapter is done with them.
 */
public class ImageRecycler {

    private static final Map<Object, List<WeakReference<View>>> sAdapterViews = new WeakHashMap<>();

    private ImageRecycler() {
    }

    /**
     * Remembers a row view made by the adapter, for recycleAdapterView.
     */
    public static synchronized void addAdapterView(Object adapter, View view) {
        if (adapter == null || view == null) {
            return;
        }
        List<WeakReference<View>> views = sAdapterViews.get(adapter);
        if (views == null) {
            views = new ArrayList<>();
            sAdapterViews.put(adapter, views);
        }
        views.add(new WeakReference<>(view));
    }

    /**
     * Clears the images of every row registered for the adapter and forgets the rows.
     */
    public static synchronized void recycleAdapterView(Object adapter) {
        if (adapter == null) {
            return;
        }
        List<WeakReference<View>> views = sAdapterViews.remove(adapter);
        if (views == null) {
            return;
        }
        for (WeakReference<View> ref : views) {
            recycle(ref.get());
        }
    }

    /**
     * A bitmap is recycled; an image view, or every image view inside a view group, loses its
     * image. Anything else, and null, is ignored.
     */
    public static void recycle(Object target) {
        if (target instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) target;
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } else if (target instanceof ImageView) {
            ((ImageView) target).setImageDrawable(null);
        } else if (target instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) target;
            for (int i = 0; i < group.getChildCount(); i++) {
                recycle(group.getChildAt(i));
            }
        }
    }
}
