/*
 * Checks the assignee picker reached from a to-do's detail once its window is measured and laid
 * out at 1080 by 1920 pixels. Its content frame must get a height of its own, and Bob's row must
 * show an empty subtitle.
 */
package com.belrazo.binder.ui.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AssigneeScreenTest {

    @Test
    public void theAssigneeListShowsItsMembersBelowItsBarWithNoNullSubtitle() {
        // Bob is made a member of Plans; Ann is created after him.
        String bob = TodoFixture.user("Bob");
        TodoFixture.user("Ann");
        UserBinder plans = TodoFixture.chat("Plans", bob);
        TodoDetailActivity detail = Robolectric.buildActivity(TodoDetailActivity.class, TodoDetailActivity.getStartIntent(
                RuntimeEnvironment.getApplication(), TodoFixture.todo(plans, "Call the bank"))).setup().get();
        detail.findViewById(R.id.tv_set_assignee).performClick();
        MXStackActivity assign = TodoFixture.next();
        View screen = assign.getWindow().getDecorView();
        // The decor view is measured and laid out at a fixed size so that getHeight returns a real
        // value.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);

        assertTrue(assign.findViewById(R.id.content_frame).getHeight() > 0);
        ListView members = assign.findViewById(android.R.id.list);
        View bobRow = members.getAdapter().getView(2, null, members);
        assertEquals("Bob", ((TextView) bobRow.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("", ((TextView) bobRow.findViewById(R.id.tv_subtitle)).getText().toString());
    }
}
