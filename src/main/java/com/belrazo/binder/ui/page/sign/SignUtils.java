package com.belrazo.binder.ui.page.sign;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.SignatureFile;

/**
 * Helpers for e-sign documents.
 */
public final class SignUtils {
    private SignUtils() {
    }

    /** The name of the feed's signature file, or the name the feed kept when the file is gone. */
    public static String getSignatureFileName(BinderFeed feed) {
        SignatureFile file = feed.getSignatureFile();
        String name = file == null ? null : file.getName();
        return name == null || name.isEmpty() ? feed.getFeedSignatureFileName() : name;
    }

    /** Whether an element of this type is a sign field: signature 60, initials 70, date 80, text 90, checkbox 100. */
    public static boolean isSignElement(int elementType) {
        return elementType >= 60 && elementType <= 100 && elementType % 10 == 0;
    }
}
