// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.map, not served): the view of a
// TencentMap, with the members the first commit calls. It draws the map's markers around the
// camera target (plain degrees, 256 pixels for the world at zoom 0) and pans the camera when
// dragged.
package com.tencent.tencentmap.mapsdk.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.tencent.mapsdk.raster.model.CameraPosition;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;

public class MapView extends FrameLayout {

    private final TencentMap map = new TencentMap(this);
    private final Projection projection = new Projection();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float lastX;
    private float lastY;
    private boolean dragged;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public TencentMap getMap() {
        return map;
    }

    public Projection getProjection() {
        return projection;
    }

    /** Nothing to load or release: the lifecycle calls are accepted and do nothing. */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /**
     * One scale serves latitude and longitude at every latitude, where the real map's projection
     * stretches latitude away from the equator; at zoom 10 it is 256·1024/360 ≈ 728 pixels per
     * degree.
     */
    private float pixelsPerDegree() {
        return 256f * (float) Math.pow(2, map.camera.getZoom()) / 360f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float s = pixelsPerDegree();
        LatLng c = map.camera.getTarget();
        for (Marker marker : map.markers) {
            LatLng p = marker.getPosition();
            marker.draw(canvas, getWidth() / 2f + (float) (p.getLongitude() - c.getLongitude()) * s,
                    getHeight() / 2f - (float) (p.getLatitude() - c.getLatitude()) * s, paint);
        }
    }

    /**
     * Only one-finger drags pan here; pinches and flings, which the real map view also handles,
     * neither zoom nor scroll it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                if (!dragged && Math.hypot(dx, dy) < touchSlop) {
                    return true;
                }
                float s = pixelsPerDegree();
                LatLng c = map.camera.getTarget();
                map.camera = new CameraPosition.Builder()
                        .target(new LatLng(c.getLatitude() + dy / s, c.getLongitude() - dx / s))
                        .zoom(map.camera.getZoom()).build();
                lastX = event.getX();
                lastY = event.getY();
                dragged = true;
                invalidate();
                map.cameraChanging();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragged) {
                    map.cameraChanged();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Draws just the markers, with no map tiles, so a screenshot holds less than the real map's
     * does.
     */
    Bitmap render() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
