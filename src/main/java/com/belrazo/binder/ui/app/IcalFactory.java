package com.belrazo.binder.ui.app;

/**
 * Given by the host to translate the repeat rules of scheduled meets.
 */
public interface IcalFactory {

    /**
     * @return the provider that reads and writes repeat rules
     */
    IcalProvider getProvider();
}
