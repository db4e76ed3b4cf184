// Stand-in for Google Play services maps (com.google.android.gms:play-services-maps, not served):
// the view of a GoogleMap, with the members the first commit calls. It draws the map's markers
// around the camera target (plain degrees, 256 pixels for the world at zoom 0), pans the camera
// when dragged and clicks the marker tapped.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Draws the GoogleMap's markers, placing each relative to the camera target, and turns
 * single-pointer touches into panning or marker clicks; unlike the real MapView, it draws no map
 * tiles.
 */
public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float lastX;
    private float lastY;
    private boolean dragged;

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    /** Nothing to load or release: the lifecycle calls are accepted and do nothing. */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    private float pixelsPerDegree() {
        return 256f * (float) Math.pow(2, map.camera.zoom) / 360f;
    }

    private PointF toScreen(LatLng point) {
        float s = pixelsPerDegree();
        LatLng c = map.camera.target;
        return new PointF(getWidth() / 2f + (float) (point.longitude - c.longitude) * s,
                getHeight() / 2f - (float) (point.latitude - c.latitude) * s);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Marker marker : map.markers) {
            PointF p = toScreen(marker.getPosition());
            marker.draw(canvas, p.x, p.y, getResources(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragged = false;
                return true;
            // Only one-pointer panning is handled. The real map also zooms on pinch and double
            // tap, while this stub never changes the zoom from touch input.
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                if (!map.getUiSettings().gesturesEnabled || (!dragged && Math.hypot(dx, dy) < touchSlop)) {
                    return true;
                }
                float s = pixelsPerDegree();
                CameraPosition c = map.camera;
                map.camera = new CameraPosition.Builder()
                        .target(new LatLng(c.target.latitude + dy / s, c.target.longitude - dx / s))
                        .zoom(c.zoom).build();
                lastX = event.getX();
                lastY = event.getY();
                dragged = true;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragged) {
                    map.cameraChanged();
                } else {
                    Marker tapped = markerAt(event.getX(), event.getY());
                    if (tapped != null) {
                        map.click(tapped);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** The last drawn marker whose point is within 24 dp of the tap, looking a little above the point where the icon is. */
    private Marker markerAt(float x, float y) {
        float reach = 24 * getResources().getDisplayMetrics().density;
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            PointF p = toScreen(map.markers.get(i).getPosition());
            if (Math.hypot(x - p.x, y - (p.y - reach / 2)) <= reach) {
                return map.markers.get(i);
            }
        }
        return null;
    }

    Bitmap render() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
