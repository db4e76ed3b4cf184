/*
 * Carries a bubble tag's settings between screens through a Parcel. writeToParcel and the Parcel
 * constructor write and read the fields in one fixed order, booleans as 1 or 0 and the nullable
 * outline colour as a value; a field added to one must be added to the other at the same place.
 * CREATOR is what Android uses to rebuild the object on the other side.
 */
package com.belrazo.binder.ui.annotation.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A speech-bubble tag: text or voice, its bubble art (type index, side, drawable) and the text
 * style. It goes to and comes back from the tag editor as the "BubbleTagData" extra.
 */
public class BubbleTagData implements Parcelable {
    /**
     * Decides which content counts: for a voice tag AnnotationLayer.addBubble uses mVoicePath and
     * an empty text, otherwise mTextString.
     */
    public boolean mIsVoice;
    public boolean mIsFlip;
    public int mResIndex;
    public int mResId;
    public String mTextString;
    public String mVoicePath;
    public boolean mIsFontBold;
    public boolean mIsFontItalic;
    public float mFontSize;
    public int mFontColor;
    /**
     * An Integer, not int, so that no outline (null) survives the trip; writeValue and readValue
     * carry the null.
     */
    public Integer mOutlineColor;
    public String mFontName;
    public String mAlign;

    public BubbleTagData(boolean isVoice) {
        mIsVoice = isVoice;
    }

    protected BubbleTagData(Parcel in) {
        // Reads must follow the exact order of writeToParcel, or every later field is read from
        // the wrong place.
        mIsVoice = in.readInt() != 0;
        mIsFlip = in.readInt() != 0;
        mResIndex = in.readInt();
        mResId = in.readInt();
        mTextString = in.readString();
        mVoicePath = in.readString();
        mIsFontBold = in.readInt() != 0;
        mIsFontItalic = in.readInt() != 0;
        mFontSize = in.readFloat();
        mFontColor = in.readInt();
        // readValue gives back an Integer, or null when null was written.
        mOutlineColor = (Integer) in.readValue(Integer.class.getClassLoader());
        mFontName = in.readString();
        mAlign = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go as 1 or 0 and come back as != 0.
        dest.writeInt(mIsVoice ? 1 : 0);
        dest.writeInt(mIsFlip ? 1 : 0);
        dest.writeInt(mResIndex);
        dest.writeInt(mResId);
        dest.writeString(mTextString);
        dest.writeString(mVoicePath);
        dest.writeInt(mIsFontBold ? 1 : 0);
        dest.writeInt(mIsFontItalic ? 1 : 0);
        dest.writeFloat(mFontSize);
        dest.writeInt(mFontColor);
        dest.writeValue(mOutlineColor);
        dest.writeString(mFontName);
        dest.writeString(mAlign);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    public static final Creator<BubbleTagData> CREATOR = new Creator<BubbleTagData>() {
        @Override
        public BubbleTagData createFromParcel(Parcel in) {
            return new BubbleTagData(in);
        }

        @Override
        public BubbleTagData[] newArray(int size) {
            return new BubbleTagData[size];
        }
    };
}
