package com.belrazo.binder.ui.page;

import android.content.Context;

import com.belrazo.binder.ui.location.google.map.LocationPageContainerImpl;

/**
 * Makes the view of a page by its type. A location page (90) gets a Google map; a factory for
 * another map overrides create for that type.
 */
public class PageContainerFactoryBase {

    /**
     * @return the view for a page of the type, or null for a type it has no view for
     */
    public PageContainer create(Context context, int pageType) {
        if (pageType == 90) {
            return new LocationPageContainerImpl(context);
        }
        return null;
    }
}
