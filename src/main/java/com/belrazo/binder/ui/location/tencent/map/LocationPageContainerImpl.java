/*
 * Shows one stored location on a Tencent map inside a page container. Everything runs
 * synchronously when the container is attached: the map view is added with top and bottom margins
 * equal to the action bar height, the map is fetched, the page is resolved from the view's tag,
 * its "geo_location" tag is parsed, and the camera is moved there at zoom 15 before a pin marker
 * is added. Only one marker is added per instance, because later attaches stop once a marker
 * exists. The lifecycle methods forward to the MapView, and saveMapAsBitmap copies the view's
 * drawing cache into a new bitmap.
 */
package com.belrazo.binder.ui.location.tencent.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.page.location.AbsLocationPageContainer;
import com.belrazo.binder.ui.util.JSONUtil;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.tencent.mapsdk.raster.model.BitmapDescriptor;
import com.tencent.mapsdk.raster.model.CameraPosition;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationPageContainerImpl extends AbsLocationPageContainer {
    private static final String TAG = LocationPageContainerImpl.class.getSimpleName();

    private MapView mapView;
    private TencentMap tencentMap;

    /**
     * Once set, this blocks getLocation from adding further markers on later attaches.
     */
    private Marker marker;
    /**
     * Decoded lazily from resources on the first getLocation call and then reused for every marker
     * icon.
     */
    private Bitmap pinBitmap;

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
    }

    /**
     * The map is fetched directly from the view instead of through a callback, so the location can
     * be shown immediately. A page tag is used as is, a file tag yields its first page, and any
     * other tag leaves mPage unchanged.
     */
    private void loadPage() {
        if (mapView != null) {
            tencentMap = mapView.getMap();
            tencentMap.setZoom(15);
        }

        Object tag = super.getTag();
        if (tag instanceof BinderPage) {
            mPage = (BinderPage) tag;
        } else if (tag instanceof BinderFile) {
            mPage = ((BinderFile) tag).getFirstPage();
        }

        getLocation();
    }

    /**
     * Parses the page's "geo_location" JSON ("title", "address" and a "location" object with "lat"
     * and "lng") and shows it. The pin bitmap is prepared before the marker check, so it is
     * decoded even when no marker will be added.
     */
    private void getLocation() {
        if (pinBitmap == null) {
            pinBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.location_pin);
        }

        if (marker != null) {
            return;
        }

        // Fetches the map again if loadPage did not set it.
        if (tencentMap == null) {
            tencentMap = mapView.getMap();
        }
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

        // A missing or non-numeric "lat" or "lng" is caught and leaves its default of 0; for
        // example, "lat" 31.2 with no "lng" places the marker at (31.2, 0).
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

        if (tencentMap == null) {
            return;
        }

        if (lng == null) {
            return;
        }

        // Repeats zoom 15, which matches the zoom already set in loadPage.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(lng).zoom(15)
                .build();
        tencentMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

    }

    private void showMarker(final LatLng lng, String title, String subTitle) {

        if (tencentMap == null)
            return;

        if (lng == null)
            return;

        // When only one of title and address has text, it fills both the title and the snippet;
        // for example, the title "Office" and an empty address give "Office" twice. Otherwise both
        // values pass through unchanged.
        String t,s;
        if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(subTitle)) {
            t = subTitle;
            s = subTitle;
        } else if (!TextUtils.isEmpty(title) && TextUtils.isEmpty(subTitle)) {
            t = title;
            s = title;
        } else {
            t = title;
            s = subTitle;
        }

        if (TextUtils.isEmpty(t) && TextUtils.isEmpty(s)) {
            marker = tencentMap.addMarker(new MarkerOptions()
                    .position(lng)
                    .icon(new BitmapDescriptor(pinBitmap)));
        } else {
            // The info window is opened only for a marker that has text.
            marker = tencentMap.addMarker(new MarkerOptions().title(t).snippet(s).position(lng)
                    .icon(new BitmapDescriptor(pinBitmap)));
            if (!marker.isInfoWindowShown()) {
                marker.showInfoWindow();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // getDimension returns pixels as a float, and the cast truncates, so 112.5 px gives
        // margins of 112 px at both the top and the bottom.
        int actionBarHeight = (int) (getResources().getDimension(R.dimen.action_bar_height));
        params.setMargins(0, actionBarHeight, 0, actionBarHeight);
        mapView.setLayoutParams(params);
        // Prevents a second add when the container is attached again.
        if (mapView.getParent() == null) {
            super.addView(mapView, 0);
        }

        loadPage();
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
        // A detected gesture is only logged; interception is still decided by the superclass, so
        // children keep receiving events.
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
