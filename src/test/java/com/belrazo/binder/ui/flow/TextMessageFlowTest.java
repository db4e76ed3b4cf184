/*
 * Robolectric tests for the screen of a flow built on a chat message: forwarding the message to
 * another chat, editing it with a mention, and pressing buttons written in the message text.
 * messageFlow sends a message with the feeds interactor, takes the newest matching feed from the
 * server, and seeds a flow on that feed's comment with original_feed_id pointing back to the feed.
 * lastMessage reads the text of a chat's newest comment. Results are checked on the server through
 * ApiCalls rather than in the views.
 */
package com.belrazo.binder.ui.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.flow.textmessage.TextMessageFlowDetailsFragment;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.impl.ApiCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextMessageFlowTest {

    /** A message of the signed-in user in the chat, and the flow the server keeps about it. */
    private static BinderFlow messageFlow(String chat, String text) {
        BinderFeedsInteractor feeds = new BinderFeedsInteractorImpl();
        feeds.init(EntityBase.ref(chat, chat, BinderObject.class), null);
        feeds.sendTextMessage(text, null, null, null);
        // The last item of this list is taken as the message just sent, which assumes the server
        // lists items oldest first.
        List<JsonResponseData> all = ApiCalls.send("LIST_ITEMS", chat, "type", "feed", "feed_type", 102)
                .getDatas().datasWithKey("items");
        BinderFeed feed = EntityBase.ref(chat, all.get(all.size() - 1).stringValueWithKey("item_id"), BinderFeed.class);
        return FlowFixture.flow(chat, feed.getBinderComment().getId(), "original_feed_id", feed.getId());
    }

    private static String lastMessage(String chat) {
        List<JsonResponseData> comments = ApiCalls.send("LIST_ITEMS", chat, "type", "comment").getDatas().datasWithKey("items");
        // With no comments in the chat, get(-1) throws IndexOutOfBoundsException.
        return comments.get(comments.size() - 1).stringValueWithKey("text");
    }

    @Test
    public void aMessageIsForwardedToAnotherChatAndEditedOnItsOwnScreen() {
        String bob = FlowFixture.user("Bob");
        FlowFixture.user("Ann");
        String chat = FlowFixture.chat("Plans", bob);
        String other = FlowFixture.chat("Team");
        BinderFlow flow = messageFlow(chat, "Hello");
        TextMessageFlowDetailsFragment screen = FlowFixture.open(flow);
        // The message row's menu is expected to offer exactly these four entries, in this order.
        assertEquals(Arrays.asList("Copy", "Forward", "Edit", "Delete"), FlowFixture.menu(FlowFixture.row(screen, 0)));

        FlowFixture.pick(FlowFixture.row(screen, 0), "Forward");
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The chooser answers with the chat picked, its arguments as the tag.
        ActionEvent picked = new ActionEvent(UserBinder.of(other), 179);
        picked.setTag(chooser.getBundleExtra("primary_fragment_args"));
        BusProvider.getInstance().post(picked);
        // The forward counts as done only when the other chat's newest comment has the same text.
        assertEquals("Hello", lastMessage(other));

        FlowFixture.pick(FlowFixture.row(screen, 0), "Edit");
        EditText text = screen.getActivity().findViewById(R.id.et_name);
        assertEquals("Hello", text.getText().toString());
        text.setText("Hello @" + bob);
        screen.getActivity().findViewById(R.id.btn_right_text).performClick();
        // The edited text is checked on the flow's comment, and the mention is checked on the
        // server item.
        assertEquals("Hello @" + bob, ((BinderComment) flow.getBaseObject()).getText());
        assertEquals(Collections.singletonList(bob), ApiCalls.send("READ_ITEM", chat, "item_id",
                flow.getBaseObject().getId()).getDatas().valueWithKey("mentioned_user_ids"));
    }

    @Test
    public void aBotButtonIsPostedBackToTheBotAndAWebAppButtonOpensItsLinkWithAToken() throws Exception {
        // Bot button clicks go to the domain URL, so the domain is pointed at a local WebServer
        // that records each post. The server is closed when the block ends.
        try (FlowFixture.WebServer bot = new FlowFixture.WebServer()) {
            FlowFixture.user("Ann");
            ApplicationDelegate.getInstance().setDomainUrl(bot.url());
            String chat = FlowFixture.chat("Plans");
            // The chat has a bot installed.
            ApiCalls.send("UPDATE_ITEM", chat, "item_id", chat, "board_view_tokens", "t1");
            // The message carries two button tags: the first has the payload yes, and the second
            // has a link that already has a query string.
            BinderFlow flow = messageFlow(chat, "Ship it? [button=yes]Approve[/button][button=https://app.example/form?x=1]Form[/button]");
            TextMessageFlowDetailsFragment screen = FlowFixture.open(flow);
            ViewGroup message = FlowFixture.row(screen, 0).findViewById(R.id.tv_comment);
            // Inside the message view, the buttons start at child 1.
            Button approve = (Button) message.getChildAt(1);
            assertEquals("Approve", approve.getText().toString());
            approve.performClick();
            FlowFixture.waitUntil(() -> !bot.posts.isEmpty());
            String post = bot.posts.get(0);
            BinderFeed feed = flow.getOriginalFeed();
            // Each recorded post is the request path, a space, and then the body. The path ends in
            // the original feed's sequence.
            assertTrue(post, post.startsWith("/board/" + chat + "/callback/" + feed.getSequence() + " "));
            assertTrue(post, post.contains("\"payload\":\"yes\"") && post.contains("\"text\":\"Approve\""));

            ((Button) message.getChildAt(2)).performClick();
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            String token = ApiCalls.send("LIST_ITEMS", chat, "type", "web_app_token", "feed_id", feed.getId())
                    .getDatas().datasWithKey("items").get(0).stringValueWithKey("token");
            // The token is added with & because the link already has a query.
            assertEquals("https://app.example/form?x=1&token=" + token, opened.getDataString());
        }
    }
}
