/*
 * Writes a BizGroupUnitVO to an Android Parcel as a presence marker and two strings, item id and
 * object id, and rebuilds it from one through CREATOR and the Parcel constructor. Both directions
 * must keep the same field sequence, and getParcel returns the wrapped value or null.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BizGroupUnitVO$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.BizGroupUnitVO> {

    /**
     * The public static CREATOR field is what Android uses to read wrappers of this type out of a
     * Parcel.
     */
    public static final BizGroupUnitVO$$Parcelable.BizGroupUnitParcelCreator CREATOR = new BizGroupUnitParcelCreator();

    private com.belrazo.binder.ui.vo.BizGroupUnitVO vo;

    public BizGroupUnitVO$$Parcelable(android.os.Parcel parcel) {
        // Only -1 means absent; read runs for any other marker value.
        this.vo = ((parcel.readInt() == -1) ? null : read(parcel));
    }

    public BizGroupUnitVO$$Parcelable(com.belrazo.binder.ui.vo.BizGroupUnitVO vo) {
        this.vo = vo;
    }

    private com.belrazo.binder.ui.vo.BizGroupUnitVO read(android.os.Parcel parcel) {
        // Item id first, then object id, to match write exactly.
        com.belrazo.binder.ui.vo.BizGroupUnitVO vo = new com.belrazo.binder.ui.vo.BizGroupUnitVO();
        vo.setItemId(parcel.readString());
        vo.setObjectId(parcel.readString());
        return vo;
    }

    private void write(com.belrazo.binder.ui.vo.BizGroupUnitVO bizGroupUnitVO, android.os.Parcel parcel, int flags) {
        parcel.writeString(bizGroupUnitVO.getItemId());
        parcel.writeString(bizGroupUnitVO.getObjectId());
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        // Null becomes a lone -1; a present value becomes 1 followed by its strings.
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
    public com.belrazo.binder.ui.vo.BizGroupUnitVO getParcel() {
        return vo;
    }

    public static final class BizGroupUnitParcelCreator implements Parcelable.Creator<BizGroupUnitVO$$Parcelable> {
        @Override
        public BizGroupUnitVO$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new BizGroupUnitVO$$Parcelable(parcel);
        }

        @Override
        public BizGroupUnitVO$$Parcelable[] newArray(int size) {
            return new BizGroupUnitVO$$Parcelable[size];
        }
    }
}
