/*
 * Shows one stored location on an embedded Google map inside a page container. Each constructor
 * creates the MapView and a touch listener that passes every touch to gesture detection. Attaching
 * to a window adds that view as the bottom child filling the container, resolves the page from the
 * view's tag and requests the map asynchronously. When onMapReady arrives, the pin icon is loaded
 * and the page's "geo_location" tag is parsed into coordinates, the camera is moved there at zoom
 * 15 and a marker is added. The lifecycle methods forward to the MapView, and saveMapAsBitmap
 * copies the view's drawing cache into a new bitmap.
 */
package com.belrazo.binder.ui.location.google.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.page.location.AbsLocationPageContainer;
import com.belrazo.binder.ui.util.JSONUtil;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationPageContainerImpl extends AbsLocationPageContainer
        implements OnMapReadyCallback {
    private static final String TAG = LocationPageContainerImpl.class.getSimpleName();

    private MapView mapView;
    private GoogleMap googleMap;
    private UiSettings uiSettings;

    /**
     * Stays null until onMapReady runs, and showMarker adds nothing while it is null, so no marker
     * can appear before the map is ready.
     */
    private BitmapDescriptor pinIcon = null;
    /**
     * Holds the most recently added marker; the click listener set in showMarker toggles this
     * marker's info window, not whichever marker was clicked.
     */
    private Marker marker;

    public LocationPageContainerImpl(Context context) {
        super(context);
        initMapView();
    }

    public LocationPageContainerImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMapView();
    }

    public LocationPageContainerImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMapView();
    }

    private void initMapView() {
        mapView = new MapView(getContext());
        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                /* detect the gesture */
                detectGeneralGesture(event);
                // Returning false leaves the event unconsumed, so the map still pans and zooms;
                // the touch is only observed for gesture detection.
                return false;
            }
        });
    }

    /**
     * A page tag is used as is and a file tag yields its first page; any other tag leaves mPage
     * unchanged. The rest of the work continues in onMapReady after getMapAsync.
     */
    private void loadPage() {
        Object tag = super.getTag();
        if (tag instanceof BinderPage) {
            mPage = (BinderPage) tag;
        } else if (tag instanceof BinderFile) {
            mPage = ((BinderFile) tag).getFirstPage();
        }

        if (mapView != null) {
            mapView.getMapAsync(this);
        }
    }

    /**
     * Expects the "geo_location" page tag to hold JSON with "title", "address" and a "location"
     * object carrying "lat" and "lng". Any missing piece before the coordinates returns early,
     * with no camera move and no marker.
     */
    private void getLocation() {
        if (mPage == null) {
            return;
        }

        Map<String, String> tags = mPage.getPageTags();
        if (tags == null) {
            return;
        }

        String geoLocation = tags.get("geo_location");
        if (TextUtils.isEmpty(geoLocation)) {
            Log.e(TAG, "getLocation() geoLocation null ");
            return;
        }

        Map<String, Object> map = JSONUtil.parse(geoLocation);
        if (map == null) {
            Log.e(TAG, "getLocation() map null ");
            return;
        }

        // Absent keys give null here, which showMarker treats as empty text.
        String title = (String) map.get("title");
        String address = (String) map.get("address");

        Object location = map.get("location");
        if (!(location instanceof JSONObject)) {
            Log.e(TAG, "getLocation() ! location instanceof JSONObject ");
            return;
        }
        JSONObject pos = (JSONObject) location;

        // A missing or non-numeric "lat" or "lng" is caught and leaves its default, so lat 48.1
        // with no "lng" yields the point (48.1, 0).
        double lat = 0, lng = 0;
        try {
            lat = pos.getDouble("lat");
            lng = pos.getDouble("lng");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LatLng latLng = new LatLng(lat, lng);
        moveCamera(latLng);
        showMarker(latLng, title, address);
    }

    private void moveCamera(final LatLng lng) {
        if (googleMap == null) {
            return;
        }

        if (lng == null) {
            return;
        }

        // The zoom is fixed at 15 and the camera jumps there without animation.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(lng).zoom(15)
                .build();
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    private void showMarker(final LatLng lng, String titile, String subTitle) {
        if (googleMap == null)
            return;

        if (lng == null)
            return;

        if (pinIcon == null)
            return;

        // When only one of title and address has text, it fills both the title and the snippet;
        // for example, an empty title and the address "Main St" give "Main St" on both lines.
        // Otherwise both values pass through unchanged.
        String t, s;
        if (TextUtils.isEmpty(titile) && !TextUtils.isEmpty(subTitle)) {
            t = subTitle;
            s = subTitle;
        } else if (!TextUtils.isEmpty(titile) && TextUtils.isEmpty(subTitle)) {
            t = titile;
            s = titile;
        } else {
            t = titile;
            s = subTitle;
        }

        // With no text at all, the marker is added without a title or snippet.
        if (TextUtils.isEmpty(t) && TextUtils.isEmpty(s)) {
            marker = googleMap.addMarker(new MarkerOptions()
                    .position(lng)
                    .icon(pinIcon));
        } else {
            marker = googleMap.addMarker(new MarkerOptions()
                    .title(t)
                    .snippet(s)
                    .position(lng)
                    .icon(pinIcon));
        }
        marker.showInfoWindow();

        // Returning false lets the map also apply its default marker-click handling after the info
        // window has been toggled.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (LocationPageContainerImpl.this.marker.isInfoWindowShown()) {
                    LocationPageContainerImpl.this.marker.hideInfoWindow();
                } else {
                    LocationPageContainerImpl.this.marker.showInfoWindow();
                }

                mapView.invalidate();
                return false;
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The map fills the container, and index 0 puts it below any other children. The parent
        // check stops a second add when the view is attached again.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mapView.setLayoutParams(params);
        if (mapView.getParent() == null) {
            super.addView(mapView, 0);
        }

        // Runs on every attach, so each attach requests the map again and leads to another
        // onMapReady.
        loadPage();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Initialisation comes before BitmapDescriptorFactory is used below, because that factory
        // needs the Maps library initialised.
        MapsInitializer.initialize(getContext());
        this.googleMap = googleMap;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        uiSettings = this.googleMap.getUiSettings();
        uiSettings.setAllGesturesEnabled(true);

        pinIcon = BitmapDescriptorFactory.fromResource(R.drawable.location_pin);

        // The location can only be shown from here, once googleMap and pinIcon are both set.
        getLocation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The MapView needs its host's lifecycle calls forwarded to render and to release its
        // resources.
        if (mapView != null)
            mapView.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null)
            mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null)
            mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null)
            mapView.onDestroy();

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The gesture detector sees every event that passes through the container, but a detected
        // gesture is only logged; interception is still decided by the superclass, so children
        // keep receiving events.
        if (mGestureDetector.onTouchEvent(ev)) {
            Log.d(TAG, "onInterceptTouchEvent gesture is detected");
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public Bitmap saveMapAsBitmap() {
        Bitmap bitmap = null;
        try {
            mapView.clearFocus();
            mapView.setPressed(false);

            //Force a view to draw cache
            boolean willNotCache = mapView.willNotCacheDrawing();
            mapView.setWillNotCacheDrawing(false);

            // Reset the drawing cache background color to fully transparent
            //for the duration of this operation
            int color = mapView.getDrawingCacheBackgroundColor();
            mapView.setDrawingCacheBackgroundColor(0);

            // An existing cache built with a non-zero background is discarded so that the rebuild
            // uses the transparent one.
            if (color != 0) {
                mapView.destroyDrawingCache();
            }
            mapView.buildDrawingCache();

            bitmap = mapView.getDrawingCache();
            if (bitmap == null) {
                mapView.setWillNotCacheDrawing(willNotCache);
                mapView.setDrawingCacheBackgroundColor(color);
                return null;
            }
            // The cache bitmap belongs to the view and is released by destroyDrawingCache, so a
            // copy is returned instead.
            Bitmap mCacheBitmap = Bitmap.createBitmap(bitmap);
            mapView.destroyDrawingCache();
            mapView.setWillNotCacheDrawing(willNotCache);
            mapView.setDrawingCacheBackgroundColor(color);
            return mCacheBitmap;
        } catch (Exception e) {
            Log.e(TAG, "create map error=" + e.getMessage());
            return null;
        }
    }
}
