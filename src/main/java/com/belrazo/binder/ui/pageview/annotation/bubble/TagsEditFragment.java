/*
 * Edits one bubble tag annotation, either a text tag or a voice tag, and hands the result back to
 * the hosting activity. onCreate unpacks the incoming BubbleTagData, and onViewCreated fills a
 * ViewPager with five bubble-type pages, opening on the stored type and side. The side buttons
 * rewrite the side of every pager item and refresh the adapter, which recreates any page showing
 * the old side. Submitting builds a new BubbleTagData from the current page's type, the side, the
 * copied text style and the typed text or recorded voice path, then finishes the activity with
 * RESULT_OK.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.pageview.widget.OutlinedEditText;
import com.belrazo.binder.ui.pageview.annotation.widget.TextStyleSelectView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TagsEditFragment extends AbsVoiceEditFragment implements View.OnClickListener {

    private static final String TAG =
            TagsEditFragment.class.getSimpleName();

    private ResizeLinearLayout rootLayout;
    private ViewPager viewPager;
    private ImageButton leftButton;
    private ImageButton rightButton;
    /**
     * Built in onViewCreated, so methods that touch it (applyBubbleSide, submitResult) are only
     * valid after the view exists.
     */
    private BubbleTypesPagerAdapter pagerAdapter;
    private FrameLayout bubbleTypesContainer;

    // First row: bubble pointing left, second row: flipped bubble; columns are indexed by bubble type
    public static final int VOICE_TAG_RES_ARRAY[][] = {
            {R.drawable.voice_tag_voice, R.drawable.good_tag_voice,
                    R.drawable.warning_tag_voice, R.drawable.question_tag_voice,
                    R.drawable.like_tag_voice},
            {R.drawable.voice_tag_voice_right, R.drawable.good_tag_voice_right,
                    R.drawable.warning_tag_voice_right, R.drawable.question_tag_voice_right,
                    R.drawable.like_tag_voice_right}
    };
    /**
     * Same layout as the voice table: row 0 is the unflipped bubble, row 1 the flipped one, and
     * the five columns match pager type indices 0 to 4.
     */
    public static final int TEXT_TAG_RES_ARRAY[][] = {
            {R.drawable.text_tag_text, R.drawable.good_tag_text,
                    R.drawable.warning_tag_text, R.drawable.question_tag_text,
                    R.drawable.like_tag_text},
            {R.drawable.text_tag_text_right, R.drawable.good_tag_text_right,
                    R.drawable.warning_tag_text_right, R.drawable.question_tag_text_right,
                    R.drawable.like_tag_text_right}
    };

    /**
     * Initial text of a text tag, copied into the edit field once the view is built; it stays null
     * for voice tags.
     */
    private String text;
    private boolean isVoice = false;
    /**
     * Type index the pager opens on, and also the column used in the drawable tables.
     */
    private int typeIndex = 0;
    /**
     * True means the flipped bubble, which is row 1 of both tables and items with left set to
     * false.
     */
    private boolean isFlip = false;
    private View rootView;


    /**
     * Mutable pager entry; applyBubbleSide changes left in place on every item rather than
     * replacing the list.
     */
    private class BubbleTypeItem {
        public int typeIndex;
        public boolean left;

        public BubbleTypeItem(int index, boolean left) {
            this.typeIndex = index;
            this.left = left;
        }
    }

    /**
     * One pager page that shows a single bubble drawable, chosen entirely from its arguments
     * bundle.
     */
    public static class MXBubbleTypeFragment extends Fragment {
        private boolean bubbleLeft;
        private boolean voice;
        private int typeIndex;
        private ImageView imageView = null;

        /**
         * With no arguments the fields keep their defaults, so the page shows the text table's
         * flipped bubble of type 0.
         */
        private void loadArguments() {
            final Bundle args = getArguments();
            if (args == null) {
                return;
            }
            typeIndex = args.getInt("BUBBLE_TYPE_INDEX");
            bubbleLeft = args.getBoolean("BUBBLE_TYPE_IS_LEFT");
            voice = args.getBoolean("FRAGMENT_TYPE");
        }

        /**
         * left selects row 0 and otherwise row 1; for example, a text page with resIndex 3 and
         * left false shows TEXT_TAG_RES_ARRAY[1][3].
         */
        private void updateImage(int resIndex, boolean left) {
            int resId = 0;
            int leftIndex = left ? 0 : 1;
            // Display Voice Bubble Item
            if (voice) {
                resId = VOICE_TAG_RES_ARRAY[leftIndex][resIndex];
            } else {
                // Display Text Bubble Tag
                resId = TEXT_TAG_RES_ARRAY[leftIndex][resIndex];
            }

            imageView.setImageResource(resId);
        }

        public MXBubbleTypeFragment() {
        }

        public boolean isLeft() {
            return bubbleLeft;
        }

        public int getTypeIndex() {
            return typeIndex;
        }

        public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                 final Bundle savedInstanceState) {
            imageView = new ImageView(getActivity());
            return imageView;
        }

        /**
         * The image is only set after onCreateView has created imageView, because updateImage
         * writes to it directly.
         */
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            if (imageView != null) {
                loadArguments();
                updateImage(typeIndex, bubbleLeft);
            }
        }
    }

    /**
     * Serves one MXBubbleTypeFragment per BubbleTypeItem and tracks the page currently shown,
     * which submitResult reads.
     */
    public class BubbleTypesPagerAdapter extends FragmentStatePagerAdapter {
        List<BubbleTypeItem> items = null;
        final TagsEditFragment owner;

        public BubbleTypesPagerAdapter(FragmentManager fm) {
            super(fm);
            owner = TagsEditFragment.this;
        }

        public void setItems(List<BubbleTypeItem> items) {
            this.items = items;
        }

        public void updateItems() {
            notifyDataSetChanged();
        }

        public List<BubbleTypeItem> getItems() {
            return items;
        }

        /**
         * Last page passed to setPrimaryItem, that is, the page the pager currently shows.
         */
        private Fragment primaryItem;

        @Override
        public Fragment getItem(int position) {
            BubbleTypeItem item = items.get(position);
            // Whether the page is voice or text comes from the owning fragment's current isVoice,
            // not from the item.
            return newFragment(item.typeIndex, item.left, owner.isVoice);
        }

        /**
         * Looks up the item by the fragment's type index, which only works because item i holds
         * type index i. A page whose side no longer matches its item returns POSITION_NONE, so the
         * pager destroys it and getItem builds it again with the new drawable.
         */
        @Override
        public int getItemPosition(Object object) {
            if (items == null) {
                return POSITION_NONE;
            }
            MXBubbleTypeFragment f = (MXBubbleTypeFragment) object;
            BubbleTypeItem item = items.get(f.getTypeIndex());
            if (f.isLeft() == item.left) {
                return POSITION_UNCHANGED;
            }
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        /**
         * Only records the page; submitResult casts it to MXBubbleTypeFragment to read the
         * selected type.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            primaryItem = (Fragment) object;
        }

        public Fragment getPrimaryItem() {
            return primaryItem;
        }

        /**
         * The bundle keys written here are the ones loadArguments reads back.
         */
        public MXBubbleTypeFragment newFragment(int index, boolean left, boolean isVoice) {
            Log.d(TAG, "newInstance mIndex=" + index + " mIsLeft=" + left);
            MXBubbleTypeFragment fragment = new MXBubbleTypeFragment();
            Bundle args = new Bundle();
            args.putBoolean("BUBBLE_TYPE_IS_LEFT", left);
            args.putInt("BUBBLE_TYPE_INDEX", index);
            args.putBoolean("FRAGMENT_TYPE", isVoice);
            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * Finishes the activity without setting a result.
     */
    private void cancelEdit() {
        dismiss();
        releaseAudioPlayer();
    }

    /**
     * A voice tag with no recording returns early, so the screen stays open and nothing is
     * reported.
     */
    private void submitResult() {
        if (isVoice && mAudioFilePath == null) {
            Log.w(TAG, "onTextEditDone, don't have voice");
            return;
        }
        releaseAudioPlayer();
        BubbleTagData data = new BubbleTagData(false);
        // The bubble type is taken from the page on screen, not from the typeIndex the screen
        // opened with.
        MXBubbleTypeFragment fragment = (MXBubbleTypeFragment) pagerAdapter.getPrimaryItem();
        int textTagResIndex = fragment.getTypeIndex();
        data.mIsFlip = isFlip;
        data.mIsVoice = isVoice;
        data.mResIndex = textTagResIndex;

        // Copy the text style of the edited tag
        data.mIsFontBold = mBubbleTagData.mIsFontBold;
        data.mIsFontItalic = mBubbleTagData.mIsFontItalic;
        data.mFontSize = mBubbleTagData.mFontSize;
        data.mFontColor = mBubbleTagData.mFontColor;
        data.mOutlineColor = mBubbleTagData.mOutlineColor;
        data.mFontName = mBubbleTagData.mFontName;
        data.mAlign = mBubbleTagData.mAlign;

        // Save text or voice
        if (!isVoice) {
            Editable te = mEdtText.getText();
            data.mTextString = te.toString();
            // Example: flipped text tag on type 2 gives TEXT_TAG_RES_ARRAY[1][2], the
            // warning_tag_text_right drawable.
            data.mResId = TEXT_TAG_RES_ARRAY[isFlip ? 1 : 0][textTagResIndex];
        } else {
            data.mResId = VOICE_TAG_RES_ARRAY[isFlip ? 1 : 0][textTagResIndex];
            data.mVoicePath = mAudioFilePath;
        }

        // The data travels under the same "BubbleTagData" key that onCreate reads it from.
        Intent intent = new Intent();
        intent.putExtra("BubbleTagData", data);
        getActivity().setResult(Activity.RESULT_OK, intent);
        dismiss();

    }

    /**
     * Called for btn_left: marks leftButton selected, clears isFlip and sets every item's left to
     * true, giving row 0 drawables.
     */
    private void selectRightTab() {
        leftButton.setSelected(true);
        rightButton.setSelected(false);
        applyBubbleSide(true);
    }

    /**
     * Called for btn_right: marks rightButton selected, sets isFlip and sets every item's left to
     * false, giving row 1 drawables.
     */
    private void selectLeftTab() {
        leftButton.setSelected(false);
        rightButton.setSelected(true);
        applyBubbleSide(false);
    }

    private void applyBubbleSide(boolean isLeftSide) {
        if (pagerAdapter.getItems() == null) {
            return;
        }
        // isFlip and every item's left are always set as opposites, which keeps submitResult's
        // table row in line with the pages shown.
        isFlip = !isLeftSide;
        for (BubbleTypeItem item : pagerAdapter.getItems()) {
            item.left = isLeftSide;
        }
        // notifyDataSetChanged makes the pager call getItemPosition for each live page and rebuild
        // the pages whose side changed.
        pagerAdapter.updateItems();
    }

    @Override
    protected int getTitle() {
        if (!isVoice) {
            return R.string.Text_Tag;
        } else {
            return R.string.Voice_Tag;
        }
    }

    /**
     * While the keyboard is up, the text style panel takes the place of the bubble type picker;
     * onKeyBoardHidden swaps them back.
     */
    @Override
    protected void onKeyboardShown() {
        ((LinearLayout) mTextPanel).setVisibility(View.VISIBLE);
        if (bubbleTypesContainer != null) {
            bubbleTypesContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onKeyBoardHidden() {
        ((LinearLayout) mTextPanel).setVisibility(View.GONE);
        if (bubbleTypesContainer != null) {
            bubbleTypesContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The arguments are expected to hold a "BubbleTagData" parcelable; it is used without a null
     * check and is kept as mBubbleTagData, the source of the copied text style.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            BubbleTagData data = args.getParcelable("BubbleTagData");
            mBubbleTagData = data;
            isVoice = data.mIsVoice;
            typeIndex = data.mResIndex;
            isFlip = data.mIsFlip;
            if (isVoice) {
                mAudioFilePath = data.mVoicePath;
            } else {
                text = data.mTextString;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Looks up the views and, for voice tags, shows the recorder panel and hides the text field;
     * pager items are set up later in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tag_edit, container, false);
        rootLayout = (ResizeLinearLayout) rootView.findViewById(R.id.rll_root);
        if (rootLayout != null) {
            // Registers this fragment for size changes of the root layout.
            rootLayout.setOnResizeListener(this);
        }
        bubbleTypesContainer = (FrameLayout) rootView.findViewById(R.id.fl_bubble_types);
        mAudioRecPanel = (AudioRecorderPanel) rootView.findViewById(R.id.audio_rec_panel);
        if (mAudioRecPanel != null) {
            mAudioRecPanel.setOnEventListener(this);
            mAudioRecPanel.setVisibility(isVoice ? View.VISIBLE : View.GONE);
        }

        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        mEdtText = (OutlinedEditText) rootView.findViewById(R.id.edt_tag_text);
        if (mEdtText != null) {
            if (isVoice) {
                mEdtText.setVisibility(View.GONE);
            }
        }
        mTextPanel = (TextStyleSelectView) rootView.findViewById(R.id.textPanel);
        // mTextPanel is used without a null check, so the layout must contain R.id.textPanel.
        mTextPanel.setListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        leftButton = (ImageButton) view.findViewById(R.id.btn_left);
        if (leftButton != null) {
            leftButton.setOnClickListener(this);
            leftButton.setSelected(true);
        }
        rightButton = (ImageButton) view.findViewById(R.id.btn_right);
        if (rightButton != null) {
            rightButton.setOnClickListener(this);
        }
        // Five items, one per column of the drawable tables; their left values are placed just
        // after by selectLeftTab or selectRightTab.
        List<BubbleTypeItem> items = new ArrayList<>();
        items.add(new BubbleTypeItem(0, false));
        items.add(new BubbleTypeItem(1, false));
        items.add(new BubbleTypeItem(2, false));
        items.add(new BubbleTypeItem(3, false));
        items.add(new BubbleTypeItem(4, false));
        pagerAdapter = new BubbleTypesPagerAdapter(getFragmentManager());
        pagerAdapter.setItems(items);

        viewPager.setAdapter(pagerAdapter);

        // Set before choosing the side; the side change then refreshes whichever pages exist.
        viewPager.setCurrentItem(typeIndex);
        if (isFlip) {// left
            selectLeftTab();
        } else {
            selectRightTab();
        }
        // init voice recorder
        if (isVoice) {
            initAudioStatus();
        } else {
            // Only text tags get their initial text back; voice tags start the recorder state
            // instead.
            if (this.text != null) {
                mEdtText.setText(this.text);
            }
        }
        refreshUI();
    }


    /**
     * Focuses the text field and opens the soft keyboard after 500 ms; if the fragment has lost
     * its activity in that time, the keyboard is not shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mEdtText != null) {
            mEdtText.requestFocus();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    InputMethodManager inputManager = (InputMethodManager) activity.
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(mEdtText, 0);
                }
            }, 500);
        }
    }

    /**
     * The btn_left_text and btn_right_text ids cancel or submit, and the two side buttons switch
     * the bubble side.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_left_text) {
            cancelEdit();
        } else if (id == R.id.btn_right_text) {
            submitResult();
        } else if (id == R.id.btn_left) {
            selectRightTab();
        } else if (id == R.id.btn_right) {
            selectLeftTab();
        }
    }


    /**
     * Both cancel and submit end by finishing the hosting activity, so whatever setResult put
     * there is what the caller gets.
     */
    protected void dismiss() {
        getActivity().finish();
    }
}
