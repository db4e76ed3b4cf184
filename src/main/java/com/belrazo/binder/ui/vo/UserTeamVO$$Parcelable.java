/*
 * Lets a UserTeamVO be passed in a Parcel. writeToParcel puts down a presence marker and, for a
 * value, its itemId and objectId; the Parcel constructor, used by CREATOR, reads them back in the
 * same order into a new object.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class UserTeamVO$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.UserTeamVO> {

    public static final UserTeamVO$$Parcelable.UserTeamParcelCreator CREATOR = new UserTeamParcelCreator();

    private com.belrazo.binder.ui.vo.UserTeamVO vo;

    public UserTeamVO$$Parcelable(android.os.Parcel parcel) {
        // -1 marks null; 1 or any other value leads into read.
        this.vo = ((parcel.readInt() == -1) ? null : read(parcel));
    }

    public UserTeamVO$$Parcelable(com.belrazo.binder.ui.vo.UserTeamVO vo) {
        this.vo = vo;
    }

    private com.belrazo.binder.ui.vo.UserTeamVO read(android.os.Parcel parcel) {
        com.belrazo.binder.ui.vo.UserTeamVO vo = new com.belrazo.binder.ui.vo.UserTeamVO();
        vo.setItemId(parcel.readString());
        vo.setObjectId(parcel.readString());
        return vo;
    }

    private void write(com.belrazo.binder.ui.vo.UserTeamVO userTeamVO, android.os.Parcel parcel, int flags) {
        // Order matters: ids "t1" and "o1" go out as "t1" and then "o1" and are read back in that
        // order.
        parcel.writeString(userTeamVO.getItemId());
        parcel.writeString(userTeamVO.getObjectId());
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
        // No special contents such as file descriptors are reported.
        return 0;
    }

    @Override
    public com.belrazo.binder.ui.vo.UserTeamVO getParcel() {
        return vo;
    }

    public static final class UserTeamParcelCreator implements Parcelable.Creator<UserTeamVO$$Parcelable> {
        @Override
        public UserTeamVO$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new UserTeamVO$$Parcelable(parcel);
        }

        @Override
        public UserTeamVO$$Parcelable[] newArray(int size) {
            return new UserTeamVO$$Parcelable[size];
        }
    }
}
