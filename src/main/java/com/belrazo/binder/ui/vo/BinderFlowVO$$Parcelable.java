/*
 * Lets a BinderFlowVO travel in an Android Parcel: writeToParcel puts an int marker and then, for
 * a non-null value, the item id and object id strings, and CREATOR rebuilds the wrapper by reading
 * them back in that order. getParcel exposes the wrapped value to code using the ParcelWrapper
 * interface.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BinderFlowVO$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.BinderFlowVO> {

    /**
     * Android looks up this public static CREATOR field to turn parcel contents back into a
     * wrapper and to size arrays of wrappers.
     */
    public static final BinderFlowVO$$Parcelable.FlowParcelCreator CREATOR = new FlowParcelCreator();

    private com.belrazo.binder.ui.vo.BinderFlowVO vo;

    public BinderFlowVO$$Parcelable(android.os.Parcel parcel) {
        this.vo = ((parcel.readInt() == -1) ? null : read(parcel));
    }

    public BinderFlowVO$$Parcelable(com.belrazo.binder.ui.vo.BinderFlowVO vo) {
        this.vo = vo;
    }

    private com.belrazo.binder.ui.vo.BinderFlowVO read(android.os.Parcel parcel) {
        com.belrazo.binder.ui.vo.BinderFlowVO vo = new com.belrazo.binder.ui.vo.BinderFlowVO();
        vo.setItemId(parcel.readString());
        vo.setObjectId(parcel.readString());
        return vo;
    }

    private void write(com.belrazo.binder.ui.vo.BinderFlowVO binderFlowVO, android.os.Parcel parcel, int flags) {
        // Item id goes first and object id second; read relies on exactly this order, and
        // inserting a field here needs a matching read in the same position.
        parcel.writeString(binderFlowVO.getItemId());
        parcel.writeString(binderFlowVO.getObjectId());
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
    public com.belrazo.binder.ui.vo.BinderFlowVO getParcel() {
        return vo;
    }

    public static final class FlowParcelCreator implements Parcelable.Creator<BinderFlowVO$$Parcelable> {
        @Override
        public BinderFlowVO$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new BinderFlowVO$$Parcelable(parcel);
        }

        @Override
        public BinderFlowVO$$Parcelable[] newArray(int size) {
            return new BinderFlowVO$$Parcelable[size];
        }
    }
}
