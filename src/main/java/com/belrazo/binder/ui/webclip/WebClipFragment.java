/*
 * Builds its form in code rather than from a layout: an address field typed for URIs, a title
 * field and a button. onCreate unwraps the chat from the arguments, gives it to a new presenter
 * and registers on the bus; onViewCreated hands this view to the presenter. Each click reads the
 * optional folder argument and the trimmed fields and passes them to createUrlFile. The fragment
 * stays registered until onDestroy, and the matching bus event closes the screen.
 */
package com.belrazo.binder.ui.webclip;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.R;
import com.squareup.otto.Subscribe;

import org.parceler.Parcels;

/**
 * The web clip screen (the add-file menu's "Web Clip"): a page's address and title, filed in the
 * chat of "UserBinderVO" (in the folder of "BinderFolderVO", if any) as a web link named by the
 * title. It closes once the presenter announces the file made (ActionEvent 122).
 */
public class WebClipFragment extends MvpFragment<WebClipPresenter> implements WebClipView, View.OnClickListener {

    private EditText url;
    private EditText title;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry "UserBinderVO"; without it binder is null and the call below
        // throws.
        UserBinderVO binder = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        mPresenter = new WebClipPresenterImpl();
        mPresenter.initialize(binder.toUserBinder());
        // Registered here and unregistered in onDestroy, so events are heard across the whole
        // life, even while the view is gone.
        BusProvider.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout form = new LinearLayout(getActivity());
        form.setOrientation(LinearLayout.VERTICAL);
        url = new EditText(getActivity());
        url.setHint(R.string.web_clip_url);
        url.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        title = new EditText(getActivity());
        title.setHint(R.string.web_clip_title);
        Button clip = new Button(getActivity());
        clip.setText(R.string.add_file_web_clip);
        clip.setOnClickListener(this);
        form.addView(url);
        form.addView(title);
        form.addView(clip);
        mRootView = form;
        return form;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter gets the view only once the form exists, so its calls reach built widgets.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void onClick(View v) {
        // The folder is optional: with no "BinderFolderVO" argument it is null and the file goes
        // in with a null folder.
        BinderFolderVO folder = Parcels.unwrap(getArguments().getParcelable("BinderFolderVO"));
        // A blank title becomes null, e.g. "  " trims to "" and is passed as null; the address is
        // trimmed but passed even when empty.
        String name = title.getText().toString().trim();
        mPresenter.createUrlFile(url.getText().toString().trim(), folder == null ? null : folder.toBinderFolder(),
                name.isEmpty() ? null : name);
    }

    @Subscribe
    public void onFileClipped(ActionEvent event) {
        // Other event ids are ignored; the activity check skips closing once the fragment is
        // detached.
        if (event.getId() == 122 && getActivity() != null) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }
}
