package com.belrazo.binder.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A file to sign: an item of type "signature_file" with the values of a file and "sign_status" (0
 * void, 10 hidden, 20 in progress, 30 signed, 40 declined: void too), "creator_id", "converted_pdf_id",
 * "order_number" and "updated_time". Its signees are the items of type "signee" with its id under
 * "signature_file_id", in their "order_number". It travels in a Parcel as its two ids.
 */
public class SignatureFile extends BinderFile implements Parcelable {

    public static final Creator<SignatureFile> CREATOR = new Creator<SignatureFile>() {
        @Override
        public SignatureFile createFromParcel(Parcel in) {
            return ref(in.readString(), in.readString(), SignatureFile.class);
        }

        @Override
        public SignatureFile[] newArray(int size) {
            return new SignatureFile[size];
        }
    };

    public int getSignStatus() {
        return getInt("sign_status");
    }

    public BinderMember getCreator() {
        return getRef("creator_id", BinderMember.class);
    }

    public BinderResource getConvertedPdf() {
        return getRef("converted_pdf_id", BinderResource.class);
    }

    public int getOrderNumber() {
        return getInt("order_number");
    }

    public long getUpdatedTime() {
        return getLong("updated_time");
    }

    public List<BinderSignee> getOrderedSignees() {
        List<BinderSignee> signees = children("signee", "signature_file_id", BinderSignee.class);
        Collections.sort(signees, new Comparator<BinderSignee>() {
            @Override
            public int compare(BinderSignee a, BinderSignee b) {
                return Integer.compare(a.getInt("order_number"), b.getInt("order_number"));
            }
        });
        return signees;
    }

    /** The signees that still have to sign: waiting (1) or signing (2). */
    public List<BinderSignee> getOrderedSigneesToSign() {
        List<BinderSignee> toSign = new ArrayList<>();
        for (BinderSignee signee : getOrderedSignees()) {
            if (signee.getStatus() == 1 || signee.getStatus() == 2) {
                toSign.add(signee);
            }
        }
        return toSign;
    }

    /** The first signee that still has to sign, or null. */
    public BinderSignee getCurrentSignee() {
        List<BinderSignee> toSign = getOrderedSigneesToSign();
        return toSign.isEmpty() ? null : toSign.get(0);
    }

    /** The signed-in user's signee, or null. */
    public BinderSignee mySignee() {
        for (BinderSignee signee : getOrderedSignees()) {
            if (signee.getActor() != null && signee.getActor().isMyself()) {
                return signee;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mObjectId);
        dest.writeString(mId);
    }
}
