/*
 * Follows the host's path through the SDK: start, sign in, create a chat, open and clean up a chat
 * controller, sign out. The controller is expected to register itself with the shared listener
 * manager under the chat id and the name ChatController, and to leave on cleanup.
 */
package com.belrazo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.impl.ActionListenerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void aHostStartsSignsInGetsAChatControllerAndSignsOut() {
        BelrazoSdk sdk = SdkFixture.start();
        String ann = SdkFixture.signInNew("Ann");
        assertTrue(ApplicationDelegate.isInitialized());
        // The last user id is the one just signed in.
        assertEquals(ann, ApplicationDelegate.getLastUserId());

        SdkFixture.Answer<Chat> created = new SdkFixture.Answer<>();
        sdk.createChatRepo().createGroupChat("Plans", created);
        Chat chat = created.get();
        assertTrue(chat.getOwner().isMyself());

        ChatController controller = sdk.createChatController(chat);
        assertSame(controller, ActionListenerManager.getInstance().getObject(chat.getId(), "ChatController"));
        controller.cleanup();
        assertNull(ActionListenerManager.getInstance().getObject(chat.getId(), "ChatController"));

        sdk.signOut(new SdkFixture.Answer<Void>());
        SdkFixture.Answer<Chat> refused = new SdkFixture.Answer<>();
        sdk.createChatRepo().createGroupChat("Later", refused);
        // After sign-out the call is refused, either through onError or with no answer at all, so
        // completed stays false.
        assertFalse(refused.completed);
    }
}
