package com.belrazo.binder.ui.pageview;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.am.svg.SvgElement;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.pageview.layer.PositionCommentLayer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.chooser.file.SelectFilesFragment;
import com.belrazo.binder.ui.clip.BelrazoClipClient;
import com.belrazo.binder.ui.clip2.FloatingWindowService;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.files.sign.DeclineSignReasonFragment;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.page.image.ImagePageContainer;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.binder.ui.pageview.sign.MXSignActivity;
import com.belrazo.binder.ui.pageview.sign.SelectSignersFragment;
import com.belrazo.binder.ui.pageview.sign.SignFieldButton;
import com.belrazo.binder.ui.pageview.sign.SigneeListAdapter;
import com.belrazo.binder.ui.pageview.widget.OnRecordStatusListener;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import it.sephiroth.android.library.widget.a_2;
import java.util.ArrayList;
import java.util.List;
import org.parceler.Parcels;

public class PagerFragmentImpl extends AbsPagerFragment
        implements OnActionPanelListener, ActionPanelCallback, a_2.d_2, PagerView, AlertDialogFragment.ViewDelegate, SigneeListAdapter.OnItemClickListener, BelrazoClipClient.OnRecordListener, FloatingWindowService.OnFloatingWindowListener, OnRecordStatusListener, PositionCommentLayer.PositionCommentDragListener {

    private int cameraState = 0;

    private boolean fieldDragging;
    private String actorFullName;

    private BelrazoClipClient clipClient;
    private EmojiconAutoMentionedTextView commentInput;
    private MentionedPeopleAdapter mentionAdapter;
    private View commentInputContainer;
    private String[] optionValues;
    private String[] optionLabels;

    private SigneeListAdapter signeeAdapter;
    private SignFieldButton signFieldButtonThree;
    private SignFieldButton signFieldButtonOne;
    private SignFieldButton initialsButton;
    private SignFieldButton dateButton;
    private SignFieldButton checkboxButton;
    private PopupWindow anonymousSignCancelPopup;
    private ConstraintLayout contentLayout;

    final Handler uiHandler = new Handler();
    PagerPresenter presenter;

    PageDetailActionPanel actionPanel;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_close_and_sign_later) {
            onPageCloseClick(null);
            onEditMode(false);
        } else if (v.getId() == R.id.btn_close_and_decline_to_sign) {
            SignatureFile sign = presenter.getCurrentSignFile();
            actorFullName = UserNameUtil.getActorFullName(sign.getCreator());
            // Copies the fragment arguments so the extras added here do not change them.
            Bundle extras = new Bundle(getArguments());
            extras.putParcelable("KEY_SIGN_FILE", sign);
            BinderObjectVO vo = new BinderObjectVO();
            vo.copyFrom(mBinder);
            extras.putParcelable(BinderObjectVO.class.getSimpleName(), Parcels.wrap(vo));
            // The decline reason screen answers under request code 125. The cancel popup is closed
            // only after it is launched.
            UIDevice.showAdaptiveUIForResult(getActivity(), this, 125,
                    Navigator.getActivity(8),
                    DeclineSignReasonFragment.class.getName(), extras);
            if (anonymousSignCancelPopup != null && anonymousSignCancelPopup.isShowing())
                anonymousSignCancelPopup.dismiss();
        } else if (v.getId() == R.id.btn_cancel) {
            if (anonymousSignCancelPopup != null && anonymousSignCancelPopup.isShowing())
                anonymousSignCancelPopup.dismiss();
        } else if (v.getId() == R.id.sign_next_finish_button) {
            // Progress is updated before moving to the next sign field.
            updateSignProgress();
            onNextSign();
        }
    }


    public void startViewSignFile(final SignatureFile signFile) {
        // Stage 3 is set first, and the declined and anonymous flags are added on top, before the
        // sign resources and the signee elements are loaded.
        AnnotationDataMgr.getInstance().setSignStage(3);
        // Status 40 marks the file as declined; any other status leaves the declined flag
        // untouched.
        if (signFile != null && signFile.getSignStatus() == 40) {
            AnnotationDataMgr.getInstance().setDeclined(true);
        }
        adjustPagerTopMargin();
        if (mBinder != null && mBinder.isAnonymousBinder()) {
            AnnotationDataMgr.getInstance().setAnonymousSign(true);
        }
        initSignResources();
        if (presenter != null) {
            // optionLabels and optionValues are passed as they stand after initSignResources
            // above, so that call must stay first.
            presenter.getSigneeElements(signFile,optionLabels,optionValues);
        }
        reloadSignFile(signFile);
        actionPanel.showSignPanel(true);
        actionPanel.showActionBarRightButton(false);
        updatePagination();
        actionPanel.setTitle(signFile.getName());
        // Anonymous binders show no action panel
        if (mBinder != null && mBinder.isAnonymousBinder()) {
            actionPanel.hideActionPanel();
        } else {
            setIdleHandlerEnabled(true);
            checkButtons(signFile);
        }
        // This runs 100 ms later on the UI thread, after the panel setup above, with the signFile
        // passed in here.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateSignButtons(signFile);
            }
        },100);
        if (contentLayout != null) contentLayout.setVisibility(View.GONE);
    }

    @Override
    public String getSignaturePath() {
        return presenter.getMySignature();
    }
    @Override
    public String getInitialsPath() {
        return presenter.getMyInitials();
    }

    @Override
    public void onFloatingWindowMaximized(View sourceView, int facing) {
        // The floating camera is stopped before the full screen one starts, and the reverse in
        // onCameraMinimized.
        stopFloatingCamera();
        startFullScreenCamera(facing);
    }

    public int getRecordingBarHeight() {
        return 0;
    }


    @Override
    public void onCameraMinimized(final View sourceView, int facing) {
        Log.i("PageView", "onCameraMinimized: facing={}", facing);
        stopFullScreenCamera(true);
        startFloatingCamera(facing);
    }

    @Override
    public void onRecordTimeTick(final int sec) {
        if (actionPanel != null && actionPanel.isRecStarted()) {
            long currentSize = clipClient.getRecordingFileSize();
            //500M = 500*1024 *1024;
            if (currentSize >= 500 * 1024 * 1024 - 50 * 1024 * 1024) {
                // This counts whole 512 KB units, so the next line gives megabytes with a half
                // megabyte rounding up. For example, 460.6 MB gives 921 units, and 921 / 2 + 1 =
                // 461 MB.
                int currentMBSize = (int) (currentSize / (1024 * 512));
                int currentGBSize = currentMBSize / 2 + currentMBSize % 2;
                actionPanel.showRecordAlert(
                        ApplicationDelegate.getString(R.string.Clip_file_size_alert, String.format("%dMB", currentGBSize), String.format
                                ("%dMB", 500L)));
                Log.d("PageView", "current size = " + currentSize);
            }
            // pause recording once the file reaches 495MB
            if (currentSize >= 495 * 1024 * 1024) {
                onPauseRec();
                checkButtons(getCurrentPage());
                cameraState = 1;
                doRecord(false);
            }
        }
    }

    @Override
    public void doneCreatePositionComments() {
        // This does nothing unless the comment input is showing, so calling it twice is harmless.
        if (commentInputContainer != null && commentInputContainer.getVisibility() == View.VISIBLE) {
            actionPanel.toggleActionPanelState(true);
            commentInput.setText("");
            AndroidUtils.hideSoftKeyboard(getActivity(), commentInput);
            commentInputContainer.setVisibility(View.GONE);
            if (getPrimaryFragment().getPageContainer() instanceof ImagePageContainer) {
                ((ImagePageContainer) getPrimaryFragment().getPageContainer()).hiddenNewPositionCommets();
            }
        }
    }

    public void initEmojiconAutoMentionedTextView() {
        commentInputContainer = mRootView.findViewById(R.id.layout_position_comments_layout);
        commentInput = (EmojiconAutoMentionedTextView) mRootView.findViewById(R.id.et_input_position);
        commentInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (getActivity() != null) {
                // Resize while typing so the input stays above the keyboard; go back to pan once
                // focus leaves.
                if (hasFocus) {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                } else {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                }
            }
        });
        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the send action posts the comment. Returning false leaves the editor's
                // default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (presenter != null) {
                        // The tag must be a Bundle with float "x" and "y"; onDragChanged keeps
                        // them current and they are cut to ints here.
                        Bundle poinBundle = (Bundle) v.getTag();
                        BinderPage page = new BinderPage();
                        page.setObjectId(mBinder.getObjectId());
                        page.setId(getCurrentPage().getId());

                        String content = v.getText().toString();
                        // Empty text posts nothing and leaves the input open.
                        if (!TextUtils.isEmpty(content)) {
                            presenter.createPositionComments(page, (int) poinBundle.getFloat("x"), (int) poinBundle.getFloat("y"), content, null, 0, MentionedPeopleUtil.getMentionedUserIds(content, mentionAdapter.getOriginalValues()));
                            doneCreatePositionComments();
                        }
                    }
                }
                return false;
            }
        });
        // Mention suggestions are attached only when there is no presenter or the conversation is
        // not public.
        if (presenter == null || !presenter.isPublicConversation()) {
            commentInput.setAdapter(mentionAdapter);
        }
        commentInput.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onPerformFiltering(CharSequence constraint) {
                if (mentionAdapter != null) {
                    ((FilterableArrayAdapter) mentionAdapter).setFilterString(constraint.toString());
                }
            }
        });
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TextUtils.isEmpty(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void reloadBinderMembers(List<BinderMember> members) {
        MentionedPeopleUtil.addBinderMembers(mentionAdapter, members);
    }

    @Override
    public void reloadBots(List<Bot> bots) {
        MentionedPeopleUtil.addBots(mentionAdapter, bots);
    }

    @Override
    public void showValidatingPassword(BinderFile file) {
        super.showProgress();
    }

    @Override
    public void showInvalidPassword(BinderFile file) {
        if (uiHandler != null) uiHandler.post(new Runnable() {
            @Override
            public void run() {

                // This runs later through the handler, so the activity may be gone by then.
                if (getActivity() == null) {
                    Log.w("PageView", "showInvalidPassword: activity destroyed!");
                    return;
                }

                PageFragment fragment = getPrimaryFragment();
                if (null != fragment) {
                    // The page is told about the file before the password prompt is shown again.
                    fragment.notifyFileUpdated(file);

                }

                showEnterPasswordDialog(
                        file,
                        ApplicationDelegate.getString(R.string.Title_Incorrect_Password),
                        ApplicationDelegate.getString(R.string.Msg_Try_Again));
            }
        });
    }

    @Override
    public void showFile(List<BinderFile> files) {
        Log.d("PageView", "showFile, count={}", files.size());
        List<BinderPage> list = new ArrayList<>();
        // Pages are flattened in file order, so item 0 is the first page of the first file.
        for (BinderFile f : files) {
            list.addAll(f.getPages());
        }
        // Auto reload is turned off before the adapter is given the new list.
        mPager.disableAutoReload();
        mPagerAdapter.reload(list);
        setCurrentItem(0);
        notifyPageSelected(0);

        if (isBinderClipMode()) {
            actionPanel.onClipFileOpened();
        }
    }

    @Override
    public void navigateToFileSelector(Bundle args) {
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), SelectFilesFragment.class.getName(), args, SelectFilesFragment.class.getSimpleName());
    }

    @Override
    public void showBinderMemberPrivileges() {
        checkButtons(getCurrentPage());
    }


    @Override
    public void setBookmarkActivated(boolean isActivated) {
        // Updates are skipped once the activity is gone or finishing.
        if (getActivity() == null) return;
        if (getActivity() != null && getActivity().isFinishing()) return;
        if (actionPanel != null) {
            PageDetailActionPanel detailActionPanel = actionPanel;
            detailActionPanel.setBookmarkActivated(isActivated);
        }
    }


    @Override
    public void onDragChanged(float distanceX, float distanceY) {
        if (commentInput != null) {
            // The Bundle already on the tag is updated in place; a missing tag fails here.
            Bundle positionBundle = (Bundle) commentInput.getTag();
            positionBundle.putFloat("x", distanceX);
            positionBundle.putFloat("y", distanceY);
            commentInput.setTag(positionBundle);
        }
    }

    @Override
    public void onPositionChanged(BinderPositionComment comment, float distanceX, float distanceY) {
        if (presenter != null) {
            BinderPage page = new BinderPage();
            page.setObjectId(mBinder.getObjectId());
            page.setId(getCurrentPage().getId());
            presenter.updatePositionComment(page, comment, distanceX, distanceY);
        }
    }

    @Override
    public void pickImage() {
        // A new image is picked only when the last active image is not already set on the panel.
        if (!((AbsActionPanel)actionPanel).isLastActiveImage()) {
            super.pickImage();
        }
    }


    @Override
    public void toChooseSignee(SignatureFile signFile) {
        // The selected element is finished before the signer chooser opens.
        getPrimaryFragment().doneSelectedElement();
        Bundle extras = new Bundle();
        extras.putString("binder_id", mBinder.getObjectId());
        // The file reference is added only when the presenter holds a current sign file. The
        // result comes back under request code 138.
        if (presenter != null && presenter.getCurrentSignFile() != null) {
            BinderFileVO vo = new BinderFileVO();
            vo.setObjectId(presenter.getCurrentSignFile().getObjectId());
            vo.setItemId(presenter.getCurrentSignFile().getId());
            extras.putParcelable(BinderFileVO.class.getSimpleName(), Parcels.wrap(vo));
        }
        UIDevice.showAdaptiveUIForResult(getActivity(), this, 138,
                MXSignActivity.class,
                SelectSignersFragment.class.getName(), extras);
    }

    @Override
    public void onItemClick(BinderSignee signee, int position, boolean checked) {
        if (getPrimaryFragment() != null) {
            // When an element is selected and the signee was checked, that element is finished
            // first. Fields are set up only once that completes, and nothing is set up on error.
            if (getPrimaryFragment().isElementSelected() && checked) {
                getPrimaryFragment().doneSelectedElement(new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        setupSignFields(signee, position);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {

                    }
                });
            } else if (position == 0) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setupSignFields(signee, position);
                    }
                }, 50);
            } else {
                setupSignFields(signee, position);
            }
        }
    }

    @Override
    public void notifyFieldStateChange(int state) {
        super.notifyFieldStateChange(state);
        // Dragging is cleared for every state, including ones no case below handles.
        fieldDragging = false;
        switch (state) {
            case 60: {
                if (signFieldButtonOne != null) {
                    signFieldButtonOne.setEnabled(true);
                }
            } break;
            case 70: {
                if (initialsButton != null) {
                    initialsButton.setEnabled(true);
                }
            } break;
            case 80: {
                if (dateButton != null) {
                    dateButton.setEnabled(true);
                }
            } break;
            case 90: {
                if (signFieldButtonThree != null) {
                    signFieldButtonThree.setEnabled(true);
                }
            } break;
            case 100: {
                if (checkboxButton != null) {
                    checkboxButton.setEnabled(true);
                }
            } break;
            // State 0 re-enables every field button. 60 to 100 each re-enable one button, and
            // other values enable nothing.
            case 0: {
                if (signFieldButtonThree != null) {
                    signFieldButtonThree.setEnabled(true);
                }
                if (signFieldButtonOne != null) {
                    signFieldButtonOne.setEnabled(true);
                }
                if (initialsButton != null) {
                    initialsButton.setEnabled(true);
                }
                if (dateButton != null) {
                    dateButton.setEnabled(true);
                }
                if (checkboxButton != null) {
                    checkboxButton.setEnabled(true);
                }
            } break;
        }
    }

    public void checkSigneeHasElement(BinderPageElement pageElement) {
        if (signeeAdapter != null) {
            signeeAdapter.checkSigneeHasElement();
        }
    }

    public void getSelectElement(SvgElement selectedElement) {
        // Only sign elements change the signee selection; other element types are ignored.
        if (SignUtils.isSignElement(selectedElement.getElementType())) {
            if (signeeAdapter != null) {
                signeeAdapter.checkSelectSignee(selectedElement);
            }
        }
    }

    @Override
    public void setSignFileName(SignatureFile signFile) {
        if (actionPanel != null) {
            actionPanel.setTitle(signFile.getName());
        }
    }
}
