package com.belrazo.binder.ui.todo.detail.assignee;

import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;

public class TodoAssigneeListFragment extends AbsAssigneeListFragment {

    private void closeView() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        UserObject user = (UserObject) l.getAdapter().getItem(position);
        if (user instanceof BinderMember) {
            BinderMember member = (BinderMember) user;
            if (!isViewer(member)) {
                mPresenter.assignTo(mBinderTodo, user);
                closeView();
            }
        } else if (user instanceof TeamMember) {
            mPresenter.assignTo(mBinderTodo, user);
            closeView();
        } else if (user == null) {
            mPresenter.assignTo(mBinderTodo, null);
            closeView();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_right_text) {
            closeView();
        } else if (id == R.id.btn_left_text) {
            // The left button pops only this fragment, while the right button closes the whole
            // adaptive UI.
            UIDevice.popFragment(getActivity());
        }
    }
}
