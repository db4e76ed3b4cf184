/*
 * Robolectric test that a chat row for a running meet lays out and that its action button joins
 * that meet. Bob starts a meet through MeetEngine, and the meet's binder id is looked up with
 * LIST_OBJECTS. A meet feed is then written into the chat directly through SDK requests, the chat
 * tab is opened and the last laid-out row is clicked. The @After hook leaves any meet still in
 * progress, so the shared LiveMeetManager state does not carry over into other tests.
 */
package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.Answer;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.MeetEngine;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.model.Chat;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeetRowTest {

    @After
    public void leaveTheMeet() {
        if (LiveMeetManager.isMeetInProgress()) {
            LiveMeetManager.getInst().leaveOrEndMeet(new Answer<String>());
        }
    }

    @Test
    public void theRowOfARunningMeetLaysOutAndItsJoinJoinsTheMeet() {
        String bob = ChatFixture.user("Bob");
        ChatFixture.user("Ann");
        Chat chat = ChatFixture.chat("Team", bob);
        MxBinderSdk core = SdkFactory.getBinderSdk();
        // meetId is the session key and is used for the lookup and the final check; the feed
        // itself refers to the binder id found from it.
        String meetId = MeetEngine.peerStartsMeet(core, bob, "Bob's Meet");
        // The server tells the chat that Bob's meet runs.
        Object meetBinderId = ((List<?>) core.sendRequest(ChatFixture.request("LIST_OBJECTS", null, "session_key", meetId))
                .getDatas().valueWithKey("object_ids")).get(0);
        // The feed's actor_id takes Bob's member item id in the chat, not his user id, so the
        // member item is looked up first.
        String bobMember = core.sendRequest(ChatFixture.request("LIST_ITEMS", chat.getId(), "type", "member", "user_id", bob))
                .getDatas().datasWithKey("items").get(0).stringValueWithKey("item_id");
        core.sendRequest(ChatFixture.request("CREATE_ITEM", chat.getId(), "type", "feed", "feed_type", 802, "meet_id", meetBinderId,
                "last_meet_status", 20, "meet_started_time", System.currentTimeMillis(), "actor_id", bobMember,
                "timestamp", System.currentTimeMillis(), "sequence", 1000));

        ChatFragment tab = ChatFixture.chatTab(ChatFixture.open(ChatFixture.sdk().createChatController(chat)));
        ListView list = ChatFixture.list(tab);
        // The rows exist as children only after layout. The last child is the newest row, which is
        // the meet feed created above.
        ChatFixture.layout(tab.getView());
        View row = list.getChildAt(list.getChildCount() - 1);
        row.findViewById(R.id.btn_action).performClick();
        ChatFixture.idle();
        assertEquals(meetId, LiveMeetManager.getInst().getMeetId());
    }
}
