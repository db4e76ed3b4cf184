/*
 * Shows a binder's member requests as a list in which each pending request can be approved or
 * denied, and offers a popup menu to approve or deny every pending request at once. onCreate
 * builds the presenter and initializes it from the "UserBinderVO" argument. onViewCreated then
 * builds the adapter and hands this view to the presenter, which fills the list through
 * setListItems and later calls notifyItemsCreated and notifyItemsUpdated. Row buttons and menu
 * entries do not change any row themselves; they only pass the chosen feeds to the presenter's
 * approve and deny calls.
 */
package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.widget.BrandingButton;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

/**
 * The fragment to show all requests and granted/rejected records for the specified binder.
 */
public class MemberRequestsFragment extends MvpFragment<MemberRequestsPresenter> implements MemberRequestsView, SimpleBarConfigurationFactory, View.OnClickListener {
    /**
     * Found in onViewCreated under the platform id android.R.id.list and given the request
     * adapter.
     */
    private ListView listView;
    /**
     * Null until onViewCreated, so every method that reads it checks for null first.
     */
    private RequestAdapter requestAdapter;
    /**
     * Display title of the binder, put into every row's text; onCreate makes sure it is never
     * null.
     */
    private String title;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is created even when the argument is missing, but then initialize is
        // skipped and the presenter's binder stays unset.
        mPresenter = new MemberRequestsPresenterImpl();
        UserBinderVO userBinderVO = null;
        if (getArguments() != null) {
            userBinderVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        }
        if (userBinderVO != null) {
            mPresenter.initialize(userBinderVO);
        }

        title = BinderUtil.getDisplayTitle(mPresenter.getBinder());
        // Falls back to an empty string so the row messages show no title instead of a null.
        if (title == null) {
            title = "";
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_member_requests, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(android.R.id.list);
        // The adapter must exist before the presenter gets the view below, because setListItems
        // does nothing while the adapter is null.
        requestAdapter = new RequestAdapter(getContext());
        listView.setAdapter(requestAdapter);

        // Attaching the view last lets the presenter's first result land in the adapter built just
        // above.
        mPresenter.onViewCreate(this);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean large) {
        SimpleBarConfiguration barConfig = new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.FR_Member_Requests);
                actionBarView.showDefaultBackButton(R.string.Back);
                actionBarView.showRightButtonAsImage(R.drawable.button_more);
            }
        };
        return barConfig;
    }

    private void showPopupMenu(View view) {
        Context context = getContext();
        PopupMenu popupMenu = new PopupMenu(context, view);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The item ids matched here are the ones given to menu.add below: 0 approves all
                // and 1 denies all.
                switch (item.getItemId()) {
                    //Approve All
                    case 0:
                        approveAll();
                        break;
                    //Deny ALL
                    case 1:
                        denyAll();
                        break;
                }
                // Returning false reports the click as not consumed; the chosen action has already
                // run by then.
                return false;
            }
        });
        // add(groupId, itemId, order, title): the second argument is the id the listener switches
        // on.
        popupMenu.getMenu().add(0, 0, 0, R.string.FR_Approve_All);
        popupMenu.getMenu().add(0, 1, 0, R.string.FR_Deny_All);
        popupMenu.show();
    }

    // Deny all pending member requests (status 10).
    private synchronized void denyAll() {
        // Collects only rows with status 10 (pending). For example, rows with statuses 10, 20, 10
        // send two feeds. An empty list is still passed on, and the presenter then loops zero
        // times.
        List<BinderFeed> requests = new ArrayList<>();
        if (requestAdapter != null) {
            int count = requestAdapter.getCount();
            for (int i = 0; i < count; i++) {
                BinderFeed feed = requestAdapter.getItem(i);
                if (feed != null && feed.getStatus() == 10) {
                    requests.add(feed);
                }
            }
        }
        if (mPresenter != null)
            mPresenter.denyAllRequests(requests);
    }

    // Approve all pending member requests (status 10).
    private synchronized void approveAll() {
        // Same collection as denyAll: only status 10 rows are approved, and finished rows are left
        // alone.
        List<BinderFeed> requests = new ArrayList<>();
        if (requestAdapter != null) {
            int count = requestAdapter.getCount();
            for (int i = 0; i < count; i++) {
                BinderFeed feed = requestAdapter.getItem(i);
                if (feed != null && feed.getStatus() == 10) {
                    requests.add(feed);
                }

            }
        }
        if (mPresenter != null)
            mPresenter.approveAllRequests(requests);
    }

    // Deny the specified member request.
    private void denyRequest(BinderFeed binderFeed) {
        // Called from a row's deny button; the feed comes from that button's tag.
        if (mPresenter != null)
            mPresenter.denyInviteRequest(binderFeed);
    }

    // Approve the specified member request.
    private void approveRequest(BinderFeed binderFeed) {
        // Called from a row's approve button; the feed comes from that button's tag.
        if (mPresenter != null)
            mPresenter.approveInviteRequest(binderFeed);
    }
    /**
     *  View Interface implementation
     */
    @Override
    public synchronized void setListItems(List<BinderFeed> items) {
        // A null list is ignored. The feeds are appended to whatever the adapter already holds;
        // they do not replace it.
        if (requestAdapter != null && items != null) {
            // Turning off automatic notification avoids one refresh per add. The single
            // notifyDataSetChanged below redraws everything once.
            requestAdapter.setNotifyOnChange(false);
            for (BinderFeed feed : items) {
                // Keeps only pending (10), approved (20) and rejected (30) feeds; a feed with any
                // other status is never shown.
                if (feed.getStatus() == 10 || feed.getStatus() == 20 || feed.getStatus() == 30) {
                    requestAdapter.add(feed);
                }
            }
            requestAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public synchronized void notifyItemsUpdated(List<BinderFeed> items) {
        // The list argument is not used; the adapter is only redrawn from the items it already
        // holds.
        if (requestAdapter != null) {
            requestAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public synchronized void notifyItemsCreated(List<BinderFeed> items) {
        if (requestAdapter != null) {
            // These feeds are added without the status filter that setListItems applies.
            requestAdapter.addAll(items);
        }
    }

    @Override
    public void close() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void onClick(View view) {
        // btn_left_text closes the screen and btn_right_image opens the approve/deny-all menu; any
        // other id is ignored.
        int vid = view.getId();
        if (vid == R.id.btn_left_text) {
            close();
        } else if (vid == R.id.btn_right_image) {
            showPopupMenu(view);
        }
    }

    /**
     * newView builds a row and attaches its ViewHolder as the tag, and bindView takes that holder
     * back and fills it for the row's feed.
     */
    private class RequestAdapter extends EnhancedArrayAdapter<BinderFeed> {
        public RequestAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            BinderFeed item = getItem(position);
            // The cast holds because newView always sets a ViewHolder as the row's tag.
            ViewHolder holder = (ViewHolder)view.getTag();
            holder.bind(item);
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent, int type) {
            ViewHolder holder = new ViewHolder();
            // The row is inflated without a parent and returned directly.
            View view = LayoutInflater.from(context).inflate(R.layout.item_member_requests, null);
            holder.contentView = (TextView)view.findViewById(R.id.tv_content);
            holder.approveButton = (BrandingButton) view.findViewById(R.id.btn_approve);
            holder.denyButton = (Button) view.findViewById(R.id.btn_deny);
            view.setTag(holder);
            return view;
        }

        private class ViewHolder implements View.OnClickListener {
            TextView contentView;
            BrandingButton approveButton;
            Button denyButton;
            /**
             * Builds the row message from the actor, the affected users joined with ", ", the
             * binder title and, for finished requests, the delegate's full name. A null feed
             * leaves the row unchanged.
             */
            void bind(BinderFeed feed) {
                if (feed == null) {
                    return;
                }
                String actor = BinderFeedUtil.getActorName(feed);
                String effects = StringUtils.join(BinderFeedUtil.getEffectedUsersWithFullName(feed), ", ");
                BinderMember delegate = feed.getDelegate();
                String target = null;
                if (delegate != null) {
                    target = UserNameUtil.getActorFullName(delegate);
                }
                // With no delegate, or a delegate with no name, the target becomes an empty string
                // for the message.
                if (StringUtils.isEmpty(target)) target = "";
                // Feed type 1100: invite request, 1110: remove request.
                // Status 10: pending, 20: approved, 30: rejected.
                switch (feed.getType()) {
                    case 1100:
                        switch (feed.getStatus()) {
                            case 10:
                                // Both buttons are tagged with this feed, so onClick knows which
                                // request a tap refers to.
                                contentView.setText(ApplicationDelegate.getString(R.string.FR_invite_approve_request, actor, effects, title));
                                approveButton.setVisibility(View.VISIBLE);
                                approveButton.setTag(feed);
                                approveButton.setOnClickListener(this);
                                denyButton.setVisibility(View.VISIBLE);
                                denyButton.setTag(feed);
                                denyButton.setOnClickListener(this);
                                break;
                            case 20:
                                // Finished requests hide both buttons, and their message also
                                // names the target.
                                contentView.setText(ApplicationDelegate.getString(R.string.FR_invite_approved, actor, effects, title, target));
                                approveButton.setVisibility(View.GONE);
                                denyButton.setVisibility(View.GONE);
                                break;
                            case 30:
                                contentView.setText(ApplicationDelegate.getString(R.string.FR_invite_rejected, actor, effects, title, target));
                                approveButton.setVisibility(View.GONE);
                                denyButton.setVisibility(View.GONE);
                                break;
                        }
                        break;
                    case 1110:
                        switch (feed.getStatus()) {
                            case 10:
                                // A pending remove request gets the same two tagged buttons as a
                                // pending invite.
                                contentView.setText(ApplicationDelegate.getString(R.string.FR_Msg_remove_approval, actor, effects, title));
                                approveButton.setVisibility(View.VISIBLE);
                                approveButton.setTag(feed);
                                approveButton.setOnClickListener(this);
                                denyButton.setVisibility(View.VISIBLE);
                                denyButton.setTag(feed);
                                denyButton.setOnClickListener(this);
                                break;
                            case 20:
                                contentView.setText(ApplicationDelegate.getString(R.string.FR_remove_approved, actor, effects, title, target));
                                approveButton.setVisibility(View.GONE);
                                denyButton.setVisibility(View.GONE);
                                break;
                            case 30:
                                contentView.setText(ApplicationDelegate.getString(R.string.FR_remove_rejected, actor, effects, title, target));
                                approveButton.setVisibility(View.GONE);
                                denyButton.setVisibility(View.GONE);
                                break;
                        }
                        break;
                }
            }

            @Override
            public void onClick(View view) {
                // The feed is read back from the tag that bind set on the button.
                int vid = view.getId();
                if (vid == R.id.btn_approve) {
                    approveRequest((BinderFeed)view.getTag());
                } else if (vid == R.id.btn_deny) {
                    denyRequest((BinderFeed)view.getTag());
                }
            }
        }
    }
}
