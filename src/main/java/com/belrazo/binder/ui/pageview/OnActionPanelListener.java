/*
 * Declares the callbacks the page viewer's action panel uses to reach its host fragment. Most are
 * void notifications of a tap or a state change, and many pass the tapped View along. The boolean
 * and int methods instead return answers the panel reads from the fragment, about the current
 * page, what may be done to it and the floating camera. The panel holds this one listener for all
 * of them, so a fragment that hosts the panel must answer every method, even with an empty body.
 */
package com.belrazo.binder.ui.pageview;

import android.view.View;

import com.belrazo.meetsdk.CameraCapture;

/**
 * What the page viewer's action panel tells its fragment: annotation tools, sign and assign-field
 * bars, paging, clip recording and its camera, and the page buttons.
 */
public interface OnActionPanelListener {
    void onAnnotationStarted(int tag);
    void onAnnotationStopped();
    void onAnnotationToolSelected(int tag);
    void onAnnotationToolsShow(boolean show);
    void onAssignFieldCancel();
    void onAssignFieldDone();
    void onBeforeSignClose();
    void onBeforeSignConfirm();
    void onBookmark(boolean set);
    void onCameraMinimized(View sourceView, int facing);
    void onClipClick();
    void onClipFileSelectorClick();
    void onColorPicked(int colorIndex);
    void onLaserPointerClick(View view, boolean isSelected);
    void onMoreToolsClick(View v);
    void onNextPage();
    void onNextSign();
    void onPageAnnotationClick();
    void onPageCloseClick(View v);
    void onPageCommentsClick(View v);
    void onPageDeleteClick(View view);
    void onPageDoneClick(View v);
    void onPageGroupOpen();
    void onPageMoreClick(View view);
    void onPageRecordClick(View v);
    void onPageSelectedColorClick(View v);
    void onPageSelectedToolClick(View view);
    void onPageTodoClick(View view);
    void onPauseRec();
    /**
     * Unlike the other recording calls this one returns a value, which the panel reads before
     * resuming.
     */
    boolean onPreResumeRec();
    void onPrevPage();
    void onPrevSign();
    void onResumeRec();
    void onSignButtonPressed();
    void onSignCancel();
    void onSignConfirm();
    /**
     * The camera calls all name the capture source with the SDK's VideoCaptureSource, so the
     * fragment can start, switch or go full screen on a given camera.
     */
    void onStartCamera(CameraCapture.VideoCaptureSource cameraId);
    void onStartFullScreenCamera(CameraCapture.VideoCaptureSource cameraId);
    void onStopCamera();
    void onStopRec(View view);
    void onStrokeSizeChanged(int id, int value);
    void onSwitchCamera(CameraCapture.VideoCaptureSource cameraId);
    void onTitleBarClick(View view);
    void onWebPageEditStarted();
    void redo(View view);
    void undo(View view);
    /**
     * From here on, apart from onStrokeSizeWindowClosed and onPageSnapClick, the methods are
     * queries: the panel calls them for a value rather than to report an event.
     */
    boolean isPaginationEnabled();
    boolean isUrlPage();
    boolean isWebNote();
    void onStrokeSizeWindowClosed();
    boolean canRotatePage();
    boolean canForwardPage();
    boolean canDeletePage();
    boolean canAddPage();
    boolean canCreateToDo();
    void onPageSnapClick(View view);
    boolean isFloatingCameraOpened();
    int getFloatingCameraFacing();
}
