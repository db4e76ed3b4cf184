/*
 * A plain holder for the settings of one menu row. Whoever builds the rows sets the public fields
 * directly, and CellMenuPreferenceAdapter reads them through the getters; nothing is checked or
 * derived here. A new row is a VIEW_TYPE_NORMAL row, decorated, with no widget.
 */
package com.belrazo.binder.ui.adapter;

import android.widget.CompoundButton;

/**
 * One row of a cell menu (see CellMenuPreferenceAdapter): its kind (a VIEW_TYPE_ value), texts,
 * icons and, for a switch row, its state and listener. Unset values are 0 or null.
 */
public class CellMenuRowItem {

    /**
     * Switch marks a row that shows mChecked and reports toggles to mOnCheckedChangeListener; None
     * is a plain row.
     */
    public enum WidgetType {
        None, Switch
    }

    /**
     * One of CellMenuPreferenceAdapter's VIEW_TYPE_ constants; it picks the row layout.
     */
    public int mType = CellMenuPreferenceAdapter.VIEW_TYPE_NORMAL;
    /**
     * True unless a builder clears it, unlike the other flags, which start false.
     */
    public boolean mDecorated = true;
    public String mHeaderTitle;
    /**
     * A resource id; 0 means no padding resource was given.
     */
    public int mPaddingResource;
    public String mLabel;
    public CharSequence mValue;
    public CharSequence mSubTitle;
    public boolean mDisclosure;
    public int mDisclosureResId;
    public int mTextColor;
    public int mGravity;
    public CharSequence mIconPath;
    public int mIconResId;
    public int mDefaultResId;
    public int mProvidedIconRes;
    /**
     * None by default, so mChecked and the listener count only once this is set to Switch.
     */
    public WidgetType mWidgetType = WidgetType.None;
    public boolean mChecked;
    public CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;

    public int getType() {
        return mType;
    }

    public boolean isDecorated() {
        return mDecorated;
    }

    public int getPaddingResource() {
        return mPaddingResource;
    }

    /**
     * The getter's name differs from its field: it returns mLabel.
     */
    public String getProvidedLabel() {
        return mLabel;
    }

    /**
     * Returns mValue.
     */
    public CharSequence getProvidedValue() {
        return mValue;
    }

    public CharSequence getSubTitle() {
        return mSubTitle;
    }

    public boolean isDisclosure() {
        return mDisclosure;
    }

    public int getDisclosureResId() {
        return mDisclosureResId;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public int getGravity() {
        return mGravity;
    }

    public CharSequence getIconPath() {
        return mIconPath;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public int getDefaultResId() {
        return mDefaultResId;
    }

    /**
     * Returns mProvidedIconRes, which is separate from mIconResId and mDefaultResId.
     */
    public int getProvidedIconRes() {
        return mProvidedIconRes;
    }

    public WidgetType getWidgetType() {
        return mWidgetType;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public CompoundButton.OnCheckedChangeListener getOnCheckedChangeListener() {
        return mOnCheckedChangeListener;
    }
}
