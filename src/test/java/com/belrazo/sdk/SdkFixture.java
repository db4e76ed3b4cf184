package com.belrazo.sdk;

import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;

import org.robolectric.RuntimeEnvironment;

/**
 * Plays the host: starts the SDK and signs users in (each test its own users, on the one server),
 * adds what the model's screens would make, and catches what the API's calls answer.
 */
public final class SdkFixture {
    private static int users;

    private SdkFixture() {
    }

    static BelrazoSdk start() {
        return BelrazoSdk.start(RuntimeEnvironment.getApplication());
    }

    /** Signs in a new user named name; its id. */
    static String signInNew(String name) {
        String userId = name.toLowerCase() + (++users);
        signIn(userId);
        return userId;
    }

    /** Signs the user in again (the e-mail address is the user id at example.com). */
    static void signIn(String userId) {
        Answer<Void> answer = new Answer<>();
        start().signIn(userId, userId, email(userId), answer);
        answer.get();
    }

    static String email(String userId) {
        return userId + "@example.com";
    }

    /** A model callback that keeps the result and fails the test on an error. */
    static final class Done<T> implements Interactor.Callback<T> {
        T value;

        @Override
        public void onCompleted(T response) {
            value = response;
        }

        @Override
        public void onError(int errorCode, String message) {
            throw new AssertionError(message);
        }
    }

    /**
     * Adds a to-do to the chat, assigned to the user (none if null), through the model as the
     * to-do screens do.
     */
    static void addTodo(Chat chat, String name, UserObject assignee) {
        BinderTodoListInteractor todos = new BinderTodoListInteractorImpl();
        todos.init(UserBinder.of(chat.getId()).getInnerBinder(), null);
        Done<BinderTodo> todo = new Done<>();
        todos.createTodo(name, null, null, todo);
        if (assignee != null) {
            TodoProfileInteractor profile = new TodoProfileInteractorImpl();
            profile.init(todo.value, null);
            profile.assignTo(assignee, new Done<Void>());
        }
    }

    /** What an API call answered. */
    public static final class Answer<T> implements ApiCallback<T> {
        public T value;
        public boolean completed;
        public int errorCode;

        @Override
        public void onCompleted(T result) {
            value = result;
            completed = true;
        }

        @Override
        public void onError(int code, String errorMsg) {
            errorCode = code;
        }

        /** The result, which must have come. */
        public T get() {
            assertTrue("no result; error " + errorCode, completed);
            return value;
        }
    }
}
