package com.belrazo.binder.model.vo;

/**
 * What a role may do in a binder, as a bit mask (the defaults: owner 16380, editor 16364, viewer
 * 12288). Bit 2 (4) allows annotating pages, bit 12 (4096) signing files.
 */
public class BinderMemberPrivileges {
    public static final long ANNOTATE = 1L << 2;
    public static final long SIGN_FILE = 1L << 12;

    private final long mask;

    public BinderMemberPrivileges(long mask) {
        this.mask = mask;
    }

    public boolean canAnnotate() {
        return (mask & ANNOTATE) != 0;
    }

    public boolean canSignFile() {
        return (mask & SIGN_FILE) != 0;
    }
}
