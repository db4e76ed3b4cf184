package com.belrazo.binder.ui.webnote;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.sdk.BelrazoSdk;
import com.belrazo.sdk.chat.impl.FileImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.common.ApiCallback;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the host: starts the SDK, signs a new user in, makes a chat, reads its files.
 */
public final class Chats {
    private static int users;

    private Chats() {
    }

    private static final class Got<T> implements ApiCallback<T> {
        T value;

        @Override
        public void onCompleted(T result) {
            value = result;
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            throw new AssertionError(errorMsg);
        }
    }

    /** A new chat of a newly signed-in user. */
    public static Chat newChat() {
        BelrazoSdk sdk = BelrazoSdk.start(RuntimeEnvironment.getApplication());
        String user = "webnote" + (++users);
        sdk.signIn(user, user, user + "@example.com", new Got<Void>());
        Got<Chat> chat = new Got<>();
        sdk.createChatRepo().createGroupChat("Notes", chat);
        return chat.value;
    }

    /** The chat's files at the top level, as the SDK's file list has them. */
    public static List<BinderFile> files(Chat chat) {
        Got<List<File>> files = new Got<>();
        BelrazoSdk.getInstance().createFileRepo(chat).fetchFiles(null, files);
        List<BinderFile> list = new ArrayList<>();
        for (File file : files.value) {
            list.add(((FileImpl) file).getBinderFile());
        }
        return list;
    }
}
