/*
 * Turns activity results for picked or captured images, videos, inserted pictures and geo
 * locations into Message jobs for ImageProcessor, and hands each finished result to a
 * PageSourceCallback. onActivityResult drops any result that is not RESULT_OK and then routes by
 * request code to one handler. Each handler builds a Message with what 1011, an arg1 tag for the
 * source kind, usually an info object in obj, and the result Intent in the "data" bundle entry. It
 * then passes the Message to startImageTask.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.imagepicker.ChoosePhotosActivityIntentWrapper;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class PageSourceHelper {

	private final static String TAG = "PageSourceHelper";

	/**
	 * Produces stamps that are precise to the second in the pattern yyyyMMdd_HHmmss, so two names
	 * made within the same second are equal.
	 */
	public static final SimpleDateFormat FILE_NAME_GENERATOR = new SimpleDateFormat(
			"yyyyMMdd_HHmmss");

	static {
		new SourceHelperImpl();
	}

	public static File createTempImageFile() {
		return createTempImageFile(FILE_NAME_GENERATOR.format(new Date()));
	}

	/**
	 * Only builds a File object in the cache folder and creates nothing on disk. A null or empty
	 * baseName throws; otherwise ".jpg" is appended, so "scan" becomes scan.jpg in the cache
	 * directory.
	 */
	public static File createTempImageFile(String baseName) {
		if (TextUtils.isEmpty(baseName))
			throw new IllegalArgumentException("base name must be non-empty.");

		baseName += ".jpg";

		return new File(getTempFolder(), baseName);
	}

	public static File getTempFolder() {
		return ApplicationDelegate.getContext().getCacheDir();
	}

	private static class SourceHelperImpl extends SourceHelperBase {

	}

	private static abstract class SourceHelperBase {

	}

	private PageSourceHelper() {

	}

	/**
	 * Request codes with no case, and any result code other than RESULT_OK, return without calling
	 * the callback.
	 */
	public static void onActivityResult(Context context, PageSourceCallback callback, int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		switch (requestCode) {
			case 2:
				onPickImageRequest(context, data, callback);
				break;
			case 3:
				onTakePhotoRequest(context, data, callback);
				break;
			case 5:
				onImportVideoRequest(context, data, callback);
				break;
			case 6:
				onTakeVideoRequest(context, data, callback);
				break;
			case 7:
				onChoosePhotosRequest(context, data, callback);
				break;
			case 8:
				onInsertPictureRequest(context, data, callback);
				break;
			case 10:
				onGeoLocationRequest(context, data, callback);
				break;
		}
	}

	private static void onPickImageRequest(Context context, Intent data, PageSourceCallback callback) {
		Message msg = Message.obtain(null, 1011);
		msg.arg1 = 6;

		ImageProcessor.BitmapInfo bitmapInfo = new ImageProcessor.BitmapInfo();
		msg.obj = bitmapInfo;

		Bundle msgData = new Bundle();
		msgData.putParcelable("data", data);
		msg.setData(msgData);

		startImageTask(context, msg, callback);
	}

	/**
	 * The result Intent is not read here, because the capture is expected in ApplicationDelegate's
	 * temp folder as taken_picture.jpg. Moving it to IMG_<stamp>.jpg frees that fixed name and
	 * gives the processor its own original path.
	 */
	private static void onTakePhotoRequest(Context context,Intent data, PageSourceCallback callback) {
		Log.d(TAG, "onTakePhotoRequest()");

		Message msg = Message.obtain(null, 1011);
		msg.arg1 = 1;
		ImageProcessor.BitmapInfo val = new ImageProcessor.BitmapInfo();
		File tempFile = new File(ApplicationDelegate.getTempFolder(), "taken_picture.jpg");

		String imageName = FILE_NAME_GENERATOR.format(new Date());
		imageName = "IMG_" + imageName + ".jpg";
		File oldFile = new File(ApplicationDelegate.getTempFolder(), imageName);

		// FileUtils.moveFile throws when the source is missing or the target already exists; the
		// handler then returns and the callback is never called.
		try {
			FileUtils.moveFile(tempFile, oldFile);
			val.originalPath = oldFile.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		msg.obj = val;
		startImageTask(context, msg, callback);
	}

	private static void onImportVideoRequest(Context context, Intent data, PageSourceCallback callback) {
		Message msg = Message.obtain(null, 1011);
		msg.arg1 = 4;

		ImageProcessor.VideoInfo videoInfo = new ImageProcessor.VideoInfo();
		msg.obj = videoInfo;

		Bundle msgData = new Bundle();
		msgData.putParcelable("data", data);
		msg.setData(msgData);

		startImageTask(context, msg, callback);
	}

	private static void onTakeVideoRequest(Context context, Intent data, PageSourceCallback callback) {

		// Without a content Uri there is nothing to process, so the handler logs and stops.
		if (data == null || data.getData() == null) {
			Log.e(TAG, "onTakeVideoRequest(), it does not work well on some devices.");

			return;
		}

		Message msg = Message.obtain(null, 1011);
		msg.arg1 = 5;
		ImageProcessor.VideoInfo videoInfo = new ImageProcessor.VideoInfo();
		msg.obj = videoInfo;

		Bundle msgData = new Bundle();
		msgData.putParcelable("data", data);
		msg.setData(msgData);

		startImageTask(context, msg, callback);
	}

	/**
	 * Each asset path string becomes an Intent that carries only its parsed Uri, and the list is
	 * stored in the bundle as a Serializable; msg.obj stays null, unlike in the other handlers.
	 * The picker's original_size flag goes along with it. An empty selection still starts a task.
	 */
	private static void onChoosePhotosRequest(Context context, Intent data, PageSourceCallback callback) {
		ChoosePhotosActivityIntentWrapper wrapper = new ChoosePhotosActivityIntentWrapper(data);

		List<String> pictureAssetPathList = wrapper.getAssetPathList();
		ArrayList<Intent> imagePickerIntentList = new ArrayList<>();
		for (String item : pictureAssetPathList) {
			Uri uri = Uri.parse(item);
			Intent gotPickedImageIntent = new Intent();
			gotPickedImageIntent.setData(uri);
			imagePickerIntentList.add(gotPickedImageIntent);
		}

		Message msg = Message.obtain(null, 1011);
		msg.arg1 = 2;

		Bundle msgData = new Bundle();
		msgData.putSerializable("data", imagePickerIntentList);

		boolean originalSize = wrapper.isOriginalSize();
		msgData.putBoolean("original_size", originalSize);

		msg.setData(msgData);

		startImageTask(context, msg, callback);
	}

	private static void onInsertPictureRequest(Context context, Intent data, PageSourceCallback callback) {
		// A null Intent returns silently, while an Intent with no Uri is logged before returning.
		if (data == null) {
			return;
		}

		if (data.getData() == null) {
			Log.e(TAG, "onInsertPictureRequest(), it does not work well on some devices.");
			return;
		}

		Message msg = Message.obtain(null, 1011);
		msg.arg1 = 7;
		ImageProcessor.BitmapInfo bitmapInfo = new ImageProcessor.BitmapInfo();
		msg.obj = bitmapInfo;

		Bundle msgData = new Bundle();
		msgData.putParcelable("data", data);
		msg.setData(msgData);

		startImageTask(context, msg, callback);
	}

	public static void onGeoLocationRequest(Context context, Intent data, PageSourceCallback callback) {
		// Only a null Intent is rejected; its Uri is not checked here.
		if (data == null) {
			return;
		}

		Message msg = Message.obtain(null, 1011);
		msg.arg1 = 8;
		ImageProcessor.BitmapInfo bitmapInfo = new ImageProcessor.BitmapInfo();
		msg.obj = bitmapInfo;

		Bundle msgData = new Bundle();
		msgData.putParcelable("data", data);
		msg.setData(msgData);

		startImageTask(context, msg, callback);
	}

	/**
	 * A new ImageProcessor is created for each request. Its onPostExecute override forwards the
	 * result Message to callback, and with a null callback the work still runs but the result is
	 * dropped.
	 */
	private static void startImageTask(Context context, Message msg, PageSourceCallback callback) {
		ImageProcessor imageProcessor = new ImageProcessor(context) {
			@Override
			protected void onPostExecute(Message result) {
				if (callback != null) {
					callback.onPostExecute(result);
				}
			}
		};

		imageProcessor.execute(msg);
	}

	public interface PageSourceCallback {
		void onPostExecute(Message result);
	}
}
