package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Me;

/** The signed-in user's profile: who it is, its organisation, signature and initials, and SIP set-up. */
public interface MyProfileInteractor {

    Me getCurrentUser();

    String getOrgId();

    boolean isOrgMember();

    /** Whether the user has a delegate who acts for the user as binder owner. */
    boolean hasDelegate();

    String getInitialsText();

    void updateUserInitials(String initials, Interactor.Callback<Void> callback);

    /** The local file of the user's signature, or null when the user has none. */
    String getSignature();

    void downloadUserSignature(EntityBase.OnDownloadListener listener);

    /** Sets the user's signature to the picture in the local file signaturePath. */
    void updateUserSignature(String signaturePath, Interactor.Callback<Void> callback);

    void clearUserSignature(Interactor.Callback<Void> callback);

    /** The user's SIP configuration as the server gives it (JSON), or null. */
    String getSIPConfiguration();
}
