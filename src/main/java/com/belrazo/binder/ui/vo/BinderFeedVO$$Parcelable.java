/*
 * Wraps a BinderFeedVO so Android can carry it inside a Parcel as a presence marker followed by
 * its item id and object id strings. writeToParcel emits the marker and delegates to write, while
 * the Parcel constructor, reached through CREATOR, checks the marker and delegates to read.
 * getParcel hands the wrapped value, possibly null, back to ParcelWrapper callers.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BinderFeedVO$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.BinderFeedVO> {

    public static final BinderFeedVO$$Parcelable.FeedParcelCreator CREATOR = new FeedParcelCreator();

    private com.belrazo.binder.ui.vo.BinderFeedVO vo;

    public BinderFeedVO$$Parcelable(android.os.Parcel parcel) {
        // A marker of -1 leaves vo null without reading further; any other int, normally the 1
        // that writeToParcel writes, leads to read.
        this.vo = ((parcel.readInt() == -1) ? null : read(parcel));
    }

    public BinderFeedVO$$Parcelable(com.belrazo.binder.ui.vo.BinderFeedVO vo) {
        this.vo = vo;
    }

    private com.belrazo.binder.ui.vo.BinderFeedVO read(android.os.Parcel parcel) {
        com.belrazo.binder.ui.vo.BinderFeedVO vo = new com.belrazo.binder.ui.vo.BinderFeedVO();
        // Item id is read before object id to mirror write; changing one order without the other
        // swaps the two ids on arrival.
        vo.setItemId(parcel.readString());
        vo.setObjectId(parcel.readString());
        return vo;
    }

    private void write(com.belrazo.binder.ui.vo.BinderFeedVO binderFeedVO, android.os.Parcel parcel, int flags) {
        parcel.writeString(binderFeedVO.getItemId());
        parcel.writeString(binderFeedVO.getObjectId());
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
        return 0;
    }

    @Override
    public com.belrazo.binder.ui.vo.BinderFeedVO getParcel() {
        return vo;
    }

    public static final class FeedParcelCreator implements Parcelable.Creator<BinderFeedVO$$Parcelable> {
        @Override
        public BinderFeedVO$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new BinderFeedVO$$Parcelable(parcel);
        }

        @Override
        public BinderFeedVO$$Parcelable[] newArray(int size) {
            return new BinderFeedVO$$Parcelable[size];
        }
    }
}
