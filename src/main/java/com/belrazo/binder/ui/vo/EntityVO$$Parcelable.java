/*
 * Carries an EntityVO's two ids through an Android Parcel. The written form is an int marker (-1
 * for null, 1 otherwise) followed by the item id and then the object id. The Parcel constructor
 * reads the marker and rebuilds the value. CREATOR lets Android call that constructor, and
 * getParcel returns the value to the caller.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class EntityVO$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.EntityVO> {

    public static final EntityVO$$Parcelable.EntityParcelCreator CREATOR = new EntityParcelCreator();

    private com.belrazo.binder.ui.vo.EntityVO vo;

    public EntityVO$$Parcelable(android.os.Parcel parcel) {
        // When the marker is -1, vo stays null and nothing more is consumed from the Parcel.
        this.vo = ((parcel.readInt() == -1) ? null : read(parcel));
    }

    public EntityVO$$Parcelable(com.belrazo.binder.ui.vo.EntityVO vo) {
        this.vo = vo;
    }

    private com.belrazo.binder.ui.vo.EntityVO read(android.os.Parcel parcel) {
        // The result is always a plain EntityVO, whatever subclass was written, because only the
        // two ids are in the Parcel.
        com.belrazo.binder.ui.vo.EntityVO vo = new com.belrazo.binder.ui.vo.EntityVO();
        vo.setItemId(parcel.readString());
        vo.setObjectId(parcel.readString());
        return vo;
    }

    private void write(com.belrazo.binder.ui.vo.EntityVO entityVO, android.os.Parcel parcel, int flags) {
        parcel.writeString(entityVO.getItemId());
        parcel.writeString(entityVO.getObjectId());
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        // The marker comes before any data so that the reading side can tell a null value apart
        // from one whose ids are both null.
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
    public com.belrazo.binder.ui.vo.EntityVO getParcel() {
        return vo;
    }

    public static final class EntityParcelCreator implements Parcelable.Creator<EntityVO$$Parcelable> {
        @Override
        public EntityVO$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new EntityVO$$Parcelable(parcel);
        }

        @Override
        public EntityVO$$Parcelable[] newArray(int size) {
            return new EntityVO$$Parcelable[size];
        }
    }
}
