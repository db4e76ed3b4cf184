package com.belrazo.binder.ui.page.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.belrazo.binder.ui.page.PageContainer;

/**
 * The view of a location page (type 90): a map showing the place of the page's "geo_location" tag.
 */
public abstract class AbsLocationPageContainer extends PageContainer {

    public AbsLocationPageContainer(Context context) {
        super(context);
    }

    public AbsLocationPageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsLocationPageContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @return the map as it is shown, or null when it can't be drawn
     */
    public abstract Bitmap saveMapAsBitmap();
}
