package com.belrazo.binder.ui.bbcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.BBCodePreviewFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RichTextTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The delegate is initialised before each test because the views and UIDevice below read
        // app state through it.
        ApplicationDelegate.init(app);
    }

    /**
     * Builds the stack activity from the intent the app tried to start, then returns its WebView
     * so the loaded URL or data can be checked.
     */
    private WebView preview(Intent started) {
        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class, started).setup().get();
        return (WebView) activity.findViewById(R.id.webView);
    }

    /** Opens a tapped image in the preview, as the chat list's rich text does. */
    private static class ChatListener implements FlexibleRichTextView.OnViewClickListener {
        @Override
        public void onImgClick(ImageView view) {
            UIDevice.tapOnBBCodeImage(view.getContext(), view);
        }

        @Override
        public void onAttClick(Attachment attachment) {
        }

        @Override
        public void onQuoteButtonClick(View view, boolean checked) {
        }

        @Override
        public void onMxButtonClick(View view) {
        }

        @Override
        public void onRootViewClick(View view) {
        }

        @Override
        public boolean onRootViewLongClick(View view) {
            return false;
        }
    }

    @Test
    public void aMessageShowsItsTextImageAndVideoAndItsImageOpensInThePreview() {
        FlexibleRichTextView message = new FlexibleRichTextView(app);
        message.setOnViewClickListener(new ChatListener());
        message.setImgClickable(true);
        // The text mixes bold, a named link, a bare YouTube link and an image, and ends with the
        // edit tag. It is laid out as four children: text, image, the " edited" label and a
        // YoutubeView.
        message.setText("[b]Lunch[/b] at [url=http://127.0.0.1:9/menu]noon[/url] https://youtu.be/abcdefghijk\n"
                + "[img]http://127.0.0.1:9/a.png[/img]" + FlexibleRichTextView.EDIT_TAG);

        assertEquals(4, message.getChildCount());
        TextView text = (TextView) message.getChildAt(0);
        // Markup is removed and the link's visible text is kept, while the bare YouTube URL stays
        // in the text as well as getting its own view.
        assertEquals("Lunch at noon https://youtu.be/abcdefghijk", text.getText().toString());
        assertTrue(message.getChildAt(2) instanceof TextView);
        assertEquals(" " + app.getString(R.string.util_edited), ((TextView) message.getChildAt(2)).getText().toString());
        assertTrue(message.getChildAt(3) instanceof YoutubeView);

        // Child 1 is the image. Clicking it starts the stack activity with BBCodePreviewFragment,
        // which loads the image's URL.
        message.getChildAt(1).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BBCodePreviewFragment.class.getName(), started.getStringExtra("primary_fragment_clazz"));
        assertEquals("http://127.0.0.1:9/a.png", shadowOf(preview(started)).getLastLoadedUrl());
    }

    @Test
    public void theHtmlPreviewShowsItsText() {
        Bundle args = new Bundle();
        args.putString("bbcode", "<b>hello</b>");
        // The HTML given under "bbcode" is loaded into the preview's WebView as data through
        // loadDataWithBaseURL, not as a URL.
        UIDevice.showAdaptiveUI(app, Navigator.getActivity(8), BBCodePreviewFragment.class.getName(), args);

        assertEquals("<b>hello</b>", shadowOf(preview(shadowOf(app).getNextStartedActivity())).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void aYoutubeViewPlaysItsVideo() {
        YoutubeView video = new YoutubeView(app, "abcdefghijk");
        // Tapping play starts YoutubePlayActivity. Its WebView, the first child of the content
        // view, loads the embed URL for the video id with autoplay=1.
        video.findViewById(R.id.iv_video_play_btn).performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        YoutubePlayActivity player = Robolectric.buildActivity(YoutubePlayActivity.class, started).setup().get();
        WebView web = (WebView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.youtube.com/embed/abcdefghijk?autoplay=1", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aYoutubeViewFromALayoutIsBuiltOnce() {
        // A YoutubeView inflated from attributes alone must end up with one child, so its layout
        // is not added twice.
        YoutubeView video = new YoutubeView(app, Robolectric.buildAttributeSet().build());

        assertEquals(1, video.getChildCount());
    }
}
