/*
 * Wraps a UserContactVO so it can travel in a Parcel: an int marker says whether a value is there,
 * and its itemId and objectId follow as strings. The Parcel constructor, reached through CREATOR,
 * reads exactly what writeToParcel wrote, in the same order.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class UserContactVO$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.UserContactVO> {

    public static final UserContactVO$$Parcelable.UserContactParcelCreator CREATOR = new UserContactParcelCreator();

    private com.belrazo.binder.ui.vo.UserContactVO vo;

    public UserContactVO$$Parcelable(android.os.Parcel parcel) {
        // The marker is read first so the strings line up; -1 means nothing else was written for
        // this wrapper.
        this.vo = ((parcel.readInt() == -1) ? null : read(parcel));
    }

    public UserContactVO$$Parcelable(com.belrazo.binder.ui.vo.UserContactVO vo) {
        this.vo = vo;
    }

    private com.belrazo.binder.ui.vo.UserContactVO read(android.os.Parcel parcel) {
        com.belrazo.binder.ui.vo.UserContactVO vo = new com.belrazo.binder.ui.vo.UserContactVO();
        vo.setItemId(parcel.readString());
        vo.setObjectId(parcel.readString());
        return vo;
    }

    /**
     * The flags are not consulted; both ids go out as plain strings, itemId first.
     */
    private void write(com.belrazo.binder.ui.vo.UserContactVO userContactVO, android.os.Parcel parcel, int flags) {
        parcel.writeString(userContactVO.getItemId());
        parcel.writeString(userContactVO.getObjectId());
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        if (vo == null) {
            parcel.writeInt(-1);
        } else {
            // Marker 1 and then two strings, so ids "x" and "y" are written as 1, "x", "y".
            parcel.writeInt(1);
            write(vo, parcel, flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public com.belrazo.binder.ui.vo.UserContactVO getParcel() {
        return vo;
    }

    /**
     * Lets the platform build wrappers, and arrays of them, when unparcelling.
     */
    public static final class UserContactParcelCreator implements Parcelable.Creator<UserContactVO$$Parcelable> {
        @Override
        public UserContactVO$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new UserContactVO$$Parcelable(parcel);
        }

        @Override
        public UserContactVO$$Parcelable[] newArray(int size) {
            return new UserContactVO$$Parcelable[size];
        }
    }
}
