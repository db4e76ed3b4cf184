/*
 * Puts a UserBinderVO into an Android Parcel and takes it back out. The written form is an int
 * marker (-1 for null, 1 for a value), the item id, then the object id. The Parcel constructor
 * reads the marker and, unless it is -1, builds a new UserBinderVO from the two strings in that
 * order. CREATOR is how Android rebuilds the wrapper, and getParcel hands the binder value back.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class UserBinderVO$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.UserBinderVO> {

    public static final UserBinderVO$$Parcelable.UserBinderParcelCreator CREATOR = new UserBinderParcelCreator();

    private com.belrazo.binder.ui.vo.UserBinderVO vo;

    public UserBinderVO$$Parcelable(android.os.Parcel parcel) {
        // For a -1 marker nothing more is read and vo stays null; otherwise read consumes exactly
        // two strings.
        this.vo = ((parcel.readInt() == -1) ? null : read(parcel));
    }

    public UserBinderVO$$Parcelable(com.belrazo.binder.ui.vo.UserBinderVO vo) {
        this.vo = vo;
    }

    private com.belrazo.binder.ui.vo.UserBinderVO read(android.os.Parcel parcel) {
        com.belrazo.binder.ui.vo.UserBinderVO vo = new com.belrazo.binder.ui.vo.UserBinderVO();
        // Same order as write, item id before object id; swapping the order on only one side would
        // put each id in the other's field.
        vo.setItemId(parcel.readString());
        vo.setObjectId(parcel.readString());
        return vo;
    }

    private void write(com.belrazo.binder.ui.vo.UserBinderVO userBinderVO, android.os.Parcel parcel, int flags) {
        parcel.writeString(userBinderVO.getItemId());
        parcel.writeString(userBinderVO.getObjectId());
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        // The null case writes only the marker, which is exactly what the constructor's -1 branch
        // expects to find.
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
    public com.belrazo.binder.ui.vo.UserBinderVO getParcel() {
        return vo;
    }

    public static final class UserBinderParcelCreator implements Parcelable.Creator<UserBinderVO$$Parcelable> {
        @Override
        public UserBinderVO$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new UserBinderVO$$Parcelable(parcel);
        }

        @Override
        public UserBinderVO$$Parcelable[] newArray(int size) {
            return new UserBinderVO$$Parcelable[size];
        }
    }
}
