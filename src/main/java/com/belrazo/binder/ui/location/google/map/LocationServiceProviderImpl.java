/*
 * Backs the location picker screen with Google Maps and Play services. The fragment lifecycle
 * drives it: onCreate stores the context, and onViewCreated inflates the map stub. initMap then
 * starts both the map, which ends in onMapReady, and a location client, which ends in onConnected;
 * together these move the camera to the device fix. Every camera movement lands in onCameraChange,
 * which updates the shared selected place, may reverse-geocode it and runs a nearby search, using
 * the isDrag, needsGeocode and mItemClickCount flags to tell user drags apart from moves the code
 * starts itself. Results flow back to the LocationPresenter from AsyncTasks that call the web APIs
 * with the manifest key.
 */
package com.belrazo.binder.ui.location.google.map;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.compat.GeoDataClient;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.PlaceBufferResponse;
import com.google.android.libraries.places.compat.Places;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.location.AbsPlaceAutocompleteAdapter;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.location.LocationPresenter;
import com.belrazo.binder.ui.location.MXPlace;
import com.belrazo.binder.ui.provider.LocationServiceProvider;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationServiceProviderImpl
        implements LocationServiceProvider,
        OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.OnCameraChangeListener,
        LocationListener {
    static final String TAG = LocationServiceProviderImpl.class.getSimpleName();
    /**
     * Shared with CurrentLocationCallbacks: high-accuracy updates every 5000 ms, accepted as often
     * as every 16 ms.
     */
    static final LocationRequest locationRequest = LocationRequest.create()
            .setInterval(5000)
            .setFastestInterval(16)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    /**
     * Set in onCreate and replaced by getCurrentLocation; CurrentLocationCallbacks, MapImageTask
     * and getApiKey read it.
     */
    Context context;
    /**
     * Rebuilt by both initMap and getCurrentLocation, so onResume and onPause act on whichever
     * client was built last.
     */
    GoogleApiClient apiClient;
    private GoogleMap map;
    private Fragment fragment;
    /**
     * Last device fix from onConnected; while null, animateToCurrentLocation does nothing and
     * onMapReady has nothing to replay.
     */
    private LatLng currentLocation = null;
    // currently selected place
    MXPlace place = new MXPlace();
    /**
     * Marker icon loaded in onMapReady; onCameraChange draws no marker while it is null.
     */
    private BitmapDescriptor pinIcon = null;
    private LocationPresenter presenter;
    /**
     * Requests one reverse geocode on the next camera change after a move the code starts;
     * onCameraChange clears it once the geocode is started.
     */
    private boolean needsGeocode = false;
    /**
     * True means the next camera change is treated as a user drag, which blanks the place's title
     * and address and triggers a reverse geocode; programmatic moves set it false first, and
     * onCameraChange sets it back to true.
     */
    public boolean isDrag = true;

    private GeoDataClient geoDataClient;

    /**
     * Initial autocomplete bias box; onConnected replaces it with a box one degree either side of
     * the device fix.
     */
    private LatLngBounds bounds =
            new LatLngBounds(new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));
    public AbsPlaceAutocompleteAdapter mAutoCompleteAdapter;
    /**
     * Counts list item clicks since the last camera change; a positive count makes onCameraChange
     * skip updating the place once.
     */
    public int mItemClickCount = 0;

    /**
     * Listener that handles selections from suggestions from the AutoCompleteTextView that
     * displays Place suggestions.
     * Gets the place id of the selected item and issues a request to the Places Geo Data API
     * to retrieve more details about the place.
     */
    @Override
    public void OnItemClickAutoTextView(int position) {
        // Cleared so the camera move from animateTo in placeDetailsListener keeps the fetched
        // title and address instead of blanking them.
        isDrag = false;
        final AbsPlaceAutocompleteAdapter.PlaceAutocomplete item = mAutoCompleteAdapter.getItem(position);
        final String placeId = String.valueOf(item.placeId);
        Log.i(TAG, "Autocomplete item selected: " + item.description);

        /*
         Issue a request to the Places Geo Data API to retrieve a Place object with additional
         details about the place.
         */
        Task<PlaceBufferResponse> placeResult = geoDataClient.getPlaceById(placeId);
        // The listener runs once the Places request completes, on success or failure.
        placeResult.addOnCompleteListener(placeDetailsListener);
        Log.i(TAG, "Called getPlaceById to get Place details for " + item.placeId);
    }

    /**
     * Callback for results from a Places Geo Data API query that takes the first place result
     * as the selected place and moves the map to it.
     */
    private OnCompleteListener<PlaceBufferResponse> placeDetailsListener
            = new OnCompleteListener<PlaceBufferResponse>() {
        @Override
        public void onComplete(Task<PlaceBufferResponse> task) {
            PlaceBufferResponse places = task.isSuccessful() ? task.getResult() : null;
            if (!task.isSuccessful()) {
                Log.e(TAG, "Place query did not complete. Error: " +
                        task.getException());
                if (places != null) {
                    places.release();
                }
                return;
            }
            // Get the Place object from the buffer.
            final Place place = places.get(0);
            LocationServiceProviderImpl.this.place.setTitle(place.getName().toString());
            LocationServiceProviderImpl.this.place.setAddress(place.getAddress().toString());
            LocationServiceProviderImpl.this.place.setLatitude(place.getLatLng().latitude);
            LocationServiceProviderImpl.this.place.setLongitude(place.getLatLng().longitude);

            // Passing false leaves the autocomplete text as the user picked it; the presenter's
            // address text is refreshed just after.
            notifyPresenterPlace(false);
            animateTo(LocationServiceProviderImpl.this.place);
            if (presenter != null) {
                presenter.setAddressText();
            }

            Log.i(TAG, "Place details received: " + place.getName());
            // The buffer is released only after every field has been copied out of the Place,
            // since data from a released buffer must not be read.
            places.release();
        }
    };

    private void initMap(final View view) {
        Log.d(TAG, "initMap");
        // Reuses a map fragment already attached under R.id.map and only adds a new one when none
        // is found.
        SupportMapFragment mapFrag =
                (SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map);
        if (mapFrag == null) {
            mapFrag = SupportMapFragment.newInstance();
            fragment.getChildFragmentManager()
                    .beginTransaction().replace(R.id.map, mapFrag).commit();
        }
        // Map setup finishes asynchronously in onMapReady.
        mapFrag.getMapAsync(this);

        // This client reports to this class's onConnected; connect is asynchronous, so map and
        // location can become ready in either order.
        apiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        apiClient.connect();
        geoDataClient = Places.getGeoDataClient(context);
        // The adapter starts with the fixed bounds; onConnected narrows them once a fix arrives.
        mAutoCompleteAdapter = new PlaceAutocompleteAdapter(context, android.R.layout.simple_list_item_1, geoDataClient, bounds, null);
    }

    /**
     * Pushes the shared place to the presenter together with the current needsGeocode flag; the
     * argument says whether the autocomplete text should be refreshed too.
     */
    private void notifyPresenterPlace(boolean updateAutoCompleteText) {
        if (presenter != null) {
            presenter.setPlace(place, updateAutoCompleteText, needsGeocode);
        }
    }

    @Override
    public void initialize(LocationPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(LocationFragment f, Bundle savedInstanceState) {
        this.fragment = f;
        this.context = f.getActivity();
    }

    @Override
    public void onViewCreated(LocationFragment fragment, View view, Bundle savedInstanceState) {
        // The map layout comes from inflating this stub, so the map container exists before
        // initMap looks up R.id.map.
        ViewStub vsMap = (ViewStub) view.findViewById(R.id.mx_map_view_stub);
        vsMap.setLayoutResource(R.layout.layout_google_map_view);
        final View viewMap = vsMap.inflate();

        initMap(viewMap);
    }

    @Override
    public void onResume(LocationFragment fragment) {
        // onPause disconnects; a client already connecting or connected ignores this.
        apiClient.connect();
        // The adapter is handed to the presenter on each resume, and only once initMap has created
        // it.
        if ((presenter != null) && (mAutoCompleteAdapter != null)) {
            presenter.setAutoCompleteAdapter(mAutoCompleteAdapter);
        }
    }

    @Override
    public void onPause(LocationFragment fragment) {
        apiClient.disconnect();
    }

    @Override
    public void onStop(LocationFragment fragment) {
    }

    @Override
    public void onDestroy(LocationFragment fragment) {
        this.fragment = null;

    }

    @Override
    public void onActivityResult(LocationFragment fragment, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        Log.d(TAG, "onMapReady");
        if (presenter != null) {
            presenter.showList(true);
        }
        MapsInitializer.initialize(context);

        pinIcon = BitmapDescriptorFactory.fromResource(R.drawable.location_pin);

        // The my-location layer stays on while its button is hidden below, so recentering goes
        // through animateToCurrentLocation.
        googleMap.setMyLocationEnabled(true);
        googleMap.setOnCameraChangeListener(this);

        this.map = googleMap;
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // The device location may have arrived in onConnected before the map was ready.
        if (currentLocation != null) {
            needsGeocode = true;
            isDrag = false;
            moveToLatLng(currentLocation);
        }
    }

    /**
     * Null lists are dropped; otherwise the list goes to the presenter as the nearby list.
     */
    public void addAll(ArrayList<MXPlace> places) {
        if (places == null) return;
        if (presenter != null) {
            presenter.setListItems(places);
        }
    }

    /**
     * Jumps without animation and sets zoom 15, unlike animateTo, which keeps the current zoom.
     */
    private void moveToLatLng(LatLng latLng) {
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)
                .zoom(15f)
                .build();
        moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    private void moveCamera(CameraUpdate update) {
        moveCamera(update, null);
    }

    private void moveCamera(CameraUpdate update, GoogleMap.CancelableCallback callback) {
        // Before onMapReady the move is dropped, which is why onMapReady replays currentLocation.
        if (map != null) {
            map.moveCamera(update);
        }
    }

    @Override
    public void animateTo(MXPlace place) {
        // Pans without changing zoom; does nothing before the map is ready or for a null place.
        if (map == null || place == null) return;
        map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(place.getLatitude(), place.getLongitude())), null);
    }

    @Override
    public void animateToCurrentLocation() {
        if (map == null || currentLocation == null) return;
        // Marks the resulting camera change as a programmatic move that should still be
        // reverse-geocoded.
        isDrag = false;
        needsGeocode = true;
        map.animateCamera(CameraUpdateFactory.newLatLng(currentLocation), null);
    }

    @Override
    public void notifyItemClick() {
        // The next onCameraChange sees the positive count, resets it, sets isDrag true and returns
        // before changing the place.
        mItemClickCount++;
        isDrag = false;
    }

    @Override
    public void getSnapshot() {
        if (map == null)
            return;

        // Saves the snapshot as Location_ plus the current millis with a .png suffix in the cache
        // directory, creates a thumbnail from the same bitmap and returns both paths to the
        // presenter, which then closes the screen.
        GoogleMap.SnapshotReadyCallback snapshotReadyCallback = new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                Log.d(TAG, "GoogleMap onMapScreenShot");
                String path = context.getCacheDir().getPath();
                String filename = "Location_" + String.valueOf(System.currentTimeMillis());

                File file = new File(path, filename + ".png");
                ImageUtil.saveAsPNG(bitmap, file, 100);

                //create thumbnail
                String thumbPath = ImageUtil.createThumbnailImage(path, bitmap);
                if (presenter != null) {
                    presenter.setFilePath(file.getPath(), thumbPath);
                    presenter.closeForResult();
                }
            }
        };
        // Snapshotting waits for the map-loaded callback, which fires after the map has finished
        // rendering.
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                map.snapshot(snapshotReadyCallback);
            }
        });
    }

    public void showProgress() {
        if (presenter != null) {
            presenter.showProgress();
        }
    }

    public void hideProgress() {
        if (presenter != null) {
            presenter.hideProgress();
        }
    }

    /**
     * Search nearby place with keyword
     *
     * @param keyword keyword
     */
    @Override
    public void searchPlaceByKeyWord(final String keyword) {
        // Progress stays visible until KeywordSearchTask.onPostExecute hides it, whatever the
        // result.
        showProgress();
        new KeywordSearchTask(context).execute(keyword);
    }

    /**
     * Gets the current location and reports it, with a static map image, to the callback
     */
    @Override
    public void getCurrentLocation(Context c, Interactor.Callback<MXPlace> callback) {
        // Overwrites the shared context and apiClient fields, which CurrentLocationCallbacks reads
        // back through its provider reference.
        context = c;
        apiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API)
                .addConnectionCallbacks(new CurrentLocationCallbacks(this, callback))
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        // Connection failure reports the same error code 0 and message as the
                        // failures inside CurrentLocationCallbacks.
                        callback.onError(0, "Can not get current location.");
                    }
                }).build();
        apiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected");
        // Updates go to onLocationChanged, while the position used here is the single last-known
        // fix read next.
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        if (apiClient.isConnected()) {
            Location location = LocationServices.FusedLocationApi.getLastLocation(this.apiClient);
            // Without a last-known fix the method returns silently; the presenter and camera stay
            // as they were.
            if (location == null) {
                Log.e(TAG, "mGoogleApiClient location is null");
                return;
            }
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            place.setLatitude(latitude);
            place.setLongitude(longitude);
            currentLocation = new LatLng(latitude, longitude);
            needsGeocode = true;
            isDrag = false;

            // Ignored if the map is not ready yet; onMapReady repeats the move from
            // currentLocation.
            moveToLatLng(currentLocation);
            Log.d(TAG, "latitude:" + latitude +
                    "-longitude:" + longitude);
            // Refreshes the autocomplete text too; the bounds set next span one degree either
            // side, e.g. a fix at 48.2, 16.4 gives 47.2, 15.4 to 49.2, 17.4. The cast requires the
            // adapter built in initMap.
            notifyPresenterPlace(true);

            //bounds when current location is set
            bounds = new LatLngBounds(
                    new LatLng(latitude - 1, longitude - 1), new LatLng(latitude + 1, longitude + 1));
            ((PlaceAutocompleteAdapter) mAutoCompleteAdapter).setBounds(bounds);
        } else {
            Log.w(TAG, "mGoogleApiClient is not connected");
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        Log.d(TAG, "onCameraChange");
        final double latitude = cameraPosition.target.latitude;
        final double longitude = cameraPosition.target.longitude;
        Log.d(TAG, "onCameraChange latitude:" + latitude +
                "-longitude:" + longitude);
        // Set the marker in the map to our selected location
        if (latitude == 0 || longitude == 0) {
            // Returns before the marker, place or searches are touched when either coordinate is
            // exactly zero.
            return;
        }
        if (map != null && pinIcon != null) {
            // The map is cleared so the pin is the only marker, drawn at the new camera target.
            map.clear();
            map.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).icon(pinIcon));
        }

        //if user click one of the item in list, need reset this parameter.
        if (mItemClickCount > 0) {
            mItemClickCount = 0;
            isDrag = true;
            return;
        }
        // Every other path copies the camera target into the shared place.
        place.setLatitude(latitude);
        place.setLongitude(longitude);
        // A user drag invalidates the old title and address, so they are blanked and shown before
        // any geocode result arrives.
        if (isDrag) {
            place.setAddress("");
            place.setTitle("");
            notifyPresenterPlace(true);
        }

        // Trace: after onConnected, needsGeocode is true and isDrag false, so one geocode runs
        // without blanking; after an autocomplete pick both are false, so neither happens; after a
        // drag, isDrag true does both.
        if (needsGeocode || isDrag) {
            new ReverseGeocodeTask(context).execute();
            needsGeocode = false;
        }
        // Restores the default so the next camera change counts as a drag unless a programmatic
        // move clears it first.
        isDrag = true;
        // A nearby search runs for every target that passes the checks above, drags and
        // programmatic moves alike.
        nearbySearch(latitude, longitude);
    }

    /**
     * Clears the list, shows progress and runs a nearby places search around the given point
     */
    private void nearbySearch(double lat, double lng) {
        Log.d(TAG, "nearbySearch");
        if (presenter != null) {
            presenter.clearListItems();
        }
        showProgress();
        new NearbySearchTask(context).execute(lat, lng);
    }

    /**
     * Parses the JSON returned by the places API into a list of places
     *
     * @param url the JSON returned by the places API
     * @return an ArrayList of places, or null if the JSON could not be parsed
     */
    private ArrayList<MXPlace> parsePlaces(String url) {
        try {
            // Each result needs name, vicinity and geometry.location lat and lng; any missing
            // field throws and the whole call returns null rather than a partial list. An empty
            // results array gives an empty list.
            ArrayList<MXPlace> placeList = new ArrayList<>();
            JSONObject places = new JSONObject(url);
            JSONArray results = places.getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                JSONObject obj = (JSONObject) results.get(i);
                final MXPlace p = new MXPlace();
                p.setTitle(obj.getString("name"));
                p.setAddress(obj.getString("vicinity"));
                // geometry and location are read as strings and then parsed again into objects.
                JSONObject geometry = new JSONObject(obj.getString("geometry"));
                JSONObject location = new JSONObject(geometry.getString("location"));
                p.setLatitude(location.getDouble("lat"));
                p.setLongitude(location.getDouble("lng"));
                placeList.add(p);
            }
            return placeList;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The key of the Maps web services, from the host's manifest meta-data
     * com.google.android.geo.API_KEY (as CurrentLocationCallbacks reads it).
     */
    String getApiKey() {
        try {
            // On NameNotFoundException an empty key is returned and still goes into the request
            // URLs.
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return app.metaData.getString("com.google.android.geo.API_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Given an InputStream, reads what it can into a string, and returns that string
     *
     * @param stream an input stream, probably from a URLConnection
     * @return the string read from the stream
     */
    private String readStream(InputStream stream) {
        // The \A delimiter matches only at the start of input, so next() returns the whole stream
        // as one token; an empty stream yields "".
        Scanner s = new Scanner(stream).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Given a JSON, parse it and get the formatted address
     *
     * @param url the JSON returned by the reverse geocoder
     * @return Address for the latlng point
     */
    private String parseFormattedAddress(String url) {
        try {
            JSONObject address = new JSONObject(url);
            JSONArray results = address.getJSONArray("results");
            // Only the first result's formatted_address is used; an empty array or bad JSON gives
            // null.
            if (results.length() > 0) {
                JSONObject result = (JSONObject) results.get(0);
                return result.getString("formatted_address");
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    /**
     * A class AsyncTask to look up the address of the selected place
     */
    class ReverseGeocodeTask extends AsyncTask<Void, Integer, String> {
        ReverseGeocodeTask(Context context) {

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Void... none) {

            // Reads the shared place when the task runs in the background, not when it was
            // created, so a later camera change can alter which point is geocoded.
            double lat = place.getLatitude();
            double lng = place.getLongitude();
            HttpURLConnection urlConnection = null;
            try {
                // Create a URL for the desired page
                String path = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + lat + "," + lng +
                        "&key=" + getApiKey();
                URL url = new URL(path);

                // Read all the text returned by the server
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                String results = readStream(in);
                return parseFormattedAddress(results);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                urlConnection.disconnect();
            }
            return null;
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(String formattedAddress) {
            // Null or empty results blank the address; the title is cleared in both cases before
            // the presenter is told, without touching the autocomplete text.
            if (!TextUtils.isEmpty(formattedAddress)) {
                place.setAddress(formattedAddress);
            } else {
                place.setAddress("");
            }
            place.setTitle("");
            notifyPresenterPlace(false);
        }
    }

    /**
     * A class AsyncTask to search places near the selected place by keyword
     */
    class KeywordSearchTask extends AsyncTask<String, Integer, ArrayList<MXPlace>> {

        KeywordSearchTask(Context context) {

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected ArrayList<MXPlace> doInBackground(String... s) {
            HttpURLConnection urlConnection = null;
            try {
                // Searches within 50000 m of the selected place for the URL-encoded keyword,
                // against the 1000 m radius of NearbySearchTask.
                String path = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?location=" +
                        place.getLatitude() + "," + place.getLongitude() +
                        "&radius=50000&keyword=" + URLEncoder.encode(String.valueOf(s[0]), "UTF-8") +
                        "&key=" + getApiKey();
                URL url = new URL(path);

                // Read all the text returned by the server
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                String results = readStream(in);
                return parsePlaces(results);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                urlConnection.disconnect();
            }
            return null;
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(ArrayList<MXPlace> result) {
            // Results go to the separate search list, and only when parsing succeeded; progress is
            // hidden either way.
            if (result != null && presenter != null) {
                presenter.setSearchResultListItems(result);
            }

            hideProgress();
        }
    }

    /**
     * A class AsyncTask to search places near the given coordinates
     */
    class NearbySearchTask extends AsyncTask<Double, Integer, ArrayList<MXPlace>> {
        NearbySearchTask(Context context) {

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected ArrayList<MXPlace> doInBackground(Double... coordinates) {
            HttpURLConnection urlConnection = null;
            try {
                // coordinates[0] is latitude and coordinates[1] longitude, in the order
                // nearbySearch passes them.
                String path = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?location=" + coordinates[0] + "," + coordinates[1] +
                        "&radius=1000&key=" + getApiKey();
                URL url = new URL(path);

                // Read all the text returned by the server
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                String results = readStream(in);
                return parsePlaces(results);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                urlConnection.disconnect();
            }
            return null;
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(ArrayList<MXPlace> result) {

            // No clearing here; nearbySearch already cleared the list before starting the request.
            if (result != null) {
                addAll(result);
            }

            hideProgress();
        }
    }

}
