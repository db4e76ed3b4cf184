/*
 * Lets the user pick a source for adding a file to a flow, starts that source's screen, and turns
 * what comes back into calls on the OnShareFileCallback. showFileSelector opens a dialog built
 * from the flow_file_sources string array, and onSourcePicked maps the tapped index to a system
 * content picker, the location screen, whiteboard creation or a link prompt. Picker and location
 * results arrive at the fragment, which must pass them to onActivityResult. Any-file picks are
 * copied to a cache path and uploaded. Picture, video and location results go through
 * PageSourceHelper, whose Message decides which callback method runs. cleanup drops the callback
 * and listener, so later results and dialog events do nothing.
 */
package com.belrazo.binder.ui.flow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.location.MXPlace;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.PageSourceHelper;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.sdk.R;

import java.util.Collections;
import java.util.List;

/**
 * The file selector of a flow: a list of the sources a file can be added from (a picture, a video,
 * any file, a place, a new whiteboard, a web link). It starts the source's screen and hands what
 * comes back, made ready to upload, to the {@link OnShareFileCallback}.
 */
public class FlowShareFileHelper {

    /** What the user picked to add. */
    public interface OnShareFileCallback {
        void createImageFiles(List<ImageProcessor.BitmapInfo> bitmapInfoList);

        void createWhiteboardFile();

        void uploadFile(BinderFolder targetFolder, List<String> localFilePathList);

        void createVideoFile(ImageProcessor.VideoInfo videoInfo);

        void createGeoLocation(ImageProcessor.BitmapInfo bitmapInfo, String title);

        void createUrlFile(String filename, String url);

        void createWebNote(String name, String url);

        void onCopyBinderFiles(String targetBinderId, List<BinderFile> fileList);

        void createRemoteDesktopFile(XeAgent agent, Entry remoteFile);
    }

    public interface OnFileSelectorListener {
        void onFileSelectorShown();

        void onFileSelectorHidden();
    }

    /** Request codes, those of PageSourceHelper where it reads the result. */
    static final int REQUEST_PICK_IMAGE = 2;
    static final int REQUEST_IMPORT_VIDEO = 5;
    static final int REQUEST_LOCATION = 10;
    static final int REQUEST_PICK_FILE = 11;

    private Fragment fragment;
    private OnShareFileCallback callback;
    private OnFileSelectorListener listener;
    private String binderId;
    /**
     * The open source dialog, or null. Its dismiss listener sets it back to null, so
     * isFileSelectorShown and hideFileSelector only ever see a live dialog.
     */
    private AlertDialog selector;

    public FlowShareFileHelper(Fragment fragment, PermissionHelper permissionHelper, OnShareFileCallback callback,
                               OnFileSelectorListener listener) {
        this.fragment = fragment;
        this.callback = callback;
        this.listener = listener;
    }

    public void setBinderId(String binderId) {
        this.binderId = binderId;
    }

    /**
     * binderId is stored even on the early return. With no activity, or with a dialog already
     * showing, no second selector is built and the listener is not told anything.
     */
    public void showFileSelector(FragmentManager fragmentManager, String binderId) {
        this.binderId = binderId;
        Activity activity = fragment.getActivity();
        if (activity == null || isFileSelectorShown()) {
            return;
        }
        String[] sources = activity.getResources().getStringArray(R.array.flow_file_sources);
        selector = new AlertDialog.Builder(activity)
                .setItems(sources, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is an index into R.array.flow_file_sources, so the order of that
                        // array must match the cases in onSourcePicked.
                        onSourcePicked(which);
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The field is cleared before the listener is told, so a listener that
                        // asks isFileSelectorShown here gets false.
                        selector = null;
                        if (listener != null) {
                            listener.onFileSelectorHidden();
                        }
                    }
                })
                .show();
        if (listener != null) {
            listener.onFileSelectorShown();
        }
    }

    /** Starts the source at index which of R.array.flow_file_sources. */
    private void onSourcePicked(int which) {
        // Index 4 is the last fixed case. Any higher index opens the link prompt, so a new source
        // must be added both to the array and to this switch, ahead of the default.
        switch (which) {
            case 0:
                pick("image/*", REQUEST_PICK_IMAGE);
                break;
            case 1:
                pick("video/*", REQUEST_IMPORT_VIDEO);
                break;
            case 2:
                pick("*/*", REQUEST_PICK_FILE);
                break;
            case 3:
                // The location screen is started for a result on the fragment, so its answer comes
                // back as REQUEST_LOCATION through the fragment's onActivityResult and then
                // reaches onActivityResult here.
                UIDevice.showAdaptiveUIForResult(fragment.getActivity(), fragment, REQUEST_LOCATION, Navigator.getActivity(8),
                        LocationFragment.class.getName(), null);
                break;
            case 4:
                // A whiteboard needs no returned data, so it is created at once, with no request
                // code.
                callback.createWhiteboardFile();
                break;
            default:
                askForLink();
                break;
        }
    }

    private void pick(String type, int requestCode) {
        // GET_CONTENT with CATEGORY_OPENABLE asks only for content that can be opened as a stream.
        // It is started from the fragment, not the activity, so the result reaches the fragment.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        fragment.startActivityForResult(intent, requestCode);
    }

    /** Asks for a web address and adds the page there, named by its host. */
    private void askForLink() {
        final EditText input = new EditText(fragment.getActivity());
        input.setHint("https://");
        new AlertDialog.Builder(fragment.getActivity())
                .setView(input)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = input.getText().toString().trim();
                        if (!url.isEmpty() && callback != null) {
                            String host = Uri.parse(url).getHost();
                            callback.createUrlFile(host != null ? host : url, url);
                        }
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .show();
    }

    public void hideFileSelector() {
        // dismiss fires the dismiss listener, which clears selector and reports the dialog as
        // hidden.
        if (selector != null) {
            selector.dismiss();
        }
    }

    public boolean isFileSelectorShown() {
        return selector != null && selector.isShowing();
    }

    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Cancelled or empty results are dropped. So are results that arrive after cleanup or
        // while the fragment has no activity.
        if (resultCode != Activity.RESULT_OK || data == null || callback == null || fragment.getActivity() == null) {
            return;
        }
        if (requestCode == REQUEST_PICK_FILE) {
            // Any-file picks skip PageSourceHelper. The content Uri is copied to a cache file and
            // uploaded with a null target folder. A null path uploads nothing.
            String path = FileUriParser.uriToCacheFilepath(fragment.getActivity(), data.getData());
            if (path != null) {
                callback.uploadFile(null, Collections.singletonList(path));
            }
            return;
        }
        PageSourceHelper.onActivityResult(fragment.getActivity(), new PageSourceHelper.PageSourceCallback() {
            @Override
            public void onPostExecute(Message result) {
                // callback is read again here because cleanup may have run while PageSourceHelper
                // was working.
                if (result.obj == null || callback == null) {
                    return;
                }
                // The order of the checks matters. A location result is also a BitmapInfo, so
                // testing arg1 == 8 before the plain BitmapInfo branch keeps it from being added
                // as an ordinary picture. Its title is the address from the "place" extra of the
                // original intent.
                if (result.obj instanceof ImageProcessor.VideoInfo) {
                    callback.createVideoFile((ImageProcessor.VideoInfo) result.obj);
                } else if (result.arg1 == 8) {
                    MXPlace place = (MXPlace) data.getSerializableExtra("place");
                    callback.createGeoLocation((ImageProcessor.BitmapInfo) result.obj, place.getAddress());
                } else if (result.obj instanceof ImageProcessor.BitmapInfo) {
                    callback.createImageFiles(Collections.singletonList((ImageProcessor.BitmapInfo) result.obj));
                }
            }
        }, requestCode, resultCode, data);
    }

    public void cleanup() {
        // After this, onActivityResult and the pending result callbacks find a null callback and
        // stop, and the dialog's listeners find a null listener.
        hideFileSelector();
        callback = null;
        listener = null;
    }
}
