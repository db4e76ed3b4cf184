/*
 * Drives a chat's screen under Robolectric to check how calls start from it. The first test covers
 * a bot's in-message button, which posts back to a local HTTP server that stands in for the app's
 * domain. The other two check the call button: in a two-member chat it opens an audio call, and in
 * a group it starts a meet. Each test signs users in through ChatFixture, with Ann signed in last
 * so she is the viewer, then builds a chat, opens its screen and clicks. Meet state lives in
 * LiveMeetManager across tests, so the after-hook ends any meet still running.
 */
package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.binder.ui.util.Answer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatCallsTest {

    @After
    public void endTheCall() {
        // The Answer's result is never read; the hook only asks the meet to end, and only when one
        // is running.
        if (LiveMeetManager.isMeetInProgress()) {
            LiveMeetManager.getInst().leaveOrEndMeet(new Answer<String>());
        }
    }

    /**
     * Depth-first search that returns the view itself if it is a Button. Otherwise it returns the
     * first Button found, searching each child's subtree fully before the next child, and null
     * when the tree holds none.
     */
    private static Button findButton(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = findButton(((ViewGroup) view).getChildAt(i));
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    @Test
    public void aBotsButtonPostsBackToItsServer() throws Exception {
        // Has a capacity of one, so the handler's add throws IllegalStateException if a second
        // request comes before the first is polled.
        final BlockingQueue<String> posted = new ArrayBlockingQueue<>(1);
        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort(); backlog 0 uses the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = exchange.getRequestBody();
                // Copies the request body one byte at a time until read returns -1 at the end of
                // the stream.
                for (int b = in.read(); b >= 0; b = in.read()) {
                    body.write(b);
                }
                // Joins path and body with one space, so both assertions can check a single
                // string.
                posted.add(exchange.getRequestURI().getPath() + " " + body.toString("UTF-8"));
                // A length of -1 sends the 200 with no response body.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.start();
        try {
            String bot = ChatFixture.user("Bot");
            // Points the app's domain at the local server, so the bot's callback lands in the
            // handler above.
            ApplicationDelegate.getInstance().setDomainUrl("http://127.0.0.1:" + server.getAddress().getPort());
            // Ann is signed in last, so she is the one viewing the chat the bot writes in.
            ChatFixture.user("Ann");
            Chat chat = ChatFixture.chat("Orders", bot);
            ChatFixture.seed(chat, "board_view_tokens", "view-token");
            // The payload ship-42 and the label Yes inside the button markup are what the posted
            // JSON must carry.
            ChatFixture.say(bot, chat, "Ship it? [button=ship-42]Yes[/button]");
            ChatFragment tab = ChatFixture.chatTab(ChatFixture.open(ChatFixture.sdk().createChatController(chat)));

            ListView list = ChatFixture.list(tab);
            // Draws the row anew through getView(position, null, list) instead of using an
            // on-screen child, then clicks its first Button.
            findButton(list.getAdapter().getView(ChatFixture.find(tab, "Ship it?"), null, list)).performClick();
            // Waits up to 10 seconds for the post, because it arrives on the server's thread; poll
            // returns null if nothing came.
            String request = posted.poll(10, TimeUnit.SECONDS);
            assertTrue(request, request.startsWith("/board/" + chat.getId() + "/callback/"));
            assertTrue(request, request.contains("\"payload\":\"ship-42\"") && request.contains("\"text\":\"Yes\""));
        } finally {
            // Stops at once, and runs in finally so the server is stopped even when an assertion
            // fails.
            server.stop(0);
        }
    }

    @Test
    public void theCallButtonCallsTheOtherMember() {
        String bob = ChatFixture.user("Bob");
        ChatFixture.user("Ann");
        Chat chat = ChatFixture.chat("Us", bob);
        BinderFragment screen = ChatFixture.open(ChatFixture.sdk().createChatController(chat));
        View call = screen.getView().findViewById(R.id.btn_binder_call);
        assertTrue(call.isEnabled());
        call.performClick();
        // Runs the main-looper tasks the click posted before the started activity is read.
        ChatFixture.idle();
        // Reads the intent Robolectric recorded; the fragment the activity hosts is named in the
        // primary_fragment_clazz extra.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.belrazo.binder.ui.call.mxaudio.AudioCallFragment",
                started.getStringExtra("primary_fragment_clazz"));
    }

    @Test
    public void theCallButtonOfAGroupStartsAMeetOfItsMembers() {
        String bob = ChatFixture.user("Bob");
        String carl = ChatFixture.user("Carl");
        ChatFixture.user("Ann");
        Chat chat = ChatFixture.chat("Team", bob, carl);
        BinderFragment screen = ChatFixture.open(ChatFixture.sdk().createChatController(chat));
        screen.getView().findViewById(R.id.btn_binder_call).performClick();
        ChatFixture.idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.belrazo.binder.ui.meet.LiveMeetFragment", started.getStringExtra("primary_fragment_clazz"));
        // The meet is left running here and ended by the after-hook.
        assertTrue(LiveMeetManager.isMeetInProgress());
    }
}
