/*
 * Shows a searchable list of signer candidates in a RecyclerView and records which ones the user
 * picks. The caller supplies the full list with setUserObjects, and running getFilter with the
 * typed text builds filteredUsers, which onBindViewHolder renders and getItemCount sizes. Each
 * click reports a user to the listener and adds it to selectedUsers, and later filter passes leave
 * selected users out. An empty query shows only an entry for the current user until that user has
 * been picked. A non-empty query always ends with a blank entry that offers the typed text as an
 * email address.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.drawable.SignerCircleCrop;
import com.belrazo.binder.ui.drawable.SignerCirclePlaceholder;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectSignerFilterAdapter extends RecyclerView.Adapter<SelectSignerFilterAdapter.SignerViewHolder> implements Filterable {

    /**
     * Full candidate list, replaced by reference in setUserObjects; filtering reads it and
     * findUserByEmail searches it.
     */
    private List<UserObject> users = new ArrayList<>();
    /**
     * Rows currently shown; publishResults swaps in a new list rather than editing this one in
     * place.
     */
    private List<UserObject> filteredUsers = new ArrayList<>();
    /**
     * Users already picked through clicks. isNotSelected checks it so that picked users drop out
     * of later results, and removeSelectSignee takes entries out again.
     */
    private List<UserObject> selectedUsers = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    /**
     * Held for the whole of performFiltering, so filter passes from any of the Filter objects run
     * one at a time.
     */
    private Object lock = new Object();
    /**
     * Query text from the last published filter pass. Binding and clicks use it for the blank
     * email row and to decide when to show the add-yourself row.
     */
    private String filterText;
    /**
     * Whether the current user has been picked; while true, an empty query produces no rows at
     * all. Within this adapter it is only ever set to true.
     */
    private boolean added;

    /**
     * Takes the list by reference and does not refresh the display, so new users appear only after
     * the next filter pass.
     */
    public void setUserObjects(List<UserObject> users) {
        this.users = users;
    }

    public interface OnItemClickListener {
        void onItemClick(UserObject user, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @NonNull
    @Override
    public SignerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the application context; attachToRoot is false because the RecyclerView
        // adds the row itself.
        View view = LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.select_signer_fiter_item, parent, false);
        SignerViewHolder holder = new SignerViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull SignerViewHolder holder, final int position) {
        // Rows are chosen in priority order: the add-yourself row, then the blank email row for a
        // nameless entry, then a normal named user.
        final UserObject user = filteredUsers.get(position);
        if (user != null) {
            // Only reached with an empty query, where the filter puts the current user alone in
            // the list.
            if (user.isMyself() && TextUtils.isEmpty(filterText)) {
                holder.name.setTextColor(ApplicationDelegate.getColor(R.color.mx_dial_in_number));
                holder.name.setText(ApplicationDelegate.getString(R.string.Add_Yourself));
                holder.icon.setImageResource(R.drawable.placeholder_image);
                holder.email.setVisibility(View.GONE);
            } else if (TextUtils.isEmpty(user.getName())) {
                holder.email.setVisibility(View.GONE);
                if (StringUtils.isValidEmail(filterText)) {
                    holder.name.setTextColor(ApplicationDelegate.getColor(R.color.mx_dial_in_number));
                    holder.icon.setImageResource(R.drawable.placeholder_image_enabled);
                    holder.name.setText(filterText);
                } else {
                    holder.name.setTextColor(ApplicationDelegate.getColor(R.color.transaction_step_disabled));
                    holder.name.setText(ApplicationDelegate.getString(R.string.Email) + ":" + filterText);
                    holder.icon.setImageResource(R.drawable.placeholder_image_disabled);
                }
            } else {
                holder.name.setTextColor(ApplicationDelegate.getColor(R.color.flow_todo_title_enable));
                String userName;
                // The current user keeps a normal row when found by a search, with the Me string
                // added in parentheses after the name.
                if (user.isMyself()) {
                    userName = user.getName() + "(" + ApplicationDelegate.getString(R.string.Me) + ")";
                } else {
                    userName = user.getName();
                }
                holder.name.setText(userName);
                if (!TextUtils.isEmpty(user.getEmail())) {
                    holder.email.setVisibility(View.VISIBLE);
                    holder.email.setText(user.getEmail());
                } else {
                    holder.email.setVisibility(View.GONE);
                }
                // Loads the 2x picture with disk caching off, centred and cropped to a bordered
                // circle. While loading, or if the load fails, an initials circle with the same
                // border and background colours is shown instead.
                DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder()
                        .setCrossFadeEnabled(true)
                        .build();
                Glide.with(ApplicationDelegate.getContext())
                        .asDrawable()
                        .load(user.getPicture2x())
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).centerInside()
                                .placeholder(new SignerCirclePlaceholder(
                                        UserNameUtil.getInitials(user),
                                        2, ApplicationDelegate.getColor(R.color.mx_signature_waiting_to_sign), 2,
                                        ApplicationDelegate.getColor(R.color.mxBg1)))
                                .error(new SignerCirclePlaceholder(
                                        UserNameUtil.getInitials(user),
                                        2, ApplicationDelegate.getColor(R.color.mx_signature_waiting_to_sign), 2,
                                        ApplicationDelegate.getColor(R.color.mxBg1)))
                                .transform(new SignerCircleCrop(2, ApplicationDelegate.getColor(R.color.mx_signature_waiting_to_sign), 2,
                                        ApplicationDelegate.getColor(R.color.mxBg1))))
                        .transition(DrawableTransitionOptions.withCrossFade(factory))
                        .into(holder.icon);
            }
            // Captures the user and the bind-time position. Clicking does not refilter, so a
            // picked row stays visible until the next filter pass.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The blank email row acts only when the typed text is a valid email;
                        // otherwise the click does nothing.
                        if (TextUtils.isEmpty(user.getName())) {
                            if (StringUtils.isValidEmail(filterText)) {
                                // Exact, case-sensitive match on users' emails, so an address that
                                // belongs to a known user picks that user instead of an anonymous
                                // entry.
                                UserObject u = findUserByEmail(filterText);
                                if (u == null) {
                                    // For an unknown address, the blank entry itself is stamped
                                    // with the address and becomes an anonymous signer; it is
                                    // reported without the selected check.
                                    user.setAnonymousEmail(filterText);
                                    itemClickListener.onItemClick(user, position);
                                    selectedUsers.add(user);
                                } else if (isNotSelected(u)) {
                                    if (u.isMyself()) {
                                        setAdded(true);
                                    }
                                    itemClickListener.onItemClick(u, position);
                                    selectedUsers.add(u);
                                }
                            }
                        } else {
                            // Named rows are reported and recorded without checking selectedUsers,
                            // because the filter has already left out picked users.
                            if (user.isMyself()) {
                                setAdded(true);
                            }
                            itemClickListener.onItemClick(user, position);
                            selectedUsers.add(user);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return filteredUsers.size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is returned on each call; all of them share the adapter's lists and lock.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // performFiltering runs off the main thread, so results are built in a new list
                // and handed over in publishResults. The constraint must not be null.
                synchronized (lock) {
                    List<UserObject> filteredUsers = new ArrayList<>();
                    if (!TextUtils.isEmpty(constraint)) {
                        for (UserObject u : users) {
                            UserObject user = u;
                            String name = u.getName();
                            String email = u.getEmail();
                            if (!TextUtils.isEmpty(name)) {
                                if (name.toLowerCase().contains(constraint.toString().toLowerCase())) {
                                    if (isNotSelected(user)) {
                                        filteredUsers.add(user);
                                    }
                                } else if (!TextUtils.isEmpty(email)) {
                                    if (email.toLowerCase().contains(constraint.toString().toLowerCase())) {
                                        if (isNotSelected(user)) {
                                            filteredUsers.add(user);
                                        }
                                    }
                                }
                            } else if (!TextUtils.isEmpty(email)) {
                                if (email.toLowerCase().contains(constraint.toString().toLowerCase())) {
                                    if (isNotSelected(user)) {
                                        filteredUsers.add(user);
                                    }
                                }
                            }
                        }
                        // Appended after every non-empty query, even when nothing matched, so the
                        // typed text can always be entered as an email.
                        UserObject user = new UserObject();
                        filteredUsers.add(user);
                    } else {
                        // An empty query shows only the current user, as the add-yourself row,
                        // until that user is picked.
                        if (!isAdded()) {
                            filteredUsers.add(MyProfileInteractorImpl.getInstance().getCurrentUser());
                        }
                    }

                    filterResults.count = filteredUsers.size();
                    filterResults.values = filteredUsers;
                    return filterResults;
                }

            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The list built during filtering replaces filteredUsers here on the main thread.
                filteredUsers = (List<UserObject>) results.values;
                filterText = constraint.toString();
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Normally picked users match by equals, while anonymous picks match by their anonymous email,
     * so each typed address counts once. Returns true when nothing is selected.
     */
    private boolean isNotSelected(UserObject user) {
        for (UserObject selectedUser : selectedUsers) {
            if (TextUtils.isEmpty(selectedUser.getAnonymousEmail())) {
                if (selectedUser.equals(user)) {
                    return false;
                }
            } else {
                if (TextUtils.equals(selectedUser.getAnonymousEmail(), user.getAnonymousEmail())) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    /**
     * Returns the first user whose email equals the text exactly, or null when none does.
     */
    private UserObject findUserByEmail(String email) {
        for (UserObject user : users) {
            if (TextUtils.equals(user.getEmail(), email)) {
                return user;
            }
        }
        return null;
    }

    /**
     * Uses the same matching rules as isNotSelected and removes at most one entry, so that signee
     * can show up in filter results again. An unknown signee leaves the list unchanged.
     */
    public void removeSelectSignee(UserObject signee) {
        for (Iterator<UserObject> iterator = selectedUsers.iterator(); iterator.hasNext(); ) {
            UserObject selectedUser = iterator.next();
            if (TextUtils.isEmpty(selectedUser.getAnonymousEmail())) {
                if (selectedUser.equals(signee)) {
                    iterator.remove();
                    break;
                }
            } else {
                if (TextUtils.equals(selectedUser.getAnonymousEmail(), signee.getAnonymousEmail())) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * Holds the icon, name and email views, looked up once when the row is inflated.
     */
    class SignerViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;
        private TextView email;

        public SignerViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.filter_signer_icon);
            name = view.findViewById(R.id.filter_signer_name);
            email = view.findViewById(R.id.filter_signer_email);
        }
    }
}
