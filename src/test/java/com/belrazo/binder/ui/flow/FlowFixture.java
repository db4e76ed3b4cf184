package com.belrazo.binder.ui.flow;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.sdk.BelrazoSdk;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.repo.ChatRepo;
import com.belrazo.sdk.common.impl.ApiCalls;
import com.belrazo.binder.ui.util.Answer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Plays the host, its users and the server: starts the SDK, signs users in, makes chats they have
 * joined, seeds what the server would hold (files, flows, transactions) and opens the screens the
 * SDK starts.
 */
final class FlowFixture {
    private static int users;
    static String me;

    private FlowFixture() {
    }

    static BelrazoSdk sdk() {
        return BelrazoSdk.start(RuntimeEnvironment.getApplication());
    }

    /** Signs in a new user named name; its id. */
    static String user(String name) {
        String id = name.toLowerCase() + (++users);
        signIn(id, name);
        return id;
    }

    static void signIn(String id, String name) {
        Answer<Void> answer = new Answer<>();
        sdk().signIn(id, name, id + "@example.com", answer);
        answer.get();
        me = id;
    }

    /** A group chat of the signed-in user that the other users have joined; its binder id. */
    static String chat(String topic, String... others) {
        String owner = me;
        ChatRepo repo = sdk().createChatRepo();
        Answer<Chat> chat = new Answer<>();
        repo.createGroupChat(topic, chat);
        String id = chat.get().getId();
        List<String> emails = new ArrayList<>();
        for (String other : others) {
            emails.add(other + "@example.com");
        }
        if (others.length > 0) {
            chat.get().getChatDetail().inviteMembers(null, emails, new Answer<Void>());
            for (String other : others) {
                signIn(other, other);
                repo.acceptChat(repo.getChatById(id), new Answer<Void>());
            }
            signIn(owner, owner);
        }
        return id;
    }

    /** Seeds an item as the server holds it; its id. */
    static String seed(String binderId, String type, Object... props) {
        Object[] data = new Object[props.length + 2];
        data[0] = "type";
        data[1] = type;
        System.arraycopy(props, 0, data, 2, props.length);
        return ApiCalls.send("CREATE_ITEM", binderId, data).getDatas().stringValueWithKey("item_id");
    }

    /** The flow the server keeps about an item (made when the item is first commented on). */
    static BinderFlow flow(String binderId, String baseId, Object... props) {
        Object[] data = new Object[props.length + 2];
        data[0] = "base_object_id";
        data[1] = baseId;
        System.arraycopy(props, 0, data, 2, props.length);
        return EntityBase.ref(binderId, seed(binderId, "flow", data), BinderFlow.class);
    }

    /** The flow of a file, made a to-do named name as its screen does. */
    static BinderFlow todoFlow(String chat, String name) {
        BinderFlow flow = flow(chat, seed(chat, "file", "name", "plan.pdf"));
        BinderFlowInteractor interactor = new BinderFlowInteractorImpl();
        interactor.init(flow, null, null, null, null);
        interactor.makeTodo(true, name, null, null);
        return flow;
    }

    /** Opens the flow's screen as the SDK does; the screen. */
    @SuppressWarnings("unchecked")
    static <F extends Fragment> F open(BinderFlow flow) {
        Navigator.navigateToFlow(RuntimeEnvironment.getApplication(), flow, false);
        return (F) FlowFixture.<MXStackActivity>next().getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Lays the list out as a phone screen would, so its rows are made and bound. */
    static void layout(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** The row of the flow screen's list at position, laid out. */
    static View row(AbsFlowDetailsFragment<?, ?, ?> screen, int position) {
        layout(screen.mRecyclerView);
        return screen.mRecyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The activity line of the row at position. */
    static String info(AbsFlowDetailsFragment<?, ?, ?> screen, int position) {
        return ((TextView) row(screen, position).findViewById(R.id.tv_info)).getText().toString();
    }

    /** Long-presses the row; the titles of the context menu it opens, which stays open. */
    static List<String> menu(View row) {
        row.performLongClick();
        ShadowLooper.idleMainLooper();
        ListAdapter items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            titles.add(((MenuItem) items.getItem(i)).getTitle().toString());
        }
        return titles;
    }

    /** Picks the item of the row's context menu. */
    static void pick(View row, String title) {
        int index = menu(row).indexOf(title);
        assertTrue(title, index >= 0);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
        ShadowLooper.idleMainLooper();
    }

    /** Picks the item of the list sheet on top (an app-compat alert). */
    static void sheetItem(int index) {
        ListView items = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getAdapter().getView(index, null, items), index, index);
        ShadowLooper.idleMainLooper();
    }

    /** Presses the positive button of the alert on top. */
    static void confirm() {
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds (background jobs post their results to it). */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Presses the view as a finger does (its touch listeners run, then its click). */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    /** A web server on this machine that keeps what is posted to it ("path body") and answers reply. */
    static final class WebServer implements Closeable {
        final List<String> posts = new CopyOnWriteArrayList<>();
        volatile String reply = "{}";
        private final HttpServer server;

        WebServer() throws IOException {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                posts.add(exchange.getRequestURI().getPath() + " "
                        + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                byte[] out = reply.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, out.length);
                exchange.getResponseBody().write(out);
                exchange.close();
            });
            server.start();
        }

        String url() {
            return "http://127.0.0.1:" + server.getAddress().getPort();
        }

        @Override
        public void close() {
            server.stop(0);
        }
    }

    /** Starts the activity the app was last asked to start. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            ShadowLooper.idleMainLooper();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
