/*
 * Holds the settings for a chat fragment as private fields, each with a default set at declaration
 * and a plain getter and setter: feature switches, colors, expiry times in milliseconds, an
 * annotation tool bitmask, tab icons and extra add-file entries. Setters store values without
 * validation or links between fields, so they can be called in any order, and
 * ChatController.setChatConfig accepts the finished object. The map type differs: setMapType
 * forwards it to a new ChatConfigHelper instead of keeping it here. Nested types supply the map
 * and input layout enums, the annotation bit flags and the AddFileEntry value type used in the
 * extra add-file list.
 */
package com.belrazo.sdk.chat.controller;

import android.view.View;

import com.belrazo.sdk.chat.impl.ChatConfigHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class for configurations of the ChatFragment
 */
public class ChatConfig {

    /**
     * Invalid color and it is used for no overriding the UI default configuration.
     */
    public static final int INVALID_COLOR = 0;

    /**
     * Types of Map used in the Location Message.
     */
    public enum MapType {
        /**
         * Within this class these constants are only used by setMapType, which hands the chosen
         * value to ChatConfigHelper rather than storing it.
         */
        GOOGLE_MAP,
        TENCENT_MAP,
    }

    /**
     * Types of annotation tools.
     */
    public interface AnnotationToolConfig {
        /**
         * Non of annotation tool
         */
        int NONE = 0;

        /**
         * The pen tool
         */
        int PEN = 1 << 1;

        /**
         * The Text tool
         */
        int TEXT = 1 << 2;

        /**
         * The rectangle tool
         */
        int RECTANGLE = 1 << 3;

        /**
         * The arrow tool
         */
        int ARROW = 1 << 4;

        /**
         * The eraser tool
         */
        int ERASER = 1 << 5;

        /**
         * The highlight pen tool
         */
        int HIGHLIGHT_PEN = 1 << 6;

        /**
         * The speech bubbles tool
         */
        int SPEECH_BUBBLES = 1 << 7;

        /**
         * The image tool
         */
        int IMAGE = 1 << 8;

        /**
         * The oval tool
         */
        int OVAL = 1 << 9;

        /**
         * The line tool
         */
        int LINE = 1 << 10;

        /**
         * The select tool
         */
        int SELECT_TOOL = 1 << 11;

        /**
         * All of the annotation tools
         */
        int ALL = ~0x00;
    }

    /**
     * Define the chat input layout type
     */
    public enum InputLayout {
        /**
         * New chat input layout style, which use new user interface.
         */
        STYLE_DEFAULT,
        /**
         * Classic chat input layout style, which use classic user interface.
         */
        STYLE_CLASSIC,
    }

    /**
     * The item in the add file list
     */
    public static class AddFileEntry {
        /**
         * The drawable resource id for the icon of this item
         */
        private int iconDrawableRes;
        /**
         * The string resource id for the label of this item
         */
        private int labelStringRes;
        /**
         * The click listener for this item
         */
        private View.OnClickListener onClickListener;

        /**
         * Entries are mutable holders whose ids start at 0 and whose listener starts at null;
         * nothing here checks that the ids refer to real resources.
         */
        public int getIconDrawableRes() {
            return iconDrawableRes;
        }

        public void setIconDrawableRes(int iconDrawableRes) {
            this.iconDrawableRes = iconDrawableRes;
        }

        public int getLabelStringRes() {
            return labelStringRes;
        }

        public void setLabelStringRes(int labelStringRes) {
            this.labelStringRes = labelStringRes;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        /**
         * Set the listener before placing the entry in a hash-based collection: equals and
         * hashCode both read it, so changing it afterwards changes the entry's hash and it can no
         * longer be found.
         */
        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        /**
         * Two entries are equal when both ids match and they hold the very same listener instance;
         * two separately created listeners with identical code compare unequal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;

            // The check is for the exact class, so an instance of a subclass of AddFileEntry is
            // never equal to a plain AddFileEntry.
            if (o == null || AddFileEntry.class != o.getClass())
                return false;

            AddFileEntry that = (AddFileEntry) o;
            return this.getIconDrawableRes() == that.getIconDrawableRes()
                    && this.getLabelStringRes() == that.getLabelStringRes()
                    && this.getOnClickListener() == that.getOnClickListener();
        }

        @Override
        public int hashCode() {
            // Worked example: icon 5 and label 7 give 5 * 31 + 7 = 162, then 162 * 31 plus the
            // listener's identity hash; int overflow simply wraps.
            int result = getIconDrawableRes();
            result = 31 * result + getLabelStringRes();
            // identityHashCode matches the == test in equals, so equal entries always get equal
            // hashes; a null listener contributes 0.
            result = 31 * result + System.identityHashCode(getOnClickListener());
            return result;
        }
    }

    /**
     * Most feature switches default to true; location, emoji, read receipts and favorites default
     * to false and must be turned on explicitly.
     */
    private boolean mImportFromOtherChatEnabled = true;
    private boolean mTabsEnabled = true;
    private boolean mChatCreationFeedEnabled = true;
    private boolean mVoiceMessageEnabled = true;
    /**
     * Colors default to INVALID_COLOR, which is 0, so a color set to ARGB 0 (fully transparent)
     * reads back the same as a color that was never set.
     */
    private int mChatActorNameTextColor = ChatConfig.INVALID_COLOR;
    private int mChatBackgroundColor = ChatConfig.INVALID_COLOR;
    private int mIncomingChatMessageBackgroundColor = ChatConfig.INVALID_COLOR;
    private int mIncomingChatMessageTextColor = ChatConfig.INVALID_COLOR;
    private int mOutgoingChatMessageBackgroundColor = ChatConfig.INVALID_COLOR;
    private int mOutgoingChatMessageTextColor = ChatConfig.INVALID_COLOR;
    private boolean mLocationEnabled = false;
    /**
     * Stays null until setExtraAddFileEntries is called; an empty list and an unset list are
     * therefore different states.
     */
    private List<AddFileEntry> mExtraAddFileEntries;
    private InputLayout mInputLayout = InputLayout.STYLE_DEFAULT;
    private int mSystemMessageTextColor = ChatConfig.INVALID_COLOR;
    private boolean mEmojiEnabled = false;
    private boolean mReadReceiptEnabled = false;
    /**
     * 30 * 60 * 1000 = 1,800,000 fits easily in an int; the int type caps any millisecond value in
     * these fields at 2,147,483,647, about 24.8 days.
     */
    private int mModifyExpireTime = 30 * 60 * 1000; // 30 minutes, in milliseconds units
    private boolean mDownloadEnabled = true;
    private boolean mShareFileEnabled = true;
    private boolean mAddFileEnabled = true;
    private boolean mAnnotationEnabled = true;
    /**
     * ALL is ~0, i.e. -1 with every bit set, so it also covers bit 0 and the bits above 1 << 11
     * that no tool flag uses; the flags themselves start at 1 << 1.
     */
    private int mAnnotationToolsConfig = AnnotationToolConfig.ALL;
    private boolean mMessageFeedMenuEnabled = true;
    private boolean mESignEnabled = true;
    /**
     * Defaults to -1, unlike the two other expire times, which default to 30 minutes; the setter
     * stores any value as given.
     */
    private int mFileDeleteExpireTime = -1;
    private boolean mFavoriteEnabled = false;
    private boolean mPositionCommentEnabled = true;
    private int mDeleteExpireTime = 30 * 60 * 1000; // 30 minutes, in milliseconds units
    private boolean mTodoEnabled = true;
    private int mTabBackgroundColor = ChatConfig.INVALID_COLOR;
    private int mTabForegroundColor = ChatConfig.INVALID_COLOR;
    /**
     * Resource id 0 is never assigned to an Android resource, so these defaults mean that no icon
     * has been configured.
     */
    private int mChatTabIconRes = 0;
    private int mFileTabIconRes = 0;
    private int mTodoTabIconRes = 0;

    public boolean isChatCreationFeedEnabled() {
        return mChatCreationFeedEnabled;
    }

    public void setChatCreationFeedEnabled(boolean chatCreationFeedEnabled) {
        this.mChatCreationFeedEnabled = chatCreationFeedEnabled;
    }

    public boolean isTabsEnabled() {
        return mTabsEnabled;
    }

    public void setTabsEnabled(boolean tabsEnabled) {
        this.mTabsEnabled = tabsEnabled;
    }

    public boolean isImportFromOtherChatEnabled() {
        return mImportFromOtherChatEnabled;
    }

    public void setImportFromOtherChatEnabled(boolean importFromOtherChatEnabled) {
        this.mImportFromOtherChatEnabled = importFromOtherChatEnabled;
    }

    public boolean isVoiceMessageEnabled() {
        return mVoiceMessageEnabled;
    }

    public void setVoiceMessageEnabled(boolean voiceMessageEnabled) {
        this.mVoiceMessageEnabled = voiceMessageEnabled;
    }

    public int getChatActorNameTextColor() {
        return mChatActorNameTextColor;
    }

    public void setChatActorNameTextColor(int chatActorNameTextColor) {
        this.mChatActorNameTextColor = chatActorNameTextColor;
    }

    public int getChatBackgroundColor() {
        return mChatBackgroundColor;
    }

    public void setChatBackgroundColor(int chatBackgroundColor) {
        this.mChatBackgroundColor = chatBackgroundColor;
    }

    public int getIncomingChatMessageBackgroundColor() {
        return mIncomingChatMessageBackgroundColor;
    }

    public void setIncomingChatMessageBackgroundColor(int incomingChatMessageBackgroundColor) {
        this.mIncomingChatMessageBackgroundColor = incomingChatMessageBackgroundColor;
    }

    public int getIncomingChatMessageTextColor() {
        return mIncomingChatMessageTextColor;
    }

    public void setIncomingChatMessageTextColor(int incomingChatMessageTextColor) {
        this.mIncomingChatMessageTextColor = incomingChatMessageTextColor;
    }

    public int getOutgoingChatMessageBackgroundColor() {
        return mOutgoingChatMessageBackgroundColor;
    }

    public void setOutgoingChatMessageBackgroundColor(int outgoingChatMessageBackgroundColor) {
        this.mOutgoingChatMessageBackgroundColor = outgoingChatMessageBackgroundColor;
    }

    public int getOutgoingChatMessageTextColor() {
        return mOutgoingChatMessageTextColor;
    }

    public void setOutgoingChatMessageTextColor(int outgoingChatMessageTextColor) {
        this.mOutgoingChatMessageTextColor = outgoingChatMessageTextColor;
    }

    public boolean isLocationEnabled() {
        return mLocationEnabled;
    }

    public void setLocationEnabled(boolean locationEnabled) {
        this.mLocationEnabled = locationEnabled;
    }

    public void setMapType(MapType mapType) {
        // A fresh helper is created on each call and nothing is kept in this object, so the map
        // type cannot be read back from ChatConfig and its effect depends entirely on
        // ChatConfigHelper.
        final ChatConfigHelper helper = new ChatConfigHelper();
        helper.setMapType(mapType);
    }

    /**
     * Returns the stored list itself, or null if no list was set.
     */
    public List<AddFileEntry> getExtraAddFileEntries() {
        return mExtraAddFileEntries;
    }

    public void setExtraAddFileEntries(ArrayList<AddFileEntry> extraAddFileEntries) {
        // The list reference is stored without copying, so later changes the caller makes to that
        // list are visible through getExtraAddFileEntries; the parameter must be an ArrayList even
        // though the field is a List.
        this.mExtraAddFileEntries = extraAddFileEntries;
    }

    public InputLayout getInputLayout() {
        return mInputLayout;
    }

    /**
     * Must not be null: toString calls name() on this field and would throw a
     * NullPointerException.
     */
    public void setInputLayout(ChatConfig.InputLayout inputLayout) {
        this.mInputLayout = inputLayout;
    }

    public int getSystemMessageTextColor() {
        return mSystemMessageTextColor;
    }

    public void setSystemMessageTextColor(int systemMessageTextColor) {
        this.mSystemMessageTextColor = systemMessageTextColor;
    }

    public boolean isEmojiEnabled() {
        return mEmojiEnabled;
    }

    public void setEmojiEnabled(boolean emojiEnabled) {
        this.mEmojiEnabled = emojiEnabled;
    }

    public boolean isReadReceiptEnabled() {
        return mReadReceiptEnabled;
    }

    public void setReadReceiptEnabled(boolean readReceiptEnabled) {
        this.mReadReceiptEnabled = readReceiptEnabled;
    }

    public int getModifyExpireTime() {
        return mModifyExpireTime;
    }

    /**
     * The value is in milliseconds, matching the 30-minute default; there is no range check, so
     * zero or negative values are stored as given.
     */
    public void setModifyExpireTime(int modifyExpireTime) {
        this.mModifyExpireTime = modifyExpireTime;
    }

    public int getDeleteExpireTime() {
        return mDeleteExpireTime;
    }

    public void setDeleteExpireTime(int deleteExpireTime) {
        this.mDeleteExpireTime = deleteExpireTime;
    }

    public boolean isDownloadEnabled() {
        return mDownloadEnabled;
    }

    public void setDownloadEnabled(boolean downloadEnabled) {
        this.mDownloadEnabled = downloadEnabled;
    }

    public boolean isShareFileEnabled() {
        return mShareFileEnabled;
    }

    public void setShareFileEnabled(boolean shareFileEnabled) {
        this.mShareFileEnabled = shareFileEnabled;
    }

    public boolean isAddFileEnabled() {
        return mAddFileEnabled;
    }

    public void setAddFileEnabled(boolean addFileEnabled) {
        this.mAddFileEnabled = addFileEnabled;
    }

    public int getAnnotationToolsConfig() {
        return mAnnotationToolsConfig;
    }

    /**
     * Configure the annotation tools in the annotation toolbar
     *
     * @param annotationToolsConfig Flags for several annotation tools which are defined in
     *                              {@link AnnotationToolConfig}, these tools will show the
     *                              annotation toolbar.
     * @see AnnotationToolConfig
     */
    public void setAnnotationToolsConfig(int annotationToolsConfig) {
        // The mask is stored as given; a tool is included when (mask & flag) != 0, e.g. PEN |
        // ERASER = 2 | 32 = 34 selects exactly those two tools, and NONE (0) selects none.
        this.mAnnotationToolsConfig = annotationToolsConfig;
    }

    public boolean isAnnotationEnabled() {
        return mAnnotationEnabled;
    }

    public void setAnnotationEnabled(boolean annotationEnabled) {
        this.mAnnotationEnabled = annotationEnabled;
    }

    public boolean isMessageFeedMenuEnabled() {
        return mMessageFeedMenuEnabled;
    }

    public void setMessageFeedMenuEnabled(boolean messageFeedMenuEnabled) {
        this.mMessageFeedMenuEnabled = messageFeedMenuEnabled;
    }

    public boolean isESignEnabled() {
        return mESignEnabled;
    }

    public void setESignEnabled(boolean ESignEnabled) {
        this.mESignEnabled = ESignEnabled;
    }

    public int getFileDeleteExpireTime() {
        return mFileDeleteExpireTime;
    }

    /**
     * Stored without checks, so the caller decides whether -1 or any other value is passed on.
     */
    public void setFileDeleteExpireTime(int fileDeleteExpireTime) {
        this.mFileDeleteExpireTime = fileDeleteExpireTime;
    }

    public boolean isFavoriteEnabled() {
        return mFavoriteEnabled;
    }

    public void setFavoriteEnabled(boolean enabled) {
        this.mFavoriteEnabled = enabled;
    }

    public boolean isPositionCommentEnabled() {
        return mPositionCommentEnabled;
    }

    public void setPositionCommentEnabled(boolean positionCommentEnabled) {
        this.mPositionCommentEnabled = positionCommentEnabled;
    }

    public void setTodoEnabled(boolean todoEnabled) {
        this.mTodoEnabled = todoEnabled;
    }

    public boolean isTodoEnabled() {
        return mTodoEnabled;
    }

    /**
     * The tab background and foreground colors follow the same INVALID_COLOR default as the other
     * colors, so 0 again means no override.
     */
    public int getTabBackgoundColor() {
        return mTabBackgroundColor;
    }

    public void setTabBackgoundColor(int tabBackgroundColor) {
        this.mTabBackgroundColor = tabBackgroundColor;
    }

    public int getTabForegroundColor() {
        return mTabForegroundColor;
    }

    public void setTabForegroundColor(int tabForegroundColor) {
        this.mTabForegroundColor = tabForegroundColor;
    }

    public int getChatTabIconRes() {
        return mChatTabIconRes;
    }

    public void setFileTabIconRes(int fileTabIconRes) {
        this.mFileTabIconRes = fileTabIconRes;
    }

    public void setTodoTabIconRes(int todoTabIconRes) {
        this.mTodoTabIconRes = todoTabIconRes;
    }

    /**
     * The three tab icon setters are independent; any tab whose icon is left at 0 keeps the unset
     * default.
     */
    public void setChatTabIconRes(int chatTabIconRes) {
        this.mChatTabIconRes = chatTabIconRes;
    }

    public int getFileTabIconRes() {
        return mFileTabIconRes;
    }

    public int getTodoTabIconRes() {
        return mTodoTabIconRes;
    }

    @Override
    public String toString() {
        return "ChatConfig{"
                + ", mImportFromOtherChatEnabled=" + mImportFromOtherChatEnabled
                + ", mTabsEnabled=" + mTabsEnabled
                + ", mChatCreationFeedEnabled=" + mChatCreationFeedEnabled
                + ", mVoiceMessageEnabled=" + mVoiceMessageEnabled
                + ", mChatActorNameTextColor=" + mChatActorNameTextColor
                + ", mChatBackgroundColor=" + mChatBackgroundColor
                + ", mIncomingChatMessageBackgroundColor=" + mIncomingChatMessageBackgroundColor
                + ", mIncomingChatMessageTextColor=" + mIncomingChatMessageTextColor
                + ", mOutgoingChatMessageBackgroundColor=" + mOutgoingChatMessageBackgroundColor
                + ", mOutgoingChatMessageTextColor=" + mOutgoingChatMessageTextColor
                + ", mLocationEnabled=" + mLocationEnabled
                + ", mInputLayout=" + mInputLayout.name()
                + ", mSystemMessageTextColor=" + mSystemMessageTextColor
                + ", mEmojiEnabled=" + mEmojiEnabled
                + ", mReadReceiptEnabled=" + mReadReceiptEnabled
                + ", mModifyExpireTime=" + mModifyExpireTime
                + ", mDownloadEnabled=" + mDownloadEnabled
                + ", mShareFileEnabled=" + mShareFileEnabled
                + ", mAddFileEnabled=" + mAddFileEnabled
                + ", mAnnotationEnabled=" + mAnnotationEnabled
                + ", mAnnotationToolsConfig=" + mAnnotationToolsConfig
                + ", mFavoriteEnabled=" + mFavoriteEnabled
                + ", mPositionCommentEnabled=" + mPositionCommentEnabled
                + '}';
    }
}
