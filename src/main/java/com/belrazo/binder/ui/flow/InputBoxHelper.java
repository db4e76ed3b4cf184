/*
 * Wires up a chat input bar with a text field that autocompletes mentions, a send button, an add
 * button and a voice button that records audio either while held or after a double tap. Callers
 * create it with Builder(), call init with the activity and a view holding the expected ids, then
 * chain the hint, listener, adapter and button flags. Touch and gesture callbacks share the flags
 * recording, holdingVoice, recordLocked and singleTapHandled, and timerHandler drives the
 * elapsed-time label, the recording cap and delayed resets through message codes. Results go out
 * through OnInputBoxListener, and audio capture goes through the AudioRecorder singleton.
 */
package com.belrazo.binder.ui.flow;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GestureDetectorCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.chat.AudioRecorder;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * <p>A helper class to setup layout of simple input box.</p>
 */

public class InputBoxHelper {

    private static final String TAG = "InputBoxHelper";

    /**
     * Used for resources, window soft-input modes, screen size, the rotation lock and the decor
     * view that hosts the floating icon; set only by init.
     */
    private Activity activity;

    private BrandingImageButton addButton;
    private BrandingImageButton sendButton;
    private EmojiconAutoMentionedTextView inputEditText;

    /**
     * Kept so the filter callback can forward the typed query to whichever adapter is current.
     */
    private MentionedPeopleAdapter mentionedPeopleAdapter;

    /**
     * Created anew by each startRecording and cancelled by finishRecording and cancelRecording;
     * null until the first recording starts.
     */
    private AlphaAnimation blinkAnimation;
    /**
     * Shrunk to 1x1 px while the bar is in recording mode and given full width otherwise.
     */
    private LinearLayout sendTextLayout;

    private TextView timerText;
    private TextView holdInfoText;
    private RelativeLayout voiceRecordLayout;
    private ImageView recordIndicator;

    private boolean recording;              // show whether is recording
    private boolean holdingVoice;           // used to mark whether is holding the voice button
    private boolean recordLocked = false;   // used to mark whether recording was started by a double tap
    /**
     * Set by the first confirmed single tap so later taps are ignored until a state change clears
     * it; it also decides whether setRecordingState(true) arms the 3 s revert.
     */
    private boolean singleTapHandled = false;

    /**
     * Both enable flags gate visibility: the text watcher and the visibility helpers check them
     * each time, so a button stays hidden while its flag is false.
     */
    private boolean addButtonEnabled = false;
    private boolean voiceButtonEnabled = false;

    private ImageButton voiceButton;
    /**
     * Resting X of the voice button and the record layout, captured on the first touch; 0 means
     * not captured yet, so a real position of 0 is read again on each touch. resetVoiceButton
     * moves the views back to these.
     */
    private float voiceButtonX = 0;
    private float voiceLayoutX = 0;

    /**
     * Enlarged copy of the record icon that follows the finger while holding; location is a reused
     * scratch array for window coordinates.
     */
    private ImageView floatingRecordIcon;
    private int[] location = new int[2];

    private OnInputBoxListener listener;

    /**
     * Returns an instance with no views; init must run before any method that touches views.
     */
    public static InputBoxHelper Builder() {
        return new InputBoxHelper();
    }

    /**
     * The activity is stored before setupViews, which needs it for the gesture detector, resources
     * and the decor view.
     */
    public InputBoxHelper init(Activity activity, View contentView) {
        this.activity = activity;
        setupViews(contentView);
        return this;
    }

    /**
     * Set the inputEditText hint
     */
    public InputBoxHelper setHint(int hintId) {
        // Needs init to have run first; inputEditText is only assigned in setupViews.
        inputEditText.setHint(hintId);
        return this;
    }

    public InputBoxHelper setListener(OnInputBoxListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Called before init, the adapter is stored but never attached to the text view, because
     * setupViews does not read it; call it after init. The filter callback reads the field, so a
     * later adapter replaces the earlier one.
     */
    public InputBoxHelper setMentionedPeopleAdapter(MentionedPeopleAdapter mentionedPeopleAdapter) {
        this.mentionedPeopleAdapter = mentionedPeopleAdapter;
        if (inputEditText != null) {
            inputEditText.setAdapter(mentionedPeopleAdapter);
            inputEditText.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
                @Override
                public void onPerformFiltering(CharSequence conversion) {
                    if (InputBoxHelper.this.mentionedPeopleAdapter != null) {
                        InputBoxHelper.this.mentionedPeopleAdapter.setFilterString(conversion.toString());
                    }
                }
            });
        }
        return this;
    }

    /**
     * Discards an active recording and drops pending timer ticks (message 0); delayed timeout
     * messages stay queued. The keyboard is hidden in either case.
     */
    public void stop() {
        if (recording) {
            cancelRecording();
            if (timerHandler != null) {
                timerHandler.removeMessages(0);
            }
        }
        showSoftKeyboard(false);
    }

    /**
     * Called at the end of finishRecording, so a finish while a hold or lock is still flagged
     * starts a new file at once. For example, when the time cap ends a held recording,
     * holdingVoice is still true, so a new segment begins. Gesture paths clear both flags before
     * they finish, so they do not restart.
     */
    public void recordingNext() {
        if (holdingVoice || recordLocked) {
            prepareRecording();
        }
    }

    /**
     * setAddButtonEnable
     *
     * @param add
     */

    public InputBoxHelper setAddButtonEnable(boolean add) {
        // Stores the flag before applying it, because the text watcher checks the same flag on
        // later edits.
        this.addButtonEnabled = add;
        setAddButtonVisible(add);
        return this;
    }

    /**
     * setVoiceButtonenable
     *
     * @param enable
     */
    public InputBoxHelper setVoiceButtonEnable(boolean enable) {
        // Passes the value just stored, so both conditions in updateVoiceButtonVisibility agree.
        this.voiceButtonEnabled = enable;
        this.updateVoiceButtonVisibility(enable);
        return this;
    }

    /**
     * Start to record audio.
     */
    public void startRecording() {
        // The flag is set before the listener is told, so the listener and the timer both see an
        // active recording.
        recording = true;
        if (listener != null) {
            listener.onStartRecording();
        }

        // The rotation lock is applied on every API level except 26, and finishRecording and
        // cancelRecording release it under the same condition.
        if (Build.VERSION.SDK_INT != 26) {
            /* Forbidden to switch screen direction when recording */
            AndroidUtils.lockScreenRotation(true, activity);
        }

        AudioRecorder.getInstance().start();

        // Zero tells the first RECORDING_TIMER tick to stamp the current time, so elapsed time
        // counts from that tick.
        recordStartTime = 0;
        // Message 0 is RECORDING_TIMER, posted now so the label updates at once and then every 200
        // ms.
        timerHandler.sendEmptyMessage(0);
        startBlinkAnimation();
    }

    /**
     * setCheckAddButtonStatus
     *
     * @param status
     */
    public void setAddButtonChecked(boolean status) {
        // Changes the selection only when it differs from the current state, and does nothing
        // before init.
        if (addButton != null && addButton.isSelected() != status) {
            addButton.setSelected(status);
        }
    }

    /**
     * show or hide the send button
     *
     * @param isShow
     */
    public void showSendButton(boolean isShow) {
        // The layout params are replaced wholesale, with match_parent width and wrap_content
        // height. When the button is hidden the text layout gets a 44 dp right margin, and when it
        // is shown all margins are zero.
        if (sendButton != null) {
            sendButton.setVisibility(isShow?View.VISIBLE:View.GONE);

            RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (isShow) {
                lps.setMargins(0, 0, 0, 0);
            } else {
                lps.setMargins(0, 0, UIDevice.dip2px(activity, 44), 0);
            }
            sendTextLayout.setLayoutParams(lps);

        }
    }

    /**
     * Showing needs the text view and takes focus first. Hiding always calls the hide helper, even
     * with a null view, then clears focus if possible.
     */
    protected void showSoftKeyboard(boolean show) {
        if (show && inputEditText != null) {
            inputEditText.requestFocus();

            AndroidUtils.showSoftKeyboard(activity, inputEditText);
        } else {
            AndroidUtils.hideSoftKeyboard(activity, inputEditText);
            if (inputEditText != null) {
                inputEditText.clearFocus();
            }
        }
    }

    /**
     * show/hide mInputEditText
     *
     * @param isShow
     */
    public void showEditTextBox(boolean isShow) {
        if (inputEditText != null) {
            inputEditText.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * addButton, sendButton and inputEditText are used without null checks, so the view must
     * contain those ids. The voice button and the slide hint are optional.
     */
    private void setupViews(View contentView) {

        addButton = (BrandingImageButton) contentView.findViewById(R.id.iv_addbutton);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // hide keyboard
                if (!v.isSelected()) {
                    showSoftKeyboard(false);
                }

                if (listener != null) {
                    listener.onAddButtonClicked(v);
                }
            }
        });

        /* for record */
        sendTextLayout = (LinearLayout) contentView.findViewById(R.id.layout_send_text);
        holdInfoText = (TextView) contentView.findViewById(R.id.tv_voice_record_hold_info);
        timerText = (TextView) contentView.findViewById(R.id.tv_record_timer);
        voiceRecordLayout = (RelativeLayout) contentView.findViewById(R.id.layout_voice_record);
        recordIndicator = (ImageView) contentView.findViewById(R.id.iv_record_indicator);

        voiceButton = (ImageButton) contentView.findViewById(R.id.iv_voice);
        sendButton = (BrandingImageButton) contentView.findViewById(R.id.btn_send);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable editable = inputEditText.getText();
                String text = editable.toString();

                // Rejects text that is empty or made only of spaces and newlines; other whitespace
                // such as tabs passes. For example, " \n " becomes "" and returns with the field
                // untouched.
                if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.replaceAll(" ", "").replaceAll("\n", ""))) {
                    return;
                }
                // The field is cleared before the callback; text already holds the string, so the
                // listener still gets the full message.
                inputEditText.setText("");

                if (!TextUtils.isEmpty(text)) {
                    if (listener != null) {
                        listener.onSendText(text);
                    }
                }
            }
        });

        inputEditText = (EmojiconAutoMentionedTextView) contentView.findViewById(R.id.et_input);
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example with voice enabled: typing "a" gives hasText true and isVoice true, so
                // send shows and voice and add hide. Deleting back to empty gives isVoice false,
                // so send hides, voice shows, and add shows if enabled.
                boolean hasText = !TextUtils.isEmpty(s);

                boolean isVoice = !(voiceButtonEnabled && !hasText);

                showSendButton(isVoice);

                if (voiceButton != null) {
                    if (voiceButtonEnabled) {
                        voiceButton.setVisibility(hasText ? View.GONE : View.VISIBLE);
                    } else {
                        voiceButton.setVisibility(View.GONE);
                    }
                }

                if (addButton != null) {
                    setAddButtonVisible(!hasText);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // While the field has focus the window resizes for the keyboard and the bottom panel is
        // closed. Without focus it pans.
        inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (activity != null) {
                    if (hasFocus) {
                        if (listener != null) {
                            listener.hideBottomPanel();
                        }
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    } else {
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    }
                }

            }
        });


        inputEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.hideBottomPanel();
                }
                showSoftKeyboard(true);
                // Returns false, so the view's own long-click handling, such as text selection,
                // still runs.
                return false;
            }
        });

        inputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.hideBottomPanel();
                }
            }
        });

        // While a locked recording runs, dragging on the hint slides the record layout. Moving
        // left more than a third of the screen width from the first touch point cancels. For
        // example, with a width of 1080 and the first down at 900, the cancel happens below 540.
        TextView slideCancel = (TextView) contentView.findViewById(R.id.tv_slide_to_cancel);
        // Starts in text mode: this resets the layout, clears any revert timeout and sets the
        // neutral icon. timerHandler is a field initializer, so it already exists here.
        setRecordingState(false);
        if (slideCancel != null) {
            slideCancel.setOnTouchListener(new View.OnTouchListener() {

                float startRawX = 0;
                float lastRawX = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        startRawX = event.getRawX();
                        // lastRawX keeps the first down position until a cancel or release resets
                        // it to 0, while startRawX follows each move.
                        if (lastRawX == 0) {
                            lastRawX = startRawX;
                        }
                    } else if (action == MotionEvent.ACTION_MOVE) {
                        if (recording && recordLocked) {
                            float distance = startRawX - event.getRawX();
                            slideVoiceLayout(distance);
                            startRawX = event.getRawX();

                            if (event.getRawX() - lastRawX < -(UIDevice.getScreenSize(activity).width / 3)) {
                                cancelRecording();
                                if (lastRawX != 0) {
                                    lastRawX = 0;
                                    resetVoiceButton();
                                }
                            }
                        }
                    } else if (action == MotionEvent.ACTION_UP) {
                        if (lastRawX != 0) {
                            lastRawX = 0;
                            resetVoiceButton();
                        }
                    }
                    // Consumes every event so this view keeps getting the MOVE and UP events of
                    // the gesture.
                    return true;
                }
            });
        }

        /* long press on the voice button records while held, double tap starts and stops recording */
        if (voiceButton != null) {
            // Of these callbacks only onLongPress does any work; the rest report the event as not
            // handled.
            final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(activity, new GestureDetector.OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e) {

                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // A long press is ignored while a double-tap recording is locked.
                    if (recordLocked) {
                        return;
                    }

                    if (!checkRecordPermission()) {
                        return;
                    }

                    // Drops a pending 3 s revert so it cannot close the recording UI that is about
                    // to start.
                    timerHandler.removeMessages(RECORDING_DOUBLE_TOUCHED_TIMEOUT);

                    // hold down the voice button
                    holdingVoice = true;
                    recordLocked = false;
                    singleTapHandled = false;

                    // buttonClicked is already true when a single tap has entered recording mode;
                    // otherwise the mode is switched here.
                    if (!buttonClicked) {
                        setRecordingState(true);
                    }

                    updateVoiceButtonIcon(RECORDING_OK);
                    // prepareRecording creates the file, shows the recording UI, notifies the
                    // listener and starts the recorder and timer.
                    prepareRecording();

                    // show the floating icon
                    updateFloatingIconPosition();
                    floatingRecordIcon.setVisibility(View.VISIBLE);
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return false;
                }
            });

            gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {

                    // avoid multi tap
                    if (singleTapHandled) {
                        return false;
                    }
                    singleTapHandled = true;

                    if (recordLocked) {
                        holdingVoice = false;
                        recordLocked = false;
                        singleTapHandled = false;

                        if (recording) {
                            finishRecording();
                        }

                        setRecordingState(false);
                    } else {
                        setRecordingState(true);
                    }

                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (!checkRecordPermission()) {
                        return false;
                    }

                    if (recording) {
                        holdingVoice = false;
                        recordLocked = false;
                        singleTapHandled = false;

                        finishRecording();
                        setRecordingState(false);
                        return true;
                    }
                    timerHandler.removeMessages(RECORDING_DOUBLE_TOUCHED_TIMEOUT);

                    holdingVoice = false;
                    recordLocked = true;
                    singleTapHandled = false;

                    if (!buttonClicked) {
                        setRecordingState(true);
                    }

                    updateVoiceButtonIcon(RECORDING_LOCKED);
                    prepareRecording();
                    return true;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }
            });

            // Records the positions on the first touch, tracks the drag while holding and
            // schedules the stop on release. Every event is then passed to the gesture detector.
            voiceButton.setOnTouchListener(new View.OnTouchListener() {

                float startRawX = 0;
                float lastRawX = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (voiceButtonX == 0) {
                        voiceButtonX = voiceButton.getX();
                    }
                    if (voiceLayoutX == 0) {
                        voiceLayoutX = voiceRecordLayout.getX();
                    }

                    int action = event.getAction();
                    // Down positions are taken only when not recording; startRawX keeps the first
                    // one as the cancel reference until it is reset.
                    if (action == MotionEvent.ACTION_DOWN && !recording) {
                        lastRawX = event.getRawX();
                        if (startRawX == 0) {
                            startRawX = lastRawX;
                        }
                    } else if (action == MotionEvent.ACTION_MOVE) {
                        if (recording && holdingVoice) {
                            // A positive distance means the finger moved left; the button and
                            // layout follow by the same amount.
                            float distance = lastRawX - event.getRawX();
                            moveVoiceButton(distance);
                            lastRawX = event.getRawX();

                            // Same cancel rule as the slide hint: moving more than a third of the
                            // screen width left of startRawX discards the recording.
                            if (event.getRawX() - startRawX < -(UIDevice.getScreenSize(activity).width / 3)) {
                                cancelRecording();
                                if (startRawX != 0) {
                                    startRawX = 0;
                                    resetVoiceButton();
                                }
                            }
                        }
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        if (holdingVoice) {
                            /* wait 300ms then handle */
                            timerHandler.sendEmptyMessageDelayed(RECORDING_TOUCHED_TIMEOUT, 300);
                            if (startRawX != 0) {
                                startRawX = 0;
                                resetVoiceButton();
                            }
                        }
                        floatingRecordIcon.setVisibility(View.GONE);
                    }
                    // Passed on after this view's own handling, so long presses, taps and double
                    // taps are still detected from the same events.
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
            });
        } else {
            Log.d(TAG, "setTextOrVoiceButtonClick(), mTextOrVoiceButton is null.");
        }

        // initialize the floating icon
        floatingRecordIcon = new ImageView(activity);
        floatingRecordIcon.setImageResource(R.drawable.chat_action_record);
        floatingRecordIcon.setScaleType(ImageView.ScaleType.CENTER);
        Drawable backgroundDrawable = activity.getResources().getDrawable(R.drawable.blue_circle_bg);
        backgroundDrawable.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        floatingRecordIcon.setBackgroundDrawable(backgroundDrawable);
        floatingRecordIcon.setColorFilter(OrgBranding.getInstance().getBrandingForegroundColorFilter());
        final ViewGroup contentViewRoot = (ViewGroup) activity.getWindow().getDecorView();
        contentViewRoot.addView(floatingRecordIcon, UIDevice.dip2px(activity, 88), UIDevice.dip2px(activity, 88));
        floatingRecordIcon.setVisibility(View.GONE);
    }

    /* used to mark whether is single click on the voice button */
    private boolean buttonClicked = false;

    /**
     * True collapses the text layout to 1x1 px, keeps it visible, and sets the tinted icon; it
     * arms the 3 s revert only when a single tap led here. False cancels that revert, restores
     * full width with the end margin, and sets the neutral icon.
     */
    private void setRecordingState(boolean isClicked) {
        Log.d(TAG, "onTextOrVoiceButtonClicked isClicked = " + isClicked);

        if (voiceButton != null) {
            buttonClicked = isClicked;
            if (!isClicked) {
                timerHandler.removeMessages(RECORDING_DOUBLE_TOUCHED_TIMEOUT);
                sendTextLayout.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                lps.setMarginEnd(activity.getResources().getDimensionPixelSize(R.dimen.flow_input_box_margin_right));

                sendTextLayout.setLayoutParams(lps);

                updateVoiceButtonIcon(RECORDING_LOW_VERSION);
            } else {
                sendTextLayout.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(1, 1);
                sendTextLayout.setLayoutParams(lps);

                updateVoiceButtonIcon(RECORDING_LOW_VERSION_LOCK);
                if (singleTapHandled) {
                    // If no long press or double tap follows within 3 s, the handler goes back to
                    // text mode.
                    timerHandler.sendEmptyMessageDelayed(RECORDING_DOUBLE_TOUCHED_TIMEOUT, 3000);
                }
            }

        }
    }

    /**
     * The zero-duration animator sets x at once. For example, x 800 with a distance of 40 moves
     * the layout to 760.
     */
    private void slideVoiceLayout(float distance) {
        float moveX = this.voiceRecordLayout.getX() - distance;

        ObjectAnimator slide = ObjectAnimator.ofFloat(voiceRecordLayout, "x",
                voiceRecordLayout.getX(), moveX);
        AnimatorSet as = new AnimatorSet();
        as.playTogether(slide);
        as.setDuration(0);
        as.start();
    }

    /**
     * The recorder is stopped and the file kept before sendRecordedVoice reads its duration.
     * recording is cleared first, so a short clip that sendRecordedVoice discards through
     * cancelRecording ends with all flags cleared.
     */
    private void finishRecording() {
        if (listener != null) {
            listener.onStopRecording();
        }

        AudioRecorder.getInstance().stop(false);

        if (Build.VERSION.SDK_INT != 26) {
            AndroidUtils.lockScreenRotation(false, activity);
        }

        recording = false;
        sendRecordedVoice();

        setRecordingVisible(false);
        blinkAnimation.cancel();
        recordingNext();
    }

    /**
     * Discards the file and clears all three flags, so recordingNext cannot restart. The listener
     * hears onDiscardRecording only after the UI is back in text mode.
     */
    private void cancelRecording() {

        AudioRecorder.getInstance().stop(/*discard*/true);

        if (Build.VERSION.SDK_INT != 26) {
            AndroidUtils.lockScreenRotation(false, activity);
        }

        recording = false;
        holdingVoice = false;
        recordLocked = false;

        setRecordingState(false);
        setRecordingVisible(false);

        blinkAnimation.cancel();

        if (listener != null) {
            listener.onDiscardRecording();
        }
    }


    /**
     * Centres the icon over the voice button. For example, a button at (900, 1700) of size 120x120
     * has its centre at (960, 1760), and an icon 264 px wide gets the translation (828, 1628).
     */
    private void updateFloatingIconPosition() {
        voiceButton.getLocationInWindow(location);
        int iconCenterX = location[0] + voiceButton.getWidth() / 2;
        int iconCenterY = location[1] + voiceButton.getHeight() / 2;

        Log.i(TAG, "centerX: " + iconCenterX + "centerY: " + iconCenterY);

        float x = iconCenterX - floatingRecordIcon.getWidth() / 2.0f;
        float y = iconCenterY - floatingRecordIcon.getHeight() / 2.0f;

        floatingRecordIcon.setTranslationX(x);
        floatingRecordIcon.setTranslationY(y);
    }

    private void resetVoiceButton() {
        // Moves each view back by its offset from the captured resting X, so both end at
        // voiceButtonX and voiceLayoutX, with the button still clamped to the screen.
        moveVoiceViews(voiceButton.getX() - voiceButtonX, voiceRecordLayout.getX() - voiceLayoutX);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(voiceButton, "scaleX", 1f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(voiceButton, "scaleY", 1f, 1.0f);
        AnimatorSet as = new AnimatorSet();
        as.playTogether(scaleX, scaleY);
        as.setDuration(500);
        as.start();

        // reset the position of floating icon
        updateFloatingIconPosition();
        floatingRecordIcon.setVisibility(View.GONE);
    }

    /**
     * The button and layout move by the same distance, and the floating icon is moved and shown
     * again after each step.
     */
    private void moveVoiceButton(float distance) {
        moveVoiceViews(distance, distance);

        // here need to set the position of floating icon
        updateFloatingIconPosition();
        floatingRecordIcon.setVisibility(View.VISIBLE);
    }

    /**
     * The button is clamped to the range 0 to screen width minus button width, while the layout is
     * not clamped. For example, with a width of 1080 and a button of 120, x 50 minus 80 gives -30,
     * which becomes 0, and 1000 minus -20 gives 1020, which becomes 960.
     */
    private void moveVoiceViews(float distanceB, float distanceL) {
        float moveX = 0;
        if (voiceButton.getX() - distanceB < 0) {
            moveX = 0f;
        } else if (voiceButton.getX() - distanceB > UIDevice.getScreenSize(activity).width - voiceButton.getWidth()) {
            moveX = UIDevice.getScreenSize(activity).width - voiceButton.getWidth();
        } else {
            moveX = voiceButton.getX() - distanceB;
        }

        float moveLX = voiceRecordLayout.getX() - distanceL;

        ObjectAnimator slideL = ObjectAnimator.ofFloat(voiceRecordLayout, "x",
                voiceRecordLayout.getX(), moveLX);

        ObjectAnimator slideB = ObjectAnimator.ofFloat(voiceButton, "x",
                voiceButton.getX(), moveX);

        AnimatorSet as = new AnimatorSet();
        as.playTogether(slideB, slideL);
        as.setDuration(0);
        as.start();
    }

    /**
     * The hold hint and the record layout replace each other, so only one of them is visible.
     */
    private void setRecordingVisible(boolean show) {
        if (show) {
            holdInfoText.setVisibility(View.GONE);
            voiceRecordLayout.setVisibility(View.VISIBLE);
        } else {
            holdInfoText.setVisibility(View.VISIBLE);
            voiceRecordLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Both LOW_VERSION codes give the same look: the record icon with no background and the brand
     * tint. RECORDING_OK adds the branded circle, RECORDING_LOCKED shows the stop icon untinted,
     * and other values change nothing.
     */
    private void updateVoiceButtonIcon(int state) {
        if (voiceButton == null) {
            return;
        }

        switch (state) {
            case RECORDING_OK:
                voiceButton.setImageResource(R.drawable.chat_action_record);
                Drawable backgroundDrawable = activity.getResources().getDrawable(R.drawable.blue_circle_bg);
                backgroundDrawable.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                voiceButton.setBackgroundDrawable(backgroundDrawable);
                voiceButton.setColorFilter(OrgBranding.getInstance().getBrandingForegroundColorFilter());
                break;
            case RECORDING_LOCKED:
                voiceButton.setImageResource(R.drawable.chat_record_stop);
                voiceButton.setBackgroundDrawable(null);
                voiceButton.setColorFilter(null);
                break;
            case RECORDING_LOW_VERSION:
            case RECORDING_LOW_VERSION_LOCK:
                voiceButton.setBackgroundDrawable(null);
                voiceButton.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                voiceButton.setImageResource(R.drawable.chat_action_record);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the duration in milliseconds from the file. Any Throwable closes the stream, releases
     * the retriever and returns without sending or discarding.
     */
    private void sendRecordedVoice() {
        String path = AudioRecorder.getInstance().getRecordAbsPath();

        if (TextUtils.isEmpty(path)) {
            return;
        }

        if (activity == null) {
            return;
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        FileInputStream inputStream = null;
        long duration = 0;
        // Check the audio content
        try {
            inputStream = new FileInputStream(path);
            retriever.setDataSource(inputStream.getFD());
            String audioLen = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!StringUtils.isEmpty(audioLen)) {
                duration = Long.parseLong(audioLen);
            }
        } catch (Throwable e) {
            Log.e(TAG, "uploadRecording()", e);
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                retriever.release();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return;
        }

        try {
            // inputStream is non-null here, because the only way to reach this line is that its
            // constructor succeeded.
            inputStream.close();
            retriever.release();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // The clip must last more than 0.8 s. For example, "750" gives 0.75 and is discarded
        // through cancelRecording, while "1200" gives 1.2 and is sent with a duration of 1200. A
        // missing duration key leaves 0 and the clip is discarded.
        double time = duration / 1000.0;
        if (time > 0.8) {
            if (listener != null) {
                listener.onSendVoice(path, duration);
            }

        } else {
            cancelRecording();
        }
    }

    /**
     * Creates a new file path each time; a null path is only logged, and the listener still
     * receives it before recording starts.
     */
    private void prepareRecording() {
        AudioRecorder.getInstance().createFilePath();
        String path = AudioRecorder.getInstance().getRecordAbsPath();
        if (path == null) {
            Log.e(TAG, "getRecordAbsPath() returns null");
        }

        setRecordingVisible(true);

        if (listener != null) {
            listener.onCreateAudioFeed(path);
        }

        startRecording();
    }


    private void startBlinkAnimation() {
        // Fades the indicator from opaque to clear in 700 ms and back again forever, so one full
        // pulse takes 1.4 s.
        blinkAnimation = new AlphaAnimation(1, 0);
        blinkAnimation.setDuration(700);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        recordIndicator.startAnimation(blinkAnimation);
    }

    /**
     * Zero means the first timer tick has not stamped the start yet.
     */
    private long recordStartTime = 0;

    /**
     * Recording stops once 59,800 ms have passed, 200 ms before this cap.
     */
    private static final long MAX_RECORD_TIME = 60 * 1000;

    /**
     * RECORDING_TIMER equals the literal 0 used with sendEmptyMessage, removeMessages and
     * obtainMessage.
     */
    private static final int RECORDING_TIMER = 0;
    private static final int RECORDING_TOUCHED_TIMEOUT = 4;
    private static final int RECORDING_DOUBLE_TOUCHED_TIMEOUT = 3;

    /**
     * Icon states, compared only in updateVoiceButtonIcon.
     */
    private static final int RECORDING_OK = 103;
    private static final int RECORDING_LOCKED = 104;
    private static final int RECORDING_LOW_VERSION = 101;
    private static final int RECORDING_LOW_VERSION_LOCK = 102;

    /**
     * A Handler built without arguments binds to the Looper of the thread that creates this
     * instance, so Builder must run on a thread with a Looper, normally the UI thread.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RECORDING_DOUBLE_TOUCHED_TIMEOUT:
                    // Clears all flags and goes back to text mode when the 3 s window ends without
                    // a long press or double tap.
                    timerHandler.removeMessages(RECORDING_DOUBLE_TOUCHED_TIMEOUT);

                    holdingVoice = false;
                    recordLocked = false;
                    singleTapHandled = false;

                    if (!holdingVoice && !recordLocked) {
                        setRecordingState(false);
                    }
                    break;

                case RECORDING_TIMER:
                    long millis = System.currentTimeMillis();
                    if (recordStartTime == 0) {
                        recordStartTime = millis;
                    }
                    // For example, an elapsed time of 42,500 ms shows as "0:42". Formatting in UTC
                    // keeps the time zone out of the label, and ticks stop being posted once
                    // recording is false.
                    long time = millis - recordStartTime;
                    if (time >= MAX_RECORD_TIME - 200) { // because the 200ms is
                        // the send delay time,
                        // so we need calc the
                        // value in advance
                        finishRecording();
                    } else {
                        if (recording) {
                            if (timerText != null) {
                                timerText.setText(DateFormatUtils.formatUTC(time, "m:ss"));
                            }
                            Message timerMessage = obtainMessage(0);
                            this.sendMessageDelayed(timerMessage, 200);
                        }
                    }
                    break;

                case RECORDING_TOUCHED_TIMEOUT:
                    // Runs 300 ms after a held button is released. It does nothing if a lock was
                    // set in the meantime; otherwise it stops, sends and goes back to text mode.
                    timerHandler.removeMessages(RECORDING_TOUCHED_TIMEOUT);

                    if (recordLocked) {
                        return;
                    }

                    holdingVoice = false;
                    recordLocked = false;
                    singleTapHandled = false;

                    if (recording) {
                        finishRecording();
                    }

                    setRecordingState(false);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The return value of onCheckAudioRecordPermission gates both long press and double tap.
     * onCreateAudioFeed gets the path, which may be null, before recording starts, and onSendVoice
     * gets a duration in milliseconds above 800.
     */
    public interface OnInputBoxListener {
        void onAddButtonClicked(View view);

        void onSendText(String text);

        void onSendVoice(String path, long duration);

        void onStartRecording();

        void onStopRecording();

        void onCreateAudioFeed(String path);

        void onDiscardRecording();

        boolean onCheckAudioRecordPermission();

        void hideBottomPanel();
    }

    /**
     * With no listener there is no permission, so recording never starts.
     */
    private boolean checkRecordPermission() {
        if (listener != null) {
            return listener.onCheckAudioRecordPermission();
        }
        return false;
    }

    /**
     * The add button shows only when the caller asks for it and it is enabled.
     */
    private void setAddButtonVisible(boolean visible) {
        if (visible && addButtonEnabled) {
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
        }
    }

    /**
     * The voice button shows only when both flags are true, whatever the current text. The send
     * button is then worked out with the same rule as the text watcher.
     */
    private void updateVoiceButtonVisibility(boolean enabled) {
        if (enabled && voiceButtonEnabled) {
            voiceButton.setVisibility(View.VISIBLE);
        } else {
            voiceButton.setVisibility(View.GONE);
        }
        boolean hasText = !TextUtils.isEmpty(inputEditText.getText());
        boolean isVoice = !(voiceButtonEnabled && !hasText);
        showSendButton(isVoice);
    }
}
