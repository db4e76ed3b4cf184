package com.belrazo.binder.ui.flaggr;

/**
 * The flag may not be changed at run time.
 */
public class FlagNotOverridableException extends RuntimeException {
    public FlagNotOverridableException(int resourceId) {
        super("Flag 0x" + Integer.toHexString(resourceId) + " is not overridable");
    }
}
