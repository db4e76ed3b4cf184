/*
 * Holds the bubble tag being edited and turns style-panel events into changes of that tag, each
 * followed by refreshUI, which redraws the text field from the tag's font, size and colour. Height
 * changes of the root layout are read as the keyboard opening or closing and passed to the
 * subclass's two keyboard hooks. A finished recording replaces the audio path and prepares a fresh
 * player for it, which is released again on destroy.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.view.View;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.pageview.widget.OutlinedEditText;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.pageview.annotation.widget.TextStyleSelectView;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.io.IOException;

/**
 * Base of the bubble-tag editor: keeps the tag being edited, its text field and style panel,
 * its voice recording and the player of that recording; applies the text style picked in the
 * style panel to the tag and the field; tells the subclass when the keyboard comes and goes
 * (the root shrinking or growing). Its bar has Cancel (R.id.btn_left_text) and Done
 * (R.id.btn_right_text), whose clicks go to the subclass.
 */
public abstract class AbsVoiceEditFragment extends Fragment implements ResizeLinearLayout.OnResizeListener,
        AudioRecorderPanel.OnEventListener, TextStyleSelectView.TextStyleListener, SimpleBarConfigurationFactory {
    private static final String TAG = "AbsVoiceEditFragment";
    private static final float FONT_SIZE_STEP = 2f;
    private static final float DEFAULT_FONT_SIZE = 16f;

    protected BubbleTagData mBubbleTagData = new BubbleTagData(false);
    protected String mAudioFilePath;
    protected OutlinedEditText mEdtText;
    protected TextStyleSelectView mTextPanel;
    protected AudioRecorderPanel mAudioRecPanel;
    /**
     * Null while there is no prepared recording; initAudioStatus and releaseAudioPlayer are the
     * only places that set it.
     */
    private MediaPlayer player;

    /** @return the string id of the editor's title */
    protected abstract int getTitle();

    protected abstract void onKeyboardShown();

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRoot) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.showLeftButtonAsNormal(R.string.Cancel);
                actionBar.showRightButtonAsNormal(R.string.Done);
                actionBar.setTitle(getTitle());
            }
        };
    }

    protected abstract void onKeyBoardHidden();

    @Override
    public void onResize(int w, int h, int oldw, int oldh) {
        // oldh is 0 on the first layout pass, and equal heights mean only the width changed;
        // neither is a keyboard change.
        if (oldh == 0 || h == oldh) {
            return;
        }
        // E.g. a root going from 1200 to 700 pixels high means the keyboard took the space; going
        // back to 1200 means it closed.
        if (h < oldh) {
            onKeyboardShown();
        } else {
            onKeyBoardHidden();
        }
    }

    @Override
    public void onRecordFinished(String path) {
        mAudioFilePath = path;
        initAudioStatus();
    }

    /** Gets the recorded voice ready to play back. */
    protected void initAudioStatus() {
        // Any earlier player is released first, so a new recording never leaves the old one held;
        // with no path the editor ends with no player.
        releaseAudioPlayer();
        if (mAudioFilePath == null) {
            return;
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(mAudioFilePath);
            player.prepare();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "initAudioStatus: {}", e.toString());
            releaseAudioPlayer();
        }
    }

    protected void releaseAudioPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** Shows the tag's text style on the text field. */
    protected void refreshUI() {
        // Runs from every style callback, possibly before the activity or text field exist, hence
        // the two null checks.
        if (getActivity() != null) {
            getActivity().setTitle(getTitle());
        }
        if (mEdtText == null) {
            return;
        }
        int style = (mBubbleTagData.mIsFontBold ? android.graphics.Typeface.BOLD : 0)
                | (mBubbleTagData.mIsFontItalic ? android.graphics.Typeface.ITALIC : 0);
        mEdtText.setTypeface(android.graphics.Typeface.create(mBubbleTagData.mFontName, style));
        // Zero size and zero colour mean unset: the field then keeps its own size or colour
        // instead of being set to 0.
        if (mBubbleTagData.mFontSize > 0) {
            mEdtText.setTextSize(mBubbleTagData.mFontSize);
        }
        if (mBubbleTagData.mFontColor != 0) {
            mEdtText.setTextColor(mBubbleTagData.mFontColor);
        }
    }

    @Override
    public void onFont(String fontName) {
        mBubbleTagData.mFontName = fontName;
        refreshUI();
    }

    @Override
    public void onFontBold(boolean bold) {
        mBubbleTagData.mIsFontBold = bold;
        refreshUI();
    }

    @Override
    public void onFontItalic(boolean italic) {
        mBubbleTagData.mIsFontItalic = italic;
        refreshUI();
    }

    @Override
    public void onFontColor(int color) {
        mBubbleTagData.mFontColor = color;
        refreshUI();
    }

    @Override
    public void onOutlineColor(int outlineColor) {
        mBubbleTagData.mOutlineColor = outlineColor;
        refreshUI();
    }

    @Override
    public void onAlign(String align) {
        mBubbleTagData.mAlign = align;
        refreshUI();
    }

    @Override
    public void onTextEditDone() {
        onKeyBoardHidden();
    }

    @Override
    public void onFontSizeSmaller() {
        // With no size yet the step starts from 16, giving 14; a size of 2 would drop to 0, so it
        // stays at 2 and the text never shrinks away.
        float size = fontSize() - FONT_SIZE_STEP;
        if (size > 0) {
            mBubbleTagData.mFontSize = size;
        }
        refreshUI();
    }

    @Override
    public void onFontSizeBigger() {
        // Same base: an unset size becomes 18 and a size of 18 becomes 20; there is no upper
        // bound.
        mBubbleTagData.mFontSize = fontSize() + FONT_SIZE_STEP;
        refreshUI();
    }

    private float fontSize() {
        return mBubbleTagData.mFontSize > 0 ? mBubbleTagData.mFontSize : DEFAULT_FONT_SIZE;
    }

    @Override
    public void onDestroy() {
        releaseAudioPlayer();
        super.onDestroy();
    }
}
