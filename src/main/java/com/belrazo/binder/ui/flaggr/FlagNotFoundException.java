package com.belrazo.binder.ui.flaggr;

/**
 * No bool resource of the given name holds a flag.
 */
public class FlagNotFoundException extends RuntimeException {
    public FlagNotFoundException(String name) {
        super("No flag named " + name);
    }
}
