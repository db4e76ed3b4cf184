package com.belrazo.binder.ui.imagepicker;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the result of the photo chooser: the chosen pictures (as Uri strings) and whether they
 * are to be sent in their original size.
 */
public class ChoosePhotosActivityIntentWrapper {
    public static final String EXTRA_ASSET_PATH_LIST = "asset_path_list";
    public static final String EXTRA_ORIGINAL_SIZE = "original_size";

    private final Intent mIntent;

    public ChoosePhotosActivityIntentWrapper(Intent intent) {
        mIntent = intent;
    }

    /**
     * @return the chosen pictures, empty when there are none
     */
    public List<String> getAssetPathList() {
        ArrayList<String> list = mIntent.getStringArrayListExtra(EXTRA_ASSET_PATH_LIST);
        return list != null ? list : new ArrayList<String>();
    }

    public boolean isOriginalSize() {
        return mIntent.getBooleanExtra(EXTRA_ORIGINAL_SIZE, false);
    }
}
