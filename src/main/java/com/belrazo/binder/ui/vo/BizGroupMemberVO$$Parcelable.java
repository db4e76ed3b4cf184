/*
 * Packages a BizGroupMemberVO for an Android Parcel as an int marker plus item id and object id
 * strings. The Parcel constructor used by CREATOR reads the marker and either keeps null or
 * rebuilds the value through read, and getParcel returns the wrapped object.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BizGroupMemberVO$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.BizGroupMemberVO> {

    /**
     * Android resolves this public static field when creating BizGroupMemberVO$$Parcelable
     * instances and arrays from a Parcel.
     */
    public static final BizGroupMemberVO$$Parcelable.BizGroupMemberParcelCreator CREATOR = new BizGroupMemberParcelCreator();

    private com.belrazo.binder.ui.vo.BizGroupMemberVO vo;

    public BizGroupMemberVO$$Parcelable(android.os.Parcel parcel) {
        // Marker -1 means null was written; for any other marker the two strings are expected
        // next.
        this.vo = ((parcel.readInt() == -1) ? null : read(parcel));
    }

    public BizGroupMemberVO$$Parcelable(com.belrazo.binder.ui.vo.BizGroupMemberVO vo) {
        this.vo = vo;
    }

    private com.belrazo.binder.ui.vo.BizGroupMemberVO read(android.os.Parcel parcel) {
        // Setters receive fields in write's order, item id then object id.
        com.belrazo.binder.ui.vo.BizGroupMemberVO vo = new com.belrazo.binder.ui.vo.BizGroupMemberVO();
        vo.setItemId(parcel.readString());
        vo.setObjectId(parcel.readString());
        return vo;
    }

    private void write(com.belrazo.binder.ui.vo.BizGroupMemberVO bizGroupMemberVO, android.os.Parcel parcel, int flags) {
        parcel.writeString(bizGroupMemberVO.getItemId());
        parcel.writeString(bizGroupMemberVO.getObjectId());
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        // The marker precedes the fields so the reading side knows whether to expect them.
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
    public com.belrazo.binder.ui.vo.BizGroupMemberVO getParcel() {
        return vo;
    }

    public static final class BizGroupMemberParcelCreator implements Parcelable.Creator<BizGroupMemberVO$$Parcelable> {
        @Override
        public BizGroupMemberVO$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new BizGroupMemberVO$$Parcelable(parcel);
        }

        @Override
        public BizGroupMemberVO$$Parcelable[] newArray(int size) {
            return new BizGroupMemberVO$$Parcelable[size];
        }
    }
}
