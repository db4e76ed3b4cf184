package com.belrazo.binder.ui.importer;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.sdk.R;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The add-file picker's entries by id, and who may switch each off: 0 files of the device, 20 the
 * gallery (photo 300, video 310), 30 the camera (photo 320, video 330), 40 a whiteboard, 50 a
 * location, 60 a new web note, 70 a web clip, 100 Dropbox and 110 Box (cloud repositories, off until the user adds them), 500
 * "More".
 */
public class AddFileManager {

    private AddFileManager() {
    }

    public static boolean isCloudStorageEntry(int id) {
        return id >= 100 && id < 500;
    }

    /** What the screen that opens the picker offers: a meet shares files, not chat posts. */
    public static class RequestFilter {
        private final String requestFrom;

        public RequestFilter(String requestFrom) {
            this.requestFrom = requestFrom;
        }

        public boolean isEnabled(int id) {
            return !("MEET".equals(requestFrom) && (id == 40 || id == 50));
        }
    }

    /** The binder owner's organization: its tag "Show_Add_File" other than "1" turns adding off. */
    public static class OrgConfig {
        private final Map<String, String> tags;

        public OrgConfig(Map<String, String> tags) {
            this.tags = tags;
        }

        public boolean isEnabled(int id) {
            return tags == null || !tags.containsKey("Show_Add_File") || "1".equals(tags.get("Show_Add_File"));
        }
    }

    /** The user's choice, saved in the preference "ids-v2" as the comma-separated ids shown. */
    public static class UserConfig {
        /** The entries a user may show or hide, with whether each is shown before any choice. */
        public static final SparseBooleanArray SAVE_ID_MAP = new SparseBooleanArray();

        static {
            SAVE_ID_MAP.put(20, true);
            SAVE_ID_MAP.put(30, true);
            SAVE_ID_MAP.put(40, true);
            SAVE_ID_MAP.put(50, true);
            SAVE_ID_MAP.put(60, true);
            SAVE_ID_MAP.put(70, true);
            SAVE_ID_MAP.put(100, false);
            SAVE_ID_MAP.put(110, false);
        }

        public static SparseBooleanArray read(SharedPreferences preferences) {
            SparseBooleanArray config = new SparseBooleanArray();
            String saved = preferences.getString("ids-v2", null);
            if (saved != null) {
                List<String> shown = Arrays.asList(TextUtils.split(saved, ","));
                for (int i = 0; i < SAVE_ID_MAP.size(); i++) {
                    int id = SAVE_ID_MAP.keyAt(i);
                    config.put(id, shown.contains(String.valueOf(id)));
                }
            }
            return config;
        }

        public static boolean isUserEnabled(int id, SparseBooleanArray config) {
            return config.get(id, SAVE_ID_MAP.get(id));
        }
    }

    /** The device: the camera entry needs a camera. */
    public static class ClientFilter {
        public static boolean isEnabled(int id) {
            return id != 30 || ApplicationDelegate.getContext().getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        }
    }

    /** The host's setup: a location needs the host's location services. */
    public static class FeatureFilter {
        public static boolean isEnabled(int id) {
            return id != 50 || ApplicationDelegate.getInstance().getLocationServiceFactory() != null;
        }
    }

    /** The binder: only who may write to it can add files. */
    public static class BinderFilter {
        public static boolean isEnabled(BinderObject binder, int id) {
            return binder.canWrite();
        }
    }

    /** How each entry looks. */
    public static class UIConfig {
        public static int getIconResId(int id) {
            switch (id) {
                case 20:
                    return android.R.drawable.ic_menu_gallery;
                case 30:
                    return android.R.drawable.ic_menu_camera;
                case 40:
                    return android.R.drawable.ic_menu_edit;
                case 50:
                    return android.R.drawable.ic_menu_mylocation;
                case 60:
                    return android.R.drawable.ic_menu_agenda;
                case 70:
                    return android.R.drawable.ic_menu_share;
                case 100:
                case 110:
                    return android.R.drawable.ic_menu_save;
                case 500:
                    return android.R.drawable.ic_menu_more;
                default:
                    return android.R.drawable.ic_menu_upload;
            }
        }

        public static int getLabelResId(int id) {
            switch (id) {
                case 20:
                    return R.string.add_file_photos;
                case 30:
                    return R.string.add_file_camera;
                case 40:
                    return R.string.Whiteboard;
                case 50:
                    return R.string.Location;
                case 60:
                    return R.string.add_file_web_note;
                case 70:
                    return R.string.add_file_web_clip;
                case 100:
                    return R.string.add_file_dropbox;
                case 110:
                    return R.string.add_file_box;
                case 500:
                    return R.string.add_file_more;
                default:
                    return R.string.Files;
            }
        }
    }
}
