/*
 * Serialises a BinderObjectVO into an Android Parcel as a presence marker and three strings: inner
 * object id, item id and object id. The Parcel constructor, invoked by CREATOR, reverses this
 * through read, and getParcel returns the rebuilt value or null.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BinderObjectVO$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.BinderObjectVO> {

    /**
     * Android finds this public static field by name when recreating BinderObjectVO$$Parcelable
     * instances from a Parcel.
     */
    public static final BinderObjectVO$$Parcelable.ObjectParcelCreator CREATOR = new ObjectParcelCreator();

    private com.belrazo.binder.ui.vo.BinderObjectVO vo;

    public BinderObjectVO$$Parcelable(android.os.Parcel parcel) {
        this.vo = ((parcel.readInt() == -1) ? null : read(parcel));
    }

    public BinderObjectVO$$Parcelable(com.belrazo.binder.ui.vo.BinderObjectVO vo) {
        this.vo = vo;
    }

    private com.belrazo.binder.ui.vo.BinderObjectVO read(android.os.Parcel parcel) {
        com.belrazo.binder.ui.vo.BinderObjectVO vo = new com.belrazo.binder.ui.vo.BinderObjectVO();
        // The three strings are positional: if write stores A, B, C as inner id, item id and
        // object id, reading them in another order would, for example, put B into the inner object
        // id.
        vo.setInnerObjectId(parcel.readString());
        vo.setItemId(parcel.readString());
        vo.setObjectId(parcel.readString());
        return vo;
    }

    private void write(com.belrazo.binder.ui.vo.BinderObjectVO binderObjectVO, android.os.Parcel parcel, int flags) {
        parcel.writeString(binderObjectVO.getInnerObjectId());
        parcel.writeString(binderObjectVO.getItemId());
        parcel.writeString(binderObjectVO.getObjectId());
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        if (vo == null) {
            // Writing only -1 for null keeps the parcel short and tells the constructor to skip
            // all three string reads.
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
    public com.belrazo.binder.ui.vo.BinderObjectVO getParcel() {
        return vo;
    }

    public static final class ObjectParcelCreator implements Parcelable.Creator<BinderObjectVO$$Parcelable> {
        @Override
        public BinderObjectVO$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new BinderObjectVO$$Parcelable(parcel);
        }

        @Override
        public BinderObjectVO$$Parcelable[] newArray(int size) {
            return new BinderObjectVO$$Parcelable[size];
        }
    }
}
