/*
 * Binds business-group members into people_list_item rows for picking bots. newView inflates the
 * row, caches its child views in a ListItemHolder stored as the tag, and registers the view with
 * ImageRecycler. bindView then fills the name, avatar, checkbox and a subtitle built from the
 * member. The chatWithBot flag, set through setChatWithBot, decides whether checkboxes show.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

/**
 * Adapter for invite bot list.
 */
public class BotsListAdapter extends FilterableArrayAdapter<BizGroupMember> {

    /**
     * Read on each bind, so a change applies to rows bound after the call.
     */
    private boolean chatWithBot = false;

    public BotsListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        final BizGroupMember user = getItem(position);
        final ListItemHolder holder = (ListItemHolder) view.getTag();
        holder.catalogView.setVisibility(View.GONE);
        holder.titleView.setText(user.getName());
        holder.avatarView.setShapeType(0);
        holder.avatarView.setAvatarPicture2x(user.getPicture2x(), UserNameUtil.getInitials(user));
        // Always hide call button
        holder.callButton.setVisibility(View.GONE);
        // Hide check box with chat with bot.
        if (chatWithBot) {
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
        }

        // The checked state is applied even when the checkbox is hidden, so it stays in step with
        // the member if the flag is later turned off.
        holder.checkBox.setChecked(user.isChecked());
        // org and job title as subText, email as fallback
        String subtitleText = null;
        // The status view is hidden on every bind, even though newView gives it the Pending text.
        holder.statusView.setVisibility(View.GONE);

        String org = user.getOrgName();
        String role = user.getJobTitle();
        // The subtitle falls back in order: org and job title joined with " | " when both are
        // present, then whichever one is present, then the email. For example, org "Sales" with
        // role "Lead" gives "Sales | Lead", while an empty org and role give the email.
        if (!TextUtils.isEmpty(org) && !TextUtils.isEmpty(role)) {
            subtitleText = String.format("%s | %s", org, role);
        } else if (!TextUtils.isEmpty(org)) {
            subtitleText = org;
        } else if (!TextUtils.isEmpty(role)) {
            subtitleText = role;
        } else {
            subtitleText = user.getEmail();
        }

        // When the chosen text is null or empty, including an empty email, the subtitle line is
        // hidden rather than left blank.
        if (!TextUtils.isEmpty(subtitleText)) {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(subtitleText);
        } else {
            holder.subtitleView.setVisibility(View.GONE);
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent,
                           int viewType) {
        final ListItemHolder holder = new ListItemHolder();
        View view = LayoutInflater.from(context).inflate(
                R.layout.people_list_item, null);
        holder.catalogView = (TextView) view.findViewById(R.id.catalog);
        holder.titleView = (TextView) view.findViewById(R.id.tv_title);
        holder.subtitleView = (TextView) view.findViewById(R.id.tv_subtitle);
        holder.avatarView = (MXAvatarImageView) view.findViewById(R.id.user_avatar);
        holder.callButton = (ImageButton) view.findViewById(R.id.btn_call);
        holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        holder.statusView = (TextView) view.findViewById(R.id.tv_status);
        holder.statusView.setText(R.string.Pending);

        // Registers the new row with ImageRecycler under this adapter before the holder is
        // attached as the tag.
        ImageRecycler.addAdapterView(this, view);

        view.setTag(holder);
        return view;
    }


    private class ListItemHolder {
        TextView catalogView;
        TextView titleView;
        TextView subtitleView;
        MXAvatarImageView avatarView;
        ImageButton callButton;
        CheckBox checkBox;
        TextView statusView;
    }

    public void setChatWithBot(boolean chatWithBot) {
        this.chatWithBot = chatWithBot;
    }
}
