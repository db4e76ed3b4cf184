package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.provider.LocationServiceProvider;

/**
 * Given by the host to put a map and the device location into the location screen.
 */
public interface LocationServiceFactory {

    /**
     * @return a new provider for one location screen
     */
    LocationServiceProvider getLocationProvider();
}
