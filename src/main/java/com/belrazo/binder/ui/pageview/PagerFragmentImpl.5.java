package com.belrazo.binder.ui.pageview;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.pageview.layer.PositionCommentLayer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.clip.BelrazoClipClient;
import com.belrazo.binder.ui.clip2.FloatingWindowService;
import com.belrazo.binder.ui.clip2.RecordService;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.page.image.ImagePageContainer;
import com.belrazo.binder.ui.pager.CorePagerAdapter;
import com.belrazo.binder.ui.pageview.sign.SigneeListAdapter;
import com.belrazo.binder.ui.pageview.widget.OnRecordStatusListener;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;
import java.util.List;
import org.parceler.Parcels;

public class PagerFragmentImpl extends AbsPagerFragment implements
        OnActionPanelListener, ActionPanelCallback, AdapterView.OnItemClickListener,
        PagerView, AlertDialogFragment.ViewDelegate, SigneeListAdapter.OnItemClickListener,
        BelrazoClipClient.OnRecordListener, FloatingWindowService.OnFloatingWindowListener,
        OnRecordStatusListener, PositionCommentLayer.PositionCommentDragListener {

    final Handler uiHandler = new Handler();
    PageDetailActionPanel actionPanel;
    PagerPresenter presenter;

    private boolean clipEnabled = false;

    private boolean deletingFile = false;

    private MentionedPeopleAdapter mentionAdapter;

    @Override
    public void onAnnotationToolsShow(boolean show) {
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        // The dialog is identified only by its tag, so these strings must match the tags used when
        // the dialogs were shown.
        super.onClickPositive(dialog);
        String tag = dialog.getTag();
        if ("rotate_page_dlg".equals(tag)) {
            Bundle args = dialog.getArguments();
            if (args != null) {
                // The "entity" argument holds a Parceler-wrapped view object. Only its item id and
                // object id are copied into a fresh entity before it goes to the presenter.
                Object obj = args.getParcelable("entity");
                obj = Parcels.unwrap(obj);
                if (obj instanceof BinderPageVO) {
                    BinderPage page = new BinderPage();
                    BinderPageVO pageVO = (BinderPageVO) obj;
                    page.setId(pageVO.getItemId());
                    page.setObjectId(pageVO.getObjectId());
                    if (presenter != null) {
                        presenter.rotatePageConfirmed(page);
                    }
                }
            }
        } else if ("rename_dlg".equals(tag)) {
            EditText editText = (EditText) dialog.getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), editText);
            String name = editText.getText().toString();
            // An empty name is ignored. A name made only of spaces still passes here, unlike the
            // to-do text below.
            if (!TextUtils.isEmpty(name)) {
                Bundle args = dialog.getArguments();
                if (args != null) {
                    Object obj = args.getParcelable("entity");
                    obj = Parcels.unwrap(obj);
                    if (obj instanceof BinderPageVO) {
                        BinderPage page = new BinderPage();
                        BinderPageVO pageVO = (BinderPageVO) obj;
                        page.setId(pageVO.getItemId());
                        page.setObjectId(pageVO.getObjectId());
                        if (presenter != null) {
                            presenter.renamePage(page, name);
                        }
                    } else if (obj instanceof BinderFileVO) {
                        BinderFile file = new BinderFile();
                        BinderFileVO fileVO = (BinderFileVO) obj;
                        file.setId(fileVO.getItemId());
                        file.setObjectId(fileVO.getObjectId());
                        // Sign files are converted so the presenter handles them as signature
                        // files.
                        if (fileVO.isSignFile()) {
                            file = file.toSignatureFile();
                        }
                        if (presenter != null) {
                            presenter.renameFile(file, name);
                        }
                    }
                }
            }
        } else if ("delete_file_dlg".equals(tag)) {
            Bundle args = dialog.getArguments();
            if (args != null) {
                Object obj = args.getParcelable("entity");
                obj = Parcels.unwrap(obj);
                if (obj instanceof BinderFileVO) {
                    BinderFile file = new BinderFile();
                    BinderFileVO fileVO = (BinderFileVO) obj;
                    file.setId(fileVO.getItemId());
                    file.setObjectId(fileVO.getObjectId());
                    if (fileVO.isSignFile()) {
                        file = file.toSignatureFile();
                    }
                    if (presenter != null) {
                        // The flag is set before the delete request starts, so it is already true
                        // when the result comes back.
                        deletingFile = true;
                        presenter.deleteFile(file);
                    }
                }
            }
        } else if ("add_to_do_dlg".equals(tag)) {
            EditText editText = (EditText) dialog.getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), editText);
            String name = editText.getText().toString();
            // Text made only of whitespace creates no to-do. This matches the positive-button rule
            // in getView.
            if (name.trim().length() > 0) {
                Bundle args = dialog.getArguments();
                if (args != null) {
                    Object obj = args.getParcelable("entity");
                    obj = Parcels.unwrap(obj);
                    if (obj instanceof BinderFileVO) {
                        BinderFileVO fileVO = (BinderFileVO) obj;
                        BinderFile file = new BinderFile();
                        file.setId(fileVO.getItemId());
                        file.setObjectId(fileVO.getObjectId());
                        if (presenter != null) {
                            // Mentioned user ids are resolved against the adapter's full list, not
                            // its filtered list, so mentionAdapter must be set by this point.
                            presenter.createTodo(name, MentionedPeopleUtil.getMentionedUserIds(name,
                                            mentionAdapter.getOriginalValues()), file);
                        }
                    } else if (obj instanceof BinderPageVO) {
                        BinderPageVO pageVO = (BinderPageVO) obj;
                        BinderPage page = new BinderPage();
                        page.setId(pageVO.getItemId());
                        page.setObjectId(pageVO.getObjectId());
                        if (presenter != null) {
                            presenter.createTodo(name, MentionedPeopleUtil.getMentionedUserIds(name,
                                            mentionAdapter.getOriginalValues()), page);
                        }
                    }
                }
            }
        } else if ("enter_password_dlg".equals(tag)) {
            EditText editText = (EditText) dialog.getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), editText);
            String password = editText.getText().toString();
            // This dialog must carry arguments. The file stays null when the entity is not a
            // BinderFileVO.
            Object obj = Parcels.unwrap(dialog.getArguments().getParcelable("entity"));
            BinderFile file = null;
            if (obj instanceof BinderFileVO) {
                file = ((BinderFileVO) obj).toBinderFile();
            }
            if (!TextUtils.isEmpty(password)) {
                if (presenter != null) {
                    presenter.validatePassword(file, password);
                }
            } else {
                // An empty password does not go to the presenter; the prompt is shown again for
                // the same file.
                onEnterPassword(file);
            }
        }
    }

    @Override
    public View getView(final AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        // Each tag gets its own content view. Any other tag gets null.
        if ("rename_dlg".equals(tag)) {
            View lout = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
            EditText editText = (EditText) lout.findViewById(R.id.editText);
            editText.setSingleLine();
            Bundle args = dialog.getArguments();
            if (args != null) {
                // The previous name is pre-filled, and the field is limited to a single line.
                editText.setText(args.getString("defaultText", ""));
            }
            return lout;
        } else if ("add_to_do_dlg".equals(tag)) {
            View lout = getActivity().getLayoutInflater().inflate(
                            R.layout.dialog_with_auto_mention_edit, null);
            final AutoMentionedTextView editText = (AutoMentionedTextView) lout.findViewById(R.id.editText);
            editText.setAdapter(mentionAdapter);
            editText.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
                @Override
                public void onPerformFiltering(CharSequence constraint) {
                    if (mentionAdapter != null) {
                        // Mention suggestions are narrowed to the text typed after the mention
                        // trigger.
                        mentionAdapter.setFilterString(constraint.toString());
                    }
                }
            });
            final Bundle args = dialog.getArguments();
            if (args != null) {
                // The default text is set before the watcher is added, so setting it does not
                // toggle the positive button.
                editText.setText(args.getString("defaultText", ""));
            }
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The positive button is enabled only while the trimmed text is non-empty.
                    if (s.toString().trim().length() > 0) {
                        dialog.setPositiveEnable(true);
                    } else {
                        dialog.setPositiveEnable(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            return lout;
        } else if ("enter_password_dlg".equals(tag)) {
            View lout = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_password, null);
            EditText editText = (EditText) lout.findViewById(R.id.editText);
            editText.setHint(R.string.Hint_Enter_Password);
            return lout;
        }
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on a thumbnail in the action panel moves the pager to that position.
        super.setCurrentItem(position);
    }

    @Override
    public void onPageSelected(final int position) {
        Log.i("PageView", "onPageSelected() called with: position = {}", position);
        super.onPageSelected(position);
        doneCreatePositionComments();
        hideSelectContextMenu();
        CorePagerAdapter adapter = mPagerAdapter;
        EntityBase base = null;
        if (adapter != null) {
            Log.i("PageView", "onPageSelected: count={}", mPagerAdapter.getCount());
            base = mPagerAdapter.getPage(position);
            // A null entry or an unexpanded BinderFile has no page comments, so the panel is
            // hidden. Otherwise an open comments view is reopened for the newly selected page.
            if (base == null || base instanceof BinderFile) {
                hideCommentsView();
            } else {
                if (isCommentsViewShowing()) {
                    onPageCommentsClick(null);
                }
            }
            updatePageTitle(base);
            checkButtons(base);
        }

        if (actionPanel != null) {
            HListView pageListView = actionPanel.getPageThumbListView();
            if (pageListView != null && pageListView.getAdapter() != null) {
                pageListView.setItemChecked(position, true);
                pageListView.setSelection(position);
            }

            // While the sign stage is 3, the sign button keeps its current state.
            if (AnnotationDataMgr.getInstance().getSignStage() != 3) {
                actionPanel.showSignBtnEnabled(isESignSupported());
            }
        }

        if (actionPanel != null) {
            if (!actionPanel.hasSignPanel()) {
                // These default to "1 of 1" for entries without a file. Paging controls are
                // enabled only when pageCount is not 1.
                int pageNumber = 1;
                int pageCount = 1;
                if (base instanceof BinderPage) {
                    BinderPage binderPage = (BinderPage) base;
                    // Pages of type 1 show no pagination; all other pages show their index within
                    // their file.
                    if (binderPage.getType() == 1) {
                        actionPanel.showPaginationView(false);
                    } else {
                        BinderFile file = binderPage.getFile();
                        if (file != null) {
                            pageCount = file.getPageCount();
                            pageNumber = mPagerAdapter.getPageNumber(base);
                        }
                        actionPanel.showPaginationView(true);
                    }

                    // While a sign file is active, the comment count is taken from it rather than
                    // from the page.
                    if (presenter != null && presenter.getCurrentSignFile() != null) {
                        if (presenter != null)
                            presenter.preShowCommentCount(presenter.getCurrentSignFile());
                    } else {
                        if (presenter != null)
                            presenter.preShowCommentCount(base);
                    }

                } else {
                    actionPanel.showPaginationView(false);
                    if (presenter != null)
                        presenter.preShowCommentCount(base);
                }

                actionPanel.updatePaginationBar(getString(R.string.page_index_of_page_number,
                                pageNumber, pageCount), pageCount != 1, 0);
            } else {
                updatePagination();
            }
        }
        // This is posted so that it runs after the selection has been applied. The fragment may
        // have lost its activity by the time it runs, so that case returns early.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    Log.w("PageView", "onPageSelected: activity destroyed!");
                    return;
                }
                PageFragment pageFragment = getPrimaryFragment();
                if (pageFragment == null) {
                    Log.w("PageView", "onPageSelected: cannot get primary fragment!");
                } else {
                    Object pageContainer = pageFragment.getPageContainer();
                    if (pageContainer instanceof ImagePageContainer) {
                        // ignore if current isn't the image page container
                        if (!actionPanel.isClipActionPanelShown()) {
                            showPositionCommentTip();
                        }
                        refreshPositionComment();
                    }
                }
                // Any flow named in the fragment arguments is opened on every selection, after the
                // position-comment refresh.
                openFlowFromArguments();
            }
        });

        // About 300 ms after a selection, neighbouring entries that are still whole BinderFile
        // items are replaced in place by their pages. The pager then lands on the same entity it
        // showed before.
        mPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                int pageNumber = position;
                boolean contentChanged = false;
                int backward = position - 1;
                int forward = position + 1;
                // expand backward page
                if (backward >= 0 && backward < mPagerAdapter.getCount()) {
                    EntityBase base = mPagerAdapter.getPage(backward);
                    if (base instanceof BinderFile) {
                        List<BinderPage> pages = ((BinderFile) base).getPages();
                        if (pages != null && !pages.isEmpty()) {
                            mPagerAdapter.getPages().addAll(backward + 1, pages);
                            // The pages are inserted after the file entry before that entry is
                            // removed, so they end up at indices backward through backward + n -
                            // 1.
                            mPagerAdapter.getPages().remove(backward);
                            // Expanding the entry before the current one pushes the current item
                            // right by n - 1. For example, at position 3 with a 4-page file at
                            // index 2, the current entity moves to 3 + 4 - 1 = 6.
                            pageNumber = position + pages.size() - 1;
                            contentChanged = true;
                        }
                    }
                }
                // expand forward page
                if (forward >= 0 && forward < mPagerAdapter.getCount()) {
                    EntityBase base = mPagerAdapter.getPage(forward);
                    if (base instanceof BinderFile) {
                        List<BinderPage> pages = ((BinderFile) base).getPages();
                        if (pages != null && !pages.isEmpty()) {
                            mPagerAdapter.getPages().addAll(forward + 1, pages);
                            mPagerAdapter.getPages().remove(forward);
                            contentChanged = true;
                        }
                    }
                }
                // The adapter is notified once for both expansions, and the pager jumps without
                // animation to the shifted index of the same entity.
                if (contentChanged) {
                    mPagerAdapter.notifyDataSetChanged();
                    mPager.setCurrentItemImmediately(pageNumber);
                }
            }
        }, 300);
    }

    @Override
    public boolean canRotatePage() {
        if (!hasWritePermission()) {
            return false;
        }
        EntityBase page = getCurrentPage();
        // Whole files cannot be rotated. Past this check the entry is treated as a BinderPage.
        if (page instanceof BinderFile) {
            return false;
        }
        return BinderPageUtil.canRotate((BinderPage) page);
    }

    @Override
    public boolean canForwardPage() {
        return true;
    }

    @Override
    public boolean canDeletePage() {
        return hasWritePermission();
    }

    @Override
    public boolean canAddPage() {
        // Adding pages needs write permission and presenter support.
        return hasWritePermission() && presenter != null && presenter.hasAddFile();
    }

    @Override
    public boolean canCreateToDo() {
        return hasWritePermission() && presenter != null && presenter.hasTodo();
    }

    @Override
    public void showRecIndicator(boolean show) {
    }

    @Override
    public void onPageCommentsClick(View v) {
        // Comments open for the active entity, which may differ from the raw pager item. Nothing
        // happens when there is none.
        EntityBase base = resolveActiveEntity();

        if (presenter != null && base != null) {
            presenter.preNavigateToFlow(base, null, true);
        }
    }

    @Override
    public void navigateToFlow(BinderFlow flow, Bundle bundle, boolean showTopBar) {
        // The Navigator always receives a non-null bundle.
        if (bundle == null) {
            bundle = new Bundle();
        }

        // With showTopBar set, the flow opens in the half-height view.
        if (showTopBar) {
            Navigator.navigateToHalfFlow(getActivity(), flow, bundle);
        } else {
            Navigator.navigateToFlow(getActivity(), flow, bundle);
        }
    }

    @Override
    public void onPageCloseClick(View v) {
        // Sign state is reset before the activity finishes so that it does not carry over.
        resetSignState();
        getActivity().finish();
    }

    @Override
    public void onPageDoneClick(View v) {
    }

    @Override
    public void onPageSelectedColorClick(View v) {

    }

    @Override
    public void onClipClick() {

        // Clipping is blocked while meeting audio is running.
        if (LiveMeetManager.isMeetInProgress() && LiveMeetManager.getInst().isAudioStarted()) {
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Concurrent_Audio_Device), null);
            return;
        }


        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        mPermissionHelper.checkAndRequestPermissions(activity, 20190, new PermissionHelper.ResultListener() {

            @Override
            public void onAllPermissionsGranted(int requestCode) {
                Log.d("PageView", "onClipClick, all permissions already granted, prepare clip...");
                actionPanel.showClipActionPanel(false);
            }

        });
    }

    @Override
    public void onClipFileSelectorClick() {
        presenter.selectClipFile();
    }

    @Override
    public void onPageRecordClick(View v) {
        // check write permission
        if (!hasWritePermission()) {
            UIDevice.showLongToast(getActivity(), ApplicationDelegate.getString(R.string.You_do_not_have_required_privileges_to_change_copy_or_share_the_binder, getBinderName()));
            return;
        }

        if (LiveMeetManager.isMeetInProgress() && LiveMeetManager.getInst().isAudioStarted()) {
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Concurrent_Audio_Device), null);
            return;
        }

        // Screen rotation stays locked for the recording.
        AndroidUtils.lockScreenRotation(true, getActivity());

        // The record service is bound only when clipping is enabled. Recording starts either way.
        if (clipEnabled) {
            // bind the record service
            Intent intent = new Intent(getContext(), RecordService.class);
            getContext().bindService(intent, recordConnection, Context.BIND_AUTO_CREATE);
        }
        startRecord();
    }

    public String getBinderName() {
        return BinderUtil.getDisplayTitle(mBinder.getUserBinder());
    }

}
