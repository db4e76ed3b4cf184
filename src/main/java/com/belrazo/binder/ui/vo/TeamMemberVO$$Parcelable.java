/*
 * Packs a TeamMemberVO into an Android Parcel and unpacks it again. The layout is an int marker
 * (-1 for null, 1 for a value), then the item id and the object id as strings. The Parcel
 * constructor reads the marker and, unless it is -1, fills a new TeamMemberVO from the two strings
 * in that order. Android creates wrappers through CREATOR, and getParcel returns the member value.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class TeamMemberVO$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.TeamMemberVO> {

    public static final TeamMemberVO$$Parcelable.TeamMemberParcelCreator CREATOR = new TeamMemberParcelCreator();

    private com.belrazo.binder.ui.vo.TeamMemberVO vo;

    public TeamMemberVO$$Parcelable(android.os.Parcel parcel) {
        // -1 means null was written and no id strings follow; anything else means read must
        // consume both ids.
        this.vo = ((parcel.readInt() == -1) ? null : read(parcel));
    }

    public TeamMemberVO$$Parcelable(com.belrazo.binder.ui.vo.TeamMemberVO vo) {
        this.vo = vo;
    }

    private com.belrazo.binder.ui.vo.TeamMemberVO read(android.os.Parcel parcel) {
        com.belrazo.binder.ui.vo.TeamMemberVO vo = new com.belrazo.binder.ui.vo.TeamMemberVO();
        // Must match write: item id, then object id. Either id may be null, since Parcel strings
        // carry null.
        vo.setItemId(parcel.readString());
        vo.setObjectId(parcel.readString());
        return vo;
    }

    private void write(com.belrazo.binder.ui.vo.TeamMemberVO teamMemberVO, android.os.Parcel parcel, int flags) {
        parcel.writeString(teamMemberVO.getItemId());
        parcel.writeString(teamMemberVO.getObjectId());
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        // Writing the marker first lets the reader know whether any id strings come after it.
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
    public com.belrazo.binder.ui.vo.TeamMemberVO getParcel() {
        return vo;
    }

    public static final class TeamMemberParcelCreator implements Parcelable.Creator<TeamMemberVO$$Parcelable> {
        @Override
        public TeamMemberVO$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new TeamMemberVO$$Parcelable(parcel);
        }

        @Override
        public TeamMemberVO$$Parcelable[] newArray(int size) {
            return new TeamMemberVO$$Parcelable[size];
        }
    }
}
