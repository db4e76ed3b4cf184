/*
 * Checks that the my-to-do repo gathers the to-dos assigned to the signed-in user across all her
 * chats. It also checks that completing, flagging and deleting through the repo show up on the
 * next gathering. Five to-dos are spread over two chats and assigned to Ann, to Bob or to no one.
 */
package com.belrazo.sdk;

import static org.junit.Assert.assertEquals;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.repo.MyTodoRepo;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyTodosTest {
    /** The to-dos by title (the chats come in no set order), marked when done or flagged. */
    private static Map<String, Todo> byTitle(List<Todo> todos) {
        // A TreeMap sorts its keys alphabetically, so the key lists compare in a set order.
        Map<String, Todo> titles = new TreeMap<>();
        for (Todo todo : todos) {
            // For example, a completed and flagged to-do called Pack would be keyed as "Pack
            // (done) (flag)".
            titles.put(todo.getTitle() + (todo.isCompleted() ? " (done)" : "") + (todo.isFlagged() ? " (flag)" : ""), todo);
        }
        return titles;
    }

    @Test
    public void myTodosAreTheOnesAssignedToMeInAllMyChats() {
        BelrazoSdk sdk = SdkFixture.start();
        String bob = SdkFixture.signInNew("Bob");
        SdkFixture.signInNew("Ann");
        // Ann is the current user after signing in last, and her user object serves as the
        // assignee.
        UserObject ann = MyProfileInteractorImpl.getInstance().getCurrentUser();
        SdkFixture.Answer<Chat> plans = new SdkFixture.Answer<>();
        sdk.createChatRepo().createGroupChat("Plans", plans);
        plans.get().getChatDetail().inviteMembers(null, Collections.singletonList(SdkFixture.email(bob)),
                new SdkFixture.Answer<Void>());
        SdkFixture.Answer<Chat> trip = new SdkFixture.Answer<>();
        sdk.createChatRepo().createGroupChat("Trip", trip);
        SdkFixture.addTodo(plans.get(), "Write plan", ann);
        // Bob is assigned through a reference built from his id, not through a fetched user
        // object.
        SdkFixture.addTodo(plans.get(), "Read plan", EntityBase.ref(MxBinderSdk.USERS, bob, UserObject.class));
        SdkFixture.addTodo(trip.get(), "Book hotel", ann);
        SdkFixture.addTodo(trip.get(), "Pack", ann);
        SdkFixture.addTodo(trip.get(), "Unpack", null);

        MyTodoRepo repo = sdk.createMyTodoRepo();
        Map<String, Todo> mine = byTitle(repo.getAssignToMeTodos());
        // Read plan (Bob's) and Unpack (unassigned) are left out.
        assertEquals("[Book hotel, Pack, Write plan]", mine.keySet().toString());
        repo.completeTodo(mine.get("Write plan"), true, new SdkFixture.Answer<Void>());
        repo.flagTodo(mine.get("Book hotel"), true, new SdkFixture.Answer<Void>());
        repo.deleteTodo(mine.get("Pack"), new SdkFixture.Answer<Void>());
        // Pack is gone, and the markers show the other two changes.
        assertEquals("[Book hotel (flag), Write plan (done)]", byTitle(repo.getAssignToMeTodos()).keySet().toString());
        repo.cleanup();
    }
}
