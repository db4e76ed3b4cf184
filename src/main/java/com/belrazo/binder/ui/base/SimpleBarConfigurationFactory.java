package com.belrazo.binder.ui.base;

/**
 * A screen that sets up the bar of the container it is shown in.
 */
public interface SimpleBarConfigurationFactory {

    /**
     * @param isRoot true when the screen is the first one of its container
     */
    SimpleBarConfiguration getBarConfiguration(boolean isRoot);
}
