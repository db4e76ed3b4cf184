package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Keeps the signer's initials and signature for a signature file.
 */
public interface SignatureInitialsPresenter extends MvpPresenter<SignatureInitialsView, SignatureFile> {
    String getInitials();

    void createInitials(String initials, boolean anonymous);

    /** Shows the user's signature on the view. */
    void getSignaturePath();

    void createSignature(String signature);

    /** Hears the binder's signature files (the file's deletion). */
    void setsSignatureFileCallback(BinderObject binder);

    void clearSignature();

    void updateSigneeSignature(String signature);
}
