// Stand-in for Google Play services maps (com.google.android.gms:play-services-maps, not served):
// a marker on the map. The map view draws it with draw(): its icon (a dot without one) with the
// tip at the point, and above it the title and snippet while its info window is shown.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public final class Marker {

    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void showInfoWindow() {
        infoWindowShown = title != null || snippet != null;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void draw(Canvas canvas, float x, float y, Resources resources, Paint paint) {
        Bitmap bitmap = icon != null ? icon.bitmap(resources) : null;
        float top = y;
        if (bitmap != null) {
            top = y - bitmap.getHeight();
            canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2f, top, paint);
        } else {
            canvas.drawCircle(x, y, 8, paint);
        }
        if (infoWindowShown) {
            float line = paint.getTextSize() * 1.2f;
            if (snippet != null) {
                canvas.drawText(snippet, x, top - line / 4, paint);
                top -= line;
            }
            if (title != null) {
                canvas.drawText(title, x, top - line / 4, paint);
            }
        }
    }
}
