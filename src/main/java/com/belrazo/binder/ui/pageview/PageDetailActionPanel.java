/*
 * Drives the page detail toolbar. onFinishInflate looks up and wires its buttons, and onClick
 * routes each click by view id to mOnActionPanelEventListener. An inner ClipController runs the
 * audio and video clip toolbar, which counts as shown while the ViewFlipper mMainToolbar displays
 * child 1. showClipActionPanel and onRecStarted switch to that child before forwarding, and the
 * recording callbacks feed the controller's chronometer and button state. The sign panel is
 * inflated from a ViewStub on the first showSignPanel call, and the sign stage read from
 * AnnotationDataMgr picks its labels and button actions.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.cameraview.CameraView;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.pageview.widget.OnRecordStatusListener;
import com.belrazo.binder.ui.pageview.widget.PaginationView;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.Chronometer;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.mxvideo.util.MXCamerasUtil;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

/**
 * Reads inherited fields such as mOnActionPanelEventListener, mMainToolbar, mIdleHandler,
 * mBtnLaserPoint and mSecondaryPanel1. Most listener calls here are null-checked, but the clip
 * listeners and showPageAnnotationButtonEnabled call it directly, so the listener must be set
 * before those run.
 */
public class PageDetailActionPanel extends AbsActionPanel {

    private static final String TAG = PageDetailActionPanel.class.getSimpleName();
    /**
     * Created from the camera stub on the first startFullscreenCamera call and kept afterwards. It
     * holds the camera view and the minimize button while the fullscreen preview is shown.
     */
    private ViewGroup fullscreenCameraContainer;
    /**
     * Minimize button of the fullscreen preview; its clicks go to ClipController.onClick.
     */
    private ImageButton minCameraButton;

    public PageDetailActionPanel(Context context) {
        super(context);
    }

    public PageDetailActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageDetailActionPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Holds the clip toolbar's views and state. Toolbar refreshes go through updateClipButtons,
     * which picks visibility and listeners from the outer panel's recording state plus the flags
     * below.
     */
    private class ClipController implements OnClickListener {
        private final ImageButton closeButton;
        private final ImageButton annotationButton;
        private final ImageButton fileSelectorButton;
        private final Button doneButton;
        private final TextView durationText;
        private final Chronometer chronometer;
        private final ViewStub cameraViewStub;
        private final Chronometer.OnChronometerTickListener chronometerTickListener;
        private final View toggleView;
        private final ImageView toggleInnerImage;
        private final ImageButton videoToggleButton;
        private final ImageButton cameraSwitcherButton;
        /**
         * The two animations fade between half and full opacity, 2000 ms each way. While a
         * recording is paused, the animation listener chains them, so the record toggle blinks in
         * a 4 second cycle.
         */
        private final Animation showToggleAnimation;
        private final Animation hideToggleAnimation;
        private final OnClickListener recordClickListener;//for view toggleView.
        private final OnClickListener pauseClickListener;//for view toggleView.
        private final OnClickListener startCameraListener;//for view videoToggleButton.
        private final OnClickListener stopCameraListener;//for view videoToggleButton.
        private final OnClickListener switchCameraListener;

        /**
         * Chronometer base minus the time of pausing, so it is zero or negative. onClipResumed
         * adds it to the current time to rebuild the base.
         */
        private long pausedElapsed;
        /**
         * Null until the first fullscreen start. After that it stays set, even while
         * stopFullscreenCamera has it detached from its container.
         */
        private CameraView cameraView;
        private boolean videoEnabled = false;
        /**
         * When false, every camera start goes fullscreen, because the floating camera is not
         * allowed.
         */
        private boolean fullscreenAllowed = true;
        /**
         * Set from hasAudio in onClipPrepared. It shows the file selector and hides the video
         * toggle.
         */
        private boolean audioAllowed = false;
        /**
         * False for an audio clip until onClipFileOpened. It gates the minimize button and the
         * floating camera start.
         */
        private boolean clipReady = false;
        private boolean cameraOpened = false;
        /**
         * Preferred camera side. The start and switch listeners flip it whenever they end up using
         * the other camera.
         */
        private boolean useFrontCamera = true;
        /**
         * True only after a fullscreen start. onClipFileOpened clears it, and it keeps its value
         * when the camera stops.
         */
        private boolean fullscreenCamera = false;
        private boolean annotationEnabled = false;
        private boolean laserPointEnabled = false;
        /**
         * Set by onViewPaused when it stopped an open camera or paused a running recording.
         * onViewResumed uses each flag once to restore that state, then clears it.
         */
        private boolean pendingStartCamera = false;
        private boolean pendingResumeRec = false;

        /**
         * Builds all listeners first, then finds the toolbar views under clipToolbarView. The
         * initial visibility of most views is left to updateClipButtons.
         */
        ClipController(View clipToolbarView) {
            recordClickListener = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // onPreResumeRec gates both a resume and a first start. A started recording
                    // resumes; otherwise the click is reported as a new page record click.
                    if (mOnActionPanelEventListener.onPreResumeRec()) {
                        if (isRecStarted()) {
                            mOnActionPanelEventListener.onResumeRec();
                        } else {
                            mOnActionPanelEventListener.onPageRecordClick(view);
                        }
                    }
                }
            };
            pauseClickListener = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnActionPanelEventListener.onPauseRec();
                }
            };
            startCameraListener = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Picks the preferred camera id, and if that side has none (-1), tries the
                    // other side and flips useFrontCamera so later starts and switches agree.
                    // Example: front preferred but absent and back id 0, so facing becomes 0 and
                    // useFrontCamera becomes false.
                    int facing = useFrontCamera ?
                            MXCamerasUtil.getFrontCameraId() :
                            MXCamerasUtil.getBackCameraId();
                    if (facing == -1) {
                        facing = useFrontCamera ?
                                MXCamerasUtil.getBackCameraId() :
                                MXCamerasUtil.getFrontCameraId();
                        useFrontCamera = !useFrontCamera;
                    }
                    // No camera on either side, so nothing is started.
                    if (facing == -1) {
                        Log.i(TAG, "startPreview failed, camera is unavailable");
                        return;
                    }
                    // An attached fullscreen view only needs its facing changed. Otherwise the
                    // listener starts a floating camera when the clip is ready and floating is
                    // allowed, and a fullscreen one in every other case. The camera id indexes
                    // VideoCaptureSource.values(), so ids must line up with the enum order.
                    if (isCameraViewAttached()) {
                        cameraView.setFacing(facing);
                    } else {
                        if (clipReady && fullscreenAllowed) {
                            mOnActionPanelEventListener.onStartCamera(CameraCapture.VideoCaptureSource.values()[facing]);
                        } else {
                            mOnActionPanelEventListener.onStartFullScreenCamera(CameraCapture.VideoCaptureSource.values()[facing]);
                        }
                    }
                }
            };
            stopCameraListener = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnActionPanelEventListener.onStopCamera();
                }
            };
            switchCameraListener = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Looks up the camera opposite the current side. A -1 means there is none, and
                    // the switch is dropped without flipping useFrontCamera.
                    int currFacing = useFrontCamera ? MXCamerasUtil.getBackCameraId() : MXCamerasUtil.getFrontCameraId();
                    if (currFacing == -1) {
                        Log.d(TAG, "ClipActionPanel: switch camera failed: no alternative camera");
                        return;
                    }
                    useFrontCamera = !useFrontCamera;
                    // A fullscreen preview is switched in place on the local CameraView; a
                    // floating camera is switched through the listener.
                    if (fullscreenCamera && isCameraViewAttached()) {
                        cameraView.setFacing(currFacing);
                    } else {
                        mOnActionPanelEventListener.onSwitchCamera(CameraCapture.VideoCaptureSource.values()[currFacing]);
                    }
                }
            };
            chronometerTickListener = new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(long hour, long minute, long second) {
                    if (null != durationText) {
                        durationText.setText(AndroidUtils.formatClipTime(hour, minute, second));
                    }
                    // Converts the tick to whole seconds for the record status listener, e.g. 1 h
                    // 2 min 3 s gives 3723.
                    if (_OnRecordStatusListener != null) {
                        _OnRecordStatusListener.onRecordTimeTick((int) (hour * 3600 + minute * 60 + second));
                    }
                }
            };
            // All views are found under clipToolbarView. The outer panel passes itself, so these
            // ids must exist in the panel's layout.
            closeButton = (ImageButton) clipToolbarView.findViewById(R.id.btn_close_clip);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnActionPanelEventListener.onPageCloseClick(v);
                }
            });
            cameraSwitcherButton = (ImageButton) clipToolbarView.findViewById(R.id.clip_camera_switcher);
            cameraSwitcherButton.setOnClickListener(switchCameraListener);
            annotationButton = (ImageButton) clipToolbarView.findViewById(R.id.clip_annotation);
            // Starts hidden. updateClipButtons and updateAnnotationButtons show it only while
            // recording runs and no fullscreen camera is open.
            annotationButton.setVisibility(View.GONE);
            annotationButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs AbsActionPanel's annotationButtonPressed on the outer panel.
                    PageDetailActionPanel.super.annotationButtonPressed();
                }
            });
            toggleView = clipToolbarView.findViewById(R.id.clip_toggle);
            toggleInnerImage = (ImageView) clipToolbarView.findViewById(R.id.clip_toggle_inner_image);
            showToggleAnimation = new AlphaAnimation(0.5f, 1);
            showToggleAnimation.setDuration(2000);
            showToggleAnimation.setAnimationListener(toggleAnimationListener);
            hideToggleAnimation = new AlphaAnimation(1, 0.5f);
            hideToggleAnimation.setDuration(2000);
            hideToggleAnimation.setAnimationListener(toggleAnimationListener);
            // Its click listener is not set here; updateClipButtons assigns the start or stop
            // camera listener on each refresh.
            videoToggleButton = (ImageButton) clipToolbarView.findViewById(R.id.clip_video_toggle);
            fileSelectorButton = (ImageButton) clipToolbarView.findViewById(R.id.clip_file_selector);
            fileSelectorButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnActionPanelEventListener.onClipFileSelectorClick();
                }
            });
            doneButton = (Button) clipToolbarView.findViewById(R.id.clip_done);
            doneButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnActionPanelEventListener.onStopRec(v);
                }
            });
            // Inflated on demand by startFullscreenCamera.
            cameraViewStub = (ViewStub) clipToolbarView.findViewById(R.id.stub_camera_view);
            durationText = (TextView) clipToolbarView.findViewById(R.id.tv_clip_duration);
            // Started on clip start, stopped on pause and reset on stop. Its ticks drive
            // durationText.
            chronometer = Chronometer.createInstance();
            chronometer.setOnChronometerTickListener(chronometerTickListener);
        }

        /**
         * Returns at once unless the clip toolbar is the displayed flipper child, so callers must
         * switch the flipper to child 1 first.
         */
        private void updateClipButtons() {
            if (!isClipActionPanelShown()) {
                return;
            }
            // Running means started and not paused. A paused recording takes the else branch,
            // together with the not-yet-started case.
            boolean clipRunning = isRecStarted() && !isRecPause();
            if (clipRunning) {
                // The annotation and laser buttons need their feature enabled and no fullscreen
                // camera, which covers a closed or floating camera. The laser button is unchecked
                // on every refresh.
                annotationButton.setVisibility(annotationEnabled && (!cameraOpened || !fullscreenCamera) ? View.VISIBLE : View.GONE);
                mBtnLaserPoint.setVisibility(laserPointEnabled && (!cameraOpened || !fullscreenCamera) ? View.VISIBLE : View.GONE);
                mBtnLaserPoint.setChecked(false);
                // The switcher appears only for an open fullscreen camera on a device with more
                // than one camera.
                cameraSwitcherButton.setVisibility(cameraOpened && fullscreenCamera && hasMultipleCameras() ? View.VISIBLE : View.GONE);
                toggleView.setOnClickListener(pauseClickListener);
                toggleView.setVisibility(View.VISIBLE);
                toggleInnerImage.clearAnimation();
                toggleInnerImage.setImageResource(R.drawable.clip_toggle_inner_pause);
                // Audio clips show the file selector and never the video toggle. The toggle's icon
                // and listener follow cameraOpened, so one button both starts and stops the
                // camera.
                fileSelectorButton.setVisibility(audioAllowed ? View.VISIBLE : View.GONE);
                videoToggleButton.setVisibility(videoEnabled && !audioAllowed ? View.VISIBLE : View.GONE);
                videoToggleButton.setImageResource(cameraOpened ? R.drawable.page_clip_video_on : R.drawable.page_clip_video_off);
                videoToggleButton.setOnClickListener(cameraOpened ? stopCameraListener : startCameraListener);
                // Done and close are hidden while running, leaving the toggle's pause as the only
                // control of the recording.
                doneButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
            } else {
                annotationButton.setVisibility(View.GONE);
                mBtnLaserPoint.setVisibility(View.GONE);
                mBtnLaserPoint.setChecked(false);
                // Before the first start, the camera controls behave as while running. Once
                // started and paused, the switcher, file selector and video toggle hide, and the
                // toggle listener falls back to startCameraListener.
                cameraSwitcherButton.setVisibility(!isRecStarted() && cameraOpened && fullscreenCamera && hasMultipleCameras() ? View.VISIBLE : View.GONE);
                toggleView.setOnClickListener(recordClickListener);
                toggleView.setVisibility(View.VISIBLE);
                toggleInnerImage.clearAnimation();
                toggleInnerImage.setImageResource(R.drawable.clip_toggle_inner_start);
                // On a paused recording the start icon begins the blink cycle. The clearAnimation
                // above ends any earlier cycle, so cycles do not stack.
                if (isRecStarted()) {
                    toggleInnerImage.startAnimation(hideToggleAnimation);
                }
                fileSelectorButton.setVisibility(!isRecStarted() && audioAllowed ? View.VISIBLE : View.GONE);
                videoToggleButton.setVisibility(!isRecStarted() && videoEnabled && !audioAllowed ? View.VISIBLE : View.GONE);
                videoToggleButton.setImageResource(!isRecStarted() && cameraOpened ? R.drawable.page_clip_video_on : R.drawable.page_clip_video_off);
                videoToggleButton.setOnClickListener(!isRecStarted() && cameraOpened ? stopCameraListener : startCameraListener);
                // Done shows only after recording has started; it ends the clip through onStopRec.
                doneButton.setVisibility(isRecStarted() ? View.VISIBLE : View.GONE);
                // Close is only ever made visible here, and onClipStopped hides it again. It
                // appears once the clip is ready or a fullscreen camera is open.
                if (clipReady || (cameraOpened && fullscreenCamera))
                    closeButton.setVisibility(View.VISIBLE);
            }
        }

        /**
         * After stopFullscreenCamera removes the view from its container, this is false even
         * though cameraView is still set.
         */
        private boolean isCameraViewAttached() {
            return cameraView != null && cameraView.getParent() != null;
        }

        /**
         * The switcher is only offered when this is true.
         */
        private boolean hasMultipleCameras() {
            return MXCamerasUtil.getCameraCount() > 1;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_min_camera) {
                if (clipReady) {
                    // btn_min_camera is only wired in startFullscreenCamera after cameraView is
                    // created, so cameraView is non-null here. Minimizing is ignored until the
                    // clip is ready.
                    mOnActionPanelEventListener.onCameraMinimized(v, cameraView.getFacing());
                }
            }
        }

        /**
         * The chain continues only while the recording is started and paused. Once it resumes or
         * stops, the next animation end ends the blinking.
         */
        private final Animation.AnimationListener toggleAnimationListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) { // Animation is finished.
                if (isRecStarted() && isRecPause()) {
                    toggleInnerImage
                            .startAnimation((animation == showToggleAnimation) ? hideToggleAnimation : showToggleAnimation);
                }
            }
        };

        /**
         * Refreshes the buttons first, then restores what onViewPaused stopped. The camera
         * restarts fullscreen if it was fullscreen or floating is not allowed, and floating
         * otherwise. The recording resumes only if onPreResumeRec agrees and it is still started.
         */
        void onViewResumed() {
            Log.d(TAG, "onViewResumed...");
            updateClipButtons();
            if (pendingStartCamera) {
                // Skips the restart when the camera was opened again while the view was paused.
                if (!cameraOpened) {
                    int facing = useFrontCamera ?
                            MXCamerasUtil.getFrontCameraId() :
                            MXCamerasUtil.getBackCameraId();
                    if (fullscreenCamera || !fullscreenAllowed) {
                        mOnActionPanelEventListener.onStartFullScreenCamera(CameraCapture.VideoCaptureSource.values()[facing]);
                    } else {
                        mOnActionPanelEventListener.onStartCamera(CameraCapture.VideoCaptureSource.values()[facing]);
                    }
                }
                pendingStartCamera = false;
            }
            if (pendingResumeRec) {
                if (mOnActionPanelEventListener.onPreResumeRec() && isRecStarted()) {
                    mOnActionPanelEventListener.onResumeRec();
                }
                pendingResumeRec = false;
            }
        }

        /**
         * Stops an open camera and pauses a running recording, recording each in a pending flag. A
         * recording that was already paused has no pending flag, so it stays paused after resume.
         */
        void onViewPaused() {
            Log.d(TAG, "onViewPaused...");
            if (cameraOpened) {
                mOnActionPanelEventListener.onStopCamera();
                pendingStartCamera = true;
            } else {
                pendingStartCamera = false;
            }
            if (isRecStarted() && !isRecPause()) {
                mOnActionPanelEventListener.onPauseRec();
                pendingResumeRec = true;
            } else {
                pendingResumeRec = false;
            }
        }

        /**
         * Called from showClipActionPanel after the flipper shows the clip toolbar, so the button
         * refresh here takes effect.
         */
        void onClipPrepared(boolean hasAudio) {
            Log.d(TAG, "onClipPrepared");
            // An audio clip starts not ready; onClipFileOpened sets clipReady once the file is
            // open. A video clip is ready at once.
            audioAllowed = hasAudio;
            clipReady = !hasAudio;
            updateClipButtons();
            if (videoEnabled) {
                // Clicks the video toggle programmatically, running whichever camera listener
                // updateClipButtons just set. That is startCameraListener when the camera is
                // closed, so the camera opens at once.
                videoToggleButton.performClick();
            }
            showTitlePanel(true, false);
            durationText.setVisibility(View.VISIBLE);
            // Shows the formatted zero time until the chronometer starts ticking.
            durationText.setText(AndroidUtils.formatClipTime(0, 0, 0));
            PageDetailActionPanel.this.showActionPanel();
        }

        void onClipStarted() {
            Log.d(TAG, "onClipStarted");
            updateClipButtons();
            // A fresh start sets the base to now, so the count begins at zero.
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();
            durationText.setVisibility(View.VISIBLE);
        }

        /**
         * Does not refresh the buttons: the outer onRecStopped has already switched the flipper
         * away from the clip toolbar.
         */
        void onClipStopped() {
            Log.d(TAG, "onClipStopped");
            closeButton.setVisibility(View.GONE);
            durationText.setVisibility(View.GONE);
            // Resetting and zeroing pausedElapsed let the next clip count from zero.
            chronometer.reset();
            pausedElapsed = 0;
            showTitlePanel(false, true);
        }

        void onClipPaused() {
            Log.d(TAG, "onClipPaused");
            updateClipButtons();
            // Example: base 10,000 ms and pause at 25,000 ms give pausedElapsed -15,000, i.e. 15 s
            // recorded.
            pausedElapsed = chronometer.getBase() - SystemClock.elapsedRealtime();
            chronometer.stop();
            durationText.setText(R.string.Paused);
        }

        void onClipResumed() {
            Log.d(TAG, "onClipResumed");
            updateClipButtons();
            // Resuming at 40,000 ms sets the base to 25,000, so the count continues from 15 s and
            // the paused time is left out.
            chronometer.setBase(SystemClock.elapsedRealtime() + pausedElapsed);
            chronometer.start();
        }

        void setVideoToggleEnabled(boolean isEnabled) {
            videoEnabled = isEnabled;
            updateClipButtons();
        }

        /**
         * Only stored; it is read at the next camera start decision.
         */
        void setFullscreenAllowed(boolean allowed) {
            fullscreenAllowed = allowed;
        }

        /**
         * The first call inflates the stub, which a ViewStub allows only once, and keeps the
         * container, view and minimize button. Later calls reuse them.
         */
        void startFullscreenCamera(int facing) {
            Log.i(TAG, "startFullscreenCamera: facing={}", facing);
            if (cameraView == null) { // it's the first time to create fullscreen camera
                Log.i(TAG, "startFullscreenCamera: initialize camera view.");
                fullscreenCameraContainer = (ViewGroup) cameraViewStub.inflate();
                cameraView = (CameraView) fullscreenCameraContainer.findViewById(R.id.camera);
                minCameraButton = (ImageButton) fullscreenCameraContainer.findViewById(R.id.btn_min_camera);
                minCameraButton.setOnClickListener(this);
            }
            // After stopFullscreenCamera detached them, the view and button are re-added and the
            // container shown again.
            if (cameraView.getParent() == null) { // camera view is not attached to container, show camera view.
                Log.i(TAG, "startFullscreenCamera: show camera view");
                fullscreenCameraContainer.addView(cameraView);
                fullscreenCameraContainer.addView(minCameraButton);
                fullscreenCameraContainer.setVisibility(View.VISIBLE);
            }
            // Minimizing to the floating camera is offered only once the clip is ready.
            minCameraButton.setVisibility(clipReady ? View.VISIBLE : View.GONE);
            cameraView.setFacing(facing);
            // start is skipped when the camera is already open, so a facing change alone does not
            // restart it.
            if (!cameraView.isCameraOpened()) {
                cameraView.start();
            }
            onCameraStarted(true);
        }

        /**
         * Stops the view if it was ever created and detaches it and the minimize button, hiding
         * the container. It then reports the camera as stopped.
         */
        void stopFullscreenCamera(boolean fullscreen) {
            if (cameraView != null) {
                cameraView.stop();
                if (isCameraViewAttached()) {
                    Log.i(TAG, "stopFullscreenCamera: hide camera view");
                    fullscreenCameraContainer.removeView(cameraView);
                    fullscreenCameraContainer.removeView(minCameraButton);
                    fullscreenCameraContainer.setVisibility(View.GONE);
                }
            }
            onCameraStopped(true);
        }

        void onCameraStarted(boolean fullscreen) {
            Log.d(TAG, "onCameraStarted, isFullscreen={}", fullscreen);
            cameraOpened = true;
            fullscreenCamera = fullscreen;
            updateClipButtons();
        }

        /**
         * fullscreenCamera keeps its value. With cameraOpened false, updateClipButtons no longer
         * treats the camera as fullscreen.
         */
        void onCameraStopped(boolean fullscreen) {
            Log.d(TAG, "onCameraStopped, isFullscreen={}", fullscreen);
            cameraOpened = false;
            updateClipButtons();
        }

        /**
         * Marks an audio clip ready and drops the fullscreen flag. Annotation buttons can then
         * show and the switcher hides, and later video toggle starts go floating when allowed.
         */
        void onClipFileOpened() {
            Log.d(TAG, "onClipFileOpened");
            clipReady = true;
            if (fullscreenCamera) {
                fullscreenCamera = false;
            }
            updateClipButtons();
        }

        /**
         * Stores the flags and applies them at once only while recording runs. Otherwise the next
         * updateClipButtons picks them up.
         */
        void updateAnnotationButtons(boolean enabled, boolean laserPointsEnabled) {
            annotationEnabled = enabled;
            laserPointEnabled = laserPointsEnabled;
            if (isRecStarted() && !isRecPause()) {
                annotationButton.setVisibility(annotationEnabled && (!cameraOpened || !fullscreenCamera) ? View.VISIBLE : View.GONE);
                mBtnLaserPoint.setVisibility(laserPointEnabled && (!cameraOpened || !fullscreenCamera) ? View.VISIBLE : View.GONE);
            }
        }
    }

    private ClipController clipController;
    private ImageButton moreButton2;
    private View commentsContainer;
    private TextView commentsCountView;

    /**
     * Disabled in onFinishInflate below API 21 or without a front camera.
     */
    private BrandingStateImageView pageRecordButton;
    private BrandingStateImageView cropButton;
    private ImageView signButton;

    private BrandingStateImageView bookmarkButton;
    private ImageView commentsButton;

    private PaginationView paginationView;
    private ImageButton prevPageButton;
    private ImageButton nextPageButton;

    /**
     * Null until the first showSignPanel inflates signPanelStub; hasSignPanel checks it.
     */
    private View signPanelView;
    /**
     * Set in the same inflation, so isSignMode turns true together with hasSignPanel.
     */
    private SignActionBarView signActionBar;
    private ViewStub signPanelStub;

    private Button prevSignButton;
    private Button nextSignButton;
    /**
     * Receives the recording time in seconds on each chronometer tick; may be null.
     */
    private OnRecordStatusListener _OnRecordStatusListener;

    private void onCloseClick(View view) {// Actually is delete page
        if (mOnActionPanelEventListener != null)
            mOnActionPanelEventListener.onPageDeleteClick(view);
    }

    private void ignoreViewClick(View view) {
        if (mOnActionPanelEventListener != null)
            mOnActionPanelEventListener.onPageTodoClick(view);
    }

    private void onColorClick(View view) {
        if (mOnActionPanelEventListener != null)
            mOnActionPanelEventListener.onPageMoreClick(view);
    }

    private void onAnnotationToolClick(View view) {
        resetThumbnailListView();
        if (mOnActionPanelEventListener != null)
            mOnActionPanelEventListener.onPageCommentsClick(view);
    }

    /**
     * Removes a pending idle message 1, the one enableIdleHandler schedules, before reporting the
     * clip click.
     */
    private void handleMoreTools(View view) {
        mIdleHandler.removeMessages(1);
        if (mOnActionPanelEventListener != null)
            mOnActionPanelEventListener.onClipClick();
    }

    private void initPresenter() {
        if (mOnActionPanelEventListener != null)
            mOnActionPanelEventListener.onSignButtonPressed();
    }

    /**
     * Inflates the sign panel on first use and wires its action bar and navigation buttons to this
     * panel's onClick. Later calls do nothing.
     */
    private void hasVisibleTool() {
        if (signPanelView == null) {
            signPanelView = signPanelStub.inflate();
            signActionBar = (SignActionBarView) signPanelView.findViewById(R.id.actionbar_view);
            signActionBar.setOnClickListener(this);
            // Default labels; showSignPanel relabels them for each sign stage.
            signActionBar.showLeftButtonAsNormal(R.string.Cancel);
            signActionBar.showRightButtonAsNormal(R.string.Done);
            prevPageButton = (ImageButton) signPanelView.findViewById(R.id.iv_prev_page);
            nextPageButton = (ImageButton) signPanelView.findViewById(R.id.iv_next_page);
            prevSignButton = (Button) signPanelView.findViewById(R.id.btn_prev_sign);
            nextSignButton = (Button) signPanelView.findViewById(R.id.btn_next_sign);
            prevPageButton.setOnClickListener(this);
            nextPageButton.setOnClickListener(this);
            prevSignButton.setOnClickListener(this);
            nextSignButton.setOnClickListener(this);
        }
    }

    private void showSignNavigation(boolean flow) {
        prevSignButton.setVisibility(flow ? VISIBLE : GONE);
        nextSignButton.setVisibility(flow ? VISIBLE : GONE);
    }

    /**
     * Views used here without a null check (record, crop, bookmark, more, sign, pagination) must
     * exist in the layout. The comments button and count badge are optional.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pageRecordButton = (BrandingStateImageView) findViewById(R.id.page_record);
        pageRecordButton.setOnClickListener(this);
        // Recording needs API 21 or newer and a front camera. showPageRecButtonEnabled leaves the
        // button untouched below API 21.
        boolean hasFrontCamera = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && MXCamerasUtil.getFrontCameraId() != -1;
        pageRecordButton.setEnabled(hasFrontCamera);
        // Passes the panel itself, so the clip toolbar views are looked up across the whole panel.
        clipController = new ClipController(this);
        commentsButton = (ImageView) findViewById(R.id.page_comments);
        if (null != commentsButton)
            commentsButton.setOnClickListener(this);
        commentsCountView = (TextView) findViewById(R.id.tv_comments_count);
        if (null != commentsCountView) {
            // Tints the count badge background with the branding color filter.
            commentsCountView.getBackground().setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        }
        commentsContainer = findViewById(R.id.comments_container);
        cropButton = (BrandingStateImageView) findViewById(R.id.page_crop);
        cropButton.setOnClickListener(this);

        bookmarkButton = (BrandingStateImageView) findViewById(R.id.iv_flow_book_mark);
        bookmarkButton.setOnClickListener(this);

        moreButton2 = (ImageButton) findViewById(R.id.page_more);
        moreButton2.setOnClickListener(this);
        signButton = (ImageView) findViewById(R.id.page_sign);
        signButton.setOnClickListener(this);
        signPanelStub = (ViewStub) findViewById(R.id.stub_sign_panel);

        paginationView = (PaginationView) findViewById(R.id.pagination_view);
        paginationView.setVisibility(View.VISIBLE);
        paginationView.setOnClickListener(this);
    }

    /**
     * While pagination is enabled, the pagination view follows the main toolbar's visibility. Once
     * the sign panel has been inflated, it stays visible instead.
     */
    @Override
    protected void onMainToolbarVisibilityChanged() {
        super.onMainToolbarVisibilityChanged();
        if (paginationView != null && mOnActionPanelEventListener != null && mOnActionPanelEventListener.isPaginationEnabled()) {
            paginationView.setVisibility(signPanelView != null ? VISIBLE : mMainToolbar.getVisibility());
        }
    }

    /**
     * Dispatches by view id. Ids not listed here go to AbsActionPanel's onClick.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.page_comments) {
            onAnnotationToolClick(view);
        } else if (id == R.id.page_record) {// Record
            handleMoreTools(view);
        } else if (id == R.id.page_more || id == R.id.btn_right_image) {
            onColorClick(view);
        } else if (id == R.id.more_todo) {
            ignoreViewClick(view);
        } else if (id == R.id.more_delete) {
            onCloseClick(view);
        } else if (id == R.id.page_sign) {
            initPresenter();
        } else if (id == R.id.btn_left_text) {
            // Sign bar buttons act by the current sign stage, and stages other than 1 to 4 do
            // nothing. Left button: 2 cancels signing, 3 runs the before-close step, and 1 and 4
            // cancel field assignment.
            switch (AnnotationDataMgr.getInstance().getSignStage()) {
            case 2:
                if (mOnActionPanelEventListener != null) {
                    mOnActionPanelEventListener.onSignCancel();
                }
                break;
            case 3:
                if (mOnActionPanelEventListener != null) {
                    mOnActionPanelEventListener.onBeforeSignClose();
                }
                break;
            case 1:
            case 4:
                if (mOnActionPanelEventListener != null) {
                    mOnActionPanelEventListener.onAssignFieldCancel();
                }
                break;
            }
        } else if (id == R.id.btn_right_text) {
            // Right button: 2 and 4 confirm, 3 runs the before-confirm step, and 1 completes field
            // assignment.
            switch (AnnotationDataMgr.getInstance().getSignStage()) {
            case 2:
            case 4:
                if (mOnActionPanelEventListener != null) {
                    mOnActionPanelEventListener.onSignConfirm();
                }
                break;
            case 3:
                if (mOnActionPanelEventListener != null) {
                    mOnActionPanelEventListener.onBeforeSignConfirm();
                }
                break;
            case 1:
                if (mOnActionPanelEventListener != null) {
                    mOnActionPanelEventListener.onAssignFieldDone();
                }
                break;
            }
        } else if (id == R.id.iv_prev_page) {
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onPrevPage();
            }
        } else if (id == R.id.iv_next_page) {
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onNextPage();
            }
        } else if (id == R.id.btn_prev_sign) {
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onPrevSign();
            }
        } else if (id == R.id.btn_next_sign) {
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onNextSign();
            }
        } else if (id == R.id.pagination_view) {
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onPageGroupOpen();
            }
        } else if (id == R.id.iv_flow_book_mark) {
            // Flips the bookmark's activated state first, then reports the new state; an inactive
            // bookmark reports true.
            view.setActivated(!view.isActivated());
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onBookmark(view.isActivated());
            }
        } else if (id == R.id.tv_signed_title) {
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onTitleBarClick(view);
            }
        } else {
            super.onClick(view);
        }
    }

    /**
     * Forwarded only while the clip toolbar is displayed, so camera and recording state are saved
     * only in clip mode.
     */
    public void onPause() {
        if (isClipActionPanelShown()) {
            clipController.onViewPaused();
        }
    }

    public void onResume() {
        if (isClipActionPanelShown()) {
            clipController.onViewResumed();
        }
    }

    /**
     * Shows flipper child 1 before notifying the controller, since updateClipButtons does nothing
     * unless that child is displayed.
     */
    @Override
    public void onRecStarted() {
        super.onRecStarted();
        if (commentsContainer != null) {
            commentsContainer.setVisibility(View.GONE);
        }
        if (null != mMainToolbar) {
            ((ViewFlipper) mMainToolbar).setDisplayedChild(1);
            mMainToolbar.setVisibility(VISIBLE);
        }
        if (moreButton2 != null)
            moreButton2.setVisibility(View.GONE);
        clipController.onClipStarted();
    }

    /**
     * Switches back to child 0 and restores the comments container and the more button before the
     * controller resets its timer.
     */
    @Override
    public void onRecStopped() {
        super.onRecStopped();
        if (commentsContainer != null)
            commentsContainer.setVisibility(View.VISIBLE);
        if (null != mMainToolbar) {
            ((ViewFlipper) mMainToolbar).setDisplayedChild(0);
        }
        if (moreButton2 != null)
            moreButton2.setVisibility(View.VISIBLE);
        clipController.onClipStopped();
    }

    @Override
    public void onRecPaused() {
        super.onRecPaused();
        clipController.onClipPaused();
    }

    @Override
    public void onRecResumed() {
        super.onRecResumed();
        clipController.onClipResumed();
    }

    /**
     * Zero hides the badge with empty text, and counts above 99 show an ellipsis: 42 shows 42, 100
     * shows ...
     */
    public void setCommentsCount(int count) {
        if (null != commentsCountView) {
            if (count == 0) {
                commentsCountView.setText("");
                commentsCountView.setVisibility(GONE);
            } else {
                commentsCountView.setVisibility(View.VISIBLE);
                if (count > 99) {
                    commentsCountView.setText("...");
                } else {
                    commentsCountView.setText(String.valueOf(count));
                }
            }
        }
    }

    public void showPageRecButtonEnabled(boolean enabled) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.i(TAG, "showPageRecButton: clip disabled for 4.x!");
            return;
        }
        if (pageRecordButton != null)
            pageRecordButton.setEnabled(enabled);
    }

    /**
     * Showing the crop button also hides the page annotation button.
     */
    public void showCropButton(boolean showed) {
        if (cropButton != null) {
            cropButton.setVisibility(showed ? View.VISIBLE : View.GONE);
            cropButton.setEnabled(false);
        }
        if (showed) {
            hideBtnPageAnnotation();
        }
    }

    /**
     * Always makes the container visible, and assumes commentsButton is present whenever the
     * container is.
     */
    public void showPageCommentsButtonEnabled(boolean enabled) {
        if (commentsContainer != null) {
            commentsContainer.setVisibility(View.VISIBLE);
            commentsButton.setEnabled(enabled);
        }
    }

    /**
     * Applies to the sign action bar's bookmark and to the toolbar bookmark, each only if it
     * exists.
     */
    public void showBookmarkButton(boolean enabled) {
        if (null != signActionBar) {
            signActionBar.showBookmarkButton(enabled);
        }
        if (null != bookmarkButton) {
            bookmarkButton.setVisibility(enabled ? VISIBLE : GONE);
        }
    }

    protected void setBookmarkActivated(boolean activated) {
        if (signActionBar != null) {
            signActionBar.setBookmarkActivated(activated);
        }
        if (bookmarkButton != null) {
            bookmarkButton.setActivated(activated);
        }
    }

    /**
     * Web notes never get the annotation button in the clip toolbar, while the laser flag passes
     * through unchanged. The listener is called without a null check.
     */
    @Override
    public void showPageAnnotationButtonEnabled(boolean enabled, boolean laserPoints) {
        Log.d(TAG, "showPageAnnotationButton, {}, {}", enabled, laserPoints);
        super.showPageAnnotationButtonEnabled(enabled, laserPoints);
        clipController.updateAnnotationButtons(enabled && !mOnActionPanelEventListener.isWebNote(), laserPoints);
    }

    public void showSignBtnEnabled(boolean enabled) {
        if (null != signButton) {
            signButton.setEnabled(enabled);
        }
    }

    /**
     * Inflates the panel if needed and hides the first secondary panel, then labels by sign stage:
     * 1 Cancel and Send, 3 Close and SIGN, 2 and 4 Cancel and Finish. Sign navigation shows only
     * in stage 2, and other stages only change visibility.
     */
    public void showSignPanel(boolean visible) {
        hasVisibleTool();
        signPanelView.setVisibility(visible ? VISIBLE : GONE);
        if (mSecondaryPanel1 != null) {
            mSecondaryPanel1.setVisibility(GONE);
        }
        if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
            signActionBar.showLeftButtonAsNormal(R.string.Cancel);
            signActionBar.showRightButtonAsBold(R.string.Send);
            prevSignButton.setVisibility(View.VISIBLE);
            nextSignButton.setVisibility(View.VISIBLE);
            showSignNavigation(false);
            showBookmarkButton(false);
        } else if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
            signActionBar.showLeftButtonAsNormal(R.string.Close);
            signActionBar.showRightButtonAsNormal(R.string.SIGN);
            signActionBar.showSignContainer(false);
            showSignNavigation(false);
        } else if (AnnotationDataMgr.getInstance().getSignStage() == 2
                || AnnotationDataMgr.getInstance().getSignStage() == 4) {
            signActionBar.showLeftButtonAsNormal(R.string.Cancel);
            signActionBar.showRightButtonAsBold(R.string.Finish);
            signActionBar.showSignContainer(false);
            if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
                showSignNavigation(true);
            } else {
                showSignNavigation(false);
            }
            showBookmarkButton(false);
        }
    }

    /**
     * The panel is never released, so once inflated this stays true.
     */
    public boolean hasSignPanel() {
        return signPanelView != null;
    }

    @Override
    protected boolean isSignMode() {
        return signActionBar != null;
    }

    /**
     * With the main toolbar hidden and sign stage 0, the call is ignored. In any other sign stage
     * it applies even with the toolbar hidden.
     */
    public void showPaginationView(boolean show) {
        if (mMainToolbar.getVisibility() != VISIBLE && AnnotationDataMgr.getInstance().getSignStage() == 0) {
            Log.w(TAG, "showPaginationView: main toolbar is not visible");
            return;
        }
        if (paginationView != null) {
            paginationView.setVisibility(show ? VISIBLE : GONE);
        }
    }

    /**
     * Replaces all margins, keeping only the given bottom margin. The layout params must be
     * MarginLayoutParams.
     */
    public void updatePaginationBar(String text, boolean hasGroup, int bottomMargin) {
        if (paginationView != null) {
            ((ViewGroup.MarginLayoutParams) paginationView.getLayoutParams()).setMargins(0, 0, 0,
                    bottomMargin);
            paginationView.setText(text);
            paginationView.showGroupIndicator(hasGroup);
        }
    }

    /**
     * Example: with size 5, position 0 hides prev and position 4 hides next; size 1 hides both.
     * The buttons exist only after the sign panel is inflated.
     */
    public void updatePaginationButtons(int position, int size) {
        if (prevPageButton != null) {
            prevPageButton.setVisibility(position <= 0 ? GONE : VISIBLE);
        }
        if (nextPageButton != null) {
            nextPageButton.setVisibility(position >= size - 1 ? GONE : VISIBLE);
        }
    }

    /**
     * Toggles only a shown panel, so calling it on a hidden one does nothing.
     */
    public void hideActionPanel() {
        if (isActionPanelShown()) {
            toggleActionPanelState(false);
        }
    }

    public void setTitle(String title) {
        if (signActionBar != null) {
            signActionBar.setTitle(title);
        }
    }

    /**
     * Clears the plain title so only the sign title shows.
     */
    public void setSignTitle(String title) {
        if (signActionBar != null) {
            signActionBar.setTitle("");
            signActionBar.setSignTitle(title);
        }
    }

    public void setSignTitleClickListener(OnClickListener listener) {
        if (signActionBar != null) {
            signActionBar.setSignTitleOnClickListener(listener);
        }
    }

    /**
     * Both branches need the sign panel; before it is inflated the call does nothing.
     */
    public void showActionBarRightButton(boolean visible, boolean enabled) {
        if (visible) {
            if (signActionBar != null) {
                signActionBar.showRightButton();
                signActionBar.enableRightButton(enabled);
            }
        } else {
            if (signActionBar != null) {
                signActionBar.hideRightButton();
            }
        }
    }

    public void showActionBarRightButton(boolean visible) {
        showActionBarRightButton(visible, true);
    }

    /**
     * Needs showSignPanel first, since signActionBar is used without a null check. Either way, the
     * bookmark visibility is re-applied from the enable_bookmark flag.
     */
    public void showActionBarRightImageButton(boolean show) {
        if (show) {
            signActionBar.showRightButtonAsImage(R.drawable.ic_more);
            showBookmarkButton(Flaggr.getInstance().isEnabled(R.bool.enable_bookmark));
        } else {
            signActionBar.hideRightButton();
            showBookmarkButton(Flaggr.getInstance().isEnabled(R.bool.enable_bookmark));
        }
    }

    public void setNextSignButtonText(int resId) {
        if (nextSignButton != null) {
            nextSignButton.setText(resId);
        }
    }

    /**
     * Returns null until the sign panel is inflated.
     */
    public String getNextSignButtonText() {
        if (nextSignButton != null) {
            return nextSignButton.getText().toString();
        }
        return null;
    }

    public View getSignButton() {
        return signButton;
    }

    // ============= Action panel for Audio/Video clip records ============= //

    public void startFullscreenCamera(int facing) {
        clipController.startFullscreenCamera(facing);
    }

    public void stopCamera(boolean fullscreen) {
        clipController.stopFullscreenCamera(fullscreen);
    }

    /**
     * Get the camera view used for the fullscreen camera preview.
     *
     * @return The fullscreen camera view, or null if it has not been created yet.
     */
    public CameraView getCameraView() {
        // Stays non-null after stopCamera, since the view is only detached.
        return clipController.cameraView;
    }

    public void setOnRecordStatusListener(OnRecordStatusListener listener) {
        _OnRecordStatusListener = listener;
    }

    public void setVideoClipEnabled(boolean videoAllowed) {
        clipController.setVideoToggleEnabled(videoAllowed);
    }

    /**
     * Stored for the next camera start; false forces fullscreen starts.
     */
    public void setFloatingCameraEnabled(boolean allowed) {
        clipController.setFullscreenAllowed(allowed);
    }

    public void onClipFileOpened() {
        clipController.onClipFileOpened();
    }

    /**
     * Must show flipper child 1 before onClipPrepared, or that method's button refresh would be
     * skipped.
     */
    public void showClipActionPanel(boolean hasAudio) {
        Log.d(TAG, "showClipActionPanel...");
        if (commentsContainer != null) {
            commentsContainer.setVisibility(View.GONE);
        }
        if (null != mMainToolbar) {
            ((ViewFlipper) mMainToolbar).setDisplayedChild(1);
            mMainToolbar.setVisibility(VISIBLE);
        }
        if (moreButton2 != null)
            moreButton2.setVisibility(View.GONE);
        clipController.onClipPrepared(hasAudio);
    }

    /**
     * Floating camera callbacks pass false, so onCameraStarted clears fullscreenCamera and the
     * annotation buttons may show.
     */
    public void onFloatingCameraStarted() {
        clipController.onCameraStarted(false);
    }

    public void onFloatingCameraStopped() {
        clipController.onCameraStopped(false);
    }

    /**
     * The clip toolbar is flipper child 1. mMainToolbar has to be a non-null ViewFlipper here.
     */
    public boolean isClipActionPanelShown() {
        return ((ViewFlipper) mMainToolbar).getDisplayedChild() == 1;
    }

    /**
     * Disabling cancels the pending idle message 1, and enabling posts it again 2000 ms later.
     * Both branches skip a null mIdleHandler.
     */
    @Override
    public void enableIdleHandler(boolean isEnabled) {
        super.enableIdleHandler(isEnabled);
        if (!isEnabled) {
            if (mIdleHandler != null) {
                mIdleHandler.removeMessages(1);
            }
        } else {
            if (mIdleHandler != null) {
                mIdleHandler.sendEmptyMessageDelayed(1, 2000);
            }
        }
    }
}
