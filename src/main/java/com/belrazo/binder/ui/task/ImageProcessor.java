package com.belrazo.binder.ui.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.belrazo.binder.ui.location.MXPlace;
import com.belrazo.binder.ui.util.BitmapHelper;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.ImageResizer;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Makes picked, shot or located media ready to upload, off the main thread. A job is a Message
 * (what 1011) whose arg1 tells its kind (the request it answers, see PageSourceHelper):
 * <ul>
 * <li>1 a photo taken: obj is a {@link BitmapInfo} whose originalPath is the shot;</li>
 * <li>6 an image picked, 7 a picture inserted: the data Bundle's "data" is the picker's result
 * Intent, whose Uri is the image;</li>
 * <li>2 photos chosen: the data Bundle's "data" is a list of such Intents, "original_size" whether
 * they go in their original size;</li>
 * <li>4 a video imported, 5 a video taken: "data" is the result Intent, whose Uri is the video;</li>
 * <li>8 a place picked: "data" is the location screen's result, with the MXPlace under "place".</li>
 * </ul>
 * The same Message comes back to onPostExecute, its obj then the result: a BitmapInfo (1, 6, 7, 8),
 * a List of BitmapInfo (2) or a VideoInfo (4, 5); obj is null when the media can't be read.
 */
public class ImageProcessor extends AsyncTask<Message, Void, Message> {

    private static final String TAG = "ImageProcessor";

    /** Images larger than this on a side are scaled down to it, unless sent in original size. */
    private static final int MAX_IMAGE_SIZE = 2048;
    private static final int THUMBNAIL_WIDTH = 380;
    private static final int THUMBNAIL_HEIGHT = 336;

    /**
     * An image to upload: path the file to send (scaled down), originalPath the source, the size
     * of path, its thumbnail, and for a location page its tags.
     */
    public static class BitmapInfo {
        public String path;
        public String originalPath;
        public boolean useOriginalSize;
        public int outWidth;
        public int outHeight;
        public String thumbnailPath;
        public Map<String, String> tags;
    }

    /**
     * A video to upload: its local path, size, length in milliseconds, its first frame
     * (backgroupPath) and a thumbnail of that frame.
     */
    public static class VideoInfo {
        public String path;
        public int width;
        public int height;
        public long length;
        public String backgroupPath;
        public String thumbnailPath;
    }

    private final Context mContext;

    public ImageProcessor(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    protected Message doInBackground(Message... messages) {
        Message msg = messages[0];
        Bundle data = msg.getData();
        switch (msg.arg1) {
            case 1:
                msg.obj = readImage((BitmapInfo) msg.obj);
                break;
            case 6:
            case 7:
                msg.obj = readImage(uriOf(data.getParcelable("data")), (BitmapInfo) msg.obj);
                break;
            case 2: {
                List<BitmapInfo> infos = new ArrayList<>();
                @SuppressWarnings("unchecked")
                List<Intent> intents = (List<Intent>) data.getSerializable("data");
                boolean originalSize = data.getBoolean("original_size");
                if (intents != null) {
                    for (Intent intent : intents) {
                        BitmapInfo info = new BitmapInfo();
                        info.useOriginalSize = originalSize;
                        info = readImage(uriOf(intent), info);
                        if (info != null) {
                            infos.add(info);
                        }
                    }
                }
                msg.obj = infos;
                break;
            }
            case 4:
            case 5:
                msg.obj = readVideo(uriOf(data.getParcelable("data")), (VideoInfo) msg.obj);
                break;
            case 8:
                msg.obj = readPlace((Intent) data.getParcelable("data"), (BitmapInfo) msg.obj);
                break;
            default:
                Log.w(TAG, "doInBackground: unknown job {}", msg.arg1);
                msg.obj = null;
                break;
        }
        return msg;
    }

    private static Uri uriOf(Object intent) {
        return intent instanceof Intent ? ((Intent) intent).getData() : null;
    }

    private BitmapInfo readImage(Uri uri, BitmapInfo info) {
        if (uri == null) {
            return null;
        }
        info.originalPath = FileUriParser.uriToCacheFilepath(mContext, uri);
        return readImage(info);
    }

    /** Fills in path (scaled down when too large), its size and a thumbnail from originalPath. */
    private BitmapInfo readImage(BitmapInfo info) {
        if (info == null || !isImage(info.originalPath)) {
            Log.w(TAG, "readImage: not an image: {}", info == null ? null : info.originalPath);
            return null;
        }
        info.path = info.originalPath;
        if (!info.useOriginalSize && BitmapHelper.isExceedImageRequiredSize(info.originalPath, MAX_IMAGE_SIZE, MAX_IMAGE_SIZE)) {
            String scaled = scaleDown(info.originalPath);
            if (scaled != null) {
                info.path = scaled;
            }
        }
        fillSizeAndThumbnail(info);
        return info;
    }

    private static boolean isImage(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return false;
        }
        BitmapFactory.Options opts = bounds(path);
        return opts.outWidth > 0 && opts.outHeight > 0;
    }

    private static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        return opts;
    }

    private static String scaleDown(String path) {
        BitmapFactory.Options opts = bounds(path);
        float scale = Math.min((float) MAX_IMAGE_SIZE / opts.outWidth, (float) MAX_IMAGE_SIZE / opts.outHeight);
        int width = Math.max(1, Math.round(opts.outWidth * scale));
        int height = Math.max(1, Math.round(opts.outHeight * scale));
        Bitmap sampled = ImageResizer.decodeFile(path, width, height);
        if (sampled == null) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(sampled, width, height, true);
        String result = BitmapHelper.saveImage(scaled, true, Bitmap.CompressFormat.JPEG, ImageUtil.createTempImageFile());
        if (scaled != sampled) {
            scaled.recycle();
        }
        sampled.recycle();
        return result;
    }

    private static void fillSizeAndThumbnail(BitmapInfo info) {
        BitmapFactory.Options opts = bounds(info.path);
        info.outWidth = opts.outWidth;
        info.outHeight = opts.outHeight;
        if (info.thumbnailPath == null) {
            Bitmap bitmap = ImageResizer.decodeFile(info.path, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);
            info.thumbnailPath = BitmapHelper.createThumbnailImage(bitmap, 2, ImageUtil.createTempImageFile());
        }
    }

    private VideoInfo readVideo(Uri uri, VideoInfo info) {
        String path = uri == null ? null : FileUriParser.uriToCacheFilepath(mContext, uri);
        if (path == null || !new File(path).isFile()) {
            Log.w(TAG, "readVideo: cannot read {}", uri);
            return null;
        }
        info.path = path;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            info.width = toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.height = toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            info.length = TextUtils.isEmpty(duration) ? 0 : Long.parseLong(duration.trim());
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame != null) {
                info.backgroupPath = BitmapHelper.saveImage(frame, true, Bitmap.CompressFormat.JPEG, ImageUtil.createTempImageFile());
                info.thumbnailPath = BitmapHelper.createThumbnailImage(frame, 2, ImageUtil.createTempImageFile());
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "readVideo: not a video: {}", path);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // released already
            }
        }
        return info;
    }

    private static int toInt(String value) {
        return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value.trim());
    }

    /**
     * The place's map snapshot as the image, with the place under the "geo_location" tag: a JSON
     * object with "title", "address" and "location" ("lat", "lng").
     */
    private static BitmapInfo readPlace(Intent data, BitmapInfo info) {
        MXPlace place = data == null ? null : (MXPlace) data.getSerializableExtra("place");
        if (place == null || !isImage(place.getOriginalPath())) {
            Log.w(TAG, "readPlace: no place snapshot");
            return null;
        }
        info.originalPath = place.getOriginalPath();
        info.path = place.getOriginalPath();
        info.thumbnailPath = place.getThumbnailPath();
        fillSizeAndThumbnail(info);
        try {
            JSONObject location = new JSONObject();
            location.put("lat", place.getLatitude());
            location.put("lng", place.getLongitude());
            JSONObject geo = new JSONObject();
            geo.put("title", place.getTitle());
            geo.put("address", place.getAddress());
            geo.put("location", location);
            info.tags = new HashMap<>();
            info.tags.put("geo_location", geo.toString());
        } catch (JSONException e) {
            Log.w(TAG, "readPlace: cannot write the place {}", place);
            return null;
        }
        return info;
    }
}
