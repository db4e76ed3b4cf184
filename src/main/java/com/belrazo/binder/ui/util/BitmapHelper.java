/*
 * Turns in-memory bitmaps into image files on disk and reads image files back. The thumbnail and
 * avatar methods first resize the source, keeping the aspect ratio for thumbnails and using exact
 * given dimensions for avatars. They then hand the result to a saveImage overload, which
 * compresses it into a file and returns the absolute path or null. Intermediate bitmaps they
 * create are recycled once written. The decode and size-check methods go the other way, reading
 * files through BitmapFactory.
 */
package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;

public class BitmapHelper {

    /**
     * Scales the source to fit inside 380x336, writes it as JPEG at quality 90 to dstFile and
     * returns the path or null. The source bitmap is recycled only when position is 2, so with any
     * other value the caller keeps ownership of it.
     */
    public static String createThumbnailImage(Bitmap bitmap, int position, File dstFile) {
        String thumb = null;
        if (bitmap == null || bitmap.isRecycled()) {
            return thumb;
        }
        Bitmap tempBmp = scaleBitmap(bitmap, 380, 336);
        thumb = saveImage(tempBmp, true, Bitmap.CompressFormat.JPEG, dstFile);
        // createBitmap may return the same object as its source, so the identity check keeps the
        // caller's bitmap from being recycled here.
        if (tempBmp != null && tempBmp != bitmap && !tempBmp.isRecycled()) {
            tempBmp.recycle();
        }
        if (position == 2 && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return thumb;
    }

    public static String createThumbnailImage(Bitmap bitmap) {
        // Position 0 means the source is never recycled; the destination comes from
        // ImageUtil.createTempImageFile.
        return createThumbnailImage(bitmap, 0, ImageUtil.createTempImageFile());
    }

    /**
     * Stretches the image without filtering to exactly width x height, ignoring aspect ratio, and
     * saves it as high-quality JPEG to a temp file. The scaled copy is then recycled unless it is
     * the source itself.
     */
    public static String createAvatar(Bitmap bitmap, int width, int height) {
        Bitmap avatar = Bitmap.createScaledBitmap(bitmap, width, height, false);
        String filename = saveImage(avatar, true);
        if (avatar != null && !avatar.isRecycled()) {
            if (avatar != bitmap)
                avatar.recycle();
        }
        return filename;
    }

    public static String create1xAvatar(Bitmap bitmap) {
        return createAvatar(bitmap, 50, 50);
    }

    public static String create2xAvatar(Bitmap bitmap) {
        return createAvatar(bitmap, 100, 100);
    }

    public static String create4xAvatar(Bitmap bitmap) {
        return createAvatar(bitmap, 200, 200);
    }

    public static String saveImage(Bitmap bitmap, boolean highQuality) {
        return saveImage(bitmap, highQuality, Bitmap.CompressFormat.JPEG, ImageUtil.createTempImageFile());
    }

    /**
     * Returns the absolute path only when compress reports success. A null or recycled bitmap, a
     * null file or an I/O failure all yield null, and exceptions are printed rather than thrown.
     * Quality is 90 when highQuality is set, otherwise 85.
     */
    public static String saveImage(Bitmap bitmap, boolean highQuality, Bitmap.CompressFormat fmt,
            File dstFile) {
        if (bitmap == null || bitmap.isRecycled() || dstFile == null)
            return null;
        OutputStream fos = null;
        try {
            fos = new FileOutputStream(dstFile);
            int quality = highQuality ? 90 : 85;
            boolean compressed = bitmap.compress(fmt, quality, fos);
            fos.close();
            if (compressed) {
                return dstFile.getAbsolutePath();
            }
            return null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static String saveImage(Bitmap bitmap, File dstFile) {
        return saveImage(bitmap, dstFile, Bitmap.CompressFormat.JPEG);
    }

    /**
     * Same contract as the other saveImage, but always at quality 100; for lossless formats such
     * as PNG, compress ignores the quality value.
     */
    public static String saveImage(Bitmap bitmap, File dstFile, Bitmap.CompressFormat fmt) {
        if (bitmap == null || bitmap.isRecycled())
            return null;

        if (dstFile == null)
            return null;

        OutputStream fos = null;
        try {
            fos = new FileOutputStream(dstFile);

            boolean compressed = bitmap.compress(fmt, 100, fos);
            fos.close();
            if (compressed) {
                return dstFile.getAbsolutePath();
            }
            return null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Decodes only the header (inJustDecodeBounds), so no pixel memory is allocated. Returns true
     * if either dimension strictly exceeds its limit: for example, 1000x800 against 1024x768 is
     * true because 800 > 768. A null or empty path returns false, and an unreadable file leaves
     * the out-dimensions at -1, which also gives false.
     */
    public static boolean isExceedImageRequiredSize(String path, int maxWidth, int maxHeight) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);

        return opts.outWidth > maxWidth || opts.outHeight > maxHeight;
    }

    /**
     * scale bitmap according to the target width & height
     * @param bitmap the bitmap to be scaled
     * @param targetWidth target width
     * @param targetHeight target height
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
        if (bitmap == null) {
            return null;
        }
        // The smaller ratio is used so the whole image fits inside the box with its aspect ratio
        // kept. For example, 760x1008 gives scaleX 0.5 and scaleY 0.333; 0.333 wins and the result
        // is about 253x336. Images smaller than the box are enlarged.
        float scaleX = (float) targetWidth / bitmap.getWidth();
        float scaleY = (float) targetHeight / bitmap.getHeight();
        float scaleFactor = scaleX < scaleY ? scaleX : scaleY;

        Matrix m = new Matrix();
        m.setScale(scaleFactor, scaleFactor);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /**
     * Decodes with purgeable options; a null path returns null.
     */
    public static Bitmap decodeFile(String path) {
        Bitmap bm = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPurgeable = true;
        // Sets the public field inNativeAlloc by reflection when the platform has it. If the
        // lookup or the assignment fails, the exception is printed and decoding continues with the
        // other options.
        try {
            Field f = BitmapFactory.Options.class.getField("inNativeAlloc");
            f.setBoolean(opts, true);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        if (path != null) {
            bm = BitmapFactory.decodeFile(path, opts);
        }
        return bm;
    }

    /**
     * Sets inPurgeable on the caller's own options object. Any exception during decoding yields
     * null instead of propagating, and a null path also returns null.
     */
    public static Bitmap decodeFile(String path, BitmapFactory.Options opts) {
        Bitmap bm = null;
        opts.inPurgeable = true;
        if (path != null) {
            try {
                bm = BitmapFactory.decodeFile(path, opts);
            } catch (Exception e) {
                bm = null;
            }
        }
        return bm;
    }
}
