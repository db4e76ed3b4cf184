/*
 * Moves a BinderMemberVO across an Android Parcel by writing a presence marker and then its item
 * id and object id strings. The CREATOR builds a wrapper from a Parcel by reading the same
 * sequence, and getParcel returns whatever was restored, null included.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BinderMemberVO$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.BinderMemberVO> {

    public static final BinderMemberVO$$Parcelable.MemberParcelCreator CREATOR = new MemberParcelCreator();

    /**
     * Null is a legal value here; writeToParcel encodes it as -1 and the Parcel constructor
     * restores it as null.
     */
    private com.belrazo.binder.ui.vo.BinderMemberVO vo;

    public BinderMemberVO$$Parcelable(android.os.Parcel parcel) {
        this.vo = ((parcel.readInt() == -1) ? null : read(parcel));
    }

    public BinderMemberVO$$Parcelable(com.belrazo.binder.ui.vo.BinderMemberVO vo) {
        this.vo = vo;
    }

    private com.belrazo.binder.ui.vo.BinderMemberVO read(android.os.Parcel parcel) {
        com.belrazo.binder.ui.vo.BinderMemberVO vo = new com.belrazo.binder.ui.vo.BinderMemberVO();
        vo.setItemId(parcel.readString());
        vo.setObjectId(parcel.readString());
        return vo;
    }

    private void write(com.belrazo.binder.ui.vo.BinderMemberVO binderMemberVO, android.os.Parcel parcel, int flags) {
        parcel.writeString(binderMemberVO.getItemId());
        parcel.writeString(binderMemberVO.getObjectId());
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
        // Zero tells Android the parcel holds no file descriptors, which matches the ints and
        // strings written here.
        return 0;
    }

    @Override
    public com.belrazo.binder.ui.vo.BinderMemberVO getParcel() {
        return vo;
    }

    public static final class MemberParcelCreator implements Parcelable.Creator<BinderMemberVO$$Parcelable> {
        @Override
        public BinderMemberVO$$Parcelable createFromParcel(android.os.Parcel parcel) {
            // Reading starts at the parcel's current position, so the caller must have positioned
            // it where writeToParcel began writing.
            return new BinderMemberVO$$Parcelable(parcel);
        }

        @Override
        public BinderMemberVO$$Parcelable[] newArray(int size) {
            return new BinderMemberVO$$Parcelable[size];
        }
    }
}
