package com.belrazo.binder.ui.webnote;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.sdk.BelrazoSdk;
import com.belrazo.sdk.chat.impl.FileImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.File;
import com.belrazo.binder.ui.util.Answer;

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

    /** A new chat of a newly signed-in user. */
    public static Chat newChat() {
        BelrazoSdk sdk = BelrazoSdk.start(RuntimeEnvironment.getApplication());
        String user = "webnote" + (++users);
        sdk.signIn(user, user, user + "@example.com", new Answer<Void>());
        Answer<Chat> chat = new Answer<>();
        sdk.createChatRepo().createGroupChat("Notes", chat);
        return chat.value;
    }

    /** The chat's files at the top level, as the SDK's file list has them. */
    public static List<BinderFile> files(Chat chat) {
        Answer<List<File>> files = new Answer<>();
        BelrazoSdk.getInstance().createFileRepo(chat).fetchFiles(null, files);
        List<BinderFile> list = new ArrayList<>();
        for (File file : files.value) {
            list.add(((FileImpl) file).getBinderFile());
        }
        return list;
    }
}
