package com.belrazo.binder.ui.todo.detail.assignee;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Space;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.todo.detail.TodoDetailSubListFragment;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsAssigneeListFragment extends TodoDetailSubListFragment<TodoAssigneeListPresenter>
    implements TodoAssigneeListView, SimpleBarConfigurationFactory, View.OnClickListener {

    private static int TYPE_HEADER = 0;
    private static int TYPE_ITEM = 1;

    protected MemberListAdapter mListAdapter;

    /**
     * True only for a BinderMember flagged as team or org; every other UserObject type, including
     * TeamMember, yields false.
     */
    private boolean isTeamOrOrg(UserObject userObject) {
        if (userObject instanceof BinderMember) {
            BinderMember binderMember = (BinderMember)userObject;
            return binderMember.isTeam() || binderMember.isOrg();
        }
        return false;
    }

    private boolean isGroupOrTeamMember(UserObject userObject) {
        return userObject instanceof BizGroupMember || userObject instanceof TeamMember;
    }

    /**
     * Null-tolerant check used by both subclasses' click handlers and by the row binding; a null
     * member counts as not a viewer.
     */
    protected boolean isViewer(BinderMember binderMember) {
        if(binderMember != null) {
            return binderMember.isViewer();
        }
        return false;
    }

    /**
     * A null member is treated as not disabled, the same way isViewer treats null.
     */
    protected boolean isDisabled(BinderMember binderMember) {
        if(binderMember == null) {
            return false;
        }
        return binderMember.isDisabled();
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // The presenter is initialized here, before the view exists, so the binder it reads is
        // already set when onViewCreated triggers the first showAssignees.
        TodoAssigneeListPresenterImpl presenter = new TodoAssigneeListPresenterImpl();
        mPresenter = presenter;
        presenter.initialize(mBinderObject);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_assignee_list, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must be attached before mPresenter.onViewCreate, because the presenter calls
        // showUsers straight away and that writes into mListAdapter.
        mListAdapter = new MemberListAdapter();
        getListView().setAdapter(mListAdapter);

        mPresenter.onViewCreate(this);
    }

    @Override
    public void showUsers(List<UserObject> users) {
        // we need the first item as a header view
        mListAdapter.clear();
        // Clearing first keeps repeated pushes from the presenter, after a load or a membership
        // change, from duplicating rows.
        mListAdapter.addUsers(users);
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean landscape) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.hideLeftButton();
                actionBar.showRightButtonAsNormal(R.string.Close);
                actionBar.setTitle(R.string.Assign_to);
            }
        };
    }

    /**
     * Holds the displayed users offset by one: position 0 is the header and position n maps to
     * users.get(n - 1). For example, with three users getCount is 4 and position 2 returns the
     * second user.
     */
    private class MemberListAdapter extends BaseAdapter {
        private List<UserObject> users = new ArrayList<>();

        public MemberListAdapter() {
            super();
        }

        public void clear() {
            users.clear();
        }

        /**
         * Binder members whose status is 10 are dropped, and every other entry of any type is kept
         * in its original order. A null list leaves the adapter unchanged.
         */
        public void addUsers(List<UserObject> users) {
            if (users != null) {

                for (UserObject obj : users) {
                    if (obj instanceof BinderMember) {
                        BinderMember m = (BinderMember) obj;
                        if (m.getStatus() != 10) {
                            this.users.add(obj);
                        }
                    } else {
                        this.users.add(obj);
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return users.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            if(users == null) {
                return null;
            }

            // Returning null for the header row is how the subclasses' click handlers recognise
            // the "No one" choice.
            if (position == 0) {
                return null;
            } else {
                return users.get(position - 1);
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            } else {
                return TYPE_ITEM;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Both types inflate the same row layout; the type only chooses between bind and
            // bindNoOne.
            return 2;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AssigneeViewHolder holder = null;

            // A recycled view is reused only when it carries an AssigneeViewHolder tag; otherwise
            // a fresh row is inflated and tagged.
            if (convertView == null || !(convertView.getTag() instanceof AssigneeViewHolder)) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_todo_assignee_list, null);
                holder = new AssigneeViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (AssigneeViewHolder) convertView.getTag();
            }
            if (getItemViewType(position) == TYPE_ITEM) {
                UserObject user = (UserObject) getItem(position);
                holder.bind(user);
            } else {
                holder.bindNoOne();
            }

            return convertView;
        }
    }

    /**
     * Caches a row's child views; the indicator view is hidden once at construction because no row
     * here shows it.
     */
    private class AssigneeViewHolder {
        public MXAvatarImageView avatar;
        public TextView title;
        public TextView subtitle;
        public Space spacer;

        public AssigneeViewHolder(View row) {
            avatar = (MXAvatarImageView) row.findViewById(R.id.iv_avatar);
            avatar.setBorder(1, 0xFFDDDDDD);
            title = (TextView) row.findViewById(R.id.tv_title);
            subtitle = (TextView) row.findViewById(R.id.tv_subtitle);
            row.findViewById(R.id.iv_indicator).setVisibility(View.GONE);
            spacer = (Space) row.findViewById(R.id.spacer);
        }

        /**
         * Builds the title, avatar, spacer and subtitle from the user's concrete type. Group and
         * team members show the spacer and skip the viewer and disabled decoration, which applies
         * only to binder members.
         */
        public void bind(UserObject user) {
            String text = user.getName();

            if (isTeamOrOrg(user)) {
                BinderMember binderMember = (BinderMember) user;
                // Team and org entries show the team name instead of the user name.
                text = binderMember.getTeamName();
            }

            StringBuffer sb = new StringBuffer(10);
            String uniqueId = user.getPicture();
            if (isGroupOrTeamMember(user)) {
                avatar.setAvatarPicture(uniqueId, ContactInfo.getInitials(user));
                spacer.setVisibility(View.VISIBLE);
            } else {
                if (isTeamOrOrg(user)) {
                    avatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                } else if(user instanceof BinderMember) {
                    avatar.setAvatarPicture(uniqueId, ContactInfo.getInitials(user));
                }

                if(user instanceof BinderMember) {
                    BinderMember member = (BinderMember)user;
                    if(isViewer(member)) {
                        // The viewer suffix is added before the disabled format is applied, so a
                        // disabled viewer named Ann is passed to the disabled string as "Ann
                        // (Viewer)".
                        text += " (" + AbsAssigneeListFragment.this.getString(R.string.Viewer) + ")";
                    }
                    if(isDisabled(member)) {
                        text = String.format(AbsAssigneeListFragment.this.getString(R.string.disabled), text);
                    }
                }
                spacer.setVisibility(View.GONE);
            }

            title.setText(text);

            // Team and org rows show a pluralized member count taken from the team, passed both as
            // the quantity and as the format argument, so a team of 3 picks the form for 3 and
            // shows 3.
            if(isTeamOrOrg(user)) {
                BinderMember member = (BinderMember)user;
                subtitle.setText(ApplicationDelegate.getQuantityString(R.plurals.team_members, member.getTeam().getMemberCount(), member.getTeam().getMemberCount()));
            } else {
                subtitle.setVisibility(View.VISIBLE);
                String userTitle = user.getSubtitle();
                sb.append(userTitle);
                subtitle.setText(sb.toString());
            }
        }

        public void bindNoOne() {
            // The subtitle is hidden for the header row; if this row is recycled, bind makes the
            // subtitle visible again on the non-team path.
            avatar.setAvatarPictureResource(R.drawable.todo_no_one);
            title.setText(R.string.No_one);
            subtitle.setVisibility(View.GONE);
        }
    }
}
