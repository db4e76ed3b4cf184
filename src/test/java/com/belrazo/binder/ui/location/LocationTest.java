/*
 * Tests the location features of the chat app under Robolectric: the location picker screen, the
 * one-shot current location, and the chat page that shows a location file. Each feature runs
 * through both providers, the Google one and the Tencent one, chosen by handing a
 * LocationServiceFactory to ApplicationDelegate before the screen or provider is made.
 * MapWebServers is started once for the whole class. Before each test, setUp signs in a fresh
 * user, writes both map keys into the app's manifest metadata and empties every stub place store.
 * Picker drives the picker activity the way a user would, and waitFor polls the main looper until
 * the providers' background work shows up. The page tests create a location file in a new chat and
 * draw the page onto a Canvas that records the text drawn on it.
 */
package com.belrazo.binder.ui.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.LocationServiceFactory;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.binder.ui.page.PageContainerFactoryBase;
import com.belrazo.binder.ui.location.tencent.map.PageContainerFactoryImpl;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.BelrazoSdk;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.bumptech.glide.Glide;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.compat.GeoDataClient;
import com.google.android.libraries.places.compat.Place;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import webservers.MapWebServers;

/**
 * The location jobs, each through the Google and the Tencent provider that the host's
 * LocationServiceFactory gives: picking a place, the current location, the location page.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LocationTest {
    /**
     * Both constants are constructor references that serve as LocationServiceFactory. A test picks
     * its provider by passing one of them to the delegate, which it does before building a Picker
     * or calling currentLocation.
     */
    private static final LocationServiceFactory GOOGLE = com.belrazo.binder.ui.location.google.map.LocationServiceProviderImpl::new;
    private static final LocationServiceFactory TENCENT = com.belrazo.binder.ui.location.tencent.map.LocationServiceProviderImpl::new;
    /**
     * This counter is static, so it keeps counting across the class's tests. setUp increments it
     * before use, which gives walker1, then walker2, and so on, so no two tests sign in as the
     * same user.
     */
    private static int users;

    private Application app;

    @BeforeClass
    public static void startServers() throws Exception {
        // The servers start once for the class and stop in stopServers. Their place list is
        // cleared in each setUp rather than by restarting them.
        MapWebServers.start();
    }

    @AfterClass
    public static void stopServers() {
        MapWebServers.stop();
    }

    /** Plays the host: starts the SDK, signs in, gives its map keys in its manifest. */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        String user = "walker" + (++users);
        Answer<Void> signedIn = new Answer<>();
        // The one string serves as user id, as display name and as the start of the email. The
        // assertion on the next line requires signIn to finish before it returns.
        BelrazoSdk.start(app).signIn(user, user, user + "@example.com", signedIn);
        assertTrue(signedIn.done);
        Bundle keys = new Bundle();
        keys.putString("com.google.android.geo.API_KEY", MapWebServers.KEY);
        keys.putString("TencentMapSDK", MapWebServers.KEY);
        // This replaces the package's manifest metadata with a bundle that holds both provider
        // keys. Whichever factory a test picks therefore finds its key, and both keys are
        // MapWebServers.KEY.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = keys;
        // Three separate stores are emptied: the web servers' places, the Places compat client's
        // places and the Tencent search places. Each test adds only the places it needs.
        MapWebServers.clearPlaces();
        GeoDataClient.clearPlaces();
        TencentSearch.clearPlaces();
    }

    @After
    public void tearDown() {
        // This drops Glide's process-wide instance, so the next test's image loading starts from a
        // new one.
        Glide.tearDown();
    }

    /**
     * Answer is one object that serves both the SDK's callback interface and the interactor's
     * callback interface. Only onCompleted sets done. A wait that must also end on failure has to
     * check error too, as currentLocation does. error holds the code and the message joined by a
     * space.
     */
    static final class Answer<T> implements ApiCallback<T>, Interactor.Callback<T> {
        T value;
        boolean done;
        String error;

        @Override
        public void onCompleted(T result) {
            value = result;
            done = true;
        }

        @Override
        public void onError(int errorCode, String message) {
            error = errorCode + " " + message;
        }
    }

    /** Runs the main looper until done holds (the providers' web calls end on other threads). */
    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // There is a ten-second deadline. Its assertion runs before each round, so a timeout fails
        // with "no " plus what. The condition is checked only after a 5 ms sleep and a looper
        // idle. Even a condition that is already true therefore costs one round. The sleep gives
        // worker threads time to post their results, and the idle then runs them.
        long end = System.currentTimeMillis() + 10000;
        do {
            assertTrue("no " + what, System.currentTimeMillis() < end);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!done.getAsBoolean());
    }

    private static android.location.Location fix(double lat, double lng) {
        // The fix has the provider name "fused" and sets only latitude and longitude. The Google
        // tests pass it to FusedLocationApi.setMockLocation.
        android.location.Location fix = new android.location.Location("fused");
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        return fix;
    }

    /** The location picker as a user sees and uses it. */
    private final class Picker {
        final ActivityController<MXStackActivity> screen;
        final MXStackActivity activity;

        Picker(LocationServiceFactory factory) {
            // The factory is set before the UI is shown, so the picker fragment finds it when it
            // is created. showAdaptiveUI only records a started activity. The next line builds
            // that activity from the recorded intent, and setup() takes it through create, start
            // and resume.
            ApplicationDelegate.getInstance().setLocationServiceFactory(factory);
            UIDevice.showAdaptiveUI(app, Navigator.getActivity(8), LocationFragment.class.getName(), null);
            screen = Robolectric.buildActivity(MXStackActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            activity = screen.get();
        }

        ListView list() {
            return (ListView) activity.findViewById(R.id.map_poi_list);
        }

        String rows() {
            List<String> titles = new ArrayList<>();
            // Each adapter item is cast to MXPlace and only its title is kept. The result uses
            // List.toString format, for example "[Blue Cafe, Corner Bakery]", and the tests
            // compare it as one string.
            for (int i = 0; i < list().getAdapter().getCount(); i++) {
                titles.add(((MXPlace) list().getAdapter().getItem(i)).getTitle());
            }
            return titles.toString();
        }

        boolean checked(int row) {
            // getView with a null convertView inflates a new row. The check therefore reflects the
            // adapter's current selection rather than a recycled view. A row counts as checked
            // when its map_select_iv is visible.
            View view = list().getAdapter().getView(row, null, list());
            return view.findViewById(R.id.map_select_iv).getVisibility() == View.VISIBLE;
        }

        boolean busy() {
            return activity.findViewById(R.id.map_progress_loading).getVisibility() == View.VISIBLE;
        }

        String label() {
            return ((TextView) activity.findViewById(R.id.tv_map_select_address)).getText().toString();
        }

        AutoCompleteTextView box() {
            return (AutoCompleteTextView) activity.findViewById(R.id.et_map_search);
        }

        void search(String keyword) {
            // The box is clicked first, then given its text, then sent the IME search action as
            // the keyboard would. Results arrive later, so callers wait on rows.
            box().performClick();
            box().setText(keyword);
            box().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }

        /** Types the text and waits for the first suggestion; its text. */
        String suggest(String text) throws InterruptedException {
            box().performClick();
            box().setText(text);
            // This needs the box to have an adapter already. It returns the first suggestion's
            // toString, which callers compare with a place name.
            waitFor("suggestion", () -> box().getAdapter().getCount() > 0);
            return box().getAdapter().getItem(0).toString();
        }

        /** Sends and closes; the place the picker returns. */
        MXPlace send() throws InterruptedException {
            // The result is produced after background work, so the helper waits for isFinishing.
            // It then takes the activity through pause, stop and destroy before reading the result
            // code and the "place" extra. The original image file and the thumbnail file must both
            // be non-empty.
            activity.findViewById(R.id.btn_right_text).performClick();
            waitFor("result", activity::isFinishing);
            screen.pause().stop().destroy();
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            MXPlace place = (MXPlace) shadowOf(activity).getResultIntent().getSerializableExtra("place");
            assertTrue(new File(place.getOriginalPath()).length() > 0);
            assertTrue(new File(place.getThumbnailPath()).length() > 0);
            return place;
        }
    }

    @Test
    public void googlePickerListsNearbyPlacesSearchesSuggestsAndSendsThePlace() throws Exception {
        MapWebServers.addPlace("Blue Cafe", "1 Blue St", 40.7590, -73.9845);
        MapWebServers.addPlace("Corner Bakery", "2 Corner Ave", 40.7570, -73.9870);
        MapWebServers.addPlace("Harbor Bakery", "3 Pier Rd", 40.7000, -74.0100);
        GeoDataClient.addPlace(new Place("blue", "Blue Cafe", "1 Blue Street, New York", new LatLng(40.7590, -73.9845)));
        LocationServices.FusedLocationApi.setMockLocation(fix(51.5074, -0.1278));
        Picker picker = new Picker(GOOGLE);
        // This idle lets the picker handle the first fix before the next line pauses it.
        shadowOf(Looper.getMainLooper()).idle();
        // The device moves while the picker is away; back, it follows.
        picker.screen.pause();
        LocationServices.FusedLocationApi.setMockLocation(fix(40.7580, -73.9855));
        picker.screen.resume();
        // The resumed fix at 40.7580, -73.9855 lies about 140 m from Blue Cafe and about 170 m
        // from Corner Bakery. Harbor Bakery is 0.058 degrees of latitude further south, roughly 6
        // km away, and it is absent from the expected list.
        waitFor("nearby places", () -> picker.rows().equals("[Blue Cafe, Corner Bakery]") && !picker.busy());
        // The first nearby row starts out checked.
        assertTrue(picker.checked(0));

        // Tapping row 1 moves the selection: the address label shows Corner Bakery and the tick
        // moves from row 0 to row 1.
        picker.list().performItemClick(null, 1, 1);
        assertEquals("Corner Bakery", picker.label());
        assertTrue(picker.checked(1));
        assertFalse(picker.checked(0));

        picker.search("bakery");
        // A keyword search is not limited to nearby places. Harbor Bakery, which was left out of
        // the nearby list, appears here next to Corner Bakery.
        waitFor("search results", () -> picker.rows().equals("[Corner Bakery, Harbor Bakery]"));
        picker.list().performItemClick(null, 1, 1);
        assertEquals("Harbor Bakery", picker.label());

        // The suggestion comes from the GeoDataClient store, which is separate from the web
        // servers' places added above.
        assertEquals("Blue Cafe", picker.suggest("Blu"));
        picker.box().getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Picking a suggestion looks the place up before the label changes, so the test waits for
        // both the label and the busy indicator to settle.
        waitFor("suggested place", () -> picker.label().equals("Blue Cafe") && !picker.busy());

        // Back to where the device is: the centre's address comes from the geocoder.
        picker.activity.findViewById(R.id.mx_my_location).performClick();
        waitFor("address", () -> !picker.busy());
        MXPlace sent = picker.send();
        // The sent place has an empty title and the geocoded address. Its coordinates are the
        // device fix, not Blue Cafe's 40.7590, -73.9845, which shows that the my-location button
        // moved the centre back onto the fix.
        assertEquals("", sent.getTitle());
        assertEquals("1 Blue St", sent.getAddress());
        assertEquals(40.7580, sent.getLatitude(), 1e-9);
        assertEquals(-73.9855, sent.getLongitude(), 1e-9);
    }

    @Test
    public void googlePickerCentresOnTheDeviceWhenItOpens() throws Exception {
        MapWebServers.addPlace("Blue Cafe", "1 Blue St", 40.7590, -73.9845);
        LocationServices.FusedLocationApi.setMockLocation(fix(40.7580, -73.9855));
        Picker picker = new Picker(GOOGLE);
        // No pause or resume is needed here: a fix set before the picker opens already yields the
        // nearby list.
        waitFor("nearby places", () -> picker.rows().equals("[Blue Cafe]") && !picker.busy());
    }

    @Test
    public void googlePickerStaysWhenASuggestedPlaceCannotBeLookedUp() throws Exception {
        GeoDataClient.addPlace(new Place("blue", "Blue Cafe", "1 Blue Street, New York", new LatLng(40.7590, -73.9845)));
        LocationServices.FusedLocationApi.setMockLocation(fix(40.7580, -73.9855));
        Picker picker = new Picker(GOOGLE);
        assertEquals("Blue Cafe", picker.suggest("Blu"));
        // The place is gone from the service by the time it is picked.
        GeoDataClient.clearPlaces();
        picker.box().getOnItemClickListener().onItemClick(null, null, 0, 0);
        // After the lookup fails, the picker stays open and the label does not take the suggested
        // name.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picker.activity.isFinishing());
        assertFalse(picker.label().equals("Blue Cafe"));
    }

    @Test
    public void tencentPickerListsNearbyPlacesSearchesSuggestsAndSendsThePlace() throws Exception {
        TencentSearch.addPlace("t1", "国贸写字楼", "建国门外大街1号", "北京", 39.9087, 116.4605);
        TencentSearch.addPlace("t2", "国贸大酒店", "建国门外大街2号", "北京", 39.9095, 116.4590);
        TencentSearch.addPlace("t3", "星巴克咖啡", "光华路3号", "北京", 39.9140, 116.4550);
        TencentSearch.addPlace("t4", "外滩酒店", "中山东一路4号", "上海", 31.2400, 121.4900);
        TencentLocationManager locations = TencentLocationManager.getInstance(app);
        // From this first fix, the nearest added place is t4. It is 0.0096 degrees of latitude and
        // 0.0163 degrees of longitude away, about 1.9 km, and the first round lists nothing.
        locations.setMockLocation(new TencentLocation(31.2304, 121.4737, "人民广场"));
        Picker picker = new Picker(TENCENT);
        waitFor("first round", () -> !picker.busy());
        assertEquals("[]", picker.rows());
        // The device moves while the picker is away; back, it follows.
        picker.screen.pause();
        locations.setMockLocation(new TencentLocation(39.9088, 116.4600, "建国门"));
        picker.screen.resume();
        // At the new fix, t1 is about 45 m away and t2 about 115 m. t3 is about 720 m away and is
        // left out, as are the places in the other city.
        waitFor("nearby places", () -> picker.rows().equals("[国贸写字楼, 国贸大酒店]") && !picker.busy());
        assertTrue(picker.checked(0));

        picker.list().performItemClick(null, 1, 1);
        assertEquals("国贸大酒店", picker.label());
        assertTrue(picker.checked(1));

        picker.search("咖啡");
        // The keyword occurs only in t3's title, so t3 is the one result, even though the nearby
        // list excluded it.
        waitFor("search results", () -> picker.rows().equals("[星巴克咖啡]") && !picker.busy());
        picker.list().performItemClick(null, 0, 0);
        assertEquals("星巴克咖啡", picker.label());

        assertEquals("外滩酒店", picker.suggest("外滩"));
        picker.box().getOnItemClickListener().onItemClick(null, null, 0, 0);
        // With this provider, picking a suggestion sets the label immediately, with no wait. The
        // list is then refreshed around t4, where t4 is the only added place.
        assertEquals("外滩酒店", picker.label());
        waitFor("nearby places", () -> picker.rows().equals("[外滩酒店]") && !picker.busy());
        MXPlace sent = picker.send();
        assertEquals("外滩酒店", sent.getTitle());
        assertEquals("中山东一路4号", sent.getAddress());
        // The tolerance is 1e-5 here, wider than the 1e-9 used in the Google test.
        assertEquals(31.24, sent.getLatitude(), 1e-5);
        assertEquals(121.49, sent.getLongitude(), 1e-5);
    }

    /** The one-shot current location of the factory's provider; its cover image's text. */
    private String currentLocation(LocationServiceFactory factory, double lat, double lng, String address) throws Exception {
        // The factory is set and then read back through the delegate, so the provider exercised is
        // the one the delegate hands out.
        ApplicationDelegate.getInstance().setLocationServiceFactory(factory);
        Answer<MXPlace> place = new Answer<>();
        ApplicationDelegate.getInstance().getLocationServiceFactory().getLocationProvider().getCurrentLocation(app, place);
        // The wait stops on either success or error, because onError never sets done.
        waitFor("current location", () -> place.done || place.error != null);
        assertNull(place.error);
        assertEquals(lat, place.value.getLatitude(), 1e-9);
        assertEquals(lng, place.value.getLongitude(), 1e-9);
        assertEquals(address, place.value.getAddress());
        // This reads the place's original image as UTF-8 text. The two callers expect it to hold a
        // description of the static map request: its centre and its size.
        return new String(Files.readAllBytes(new File(place.value.getOriginalPath()).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void googleCurrentLocationComesWithItsStaticMap() throws Exception {
        LocationServices.FusedLocationApi.setMockLocation(fix(40.758, -73.9855));
        // The Google provider returns no address for the fix. Its size is written as 600x400.
        assertEquals("static map center=40.758,-73.9855 size=600x400",
                currentLocation(GOOGLE, 40.758, -73.9855, null));
    }

    @Test
    public void tencentCurrentLocationComesWithItsStaticMap() throws Exception {
        TencentLocationManager.getInstance(app).setMockLocation(new TencentLocation(39.9088, 116.46, "建国门"));
        // The Tencent provider passes on the mock location's address. Its size is written as
        // 600*400.
        assertEquals("static map center=39.9088,116.46 size=600*400",
                currentLocation(TENCENT, 39.9088, 116.46, "建国门"));
    }

    /** Records the texts drawn on it. */
    private static final class TextCanvas extends Canvas {
        final List<String> texts = new ArrayList<>();

        TextCanvas(int width, int height) {
            // The canvas is backed by a real bitmap so that drawing calls have a target. Only this
            // drawText overload is overridden, and it keeps the string but ignores position and
            // paint.
            super(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }
    }

    /**
     * Makes a location file in a new chat as the chat screen does, shows its page in the view the
     * factory makes for the page's type, and returns the texts the map shows.
     */
    private HashSet<String> pageShows(PageContainerFactoryBase factory, String title, String address, double lat, double lng)
            throws Exception {
        return texts(showPage(factory, title, address, lat, lng));
    }

    /** Makes a location file in a new chat and shows its page in an activity. */
    private PageContainer showPage(PageContainerFactoryBase factory, String title, String address, double lat, double lng)
            throws Exception {
        Answer<Chat> chat = new Answer<>();
        // The chat's value is read straight after the call, which relies on createGroupChat
        // completing before it returns.
        BelrazoSdk.getInstance().createChatRepo().createGroupChat("Trip", chat);
        FileImportInteractor files = new FileImportInteractorImpl();
        files.init(UserBinder.of(chat.value.getId()).getInnerBinder());
        // The page reads its place from this JSON, which holds title, address and a nested
        // location with lat and lng. It is passed as the "geo_location" metadata of a location
        // file sized 600 by 400.
        JSONObject geo = new JSONObject().put("title", title).put("address", address)
                .put("location", new JSONObject().put("lat", lat).put("lng", lng));
        Answer<BinderFile> file = new Answer<>();
        files.createLocationFile(null, null, address, 600, 400, null,
                Collections.singletonMap("geo_location", geo.toString()), false, null, file);

        // The type of the file's first page decides which view the factory builds. The file is set
        // as the tag before onCreate, and the page reads it from there.
        PageContainer page = factory.create(app, file.value.getFirstPage().getType());
        page.setTag(file.value);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        page.onCreate(null);
        // onCreate runs before the page is attached and onResume after it. The idle that follows
        // runs any posted work before the caller draws.
        activity.setContentView(page);
        page.onResume();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** The texts the page draws. */
    private static HashSet<String> texts(PageContainer page) {
        // No window draws the page, so it is measured and laid out at exactly 480 by 800 by hand
        // before drawing. The HashSet drops order and duplicates, so callers compare only which
        // texts appear.
        page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 480, 800);
        TextCanvas canvas = new TextCanvas(480, 800);
        page.draw(canvas);
        return new HashSet<>(canvas.texts);
    }

    @Test
    public void googleLocationPageShowsItsPlace() throws Exception {
        assertEquals(new HashSet<>(Arrays.asList("Blue Cafe", "1 Blue St")),
                pageShows(new PageContainerFactoryBase(), "Blue Cafe", "1 Blue St", 40.759, -73.9845));
    }

    @Test
    public void tencentLocationPageShowsItsPlace() throws Exception {
        assertEquals(new HashSet<>(Arrays.asList("国贸写字楼", "建国门外大街1号")),
                pageShows(new PageContainerFactoryImpl(), "国贸写字楼", "建国门外大街1号", 39.9087, 116.4605));
    }

    /** As a pager recycling its pages: each page leaves the window and comes back. */
    @Test
    public void locationPagesShowTheirPlaceAgainWhenReattached() throws Exception {
        // Both factories go through the same detach-and-reattach steps with the same place.
        for (PageContainerFactoryBase factory : Arrays.asList(new PageContainerFactoryBase(), new PageContainerFactoryImpl())) {
            PageContainer page = showPage(factory, "Blue Cafe", "1 Blue St", 40.759, -73.9845);
            ViewGroup parent = (ViewGroup) page.getParent();
            // Removing the page from its parent and adding it back detaches it from the window and
            // attaches it again. After an idle, the page must still draw its title and address.
            parent.removeView(page);
            parent.addView(page);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(new HashSet<>(Arrays.asList("Blue Cafe", "1 Blue St")), texts(page));
        }
    }
}
