/*
 * Moves a LocalContact through an Android Parcel by writing an int marker and then, for a non-null
 * contact, its e-mail string. The marker is -1 when the wrapped value is null and 1 otherwise. The
 * Parcel constructor reads the marker and, when it is not -1, rebuilds a LocalContact whose e-mail
 * is the string that follows. CREATOR gives Android access to that constructor, and getParcel
 * returns the contact.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class LocalContact$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.LocalContact> {

    public static final LocalContact$$Parcelable.LocalContactParcelCreator CREATOR = new LocalContactParcelCreator();

    private com.belrazo.binder.ui.vo.LocalContact vo;

    public LocalContact$$Parcelable(android.os.Parcel parcel) {
        // The marker decides whether the e-mail string is read at all; after -1 the Parcel holds
        // nothing more for this wrapper.
        this.vo = ((parcel.readInt() == -1) ? null : read(parcel));
    }

    public LocalContact$$Parcelable(com.belrazo.binder.ui.vo.LocalContact vo) {
        this.vo = vo;
    }

    /**
     * A local contact carries its e-mail only.
     */
    private com.belrazo.binder.ui.vo.LocalContact read(android.os.Parcel parcel) {
        com.belrazo.binder.ui.vo.LocalContact vo = new com.belrazo.binder.ui.vo.LocalContact();
        vo.setEmail(parcel.readString());
        return vo;
    }

    private void write(com.belrazo.binder.ui.vo.LocalContact localContact, android.os.Parcel parcel, int flags) {
        // Parcel.writeString accepts null, and readString returns it as null, so a contact with no
        // e-mail round-trips unchanged.
        parcel.writeString(localContact.getEmail());
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        // A null wrapped value writes only -1, so the constructor reads a single int and yields
        // null.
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
    public com.belrazo.binder.ui.vo.LocalContact getParcel() {
        return vo;
    }

    public static final class LocalContactParcelCreator implements Parcelable.Creator<LocalContact$$Parcelable> {
        @Override
        public LocalContact$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new LocalContact$$Parcelable(parcel);
        }

        @Override
        public LocalContact$$Parcelable[] newArray(int size) {
            return new LocalContact$$Parcelable[size];
        }
    }
}
