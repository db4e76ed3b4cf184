/*
 * Wraps a ChecklistTemplateVO so it can travel through an Android Parcel, for example in an Intent
 * or a Bundle. writeToParcel first writes a marker, -1 for a null value or 1 otherwise. It then
 * writes the item id and the object id. The Parcel constructor reads the marker back and, unless
 * it is -1, builds a new ChecklistTemplateVO from the two strings in the same order. Android
 * reaches that constructor through CREATOR, and getParcel returns the wrapped value.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class ChecklistTemplateVO$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.ChecklistTemplateVO> {

    public static final ChecklistTemplateVO$$Parcelable.ChecklistTemplateParcelCreator CREATOR = new ChecklistTemplateParcelCreator();

    private com.belrazo.binder.ui.vo.ChecklistTemplateVO vo;

    public ChecklistTemplateVO$$Parcelable(android.os.Parcel parcel) {
        // A -1 marker stands for a null value, so no id strings follow it; any other marker leads
        // into read.
        this.vo = ((parcel.readInt() == -1) ? null : read(parcel));
    }

    public ChecklistTemplateVO$$Parcelable(com.belrazo.binder.ui.vo.ChecklistTemplateVO vo) {
        this.vo = vo;
    }

    private com.belrazo.binder.ui.vo.ChecklistTemplateVO read(android.os.Parcel parcel) {
        com.belrazo.binder.ui.vo.ChecklistTemplateVO vo = new com.belrazo.binder.ui.vo.ChecklistTemplateVO();
        // Item id first, then object id, exactly as write puts them; reading in another order
        // would swap the two ids.
        vo.setItemId(parcel.readString());
        vo.setObjectId(parcel.readString());
        return vo;
    }

    private void write(com.belrazo.binder.ui.vo.ChecklistTemplateVO checklistTemplateVO, android.os.Parcel parcel, int flags) {
        parcel.writeString(checklistTemplateVO.getItemId());
        parcel.writeString(checklistTemplateVO.getObjectId());
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        if (vo == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            write(vo, parcel, flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public com.belrazo.binder.ui.vo.ChecklistTemplateVO getParcel() {
        return vo;
    }

    /**
     * Android looks this up through the public static CREATOR field when it unpacks the wrapper;
     * newArray only allocates an empty array of the requested size.
     */
    public static final class ChecklistTemplateParcelCreator implements Parcelable.Creator<ChecklistTemplateVO$$Parcelable> {
        @Override
        public ChecklistTemplateVO$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new ChecklistTemplateVO$$Parcelable(parcel);
        }

        @Override
        public ChecklistTemplateVO$$Parcelable[] newArray(int size) {
            return new ChecklistTemplateVO$$Parcelable[size];
        }
    }
}
