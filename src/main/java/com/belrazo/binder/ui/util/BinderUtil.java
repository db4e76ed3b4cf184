package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.InnerBinder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.IcalFactory;
import com.belrazo.binder.ui.vo.RepeatEntity;
import com.belrazo.sdk.R;

import java.util.List;

public class BinderUtil {

    private BinderUtil() {
    }

    /**
     * The title of a binder (a UserBinder or BinderObject, or the binder of a BinderFeed): its
     * name, or for a nameless conversation the other member's name; "" for anything else.
     */
    public static String getDisplayTitle(Object binder) {
        if (binder instanceof UserBinder) {
            UserBinder userBinder = (UserBinder) binder;
            String name = userBinder.getName();
            if (TextUtils.isEmpty(name) && userBinder.isConversation()) {
                name = UserNameUtil.getActorFullName(getSecondParticipant(userBinder));
            }
            return name == null ? "" : name;
        }
        if (binder instanceof BinderObject) {
            BinderObject binderObject = (BinderObject) binder;
            String name = binderObject.getName();
            if (TextUtils.isEmpty(name)) {
                return getDisplayTitle(binderObject.getUserBinder());
            }
            return name;
        }
        if (binder instanceof BinderFeed) {
            return getDisplayTitle(((BinderFeed) binder).getBinderObject());
        }
        return "";
    }

    /**
     * The first joined member who is not the signed-in user, or null.
     */
    public static BinderMember getSecondParticipant(UserBinder binder) {
        InnerBinder inner = binder == null ? null : binder.getInnerBinder();
        List<BinderMember> members = inner == null ? null : inner.getMembers();
        if (members != null) {
            for (BinderMember member : members) {
                if (member != null && !member.isMyself()) {
                    return member;
                }
            }
        }
        return null;
    }

    /**
     * Whether both are the same binder.
     */
    public static boolean isSameUserBinder(UserBinder a, UserBinder b) {
        return a != null && b != null && a.getBinderId() != null && a.getBinderId().equals(b.getBinderId());
    }

    /**
     * Whether the signed-in user's invitations wait for approval: member approval is on and the
     * user is not the binder's owner.
     */
    public static boolean requestNeedApproval(BinderObject binder) {
        if (binder == null || !binder.isMemberApproveEnabled()) {
            return false;
        }
        BinderMember me = binder.getMyselfInBinder();
        return me == null || !me.isOwner();
    }

    /**
     * When the meet really started: its start time once started, else the scheduled start.
     */
    public static long getMeetRealStartTime(UserBinder meet) {
        long started = meet.getMeetStartTime();
        return started > 0 ? started : meet.getScheduledStartTime();
    }

    /**
     * When the meet really ended: its end time once ended, else the scheduled end.
     */
    public static long getMeetRealEndTime(UserBinder meet) {
        long ended = meet.getMeetEndTime();
        return ended > 0 ? ended : meet.getScheduledEndTime();
    }

    /**
     * The repeat rule in words, e.g. "every 2 weeks", read from the rule's iCal form (FREQ and
     * INTERVAL); "" when it cannot be read.
     */
    public static String getRepeatMeetFrequencyDescription(RepeatEntity repeat) {
        IcalFactory factory = ApplicationDelegate.getInstance().getIcalFactory();
        String rule = repeat == null || factory == null ? null : factory.getProvider().toRRule(repeat);
        if (TextUtils.isEmpty(rule)) {
            return "";
        }
        String freq = null;
        int interval = 1;
        for (String part : rule.replaceFirst("(?i)^RRULE:", "").split(";")) {
            String[] kv = part.split("=", 2);
            if (kv.length != 2) {
                continue;
            }
            if ("FREQ".equalsIgnoreCase(kv[0])) {
                freq = kv[1].toUpperCase();
            } else if ("INTERVAL".equalsIgnoreCase(kv[0])) {
                try {
                    interval = Math.max(1, Integer.parseInt(kv[1].trim()));
                } catch (NumberFormatException e) {
                    interval = 1;
                }
            }
        }
        int plural;
        if ("DAILY".equals(freq)) {
            plural = R.plurals.util_repeat_days;
        } else if ("WEEKLY".equals(freq)) {
            plural = R.plurals.util_repeat_weeks;
        } else if ("MONTHLY".equals(freq)) {
            plural = R.plurals.util_repeat_months;
        } else if ("YEARLY".equals(freq)) {
            plural = R.plurals.util_repeat_years;
        } else {
            return "";
        }
        return ApplicationDelegate.getQuantityString(plural, interval, interval);
    }

    /**
     * The line a to-do's activity list shows for the feed, e.g. "Jane completed".
     */
    public static String getTodoActivityDescription(BinderFeed feed) {
        if (feed == null) {
            return "";
        }
        String description = BinderFlowUtil.getOperationInfo(feed);
        if (TextUtils.isEmpty(description)) {
            description = BinderFeedUtil.getFullFeedContent(feed);
        }
        return description == null ? "" : description;
    }
}
