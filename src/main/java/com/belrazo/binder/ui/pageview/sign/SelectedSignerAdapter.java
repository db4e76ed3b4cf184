/*
 * Backs the selected-signer list. It keeps the signers in order and binds each row with a name, an
 * email, a 1-based order number, a drag handle and a circular avatar, whose ring color is picked
 * by row position. Users with a user id and no anonymous email get their picture loaded, and all
 * others show a fixed email icon. getUserObjects returns the adapter's own list, so callers read
 * and change the same data. addUserObject and removeSigner refresh the whole list, while swapData
 * leaves refreshing to its caller.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.drawable.SignerCircleCrop;
import com.belrazo.binder.ui.drawable.SignerCirclePlaceholder;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class SelectedSignerAdapter extends RecyclerView.Adapter<SelectedSignerAdapter.SignerViewHolder> {
    private List<UserObject> userObjects;
    /**
     * Starts true and is read on each bind, so callers must rebind after changing it.
     */
    private boolean canReorder = true;

    class SignerViewHolder extends RecyclerView.ViewHolder {

        private ImageView reorderHandler;
        private ImageView userAvatar;
        private TextView userName;
        private TextView userEmail;
        private TextView orderNumber;

        public SignerViewHolder(View itemView) {
            super(itemView);
            reorderHandler = (ImageView) itemView.findViewById(R.id.reorder_handler);
            userAvatar = (ImageView) itemView.findViewById(R.id.user_avatar);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            userEmail = (TextView) itemView.findViewById(R.id.user_email);
            orderNumber = (TextView) itemView.findViewById(R.id.order_number);
        }
    }

    public SelectedSignerAdapter() {
        userObjects = new ArrayList<>();
    }

    @NonNull
    @Override
    public SignerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(ApplicationDelegate.getContext())
                .inflate(R.layout.row_select_signer_item, parent, false);
        return new SignerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SignerViewHolder holder, int position) {
        UserObject userObject = userObjects.get(position);
        // Null entries are skipped without binding.
        if (userObject == null)
            return;

        holder.reorderHandler.setVisibility(canReorder ? View.VISIBLE : View.GONE);
        // Three cases pick the text. With no name, the name comes from the anonymous email's
        // prefix. With a name but no user id, it comes from the regular email's prefix. Otherwise
        // the stored name and email are shown.
        if (TextUtils.isEmpty(userObject.getName())) {
            // Set the email prefix as the name if the user object doesn't include the name.
            holder.userName.setText(StringUtils.getEmailPrefix(userObject.getAnonymousEmail()));
            holder.userEmail.setText(userObject.getAnonymousEmail());
        } else if (TextUtils.isEmpty(userObject.getUserId())) {
            // Set the email prefix as the name if the user object doesn't include the user id.
            holder.userName.setText(StringUtils.getEmailPrefix(userObject.getEmail()));
            holder.userEmail.setText(userObject.getEmail());
        } else {
            holder.userName.setText(userObject.getName());
            holder.userEmail.setText(userObject.getEmail());
        }

        holder.orderNumber.setVisibility(canReorder ? View.VISIBLE : View.GONE);
        // Numbers follow row position, so position 0 shows 1, and a reorder has to rebind every
        // row.
        holder.orderNumber.setText("" + (position + 1));

        // Both branches use the same options: the placeholder and error drawables show initials,
        // and the crop draws a ring in signerColors[position].
        DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
        // Only users with a user id and no anonymous email have a picture to load, and everyone
        // else gets the email icon.
        if (TextUtils.isEmpty(userObject.getAnonymousEmail()) && !TextUtils.isEmpty(userObject.getUserId())) {
            Glide.with(ApplicationDelegate.getContext())
                    .asDrawable()
                    .load(userObject.getPicture4x())
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .centerInside()
                            .placeholder(new SignerCirclePlaceholder(UserNameUtil.getInitials(userObject), 3, Color.parseColor(signerColors[position]), 3, ApplicationDelegate.getColor(R.color.white)))
                            .error(new SignerCirclePlaceholder(UserNameUtil.getInitials(userObject), 3, Color.parseColor(signerColors[position]), 3, ApplicationDelegate.getColor(R.color.white)))
                            .transform(new SignerCircleCrop(3, Color.parseColor(signerColors[position]), 3, ApplicationDelegate.getColor(R.color.white)))
                    )
                    .transition(DrawableTransitionOptions.withCrossFade(factory))
                    .into(holder.userAvatar);
        } else {
            Glide.with(ApplicationDelegate.getContext())
                    .asDrawable()
                    .load(R.drawable.email_user_icon)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .centerInside()
                            .placeholder(new SignerCirclePlaceholder(UserNameUtil.getInitials(userObject), 3, Color.parseColor(signerColors[position]), 3, ApplicationDelegate.getColor(R.color.white)))
                            .error(new SignerCirclePlaceholder(UserNameUtil.getInitials(userObject), 3, Color.parseColor(signerColors[position]), 3, ApplicationDelegate.getColor(R.color.white)))
                            .transform(new SignerCircleCrop(3, Color.parseColor(signerColors[position]), 3, ApplicationDelegate.getColor(R.color.white)))
                    )
                    .transition(DrawableTransitionOptions.withCrossFade(factory))
                    .into(holder.userAvatar);
        }
    }

    @Override
    public int getItemCount() {
        return userObjects.size();
    }

    /**
     * Returns the backing list itself, so changes made through it skip the notify calls.
     */
    public List<UserObject> getUserObjects() {
        return userObjects;
    }

    public void setCanReorder(boolean canReorder) {
        this.canReorder = canReorder;
    }

    /**
     * Remove a signer.
     * the specified indexed signer will be removed from list.
     *
     * @param index
     */
    public void removeSigner(int index) {
        // Out-of-range indexes are ignored and cause no refresh.
        if (index >= 0 && index < userObjects.size()) {
            userObjects.remove(index);

            // Refresh add signer list on UI.
            notifyDataSetChanged();
        }
    }

    /**
     * Users without an anonymous email are matched with equals through contains, and the others
     * are matched by anonymous email, so adding a duplicate changes nothing and triggers no
     * refresh.
     */
    public void addUserObject(UserObject signer) {
        // Add signer.
        if (TextUtils.isEmpty(signer.getAnonymousEmail())) {
            // If email is from internal, just compare the UserObject.
            if (!userObjects.contains(signer)) {
                userObjects.add(signer);

                // Refresh add signer list on UI.
                notifyDataSetChanged();
            }
        } else {
            // If email is from external, just compare the email.
            for (UserObject user : userObjects) {
                if (android.text.TextUtils.equals(signer.getAnonymousEmail(), user.getAnonymousEmail()))
                    return;
            }

            // If doesn't exist, add it to the list.
            userObjects.add(signer);

            // Refresh add signer list on UI.
            notifyDataSetChanged();
        }
    }

    /**
     * Moves rather than swaps: the item is removed at fromPosition and reinserted at toPosition,
     * so 2 to 0 on A,B,C gives C,A,B. Exceptions are printed and ignored, and no notify is sent,
     * so the caller must refresh the rows.
     */
    public void swapData(int fromPosition, int toPosition) {
        try {
            UserObject user = userObjects.get(fromPosition);
            userObjects.remove(fromPosition);
            userObjects.add(toPosition, user);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loaded once for each adapter, and the bind step indexes it by row position.
     */
    private String[] signerColors = ApplicationDelegate.getContext().getResources().getStringArray(R.array.signer_color);
}
