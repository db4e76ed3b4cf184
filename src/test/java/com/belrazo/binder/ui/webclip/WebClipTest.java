/*
 * Checks that WebClipPresenterImpl files clipped links and images in a chat and announces each new
 * BinderFile on the Otto bus. The test object subscribes itself to the bus and keeps the files
 * carried by ActionEvents with id 122 in order. @After runs cleanup on the presenter and then
 * unregisters, so no earlier test instance still receives events.
 */
package com.belrazo.binder.ui.webclip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.webnote.Chats;
import com.belrazo.sdk.chat.model.Chat;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebClipTest {

    private final List<BinderFile> announced = new ArrayList<>();
    /**
     * JUnit makes a new instance for each test method, so each test also gets a fresh presenter
     * and an empty list.
     */
    private final WebClipPresenterImpl presenter = new WebClipPresenterImpl();

    @Subscribe
    public void onActionEvent(ActionEvent event) {
        // Only id 122 carries a new file; other events on the shared bus are ignored.
        if (event.getId() == 122) {
            announced.add((BinderFile) event.getTag());
        }
    }

    @Before
    public void listen() {
        BusProvider.getInstance().register(this);
    }

    @After
    public void stop() {
        presenter.cleanup();
        BusProvider.getInstance().unregister(this);
    }

    @Test
    public void clippedLinksAndImagesAreFiledInTheChatAndAnnounced() throws Exception {
        Chat chat = Chats.newChat();
        presenter.initialize(UserBinder.of(chat.getId()));

        presenter.createUrlFile("https://example.com/recipe", null, "Recipe");
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.png");
        FileOutputStream out = new FileOutputStream(image);
        // The three bytes are arbitrary content; the image's 40 and 30 dimensions are passed to
        // createImageFile directly.
        out.write(new byte[]{1, 2, 3});
        out.close();
        presenter.createImageFile(null, "clip.png", image.getPath(), 40, 30, null, null);

        // Both calls are expected to have announced before this line, in call order: the link
        // first, then the image.
        assertEquals(2, announced.size());
        assertEquals(60, announced.get(0).getFirstPage().getType());
        assertEquals("https://example.com/recipe", announced.get(0).getFirstPage().getUrl());
        assertEquals(10, announced.get(1).getFirstPage().getType());
        assertEquals("clip.png", announced.get(1).getName());
        // The announced files must equal the top-level files of the chat as the SDK lists them.
        assertEquals(announced, Chats.files(chat));
    }

    @Test
    public void anEmptyLinkIsNotClipped() {
        Chat chat = Chats.newChat();
        presenter.initialize(UserBinder.of(chat.getId()));

        // An empty URL must neither announce nor file anything.
        presenter.createUrlFile("", null, null);

        assertTrue(announced.isEmpty());
        assertTrue(Chats.files(chat).isEmpty());
    }
}
