/*
 * Carries a UserCategoryVO across an Android Parcel by writing a presence marker and then its two
 * ids. writeToParcel and the Parcel constructor must use the same field order, and CREATOR is how
 * the platform rebuilds a wrapper from the parcel.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class UserCategoryVO$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.UserCategoryVO> {

    public static final UserCategoryVO$$Parcelable.UserCategoryParcelCreator CREATOR = new UserCategoryParcelCreator();

    private com.belrazo.binder.ui.vo.UserCategoryVO vo;

    public UserCategoryVO$$Parcelable(android.os.Parcel parcel) {
        // Any marker other than -1 counts as present, so the two id strings follow it.
        this.vo = ((parcel.readInt() == -1) ? null : read(parcel));
    }

    public UserCategoryVO$$Parcelable(com.belrazo.binder.ui.vo.UserCategoryVO vo) {
        this.vo = vo;
    }

    /**
     * Reads itemId and then objectId, the order write puts them in; swapping either side would
     * swap the ids.
     */
    private com.belrazo.binder.ui.vo.UserCategoryVO read(android.os.Parcel parcel) {
        com.belrazo.binder.ui.vo.UserCategoryVO vo = new com.belrazo.binder.ui.vo.UserCategoryVO();
        vo.setItemId(parcel.readString());
        vo.setObjectId(parcel.readString());
        return vo;
    }

    private void write(com.belrazo.binder.ui.vo.UserCategoryVO userCategoryVO, android.os.Parcel parcel, int flags) {
        parcel.writeString(userCategoryVO.getItemId());
        parcel.writeString(userCategoryVO.getObjectId());
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        if (vo == null) {
            // A null value is written as -1 alone; a value with ids "a" and "b" becomes 1, "a",
            // "b".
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
    public com.belrazo.binder.ui.vo.UserCategoryVO getParcel() {
        // May be null when a null was wrapped or read back.
        return vo;
    }

    public static final class UserCategoryParcelCreator implements Parcelable.Creator<UserCategoryVO$$Parcelable> {
        @Override
        public UserCategoryVO$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new UserCategoryVO$$Parcelable(parcel);
        }

        @Override
        public UserCategoryVO$$Parcelable[] newArray(int size) {
            return new UserCategoryVO$$Parcelable[size];
        }
    }
}
