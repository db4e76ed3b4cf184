/*
 * Renders a list of bot members in which one shared sentinel entry, mock_add, stands for an "add
 * bot" action row. newView checks by identity whether the item at a position is that sentinel and
 * picks the layout from that. It stores a ViewHolder as the view's tag, and bindView reads the tag
 * back and fills only the fields that layout has.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

public class BotsAdapter extends EnhancedArrayAdapter<BinderMember> {
    /**
     * Compared with == rather than equals, so only this exact instance is treated as the add row;
     * a separately constructed BinderMember never is.
     */
    public static final BinderMember mock_add = new BinderMember();

    public BotsAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();

        final BinderMember user = getItem(position);
        holder.mUserTag = user;
        // The add-row holder has only mAddBotTv set and its other fields are null, so this branch
        // must not touch them.
        if (user == mock_add) {
            holder.mAddBotTv.setText(R.string.add_bot);
        } else {
            holder.mIconIv.setBorderWidth(2);
            holder.mIconIv.setAvatarPicture2x(user.getPicture2x(), UserNameUtil.getInitials(user.getName(), ""));
            // Disabled bots are dimmed to 20% opacity and their name goes through the disabled
            // format string. Enabled ones are reset to full opacity, which matters when a holder
            // last showed a disabled bot.
            if (user.isDisabled()) {
                holder.mIconIv.setAlpha(0.2F);
                holder.mBotNameTv.setAlpha(0.2F);
                holder.mBotNameTv.setText(String.format(context.getResources().getString(R.string.disabled), user.getName()));
            } else {
                holder.mIconIv.setAlpha(1.0F);
                holder.mBotNameTv.setAlpha(1.0F);
                holder.mBotNameTv.setText(user.getName());
            }
            // Hides the divider under the final row only; with 4 items, position 3 hides it and
            // positions 0 to 2 show it.
            if (position == getCount() - 1) {
                holder.mDivideLineView.setVisibility(View.GONE);
            } else {
                holder.mDivideLineView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int itemViewType) {
        View view;
        ViewHolder holder = new ViewHolder();
        if (getItem(position) == mock_add) {
            view = View.inflate(context, R.layout.row_invited_members_action_bar, null);
            holder.mAddBotTv = (TextView) view.findViewById(R.id.tv_title);
            view.setTag(holder);
        } else {
            view = View.inflate(context, R.layout.row_bot_members_for_settings, null);
            holder.mIconIv = (MXAvatarImageView) view.findViewById(R.id.iv_bot_avatar);
            holder.mBotNameTv = (TextView) view.findViewById(R.id.tv_bot_name);
            holder.mDivideLineView = view.findViewById(R.id.view_divide_line);
            view.setTag(holder);
        }

        return view;
    }

    /**
     * Takes the result of indexOf on the backing list, so -1 when the member is not present.
     */
    public int getItemPosition(final BinderMember user) {
        return mObjects.indexOf(user);
    }

    public static class ViewHolder {
        public MXAvatarImageView mIconIv;
        public TextView mBotNameTv;
        public TextView mAddBotTv;
        public BinderMember mUserTag;
        public View mDivideLineView;
    }
}
