package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.sdk.BelrazoSdk;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.repo.ChatRepo;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.binder.ui.util.Answer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the host and the chat's users: starts the SDK, signs users in, makes a chat they have
 * joined, opens the chat's screen from its ChatController in an activity, and reads what it shows.
 */
final class ChatFixture {
    private static int users;
    static String me;

    private ChatFixture() {
    }

    static BelrazoSdk sdk() {
        return BelrazoSdk.start(RuntimeEnvironment.getApplication());
    }

    /** Signs in a new user named name; its id. */
    static String user(String name) {
        String id = name.toLowerCase() + (++users);
        signIn(id);
        return id;
    }

    static void signIn(String id) {
        Answer<Void> answer = new Answer<>();
        sdk().signIn(id, id, id + "@example.com", answer);
        answer.get();
        me = id;
    }

    /** A group chat of the signed-in user that the others have joined. */
    static Chat chat(String topic, String... others) {
        String owner = me;
        ChatRepo repo = sdk().createChatRepo();
        Answer<Chat> chat = new Answer<>();
        repo.createGroupChat(topic, chat);
        String id = chat.get().getId();
        List<String> emails = new ArrayList<>();
        for (String other : others) {
            emails.add(other + "@example.com");
        }
        chat.get().getChatDetail().inviteMembers(null, emails, new Answer<Void>());
        for (String other : others) {
            signIn(other);
            repo.acceptChat(repo.getChatById(id), new Answer<Void>());
        }
        signIn(owner);
        return repo.getChatById(id);
    }

    /** The user writes a message in the chat, as another device of theirs would. */
    static void say(String user, Chat chat, String text) {
        String back = me;
        signIn(user);
        BinderObject binder = new BinderObject();
        binder.setObjectId(chat.getId());
        BinderFeedsInteractorImpl feeds = new BinderFeedsInteractorImpl();
        feeds.init(binder, null);
        feeds.sendTextMessage(text, null, null, new Answer<Void>());
        feeds.cleanup();
        signIn(back);
    }

    /** Sets a value of the chat as its server would (for values no call of the SDK sets). */
    static void seed(Chat chat, String key, Object value) {
        JsonRequest request = new JsonRequest("UPDATE_ITEM");
        request.setObjectId(chat.getId());
        request.addDataItem("item_id", chat.getId());
        request.addDataItem(key, value);
        assertTrue(SdkFactory.getBinderSdk().sendRequest(request).isSuccess());
    }

    /** A value the chat's server holds for an item of the chat. */
    /** A core request with its object id and key-value pairs. */
    static JsonRequest request(String type, String objectId, Object... data) {
        JsonRequest request = new JsonRequest(type);
        request.setObjectId(objectId);
        for (int i = 0; i < data.length; i += 2) {
            request.addDataItem((String) data[i], data[i + 1]);
        }
        return request;
    }

    static Object stored(Chat chat, String itemId, String key) {
        JsonRequest request = new JsonRequest("READ_ITEM");
        request.setObjectId(chat.getId());
        request.addDataItem("item_id", itemId);
        return SdkFactory.getBinderSdk().sendRequest(request).getDatas().valueWithKey(key);
    }

    /** Lays the list out as a screen of 1080 x 1920 would. */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        idle();
    }

    /** The texts shown in the view and its children. */
    static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        return texts.toString();
    }

    /** The host: an activity showing the chat's screen that the controller makes. */
    static BinderFragment open(ChatController controller) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BinderFragment screen = (BinderFragment) controller.createChatFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        idle();
        return screen;
    }

    static ChatFragment chatTab(BinderFragment screen) {
        return (ChatFragment) screen.getTab(ChatController.TabConstants.CHAT);
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    static ListView list(Fragment chatTab) {
        return (ListView) chatTab.getView().findViewById(R.id.chat_list);
    }

    /** The texts of the row the list shows at the position (drawn anew). */
    static String row(Fragment chatTab, int position) {
        ListView list = list(chatTab);
        StringBuilder texts = new StringBuilder();
        collect(list.getAdapter().getView(position, null, list), texts);
        return texts.toString();
    }

    /** The rows' texts, one a row. */
    static List<String> rows(Fragment chatTab) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list(chatTab).getAdapter().getCount(); i++) {
            rows.add(row(chatTab, i));
        }
        return rows;
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Long-presses the row's message and answers the menu that opens. */
    static ChatPopupMenu popup(Fragment chatTab, int position) {
        ListView list = list(chatTab);
        View row = list.getAdapter().getView(position, null, list);
        for (int id : new int[]{R.id.tv_talk_content_flex, R.id.layout_info_container, R.id.iv_pic_src}) {
            View part = row.findViewById(id);
            if (part != null) {
                part.performLongClick();
                break;
            }
        }
        return (ChatPopupMenu) ShadowPopupMenu.getLatestPopupMenu();
    }

    static void choose(ChatPopupMenu menu, int button) {
        menu.onMenuItemClick(menu.getMenu().findItem(button));
        idle();
    }

    /** The position of the last row whose texts hold the text. */
    static int find(Fragment chatTab, String text) {
        List<String> rows = rows(chatTab);
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (rows.get(i).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row with " + text + " in " + rows);
    }

    /** Starts the activity the app was last asked to start. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
