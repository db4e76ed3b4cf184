package com.belrazo.binder.ui.webnote;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import org.json.JSONObject;
import org.parceler.Parcels;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The web note editor, in {@link WebNoteActivity} under the tag {@link #TAG}: the note's HTML in an
 * editable {@link MXWebView}, whose page reports each change through the "WEditor" JavaScript
 * bridge; the fragment keeps the note (its model) and takes the last reported content in
 * {@link #updateModelSync()}. Done saves it to an HTML file when changed:
 * <ul>
 * <li>a page opened by {@link #editWebNote} goes back to the caller as the result, action
 * {@link #ACTION_UPDATE_WEB_NOTE} with the file's Uri and the page under "entity" (the result is
 * RESULT_CANCELED with the page when the editor closes otherwise);</li>
 * <li>a new note for the chat in "UserBinderVO" (the add-file menu's "Web Note") is filed in the
 * chat, in the folder of "BinderFolderVO" if any, as a web note named after its first line.</li>
 * </ul>
 */
public class WEditorFragment extends MvpFragment<WEditorPresenter> implements WEditorView,
        SimpleBarConfigurationFactory, View.OnClickListener {

    public static final String TAG = "WEditorFragment";
    public static final String ACTION_UPDATE_WEB_NOTE = "com.belrazo.action.UPDATE_WEB_NOTE";

    private static final String LOG_TAG = "WEditorFragment";
    private static final String ARG_PAGE_NAME = "pageName";
    private static final String STATE_HTML = "html";
    private static final String STATE_ORIGINAL_HTML = "original_html";

    /** Whether the note differs from what was opened (as of the last {@link #updateModelSync()}). */
    public boolean isDirty;

    private MXWebView mEditor;
    private String mOriginalHtml;
    private String mHtml;
    private volatile String mReportedHtml;

    /**
     * Opens the editor on a web note page; the result comes back to fragment (or activity) under
     * requestCode. sessionId: the caller's editing lock, which the caller releases on the result.
     */
    public static void editWebNote(FragmentActivity activity, Fragment fragment, int requestCode, String pageName,
                                   String sessionId, BinderPageVO page) {
        Bundle args = new Bundle();
        args.putString(ARG_PAGE_NAME, pageName);
        args.putParcelable("entity", Parcels.wrap(page));
        UIDevice.showAdaptiveUIForResult(activity, fragment, requestCode, WebNoteActivity.class,
                WEditorFragment.class.getName(), args, TAG);
    }

    /** What the editor's page calls (on the WebView's thread) with its content after each change. */
    class Bridge {
        @JavascriptInterface
        public void onChange(String html) {
            mReportedHtml = html;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new WEditorPresenterImpl();
        UserBinderVO binder = getArguments() == null ? null
                : (UserBinderVO) Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        mPresenter.initialize(binder == null ? null : binder.toUserBinder());
        if (savedInstanceState != null) {
            mHtml = savedInstanceState.getString(STATE_HTML);
            mOriginalHtml = savedInstanceState.getString(STATE_ORIGINAL_HTML);
        } else {
            mHtml = readNote();
            mOriginalHtml = mHtml;
        }
        if (getPage() != null) {
            getActivity().setResult(Activity.RESULT_CANCELED, pageResult(null, null));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.webnote_editor, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.webnote_insert_link).setOnClickListener(this);
        mEditor = (MXWebView) view.findViewById(R.id.webnote_editor);
        mEditor.getSettings().setJavaScriptEnabled(true);
        mEditor.addJavascriptInterface(new Bridge(), "WEditor");
        mEditor.loadDataWithBaseURL(null, "<html><body contenteditable=\"true\">" + mHtml + "</body><script>"
                + "document.body.addEventListener('input',function(){WEditor.onChange(document.body.innerHTML);});"
                + "</script></html>", "text/html", "utf-8", null);
        mPresenter.onViewCreate(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        updateModelSync();
        outState.putString(STATE_HTML, mHtml);
        outState.putString(STATE_ORIGINAL_HTML, mOriginalHtml);
    }

    /** Takes the content the page reported last into the note. */
    public void updateModelSync() {
        String reported = mReportedHtml;
        if (reported != null) {
            mHtml = reported;
        }
        isDirty = !TextUtils.equals(mHtml, mOriginalHtml);
    }

    /** Drops the changes: the note is what was opened again. */
    public void discardChanges() {
        mReportedHtml = null;
        mHtml = mOriginalHtml;
        isDirty = false;
    }

    /** Puts a link at the caret; title is HTML already (the address when empty). */
    public void insertLink(String url, String title) {
        String link = "<a href=\"" + TextUtils.htmlEncode(url) + "\">"
                + (TextUtils.isEmpty(title) ? TextUtils.htmlEncode(url) : title) + "</a>";
        mEditor.evaluateJavascript("document.execCommand('insertHTML',false," + JSONObject.quote(link) + ");"
                + "WEditor.onChange(document.body.innerHTML);", null);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRoot) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                String name = getArguments() == null ? null : getArguments().getString(ARG_PAGE_NAME);
                if (name != null) {
                    actionBar.setTitle(name);
                }
                actionBar.showLeftButtonAsNormal(R.string.Cancel);
                actionBar.showRightButtonAsNormal(R.string.Done);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.webnote_insert_link) {
            WELinkDialogFragment.newInstance(this).show(getFragmentManager(), "WELinkDialogFragment");
        } else if (id == R.id.btn_left_text) {
            getActivity().onBackPressed();
        } else if (id == R.id.btn_right_text) {
            save();
        }
    }

    private void save() {
        updateModelSync();
        if (!isDirty) {
            getActivity().finish();
            return;
        }
        File file = writeNote();
        if (file == null) {
            showError(getString(R.string.webnote_not_saved));
            return;
        }
        if (getPage() != null) {
            isDirty = false;
            UIDevice.destroyAdaptiveUI(getActivity(), Activity.RESULT_OK,
                    pageResult(ACTION_UPDATE_WEB_NOTE, Uri.fromFile(file)));
            return;
        }
        String name = Html.fromHtml(mHtml).toString().trim().split("\n")[0].trim();
        if (name.isEmpty()) {
            name = getString(R.string.webnote_untitled);
        }
        BinderFolderVO folder = Parcels.unwrap(getArguments().getParcelable("BinderFolderVO"));
        mPresenter.createWebFile(folder == null ? null : folder.toBinderFolder(), name, file.getAbsolutePath(),
                mEditor.getWidth(), mEditor.getHeight(), null);
    }

    @Override
    public void onWebFileCreated(BinderFile file) {
        isDirty = false;
        UIDevice.destroyAdaptiveUI(getActivity(), Activity.RESULT_OK, null);
    }

    private Intent pageResult(String action, Uri data) {
        Intent intent = new Intent(action, data);
        intent.putExtra("entity", (Parcelable) getArguments().getParcelable("entity"));
        return intent;
    }

    private BinderPage getPage() {
        BinderPageVO vo = getArguments() == null ? null
                : (BinderPageVO) Parcels.unwrap(getArguments().getParcelable("entity"));
        if (vo == null) {
            return null;
        }
        BinderPage page = new BinderPage();
        page.setId(vo.getItemId());
        page.setObjectId(vo.getObjectId());
        return page;
    }

    /** The HTML of the page's note (a local file), or "" for a new note or one that cannot be read. */
    private String readNote() {
        BinderPage page = getPage();
        String url = page == null ? null : page.getUrl();
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String path = url.startsWith("file:") ? Uri.parse(url).getPath() : url;
        String html = null;
        try {
            html = AndroidUtils.inputStream2String(new FileInputStream(path));
        } catch (IOException e) {
            Log.w(LOG_TAG, "readNote: cannot read {}", url);
        }
        return html == null ? "" : html;
    }

    private File writeNote() {
        File file = new File(ApplicationDelegate.getTempFolder(), "webnote_" + System.currentTimeMillis() + ".html");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(mHtml.getBytes("UTF-8"));
            return file;
        } catch (IOException e) {
            Log.e(LOG_TAG, "writeNote: cannot write {}", file);
            return null;
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
