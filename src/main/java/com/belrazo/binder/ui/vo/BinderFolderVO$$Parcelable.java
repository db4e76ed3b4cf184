/*
 * Packs a BinderFolderVO into an Android Parcel and back. Writing stores -1 for null, or 1
 * followed by the item id and object id strings; reading through CREATOR and the Parcel
 * constructor checks that marker before rebuilding the object with setters.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BinderFolderVO$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.BinderFolderVO> {

    public static final BinderFolderVO$$Parcelable.FolderParcelCreator CREATOR = new FolderParcelCreator();

    private com.belrazo.binder.ui.vo.BinderFolderVO vo;

    public BinderFolderVO$$Parcelable(android.os.Parcel parcel) {
        this.vo = ((parcel.readInt() == -1) ? null : read(parcel));
    }

    public BinderFolderVO$$Parcelable(com.belrazo.binder.ui.vo.BinderFolderVO vo) {
        // Keeps the given reference as is, so later changes to that object show up in whatever
        // writeToParcel writes afterwards.
        this.vo = vo;
    }

    /**
     * Builds a new BinderFolderVO with the no-argument constructor and fills it through setters,
     * so the receiving side gets its own instance rather than the sender's.
     */
    private com.belrazo.binder.ui.vo.BinderFolderVO read(android.os.Parcel parcel) {
        com.belrazo.binder.ui.vo.BinderFolderVO vo = new com.belrazo.binder.ui.vo.BinderFolderVO();
        vo.setItemId(parcel.readString());
        vo.setObjectId(parcel.readString());
        return vo;
    }

    private void write(com.belrazo.binder.ui.vo.BinderFolderVO binderFolderVO, android.os.Parcel parcel, int flags) {
        parcel.writeString(binderFolderVO.getItemId());
        parcel.writeString(binderFolderVO.getObjectId());
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        // The marker must come before any field, because the constructor reads it first to decide
        // whether fields follow at all.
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
    public com.belrazo.binder.ui.vo.BinderFolderVO getParcel() {
        return vo;
    }

    public static final class FolderParcelCreator implements Parcelable.Creator<BinderFolderVO$$Parcelable> {
        @Override
        public BinderFolderVO$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new BinderFolderVO$$Parcelable(parcel);
        }

        @Override
        public BinderFolderVO$$Parcelable[] newArray(int size) {
            return new BinderFolderVO$$Parcelable[size];
        }
    }
}
