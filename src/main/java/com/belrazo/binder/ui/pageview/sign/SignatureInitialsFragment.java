/*
 * Collects a signer's initials and signature before a document is signed, and leaves the saving to
 * a SignatureInitialsPresenter. onCreate reads the binder, the signature file and two flags from
 * the arguments, then builds the presenter. onViewCreated attaches this view and, for a
 * non-anonymous signer, preloads the profile's initials and signature. The signature path lives in
 * AnnotationDataMgr's shared state, which the Accept check, the chooser result and the presenter
 * callbacks all read or write. Pressing Accept starts the presenter's save chain, which ends in
 * gotoSign or showSomeError.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.widget.BrandingBgButton;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureFragment;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import org.parceler.Parcels;

/**
 * Initials and signature main page.
 */
public class SignatureInitialsFragment extends MXFragment implements SignatureInitialsView,
        SimpleBarConfigurationFactory, View.OnClickListener, TextWatcher, View.OnFocusChangeListener {

    private SignatureInitialsPresenter presenter;

    //initials
    private TextInputEditText textInput;

    //signature
    private ConstraintLayout signatureLayout;
    private ImageView signatureImage;

    private ImageView signatureDeleteImage;

    private BrandingBgButton acceptButton;

    private BinderObject binderObject;
    private SignatureFile signatureFile;

    /**
     * Time the chooser was last opened. It starts at 0, so the first tap always opens the chooser,
     * because the current time is far beyond the interval.
     */
    private long lastOpenTime = 0;
    // Minimum interval between openings of the signature screen, in ms
    private int reopenIntervalMs = 2000;

    /**
     * Read from key_sign_now. When set, gotoSign returns RESULT_OK to the caller instead of
     * opening the signing screen.
     */
    private boolean signNow;
    /**
     * Read from key_anonymous_sign. When set, the profile's initials and signature are neither
     * preloaded nor updated, and the signature comes only from the shared path.
     */
    private boolean anonymousSign;

    /**
     * Enables Accept only when the trimmed initials are non-empty and AnnotationDataMgr holds a
     * signature path. For example, "  " trims to "" and keeps the button disabled even with a
     * signature. Before onViewCreated both view fields are null, so the initials count as empty
     * and the button is left untouched.
     */
    private void updateAcceptButton() {
        boolean enable;

        //initials
        String initials = textInput != null ? textInput.getText().toString().trim() : null;
        enable = !TextUtils.isEmpty(initials);
        //signature
        String signature = AnnotationDataMgr.getInstance().getMySignaturePath();
        enable = enable && !TextUtils.isEmpty(signature);

        if (acceptButton != null) {
            acceptButton.setEnabled(enable);
        }
    }

    private void showSignatureChooser() {
        // Ignores taps within reopenIntervalMs of the last opening. With a last opening at 10000
        // ms, a tap at 11500 gives 1500, which is not above 2000, so it is dropped; a tap at 12100
        // opens the chooser.
        if ((System.currentTimeMillis() - lastOpenTime) > reopenIntervalMs) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isAnonymous", anonymousSign);
            // onActivityResult matches request code 202 to read the chosen file path. The bundle
            // tells the chooser whether the signer is anonymous.
            UIDevice.showAdaptiveUIForResult(getActivity(), this, 202, Navigator.getActivity(8), SignatureFragment.class.getName(), bundle);
            lastOpenTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        BinderObjectVO binderVo = Parcels.unwrap(bundle.getParcelable("BinderObjectVO"));
        if (binderVo != null) {
            binderObject = binderVo.toBinderObject();
        }

        // presenter.initialize reads the creator and current signee from this file, so the
        // arguments must carry a BinderFileVO.
        BinderFileVO signVo = Parcels.unwrap(bundle.getParcelable("BinderFileVO"));
        if (signVo != null) {
            signatureFile = signVo.toSignatureFile();
        }

        signNow = getArguments().getBoolean("key_sign_now", false);
        anonymousSign = getArguments().getBoolean("key_anonymous_sign", false);

        presenter = new SignatureInitialsPresentImpl();
        presenter.initialize(signatureFile);
        presenter.setsSignatureFileCallback(binderObject);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.signature_initials_fragment, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //initials
        textInput = (TextInputEditText) mRootView.findViewById(R.id.ab_editText);
        textInput.addTextChangedListener(this);
        //signature
        signatureLayout = (ConstraintLayout) mRootView.findViewById(R.id.signature_layout);
        signatureLayout.setOnClickListener(this);
        signatureLayout.setOnFocusChangeListener(this);
        signatureImage = (ImageView) mRootView.findViewById(R.id.signature_image);
        signatureImage.setOnClickListener(this);
        signatureDeleteImage = (ImageView) mRootView.findViewById(R.id.signature_image_delete);
        signatureDeleteImage.setOnClickListener(this);
        //accept button
        acceptButton = (BrandingBgButton) mRootView.findViewById(R.id.accept_signature);
        acceptButton.setOnClickListener(this);

        // The view is attached before getSignaturePath so that a cached path can come straight
        // back through showSignature.
        if (presenter != null) {
            presenter.onViewCreate(this);
            if (!anonymousSign) {
                showInitials(presenter.getInitials());
                //get sign icon
                presenter.getSignaturePath();
            }
            updateAcceptButton();
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(final boolean bIconMode) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView barView) {
                barView.setTitle(R.string.Sign_Document);
                barView.showLeftButtonAsNormal(R.string.Cancel);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // btn_left_text is the bar's left button, labelled Cancel in getBarConfiguration. It
        // finishes the activity without setting a result.
        if (v.getId() == R.id.btn_left_text) {
            getActivity().finish();
        } else if (v.getId() == R.id.accept_signature) {
            // The raw text is sent, not the trimmed text the button check uses. The presenter
            // shows progress and later calls gotoSign or showSomeError.
            presenter.createInitials(textInput.getText().toString(), anonymousSign);
        } else if (v.getId() == R.id.signature_image || v.getId() == R.id.signature_image_delete
                || v.getId() == R.id.signature_layout) {
            // Tapping the image, its delete icon or the surrounding layout always opens the
            // chooser. The delete icon does not clear the signature here.
            showSignatureChooser();
        }
    }

    @Override
    public void showInitials(String initials) {
        if (textInput != null) {
            textInput.setText(initials);
            // Moves the cursor to the end of the loaded initials; for example, "AB" puts it at
            // position 2. Null or empty text skips this step.
            if (!TextUtils.isEmpty(initials)) {
                textInput.setSelection(initials.length());
            }
        }
    }

    @Override
    public void showSignature(String path) {
        // The path is stored in the shared manager first because updateAcceptButton reads it back
        // from there.
        AnnotationDataMgr.getInstance().setMySignaturePath(path);
        if (signatureImage != null) {
            MXImageLoader.load(path, 0, 0, signatureImage.getWidth(), signatureImage.getHeight(), signatureImage);
        }

        updateAcceptButton();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 202) {
            if (resultCode == Activity.RESULT_OK) {
                // The chooser returns the file path under KEY_SIGN_FILE_PATH. Any result other
                // than RESULT_OK changes nothing.
                String path = data.getStringExtra("KEY_SIGN_FILE_PATH");
                AnnotationDataMgr.getInstance().setMySignaturePath(path);
                // A signer with a profile keeps the new signature there, where signing takes it from.
                if (!anonymousSign) {
                    presenter.createSignature(path);
                }

                if (signatureImage != null) {
                    MXImageLoader.load(path, 0, 0, signatureImage.getWidth(), signatureImage.getHeight(), signatureImage);
                    updateAcceptButton();
                }
            }
        }
    }

    @Override
    public void clearSignatureResult(boolean clearSuccess) {
        if (clearSuccess) {
            if (signatureImage != null) {
                // The presenter clears the shared path before calling here, so this refresh
                // disables Accept. Nothing changes when the clear failed.
                updateAcceptButton();
                signatureImage.setImageDrawable(null);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Outside anonymous mode every text change asks for the signature again, and showSignature
        // refreshes Accept. If the profile has no signature, each change starts a download.
        if (anonymousSign) {
            // In anonymous mode only the button is re-checked, against the shared path that the
            // chooser result set.
            updateAcceptButton();
        } else if (presenter != null) {
            presenter.getSignaturePath();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void gotoSign() {
        if (signNow) {
            // With signNow the caller gets RESULT_OK with no data. Otherwise the signing screen
            // for this binder and file is opened. The adaptive UI is then closed in both cases.
            getActivity().setResult(Activity.RESULT_OK, null);
        } else {
            Navigator.navigateToSignAtFile(getActivity(), binderObject, signatureFile, false);
        }
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void showSomeError() {
        Toast.makeText(ApplicationDelegate.getContext(), R.string.Something_went_wrong_Please_try_again, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null)
            presenter.onViewDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null)
            presenter.cleanup();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    @Override
    public void showFileWasDeletedError(String ownerName) {
        // ownerName is the file creator's display name. The alert's onCancelled callback finishes
        // the host activity.
        MXAlertDialog.showAlert(getContext(), getString(R.string.file_has_deleted, ownerName), R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
            @Override
            public void onCancelled() {
                getActivity().finish();
            }
        });
    }
}
