/*
 * Starts the system camera, video recorder and a square crop screen from a fragment. Results come
 * back through the fragment's onActivityResult with the given request code. A photo goes to a
 * fixed file in the app's temp folder, and that file's URI is granted to every camera app that can
 * handle the intent.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.List;

public class CameraUtil {
    private CameraUtil() {
    }

    public static String APPLICATION_ID;
    /**
     * Each photo is written under this same name, so a new capture overwrites the previous one.
     */
    public static final String FILENAME = "taken_picture.jpg";

    /**
     * The camera app writes the full image to the EXTRA_OUTPUT URI instead of returning it in the
     * result intent, so the caller reads outFile after the result arrives.
     */
    public static void takePhoto(Fragment fragment, int requestCode) {
        File outFile = new File(ApplicationDelegate.getTempFolder(), FILENAME);
        Uri fileUri = FileUriParser.fileToUri(ApplicationDelegate.getContext(), outFile);
        Intent cameraIntent;
        cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        Context context = ApplicationDelegate.getContext();
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(
                cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // Read and write access is granted to each resolving package explicitly, on top of the
        // flags on the intent, so whichever camera app the user picks can write the file.
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, fileUri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        fragment.startActivityForResult(cameraIntent, requestCode);
    }

    /**
     * Returns without doing anything when fragment is null or no activity handles video capture.
     * No output file is set, so the capturing app chooses where the video goes.
     */
    public static void takeVideo(Fragment fragment, int requestCode) {
        Fragment activity = fragment;
        if (activity == null) {
            return;
        }

        // Check if the camera is not available.
        Context context = ApplicationDelegate.getContext();
        boolean is_intent_available = isIntentAvailable(context,
                MediaStore.ACTION_VIDEO_CAPTURE);
        if (!is_intent_available) {
            return;
        }

        // Open camera to capture.
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        activity.startActivityForResult(takeVideoIntent, requestCode);
    }

    /**
     * True when at least one activity resolves the action under MATCH_DEFAULT_ONLY.
     */
    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo.size() > 0) {
            return true;
        }
        return false;
    }

    public static void cropImage(Context context, Fragment fragment, String imagePath) {
        cropImage(context, fragment, Uri.fromFile(new File(imagePath)));
    }

    /**
     * Crops to a square of at most 200x200 into a file named "cropped" in the cache directory,
     * which each call overwrites; the result is delivered to the fragment.
     */
    public static void cropImage(Context context, Fragment fragment, Uri resultUri) {
        Crop.of(resultUri, Uri.fromFile(new File(context.getCacheDir(), "cropped")))
                .asSquare().withMaxSize(200, 200).start(context, fragment);
    }
}
