package com.belrazo.binder.ui.todo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.sdk.BelrazoSdk;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.repo.ChatRepo;
import com.belrazo.binder.ui.util.Answer;

import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the host and its users: starts the SDK, signs users in, makes chats they have joined and
 * to-dos in them, and opens the screens that the SDK starts.
 */
final class TodoFixture {
    private static final Map<String, String> names = new HashMap<>();
    static String me;

    private TodoFixture() {
    }

    static BelrazoSdk sdk() {
        return BelrazoSdk.start(RuntimeEnvironment.getApplication());
    }

    /** Signs in a new user named name; its id. */
    static String user(String name) {
        String id = name.toLowerCase() + ".todo" + (names.size() + 1);
        names.put(id, name);
        signIn(id);
        return id;
    }

    static void signIn(String id) {
        Answer<Void> answer = new Answer<>();
        sdk().signIn(id, names.get(id), id + "@example.com", answer);
        answer.get();
        me = id;
    }

    /** A group chat of the signed-in user that the others have joined. */
    static UserBinder chat(String topic, String... others) {
        Answer<Chat> chat = new Answer<>();
        sdk().createChatRepo().createGroupChat(topic, chat);
        UserBinder binder = UserBinder.of(chat.get().getId());
        for (String other : others) {
            join(binder, other);
        }
        return binder;
    }

    /** The user joins the signed-in user's chat: invited, then accepting. */
    static void join(UserBinder chat, String user) {
        String owner = me;
        ChatRepo repo = sdk().createChatRepo();
        repo.getChatById(chat.getBinderId()).getChatDetail().inviteMembers(null,
                Collections.singletonList(user + "@example.com"), new Answer<Void>());
        signIn(user);
        repo.acceptChat(repo.getChatById(chat.getBinderId()), new Answer<Void>());
        signIn(owner);
    }

    /** Assigns the to-do to the user, as the to-do screens do. */
    static void assign(BinderTodo todo, String userId) {
        TodoProfileInteractor profile = new TodoProfileInteractorImpl();
        profile.init(todo, null);
        profile.assignTo(EntityBase.ref(MxBinderSdk.USERS, userId, UserObject.class), new Answer<Void>());
    }

    /** A to-do made as the to-do screens make it. */
    static BinderTodo todo(UserBinder chat, String name) {
        BinderTodoListInteractor todos = new BinderTodoListInteractorImpl();
        todos.init(chat.getInnerBinder(), null);
        Answer<BinderTodo> todo = new Answer<>();
        todos.createTodo(name, null, null, todo);
        return todo.get();
    }

    static Bundle chatArgs(UserBinder chat) {
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(chat);
        Bundle args = new Bundle();
        args.putParcelable("UserBinderVO", Parcels.wrap(vo));
        return args;
    }

    /** The rows: the to-dos' names, and the sections' titles in brackets. */
    static String rows(ListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            AbsTodo todo = (AbsTodo) adapter.getItem(i);
            rows.add(todo != null ? todo.getName() : "[" + ((TextView) adapter.getView(i, null, list)
                    .findViewById(R.id.task_label)).getText() + "]");
        }
        return rows.toString();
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
