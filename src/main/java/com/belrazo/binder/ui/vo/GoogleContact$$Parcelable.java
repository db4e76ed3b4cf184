/*
 * Lets a GoogleContact pass through an Android Parcel. GoogleContact has no fields, so the written
 * form is just an int marker: -1 for null, 1 for a contact. The Parcel constructor checks that
 * marker and either leaves the value null or creates a fresh GoogleContact. CREATOR is the entry
 * point Android uses to rebuild the wrapper, and getParcel hands the value back.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class GoogleContact$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.GoogleContact> {

    public static final GoogleContact$$Parcelable.GoogleContactParcelCreator CREATOR = new GoogleContactParcelCreator();

    private com.belrazo.binder.ui.vo.GoogleContact vo;

    public GoogleContact$$Parcelable(android.os.Parcel parcel) {
        // Only the marker is consumed here, so whatever was written after this wrapper in the same
        // Parcel stays aligned.
        this.vo = ((parcel.readInt() == -1) ? null : read(parcel));
    }

    public GoogleContact$$Parcelable(com.belrazo.binder.ui.vo.GoogleContact vo) {
        this.vo = vo;
    }

    /**
     * A Google contact has no fields, so only the presence marker is in the Parcel.
     */
    private com.belrazo.binder.ui.vo.GoogleContact read(android.os.Parcel parcel) {
        com.belrazo.binder.ui.vo.GoogleContact vo = new com.belrazo.binder.ui.vo.GoogleContact();
        return vo;
    }

    /**
     * Nothing is written, and read expects nothing, so the two stay in step; a field added later
     * would have to be written and read here in the same order.
     */
    private void write(com.belrazo.binder.ui.vo.GoogleContact googleContact, android.os.Parcel parcel, int flags) {
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        if (vo == null) {
            parcel.writeInt(-1);
        } else {
            // The marker 1 is still needed even with no data after it, since it is the only thing
            // that tells a contact apart from null on the reading side.
            parcel.writeInt(1);
            write(vo, parcel, flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public com.belrazo.binder.ui.vo.GoogleContact getParcel() {
        return vo;
    }

    public static final class GoogleContactParcelCreator implements Parcelable.Creator<GoogleContact$$Parcelable> {
        @Override
        public GoogleContact$$Parcelable createFromParcel(android.os.Parcel parcel) {
            return new GoogleContact$$Parcelable(parcel);
        }

        @Override
        public GoogleContact$$Parcelable[] newArray(int size) {
            return new GoogleContact$$Parcelable[size];
        }
    }
}
