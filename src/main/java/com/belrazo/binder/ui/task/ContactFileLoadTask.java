package com.belrazo.binder.ui.task;

import android.os.AsyncTask;

import com.belrazo.util.Log;

import ezvcard.Ezvcard;
import ezvcard.VCard;

import java.io.File;
import java.io.IOException;

/**
 * Reads the first contact card of a .vcf file off the main thread. A large file keeps no photos,
 * so the card stays small in memory. The callback hears the card (null when the file holds none);
 * a file that cannot be read is only logged.
 */
public class ContactFileLoadTask extends AsyncTask<String, Void, VCard> {

    private static final String TAG = "ContactFileLoadTask";

    public interface CallBack {
        void onLoadSuccess(VCard vCard);
    }

    private final boolean largeFile;
    private final CallBack callBack;
    private boolean failed;

    public ContactFileLoadTask(boolean largeFile, CallBack callBack) {
        this.largeFile = largeFile;
        this.callBack = callBack;
    }

    @Override
    protected VCard doInBackground(String... paths) {
        try {
            VCard vCard = Ezvcard.parse(new File(paths[0])).first();
            if (vCard != null && largeFile) {
                vCard.getPhotos().clear();
            }
            return vCard;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot read {}", paths[0], e);
            failed = true;
            return null;
        }
    }

    @Override
    protected void onPostExecute(VCard vCard) {
        if (!failed && callBack != null) {
            callBack.onLoadSuccess(vCard);
        }
    }
}
