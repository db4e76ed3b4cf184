/*
 * Robolectric checks of the device helpers, each run against shadowed platform services. Camera,
 * video and place results go through PageSourceHelper and come back as ImageProcessor infos.
 * Calendar events go through CalendarUtils into a registered CalendarProvider, BitmapHelper
 * produces thumbnails and avatars, and Chronometer ticks are driven by idling the main looper. The
 * helpers picture and size make solid test bitmaps and read back file dimensions. The helper
 * process turns the asynchronous page-source callback into a returned Message by polling through
 * Host.waitFor. Tests that write image files sign a new user in through Host first.
 */
package com.belrazo.binder.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.android.providers.calendar.CalendarProvider;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.location.MXPlace;
import com.belrazo.binder.ui.task.ImageProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {

    /**
     * A single flat colour keeps the JPEG small and deterministic, so only the dimensions matter
     * to the assertions.
     */
    private static Bitmap picture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        return bitmap;
    }

    private static int[] size(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight, so the size
        // of a large output is read without allocating its pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        return new int[]{opts.outWidth, opts.outHeight};
    }

    /** Hands the activity's result to the page source helper, as a screen does; the job it ran. */
    private static Message process(Context context, int requestCode, Intent data) throws InterruptedException {
        // One-element arrays let the anonymous callback write results that the enclosing method
        // can then read.
        final boolean[] done = {false};
        final Message[] result = {null};
        PageSourceHelper.onActivityResult(context, new PageSourceHelper.PageSourceCallback() {
            @Override
            public void onPostExecute(Message message) {
                result[0] = message;
                done[0] = true;
            }
        }, requestCode, Activity.RESULT_OK, data);
        // Host.waitFor idles the main looper every 10 ms, at most 1000 times, and fails with
        // "timed out" if onPostExecute has not run by then.
        Host.waitFor(done);
        return result[0];
    }

    @Test
    public void aPhotoTakenWithTheCameraBecomesAnImageToUpload() throws Exception {
        Host.signIn("Ann Lee");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment screen = new Fragment();
        // commitNow attaches the fragment synchronously, so takePhoto can start an activity for
        // result from it straight away.
        activity.getSupportFragmentManager().beginTransaction().add(screen, "files").commitNow();

        // Request code 3 is used again in process below, so the helper receives the result under
        // the same code that started the camera.
        CameraUtil.takePhoto(screen, 3);
        // Robolectric records the started intent instead of launching anything, which lets the
        // test read the output URI that the camera was told to use.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera app writes its shot where it was asked to, then answers.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // This write stands in for the camera app, saving a 3000x1500 shot at the requested path.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            picture(3000, 1500).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Null data models a camera that answers with no intent, leaving the shot only at
        // EXTRA_OUTPUT.
        Message result = process(activity, 3, null);

        ImageProcessor.BitmapInfo info = (ImageProcessor.BitmapInfo) result.obj;
        assertEquals(1, result.arg1);
        // The shot is expected to move away from the camera's output path into an IMG_ file that
        // keeps the full 3000x1500 size.
        assertFalse(new File(output.getPath()).exists());
        assertTrue(new File(info.originalPath).getName().startsWith("IMG_"));
        assertArrayEquals(new int[]{3000, 1500}, size(info.originalPath));
        assertNotEquals(info.originalPath, info.path);
        // The upload copy is a separate file scaled to a 2048-pixel long side while keeping 2:1,
        // so 3000x1500 becomes 2048x1024, and outWidth reports that same 2048.
        assertArrayEquals(new int[]{2048, 1024}, size(info.path));
        assertEquals(2048, info.outWidth);
        // The thumbnail is 380 wide at the same ratio: 380 * 1500 / 3000 = 190.
        assertArrayEquals(new int[]{380, 190}, size(info.thumbnailPath));
    }

    /**
     * Writes a JPEG of the given bitmap into the app temp folder under that name and returns its
     * path, for files that a result intent points at.
     */
    private static String file(String name, Bitmap picture) throws IOException {
        File file = new File(ApplicationDelegate.getTempFolder(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    @Test
    public void aTakenVideoAndAPickedPlaceBecomeTheirUploadJobs() throws Exception {
        Host.signIn("Ann Lee");
        Context context = ApplicationDelegate.getContext();
        // The recording, as the device's media retriever reads it.
        String video = file("VID_1.mp4", picture(8, 8));
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        // The frame at time 0 is the image expected back as the background picture.
        ShadowMediaMetadataRetriever.addFrame(video, 0, picture(640, 480));

        // Request code 6 is paired with a file URI in the data of the intent, the way a recorder
        // answers.
        ImageProcessor.VideoInfo clip = (ImageProcessor.VideoInfo) process(context, 6,
                new Intent().setData(Uri.fromFile(new File(video)))).obj;
        assertEquals(video, clip.path);
        assertEquals(5000, clip.length);
        assertArrayEquals(new int[]{640, 480}, new int[]{clip.width, clip.height});
        assertArrayEquals(new int[]{640, 480}, size(clip.backgroupPath));
        // The background keeps the frame's 640x480, while the thumbnail is 380 wide: 380 * 480 /
        // 640 = 285.
        assertArrayEquals(new int[]{380, 285}, size(clip.thumbnailPath));

        MXPlace office = new MXPlace();
        office.setTitle("Office");
        office.setAddress("1 Main St");
        office.setLatitude(40.5);
        office.setLongitude(-73.25);
        office.setOriginalPath(file("Location_1.png", picture(600, 400)));
        // Request code 10 carries the chosen place as the "place" extra, with its map image
        // already written at 600x400.
        Message located = process(context, 10, new Intent().putExtra("place", office));
        ImageProcessor.BitmapInfo map = (ImageProcessor.BitmapInfo) located.obj;
        // The place is expected back as a BitmapInfo keeping the map's 600 width, with the address
        // and coordinates serialized as JSON in the geo_location tag.
        assertEquals(8, located.arg1);
        assertEquals(600, map.outWidth);
        JSONObject geo = new JSONObject(map.tags.get("geo_location"));
        assertEquals("1 Main St", geo.getString("address"));
        assertEquals(-73.25, geo.getJSONObject("location").getDouble("lng"), 0);
    }

    /**
     * Comparing the Arrays.toString forms makes a failure print both full arrays.
     */
    private static void assertArrayEquals(int[] expected, int[] actual) {
        assertEquals(Arrays.toString(expected), Arrays.toString(actual));
    }

    /**
     * Lists the titles of the events stored under one eventLocation, which is how these tests tell
     * meets apart.
     */
    private static List<String> events(ContentResolver resolver, String location) {
        List<String> titles = new ArrayList<>();
        try (Cursor cursor = resolver.query(CalendarContract.Events.CONTENT_URI, new String[]{"title"},
                "eventLocation = ?", new String[]{location}, null)) {
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(0));
            }
        }
        return titles;
    }

    @Test
    public void aMeetIsWrittenToTheDeviceCalendarReplacedAndDeleted() {
        Context context = RuntimeEnvironment.getApplication();
        // Registers the calendar provider under the com.android.calendar authority, so the
        // resolver calls made by CalendarUtils reach a real provider.
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        ContentResolver resolver = context.getContentResolver();
        ContentValues local = new ContentValues();
        local.put(CalendarContract.Calendars.ACCOUNT_TYPE, "LOCAL");
        // A LOCAL calendar is inserted first so the next assertion shows that the lookup picks the
        // com.google calendar rather than the first row.
        resolver.insert(CalendarContract.Calendars.CONTENT_URI, local);
        ContentValues google = new ContentValues();
        google.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.google");
        long googleId = ContentUris.parseId(resolver.insert(CalendarContract.Calendars.CONTENT_URI, google));
        assertEquals(googleId, CalendarUtils.getGoogleCalendarID(context));

        CalendarUtils.updateEvent(context, 1000L, 2000L, "Review", "Weekly review", "meet:42", "FREQ=WEEKLY");
        // A second update under the same location "meet:42" is expected to replace the first
        // event, so only the moved title remains.
        CalendarUtils.updateEvent(context, 3000L, 4000L, "Review (moved)", "Weekly review", "meet:42", "FREQ=WEEKLY");
        CalendarUtils.updateEvent(context, 5000L, 6000L, "Lunch", "", "meet:43", null);
        assertEquals(Arrays.asList("Review (moved)"), events(resolver, "meet:42"));
        long eventId = CalendarUtils.getEventIDByLocation(context, "meet:42");
        // The replacing event is expected to carry one reminder of 10 minutes.
        try (Cursor reminder = resolver.query(CalendarContract.Reminders.CONTENT_URI, new String[]{"minutes"},
                "event_id = ?", new String[]{String.valueOf(eventId)}, null)) {
            assertTrue(reminder.moveToFirst());
            assertEquals(10, reminder.getInt(0));
        }

        CalendarUtils.deleteEventByLocation(context, "meet:42");
        assertTrue(events(resolver, "meet:42").isEmpty());
        // Deleting by location removes only "meet:42"; the event under "meet:43" survives.
        assertEquals(Arrays.asList("Lunch"), events(resolver, "meet:43"));
        // Parsing and then formatting a yyyy-MM-dd date must return the same text.
        assertEquals("2024-03-05", CalendarUtils.formatDate(CalendarUtils.parseDate("2024-03-05").getTime()));
    }

    @Test
    public void aPictureGivesAThumbnailAndAvatarsOfTheirSizes() throws IOException {
        Host.signIn("Ann Lee");
        Bitmap photo = picture(1000, 500);

        String thumbnail = BitmapHelper.createThumbnailImage(photo);
        assertArrayEquals(new int[]{380, 190}, size(thumbnail));
        // A limit is exceeded only when a side is larger, so 380x190 exceeds 300x300 but not
        // exactly 380x190.
        assertTrue(BitmapHelper.isExceedImageRequiredSize(thumbnail, 300, 300));
        assertFalse(BitmapHelper.isExceedImageRequiredSize(thumbnail, 380, 190));
        // Both avatars are square, 100 and 200 pixels, even though the source is 2:1.
        assertArrayEquals(new int[]{100, 100}, size(BitmapHelper.create2xAvatar(photo)));
        assertArrayEquals(new int[]{200, 200}, size(BitmapHelper.create4xAvatar(photo)));
        // Saving as PNG and decoding again keeps the full 1000-pixel width, unlike the thumbnail.
        assertEquals(1000, BitmapHelper.decodeFile(BitmapHelper.saveImage(photo, new File(thumbnail + ".png"),
                Bitmap.CompressFormat.PNG)).getWidth());
    }

    @Test
    public void theChronometerTicksEachSecondUntilStopped() {
        final List<String> ticks = new ArrayList<>();
        // Ticks are posted to the main looper, so time only passes here when the looper is idled
        // for a given duration.
        Chronometer chronometer = Chronometer.createInstance();
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(long hour, long minute, long second) {
                ticks.add(Chronometer.formatElapsedTime(null, hour, minute, second));
            }
        });
        chronometer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        chronometer.stop();
        // Idling for two more seconds after stop must add no ticks, which shows that stop ends the
        // posted tick loop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The list holds an immediate tick at start plus one for each of the following seconds.
        assertEquals(Arrays.asList("00:00", "00:00", "00:01", "00:02"), ticks);
        // Moving the base 3725000 ms (1 h 2 min 5 s) earlier must itself produce a tick; with the
        // looper 4 s past the start, the elapsed time is 3729 s, shown as 1:02:09.
        chronometer.setBase(chronometer.getBase() - 3725000L);
        assertEquals("1:02:09", ticks.get(ticks.size() - 1));
    }
}
