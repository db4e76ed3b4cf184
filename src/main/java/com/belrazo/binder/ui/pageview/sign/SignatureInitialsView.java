package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.ui.base.MvpView;

/**
 * The signature and initials screen as its presenter sees it.
 */
public interface SignatureInitialsView extends MvpView {
    void showInitials(String initials);

    void showSignature(String path);

    void clearSignatureResult(boolean clearSuccess);

    /** The initials and signature are saved: on to signing. */
    void gotoSign();

    void showSomeError();

    void showFileWasDeletedError(String ownerName);
}
