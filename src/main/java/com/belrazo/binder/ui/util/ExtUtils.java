package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.sdk.R;

import java.util.Objects;

/**
 * External users: members from outside the signed-in user's organisation.
 */
public class ExtUtils {

    private ExtUtils() {
    }

    /**
     * Whether the member gets the "external" mark: the mark is enabled, the signed-in user belongs
     * to an organisation, and the member is someone else outside it.
     */
    public static boolean canShowExtIndicator(BinderMember member) {
        if (member == null || member.isMyself() || !Flaggr.getInstance().isEnabled(R.bool.enable_external_indicator)) {
            return false;
        }
        MyProfileInteractor profile = MyProfileInteractorImpl.getInstance();
        return profile.isOrgMember() && !Objects.equals(member.getOrgId(), profile.getOrgId());
    }
}
