/*
 * Returns the picked assignee to the caller as a result instead of assigning it directly. A binder
 * member or team member is copied into a matching value object, wrapped with Parcels under the
 * "vo" extra, and sent back with RESULT_OK. The "No one" header row returns RESULT_OK with no
 * data, and the Close button returns RESULT_CANCELED.
 */
package com.belrazo.binder.ui.todo.detail.assignee;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.TeamMemberVO;
import com.belrazo.sdk.R;

import org.parceler.Parcels;

public class SelectAssigneeFragment extends AbsAssigneeListFragment {

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // getItem returns null for position 0, and user types other than BinderMember or
        // TeamMember match no branch, so a tap on them does nothing.
        UserObject user = (UserObject) l.getAdapter().getItem(position);
        if (user instanceof BinderMember) {
            BinderMember member = (BinderMember) user;
            // Viewers and disabled members are ignored, so tapping them leaves the screen open.
            if (!isViewer(member) && !isDisabled(member)) {
                Intent data = new Intent();
                BinderMemberVO assigned = new BinderMemberVO();
                assigned.copyFrom((BinderMember) user);
                data.putExtra("vo", Parcels.wrap(assigned));
                UIDevice.destroyAdaptiveUI(getActivity(), Activity.RESULT_OK, data);
            }
        } else if (user instanceof TeamMember) {
            Intent data = new Intent();
            TeamMemberVO assigned = new TeamMemberVO();
            assigned.copyFrom((TeamMember) user);
            data.putExtra("vo", Parcels.wrap(assigned));
            UIDevice.destroyAdaptiveUI(getActivity(), Activity.RESULT_OK, data);
        } else if (user == null) {
            // ignore check viewer
            UIDevice.destroyAdaptiveUI(getActivity(), Activity.RESULT_OK, null);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity(), Activity.RESULT_CANCELED, null);
        }
    }
}
