/*
 * Creates page containers, returning the Tencent map location container for page type 90 and
 * delegating every other type to the base factory.
 */
package com.belrazo.binder.ui.location.tencent.map;

import android.content.Context;

import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.binder.ui.page.PageContainerFactoryBase;

public class PageContainerFactoryImpl extends PageContainerFactoryBase {
    @Override
    public PageContainer create(Context context, int pageType) {
        PageContainer container = null;

        switch (pageType) {
            // location page
            case 90:
                container = new LocationPageContainerImpl(context);
                break;

            default:
                // Any result from the base factory, including null, is returned unchanged.
                container = super.create(context, pageType);
                break;
        }

        return container;
    }
}
