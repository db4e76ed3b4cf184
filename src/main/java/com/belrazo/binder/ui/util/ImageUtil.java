package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageUtil {

    private static final String TAG = "ImageUtil";
    private static final AtomicInteger sCounter = new AtomicInteger();

    private ImageUtil() {
    }

    /**
     * A new, not yet existing .jpg file in the app's temp folder.
     */
    public static File createTempImageFile() {
        File folder = new File(ApplicationDelegate.getTempFolder());
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file;
        do {
            file = new File(folder, "IMG_" + System.currentTimeMillis() + "_" + sCounter.incrementAndGet() + ".jpg");
        } while (file.exists());
        return file;
    }

    /**
     * Saves a thumbnail of the bitmap next to the image at path (name + "_thumb.jpg"), or as a new
     * file in path when it is a folder, and returns the thumbnail's path, or null when nothing was
     * written.
     */
    public static String createThumbnailImage(String path, Bitmap bitmap) {
        File thumb;
        if (path == null) {
            thumb = createTempImageFile();
        } else if (new File(path).isDirectory()) {
            thumb = new File(path, "IMG_" + System.currentTimeMillis() + "_" + sCounter.incrementAndGet() + "_thumb.jpg");
        } else {
            int dot = path.lastIndexOf('.');
            String base = dot > path.lastIndexOf('/') ? path.substring(0, dot) : path;
            thumb = new File(base + "_thumb.jpg");
        }
        return BitmapHelper.createThumbnailImage(bitmap, 0, thumb);
    }

    /**
     * A copy of src with mark drawn in its bottom right corner, 1/40 of the width in from the
     * edges. Without a mark the source itself is returned.
     */
    public static Bitmap createWatermark(Bitmap src, Bitmap mark) {
        if (src == null || mark == null || mark.isRecycled()) {
            return src;
        }
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        int margin = result.getWidth() / 40;
        canvas.drawBitmap(mark, result.getWidth() - mark.getWidth() - margin,
                result.getHeight() - mark.getHeight() - margin, null);
        return result;
    }

    public static void saveAsPNG(Bitmap bitmap, File file, int quality) {
        if (bitmap == null || file == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
        } catch (IOException e) {
            Log.e(TAG, "saveAsPNG: cannot write {}", file);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "saveAsPNG: cannot close {}", file);
                }
            }
        }
    }

    /**
     * Scale that fits a page into a chat bubble's square of chat_page_max_width_h; 0 for a page
     * without size.
     */
    public static float getImageRatioForFeedPage(int width, int height) {
        int max = dimen(R.dimen.chat_page_max_width_h);
        return fit(width, height, max, max);
    }

    /**
     * Scale that fits a page into the reply preview (chat_reply_page_max_width_s x
     * chat_reply_page_max_height_s); 0 for a page without size.
     */
    public static float getImageRatioForReplyFeedPage(int width, int height) {
        return fit(width, height, dimen(R.dimen.chat_reply_page_max_width_s), dimen(R.dimen.chat_reply_page_max_height_s));
    }

    /**
     * Scale that makes a web link preview as wide as a chat message (chat_message_max_width); 0
     * for a page without size.
     */
    public static float getImageRatioForWebLinkPage(int width, int height) {
        if (width <= 0 || height <= 0) {
            return 0;
        }
        return dimen(R.dimen.chat_message_max_width) / (float) width;
    }

    private static float fit(int width, int height, int maxWidth, int maxHeight) {
        if (width <= 0 || height <= 0) {
            return 0;
        }
        return Math.min(maxWidth / (float) width, maxHeight / (float) height);
    }

    private static int dimen(int id) {
        return ApplicationDelegate.getContext().getResources().getDimensionPixelSize(id);
    }
}
