/*
 * Sends a RepeatEntity through an Android Parcel. writeToParcel writes an int marker (-1 for null,
 * 1 otherwise) and then, for a value, the frequency type and end type as ints, followed by the end
 * date as a Serializable. The Parcel constructor reads the marker and rebuilds the entity in that
 * same order. For a meet that never repeats and has no end date, the Parcel holds 1, 0, 0 and then
 * a null serializable. CREATOR exposes the constructor to Android, and getParcel returns the
 * entity.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class RepeatEntity$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.RepeatEntity> {

    public static final RepeatEntity$$Parcelable.RepeatEntityParcelCreator CREATOR = new RepeatEntityParcelCreator();

    private com.belrazo.binder.ui.vo.RepeatEntity vo;

    public RepeatEntity$$Parcelable(android.os.Parcel parcel) {
        // After a -1 marker nothing else is read, so the value is null rather than a RepeatEntity
        // with default fields.
        this.vo = ((parcel.readInt() == -1) ? null : read(parcel));
    }

    public RepeatEntity$$Parcelable(com.belrazo.binder.ui.vo.RepeatEntity vo) {
        this.vo = vo;
    }

    /**
     * Must read in write() order: frequency type, end type, end date (null when there is none).
     */
    private com.belrazo.binder.ui.vo.RepeatEntity read(android.os.Parcel parcel) {
        com.belrazo.binder.ui.vo.RepeatEntity vo = new com.belrazo.binder.ui.vo.RepeatEntity();
        vo.setFreqType(parcel.readInt());
        vo.setEndType(parcel.readInt());
        // readSerializable hands back an Object; the cast holds because write only ever puts the
        // end date, a java.util.Date, in this slot.
        vo.setEndDate((java.util.Date) parcel.readSerializable());
        return vo;
    }

    private void write(com.belrazo.binder.ui.vo.RepeatEntity repeatEntity, android.os.Parcel parcel, int flags) {
        parcel.writeInt(repeatEntity.getFreqType());
        parcel.writeInt(repeatEntity.getEndType());
        // A null end date is written through writeSerializable as well, and it comes back as null.
        parcel.writeSerializable(repeatEntity.getEndDate());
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
    public com.belrazo.binder.ui.vo.RepeatEntity getParcel() {
        return vo;
    }

    public static final class RepeatEntityParcelCreator implements Parcelable.Creator<RepeatEntity$$Parcelable> {
        @Override
        public RepeatEntity$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new RepeatEntity$$Parcelable(parcel);
        }

        @Override
        public RepeatEntity$$Parcelable[] newArray(int size) {
            return new RepeatEntity$$Parcelable[size];
        }
    }
}
