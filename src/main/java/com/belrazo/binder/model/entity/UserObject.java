package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponseData;

import org.apache.commons.lang3.StringUtils;

/**
 * A user: the user's own record (object {@link MxBinderSdk#USERS}, item id = user id), or an item
 * that names a user under "user_id" (a binder or team member). Names, e-mail and pictures are read
 * from the user's record: "first_name", "last_name", "name", "email", "picture", "picture2x",
 * "picture4x", "phone_number", "subtitle", "org_id", "org_name", "job_title", "login_type", "online", "disabled".
 * The anonymous e-mail, initials and sign field colours are set by the signing screens only.
 */
public class UserObject extends EntityBase {
    private String mAnonymousEmail;
    private boolean mAnonymousUser;
    private String mInitials;
    private int mSignFieldColor;
    private int mSignFieldHandlerColor;

    public String getUserId() {
        return MxBinderSdk.USERS.equals(mObjectId) ? mId : getString("user_id");
    }

    /** The user's own record. */
    protected JsonResponseData user() {
        return read(MxBinderSdk.USERS, getUserId()).getDatas();
    }

    public String getFirstName() {
        return user().stringValueWithKey("first_name");
    }

    public String getLastName() {
        return user().stringValueWithKey("last_name");
    }

    public String getName() {
        JsonResponseData user = user();
        String name = user.stringValueWithKey("name");
        return name != null ? name : CoreStringUtil.getFullName(user.stringValueWithKey("first_name"),
                user.stringValueWithKey("last_name"), user.stringValueWithKey("email"), "");
    }

    public String getEmail() {
        return user().stringValueWithKey("email");
    }

    public String getPhoneNumber() {
        return user().stringValueWithKey("phone_number");
    }

    public String getPicture() {
        return user().stringValueWithKey("picture");
    }

    public String getPicture2x() {
        return user().stringValueWithKey("picture2x");
    }

    public String getPicture4x() {
        return user().stringValueWithKey("picture4x");
    }

    /** The user's subtitle; empty when none is set, as the server gives an unset text. */
    public String getSubtitle() {
        return StringUtils.defaultString(user().stringValueWithKey("subtitle"));
    }

    public boolean isDisabled() {
        return user().booleanValueWithKey("disabled");
    }

    public boolean isMyself() {
        String userId = getUserId();
        return userId != null && userId.equals(myUserId());
    }

    public String getAnonymousEmail() {
        return mAnonymousEmail;
    }

    public void setAnonymousEmail(String email) {
        mAnonymousEmail = email;
    }

    public void setAnonymousUser(boolean anonymous) {
        mAnonymousUser = anonymous;
    }

    public void setInitials(String initials) {
        mInitials = initials;
    }

    public void setSignFieldColor(int color) {
        mSignFieldColor = color;
    }

    public void setSignFieldHandlerColor(int color) {
        mSignFieldHandlerColor = color;
    }
}
