/*
 * Robolectric tests that drive a chat's page viewer from start to end. setUp signs a fresh user
 * into the SDK, creates a group chat and hosts its chat fragment in a plain activity. Pictures are
 * written as solid-colour PNG temp files, imported through the file interactor, and opened through
 * the controller; the viewer activity is then built from the intent that call started. Annotation
 * tests press toolbar buttons and send synthetic touches to the page container, then check both
 * the elements the core lists as SVG strings and the pixels the annotation layer draws. The main
 * looper is idled after each step so posted UI work has run before anything is asserted.
 */
package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.ui.annotation.pageview.layer.AnnotationLayer;
import com.belrazo.binder.ui.annotation.pageview.widget.OutlinedEditText;
import com.belrazo.binder.ui.bbcode.YoutubeView;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.Answer;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.sdk.BelrazoSdk;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.impl.ApiCalls;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import webservers.MapWebServers;
import webservers.YoutubeDataService;

/**
 * The page viewer of a chat's picture, opened by the host's ChatController: the picture, its
 * original, and the annotation tools that put texts, bubbles and images on it or take them away;
 * and the title of a YouTube video linked in the chat.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageViewerJobsTest {
    /**
     * Incremented in setUp so that successive tests sign in under distinct names, ann1 and then
     * ann2; being static, the count is not reset when JUnit makes a new instance for each test.
     */
    private static int users;
    private final Application app = RuntimeEnvironment.getApplication();
    private Chat chat;
    private ChatController controller;
    private AppCompatActivity host;
    /**
     * Set by open(); pager(), page(), more() and tool() all read it, so they need open() to have
     * run first.
     */
    private MXStackActivity viewer;

    @Before
    public void setUp() {
        BelrazoSdk sdk = BelrazoSdk.start(app);
        String me = "ann" + (++users);
        sdk.signIn(me, "Ann", me + "@example.com", new Answer<Void>());
        Answer<Chat> made = new Answer<>();
        sdk.createChatRepo().createGroupChat("Plans", made);
        chat = made.get();
        controller = sdk.createChatController(chat);
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the chat fragment synchronously, so it is in place before any test
        // calls openPage on the controller.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, controller.createChatFragment())
                .commitNow();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() throws InterruptedException {
        // the core's ids start again in the next test, and so would Glide's keys of its pictures
        Thread clear = new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(app).clearDiskCache();
            }
        });
        clear.start();
        clear.join();
    }

    /**
     * Writes a width by height PNG filled with one colour and returns its path; for example
     * picture(Color.RED, 300, 200) is all red, so any pixel sampled from it reads RED.
     */
    private static String picture(int color, int width, int height) throws IOException {
        File file = File.createTempFile("picture", ".png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private FileImportInteractorImpl files() {
        // A new interactor per call, bound to a reference whose two ids are both the chat's id.
        FileImportInteractorImpl files = new FileImportInteractorImpl();
        files.init(EntityBase.ref(chat.getId(), chat.getId(), BinderObject.class));
        return files;
    }

    /** A red picture of 300 x 200 added through the chat's add-file path. */
    private BinderPage addPicture() throws IOException {
        Answer<BinderFile> file = new Answer<>();
        files().uploadResourceFile(null, picture(Color.RED, 300, 200), "red.png", false, null, file);
        return file.get().getFirstPage();
    }

    private void open(BinderPage page) {
        controller.openPage(page.getId());
        // getNextStartedActivity takes the intent that openPage started; setup() runs the viewer
        // through create, start and resume, and each call replaces the previous viewer.
        viewer = Robolectric.buildActivity(MXStackActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private PagerFragmentImpl pager() {
        return (PagerFragmentImpl) viewer.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private ViewGroup page() {
        // The container of the pager's current page fragment; child() and touch() look it up again
        // on every use.
        return (ViewGroup) pager().getPrimaryFragment().getPageContainer();
    }

    /**
     * Searches direct children only and returns the first one of the type, throwing AssertionError
     * when none matches rather than returning null.
     */
    private <T extends View> T child(Class<T> type) {
        for (int i = 0; i < page().getChildCount(); i++) {
            if (type.isInstance(page().getChildAt(i))) {
                return type.cast(page().getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The colour in the middle of the picture the page shows, once Glide has shown one that isn't old. */
    private int shownColor(int old) throws InterruptedException {
        ImageView view = child(ImageView.class);
        for (int i = 0; i < 500; i++) {
            if (view.getDrawable() instanceof BitmapDrawable) {
                Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
                int color = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
                if (color != old) {
                    return color;
                }
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no picture");
    }

    private void more(int action) {
        PageViewTest.more(viewer, action);
    }

    private void tool(int button) {
        viewer.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A finger goes down at (x0, y0), moves to (x1, y1) and is lifted there. */
    private void touch(float x0, float y0, float x1, float y1) {
        // A tap is touch(x, y, x, y); the move event goes to the midpoint, for example (50, 50)
        // for a drag from (20, 20) to (80, 80).
        long t = SystemClock.uptimeMillis();
        page().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        page().dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        page().dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x1, y1, 0));
        // Advances the looper clock beyond the double-tap timeout, so that tap handling Android
        // delays by that timeout has run before the next step.
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 100, TimeUnit.MILLISECONDS);
    }

    private List<JsonResponseData> elements() {
        // Asks the core for the chat's items of type element; svg(index) relies on the order of
        // this list.
        return ApiCalls.send("LIST_ITEMS", chat.getId(), "type", "element").getDatas().datasWithKey("items");
    }

    /** The annotation layer of the page drawn on white. */
    private Bitmap drawnMarks() {
        AnnotationLayer layer = child(AnnotationLayer.class);
        Bitmap bitmap = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
        // White underneath makes empty areas come out white, so marks can be told apart by their
        // colour.
        bitmap.eraseColor(Color.WHITE);
        layer.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Counts exact colour matches over half-open ranges; (60, 200, 80, 220) covers 20 x 20 = 400
     * pixels.
     */
    private static int count(Bitmap bitmap, int color, int left, int top, int right, int bottom) {
        int found = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                found += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return found;
    }

    @Test
    public void theViewerShowsThePicturesPage() throws Exception {
        open(addPicture());
        assertEquals(Color.RED, shownColor(0));
    }

    @Test
    public void viewOriginalImageShowsTheOriginalInPlaceOfTheThumbnail() throws Exception {
        Answer<BinderFile> photo = new Answer<>();
        // The original is red 300 x 200 and the thumbnail is blue 30 x 20, so the first shown
        // colour shows which of the two is on screen.
        files().createImageFile(null, picture(Color.RED, 300, 200), "photo.png", 300, 200,
                picture(Color.BLUE, 30, 20), null, false, null, photo);
        open(photo.get().getFirstPage());
        assertEquals(Color.BLUE, shownColor(0));

        more(R.string.View_Original_Image);
        // Waits past BLUE, so the test passes only once the red original has replaced the
        // thumbnail.
        assertEquals(Color.RED, shownColor(Color.BLUE));
    }

    private String svg(int index) {
        return elements().get(index).stringValueWithKey("svg");
    }

    @Test
    public void aTextAndABubbleWithItsTagArePlacedSavedAndShownAgainOnReopening() throws Exception {
        BinderPage page = addPicture();
        open(page);
        tool(R.id.page_annotation);
        // The third colour swatch; the saved text's fill of #FF0000 below is what ties it to red.
        tool(R.id.page_detail_color_3);
        tool(R.id.annotation_text);
        touch(40, 40, 40, 40);
        // The tap at (40, 40) with the text tool leaves an OutlinedEditText on the page, which
        // takes the text.
        child(OutlinedEditText.class).setText("Hello");
        tool(R.id.annotation_bubble);
        touch(60, 200, 60, 200);
        // The bubble tap asks for its tag through another activity; it is built from that intent,
        // and its result is handed back to the viewer by receiveResult.
        ShadowActivity.IntentForResult asked = shadowOf(viewer).getNextStartedActivityForResult();
        MXStackActivity editor = Robolectric.buildActivity(MXStackActivity.class, asked.intent).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) editor.findViewById(R.id.edt_tag_text)).setText("Hi");
        editor.findViewById(R.id.btn_right_text).performClick();
        assertTrue(editor.isFinishing());
        shadowOf(viewer).receiveResult(asked.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        ShadowLooper.idleMainLooper();
        tool(R.id.page_annotation_done);

        // The text is listed first and the bubble second, the order they were placed.
        assertEquals(2, elements().size());
        assertTrue(svg(0), svg(0).startsWith("<text x=\"40.0\"") && svg(0).contains("fill=\"#FF0000\"")
                && svg(0).endsWith(">Hello</text>"));
        assertTrue(svg(1), svg(1).startsWith("<g class=\"bubble\" data-type=\"0\"")
                && svg(1).contains("translate(60.0 200.0)") && svg(1).endsWith(">Hi</text></g>"));

        viewer.finish();
        open(page);
        Bitmap marks = drawnMarks();
        int shownText = 0;
        // Counts strongly red pixels in an 80 x 40 box around the text's origin; more than 20
        // shows the reloaded text was drawn.
        for (int x = 40; x < 120; x++) {
            for (int y = 30; y < 70; y++) {
                shownText += Color.red(marks.getPixel(x, y)) > 200 && Color.green(marks.getPixel(x, y)) < 100 ? 1 : 0;
            }
        }
        assertTrue(shownText > 20);
        // All 400 pixels of the 20 x 20 square at the bubble's translate point must have its fill
        // colour.
        assertTrue(count(marks, 0xFF00ACC1, 60, 200, 80, 220) == 400);
    }

    @Test
    public void theBubbleTagEditorClosedAtOnceClosesCleanly() throws Exception {
        open(addPicture());
        tool(R.id.page_annotation);
        tool(R.id.annotation_bubble);
        touch(60, 200, 60, 200);
        ShadowActivity.IntentForResult asked = shadowOf(viewer).getNextStartedActivityForResult();
        ActivityController<MXStackActivity> editor = Robolectric.buildActivity(MXStackActivity.class, asked.intent).setup();
        // Cancelled and gone within half a second of opening.
        editor.get().findViewById(R.id.btn_left_text).performClick();
        assertTrue(editor.get().isFinishing());
        // Destroys the editor, then runs a second of queued and delayed work; the test passes if
        // none of it throws after the editor is gone.
        editor.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void theEraserTakesASavedMarkAwayAndTheSelectToolMovesAnother() throws Exception {
        open(addPicture());
        tool(R.id.page_annotation);
        tool(R.id.annotation_rectangle);
        // Two rectangles, one from (20, 20) to (80, 80) and one from (150, 150) to (250, 250).
        touch(20, 20, 80, 80);
        touch(150, 150, 250, 250);
        tool(R.id.page_annotation_done);
        assertEquals(2, elements().size());

        tool(R.id.page_annotation);
        tool(R.id.annotation_eraser);
        // Tapping the first rectangle's corner with the eraser removes it, leaving one element.
        touch(20, 20, 20, 20);
        tool(R.id.annotation_selecttool);
        // A drag starting inside the second rectangle shifts it by (30, 60), so its corner moves
        // from (150, 150) to (180, 210) and its right edge from 250 to 280, which is the path the
        // assertion expects.
        touch(200, 250, 230, 310);
        tool(R.id.page_annotation_done);

        assertEquals(1, elements().size());
        assertTrue(svg(0), svg(0).startsWith("<path d=\"M180.0 210.0 L280.0 210.0 "));
    }

    @Test
    public void theImageToolPutsThePickedPictureInTheMiddleOfThePage() throws Exception {
        open(addPicture());
        tool(R.id.page_annotation);
        tool(R.id.annotation_picture);
        ShadowActivity.IntentForResult pick = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The pick is answered with a file URI for a 60 x 40 green PNG.
        shadowOf(viewer).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(picture(Color.GREEN, 60, 40)))));
        tool(R.id.page_annotation_done);

        View shown = page();
        // The image is centred on the page: x is half the page width minus 30 and y half the
        // height minus 20. Locale.US keeps the decimal point a dot.
        assertTrue(svg(0), svg(0).startsWith(String.format(java.util.Locale.US,
                "<image x=\"%.1f\" y=\"%.1f\" width=\"60.0\" height=\"40.0\" href=\"data:image/png;base64,",
                shown.getWidth() / 2f - 30, shown.getHeight() / 2f - 20)));
        assertEquals(Color.GREEN, drawnMarks().getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    /**
     * Depth-first and pre-order, testing the view itself first; returns null when nothing in the
     * tree matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aYoutubeLinkInTheChatShowsTheTitleTheDataServiceGivesForItsVideo() throws Exception {
        // Starts the local web servers; the finally block stops them and clears the registered
        // videos even when an assertion fails.
        MapWebServers.start();
        try {
            // Registers a title for the video id that the link in the message names.
            YoutubeDataService.addVideo("abcdefghijk", "Launch day");
            BinderFeedsInteractorImpl feeds = new BinderFeedsInteractorImpl();
            feeds.init(EntityBase.ref(chat.getId(), chat.getId(), BinderObject.class), null);
            feeds.sendTextMessage("Watch https://youtu.be/abcdefghijk", null, null, new Answer<Void>());
            feeds.cleanup();
            View screen = host.getWindow().getDecorView();
            // Measures and lays out the host's window at 1080 x 1920, so the chat's rows,
            // including the YouTube view, get a size.
            screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 1080, 1920);
            ShadowLooper.idleMainLooper();
            TextView title = (TextView) find(screen, YoutubeView.class).findViewById(R.id.tv_video_title);
            // Polls up to 500 times at 10 ms intervals for the title fetched from the data
            // service, idling the main looper each time so its result can reach the view.
            for (int i = 0; i < 500 && !"Launch day".equals(title.getText().toString()); i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            assertEquals("Launch day", title.getText().toString());
        } finally {
            MapWebServers.stop();
            YoutubeDataService.clearVideos();
        }
    }
}
