/*
 * Carries a BinderFileVO through an Android Parcel as a presence marker, then its sign-file flag
 * as an int, then item id and object id strings. The Parcel constructor, used by CREATOR, undoes
 * writeToParcel step for step, so read and write must list the fields in the same order.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BinderFileVO$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.BinderFileVO> {

    public static final BinderFileVO$$Parcelable.FileParcelCreator CREATOR = new FileParcelCreator();

    private com.belrazo.binder.ui.vo.BinderFileVO vo;

    public BinderFileVO$$Parcelable(android.os.Parcel parcel) {
        this.vo = ((parcel.readInt() == -1) ? null : read(parcel));
    }

    public BinderFileVO$$Parcelable(com.belrazo.binder.ui.vo.BinderFileVO vo) {
        this.vo = vo;
    }

    private com.belrazo.binder.ui.vo.BinderFileVO read(android.os.Parcel parcel) {
        com.belrazo.binder.ui.vo.BinderFileVO vo = new com.belrazo.binder.ui.vo.BinderFileVO();
        // Only an int equal to 1 becomes true; write stores true as 1 and false as 0, so a round
        // trip keeps the flag, while any other value here reads as false.
        vo.setSignFile(parcel.readInt() == 1);
        vo.setItemId(parcel.readString());
        vo.setObjectId(parcel.readString());
        return vo;
    }

    private void write(com.belrazo.binder.ui.vo.BinderFileVO binderFileVO, android.os.Parcel parcel, int flags) {
        parcel.writeInt(binderFileVO.isSignFile() ? 1 : 0);
        parcel.writeString(binderFileVO.getItemId());
        parcel.writeString(binderFileVO.getObjectId());
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        // Null is written as the single int -1, so the receiving constructor stops after one read
        // instead of expecting three fields.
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
    public com.belrazo.binder.ui.vo.BinderFileVO getParcel() {
        return vo;
    }

    public static final class FileParcelCreator implements Parcelable.Creator<BinderFileVO$$Parcelable> {
        @Override
        public BinderFileVO$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new BinderFileVO$$Parcelable(parcel);
        }

        @Override
        public BinderFileVO$$Parcelable[] newArray(int size) {
            return new BinderFileVO$$Parcelable[size];
        }
    }
}
