/*
 * Wraps a BinderPageVO for transfer in an Android Parcel. writeToParcel stores an int marker and,
 * when a value is present, its item id and object id; the Parcel constructor reached through
 * CREATOR reads the marker and, unless it is -1, rebuilds the object in the same order.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BinderPageVO$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.BinderPageVO> {

    public static final BinderPageVO$$Parcelable.PageParcelCreator CREATOR = new PageParcelCreator();

    private com.belrazo.binder.ui.vo.BinderPageVO vo;

    public BinderPageVO$$Parcelable(android.os.Parcel parcel) {
        // Any marker other than -1 is treated as a present value, so the parcel must be positioned
        // exactly at this wrapper's data.
        this.vo = ((parcel.readInt() == -1) ? null : read(parcel));
    }

    public BinderPageVO$$Parcelable(com.belrazo.binder.ui.vo.BinderPageVO vo) {
        this.vo = vo;
    }

    private com.belrazo.binder.ui.vo.BinderPageVO read(android.os.Parcel parcel) {
        com.belrazo.binder.ui.vo.BinderPageVO vo = new com.belrazo.binder.ui.vo.BinderPageVO();
        // Fields are set in the order write produced them: item id, then object id.
        vo.setItemId(parcel.readString());
        vo.setObjectId(parcel.readString());
        return vo;
    }

    private void write(com.belrazo.binder.ui.vo.BinderPageVO binderPageVO, android.os.Parcel parcel, int flags) {
        parcel.writeString(binderPageVO.getItemId());
        parcel.writeString(binderPageVO.getObjectId());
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
        // No file descriptors are written, so zero is the correct content description.
        return 0;
    }

    @Override
    public com.belrazo.binder.ui.vo.BinderPageVO getParcel() {
        return vo;
    }

    public static final class PageParcelCreator implements Parcelable.Creator<BinderPageVO$$Parcelable> {
        @Override
        public BinderPageVO$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new BinderPageVO$$Parcelable(parcel);
        }

        @Override
        public BinderPageVO$$Parcelable[] newArray(int size) {
            return new BinderPageVO$$Parcelable[size];
        }
    }
}
