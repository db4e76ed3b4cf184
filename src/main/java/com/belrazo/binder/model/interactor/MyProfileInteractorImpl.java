/*
 * Reads the signed-in user's item in MxBinderSdk.USERS anew on each getter call and writes
 * initials and signature back to that same item. Getters go through me(), which stands in an empty
 * record when no one is signed in or the item cannot be read. Writers go through setMine, which
 * checks sign-in, then updates, then answers. One shared instance serves every caller, and the
 * class keeps no state of its own.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.Collections;

/**
 * Reads and writes the signed-in user's record: "org_id", "has_delegate", "initials_text",
 * "signature" (the local file of the signature picture) and "sip_configuration".
 */
public class MyProfileInteractorImpl extends InteractorBase implements MyProfileInteractor {
    /**
     * This is the sole instance, and the class has no other fields, so nothing is kept between
     * calls.
     */
    private static final MyProfileInteractorImpl INSTANCE = new MyProfileInteractorImpl();

    public static MyProfileInteractor getInstance() {
        return INSTANCE;
    }

    /**
     * Falls back to an empty JsonResponseData rather than null, so the getters can read keys
     * without a null check.
     */
    private static JsonResponseData me() {
        String userId = myUserId();
        JsonResponseData me = userId == null ? null : read(MxBinderSdk.USERS, userId);
        return me != null ? me : new JsonResponseData(Collections.<String, Object>emptyMap());
    }

    @Override
    public Me getCurrentUser() {
        // Only builds a reference from myUserId; it does not read the user item.
        return EntityBase.ref(MxBinderSdk.USERS, myUserId(), Me.class);
    }

    @Override
    public String getOrgId() {
        return me().stringValueWithKey("org_id");
    }

    @Override
    public boolean isOrgMember() {
        // Membership rests solely on "org_id" being present, and each call reads the user item
        // again through getOrgId.
        return getOrgId() != null;
    }

    @Override
    public boolean hasDelegate() {
        return me().booleanValueWithKey("has_delegate");
    }

    @Override
    public String getInitialsText() {
        return me().stringValueWithKey("initials_text");
    }

    @Override
    public void updateUserInitials(String initials, Interactor.Callback<Void> callback) {
        setMine(callback, "initials_text", initials);
    }

    @Override
    public String getSignature() {
        return me().stringValueWithKey("signature");
    }

    @Override
    public void downloadUserSignature(EntityBase.OnDownloadListener listener) {
        // Nothing is fetched here: the stored local path is handed to the listener at once, on the
        // caller's thread.
        String path = getSignature();
        if (path != null) {
            listener.onComplete(myUserId(), path);
        } else {
            listener.onError(myUserId(), MxBinderSdk.ERROR_NOT_FOUND, "no signature");
        }
    }

    @Override
    public void updateUserSignature(String signaturePath, Interactor.Callback<Void> callback) {
        setMine(callback, "signature", signaturePath);
    }

    @Override
    public void clearUserSignature(Interactor.Callback<Void> callback) {
        // Writes null under "signature" through the same route updateUserSignature takes.
        setMine(callback, "signature", null);
    }

    @Override
    public String getSIPConfiguration() {
        return me().stringValueWithKey("sip_configuration");
    }

    /**
     * props are key, value pairs as update takes them; the sign-in check comes first, and done is
     * called only when update returns true.
     */
    private static void setMine(Interactor.Callback<Void> callback, Object... props) {
        if (!UserBindersInteractorImpl.notSignedIn(callback) && update(MxBinderSdk.USERS, myUserId(), callback, props)) {
            done(callback, null);
        }
    }
}
