package com.belrazo.sdk.common;

/**
 * What every controller of the SDK's screens has.
 */
public interface BaseController {
    /**
     * Releases the controller: its screen no longer finds it and its listeners are dropped.
     */
    void cleanup();
}
