package com.belrazo.binder.ui.pageview;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.google.android.cameraview.CameraView;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.pageview.layer.PositionCommentLayer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.widget.BrandingButtonWithBorder;
import com.belrazo.binder.ui.clip.BelrazoClipClient;
import com.belrazo.binder.ui.clip2.FloatingWindowService;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.pageview.sign.SignFieldButton;
import com.belrazo.binder.ui.pageview.sign.SigneeListAdapter;
import com.belrazo.binder.ui.pageview.widget.OnRecordStatusListener;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import it.sephiroth.android.library.widget.AdapterView;
import org.parceler.Parcels;

public class PagerFragmentImpl extends AbsPagerFragment implements
        OnActionPanelListener, ActionPanelCallback,
        AdapterView.OnItemClickListener, PagerView,
        AlertDialogFragment.ViewDelegate,
        SigneeListAdapter.OnItemClickListener,
        BelrazoClipClient.OnRecordListener,
        FloatingWindowService.OnFloatingWindowListener,
        OnRecordStatusListener,
        PositionCommentLayer.PositionCommentDragListener {
    private CameraView cameraView = null;
    private BelrazoClipClient clipClient;
    private ServiceConnection floatingConnection;
    /**
     * reference to the subview containing the signbar
     */
    private ConstraintLayout contentLayout;

    /**
     * reference to the textview showing the "x amount of items left to sign"
     */
    private TextView signItemsTips;

    /**
     * reference to the textview showing the progress, f.e. "3/15"
     */
    private TextView signProgressText;

    /**
     * reference to the progressbar
     */
    private ProgressBar progressBar;

    /**
     * reference to the main button on the sign bar
     */
    private BrandingButtonWithBorder brandingButton;
    private LinearLayout signFieldContainer;
    private RecyclerView signeeRecycler;
    private SigneeListAdapter signeeAdapter;
    private boolean fieldDragging;
    private LinearLayout bottomLayout;


    private SignFieldButton signFieldButtonOne;
    private SignFieldButton initialsButton;
    private SignFieldButton signFieldButtonThree;
    private SignFieldButton dateButton;
    private SignFieldButton checkboxButton;
    private String[] optionLabels;
    private String[] optionValues;
    final Handler uiHandler = new Handler();
    PagerPresenter presenter;
    PageDetailActionPanel actionPanel;
    private FloatingWindowService floatingService;

    /**
     * Restarts field assignment or signing on the primary page according to the current sign stage.
     */
    private void updateAccordingToSignStatus2() {
        Log.i("PageView", "updateAccordingToSignStatus() called");
        // Posting defers the work to a later pass of the main loop, so the sign stage is read when
        // the runnable runs, not when this method is called. Stages other than 1, 2 and 4 do
        // nothing.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
                    getPrimaryFragment().startAssignFields();
                } else if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
                    getPrimaryFragment().startSign(false);
                } else if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
                    getPrimaryFragment().startSign(true);
                }
            }
        });
    }

    /**
     * For a page of a multi-page file, position and count are relative to that file, not to the
     * pager. For example, pager item 7 that is the second page of a 5-page file gives position 1
     * and pages 5, shown as page 2 of 5.
     */
    final void updatePagination() {
        int position = mPager.getCurrentItem();
        int pages = mPagerAdapter.getCount();
        EntityBase item;
        if ((item = mPagerAdapter.getPage(position)) instanceof BinderPage) {
            BinderFile file;
            if ((file = ((BinderPage) item).getFile()) != null) {
                if (file.getPageCount() > 0) {
                    pages = file.getPageCount();
                    position = file.getPages().indexOf(item);
                }
            }
            // The pagination view is shown only for BinderPage items; any other entity hides it.
            actionPanel.showPaginationView(true);
        } else {
            actionPanel.showPaginationView(false);
        }
        // The bar's margin depends on the sign stage: stage 2 uses dimen_86, stage 1 uses
        // dimen_188, and any other stage uses 0.
        int margin = 0;
        if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
            margin = ApplicationDelegate.getDimen(R.dimen.dimen_86);
        } else if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
            margin = ApplicationDelegate.getDimen(R.dimen.dimen_188);
        }
        actionPanel.updatePaginationBar(getString(
                R.string.page_index_of_page_number,
                position + 1, pages), pages != 1, margin);
        actionPanel.updatePaginationButtons(position, pages);
    }

    private void adjustPagerTopMargin() {
        // The cast requires the pager's parent to be a LinearLayout. The params object is changed
        // in place, so the new margin applies on the next layout pass.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mPager.getLayoutParams();
        params.topMargin = (int) this.getResources().getDimension(R.dimen.action_bar_height);
    }

    private void updateSignees(boolean selectFirstSigneeIfNeeded) {
        // Nothing happens unless the adapter exists and the current sign file has at least one
        // ordered signee.
        if (signeeAdapter != null &&
                presenter.getCurrentSignFile() != null &&
                presenter.getCurrentSignFile().getOrderedSignees().size() > 0) {
            if (null != bottomLayout) {
                bottomLayout.setVisibility(View.VISIBLE);
            }
            signeeAdapter.setBinderSignees(presenter.getCurrentSignFile().getOrderedSignees());
            signeeAdapter.notifyDataSetChanged();
            // When the first signee is auto-selected, the signee list is hidden.
            if (selectFirstSigneeIfNeeded && signeeRecycler != null) {
                signeeRecycler.setVisibility(View.GONE);
            }
            selectFirstSignee(selectFirstSigneeIfNeeded);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startFloatingCamera(final int cameraId) {
        Log.i("PageView", "startFloatingCamera: cameraId={}", cameraId);

        // On Android M and later, the floating window needs overlay permission. Without it, the
        // settings screen opens under request code 109 and no camera is started, so the caller has
        // to start it again after the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getActivity())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getContext().getPackageName()));
                startActivityForResult(intent, 109);
                return;
            }
        }

        Context context = getContext();
        if (context == null) {
            return;
        }

        Intent data = new Intent(getContext(), FloatingWindowService.class);
        // One connection is created and reused across calls. stopFloatingCamera clears it, so the
        // next start builds a new one.
        if (floatingConnection == null) {
            floatingConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    Log.i("PageView", "onServiceConnected");
                    // A connection that arrives after the activity is gone is ignored, and no
                    // listener or camera view is attached.
                    if (getActivity() == null) {
                        Log.w("PageView", "onServiceConnected: activity is destroyed!");
                        return;
                    }
                    FloatingWindowService.FloatingWindowBinder binder = (FloatingWindowService.FloatingWindowBinder) service;
                    floatingService = binder.getFloatingWindowService();
                    floatingService.setOnFloatingWindowListener(PagerFragmentImpl.this);
                    bindCameraView(floatingService.getCameraView());
                    actionPanel.onFloatingCameraStarted();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Log.i("PageView", "onServiceDisconnected");
                    floatingService.setOnFloatingWindowListener(null);
                    floatingService = null;
                    bindCameraView(null);
                    actionPanel.onFloatingCameraStopped();
                }
            };
        }
        data.putExtra("cameraId", cameraId);
        data.putExtra("statusBarHeight", UIDevice.getStatusBarHeight(getActivity()));
        // BIND_AUTO_CREATE creates the service if it is not running. The camera id and status bar
        // height travel as intent extras.
        context.bindService(data, floatingConnection, Context.BIND_AUTO_CREATE);
    }

    private void stopFloatingCamera() {
        // This is a no-op until onServiceConnected has stored the service.
        if (floatingService == null) {
            Log.w("PageView", "stopFloatingCamera: floating window service is not registered!");
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (floatingConnection != null) {
            // The camera is stopped before unbinding, while the service reference is still usable.
            // stopService follows so the service does not outlive the binding.
            floatingService.stopCamera();
            context.unbindService(floatingConnection);
            floatingConnection = null;
        }
        Intent data = new Intent(context, FloatingWindowService.class);
        context.stopService(data);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startFullScreenCamera(int cameraId) {
        Log.i("PageView", "startFullScreenCamera");
        if (actionPanel != null) {
            // Any failure while starting is caught. In binder-clip mode the activity is closed;
            // otherwise the failure is swallowed.
            try {
                actionPanel.startFullscreenCamera(cameraId);
                bindCameraView(actionPanel.getCameraView());
                // Annotation is stopped only after the camera has started and its view is bound.
                if (actionPanel.isAnnotationStarted()) {
                    actionPanel.stopAnnotation();
                }
            } catch (Exception e) {
                if (isBinderClipMode()) {
                    // Close the binder clip screen
                    getActivity().finish();
                }
            }
        }
    }

    private void stopFullScreenCamera(boolean isSwitchCamera) {
        Log.i("PageView", "stopFullScreenCamera");
        if (actionPanel != null) {
            try {
                // The camera view is unbound even if stopping throws.
                actionPanel.stopCamera(isSwitchCamera);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        bindCameraView(null);
    }

    private boolean isMySigningTurn() {
        SignatureFile signFile;
        if ((signFile = presenter.getCurrentSignFile()) != null) {
            BinderSignee current = signFile.getCurrentSignee();
            BinderSignee myself = signFile.mySignee();
            // True only when the current signee equals my own signee and that signee's status is
            // 2.
            if (current != null && myself != null && current.equals(myself)
                    && signFile.getCurrentSignee().getStatus() == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * The view is kept here and forwarded to the clip client when one exists. Passing null
     * detaches it from both.
     */
    private void bindCameraView(CameraView cameraView) {
        this.cameraView = cameraView;
        if (clipClient != null) {
            clipClient.setCameraView(cameraView);
        }
    }

    private boolean isBinderClipMode() {
        boolean isBinderClip = false;
        Bundle args = getArguments();
        if (args != null) {
            // Missing arguments or a missing key count as not being in binder-clip mode.
            isBinderClip = args.getBoolean("binder-clip", false);
        }
        return isBinderClip;
    }

    private Parcelable getFolderArgument() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getParcelable("folder");
        } else {
            return null;
        }
    }

    private void showEnterPasswordDialog(BinderFile binderFile, String title, String msg) {
        final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(msg);
        // This fragment handles both buttons and also serves as the dialog's view delegate.
        builder.setPositiveButton(R.string.View, this);
        builder.setNegativeButton(R.string.Cancel, this);

        builder.setView(this);
        Bundle bundle = new Bundle();
        // The file is copied into a BinderFileVO and wrapped with Parceler so it can be stored in
        // the dialog's Bundle under "entity".
        BinderFileVO vo = new BinderFileVO();
        vo.copyFrom(binderFile);
        bundle.putParcelable("entity", Parcels.wrap(vo));
        builder.setExtras(bundle);
        showDialog(builder.create(), "enter_password_dlg");
    }


    private void selectFirstSignee(boolean selectFirstSigneeIfNeeded) {
        if (null != signeeAdapter) {
            BinderSignee signee = signeeAdapter.getBinderSignee(0);
            // The first signee is selected only when asked and when the adapter has an item at
            // index 0. The selection goes through onItemClick, the same path as a tap.
            if (null != signee && selectFirstSigneeIfNeeded) {
                onItemClick(signee, 0, false);
            }
        }
    }

    private void setupSignFields(BinderSignee binderSignee, int selectedIndex) {
        // fieldDragging is set by every field long press, so rebuilding the buttons is refused
        // while any drag it started is still flagged.
        if (fieldDragging) {//last drag not over, block this request.
            return;
        }

        if (signFieldContainer != null) {
            signFieldContainer.removeAllViews();
        }

        // The colour arrays are loaded once and cached. selectedIndex must be a valid index into
        // both arrays. Every entry must be a string that Color.parseColor accepts, or it throws
        // IllegalArgumentException.
        if (optionLabels == null) {
            optionLabels = ApplicationDelegate.getContext().getResources().getStringArray(R.array.signer_color);
        }
        if (optionValues == null) {
            optionValues = ApplicationDelegate.getContext().getResources().getStringArray(R.array.signer_handler_color);
        }

        binderSignee.getElements();
        // All five buttons share this one params object.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = ApplicationDelegate.getDimen(R.dimen.dimen_12);
        signFieldButtonOne = new SignFieldButton(ApplicationDelegate.getContext());
        signFieldButtonOne.setLayoutParams(params);
        signFieldButtonOne.setTitleAndIcon(ApplicationDelegate.getString(R.string.Signature), R.drawable.sign_signature, Color.parseColor(optionLabels[selectedIndex]), Color.parseColor(optionValues[selectedIndex]), true);
        signFieldButtonOne.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Each long press first finishes the element currently selected on the primary
                // page. It then starts a drag whose plain-text "value" names the field kind and
                // whose local state is the button itself. The button stays disabled after the drag
                // starts.
                if (null != getPrimaryFragment()) {
                    getPrimaryFragment().doneSelectedElement();
                }

                ClipData data = ClipData.newPlainText("value", "signature");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                signFieldButtonOne.startDrag(data, shadowBuilder, signFieldButtonOne, 0);
                fieldDragging = true;
                signFieldButtonOne.setEnabled(false);
                return true;
            }
        });
        signFieldContainer.addView(signFieldButtonOne);


        initialsButton = new SignFieldButton(ApplicationDelegate.getContext());
        initialsButton.setLayoutParams(params);
        initialsButton.setTitleAndIcon(ApplicationDelegate.getString(R.string.Initials), R.drawable.sign_initials, Color.parseColor(optionLabels[selectedIndex]), Color.parseColor(optionValues[selectedIndex]), true);
        initialsButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (null != getPrimaryFragment()) {
                    getPrimaryFragment().doneSelectedElement();
                }

                ClipData data = ClipData.newPlainText("value", "ab");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                initialsButton.startDrag(data, shadowBuilder, initialsButton, 0);
                fieldDragging = true;
                initialsButton.setEnabled(false);
                return true;
            }
        });
        signFieldContainer.addView(initialsButton);


        dateButton = new SignFieldButton(ApplicationDelegate.getContext());
        dateButton.setLayoutParams(params);
        dateButton.setTitleAndIcon(ApplicationDelegate.getString(R.string.Date), R.drawable.sign_start_date, Color.parseColor(optionLabels[selectedIndex]), Color.parseColor(optionValues[selectedIndex]), true);

        dateButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (null != getPrimaryFragment()) {
                    getPrimaryFragment().doneSelectedElement();
                }

                ClipData data = ClipData.newPlainText("value", "date");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                dateButton.startDrag(data, shadowBuilder, dateButton, 0);
                fieldDragging = true;
                dateButton.setEnabled(false);
                return true;
            }
        });
        signFieldContainer.addView(dateButton);


        signFieldButtonThree = new SignFieldButton(ApplicationDelegate.getContext());
        signFieldButtonThree.setLayoutParams(params);
        signFieldButtonThree.setTitleAndIcon(ApplicationDelegate.getString(R.string.Text), R.drawable.sign_text, Color.parseColor(optionLabels[selectedIndex]), Color.parseColor(optionValues[selectedIndex]), true);
        signFieldButtonThree.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (null != getPrimaryFragment()) {
                    getPrimaryFragment().doneSelectedElement();
                }

                ClipData data = ClipData.newPlainText("value", "text");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                signFieldButtonThree.startDrag(data, shadowBuilder, signFieldButtonThree, 0);
                fieldDragging = true;
                signFieldButtonThree.setEnabled(false);
                return true;
            }
        });
        signFieldContainer.addView(signFieldButtonThree);



        checkboxButton = new SignFieldButton(ApplicationDelegate.getContext());
        // The right margin is set on the shared params object just before the last button is
        // added.
        params.rightMargin = ApplicationDelegate.getDimen(R.dimen.dimen_12);
        checkboxButton.setLayoutParams(params);
        checkboxButton.setTitleAndIcon(ApplicationDelegate.getString(R.string.Checkbox), R.drawable.sign_checkbox, Color.parseColor(optionLabels[selectedIndex]), Color.parseColor(optionValues[selectedIndex]), true);
        checkboxButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (null != getPrimaryFragment()) {
                    getPrimaryFragment().doneSelectedElement();
                }

                ClipData data = ClipData.newPlainText("value", "checkbox");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                checkboxButton.startDrag(data, shadowBuilder, checkboxButton, 0);
                fieldDragging = true;
                checkboxButton.setEnabled(false);
                return true;
            }
        });
        signFieldContainer.addView(checkboxButton);
        signFieldContainer.setVisibility(View.VISIBLE);

        // The selected signee's actor receives the chosen field and handler colours, initials and
        // anonymous flag. It then becomes the assignee for newly placed fields.
        UserObject user = binderSignee.getActor();
        user.setSignFieldColor(Color.parseColor(optionLabels[selectedIndex]));
        user.setSignFieldHandlerColor(Color.parseColor(optionValues[selectedIndex]));
        user.setInitials(UserNameUtil.getInitials(user));
        user.setAnonymousUser(binderSignee.isAnonymousSignee());
        AnnotationDataMgr.getInstance().setAssignee(user);
        AnnotationDataMgr.getInstance().setFieldColor(Color.parseColor(optionLabels[selectedIndex]));
    }

    private void initSignBar(View zoomControlLayout) {
        contentLayout = zoomControlLayout.findViewById(R.id.sign_bar);
        signItemsTips = zoomControlLayout.findViewById(R.id.sign_items_tips);
        signProgressText = zoomControlLayout.findViewById(R.id.sign_progressbar_text);

        progressBar = zoomControlLayout.findViewById(R.id.sign_progressbar);
        brandingButton = zoomControlLayout.
                findViewById(R.id.sign_next_finish_button);
        // The next/finish button is handled by this fragment's click handling.
        brandingButton.setOnClickListener(this);
    }

    final void updateSignProgress() {
        BinderSignee binderSignee;
        // The method returns early without a presenter, a current sign file, or a signee for the
        // current user.
        if (presenter != null && presenter.getCurrentSignFile() != null) {
            binderSignee = presenter.getCurrentSignFile().mySignee();
        } else {
            return;
        }
        if (binderSignee == null) {
            return;
        }
        if (contentLayout != null) {
            if (contentLayout.getVisibility() == View.GONE) {
                contentLayout.setVisibility(View.VISIBLE);
            }
        }

        if (null != signItemsTips) {
            signItemsTips.setText(this.getResources().getQuantityString(R.plurals.number_items_to_fill_in,
                    binderSignee.getElementCount(), binderSignee.getElementCount()));
        }
        int progress = presenter.getSignedElementCount();
        if (null != signProgressText) {
            signProgressText.setText(progress + "/" + binderSignee.getElementCount());
        }
        if (null != progressBar) {
            // The maximum is the element count times 100. With 0 signed, the bar is set to the
            // element count, which is 1% of the maximum. For example, with 15 elements the maximum
            // is 1500 and the bar shows 15.
            progressBar.setMax(binderSignee.getElementCount() * 100);
            if (progress == 0)
                progressBar.setProgress(binderSignee.getElementCount());
            else
                updateProgressBar(progressBar, progress);
        }
        if (brandingButton != null) {
            // Submit and the action bar's right button appear only when every element is signed.
            // With 0 elements this is true immediately.
            if (progress == binderSignee.getElementCount()) {
                brandingButton.setText(ApplicationDelegate.getString(R.string.Submit));
                actionPanel.showActionBarRightButton(true, true);
            } else {
                brandingButton.setText(ApplicationDelegate.getString(R.string.Next));
                actionPanel.showActionBarRightButton(false, false);
            }
        }
    }

}
