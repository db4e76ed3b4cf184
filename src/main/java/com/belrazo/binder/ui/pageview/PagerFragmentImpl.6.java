package com.belrazo.binder.ui.pageview;
import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.layer.PositionCommentLayer;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.clip.BelrazoClipClient;
import com.belrazo.binder.ui.clip2.FloatingWindowService;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pageview.preview.SaveClipFragment;
import com.belrazo.binder.ui.pageview.sign.SigneeListAdapter;
import com.belrazo.binder.ui.pageview.widget.OnRecordStatusListener;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.ImageResizer;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;
import it.sephiroth.android.library.widget.a_2;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import net.londatiga.android.ActionItem;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.parceler.Parcels;

/**
 * Page viewer screen that turns action panel, recording, camera and page menu events into calls on
 * the primary page fragment, the presenter and the floating camera service.
 */
public class PagerFragmentImpl extends AbsPagerFragment implements
		OnActionPanelListener, ActionPanelCallback,
		a_2.d_2, PagerView,
		AlertDialogFragment.ViewDelegate, SigneeListAdapter.OnItemClickListener,
		BelrazoClipClient.OnRecordListener, FloatingWindowService.OnFloatingWindowListener,
		OnRecordStatusListener, PositionCommentLayer.PositionCommentDragListener {


	PageDetailActionPanel actionPanel;

	PagerPresenter presenter;
	private BelrazoClipClient clipClient;
	private FloatingWindowService floatingService;

	private int cameraFacing;
	private int cameraState = 0;
	private boolean fullScreenCamera = false;
	private EntityBase recordPage;

	private ChatConfig chatConfig;

	@Override
	public void onAnnotationStarted(int tag) {
		PageFragment pageFragment = getPrimaryFragment();
		if (pageFragment == null) {
			Log.w("PageView", "onAnnotationStarted: cannot get primary fragment!");
			return;
		}
		pageFragment.startEdit();
		// The button id that was tapped selects the draw style; an id missing from the map passes
		// a null style to the fragment.
		ShapeDrawStyle drawStyle = actionPanel.mAnnotationBtnIdShapeDrawStyleMap.get(tag);
		pageFragment.setAnnotationTool(drawStyle);
	}

	@Override
	public void onAnnotationToolSelected(int tag) {
		if (getPrimaryFragment() != null) {
			getPrimaryFragment().setAnnotationTool(actionPanel.mAnnotationBtnIdShapeDrawStyleMap.get(tag));
		}
	}

	@Override
	public void onAnnotationStopped() {
		if (getPrimaryFragment() != null) {
			getPrimaryFragment().doneEdit(true);
		}
	}

	@Override
	public void onStrokeSizeChanged(int id, int value) {
		if (getPrimaryFragment() != null) {
			getPrimaryFragment().setStrokeWidth(value);
		}
	}

	/**
	 * Click todo button
	 */
	@Override
	public void onPageTodoClick(View view) {

	}

	/**
	 * Click delete button
	 */
	@Override
	public void onPageDeleteClick(View view) {
	}

	/**
	 * Color picked callback
	 */
	@Override
	public void onColorPicked(int colorIndex) {
		getPrimaryFragment().setColor(colorIndex);
	}

	/**
	 * Click title bar
	 */
	@Override
	public void onTitleBarClick(View view) {
		openCurrentFileInfo();
	}

	@Override
	public void onPageMoreClick(View view) {
		// At sign stage 3 the file options menu replaces the page menu, and the idle handler is
		// left enabled.
		if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
			showFileOptionsMenu(view);
			return;
		}
		// The idle handler stays off while the menu is open; both menu kinds turn it back on in
		// their dismiss listeners.
		setIdleHandlerEnabled(false);
		EntityBase page = getCurrentPage();
		if (page == null) {
			return;
		}

		ArrayList<ActionItem> items = new ArrayList<>();
		items.add(new ActionItem(-10, R.string.File_Info));

		boolean isAdmin = hasWritePermission();
		boolean isShareFileOk = presenter != null && presenter.hasShareOption();
		// Parsed as (share && config != null) ? (share && shareEnabled) : share, so a config can
		// only narrow sharing and never grant it.
		isShareFileOk = isShareFileOk && chatConfig != null ? isShareFileOk && chatConfig.isShareFileEnabled() : isShareFileOk;
		// Downloading also needs WRITE_EXTERNAL_STORAGE declared in the manifest; declaring it is
		// enough, whether or not it is granted.
		boolean isDownloadOk = chatConfig != null ? chatConfig.isDownloadEnabled() : true;   // No config set, we assume it's always true here
		isDownloadOk = isDownloadOk && UIDevice.isPermissionDeclared(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
		boolean isDeletable = isFileDeletable(page);

		// Share has id 0 for both page kinds; a file adds it lower in the list and only when
		// download is allowed, so it never appears twice.
		if (isAdmin && isShareFileOk && (page instanceof BinderPage)) {
			items.add(new ActionItem(0, R.string.Share));
		}
		if (page instanceof BinderPage && hasGeoLocation(((BinderPage) page))) {
			items.add(new ActionItem(10, R.string.copy_address));
		}
		items.add(new ActionItem(1, R.string.Copy_to));


		if (page instanceof BinderFile) {
			// Binder File is not allowed to rotate
			if (isDownloadOk) {
				items.add(new ActionItem(11, R.string.Download));

				if (isAdmin && isShareFileOk) {
					items.add(new ActionItem(0, R.string.Share));
				}
			}
		} else if (page instanceof BinderPage) {
			BinderPage p = (BinderPage) page;
			// Binder Page is allowed to rotate
			if (BinderPageUtil.canSaveToAlbum(p) && isDownloadOk) {
				items.add(new ActionItem(11, R.string.Download));
			}
			if (isAdmin && BinderPageUtil.canRotate(p)) {
				items.add(new ActionItem(2, R.string.Rotate_Page));
			}
		}

		if (isAdmin) {
			if (page instanceof BinderPage) {
				BinderPage p = (BinderPage) page;
				if (p.hasOriginalImage() && Flaggr.getInstance().isEnabled(R.bool.enable_annotation_when_view_original)) {
					items.add(new ActionItem(8, R.string.View_Original_Image));
				}
			}

			if (presenter != null && presenter.hasTodo()) {
				items.add(new ActionItem(9, R.string.Add_a_To_Do));
			}

			items.add(new ActionItem(5, R.string.Rename_File));
			// When the owner has a delegate, only that delegate or the owner may delete; otherwise
			// any user with write permission may.
			if (isDeletable) {
				if (presenter != null && presenter.ownerHasDelegate()) {
					if (presenter.isDelegateOrOwner()) {
						items.add(new ActionItem(4, R.string.Delete_File));
					}
				} else {
					items.add(new ActionItem(4, R.string.Delete_File));
				}
			}
		}else {
			if (page instanceof BinderPage) {
				BinderPage p = (BinderPage) page;
				if (p.hasOriginalImage() && Flaggr.getInstance().isEnabled(R.bool.enable_annotation_when_view_original)) {
					items.add(new ActionItem(8, R.string.View_Original_Image));
				}
			}
		}
		// Phones with the action sheet flag get an action sheet and tablets get a popup menu; both
		// hand the choice to handlePageMenuItem.
		if (!AndroidUtils.isTablet(ApplicationDelegate.getContext()) && Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {
			a.a.a.a_2.d_2 dlg = a.a.a.a_2.a(getActivity(), getFragmentManager());
			dlg.a(ApplicationDelegate.getString(R.string.Cancel));
			dlg.a(true);
			dlg.a(new a.a.a.a_2.b_2() {
				@Override
				public void onDismiss(a.a.a.a_2 actionSheet, boolean isCancel) {
					setIdleHandlerEnabled(true);
				}

				@Override
				public void onOtherButtonClick(a.a.a.a_2 actionSheet, int index) {
					handlePageMenuItem(index);
				}
			});
			dlg.a(items);
			dlg.b("action_sheet");
			dlg.b();
		} else {
			PopupMenu popMenu = new PopupMenu(getActivity(), view);
			for (int i = 0; i < items.size(); i++) {
				ActionItem item = items.get(i);
				popMenu.getMenu().add(Menu.NONE, item.a(), Menu.NONE, item.b());
			}
			popMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					handlePageMenuItem(item.getItemId());
					return false;
				}
			});
			popMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
				@Override
				public void onDismiss(PopupMenu popupMenu) {
					setIdleHandlerEnabled(true);
				}
			});
			popMenu.show();
		}
	}

	@Override
	public boolean onPreResumeRec() {
		// A recording cannot resume while a meeting is running because both need the audio device.
		if (LiveMeetManager.isMeetInProgress()) {
			MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Concurrent_Audio_Device), null);
			return false;
		} else {
			return true;
		}
	}

	@Override
	public boolean isFloatingCameraOpened() {
		return floatingService != null && floatingService.isCameraOpened();
	}

	@Override
	public int getFloatingCameraFacing() {
		if(floatingService != null) {
			return floatingService.getCameraFacing();
		}
		// -1 means no floating camera service is attached.
		return -1;
	}

	@Override
	public void onBookmark(boolean set) {
		if (presenter != null) {
			presenter.setBookmark(resolveActiveEntity(), set);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("PageView", "onResume...");
		actionPanel.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		actionPanel.onPause();
	}

	@Override
	public void onStopRec(View view) {
		// Clear the camera state before checkButtons so the buttons are drawn for the stopped
		// state.
		cameraState = 0;
		checkButtons(getCurrentPage());
		doRecord(false);
	}

	@Override
	public void onResumeRec() {
		checkButtons(getCurrentPage());
		clipClient.resumeRecording();
	}

	@Override
	public void onPauseRec() {
		clipClient.pauseRecording();
	}

	@Override
	public void undo(View view) {
		UndoRedoManager.getInstance().undo();
	}

	@Override
	public void redo(View view) {
		UndoRedoManager.getInstance().redo();
	}

	@Override
	public void onPageSnapClick(View view) {
	}

	@Override
	public void onPageSelectedToolClick(View view) {
	}

	@Override
	public void onStrokeSizeWindowClosed() {
	}

	/**
	 * Callback when reach annotation button.
	 */
	@Override
	public void onPageAnnotationClick() {
	}

	@Override
	public void onLaserPointerClick(View view, boolean isSelected) {
		if (isSelected) {
			onAnnotationStarted(view.getId());
		} else {
			PageFragment pageFragment = getPrimaryFragment();
			if (pageFragment != null && pageFragment.getCurrentAnnotationTool() == ShapeDrawStyle.LaserPointer) {
				onAnnotationStopped();
			}
		}
	}

	@Override
	public void onStartCamera(CameraCapture.VideoCaptureSource cameraId) {
		Log.i("PageView", "onStartCamera: cameraId={}", cameraId);
		// Facing and full-screen mode are stored in fields, not passed as arguments, so they must
		// be set before the permission request.
		this.cameraFacing = (int) cameraId.getValue();
		this.fullScreenCamera = false;
		requestCameraPermissionAndOpen();
	}

	@Override
	public void onStartFullScreenCamera(CameraCapture.VideoCaptureSource cameraId) {
		Log.i("PageView", "onStartFullScreenCamera: cameraId={}", cameraId);
		this.cameraFacing = (int) cameraId.getValue();
		this.fullScreenCamera = true;
		requestCameraPermissionAndOpen();
	}

	@Override
	public void onSwitchCamera(CameraCapture.VideoCaptureSource cameraId) {
		Log.i("PageView", "onSwitchCamera: cameraId={}", cameraId);
		if (floatingService != null) {
			floatingService.setFacing((int) cameraId.getValue());
		}
	}

	@Override
	public void onStopCamera() {
		Log.i("PageView", "onStopCamera");
		// Stop both kinds, since either the floating or the full-screen camera may be the one that
		// is open.
		stopFloatingCamera();
		stopFullScreenCamera(false);
	}

	@Override
	public void onWebPageEditStarted() {
		EntityBase page = getCurrentPage();
		if (presenter != null && (page instanceof BinderPage)) {
			presenter.editWebNote((BinderPage) page);
		}
	}

	/**
	 * @param page Binder Page to be edited
	 */
	public void onWebPageEditStarted(BinderPage page) {
		if (presenter != null && page != null) {
			presenter.editWebNote(page);
		}
	}

	public void onRecordStarted() {
		// Rotation stays locked until onRecordStopped or onRecordError unlocks it.
		AndroidUtils.lockScreenRotation(true, getActivity());
		if (actionPanel != null) {
			actionPanel.onRecStarted();
		}
		// Remember the page shown when recording starts, so the clip is linked to it even after
		// the user pages away.
		recordPage = getCurrentPage();
	}

	public void onRecordStopped(String path, long startTime) {
		AndroidUtils.lockScreenRotation(false, getActivity());

		// An empty path skips the save screen but still hides progress and closes clip mode.
		if (!TextUtils.isEmpty(path)) {
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			FileInputStream inputStream = null;
			String recordName = "";
			long duration = 0;
			int videoWidth = 0;
			int videoHeight = 0;
			try {
				inputStream = new FileInputStream(path);
				// The retriever reads through the stream's descriptor, so the stream stays open
				// until the finally block, which also releases the retriever.
				mmr.setDataSource(inputStream.getFD());
				String durationString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				String widthString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
				String heightString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
				// Missing metadata makes parse throw NumberFormatException, and every value not
				// yet parsed stays 0: a bad duration also leaves width and height at 0. A duration
				// of "12345" becomes 12345 ms.
				try {
					duration = Long.parseLong(durationString);
					videoWidth = Integer.parseInt(widthString);
					videoHeight = Integer.parseInt(heightString);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} catch (Throwable e) {
				Log.e("PageView", "onRecordStopped() - ", e);
				UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Recording_Belrazo_Clip_failed);
				return;
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				mmr.release();
			}
			// The clip name is the Clip string filled with today's date as month-day-year,
			// followed by ".mp4".
			recordName = ApplicationDelegate.getString(R.string.Clip, DateFormatUtils.format(System.currentTimeMillis(), "MM-dd-yyyy"));
			recordName = recordName + ".mp4";
			Bundle bundle = new Bundle();
			bundle.putLong("startTime", startTime);
			bundle.putLong("duration", duration);
			bundle.putString("recordName", recordName);
			bundle.putString("path", path);
			bundle.putInt("video_width", videoWidth);
			bundle.putInt("video_height", videoHeight);

			// The activity may already be gone when recording ends, so the application context is
			// used instead.
			Context context = getActivity();
			if (context == null) {
				context = ApplicationDelegate.getContext();
				Log.d("PageView", "onRecordStopped activity is destroyed!");
			}
			// Only the binder's object id is set on this entity.
			EntityVO folderEntity = new EntityVO();
			folderEntity.setObjectId(mBinder.getObjectId());
			bundle.putParcelable("entity", Parcels.wrap(folderEntity));

			// The recorded page goes in as a page VO or a file VO depending on its type; any other
			// type adds neither key.
			if (recordPage != null) {
				if (recordPage instanceof BinderPage) {
					BinderPageVO pageVO = new BinderPageVO();
					pageVO.copyFrom(((BinderPage) recordPage));
					bundle.putParcelable("BinderPageVO", Parcels.wrap(pageVO));
				} else if (recordPage instanceof BinderFile) {
					BinderFileVO fileVO = new BinderFileVO();
					fileVO.copyFrom(((BinderFile) recordPage));
					bundle.putParcelable("BinderFileVO", Parcels.wrap(fileVO));
				}
			}

			long t = 500L;
			// In camera state 1 the save screen also shows the size limit message, formatted here
			// as "500MB".
			if (cameraState == 1) {
				bundle.putString("message", ApplicationDelegate.getString(R.string.Clip_file_size_limit, String.format("%dMB", t)));
			}
			if (getFolderArgument() != null)
				bundle.putParcelable("folder", getFolderArgument());

			boolean isShareFileOk = presenter != null && presenter.hasShareOption();
			bundle.putBoolean("Show_Share", isShareFileOk);

			UIDevice.showAdaptiveUI(context, Navigator.getActivity(8), SaveClipFragment.class, bundle);
		}

		hideProgress();
		// In clip mode the activity exists only to record, so it closes once the recording is
		// handled.
		if (isBinderClipMode()) {
			getActivity().finish();
		}
	}

	public void onRecordPaused() {
		actionPanel.onRecPaused();
	}

	public void onRecordResumed() {
		actionPanel.onRecResumed();
	}

	public void onRecordError() {
		if (presenter != null) {
			presenter.setLocalMode(false);
		}
		AndroidUtils.lockScreenRotation(false, getActivity());
		Toast.makeText(getContext(), R.string.Recording_Belrazo_Clip_failed, Toast.LENGTH_LONG).show();
	}

	/*
	  * To add branding logo into video watermark
	   @param imgSrc: video content background
	   @return: bitmap with redraw watermark
	 */
	public Bitmap onCreateVideoWatermark(Bitmap imgSrc) {

		// Returning null means no watermark is drawn.
		if (Flaggr.getInstance().isEnabled(R.bool.disable_watermark_branding)) {
			return null; //no watermark needed.
		}

		Bitmap retImage = null;
		Bitmap markImage = null;
		try {
			//follow branding setting of binder
			if (!Branding.getInstance().hasClipWatermark()) {
				return null;
			}

			// The built-in logo is used unless branding supplies its own watermark image.
			if (!Branding.getInstance().hasClipWatermarkImage()) {
				markImage = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(), R.drawable.recording_videobackground_logo);
			} else {
				final String imagePath = Branding.getInstance().getClipWatermarkImagePath();
				if (!TextUtils.isEmpty(imagePath)) {
					// A branded image is decoded with a requested size of 320 by 520.
					markImage = ImageResizer.decodeFile(imagePath, 320, 520);
				}
			}

		} catch (OutOfMemoryError e) {
			Log.e("PageView", "onCreateVideoWatermark()", e);
		}

		try {
			retImage = ImageUtil.createWatermark(imgSrc, markImage);
		} catch (OutOfMemoryError e) {
			Log.e("PageView", "onCreateVideoWatermark()", e);
		}

		// The mark is recycled once it has been drawn; only the combined bitmap is returned.
		ImageRecycler.recycle(markImage);

		return retImage;
	}

	@Override
	public boolean isWebNote() {
		EntityBase page = getCurrentPage();
		if (page instanceof BinderPage) {
			BinderPage binderPage = (BinderPage) page;
			// Only page type 20 counts as a web note; files never do.
			if (binderPage.getType() == 20) {
				return true;
			}
		}
		return false;
	}
}
