/*
 * Reads the recorded clip, the target binder and the optional folder from the fragment arguments
 * in onCreate, then builds a plain vertical layout in onCreateView: the clip name, an optional
 * message line and a share button. Filing goes through the inner presenter, which imports the clip
 * as a video file into the binder and finishes the hosting activity once the import completes.
 * onCreate has to run before onCreateView, because the layout reads mClipInfo. The fragment is the
 * share button's click listener, but onClick has an empty body here; the fields are protected so
 * subclasses can reach them.
 */
package com.belrazo.binder.ui.pageview.preview;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import org.parceler.Parcels;

/**
 * The screen after a clip was recorded: the clip's name and duration, the size-limit message if
 * any ("message"), and the button that files the clip ("path", "recordName", "video_width",
 * "video_height", "duration") into the chat ("entity": the binder) or its "folder".
 */
public abstract class AbsClipPreviewFragment extends Fragment implements View.OnClickListener {
    /**
     * Log tag for the warning written when the video import fails.
     */
    private static final String TAG = "ClipPreview";

    /** The recorded clip. */
    public static class ClipInfo {
        public String path;
        public String name;
        /**
         * Read from the "startTime" argument, but share does not pass it to createVideoFile.
         */
        public long startTime;
        public long duration;
        public int width;
        public int height;
    }

    /** Files a clip into a binder. */
    public class ClipPreviewPresenter {
        /**
         * A BinderObject that carries only the object id copied from the "entity" argument; share
         * initializes each new interactor with it.
         */
        private final BinderObject binder;

        ClipPreviewPresenter(BinderObject binder) {
            this.binder = binder;
        }

        /**
         * Creates a fresh interactor on every call and passes the folder as given, which may be
         * null. On completion the hosting activity finishes; on error the code and message are
         * logged and the message is shown as a long toast.
         */
        public void share(ClipInfo clip, BinderFolder folder) {
            FileImportInteractor interactor = new FileImportInteractorImpl();
            interactor.init(binder);
            interactor.createVideoFile(folder, clip.path, clip.name, clip.width, clip.height, null, null,
                    clip.duration, false, null, new Interactor.Callback<BinderFile>() {
                        @Override
                        public void onCompleted(BinderFile file) {
                            // The callback can arrive after the fragment has been detached, when
                            // getActivity() returns null, so both branches check it first.
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.w(TAG, "share: code={}, message={}", errorCode, message);
                            if (getActivity() != null) {
                                UIDevice.showLongToast(getActivity(), message);
                            }
                        }
                    });
        }
    }

    protected ClipPreviewPresenter mPresenter;
    protected ClipInfo mClipInfo;
    protected BinderFolder mBinderFolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Requires getArguments() to be non-null and to hold "entity". A missing string key yields
        // null and a missing long or int key yields 0, so an absent "video_width" gives a width of
        // 0.
        mClipInfo = new ClipInfo();
        mClipInfo.path = args.getString("path");
        mClipInfo.name = args.getString("recordName");
        mClipInfo.startTime = args.getLong("startTime");
        mClipInfo.duration = args.getLong("duration");
        mClipInfo.width = args.getInt("video_width");
        mClipInfo.height = args.getInt("video_height");
        Parcelable folder = args.getParcelable("folder");
        // "folder" is optional; without it mBinderFolder stays null.
        if (folder != null) {
            BinderFolderVO folderVO = Parcels.unwrap(folder);
            mBinderFolder = folderVO.toBinderFolder();
        }
        // Only the entity's object id is kept; a new BinderObject carries it to the presenter.
        EntityVO entity = Parcels.unwrap(args.getParcelable("entity"));
        BinderObject binder = new BinderObject();
        binder.setObjectId(entity.getObjectId());
        mPresenter = new ClipPreviewPresenter(binder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(inflater.getContext());
        title.setText(mClipInfo.name);
        root.addView(title);
        // The message line is added only when the "message" argument is present.
        String message = getArguments().getString("message");
        if (message != null) {
            TextView text = new TextView(inflater.getContext());
            text.setText(message);
            root.addView(text);
        }
        Button share = new Button(inflater.getContext());
        // Gives the button the SDK's clip_share_button id, so a click handler can recognize it by
        // v.getId().
        share.setId(R.id.clip_share_button);
        share.setText(R.string.Share);
        share.setOnClickListener(this);
        // "Show_Share" defaults to true. The button is GONE, taking no space, only when the
        // argument is explicitly false.
        share.setVisibility(getArguments().getBoolean("Show_Share", true) ? View.VISIBLE : View.GONE);
        root.addView(share);
        return root;
    }

    /**
     * Receives clicks from the share button, because the fragment registered itself as its
     * listener in onCreateView.
     */
    @Override
    public void onClick(View v) {
    }
}
