package com.belrazo.binder.ui.util;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.BelrazoSdk;
import com.belrazo.sdk.chat.model.Chat;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host for the helpers' tests: starts the SDK, signs new users in and makes chats through
 * the SDK's calls, and waits for work the helpers hand to other threads.
 */
final class Host {
    private static int users;

    private Host() {
    }

    static BelrazoSdk sdk() {
        return BelrazoSdk.start(RuntimeEnvironment.getApplication());
    }

    /** Signs in a new user of that name; its id. */
    static String signIn(String name) {
        String userId = name.toLowerCase().replace(' ', '.') + "." + (++users);
        Answer<Void> answer = new Answer<>();
        sdk().signIn(userId, name, userId + "@example.com", answer);
        answer.get();
        return userId;
    }

    static UserBinder newChat(String topic) {
        Answer<Chat> created = new Answer<>();
        sdk().createChatRepo().createGroupChat(topic, created);
        return UserBinder.of(created.get().getId());
    }

    /** Runs the main looper until done says so, for at most ten seconds. */
    static void waitFor(boolean[] done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done[0]);
    }

    /** What an API or model call answered; an error fails the test. */}
