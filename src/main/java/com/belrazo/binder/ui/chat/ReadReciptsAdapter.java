/*
 * Shows a feed's read statuses as two grouped lists on top of GroupedRecyclerViewAdapter, with
 * read at group 0 and unread at group 1. setReadStatuses stores the list and splits it into
 * groups. onUserEnterBinder changes one member's timestamp in that same list, then rebuilds the
 * groups and calls changeDataSet. The group positions drive the header icon tint, the child view
 * type and whether a time is shown, so that order must be kept.
 */
package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.meet.participant.BaseViewHolder;
import com.belrazo.binder.ui.meet.participant.GroupedRecyclerViewAdapter;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class ReadReciptsAdapter extends GroupedRecyclerViewAdapter {
    /**
     * Holds exactly two groups after any buildGroups call, and none before the first one, so
     * getGroupCount starts at 0.
     */
    private List<ReadReceiptGroup> groups = new ArrayList<ReadReceiptGroup>();
    /**
     * Kept as given; onUserEnterBinder changes the timestamps of its elements in place.
     */
    private List<BinderInteractor.ReadStatus> readStatuses;


    public ReadReciptsAdapter(Context context) {
        super(context);
    }

    /**
     * A status counts as read only when its timestamp is above 0. For example, timestamps [5, 0,
     * -1] give read [5] and unread [0, -1]. The groups share the same ReadStatus objects as
     * readStatuses.
     */
    private void buildGroups() {
        groups.clear();
        List<BinderInteractor.ReadStatus> readList = new ArrayList<BinderInteractor.ReadStatus>();
        List<BinderInteractor.ReadStatus> unreadList = new ArrayList<BinderInteractor.ReadStatus>();
        // A null or empty input still yields two empty groups, so positions 0 and 1 keep their
        // meaning and no headers show.
        if (null == readStatuses || readStatuses.size() <= 0) {
            ReadReceiptGroup readGroup = new ReadReceiptGroup(
                    ApplicationDelegate.getString(R.string.Read_by), readList);
            ReadReceiptGroup unreadGroup = new ReadReceiptGroup(
                    ApplicationDelegate.getString(R.string.Unread), unreadList);
            groups.add(readGroup);
            groups.add(unreadGroup);
            return;
        }
        for (BinderInteractor.ReadStatus status : readStatuses) {
            if (status.timestamp > 0) {
                readList.add(status);
            } else {
                unreadList.add(status);
            }
        }
        ReadReceiptGroup readGroup = new ReadReceiptGroup(ApplicationDelegate.getString(R.string.Read_by),
                readList);
        ReadReceiptGroup unreadGroup = new ReadReceiptGroup(ApplicationDelegate.getString(R.string.Unread),
                unreadList);

        groups.add(readGroup);
        groups.add(unreadGroup);
        return;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<BinderInteractor.ReadStatus> statuses = groups.get(groupPosition).getStatuses();
        return null == statuses ? 0 : statuses.size();
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        // An empty group also has zero children, so with no header it takes up no rows at all.
        if (groups.get(groupPosition).getStatuses().size() == 0) {
            return false;
        }
        return true;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return R.layout.row_read_receipts_header;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return 0;
    }

    @Override
    public int getChildLayout(int viewType) {
        return R.layout.row_read_receipts_child;
    }

    @Override
    public int getChildViewType(int groupPosition, int childPosition) {
        // Type 1 marks read rows and type 2 unread rows; onBindChildViewHolder shows a time only
        // for type 1.
        if (groupPosition == 0) {
            return 1;
        }
        if (groupPosition == 1) {
            return 2;
        }
        return super.getChildViewType(groupPosition, childPosition);
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        ReadReceiptGroup readReceiptGroup = groups.get(groupPosition);
        ImageView iconImageView = (ImageView) holder.get(R.id.read_receipts_header_icon);
        TextView groupTitleTextView = (TextView) holder.get(R.id.read_receipts_header_name);
        if (null != groupTitleTextView) {
            groupTitleTextView.setText(readReceiptGroup.getTitle());
        }

        if (null != iconImageView) {
            iconImageView.setImageResource(R.drawable.unread_status);
            // The read header takes the branding tint. The unread header multiplies by black and
            // adds grey, which turns every icon pixel that same grey.
            if (groupPosition == 0) {
                iconImageView.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
            } else {
                LightingColorFilter cf = new LightingColorFilter(Color.BLACK,
                        ApplicationDelegate.getColor(R.color.mxGrey60));
                iconImageView.setColorFilter(cf);
            }
        }
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        // childPosition must be within this group's statuses, which getChildrenCount guarantees
        // for rows the parent class creates.
        BinderInteractor.ReadStatus status = groups.get(groupPosition).getStatuses().get(childPosition);
        BinderMember item = status.member;
        MXAvatarImageView avatarView = (MXAvatarImageView) holder.get(R.id.read_receipts_avatar);
        avatarView.setAvatarPicture2x(item.getPicture2x(),
                UserNameUtil.getInitials(item.getFirstName(), item.getLastName()));

        TextView txtDisplayName = (TextView) holder.get(R.id.read_receipts_name);
        txtDisplayName.setText(item.getName());

        TextView timeTextView = (TextView) holder.get(R.id.read_receipts_time);
        if (getChildViewType(groupPosition, childPosition) == 1) {
            timeTextView.setVisibility(View.VISIBLE);
            // exacttime chooses between a clock time and a days-ago label measured from the
            // current time.
            if (status.exacttime) {
                timeTextView.setText(DateFormatUtil.formatTime(status.timestamp));
            } else {
                timeTextView.setText(DateFormatUtil.formatDaysAgo(System.currentTimeMillis(), status.timestamp));
            }
        } else {
            timeTextView.setVisibility(View.GONE);
        }
    }

    /**
     * set read statuses
     */
    public void setReadStatuses(List<BinderInteractor.ReadStatus> statuses) {
        readStatuses = statuses;
        buildGroups();
    }

    /**
     * When user view this feed, we will get notification, we should update read status
     */
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
        // Members are matched by id. An unchanged timestamp returns early with no redraw. A status
        // whose member is not in the list is never added, but the groups are still rebuilt and
        // redrawn.
        if (null != readStatuses && readStatuses.size() > 0) {
            for (BinderInteractor.ReadStatus readStatus2 : readStatuses) {
                if (readStatus2.member.getId().equals(readStatus.member.getId())) {
                    if (readStatus2.timestamp == readStatus.timestamp) {
                        return;
                    }
                    readStatus2.timestamp = readStatus.timestamp;
                    break;
                }
            }
        }

        // The rebuild is needed because the split depends on timestamp. For example, a member
        // going from 0 to 12 moves from the unread group to the read group.
        buildGroups();
        changeDataSet();
    }

    /**
     * Pairs a header title with the list of statuses it covers, held by reference rather than
     * copied.
     */
    class ReadReceiptGroup {
        private String title;
        private List<BinderInteractor.ReadStatus> statuses;

        public ReadReceiptGroup(String title, List<BinderInteractor.ReadStatus> statuses) {
            this.title = title;
            this.statuses = statuses;
        }

        public String getTitle() {
            return title;
        }

        public List<BinderInteractor.ReadStatus> getStatuses() {
            return statuses;
        }
    }
}
