/*
 * Moves a UserObjectVO through an Android Parcel and back, holding it as the wrapped value that
 * getParcel returns. The stream is a marker int, -1 for null or 1 otherwise, followed by itemId
 * and objectId only when a value is present.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class UserObjectVO$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.UserObjectVO> {

    /**
     * Android looks up the static CREATOR field to rebuild this wrapper from a parcel.
     */
    public static final UserObjectVO$$Parcelable.UserObjectParcelCreator CREATOR = new UserObjectParcelCreator();

    private com.belrazo.binder.ui.vo.UserObjectVO vo;

    public UserObjectVO$$Parcelable(android.os.Parcel parcel) {
        this.vo = ((parcel.readInt() == -1) ? null : read(parcel));
    }

    public UserObjectVO$$Parcelable(com.belrazo.binder.ui.vo.UserObjectVO vo) {
        this.vo = vo;
    }

    private com.belrazo.binder.ui.vo.UserObjectVO read(android.os.Parcel parcel) {
        // A fresh object is filled from the next two strings, itemId before objectId, matching
        // write.
        com.belrazo.binder.ui.vo.UserObjectVO vo = new com.belrazo.binder.ui.vo.UserObjectVO();
        vo.setItemId(parcel.readString());
        vo.setObjectId(parcel.readString());
        return vo;
    }

    private void write(com.belrazo.binder.ui.vo.UserObjectVO userObjectVO, android.os.Parcel parcel, int flags) {
        parcel.writeString(userObjectVO.getItemId());
        parcel.writeString(userObjectVO.getObjectId());
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        if (vo == null) {
            // With no value only -1 is written, so the reader stops after the marker.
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
    public com.belrazo.binder.ui.vo.UserObjectVO getParcel() {
        // Null when null was wrapped or the marker read back was -1.
        return vo;
    }

    public static final class UserObjectParcelCreator implements Parcelable.Creator<UserObjectVO$$Parcelable> {
        @Override
        public UserObjectVO$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new UserObjectVO$$Parcelable(parcel);
        }

        @Override
        public UserObjectVO$$Parcelable[] newArray(int size) {
            return new UserObjectVO$$Parcelable[size];
        }
    }
}
