/*
 * Fills a mention-suggestion adapter from binder members and bots, and maps the mentions typed
 * into a message back to user ids. addBinderMembers clears the adapter and refills it, putting
 * each team row before that team's members and leaving out the current user. addBots only appends,
 * so calling it before addBinderMembers would let the clear drop the bots. getMentionedUserIds
 * walks the same kinds of objects and matches each one's "@" plus display name against the text.
 * Both fill methods remove null entries from the list they are given.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MentionedPeopleUtil {
    public final static String TAG = "MentionedPeopleUtil";

    /**
     * Notifications are switched off for the batch, and a single notifyDataSetChanged is sent at
     * the end. A null or empty list returns before clear, so the adapter keeps its old rows.
     * Example: members [team T with A, me, B; user C; me] give the rows T, A, B, C.
     */
    public static void addBinderMembers(MentionedPeopleAdapter adapter, List<BinderMember> memberList) {
        if(adapter != null) {
            if (memberList != null && !memberList.isEmpty()) {
                ((FilterableArrayAdapter) adapter).setNotifyOnChange(false);

                ((FilterableArrayAdapter) adapter).clear();

                Iterator<BinderMember> memberIterator = memberList.iterator();
                while (memberIterator.hasNext()) {
                    BinderMember member = memberIterator.next();
                    if(member == null) {
                        // Iterator.remove changes the caller's list itself, and it throws
                        // UnsupportedOperationException if that list cannot be modified.
                        memberIterator.remove();
                        continue;
                    }

                    // The team row is added first and its members right after it; the current user
                    // is filtered out of teams and single members alike.
                    if (member.isTeam()) {
                        adapter.add(member);

                        UserTeam team = member.getTeam();
                        if (team != null) {
                            List<TeamMember> teamMemberList = team.getMembers();
                            if (teamMemberList != null) {
                                for (TeamMember teamMember : teamMemberList) {
                                    if (teamMember != null && !teamMember.isMyself()) {
                                        adapter.add(teamMember);
                                    }
                                }
                            }
                        }
                    } else {
                        if (!member.isMyself()) {
                            adapter.add(member);
                        }
                    }
                }

                ((FilterableArrayAdapter) adapter).notifyDataSetChanged();
            }
        } else {
            Log.e(TAG, "reloadBinderMembers(), adapter is null");
        }
    }

    /**
     * Appends the non-null bots after the rows already in the adapter and never clears them.
     */
    public static void addBots(MentionedPeopleAdapter adapter, List<Bot> botList) {
        if(adapter != null) {
            if(botList != null && !botList.isEmpty()) {
                ((FilterableArrayAdapter) adapter).setNotifyOnChange(false);

                Iterator<Bot> botIterator = botList.iterator();
                while(botIterator.hasNext()) {
                    Bot bot = botIterator.next();
                    if(bot == null) {
                        botIterator.remove();
                        continue;
                    }
                    adapter.add(bot);
                }

                ((FilterableArrayAdapter) adapter).notifyDataSetChanged();
            }
        } else {
            Log.e(TAG, "reloadBots(), adapter is null");
        }
    }

    public static List<String> getMentionedUserIds(String content, ArrayList mentionedPeoples) {
        List<String> ids = new ArrayList<>();
        if(mentionedPeoples != null && !mentionedPeoples.isEmpty()) {
            for (int i = 0; i < mentionedPeoples.size(); i++) {
                Object object = mentionedPeoples.get(i);

                if(object instanceof BinderMember) {
                    BinderMember member = (BinderMember) object;
                    String memberName = "@" + UserNameUtil.getDisplayName((UserObject) member);
                    if(content.contains(memberName)) {
                        if(member.isTeam()) {
                            UserTeam team = member.getTeam();
                            if(team != null) {
                                List<TeamMember> teamMembers = team.getMembers();
                                if(teamMembers != null) {
                                    for (TeamMember teamMember : teamMembers) {
                                        if(teamMember != null && !teamMember.isMyself()) {
                                            ids.add(teamMember.getUserId());
                                        }
                                    }
                                }
                            }
                        }else {
                            ids.add(member.getUserId());
                        }
                    }
                } else if(object instanceof TeamMember) {
                    TeamMember teamMember = (TeamMember) object;
                    String memberName = "@" + UserNameUtil.getDisplayName((UserObject) teamMember);
                    if(content.contains(memberName)) {
                        ids.add(teamMember.getUserId());
                    }
                }
            }
        }

        return ids;
    }
}
