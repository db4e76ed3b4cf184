package com.belrazo.binder.model.util;

import com.belrazo.binder.model.entity.BinderMember;

import java.util.ArrayList;
import java.util.List;

/** Leaves the bots (login type 100) out of member lists. */
public final class FilterBotUtil {

    private FilterBotUtil() {
    }

    /** A new list of the members that are not bots; null for null. */
    public static List<BinderMember> filterBotMembers(List<BinderMember> members) {
        if (members == null) {
            return null;
        }
        List<BinderMember> people = new ArrayList<>();
        for (BinderMember member : members) {
            if (member == null || member.getLoginType() != 100) {
                people.add(member);
            }
        }
        return people;
    }
}
