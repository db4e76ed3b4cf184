/*
 * Exercises a chat's to-do repo. To-dos are added through the model, as the to-do screens do, then
 * fetched, flagged, completed and deleted through the repo while its listener records each change.
 * Finally the chat is deleted, and a new repo for it must fail with the missing-chat error instead
 * of answering.
 */
package com.belrazo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.sdk.SDKErrorsCodes;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.repo.TodoRepo;
import com.belrazo.sdk.common.BaseRepo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatTodosTest {

    /**
     * get() fails the test unless fetchTodos answered before returning.
     */
    private static List<Todo> fetch(TodoRepo repo) {
        SdkFixture.Answer<List<Todo>> answer = new SdkFixture.Answer<>();
        repo.fetchTodos(answer);
        return answer.get();
    }

    @Test
    public void aChatsTodosAreFetchedHeardFlaggedCompletedAndDeleted() {
        BelrazoSdk sdk = SdkFixture.start();
        SdkFixture.signInNew("Ann");
        SdkFixture.Answer<Chat> created = new SdkFixture.Answer<>();
        sdk.createChatRepo().createGroupChat("Plans", created);
        Chat chat = created.get();
        // A null assignee makes addTodo skip the assignment step.
        SdkFixture.addTodo(chat, "Buy milk", null);
        TodoRepo repo = sdk.createTodoRepo(chat);
        Todo milk = fetch(repo).get(0);
        assertEquals("Buy milk", milk.getTitle());

        final List<String> heard = new ArrayList<>();
        repo.setOnChangedListener(new BaseRepo.OnRepoChangedListener<Todo>() {
            @Override
            public void onCreated(List<Todo> items) {
                heard.add("created " + items.get(0).getTitle());
            }

            @Override
            public void onUpdated(List<Todo> items) {
                heard.add("updated " + items.get(0).getTitle());
            }

            @Override
            public void onDeleted(List<Todo> items) {
                heard.add("deleted");
            }
        });
        // This to-do is added through the model, not the repo, yet the listener is expected to
        // hear it as created.
        SdkFixture.addTodo(chat, "Call Bob", null);
        repo.flagTodo(milk, true, new SdkFixture.Answer<Void>());
        repo.completeTodo(milk, true, new SdkFixture.Answer<Void>());
        assertTrue(fetch(repo).get(0).isFlagged());
        assertTrue(milk.isCompleted());
        repo.deleteTodo(milk, new SdkFixture.Answer<Void>());
        assertEquals(1, fetch(repo).size());
        // Flagging and completing each give one update for Buy milk.
        assertEquals(Arrays.asList("created Call Bob", "updated Buy milk", "updated Buy milk", "deleted"), heard);
        repo.cleanup();

        sdk.createChatRepo().deleteOrLeaveChat(chat, new SdkFixture.Answer<Void>());
        SdkFixture.Answer<List<Todo>> gone = new SdkFixture.Answer<>();
        sdk.createTodoRepo(chat).fetchTodos(gone);
        // Answer.onError stores the code without setting completed, so both fields show the
        // failure.
        assertFalse(gone.completed);
        assertEquals(SDKErrorsCodes.ErrorChatOpenFailed_BinderNotExist, gone.errorCode);
    }
}
