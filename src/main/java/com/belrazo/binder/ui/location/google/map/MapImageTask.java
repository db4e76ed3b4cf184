/*
 * Turns a static map URL into a local image file for one current-location request and completes
 * that request. doInBackground blocks on a Glide download of the URL at 600x400. If no file path
 * results, it falls back to a pin image saved once in the cache directory. onPostExecute, on the
 * main thread, stores the path on the place and passes the place to the owner's callback.
 */
package com.belrazo.binder.ui.location.google.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.belrazo.binder.ui.location.MXPlace;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.sdk.R;

import java.io.File;
import java.util.concurrent.ExecutionException;

class MapImageTask extends AsyncTask<String, Void, String> {
    final CurrentLocationCallbacks owner;
    final MXPlace place;

    @Override
    protected String doInBackground(String... Url) {
        String filePath = null;
        FutureTarget<File> target = Glide.with(owner.provider.context).load(Url[0])
                .downloadOnly(600, 400);

        try {
            // get() blocks this background thread until Glide finishes or fails; download failures
            // arrive as ExecutionException.
            File mapFile = target.get();
            filePath = mapFile.getPath();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } finally {
            // fall back to the pin image when the map image could not be downloaded
            if (TextUtils.isEmpty(filePath)) {
                String path = owner.provider.context.getCacheDir().getPath();
                String filename = "Location_Cover";

                // The fallback file name is fixed, so the pin PNG is written on first use and
                // reused by every later fallback.
                File file = new File(path, filename + ".png");
                if (!file.exists()) {
                    Bitmap pinIconBmp = BitmapFactory.decodeResource(owner.provider.context.getResources(), R.drawable.location_pin_2);
                    ImageUtil.saveAsPNG(pinIconBmp, file, 100);
                }
                filePath = file.getPath();
            }

        }

        return filePath;
    }

    MapImageTask(final CurrentLocationCallbacks callbacks, MXPlace place) {
        owner = callbacks;
        this.place = place;
    }

    @Override
    protected void onPostExecute(String filePath) {
        place.setOriginalPath(filePath);
        owner.callback.onCompleted(place);
    }
}
