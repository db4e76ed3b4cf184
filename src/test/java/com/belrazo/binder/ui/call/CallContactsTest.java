/*
 * Tests CallManager's contact lookups and MeetCallSession.findPrivateChat, with Bob and then Ann
 * signed in through CallsFixture. The first test adds Bob as a contact and finds him by user id,
 * by the digits of his phone number and by unique id within an org. The second checks that the
 * one-to-one chat with a peer is created once and found again, and that a null peer is answered
 * with an error code.
 */
package com.belrazo.binder.ui.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.SdkFixture.Answer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.binder.meet.call.MeetCallSession;
import app.call.controller.CallManager;

@RunWith(RobolectricTestRunner.class)
public class CallContactsTest {

    /**
     * Assumes the User is a UserImpl and returns the user id held by its UserObject.
     */
    private static String idOf(User user) {
        return ((UserImpl) user).getUserObject().getUserId();
    }

    @Test
    public void aContactAddedIsFoundByUserIdPhoneNumberAndUniqueId() {
        // The values after the name are key and value pairs written to Bob's user record with one
        // UPDATE_ITEM request.
        String bob = CallsFixture.signInNew("Bob", "unique_id", "u-bob", "org_id", "org-1", "phone_number", "+1 555-0100");
        CallsFixture.signInNew("Ann");
        CallManager calls = CallManager.getInstance();
        // Before addContact, Bob is not a contact, so the lookup by id gives null.
        assertNull(calls.getContactByUserId(bob));

        Answer<User> added = new Answer<>();
        calls.addContact(bob, added);
        assertEquals(bob, idOf(added.get()));
        assertEquals(bob, idOf(calls.getContactByUserId(bob)));
        // The stored "+1 555-0100" is found by the bare digits "15550100"; "15550199" differs in
        // its last two digits and finds no one.
        assertEquals(bob, idOf(calls.getContactByPhoneNum("15550100")));
        assertNull(calls.getContactByPhoneNum("15550199"));
        Answer<User> found = new Answer<>();
        calls.getContactWithUniqueId("u-bob", "org-1", found);
        assertEquals(bob, idOf(found.get()));
    }

    /**
     * Callback that records a completed binder or an error code; the tests read these fields right
     * after the call returns, so they expect the callback to have run by then.
     */
    static final class Found implements Interactor.Callback<UserBinder> {
        UserBinder chat;
        int errorCode;

        @Override
        public void onCompleted(UserBinder binder) {
            chat = binder;
        }

        @Override
        public void onError(int code, String message) {
            errorCode = code;
        }
    }

    @Test
    public void theOneToOneChatWithAPeerIsMadeOnceThenFound() {
        String bob = CallsFixture.signInNew("Bob");
        CallsFixture.signInNew("Ann");
        User peer = new UserImpl(EntityBase.ref(MxBinderSdk.USERS, bob, UserObject.class));

        Found made = new Found();
        MeetCallSession.findPrivateChat(peer, made);
        assertTrue(made.chat.isConversation());
        assertEquals(2, made.chat.getMemberCount());
        Found again = new Found();
        MeetCallSession.findPrivateChat(peer, again);
        // The same binder id on the second lookup shows that no second chat was created.
        assertEquals(made.chat.getBinderId(), again.chat.getBinderId());

        Found none = new Found();
        // With no peer, onError gets code 404 and chat stays null.
        MeetCallSession.findPrivateChat(null, none);
        assertEquals(404, none.errorCode);
    }
}
