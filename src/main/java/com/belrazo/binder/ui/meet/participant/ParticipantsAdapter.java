/*
 * Sorts session rosters into two fixed lists, joined at index 0 and everyone else at index 1. The
 * lists are shown through GroupedRecyclerViewAdapter with a header for each non-empty group and no
 * footers. setParticipants rebuilds both lists and then refreshes the whole list.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.widget.TextView;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.impl.UserImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The participants of a meet in two groups: joined, then invited (not answered yet).
 */
public class ParticipantsAdapter extends GroupedRecyclerViewAdapter {
    /**
     * Always exactly two groups, created in the constructor; the group's index picks its header
     * title.
     */
    private final List<List<SessionRoster>> groups = new ArrayList<>();

    public ParticipantsAdapter(Context context) {
        super(context);
        groups.add(new ArrayList<SessionRoster>());
        groups.add(new ArrayList<SessionRoster>());
    }

    public void setParticipants(List<SessionRoster> rosters) {
        groups.get(0).clear();
        groups.get(1).clear();
        for (SessionRoster roster : rosters) {
            // Any invite state other than JOINED lands in group 1, under the Invited header.
            groups.get(roster.getInvitedState() == SessionRoster.InviteState.JOINED ? 0 : 1).add(roster);
        }
        changeDataSet();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).size();
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        // An empty group shows no header, so with nobody invited the list holds only the Joined
        // header and its rows.
        return !groups.get(groupPosition).isEmpty();
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return R.layout.row_meet_participant_header;
    }

    @Override
    public int getFooterLayout(int viewType) {
        // Never inflated, since hasFooter is always false.
        return 0;
    }

    @Override
    public int getChildLayout(int viewType) {
        return R.layout.row_meet_participant;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        ((TextView) holder.get(R.id.meet_participant_group)).setText(groupPosition == 0 ? R.string.Joined : R.string.Invited);
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {
    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        // The displayed name comes from wrapping the roster in a UserImpl and reading its user
        // object.
        SessionRoster roster = groups.get(groupPosition).get(childPosition);
        ((TextView) holder.get(R.id.meet_participant_name)).setText(new UserImpl(roster).getUserObject().getName());
    }
}
