/*
 * Drives a location-picking screen on top of the Tencent map, location and search services, and
 * reports everything to a LocationPresenter. The fragment's lifecycle calls come in here:
 * onViewCreated inflates the map and calls initMap, onResume starts location updates and onPause
 * stops them, and onDestroy recycles the marker bitmaps and cancels any running nearby search.
 * Location fixes, dragged camera stops and autocomplete picks write the shared selectedPlace. The
 * flags isDrag, isAddressPending and mItemClickCount tell onCameraChangeFinish which of these
 * caused the latest camera move. Each settled camera move starts a NearbyHttpTask, whose worker
 * thread hands the round to the handler and blocks until every per-keyword search has answered.
 * getCurrentLocation is a separate one-shot path that builds a place with a cover image for a
 * callback.
 */
package com.belrazo.binder.ui.location.tencent.map;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewStub;

import com.bumptech.glide.Glide;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.location.AbsPlaceAutocompleteAdapter;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.location.LocationPresenter;
import com.belrazo.binder.ui.location.MXPlace;
import com.belrazo.binder.ui.provider.LocationServiceProvider;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.lbssearch.object.result.SearchResultObject;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.mapsdk.raster.model.BitmapDescriptor;
import com.tencent.mapsdk.raster.model.CameraPosition;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.apache.http.Header;

public class LocationServiceProviderImpl implements LocationServiceProvider, View.OnClickListener,
        TencentMap.OnMapCameraChangeListener,
        TencentLocationListener {
    private static final String TAG = LocationServiceProviderImpl.class.getSimpleName();

    private Fragment fragment;
    private MapView mapView;
    private TencentMap tencentMap = null;
    private Bitmap locationMarker = null;
    private Bitmap pinMarker = null;
    private LatLng currentLatLng = null;
    /**
     * When true, the next settled camera move counts as a user drag, so onCameraChangeFinish
     * copies the camera target into selectedPlace. Fixes, animateToCurrentLocation, autocomplete
     * picks and notifyItemClick clear it, and onCameraChangeFinish sets it back to true after it
     * runs.
     */
    public boolean isDrag = true;
    /**
     * Set when the camera is sent to the device location, so the next onCameraChangeFinish
     * reverse-geocodes the target even though isDrag is false. Both outcomes of that geocode clear
     * it, and its value goes to the presenter with each place update.
     */
    private boolean isAddressPending = false;
    private TencentLocation currentLocation;
    Context context;
    /**
     * The one place this screen builds up. Fixes, drags, geocode replies and autocomplete picks
     * overwrite its fields in place, and the same object is handed to the presenter each time.
     */
    MXPlace selectedPlace = new MXPlace();
    /**
     * City name from the latest reverse geocode. Keyword search uses it as its region, and the
     * autocomplete adapter is scoped to it.
     */
    private String city = "";
    /**
     * Number of list-pick camera moves still expected. Each onCameraChangeFinish consumes one and
     * then skips geocoding and the nearby search, so picking a list entry does not replace the
     * list. onResume resets it to zero.
     */
    public int mItemClickCount = 0;
    private LocationPresenter presenter;
    /**
     * One nearby search is issued per keyword. A round is complete only when as many callbacks
     * have arrived as there are keywords.
     */
    private String[] searchKeywords = {"写字楼", "酒店", "学校", "小区", "商店", "银行"};
    private static final int[] requestLevels = {0, 1, 3, 4};
    /**
     * Passed to every TencentLocationRequest that startLocation builds.
     */
    private int requestLevel = requestLevels[1];
    private TencentLocationManager locationManager;
    public AbsPlaceAutocompleteAdapter mAutoCompleteAdapter;
    /**
     * The latest nearby-search task. Starting a new round or destroying the screen cancels it if
     * it has not finished.
     */
    private NearbyHttpTask nearbyTask = null;
    /**
     * Maps a NearbyHttpTask worker thread id to whether that thread's round was cancelled.
     * doInBackground writes false on start and true when interrupted, and the search callbacks
     * read it to drop results. Every access holds this map's own lock, because the worker threads
     * and the callbacks both touch it.
     */
    private HashMap<Long, Boolean> threadCancelled = new HashMap<>();

    /**
     * Created with no Looper argument, so it runs on the thread that constructed this provider.
     * Message 1 carries a nearby round from a blocked NearbyHttpTask worker, so the keyword
     * searches are issued from here. Other message codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                searchNearbyKeywords(msg);
            }
        }
    };

    /**
     * Called from onViewCreated with the inflated map layout. mapView, tencentMap and
     * locationManager stay null until it runs, so onResume and the later calls depend on it. Both
     * marker bitmaps are decoded once here and reused by every camera callback, and the
     * presenter's list is shown only after the map reports it has loaded.
     */
    private void initMap(View view) {
        Log.d(TAG, "initMap");
        mapView = (MapView) view.findViewById(R.id.mx_qq_map);

        locationMarker = BitmapFactory.decodeResource(context.getResources(), R.drawable.mark_location);
        pinMarker = BitmapFactory.decodeResource(context.getResources(), R.drawable.location_pin);

        tencentMap = mapView.getMap();
        tencentMap.setOnMapCameraChangeListener(this);
        tencentMap.setZoom(15);
        locationManager = TencentLocationManager.getInstance(context);
        locationManager.setCoordinateType(1);
        tencentMap.setOnMapLoadedListener(new TencentMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                Log.d(TAG, "onMapLoaded");
                if (presenter != null) {
                    presenter.showList(true);
                }
            }
        });
        mAutoCompleteAdapter = new PlaceAutocompleteAdapter(context,
                android.R.layout.simple_list_item_1);
    }

    /**
     * Shows progress, then requests repeating updates every 300000 ms (five minutes) at the
     * current request level. The result code of requestLocationUpdates is only logged. A null
     * listener only shows progress and requests nothing. onResume calls it with this, and
     * getCurrentLocation calls it with a one-shot listener.
     */
    private void startLocation(TencentLocationListener listener) {
        showProgress();
        Log.d(TAG, "startLocation");
        int error;
        TencentLocationRequest request = TencentLocationRequest.create();
        request.setInterval(5 * 60 * 1000);
        request.setRequestLevel(requestLevel);
        if (listener != null) {
            error = locationManager.requestLocationUpdates(request, listener);
            Log.d(TAG, "startLocation resultCode:" + error);
        }
    }

    /**
     * Must receive the same listener object that was registered: onPause passes this, and the
     * one-shot listener passes itself.
     */
    final void stopLocation(TencentLocationListener listener) {
        locationManager.removeUpdates(listener);
    }

    /**
     * Geocodes a fix only to learn its city. The reply updates city and scopes the autocomplete
     * adapter to it. Coordinates are narrowed to float for the request, and replies without a
     * result are ignored.
     */
    private void reverseGeocode(double latitude, double longitude) {
        Location location = new Location().lat((float) latitude).lng((float) longitude);
        Geo2AddressParam param = new Geo2AddressParam().location(location);
        TencentSearch tencentSearch = new TencentSearch(context);
        tencentSearch.geo2address(param, new HttpResponseListener() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, BaseObject arg2) {
                if (arg2 == null) {
                    return;
                }
                Geo2AddressResultObject obj = (Geo2AddressResultObject) arg2;
                if (obj.result == null) {
                    return;
                }
                Geo2AddressResultObject.ReverseAddressResult re = obj.result;
                city = re.ad_info.city;
                if (null != mAutoCompleteAdapter)
                    mAutoCompleteAdapter.setRegion(city);
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2,
                                  Throwable arg3) {
                Log.e(TAG, arg2);
            }
        });
    }

    /**
     * Starts a new nearby round at the given point. It clears the presenter's list and shows
     * progress. A previous task that has not finished is cancelled with interruption, so its
     * worker leaves its wait and marks its thread cancelled. A fresh task then runs with [lat,
     * lng].
     */
    private void startNearbySearch(double lat, double lng) {
        Log.d(TAG, "nearbySearch");
        if (null != presenter) {
            presenter.clearListItems();
        }
        showProgress();
        if (nearbyTask != null && nearbyTask.getStatus() != AsyncTask.Status.FINISHED) {
            nearbyTask.cancel(true);
        }
        nearbyTask = new NearbyHttpTask(context);
        nearbyTask.execute(new Double[]{lat, lng});
    }

    /**
     * Runs on the handler's thread for one round and fires one search per keyword within radius
     * 1000 of the point, 10 results per page. The lists searchResults and completed are created
     * per round and shared by all of that round's callbacks. Every reply, success or failure,
     * appends to completed. The reply that brings its size up to the keyword count sorts the
     * gathered places, wakes the waiting task and, unless that task was cancelled, passes the list
     * to addAll. With six keywords, the sixth reply publishes up to 60 places.
     */
    private void searchNearbyKeywords(Message msg) {
        final long threadId = msg.getData().getLong("threadId");
        final ArrayList<MXPlace> searchResults = new ArrayList<>();
        final ArrayList<String> completed = new ArrayList<>();
        searchResults.clear();
        completed.clear();
        // The round's point, and the task waiting for this round (not a later one in nearbyTask).
        Pair<Location, NearbyHttpTask> round = (Pair<Location, NearbyHttpTask>) msg.obj;
        Location location = round.first;
        final NearbyHttpTask task = round.second;
        for (int i = 0; i < searchKeywords.length; i++) {
            SearchParam.Nearby nearby = new SearchParam.Nearby().point(location).r(1000);
            SearchParam param = new SearchParam().keyword(searchKeywords[i]).boundary(nearby).page_index(1).page_size(10);
            TencentSearch tencentSearch = new TencentSearch(this.context);

            tencentSearch.search(param, new HttpResponseListener() {
                @Override
                public void onSuccess(int arg0, Header[] arg1, BaseObject arg2) {
                    Log.d(TAG, "nearbySearch onSuccess {} ", completed.size());

                    Boolean cancelled;
                    synchronized (threadCancelled) {
                        cancelled = threadCancelled.get(threadId);
                    }
                    // Places from a round whose worker was interrupted are not collected, but the
                    // reply still counts toward completion below.
                    if (arg2 != null && !cancelled) {
                        SearchResultObject obj = (SearchResultObject) arg2;
                        if (obj.data != null) {
                            for (SearchResultObject.SearchResultData data : obj.data) {
                                MXPlace mxPlace = new MXPlace();
                                mxPlace.setTitle(data.title);
                                mxPlace.setAddress(data.address);
                                mxPlace.setLatitude(data.location.lat);
                                mxPlace.setLongitude(data.location.lng);
                                LatLng nearbyLatLng = new LatLng(data.location.lat, data.location.lng);
                                // Distance is filled in only once a fix has set currentLatLng;
                                // before that this step leaves it unset.
                                if (currentLatLng != null) {
                                    mxPlace.setDistance(mapView.getProjection().distanceBetween(currentLatLng, nearbyLatLng));
                                }
                                searchResults.add(mxPlace);
                            }
                        }
                    }

                    completed.add("onSuccess");
                    // Only the final reply of the round passes this check. Sorting uses MXPlace's
                    // natural order, notify releases the wait in doInBackground, and the
                    // isCancelled check stops a replaced round from overwriting a newer round's
                    // list.
                    if (completed.size() >= searchKeywords.length) {
                        Collections.sort(searchResults);
                        synchronized (task) {
                            task.notify();
                            if (!task.isCancelled()) {
                                addAll(searchResults);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int arg0, Header[] arg1, String arg2,
                                      Throwable arg3) {
                    // Failures count toward completion just like successes, so one failed keyword
                    // still lets the round finish with whatever the others returned.
                    completed.add("onFailure");
                    Log.e(TAG, "nearbySearch onFailure");
                    if (completed.size() >= searchKeywords.length) {
                        Collections.sort(searchResults);
                        synchronized (task) {
                            task.notify();
                            if (!task.isCancelled()) {
                                addAll(searchResults);
                            }
                        }
                    }
                    if (arg2 == null) {
                        return;
                    }
                    Log.e(TAG, arg2);
                }

            });
        }
    }

    /**
     * Each change to selectedPlace is followed by a call here. fromMap is true for drags and
     * location fixes and false for geocode replies and autocomplete picks. The current
     * isAddressPending is sent along.
     */
    private void updateSelectedPlace(boolean fromMap) {
        if (this.presenter != null) {
            this.presenter.setPlace(selectedPlace, fromMap, isAddressPending);
        }
    }

    @Override
    public void initialize(LocationPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(LocationFragment f, Bundle savedInstanceState) {
        fragment = f;
        context = fragment.getActivity();
    }

    @Override
    public void onViewCreated(LocationFragment f, View v, Bundle savedInstanceState) {
        ViewStub stub = (ViewStub) v.findViewById(R.id.mx_map_view_stub);
        stub.setLayoutResource(R.layout.layout_map_view);
        View inflated = stub.inflate();
        initMap(inflated);
    }

    @Override
    public void onResume(LocationFragment fragment) {
        mapView.onResume();
        // onPause stops the updates.
        startLocation(this);
        // Clearing the count stops a list pick whose camera finish never arrived from making the
        // next real move skip its nearby search.
        mItemClickCount = 0;
        if (presenter != null && mAutoCompleteAdapter != null) {
            presenter.setAutoCompleteAdapter(mAutoCompleteAdapter);
        }
    }

    @Override
    public void onPause(LocationFragment fragment) {
        mapView.onPause();
        stopLocation(this);
    }

    @Override
    public void onStop(LocationFragment fragment) {
        mapView.onStop();
    }

    @Override
    public void onDestroy(LocationFragment fragment) {
        mapView.onDestroy();
        this.fragment = null;
        if (locationMarker != null && !locationMarker.isRecycled()) {
            locationMarker.recycle();
        }
        if (pinMarker != null && !pinMarker.isRecycled()) {
            pinMarker.recycle();
        }
        if (nearbyTask != null && nearbyTask.getStatus() != AsyncTask.Status.FINISHED) {
            nearbyTask.cancel(true);
        }
    }

    @Override
    public void onActivityResult(LocationFragment fragment, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        Log.d(TAG, "onCameraChange");
        tencentMap.clearAllOverlays();
        if (currentLatLng != null && locationMarker != null) {
            tencentMap.addMarker(new MarkerOptions().position(currentLatLng).
                    icon(new BitmapDescriptor(locationMarker)));
        }
        if (pinMarker != null) {
            LatLng latLng = new LatLng(cameraPosition.getTarget().getLatitude(), cameraPosition.getTarget().getLongitude());
            tencentMap.addMarker(new MarkerOptions().position(latLng).
                    icon(new BitmapDescriptor(pinMarker)));
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        Log.d(TAG, "onCameraChangeFinish");
        tencentMap.clearAllOverlays();
        if (currentLatLng != null && locationMarker != null) {
            tencentMap.addMarker(new MarkerOptions().position(currentLatLng).
                    icon(new BitmapDescriptor(locationMarker)));
        }
        if (pinMarker != null) {
            LatLng latLng = new LatLng(cameraPosition.getTarget().getLatitude(), cameraPosition.getTarget().getLongitude());
            tencentMap.addMarker(new MarkerOptions().position(latLng).
                    icon(new BitmapDescriptor(pinMarker)));
        }
        // Example: two quick list picks raise the count to 2, and the next two camera finishes
        // each take one and return here without searching.
        if (mItemClickCount > 0) {
            mItemClickCount--;
            isDrag = true;
            return;
        }

        double currentLat = cameraPosition.getTarget().getLatitude();
        double currentLon = cameraPosition.getTarget().getLongitude();

        if (isDrag) {
            selectedPlace.setLatitude(currentLat);
            selectedPlace.setLongitude(currentLon);
            updateSelectedPlace(true);
        }

        if (isAddressPending || isDrag) {
            Location location = new Location().lat((float) currentLat).lng((float) currentLon);
            Geo2AddressParam param = new Geo2AddressParam().location(location);
            TencentSearch tencentSearch = new TencentSearch(this.context);
            tencentSearch.geo2address(param, new HttpResponseListener() {

                @Override
                public void onSuccess(int arg0, Header[] arg1, BaseObject arg2) {
                    if (arg2 == null) {
                        return;
                    }
                    Geo2AddressResultObject obj = (Geo2AddressResultObject) arg2;
                    if (obj.result == null) {
                        return;
                    }
                    Geo2AddressResultObject.ReverseAddressResult re = obj.result;

                    // The title is cleared so that a title from an earlier autocomplete pick does
                    // not stay attached to the new address.
                    selectedPlace.setAddress(re.address);
                    selectedPlace.setTitle("");

                    updateSelectedPlace(false);
                    city = obj.result.ad_info.city;
                    isAddressPending = false;
                }

                @Override
                public void onFailure(int arg0, Header[] arg1, String arg2,
                                      Throwable arg3) {
                    Log.e(TAG, arg2 == null ? "" : arg2);
                    isAddressPending = false;
                }
            });
        }

        // Restores the default, so the next move made without setting a flag counts as a drag.
        isDrag = true;
        startNearbySearch(cameraPosition.getTarget().getLatitude(), cameraPosition.getTarget().getLongitude());
    }

    @Override
    public void onLocationChanged(TencentLocation location, int i, String s) {

        Log.d(TAG, "onLocationChanged");
        if (i == TencentLocation.ERROR_OK) {
            currentLocation = location;
            mapView.invalidate();
            currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            if (currentLocation != null) {
                isDrag = false;
                isAddressPending = true;
                tencentMap.animateTo(currentLatLng);
            }
            selectedPlace.setLatitude(location.getLatitude());
            selectedPlace.setLongitude(location.getLongitude());
            selectedPlace.setAddress(location.getAddress());
            updateSelectedPlace(true);
            reverseGeocode(location.getLatitude(), location.getLongitude());
        }
    }

    @Override
    public void onStatusUpdate(String s, int i, String s1) {
        Log.d(TAG, "onStatusUpdate");
    }

    /**
     * Passes the items to the presenter's list.
     *
     * @param items items
     */
    public void addAll(ArrayList<MXPlace> items) {
        // Null lists are ignored. The presenter receives the list object that the search round
        // built.
        if (items == null) {
            return;
        }

        if (presenter != null) {
            presenter.setListItems(items);
        }
    }

    @Override
    public void animateTo(MXPlace place) {
        if (place != null) {
            tencentMap.animateTo(new LatLng(place.getLatitude(), place.getLongitude()));
        }
    }

    @Override
    public void animateToCurrentLocation() {
        if (this.tencentMap != null && this.currentLatLng != null) {
            isDrag = false;
            isAddressPending = true;
            this.tencentMap.animateTo(this.currentLatLng);
        }
    }

    @Override
    public void notifyItemClick() {
        mItemClickCount++;
        isDrag = false;
    }

    @Override
    public void getSnapshot() {
        tencentMap.getScreenShot(new TencentMap.OnScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {
                Log.d(TAG, "Tencent Map onMapScreenShot");
                String bitmapName = "Location_" + String.valueOf(System.currentTimeMillis());
                String cachePath = context.getCacheDir().getPath();
                File bitmapFile = new File(cachePath, bitmapName + ".png");
                ImageUtil.saveAsPNG(bitmap, bitmapFile, 100);
                String thumbNailPath = ImageUtil.createThumbnailImage(cachePath, bitmap);
                if (presenter != null) {
                    presenter.setFilePath(bitmapFile.getPath(), thumbNailPath);
                    presenter.closeForResult();
                }
            }
        });
    }

    public void showProgress() {
        if (null != presenter) {
            presenter.showProgress();
        }
    }

    public void hideProgress() {
        if (null != presenter) {
            presenter.hideProgress();
        }
    }

    @Override
    public void OnItemClickAutoTextView(int position) {
        isDrag = false;
        final AbsPlaceAutocompleteAdapter.PlaceAutocomplete item = mAutoCompleteAdapter.getItem(position);
        final String placeId = String.valueOf(item.placeId);
        Log.i(TAG, "Autocomplete item selected: " + item.description);

        selectedPlace.setTitle(item.description.toString());
        selectedPlace.setLatitude(item.latitude);
        selectedPlace.setLongitude(item.longitude);
        selectedPlace.setAddress(item.description.toString());

        animateTo(selectedPlace);
        updateSelectedPlace(false);

        Location location = new Location().lat((float) item.latitude).lng((float) item.longitude);
        Geo2AddressParam param = new Geo2AddressParam().location(location);
        TencentSearch tencentSearch = new TencentSearch(this.context);
        tencentSearch.geo2address(param, new HttpResponseListener() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, BaseObject arg2) {
                if (arg2 == null) {
                    return;
                }
                Geo2AddressResultObject obj = (Geo2AddressResultObject) arg2;
                if (obj.result == null) {
                    return;
                }
                Geo2AddressResultObject.ReverseAddressResult re = obj.result;
                selectedPlace.setAddress(re.address);
                updateSelectedPlace(false);
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2,
                                  Throwable arg3) {
                Log.e(TAG, arg2);
            }
        });
    }

    @Override
    public void searchPlaceByKeyWord(String keyWord) {
        showProgress();
        Location location = new Location().lat((float) selectedPlace.getLatitude()).lng((float) selectedPlace.getLongitude());
        SearchParam.Region region = new SearchParam.Region().poi(city).autoExtend(true);
        SearchParam param = new SearchParam().keyword(keyWord).boundary(region).page_index(1).page_size(20);
        TencentSearch tencentSearch = new TencentSearch(context);

        tencentSearch.search(param, new HttpResponseListener() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, BaseObject arg2) {
                hideProgress();
                if (arg2 == null) {
                    return;
                }

                SearchResultObject obj = (SearchResultObject) arg2;
                if (obj.data == null) {
                    return;
                }
                ArrayList<MXPlace> searchResults = new ArrayList<>();
                for (SearchResultObject.SearchResultData data : obj.data) {
                    MXPlace mxPlace = new MXPlace();
                    mxPlace.setTitle(data.title);
                    mxPlace.setAddress(data.address);
                    mxPlace.setLatitude(data.location.lat);
                    mxPlace.setLongitude(data.location.lng);
                    LatLng nearbyLatLng = new LatLng(data.location.lat, data.location.lng);
                    searchResults.add(mxPlace);
                }
                if (null != presenter) {
                    presenter.setSearchResultListItems(searchResults);
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2,
                                  Throwable arg3) {
                hideProgress();
                if (arg2 == null) {
                    return;
                }
                Log.e(TAG, arg2);
            }
        });
    }

    @Override
    public void getCurrentLocation(Context context, final Interactor.Callback<MXPlace> callback) {
        this.context = context;
        locationManager = TencentLocationManager.getInstance(this.context);
        locationManager.setCoordinateType(1);
        startLocation(new TencentLocationListener() {
            @Override
            public void onLocationChanged(TencentLocation tencentLocation, int i, String s) {
                if (i == TencentLocation.ERROR_OK) {
                    if (callback != null) {
                        final MXPlace place = new MXPlace();
                        place.setLatitude(tencentLocation.getLatitude());
                        place.setLongitude(tencentLocation.getLongitude());
                        place.setAddress(tencentLocation.getAddress());
                        String url = "";
                        try {
                            ApplicationInfo app = LocationServiceProviderImpl.this.context.getPackageManager()
                                    .getApplicationInfo(LocationServiceProviderImpl.this.context.getPackageName(), PackageManager.GET_META_DATA);
                            Bundle metaData = app.metaData;
                            String key = metaData.getString("TencentMapSDK");
                            // static map image of the location, used as the place's cover
                            url = String.format("http://apis.map.qq.com/ws/staticmap/v2/?center=%s,%s&zoom=12&size=600*400&maptype=roadmap&markers=size:large|color:red|%s,%s&key=%s",
                                    place.getLatitude(), place.getLongitude(),
                                    place.getLatitude(), place.getLongitude(),
                                    key);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        // Glide's get() blocks, so the download runs in an AsyncTask.
                        // onPostExecute then sets the path and completes the callback on the main
                        // thread.
                        new AsyncTask<String, Void, String>() {

                            @Override
                            protected String doInBackground(final String... uris) {
                                Context ctx = LocationServiceProviderImpl.this.context;
                                String path = null;
                                try {
                                    path = Glide.with(ctx).load(uris[0]).downloadOnly(600, 400).get().getPath();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                } finally {
                                    // Fallback for when the download failed or gave no path: a PNG
                                    // of a bundled drawable in the cache directory, written on
                                    // first need and reused afterwards. The callback therefore
                                    // receives a file path in these cases too.
                                    if (TextUtils.isEmpty(path)) {
                                        String cachePath = ctx.getCacheDir().getPath();
                                        File file = new File(cachePath, "Location_Cover" + ".png");
                                        if (!file.exists()) {
                                            Bitmap locKerBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.location_pin_2);
                                            ImageUtil.saveAsPNG(locKerBitmap, file, 100);
                                        }
                                        path = file.getPath();
                                    }
                                }

                                return path;
                            }

                            @Override
                            protected void onPostExecute(String path) {
                                place.setOriginalPath(path);
                                callback.onCompleted(place);
                            }

                        }.execute(url);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(i, s);
                    }
                }
                stopLocation(this);
            }

            @Override
            public void onStatusUpdate(String s, int i, String s1) {

            }
        });
    }

    /**
     * Holds one worker thread for the length of a nearby round, so that progress, cancellation and
     * completion follow AsyncTask's lifecycle while the searches themselves run from the handler.
     * Its places reach the list through addAll in the search callbacks, not through its return
     * value.
     */
    class NearbyHttpTask extends AsyncTask<Double, Integer, ArrayList<MXPlace>> {
        NearbyHttpTask(Context context) {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ArrayList<MXPlace> doInBackground(Double... params) {
            Log.d(TAG, "NearbyHttpTask doInBackground");
            Location location = new Location().lat(params[0].floatValue()).lng(params[1].floatValue());
            Message msg = new Message();
            synchronized (threadCancelled) {
                threadCancelled.put(Thread.currentThread().getId(), false);
            }
            msg.obj = Pair.create(location, this);
            msg.what = 1;
            Bundle bundle = new Bundle();
            bundle.putLong("threadId", Thread.currentThread().getId());
            msg.setData(bundle);
            handler.sendMessage(msg);
            // waits until all keyword searches have reported back
            synchronized (this) {
                try {
                    this.wait();
                } catch (InterruptedException e) {
                    Log.w(TAG, "InterruptedException NearbyHttpTask cancel");
                    synchronized (threadCancelled) {
                        threadCancelled.remove(Thread.currentThread().getId());
                        threadCancelled.put(Thread.currentThread().getId(), true);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<MXPlace> nearbyPOIs) {
            hideProgress();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.d(TAG, "NearbyHttpTask onCancelled");
        }
    }
}
