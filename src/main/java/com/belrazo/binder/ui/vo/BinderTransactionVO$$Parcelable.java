/*
 * Makes a BinderTransactionVO transportable through an Android Parcel. A non-null value is written
 * as the int 1 followed by its item id and object id; null is written as -1 alone. CREATOR and the
 * Parcel constructor reverse this, and getParcel gives the result to ParcelWrapper users.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BinderTransactionVO$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.BinderTransactionVO> {

    /**
     * Android requires a public static CREATOR of this type to read
     * BinderTransactionVO$$Parcelable values back out of a Parcel.
     */
    public static final BinderTransactionVO$$Parcelable.TransactionParcelCreator CREATOR = new TransactionParcelCreator();

    private com.belrazo.binder.ui.vo.BinderTransactionVO vo;

    public BinderTransactionVO$$Parcelable(android.os.Parcel parcel) {
        // Reading the marker first decides between returning null and calling read for the two
        // strings.
        this.vo = ((parcel.readInt() == -1) ? null : read(parcel));
    }

    public BinderTransactionVO$$Parcelable(com.belrazo.binder.ui.vo.BinderTransactionVO vo) {
        this.vo = vo;
    }

    private com.belrazo.binder.ui.vo.BinderTransactionVO read(android.os.Parcel parcel) {
        com.belrazo.binder.ui.vo.BinderTransactionVO vo = new com.belrazo.binder.ui.vo.BinderTransactionVO();
        vo.setItemId(parcel.readString());
        vo.setObjectId(parcel.readString());
        return vo;
    }

    private void write(com.belrazo.binder.ui.vo.BinderTransactionVO binderTransactionVO, android.os.Parcel parcel, int flags) {
        // Item id is written before object id, the same sequence read expects.
        parcel.writeString(binderTransactionVO.getItemId());
        parcel.writeString(binderTransactionVO.getObjectId());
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
    public com.belrazo.binder.ui.vo.BinderTransactionVO getParcel() {
        // Returns the held reference directly, so callers see the same object, not a copy.
        return vo;
    }

    public static final class TransactionParcelCreator implements Parcelable.Creator<BinderTransactionVO$$Parcelable> {
        @Override
        public BinderTransactionVO$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new BinderTransactionVO$$Parcelable(parcel);
        }

        @Override
        public BinderTransactionVO$$Parcelable[] newArray(int size) {
            return new BinderTransactionVO$$Parcelable[size];
        }
    }
}
