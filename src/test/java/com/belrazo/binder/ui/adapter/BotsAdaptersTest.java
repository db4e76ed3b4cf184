/*
 * Tests the two adapters that show bots. One lists a chat's bot members, with an add row first,
 * and the other lists an organisation group's bots for inviting. Each test builds users and binder
 * items through ApiCalls, wraps an item in an EntityBase ref and adds it to the adapter. It then
 * renders rows with getView under a throwaway FrameLayout and reads their text views. The text
 * helper needs the row to contain a TextView with the given id.
 */
package com.belrazo.binder.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.files.FilesFragmentTest;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.impl.ApiCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A chat's bot members in its settings, and the bots an organisation offers to invite. */
@RunWith(RobolectricTestRunner.class)
public class BotsAdaptersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void botMembersShowTheAddRowAndDimDisabledBots() {
        // Helper is signed in first so its user id exists. Ann is signed in next and then creates
        // the chat.
        String helper = FilesFragmentTest.signIn("Helper");
        FilesFragmentTest.signIn("Ann");
        String binderId = FilesFragmentTest.chat("Plans");
        // Marking Helper's user as disabled makes its row show the "disabled" string and a name
        // faded to alpha 0.2.
        ApiCalls.send("UPDATE_ITEM", MxBinderSdk.USERS, "item_id", helper, "disabled", true);
        String member = ApiCalls.send("CREATE_ITEM", binderId, "type", "member", "user_id", helper, "access_type", 200)
                .getDatas().stringValueWithKey("item_id");

        BotsAdapter adapter = new BotsAdapter(app);
        // The mock_add placeholder takes position 0 and renders as the add_bot title, so the real
        // bot member sits at position 1.
        adapter.add(BotsAdapter.mock_add);
        adapter.add(EntityBase.ref(binderId, member, BinderMember.class));
        FrameLayout parent = new FrameLayout(app);
        assertEquals(app.getString(R.string.add_bot), text(adapter.getView(0, null, parent), R.id.tv_title));
        View bot = adapter.getView(1, null, parent);
        assertEquals(app.getString(R.string.disabled, "Helper"), text(bot, R.id.tv_bot_name));
        assertEquals(0.2f, bot.findViewById(R.id.tv_bot_name).getAlpha(), 0.001);
    }

    @Test
    public void botsToInviteShowOrganisationAndTitle() {
        String helper = FilesFragmentTest.signIn("Helper");
        // The organisation name and job title are combined into the subtitle as "Sales | Support".
        ApiCalls.send("UPDATE_ITEM", MxBinderSdk.USERS, "item_id", helper, "org_name", "Sales", "job_title", "Support");
        String group = ApiCalls.send("CREATE_BINDER", null, "name", "Bots").getDatas().stringValueWithKey("item_id");
        // The bot is added as a checked member of a plain binder, which the adapter reads as a
        // group member.
        String member = ApiCalls.send("CREATE_ITEM", group, "type", "member", "user_id", helper, "checked", true)
                .getDatas().stringValueWithKey("item_id");

        BotsListAdapter adapter = new BotsListAdapter(app);
        adapter.add(EntityBase.ref(group, member, BizGroupMember.class));
        View row = adapter.getView(0, null, new FrameLayout(app));
        assertEquals("Helper", text(row, R.id.tv_title));
        assertEquals("Sales | Support", text(row, R.id.tv_subtitle));
    }
}
