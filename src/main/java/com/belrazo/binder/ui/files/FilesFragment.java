/*
 * Shows a binder's folders and files in a RecyclerView that switches between list and grid
 * layouts, and runs the file actions: open, sort, multi-select, move, copy, share, rename, delete,
 * download, add a to-do, and the signing flows. A FilesPresenterImpl, created in onCreate once a
 * binder id is found, does the data work and reports back through the FilesView methods
 * (navigateTo, setListItems, the notify* family). Those methods feed the FilesAdapter, and an
 * adapter data observer then keeps the empty view, list header and select button in step. User
 * choices go through AlertDialogFragment dialogs told apart by tag strings: getView builds their
 * content and onClickPositive reads it back from the arguments Bundle. Sort settings, view mode
 * and the open folder survive recreation through Icepick @State fields.
 */
package com.belrazo.binder.ui.files;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.ConversationModelDelegate;
import com.belrazo.binder.ui.files.sign.DeclineSignReasonFragment;
import com.belrazo.binder.ui.files.sign.SignStatusFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.pageview.sign.MXSignActivity;
import com.belrazo.binder.ui.pageview.sign.SignatureInitialsFragment;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.binder.ui.widget.DividerItemDecoration;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import icepick.Icepick;
import icepick.State;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.parceler.Parcels;

/**
 * Serves both as the FilesView the presenter reports to and as the listener for cell, popup menu,
 * divider and dialog events. Most callbacks therefore arrive here and are routed by view id, menu
 * item id or dialog tag rather than by separate listener objects.
 */
public class FilesFragment extends MXFragment implements FilesView, View.OnClickListener,
        AdapterView.OnItemClickListener, com.belrazo.binder.ui.chooser.file.FilesAdapter.OnFileItemClickListener,
        PopupMenu.OnMenuItemClickListener, DividerItemDecoration.OnDividerListener, AlertDialogFragment.ViewDelegate,
        AlertDialogFragment.OnDismissListener {
    /**
     * Tag used for this fragment's log messages.
     */
    public static final String TAG = "files_fragment";

    /**
     * Public ids with the same values as MENU_ITEM_SHARE, MENU_ITEM_RENAME and MENU_ITEM_DELETE
     * below, so outside code and this class name the same actions with the same numbers.
     */
    public static final int MENU_ID_SHARE = 4;
    public static final int MENU_ID_RENAME = 7;
    public static final int MENU_ID_DELETE = 8;

    /**
     * Action ids for the per-item action dialog. showItemActionsDialog uses them as keys in a
     * SparseIntArray, which keeps its keys in ascending order, so INFO at -10 sits before every
     * other entry when the array is walked by index. The dialog's click handler reads the chosen
     * entry's id back through getItemId and switches on these same values.
     */
    private static final int MENU_ITEM_INFO = -10;
    private static final int MENU_ITEM_MOVE = 0;
    private static final int MENU_ITEM_COPY = 1;
    private static final int MENU_ITEM_COPY_ADDRESS = 2;
    private static final int MENU_ITEM_SIGN_STATUS = 3;
    private static final int MENU_ITEM_SHARE = 4;
    private static final int MENU_ITEM_ADD_TODO = 5;
    private static final int MENU_ITEM_ROTATE = 6;
    private static final int MENU_ITEM_RENAME = 7;
    private static final int MENU_ITEM_DELETE = 8;
    private static final int MENU_ITEM_DOWNLOAD = 9;

    /**
     * Request code for the decline-reason screen opened by declineSignFile; onActivityResult only
     * acts on results carrying this code.
     */
    private static final int REQUEST_DECLINE_SIGN = 125;

    private View listHeader;

    private ImageView viewModeIcon;

    private TextView sortTypeView;
    private ImageView sortDropdownIcon; //we set sort type menu when user clicked the dropdown button

    @State
    FilesAdapter.SortType mSortType = FilesAdapter.SortType.DATE;
    @State
    FilesAdapter.SortOrdering mOrdering = FilesAdapter.SortOrdering.DESC;

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;

    private FilesAdapter adapter;
    private DividerItemDecoration dividerDecoration;

    /**
     * Child fragment hosted inside addPageContainer. onViewCreated adds it only on a fresh
     * creation; after recreation it is looked up in the child fragment manager instead, so it is
     * never added twice.
     */
    private FileImportFragment importFragment;
    private View addPageContainer;

    /**
     * Creator's display name of the signature file last opened or declined;
     * showFileWasDeletedError puts it into its message, so it stays stale until another sign file
     * sets it.
     */
    private String creatorName;

    /**
     * 0 means list layout and 1 means grid layout. toggleViewMode flips it, beforeFolderOpened
     * reads it, and on a fresh creation it is taken from the "file_view_mode" setting with 1 as
     * the default.
     */
    @State
    int mLastViewMode;

    private ProgressBar loadingBar;

    //footer for add page
    private Button addFileButton;
    private TextView emptyTitleView;

    private ImageButton closePanelButton;
    private Button selectButton;

    //footer for multi-select
    private BrandingStateImageView deleteButton;
    private ImageButton moveButton;
    private ImageButton shareButton;
    private Button selectAllButton;
    private Button cancelButton;
    private TextView selectedCountView;

    private ViewFlipper flipper;

    private View emptyView;

    private View backToParentButton;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;

    private TextView folderNameView;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;

    /**
     * Registered on the adapter in onViewCreated and removed in onDestroy; every insert, remove or
     * full change of the adapter runs updateEmptyState through it.
     */
    private RecyclerView.AdapterDataObserver adapterObserver;
    /**
     * True while the multi-select footer is shown. While it is set, shouldUpdateFolder and
     * shouldUpdateFile reject every add, update and delete notification from the presenter, so the
     * list does not shift under the user's selection; cancelButtonPressed clears it and then
     * reloads the current folder.
     */
    private boolean selectionMode;

    /**
     * Null when the arguments give no binder id, and again after onDestroy, which is why nearly
     * every use is guarded by a null check.
     */
    FilesPresenter presenter;
    /**
     * File chosen from the Download action; onDownloadRes does nothing while this is null.
     */
    BinderFile pendingDownloadFile = null;
    private BinderObject binderObject;

    private ConversationModelDelegate conversationDelegate;

    // The signature file being declined or signed
    private SignatureFile signFile;
    /**
     * Supplies @-mention suggestions to the to-do dialog's text field; reloadBinderMembers and
     * reloadBots fill it, and onClickPositive reads its original values to turn mentions into user
     * ids.
     */
    private MentionedPeopleAdapter mentionedPeopleAdapter;
    /**
     * Looked up in onCreate by the binder id and may be null. When present, its listeners (add
     * files, 2FA, share, copy and move events) take over or gate the built-in flows in this class.
     */
    private ChatControllerImpl chatController;

    /**
     * Holds only the cancel-upload dialog. notifyFilesItemsUpdated checks it on every update and
     * dismisses it once the file named in its extras reports isServerFile.
     */
    private AlertDialogFragment dialogFragment;

    /**
     * The per-item action dialog while it is open; its dismiss listener resets this and
     * pendingSignFile to null, so onSignatureFilesDeleted only reacts while a dialog is actually
     * showing.
     */
    private AlertDialog actionDialog;

    private SignatureFile pendingSignFile;
    /**
     * Null when there is no chat controller. When present, its flags further restrict sharing and
     * downloading on top of the presenter's own checks.
     */
    private ChatConfig chatConfig;

    /**
     * Parcels-wrapped BinderFolderVO of the open folder, kept current by navigateTo and reopened
     * by onViewCreated after the fragment is recreated.
     */
    @State
    Parcelable mParcelable;

    /**
     * No arguments are set here; the caller must supply either "binder_id" or "UserBinderVO"
     * before onCreate, because onViewCreated relies on the binderObject that onCreate builds only
     * from those arguments.
     */
    public static FilesFragment newInstance() {
        FilesFragment fragment = new FilesFragment();
        return fragment;
    }

    /**
     * Stores only the file's object id and item id as dialog extras; onClickPositive rebuilds a
     * bare BinderFile from them to cancel the upload. The dialog is also kept in dialogFragment so
     * that notifyFilesItemsUpdated can close it by itself once the same file turns into a server
     * file.
     */
    private void showCancelUploadDialog(BinderFile file) {
        if (file == null) {
            return;
        }

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(ApplicationDelegate.getString(R.string.Msg_confirm_cancel_upload));
        builder.setPositiveButton(R.string.Confirm, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle args = new Bundle();
        args.putString("objectId", file.getObjectId());
        args.putString("itemId", file.getId());
        builder.setExtras(args);

        dialogFragment = builder.create();
        super.showDialog(dialogFragment, "cancel_uploading_dlg");
    }

    /**
     * Index 0 shows the normal footer and index 1 the multi-select footer. The selection controls
     * are refreshed before the switch, so the footer that fades in already shows the current count
     * and button states.
     */
    private void setFlipperChild(int index) {
        updateSelectionUi();

        if (flipper != null) {
            flipper.setInAnimation(getActivity(), R.anim.abc_fade_in);
            flipper.setOutAnimation(getActivity(), R.anim.abc_fade_out);
            flipper.setDisplayedChild(index);
        }
    }

    /**
     * Any sort type other than date, name or type leaves the label text as it is.
     */
    private void updateSortTypeLabel() {
        if (mSortType == FilesAdapter.SortType.DATE) {
            sortTypeView.setText(R.string.File_Modified_Date);
        } else if (mSortType == FilesAdapter.SortType.NAME) {
            sortTypeView.setText(R.string.File_Name);
        } else if (mSortType == FilesAdapter.SortType.TYPE) {
            sortTypeView.setText(R.string.File_Type);
        }
    }

    /**
     * Derives every multi-select footer control from the adapter's current selection and the
     * presenter's permissions. Move needs a selection; share is enabled with write access and a
     * selection, and is only visible when the presenter offers sharing, the chat config (if any)
     * allows it, and the user can write. Delete follows the same owner-delegate rule as the action
     * dialog.
     */
    private void updateSelectionUi() {
        boolean hasSelection = false;
        boolean canDelete = false;
        boolean canEdit = presenter != null && presenter.canWrite();

        if (adapter != null) {
            List<BinderFile> files = adapter.getSelectedFiles();
            if (files != null) {
                if (files.size() > 0) {
                    // With at least one file selected the count badge takes the organisation's
                    // branding tint; with none it falls back to grey. The text is the count
                    // followed by the localised word, for example 3 files give "3 " plus the
                    // SELECTED string.
                    selectedCountView.getBackground().setColorFilter(OrgBranding.getInstance()
                            .getBrandingColorFilter());
                } else {
                    selectedCountView.getBackground().setColorFilter(new LightingColorFilter(Color.BLACK, ApplicationDelegate.getColor(R.color.mxGrey08)));
                }
                selectedCountView.setText(files.size() + " " + ApplicationDelegate.getString(R.string.SELECTED));
                hasSelection = !files.isEmpty();
                allFilesHavePages(files);
                canDelete = !files.isEmpty();

            }
        }
        if (moveButton != null) {
            moveButton.setEnabled(hasSelection);
        }
        if (shareButton != null) {
            // The chat config can only narrow the presenter's answer, never widen it.
            boolean canShareFile = presenter != null && presenter.hasShareOption();
            if (chatConfig != null) {
                canShareFile = canShareFile && chatConfig.isShareFileEnabled();
            }
            shareButton.setEnabled(presenter != null && presenter.canWrite() && hasSelection);
            shareButton.setVisibility(canShareFile && canEdit ? View.VISIBLE : View.GONE);
        }

        if (deleteButton != null) {
            // Delete stays disabled without write access even when files are selected.
            if (presenter != null && presenter.canWrite() && canDelete) {
                deleteButton.setEnabled(true);
            } else {
                deleteButton.setEnabled(false);
            }
            //edit mode
            if (presenter != null && presenter.ownerHasDelegate()) {
                if (presenter != null) {
                    // When the owner has a delegate, only the delegate or owner sees delete;
                    // otherwise any user who can write sees it.
                    deleteButton.setVisibility((presenter.isDelegateOrOwner())
                            ? View.VISIBLE : View.GONE);
                }
            } else {
                deleteButton.setVisibility(canEdit ? View.VISIBLE : View.GONE);
            }
        }

        // The button's text and tag change together: selectAllOrDeselect reads the tag, not the
        // text, to decide whether to select everything or clear the selection.
        if (selectAllButton != null) {
            //check if all item were selected.
            boolean isAllItemsSelected = false;
            if (adapter != null) {
                isAllItemsSelected = adapter.isAllItemsSelected();
            }
            if (isAllItemsSelected) {
                selectAllButton.setText(R.string.DESELECT);
            } else {
                selectAllButton.setText(R.string.Select_All);
            }
            selectAllButton.setTag(isAllItemsSelected ? "deselect" : "select_all");
        }
    }

    /**
     * Returns false for a null or empty list, and true only when no non-null file has a page count
     * of 0; null entries are skipped. For page counts [3, 5] the result is true, for [3, 0] it is
     * false.
     */
    private boolean allFilesHavePages(List<BinderFile> files) {
        if (files == null || files.isEmpty()) return false;
        boolean hasPages = true;
        for (BinderFile file : files) {
            if (file != null && file.getPageCount() == 0) {
                hasPages = false;
                break;
            }
        }
        return hasPages;
    }

    /**
     * Builds the option list for one item from its kind and the user's rights, then shows it in an
     * AlertDialog. Each option is keyed by its MENU_ITEM id; on click, folders go to
     * onFolderActionSelected (share, rename, delete only) and everything else to
     * onItemActionSelected.
     */
    private void showItemActionsDialog(final DecoratedFile decorated) {
        if (decorated == null || decorated.getSource() == null) {
            return;
        }

        BinderFile file = null;
        if (decorated.getSource() instanceof BinderFile) {
            file = (BinderFile) decorated.getSource();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        builder.setTitle(decorated.getName());

        SparseIntArray arrays = new SparseIntArray();
        // Folders get no info entry.
        if (!decorated.isFolder()) {
            arrays.put(MENU_ITEM_INFO, R.string.File_Info);
        }

        boolean canEdit = presenter != null && presenter.canWrite();

        // A signature file is remembered in pendingSignFile so onSignatureFilesDeleted can close
        // this dialog if that file is deleted meanwhile. The sign activities entry is offered only
        // for sign status 30, 40 or 0.
        if (decorated.isSignFile()) {
            pendingSignFile = (SignatureFile) decorated.getSource();
            SignatureFile signFile = (SignatureFile) decorated.getSource();
            if (signFile.getSignStatus() == 30
                    || signFile.getSignStatus() == 40 ||
                    signFile.getSignStatus() == 0) {
                arrays.put(MENU_ITEM_SIGN_STATUS, R.string.Sign_Activities);
            }
        }

        // Move and copy are offered only for plain files. Move also needs write access and, when
        // the owner has a delegate, the delegate-or-owner role; copy has no permission check here.
        if (!decorated.isFolder() && !decorated.isSignFile()) {
            if (canEdit) {
                if (presenter != null && presenter.ownerHasDelegate()) {
                    if (presenter != null && presenter.isDelegateOrOwner()) {
                        arrays.put(MENU_ITEM_MOVE, R.string.Move_to);
                    }
                } else {
                    arrays.put(MENU_ITEM_MOVE, R.string.Move_to);
                }
            }

            arrays.put(MENU_ITEM_COPY, R.string.Copy_to);

            // Offered only when the first page carries a non-empty geo location address.
            if (file != null && !TextUtils.isEmpty(BinderPageUtil.getGeoLocationAddress(file.getFirstPage()))) {
                arrays.put(MENU_ITEM_COPY_ADDRESS, R.string.copy_address);
            }

        }

        // All remaining edit actions (share, to-do, rotate, rename, delete) require write access.
        if (canEdit) {
            boolean canShareFile = presenter != null && presenter.hasShareOption();
            if (chatConfig != null) {
                canShareFile &= chatConfig.isShareFileEnabled();
            }
            // Plain files and folders can be shared when sharing is allowed; a signature file only
            // once it is signed and has a converted PDF.
            if (canShareFile && (!decorated.isSignFile() ||
                    (decorated.isSignedFile() && ((SignatureFile) decorated.getSource()).getConvertedPdf() != null))) {
                arrays.put(MENU_ITEM_SHARE, R.string.Share);
            }

            if (!decorated.isFolder()) {
                if (presenter != null && presenter.hasTodo() && !decorated.isSignFile()) {
                    arrays.put(MENU_ITEM_ADD_TODO, R.string.Add_a_To_Do);
                }
                // Rotate depends on BinderPageUtil.canRotate for the first page and is never
                // offered for signature files.
                if (file != null && BinderPageUtil.canRotate(file.getFirstPage()) && !decorated.isSignFile()) {
                    arrays.put(MENU_ITEM_ROTATE, R.string.Rotate);
                }
            }

            // For signature files only the creator may rename or delete, and only while the file
            // is not yet signed.
            if (decorated.isSignFile()) {
                if (((SignatureFile) decorated.getSource()).getCreator().isMyself() && !decorated.isSignedFile()) {
                    arrays.put(MENU_ITEM_RENAME, decorated.isFolder() ? R.string.Rename_Folder : R.string.Rename_File);
                    if (presenter != null && presenter.ownerHasDelegate()) {
                        if (presenter != null && presenter.isDelegateOrOwner()) {
                            arrays.put(MENU_ITEM_DELETE, decorated.isFolder() ? R.string.Delete_Folder : R.string.Delete_File);
                        }
                    } else {
                        arrays.put(MENU_ITEM_DELETE, decorated.isFolder() ? R.string.Delete_Folder : R.string.Delete_File);
                    }
                }
            } else {    // non sign file
                // Items whose folder type is 10 get no rename entry; delete is still decided by
                // the delegate rule below.
                boolean isAFMFile = decorated.getFolderType() == 10;
                if (!isAFMFile) {
                    arrays.put(MENU_ITEM_RENAME, decorated.isFolder() ? R.string.Rename_Folder : R.string.Rename_File);
                }
                if (presenter != null && presenter.ownerHasDelegate()) {
                    if (presenter != null && presenter.isDelegateOrOwner()) {
                        arrays.put(MENU_ITEM_DELETE, decorated.isFolder() ? R.string.Delete_Folder : R.string.Delete_File);
                    }
                } else {
                    arrays.put(MENU_ITEM_DELETE, decorated.isFolder() ? R.string.Delete_Folder : R.string.Delete_File);
                }
            }
        }

        // Pages that BinderPageUtil.canSaveToAlbum accepts make the download entry possible even
        // without an original resource.
        boolean hasImages = false;
        if (file != null)
            hasImages = BinderPageUtil.canSaveToAlbum(file.getPages());

        // A signed file downloads its converted PDF instead of the original resource.
        BinderResource original = decorated.getOriginalResource();
        if (decorated.isSignedFile()) {
            original = ((SignatureFile) decorated.getSource()).getConvertedPdf();
        }

        // Download needs something to fetch, the system download manager, the download feature
        // flag, a declared external-storage write permission, the chat config's consent when one
        // exists, and, for signature files, a signed file with a converted PDF.
        if ((original != null || hasImages) &&
                UIDevice.isDownloadManagerEnabled(getActivity()) && MXUIFeatureConfig.hasDownload() &&
                UIDevice.isPermissionDeclared(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") &&
                (chatConfig == null || chatConfig.isDownloadEnabled()) &&
                (!decorated.isSignFile() ||
                (decorated.isSignedFile() && ((SignatureFile) decorated.getSource()).getConvertedPdf() != null))) {
            arrays.put(MENU_ITEM_DOWNLOAD, R.string.Download);
        }

        final ArrayAdapter arrayAdapter = AndroidUtils.createArrayAdapter(getActivity(), arrays);

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The item id of the tapped row is taken as the action id, which is the key the
                // option was stored under in the SparseIntArray.
                int id = (int) arrayAdapter.getItemId(which);
                if (decorated.isFolder()) {
                    onFolderActionSelected(decorated, id);
                } else {
                    onItemActionSelected(decorated, id);
                }
            }
        });

        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // show() returns the live dialog, kept so onSignatureFilesDeleted can dismiss it; the
        // dismiss listener clears both references so a later deletion does not touch a closed
        // dialog.
        actionDialog = builder.show();
        actionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                actionDialog = null;
                pendingSignFile = null;
            }
        });
    }

    /**
     * Runs the action picked for a non-folder item. Move and copy wrap the single file in a
     * one-item list so they go through the same paths as the multi-select footer.
     */
    private void onItemActionSelected(DecoratedFile decorated, int actionId) {
        BinderFile file = null;
        if (decorated.getSource() instanceof BinderFile) {
            file = (BinderFile) decorated.getSource();
        }

        switch (actionId) {
            case MENU_ITEM_DOWNLOAD:
                if (file != null) {
                    // The file is parked in a field because onDownloadRes first asks for storage
                    // permission and the permission listener picks the download up from there.
                    pendingDownloadFile = file;
                    onDownloadRes();
                }
                break;
            case MENU_ITEM_INFO:
                showFileInfo(decorated);
                break;
            case MENU_ITEM_MOVE:
                if (file != null) {
                    List<BinderFile> files = new ArrayList<>();
                    files.add(file);
                    moveSelectedFiles(files);
                }
                break;
            case MENU_ITEM_COPY:
                if (file != null) {
                    List<BinderFile> files = new ArrayList<>();
                    files.add(file);
                    copySelectedFiles(files);
                }
                break;
            case MENU_ITEM_COPY_ADDRESS:
                break;
            case MENU_ITEM_ROTATE:
                rotateFile(decorated);
                break;
            case MENU_ITEM_SHARE:
                shareItem(decorated);
                break;
            case MENU_ITEM_ADD_TODO:
                showAddTodoDialog(decorated);
                break;
            case MENU_ITEM_RENAME:
                showRenameDialog(decorated);
                break;
            case MENU_ITEM_DELETE:
                confirmDeleteItem(decorated);
                break;
            case MENU_ITEM_SIGN_STATUS:
                showSignStatus(decorated);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the file info screen with the file's data wrapped as "vo". A signature file is flagged
     * as such on the VO; for a source that is not a BinderFile the bundle stays empty and the
     * screen is still opened.
     */
    private void showFileInfo(DecoratedFile file) {
        if (file == null) {
            Log.w(TAG, "onMenuFileInfo: file invalid!");
            return;
        }

        Bundle args = new Bundle();

        EntityBase base = file.getSource();
        if (base instanceof BinderFile) {
            BinderFileVO vo = new BinderFileVO();
            vo.setSignFile(base instanceof SignatureFile);
            vo.copyFrom((BinderFile) base);
            args.putParcelable("vo", Parcels.wrap(vo));
        }
        UIDevice.showAdaptiveUI(getContext(), MXStackActivity.class, FileInfoFragment.class, args);
    }

    /**
     * Only BinderFile sources are rotated; anything else, or a missing presenter, is ignored.
     */
    private void rotateFile(DecoratedFile file) {
        if (file != null) {
            EntityBase base = file.getSource();
            if (base instanceof BinderFile && presenter != null) {
                presenter.rotateFile((BinderFile) base);
            }
        }
    }

    /**
     * The Done button starts disabled; the text watcher that getView attaches for
     * "create_todo_dlg" enables it once the text has a non-blank character. The item's ids are
     * stored under "entity" so that AddTodoCallback can attach the file or page to the new to-do
     * after it is created. The item must not be null.
     */
    private void showAddTodoDialog(final DecoratedFile file) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Add_a_To_Do_item);
        builder.setView(this);
        builder.setPositiveButton(R.string.Done, this);
        builder.setPositiveEnable(false);
        builder.setNegativeButton(R.string.Cancel, this);
        builder.setOnDismissListener(this);

        Bundle args = new Bundle();
        EntityBase base = file.getSource();
        if (base instanceof BinderFile) {
            BinderFileVO vo = new BinderFileVO();
            vo.setItemId(base.getId());
            vo.setObjectId(base.getObjectId());
            args.putParcelable("entity", Parcels.wrap(vo));
        } else if (base instanceof BinderPage) {
            BinderPageVO vo = new BinderPageVO();
            vo.setItemId(base.getId());
            vo.setObjectId(base.getObjectId());
            args.putParcelable("entity", Parcels.wrap(vo));
        }
        builder.setExtras(args);
        AlertDialogFragment dialogFragment = builder.create();
        super.showDialog(dialogFragment, "create_todo_dlg");
    }

    /**
     * Folders support only share, rename and delete; any other id is ignored.
     */
    private void onFolderActionSelected(DecoratedFile decorated, int actionId) {
        switch (actionId) {
            case MENU_ITEM_SHARE:
                shareItem(decorated);
                break;
            case MENU_ITEM_RENAME:
                showRenameDialog(decorated);
                break;
            case MENU_ITEM_DELETE:
                confirmDeleteItem(decorated);
                break;
            default:
                break;
        }
    }

    /**
     * Folders and files go to different presenter calls; any other source type, or a missing
     * presenter, is ignored after the null check.
     */
    private void shareItem(DecoratedFile item) {
        if (item == null) {
            Log.w(TAG, "onMenuShare(), no share object.");
            return;
        }

        if (presenter != null) {
            EntityBase base = item.getSource();
            if (base instanceof BinderFolder) {
                presenter.shareFolder((BinderFolder) base);
            } else if (base instanceof BinderFile) {
                presenter.shareFile((BinderFile) base);
            }
        }
    }

    private void toggleSortOrdering() {
        if (mOrdering == FilesAdapter.SortOrdering.ASC) {
            mOrdering = FilesAdapter.SortOrdering.DESC;
        } else {
            mOrdering = FilesAdapter.SortOrdering.ASC;
        }
    }

    /**
     * Shows the sort menu anchored on the tapped view. Each menu item's order value maps to a
     * SortType through getType. Picking a new type resets the direction: date goes to descending,
     * name and type to ascending. Picking the current type flips the direction. Example: sorted by
     * name ascending, tapping name again gives name descending; tapping date then gives date
     * descending. The adapter re-sorts at once and the header label follows.
     */
    private void showSortMenu(final View anchor) {
        android.widget.PopupMenu menu = new android.widget.PopupMenu(getActivity(), anchor);
        menu.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                FilesAdapter.SortType sortType = FilesAdapter.SortType.getType(item.getOrder());
                if (mSortType != sortType) {
                    mSortType = sortType;
                    if(sortType == FilesAdapter.SortType.DATE){
                        mOrdering = FilesAdapter.SortOrdering.DESC;
                    } else {
                        mOrdering = FilesAdapter.SortOrdering.ASC;
                    }
                } else {
                    toggleSortOrdering();
                }
                if (adapter != null) {
                    adapter.setSortType(mSortType, mOrdering);
                    adapter.sort();
                }
                updateSortTypeLabel();
                return false;
            }
        });
        MenuInflater inflater = menu.getMenuInflater();
        Menu submenu = menu.getMenu();
        inflater.inflate(R.menu.menu_file_sort, submenu);

        // Falls back to date when no type is set, since getIndex is called on it just below.
        if (mSortType == null) {
            mSortType = FilesAdapter.SortType.DATE;
        }
        // The current type's entry gets a tab and an arrow appended to its title: up for
        // ascending, down for descending. This relies on getIndex matching the item positions in
        // the menu resource.
        MenuItem checked = submenu.getItem(mSortType.getIndex());
        checked.setTitle(String.format("%s\t%s",
                submenu.getItem(mSortType.getIndex()).getTitle(),
                mOrdering == FilesAdapter.SortOrdering.ASC ? "\u2191" : "\u2193"));
        menu.show();
    }

    /**
     * Turns selection mode on before acting, so the same call also works from the option sheet
     * when the list was not yet selectable. The button's tag, set by updateSelectionUi, decides
     * between selecting all and clearing.
     */
    private void selectAllOrDeselect(View button) {
        String action = (String) button.getTag();
        selectionMode = true;
        if (adapter != null) {
            adapter.setSelectable(true);
            if ("select_all".equals(action)) {
                adapter.selectAll();
            } else if ("deselect".equals(action)) {
                adapter.deselect();
            }
        }
        updateSelectionUi();
    }

    private void shareSelectedFiles() {
        List<BinderFile> selectedItems = getSelectedFiles();
        if (presenter != null) {
            presenter.shareFiles(selectedItems);
        }
    }

    /**
     * Returns an empty list when there is no adapter, otherwise whatever the adapter reports as
     * selected.
     */
    private List<BinderFile> getSelectedFiles() {
        List<BinderFile> selectedItems = new ArrayList<>();
        if (adapter != null) {
            selectedItems = adapter.getSelectedFiles();
        }
        return selectedItems;
    }

    /**
     * Popup for the multi-select move button: item id 0 is move and id 1 is copy, both handled in
     * onMenuItemClick. Move follows the write and delegate rules; copy is always listed. The
     * ContextThemeWrapper applies the app theme to the popup.
     */
    private void showMoveMenu(View anchor) {
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.MXTheme);
        PopupMenu popup = new PopupMenu(contextThemeWrapper, anchor);
        popup.setOnMenuItemClickListener(this);

        if (presenter != null && presenter.canWrite()) {
            if (presenter != null && presenter.ownerHasDelegate()) {
                if (presenter != null && presenter.isDelegateOrOwner()) {
                    popup.getMenu().add(0, 0, 0, R.string.Move_to);
                }
            } else {
                popup.getMenu().add(0, 0, 0, R.string.Move_to);
            }
        }
        popup.getMenu().add(0, 1, 0, R.string.Copy_to);

        popup.show();
    }

    /**
     * Checks run in a fixed order. A custom add-files listener takes over completely, after the
     * binder's resource uploader is reset. Otherwise a 2FA listener, if any, must succeed before
     * the import panel opens. Without either, the panel opens at once.
     */
    private void onAddFileClicked() {

        if (chatController != null && chatController.getAddFilesActionListener() != null) {
            MXUICustomizer.setResourceUploader(binderObject, null);
            chatController.getAddFilesActionListener().onAction(null, null);
            return;
        }

        if (chatController != null && chatController.get2FAActionListener() != null) {
            chatController.get2FAActionListener().onAction(addFileButton, new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean aBoolean) {
                    Log.i(TAG, "FilesFragment add file 2FA: onCompleted() called with: result = {}", aBoolean);
                    if (aBoolean) {
                        showImportPanel();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "FilesFragment add file 2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                }
            });
        } else {
            Log.i(TAG, "FilesFragment add file 2FA: no 2FA required");
            showImportPanel();
        }
    }

    /**
     * Selection mode is entered immediately without a 2FA listener, or only after its callback
     * reports true when one is registered; errors are just logged.
     */
    private void onSelectClicked() {
        if (chatController != null && chatController.get2FAActionListener() != null) {
            chatController.get2FAActionListener().onAction(selectButton, new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean aBoolean) {
                    Log.i(TAG, "FilesFragment select file 2FA: onCompleted() called with: result = {}", aBoolean);
                    if (aBoolean) {
                        enterSelectionMode();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "FilesFragment select file 2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                }
            });
        } else {
            Log.i(TAG, "FilesFragment select file 2FA: no 2FA required");
            enterSelectionMode();
        }
    }

    /**
     * Makes the adapter selectable and switches the footer to the multi-select layout.
     */
    private void enterSelectionMode() {
        selectionMode = true;

        selectedCountView.setVisibility(View.VISIBLE);
        if (adapter != null) {
            adapter.setSelectable(true);
        }
        setFlipperChild(1);
    }

    /**
     * Switching here writes the new mode to the global setting, unlike the switches made when a
     * folder opens.
     */
    private void toggleViewMode() {
        if (mLastViewMode == 0) {
            mLastViewMode = 1;
            switchToGridView(true);
        } else {
            mLastViewMode = 0;
            switchToListView(true);
        }
    }

    /**
     * Closes the import panel and restores the add button for writers. The panel is hidden before
     * updateEmptyState runs, because that method shows the select button only while the panel is
     * gone. The import fragment is also scrolled back to its first item.
     */
    private void hideImportPanel() {
        if (addPageContainer != null) {
            addPageContainer.setVisibility(View.GONE);
        }

        if (addFileButton != null) {
            boolean canEdit = presenter != null && presenter.canWrite();
            addFileButton.setVisibility(canEdit ? View.VISIBLE : View.GONE);
        }

        updateEmptyState();

        if (closePanelButton != null) {
            closePanelButton.setVisibility(View.GONE);
        }

        if (importFragment != null) {
            importFragment.scrollToFirstItem();
        }
    }

    /**
     * Opening the panel hides the add and select buttons and shows the close button;
     * hideImportPanel and updateEmptyState reverse this.
     */
    private void showImportPanel() {
        if (addPageContainer != null) {
            addPageContainer.setVisibility(View.VISIBLE);
        }

        if (addFileButton != null) {
            addFileButton.setVisibility(View.GONE);
        }

        if (closePanelButton != null) {
            closePanelButton.setVisibility(View.VISIBLE);
        }

        if (selectButton != null) {
            selectButton.setVisibility(View.GONE);
        }
    }

    /**
     * saveToSetting is true only for a user toggle; beforeFolderOpened passes false, so a layout
     * forced by the folder kind does not overwrite the stored preference. The divider is removed
     * before being added so it is never attached twice.
     */
    private void switchToListView(boolean saveToSetting) {
        if (saveToSetting) {
            GlobalSettings.write("file_view_mode", 0);
        }
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.removeItemDecoration(dividerDecoration);
        recyclerView.addItemDecoration(dividerDecoration);
        recyclerView.setLayoutManager(linearLayoutManager);
        if (viewModeIcon != null) {
            viewModeIcon.setImageResource(R.drawable.file_action_collection);
        }

        if (adapter != null) {
            adapter.setFileViewMode(com.belrazo.binder.ui.chooser.file.FilesAdapter.FileViewMode.LIST);
        }
    }

    /**
     * Column count comes from an integer resource. Header rows span the full width and every other
     * cell takes one column; for example, with 3 columns a header takes 3 spans and each file tile
     * takes 1. Grid mode drops the list divider.
     */
    private void switchToGridView(boolean saveToSetting) {
        if (saveToSetting) {
            GlobalSettings.write("file_view_mode", 1);
        }
        int columns = ApplicationDelegate.getInteger(R.integer.pages_thumb_grid_columns);
        gridLayoutManager = new GridLayoutManager(getActivity(), columns);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter != null && !adapter.isHeader(position)) {
                    return 1;
                }
                return gridLayoutManager.getSpanCount();
            }
        });
        recyclerView.removeItemDecoration(dividerDecoration);
        recyclerView.setLayoutManager(gridLayoutManager);
        if (viewModeIcon != null) {
            viewModeIcon.setImageResource(R.drawable.file_action_list);
        }
        if (adapter != null) {
            adapter.setFileViewMode(com.belrazo.binder.ui.chooser.file.FilesAdapter.FileViewMode.TILE);
        }
    }

    private void onDeleteClicked() {
        confirmDeleteSelected();
    }

    /**
     * Asks before deleting the current selection; nothing is shown when the adapter is missing or
     * the selection is empty. Only item and object ids go into the "files" extra, and
     * onClickPositive rebuilds the files from them.
     */
    private void confirmDeleteSelected() {
        final List<BinderFile> files = adapter == null ? null : adapter.getSelectedFiles();
        if (adapter != null && files != null && !files.isEmpty()) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            builder.setTitle(R.string.Confirm);
            builder.setMessage(R.string.Do_you_want_to_delete_the_selected_files);
            builder.setPositiveButton(R.string.Remove, this);
            builder.setNegativeButton(R.string.Cancel, this);
            Bundle args = new Bundle();
            List<EntityVO> entities = new ArrayList<>();
            for (BinderFile file : files) {
                BinderFileVO vo = new BinderFileVO();
                vo.setItemId(file.getId());
                vo.setObjectId(file.getObjectId());
                entities.add(vo);
            }
            args.putParcelable("files", Parcels.wrap(entities));
            builder.setExtras(args);
            AlertDialogFragment dialogFragment = builder.create();
            super.showDialog(dialogFragment, "delete_file_dlg");
        }

    }

    /**
     * Folder taps are ignored while in multi-select mode; otherwise the presenter opens the
     * folder.
     */
    private void onFolderItemClick(final DecoratedFile item) {
        if (adapter != null && adapter.isSelectable()) {
            Log.w(TAG, "onFolderItemClick: disabled for multi selection mode");
            return;
        }

        if (item == null) {
            return;
        }

        BinderFolder folder = (BinderFolder) item.getSource();
        loadFiles(folder);
    }

    /**
     * Taps are ignored until the item's progress is done. A signature file opens the sign viewer
     * and records its creator's name for later error messages; any other file opens the page
     * viewer with the current sort type and direction.
     */
    private void onFileItemClick(final DecoratedFile item) {
        if (item == null || !item.isProgressDone()) {
            return;
        }

        EntityBase base = item.getSource();
        if (item.isSignFile()) {
            creatorName = UserNameUtil.getActorFullName(((SignatureFile) item.getSource()).getCreator());
            Navigator.navigateToViewSignAtFile(getActivity(), binderObject,
                    (SignatureFile) item.getSource(), false);
            return;
        }
        if (base instanceof BinderFile) {
            BinderFile file = (BinderFile) base;
            Navigator.navigateToPageView(getActivity(), binderObject, file, mSortType, mOrdering);
        }
    }

    /**
     * Closes the import panel and leaves selection mode (which also reloads the current folder)
     * before asking the presenter to go up one level.
     */
    private void onBackToParent() {
        hideImportPanel();
        cancelButtonPressed();

        if (presenter != null) {
            presenter.backToParentFolder();
        }
    }

    private void loadFiles(BinderFolder folder) {
        if (presenter != null) {
            presenter.openFolder(folder);
        }
    }

    /**
     * A null folder is rejected; otherwise the update is accepted only outside selection mode.
     */
    private boolean shouldUpdateFolder(BinderFolder folder) {
        boolean accept = false;
        if (folder == null) {
            return accept;
        }
        accept = !selectionMode;
        return accept;
    }

    /**
     * Same rule as shouldUpdateFolder, applied to files.
     */
    private boolean shouldUpdateFile(BinderFile file) {
        boolean accept = false;
        if (file == null) {
            return accept;
        }

        accept = !selectionMode;
        return accept;
    }

    /**
     * Updates the empty view, the list, the select button, the list header and the empty title.
     */
    private void updateEmptyState() {
        // Runs on every adapter change through the observer, so it must tolerate being called
        // before the views exist.
        if (emptyView == null || adapter == null) {
            return;
        }
        boolean isEmptyContent = adapter.showEmpty();   //true when no files/folder and no place holder/header

        boolean canEdit = presenter == null ? false : presenter.canWrite();
        emptyView.setVisibility(isEmptyContent ? View.VISIBLE : View.GONE);

        if (recyclerView != null) {
            recyclerView.setVisibility(isEmptyContent ? View.GONE : View.VISIBLE);
        }

        if (selectButton != null) {
            // The select button needs content to select and a closed import panel.
            selectButton.setVisibility(!isEmptyContent && addPageContainer.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        }
        if (listHeader != null) {
            listHeader.setVisibility(isEmptyContent ? View.GONE : View.VISIBLE);
        }

        if (presenter != null && emptyTitleView != null) {
            // The empty title tells the binder root apart from an empty sub-folder by whether the
            // presenter has a current folder.
            if (((FilesPresenterImpl)presenter).getCurrentFolder() == null) {
                emptyTitleView.setText(getString(R.string.No_Files_Uploaded));
            } else {
                emptyTitleView.setText(getString(R.string.Empty_Folder));
            }
        }
    }

    /**
     * Asks before deleting one item. Signed files are refused with a generic error. The "entity"
     * extra carries only ids, plus the sign flag for signature files, which onClickPositive uses
     * to decide how to rebuild the file and whether to refuse it.
     */
    private void confirmDeleteItem(DecoratedFile item) {
        if (item == null) {
            return;
        }

        if (item.isSignedFile()) {
            showGenericError();
            return;
        }

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        if (item.isFolder()) {
            builder.setTitle(R.string.Confirm);
            builder.setMessage(R.string.Do_you_want_to_delete_the_folder);
        } else {
            builder.setTitle(R.string.Dlg_title_delete_file);
            builder.setMessage(item.isSignFile() ? R.string.Msg_delete_sign_file : R.string.Msg_delete_file);
        }
        builder.setPositiveButton(R.string.Remove, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle args = new Bundle();
        EntityBase base = item.getSource();
        if (base instanceof BinderFolder) {
            BinderFolderVO vo = new BinderFolderVO();
            vo.setItemId(base.getId());
            vo.setObjectId(base.getObjectId());
            args.putParcelable("entity", Parcels.wrap(vo));
        } else if (base instanceof BinderFile) {
            BinderFileVO vo = new BinderFileVO();
            vo.setItemId(base.getId());
            vo.setObjectId(base.getObjectId());
            if(item.isSignFile()) {
                vo.setSignFile(true);
            }
            args.putParcelable("entity", Parcels.wrap(vo));
        }
        builder.setExtras(args);
        AlertDialogFragment dialogFragment = builder.create();
        super.showDialog(dialogFragment, "delete_file_dlg");
    }

    /**
     * Signed files are refused. The edit field is pre-filled from CoreFileUtil.getFileNameNoExtend
     * applied to the item's name, and the ids go into "entity" for onClickPositive; the field
     * itself is built in getView.
     */
    private void showRenameDialog(DecoratedFile item) {
        if (item == null) {
            return;
        }
        if (item.isSignedFile()) {
            showGenericError();
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        if (item.isFolder()) {
            builder.setTitle(R.string.Rename_Folder);
        } else {
            builder.setTitle(R.string.Rename_File);
        }
        builder.setPositiveButton(R.string.Rename, this);
        builder.setNegativeButton(R.string.Cancel, this);
        builder.setOnDismissListener(this);
        builder.setView(this);

        Bundle args = new Bundle();
        args.putString("defaultText", CoreFileUtil.getFileNameNoExtend(item.getName()));
        EntityBase base = item.getSource();
        if (base instanceof BinderFolder) {
            BinderFolderVO vo = new BinderFolderVO();
            vo.setItemId(base.getId());
            vo.setObjectId(base.getObjectId());
            args.putParcelable("entity", Parcels.wrap(vo));
        } else if (base instanceof BinderFile) {
            BinderFileVO vo = new BinderFileVO();
            vo.setItemId(base.getId());
            vo.setObjectId(base.getObjectId());
            if(item.isSignFile()) {
                vo.setSignFile(true);
            }
            args.putParcelable("entity", Parcels.wrap(vo));
        }
        builder.setExtras(args);
        AlertDialogFragment dialogFragment = builder.create();
        super.showDialog(dialogFragment, "rename_file_dlg");
    }

    /**
     * The presenter remembers the files, then a chooser opens with action id 125 and the current
     * binder as source. When copying to another binder is allowed the binder chooser is shown;
     * otherwise the folder chooser opens directly. The "UserBinderVO" argument is passed on as
     * given.
     */
    private void copySelectedFiles(List<BinderFile> files) {
        if (presenter == null) {
            return;
        }
        if (files != null) {
            presenter.setCopiedFiles(files);
            Bundle bundle = new Bundle();
            bundle.putString("sourceBoardId", getBinderId());
            bundle.putString("action_type", "action_copy");
            bundle.putBoolean("only_show_folders", true);
            bundle.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
            bundle.putBoolean("show_current_binder", true);
            bundle.putParcelable("UserBinderVO", getArguments().getParcelable("UserBinderVO"));
            bundle.putInt("action_id", 125);
            if (presenter != null && presenter.hasCopyMoveToAnotherBinder()) {
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), SelectBinderFragment.class.getName(), bundle, "select_binder_fragment");
            }
            else {
                bundle.putBoolean("arg_jump_to_select_folder_fragment", true);
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), SelectFolderFragment.class.getName(), bundle, SelectFolderFragment.TAG);
            }
        }
    }

    /**
     * Like copy, but moving always stays within the folder chooser and uses action id 126.
     */
    private void moveSelectedFiles(List<BinderFile> files) {
        if (presenter == null) {
            return;
        }
        if (files != null) {
            presenter.setMovedFiles(files);
            Bundle bundle = new Bundle();
            bundle.putString("sourceBoardId", getBinderId());
            bundle.putBoolean("only_show_folders", true);
            bundle.putString("action_type", "action_move_files");
            bundle.putParcelable("UserBinderVO", getArguments().getParcelable("UserBinderVO"));
            bundle.putInt("action_id", 126);

            bundle.putBoolean("arg_jump_to_select_folder_fragment", true);

            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), SelectFolderFragment.class.getName(), bundle, SelectFolderFragment.TAG);
        }
    }

    /**
     * The fragment's own arguments are copied and the sign file's VO is added; the item's source
     * must be a BinderFile.
     */
    private void showSignStatus(DecoratedFile item) {
        BinderFileVO vo = new BinderFileVO();
        vo.copyFrom((BinderFile) item.getSource());
        vo.setSignFile(true);

        Bundle args = new Bundle(getArguments());
        args.putParcelable("BinderFileVO", Parcels.wrap(vo));
        UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(8),
                SignStatusFragment.class, args);
    }

    /**
     * Prefers the "UserBinderVO" argument and falls back to "binder_id"; returns null when there
     * are no arguments.
     */
    private String getBinderId() {
        if (getArguments() == null) {
            return null;
        }
        UserBinderVO userBinderVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        if (userBinderVO == null) {
            return getArguments().getString("binder_id");
        }
        return userBinderVO.toUserBinder().getBinderId();
    }

    /**
     * Null when there are no arguments or no "UserBinderVO".
     */
    private UserBinder getUserBinder() {
        UserBinder userBinder = null;
        if (getArguments() == null) {
            return null;
        }
        UserBinderVO userBinderVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        if (userBinderVO != null) {
            userBinder = userBinderVO.toUserBinder();
        }
        return userBinder;
    }

    /**
     * Only the three dialogs with an edit field have a keyboard to hide; every other tag is
     * ignored.
     */
    private void hideKeyboardForDialog(AlertDialogFragment dialogFragment) {
        String tag = dialogFragment.getTag();
        if ("create_folder_dlg".equals(tag)) {
            EditText editText = (EditText) dialogFragment.getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), editText);
        } else if ("rename_file_dlg".equals(tag)) {
            EditText editText = (EditText) dialogFragment.getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), editText);
        } else if ("create_todo_dlg".equals(tag)) {
            EditText editText = (EditText) dialogFragment.getDialog().findViewById(R.id.editText);
            UIDevice.hideSoftKeyboard(getActivity(), editText);
        }
    }

    /**
     * Icepick state is restored before super.onCreate. The binder is taken from "binder_id" when
     * that is non-empty, else from "UserBinderVO". Only when one of them yields a binder are the
     * presenter and chat controller set up; the controller is looked up under the binder id with
     * the key "ChatController".
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Icepick.restoreInstanceState(this, savedInstanceState);
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            String binderId = getArguments().getString("binder_id");
            if (!TextUtils.isEmpty(binderId)) {
                binderObject = new BinderObject();
                binderObject.setObjectId(binderId);
            } else {
                UserBinderVO uboVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
                if (uboVO != null) {
                    UserBinder userBinder = uboVO.toUserBinder();
                    binderObject = new BinderObject();
                    binderObject.setObjectId(userBinder.getBinderId());
                }
            }
            if (binderObject != null) {
                presenter = new FilesPresenterImpl();
                presenter.initialize(binderObject);
                chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binderObject.getUserBinder().getBinderId(), "ChatController");
                if(chatController != null){
                    chatConfig = chatController.getChatConfig();
                }
            }
        }
        mentionedPeopleAdapter = new MentionedPeopleAdapter<>(getActivity(), new ArrayList<>());
    }

    /**
     * No divider is drawn after headers or folders, or when the position has no item.
     */
    @Override
    public boolean isDividerEnabled(RecyclerView recyclerView, int position, long viewType) {
        if (adapter == null) {
            return false;
        }
        DecoratedFile item = adapter.getItem(position);
        if (item == null) {
            return false;
        }

        if (item.isFolderHeader() || item.isFileHeader() || item.isFolder()) {
            return false;
        }
        return true;
    }

    /**
     * Any cell tap first closes the import panel; the placeholder cell opens the new-folder
     * dialog, folders open, and files open their viewer.
     */
    @Override
    public void onFileCellClick(View view, int position, long id) {
        if (adapter == null) {
            return;
        }
        DecoratedFile item = adapter.getItem(position);
        if (item == null) {
            return;
        }
        hideImportPanel();
        if (item.isPlaceholder()) {
            showCreateFolderDialog();
        } else if (item.isFolder()) {
            onFolderItemClick(item);
        } else {
            onFileItemClick(item);
        }
    }

    /**
     * Each selection change refreshes the count and footer buttons.
     */
    @Override
    public void onFileCellSelected(View view, int position, long id, boolean selected) {
        updateSelectionUi();
    }

    /**
     * Only BinderFile sources can have their upload cancelled.
     */
    @Override
    public void onFileUploadCanceled(View view, int position, long id) {
        if (adapter == null) {
            return;
        }
        DecoratedFile item = adapter.getItem(position);
        if (item == null) {
            return;
        }

        EntityBase source = item.getSource();
        if (source instanceof BinderFile) {
            showCancelUploadDialog((BinderFile) source);
        }
    }

    @Override
    public void onViewModeClick(View button, int position, long id) {
        toggleViewMode();
    }

    /**
     * Needs a network connection. The chosen sign file is kept in the signFile field because
     * onActivityResult needs it once the decline-reason screen returns with REQUEST_DECLINE_SIGN.
     * The screen receives the fragment's arguments plus the sign file and the binder.
     */
    @Override
    public void declineSignFile(int position) {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }

        if (adapter == null) {
            return;
        }
        DecoratedFile item = adapter.getItem(position);
        if (item == null) {
            return;
        }

        signFile = (SignatureFile) item.getSource();
        creatorName = UserNameUtil.getActorFullName(signFile.getCreator());

        Bundle bundle = new Bundle(getArguments());
        bundle.putParcelable("KEY_SIGN_FILE", signFile);
        BinderObjectVO binderObjectVO = new BinderObjectVO();
        binderObjectVO.copyFrom(binderObject);
        bundle.putParcelable("BinderObjectVO", Parcels.wrap(binderObjectVO));
        UIDevice.showAdaptiveUIForResult(getActivity(), this, REQUEST_DECLINE_SIGN,
                Navigator.getActivity(8),
                DeclineSignReasonFragment.class.getName(), bundle);
    }

    /**
     * Needs a network connection. Opens the signing screen with only the binder and the sign
     * file's ids, started from the application context.
     */
    @Override
    public void signFile(int position) {
        if (!AndroidUtils.checkNetwork(getContext())) {
            return;
        }
        if (adapter == null) {
            return;
        }
        DecoratedFile item = adapter.getItem(position);
        if (item == null) {
            return;
        }
        signFile = (SignatureFile) item.getSource();
        BinderObjectVO binderObjectVO = new BinderObjectVO();
        binderObjectVO.copyFrom(binderObject);

        EntityVO entityVO = new BinderFileVO();
        entityVO.setObjectId(signFile.getObjectId());
        entityVO.setItemId(signFile.getId());

        Bundle bundle = new Bundle();
        bundle.putParcelable("BinderObjectVO", Parcels.wrap(binderObjectVO));
        bundle.putParcelable("BinderFileVO", Parcels.wrap(entityVO));

        UIDevice.showAdaptiveUI(ApplicationDelegate.getContext(), MXSignActivity.class, SignatureInitialsFragment.class.getName(), bundle);
    }

    /**
     * The item may be null; showItemActionsDialog checks that. With a 2FA listener the dialog
     * opens only after a true result.
     */
    @Override
    public void onFileInfoClick(View button, int position, long id) {
        if (adapter == null) {
            return;
        }
        final DecoratedFile item = adapter.getItem(position);
        if (chatController != null && chatController.get2FAActionListener() != null) {
            chatController.get2FAActionListener().onAction(button, new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean aBoolean) {
                    Log.i(TAG, "FilesFragment add file 2FA: onCompleted() called with: result = {}", aBoolean);
                    if (aBoolean) {
                        showItemActionsDialog(item);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "FilesFragment add file 2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                }
            });
        } else {
            Log.i(TAG, "FilesFragment add file 2FA: no 2FA required");
            showItemActionsDialog(item);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept in mRootView, defined in the base fragment.
        mRootView = inflater.inflate(R.layout.fragment_files, container, false);
        return mRootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Icepick writes every @State field into the outgoing bundle.
        Icepick.saveInstanceState(this, outState);
    }

    /**
     * Binds every view and wires the adapter before the presenter is told the view exists. The
     * data observer is registered before the adapter is attached, so the first data already
     * updates the empty state. The import fragment is added only on a fresh creation; after a
     * restore the existing one is found and given the parent fragment as its listener again. The
     * parent fragment must implement OnFileImportEntryListener, since it is cast to it. Last, a
     * folder open before recreation is reopened.
     */
    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        viewModeIcon = (ImageView) rootView.findViewById(R.id.iv_view_mode);
        viewModeIcon.setOnClickListener(this);

        sortTypeView = (TextView) rootView.findViewById(R.id.tv_sort_type);
        sortTypeView.setOnClickListener(this);

        listHeader = rootView.findViewById(R.id.layout_list_header);

        updateSortTypeLabel();

        FilesFragment.super.registerForContextMenu(sortTypeView);

        sortDropdownIcon = (ImageView) rootView.findViewById(R.id.iv_sort_dropdown);
        sortDropdownIcon.setOnClickListener(this);

        slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slidein_from_left);     //RTL not included.
        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slideout_to_left);     //RTL not included.

        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_out);

        emptyView = rootView.findViewById(R.id.files_empty);

        flipper = (ViewFlipper) rootView.findViewById(R.id.flipper02);
        // At this point the adapter and footer buttons are still null, so the updateSelectionUi
        // call inside only skips over them.
        setFlipperChild(0);

        addPageContainer = rootView.findViewById(R.id.add_page_container);
        addPageContainer.setVisibility(View.GONE);

        backToParentButton = rootView.findViewById(R.id.btn_back_to_parent);
        backToParentButton.setOnClickListener(this);

        //with board/folder name
        folderNameView = (TextView) rootView.findViewById(R.id.btn_folder_name);
        folderNameView.setOnClickListener(this);

        loadingBar = (ProgressBar) rootView.findViewById(R.id.pb_binder_loading);

        dividerDecoration = new DividerItemDecoration(null);
        dividerDecoration.setOnDividerListener(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // Starts with the binder's write permission; setListItems and updateViewsAfterRoleChange
        // refresh it later.
        adapter = new FilesAdapter(this, this, binderObject.canWrite());
        adapter.setSortType(mSortType, mOrdering);

        adapterObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateEmptyState();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                updateEmptyState();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updateEmptyState();
            }
        };
        adapter.registerAdapterDataObserver(adapterObserver);
        recyclerView.setAdapter(adapter);

        if (savedInstanceState == null) {
            // Fresh creations take the stored layout preference, with grid as the default.
            mLastViewMode = GlobalSettings.read("file_view_mode", 1);
        } else {
            Icepick.restoreInstanceState(this, savedInstanceState);
        }

        //NOTE: only add the import fragment the first time
        if (savedInstanceState == null && importFragment == null) {
            importFragment = FileImportFragment.newInstance((FileImportFragment.OnFileImportEntryListener) getParentFragment(), binderObject.getUserBinder().getBinderId(), false);
            Bundle args = importFragment.getArguments();
            args.putString("REQUEST_FROM", "FILES");
            FragmentUtil.addFragmentById(getChildFragmentManager(), importFragment, args, R.id.add_page_container);
        } else {
            importFragment = (FileImportFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.add_page_container);
            if (importFragment != null) {
                //re-set the OnFileImportEntryListener to the parent fragment on the restored import fragment.
                importFragment.setOnFileImportEntryListener((FileImportFragment.OnFileImportEntryListener) getParentFragment());
            }

        }

        //footer
        addFileButton = (Button) rootView.findViewById(R.id.btn_add_file);
        // Label is "+ " followed by the localised Add string.
        String labelAdd = "+ " + getString(R.string.Add);

        addFileButton.setText(labelAdd);

        addFileButton.setOnClickListener(this);

        emptyTitleView = (TextView) rootView.findViewById(R.id.tv_empty_title);
        selectButton = (Button) rootView.findViewById(R.id.btn_select);
        selectButton.setOnClickListener(this);
        rootView.findViewById(R.id.btn_file_options).setOnClickListener(this);

        closePanelButton = (ImageButton) rootView.findViewById(R.id.btn_close_panel);
        closePanelButton.setOnClickListener(this);

        //footer for multi-select
        selectAllButton = (Button) rootView.findViewById(R.id.btn_select_all);
        selectAllButton.setOnClickListener(this);

        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        deleteButton = (BrandingStateImageView) rootView.findViewById(R.id.btn_file_delete);
        deleteButton.setOnClickListener(this);

        moveButton = (ImageButton) rootView.findViewById(R.id.btn_file_move);
        moveButton.setOnClickListener(this);

        shareButton = (ImageButton) rootView.findViewById(R.id.btn_file_share);
        shareButton.setOnClickListener(this);

        selectedCountView = (TextView) rootView.findViewById(R.id.file_selected_num);

        // Share is hidden from the start when the presenter or the chat config rules it out;
        // updateSelectionUi repeats this check later.
        boolean canShareFile = presenter != null && presenter.hasShareOption();
        if (chatConfig != null) {
            canShareFile = canShareFile && chatConfig.isShareFileEnabled();
        }
        if (!canShareFile) {
            shareButton.setVisibility(View.GONE);
        }
        // Read before the first load, whose opening of the root clears it.
        Parcelable savedFolder = mParcelable;
        if (presenter != null) {
            presenter.onViewCreate(this);
        }

        if (savedFolder != null) {
            // The saved VO is turned back into a folder and opened through the presenter like a
            // normal folder tap.
            BinderFolderVO folderVO = Parcels.unwrap(savedFolder);
            loadFiles(folderVO.toBinderFolder());
        }
    }

    /**
     * Supplies the content view for dialogs built with setView(this), matched by tag. The to-do
     * field gets @-mention suggestions and enables Done only for non-blank text. The rename field
     * is single-line, filled from "defaultText" and fully selected. Tags without a custom view get
     * null.
     */
    @Override
    public View getView(final AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("create_folder_dlg".equals(tag)) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
            EditText et = (EditText) view.findViewById(R.id.editText);
            et.setHint(R.string.Enter_Folder_Name);
            return view;
        } else if ("create_todo_dlg".equals(tag)) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_auto_mention_edit, null);
            AutoMentionedTextView et = (AutoMentionedTextView) view.findViewById(R.id.editText);
            et.setAdapter(mentionedPeopleAdapter);
            et.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
                @Override
                public void onPerformFiltering(CharSequence text) {
                    if (mentionedPeopleAdapter != null) {
                        mentionedPeopleAdapter.setFilterString(text.toString());
                    }
                }
            });
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Trimming means text made only of spaces keeps the button disabled.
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
            return view;
        } else if ("rename_file_dlg".equals(tag)) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
            EditText et = (EditText) view.findViewById(R.id.editText);
            et.setSingleLine();
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Same non-blank rule as the to-do field, so Rename cannot be pressed with
                    // whitespace only.
                    if (s != null && s.toString().trim().length() > 0) {
                        dialog.setPositiveEnable(true);
                    } else {
                        dialog.setPositiveEnable(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            String defaultText = dialog.getArguments().getString("defaultText");
            et.setText(defaultText);
            et.selectAll();
            return view;
        } else {
            return null;
        }

    }

    /**
     * Cancel also hides the keyboard that the edit dialogs may have opened.
     */
    @Override
    public void onClickNegative(AlertDialogFragment dialog) {
        super.onClickNegative(dialog);
        hideKeyboardForDialog(dialog);
    }

    /**
     * Carries out the confirmed action for the dialog's tag, reading its input from the dialog
     * view and its target from the arguments Bundle. A blank folder name is ignored. A to-do is
     * created with the mentioned user ids, and AddTodoCallback attaches the item afterwards.
     * Deletion has a single-item path ("entity") and a multi-select path ("files"). A signature
     * file with sign status 30 is refused with a generic error for both delete and rename.
     */
    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);
        String tag = dialog.getTag();
        if ("create_folder_dlg".equals(tag)) {
            EditText editText = (EditText) dialog.getDialog().findViewById(R.id.editText);
            CharSequence text = editText.getText();
            if (!(TextUtils.isEmpty(text.toString()) || TextUtils.isEmpty(text.toString().trim()))) {
                if (presenter != null) {
                    presenter.createFolder(text.toString());
                }
            }
            UIDevice.hideSoftKeyboard(getActivity(), editText);
        } else if ("create_todo_dlg".equals(tag)) {
            final EditText editText = (EditText) dialog.getDialog().findViewById(R.id.editText);
            CharSequence text = editText.getText();
            if (text.toString().trim().length() > 0) {
                if (presenter != null) {
                    final String todoName = text.toString();
                    presenter.addTodoItem(todoName, MentionedPeopleUtil.getMentionedUserIds(todoName, mentionedPeopleAdapter.getOriginalValues()), new AddTodoCallback(dialog));
                }
            }
            UIDevice.hideSoftKeyboard(getActivity(), editText);
        } else if ("delete_file_dlg".equals(tag)) {
            if (presenter != null) {
                if (dialog.getArguments().containsKey("entity")) {
                    // Parceler's unwrap yields the VO type that was wrapped, so instanceof decides
                    // between a file and a folder.
                    Object parcelable = Parcels.unwrap(dialog.getArguments().getParcelable("entity"));
                    if (parcelable instanceof BinderFileVO) {
                        BinderFileVO vo = (BinderFileVO) parcelable;
                        if (vo.isSignFile()) {
                            if (vo.toSignatureFile().getSignStatus() == 30) {
                                // cancel delete sign file operation
                                showGenericError();
                                return;
                            }
                            presenter.deleteFiles(Arrays.asList((BinderFile) vo.toSignatureFile()));
                        } else {
                            presenter.deleteFiles(Arrays.asList(vo.toBinderFile()));
                        }
                    } else if (parcelable instanceof BinderFolderVO) {
                        BinderFolderVO vo = (BinderFolderVO) parcelable;
                        // Folders are rebuilt from their ids alone before the presenter deletes
                        // them.
                        BinderFolder folder = new BinderFolder();
                        folder.setId(vo.getItemId());
                        folder.setObjectId(vo.getObjectId());
                        presenter.deleteFolder(folder);
                    }
                } else if (dialog.getArguments().containsKey("files")) {
                    Object parcelable = Parcels.unwrap(dialog.getArguments().getParcelable("files"));
                    if (parcelable instanceof ArrayList<?>) {
                        List<EntityVO> entities = (List<EntityVO>) parcelable;
                        List<BinderFile> files = new ArrayList<>();
                        for (EntityVO entityVO : entities) {
                            BinderFileVO vo = (BinderFileVO) entityVO;
                            if (vo.isSignFile()) {
                                files.add(vo.toSignatureFile());
                            } else {
                                files.add(vo.toBinderFile());
                            }
                        }
                        presenter.deleteFiles(files);
                    }
                    // After a multi-select delete the fragment leaves selection mode, which also
                    // reloads the folder.
                    cancelButtonPressed();
                }
            }
        } else if ("rename_file_dlg".equals(tag)) {
            EditText editText = (EditText) dialog.getDialog().findViewById(R.id.editText);
            CharSequence text = editText.getText();
            if (!TextUtils.isEmpty(text.toString()) && presenter != null) {
                Object parcelable = Parcels.unwrap(dialog.getArguments().getParcelable("entity"));
                if (parcelable instanceof BinderFileVO) {
                    BinderFileVO vo = (BinderFileVO) parcelable;
                    if (vo.isSignFile()) {
                        if (vo.toSignatureFile().getSignStatus() == 30) {
                            // cancel rename file operation
                            showGenericError();
                            return;
                        }
                        presenter.renameFile(vo.toSignatureFile(), text.toString());
                    } else {
                        presenter.renameFile(vo.toBinderFile(), text.toString());
                    }
                } else if (parcelable instanceof BinderFolderVO) {
                    BinderFolderVO vo = (BinderFolderVO) parcelable;
                    BinderFolder folder = new BinderFolder();
                    folder.setId(vo.getItemId());
                    folder.setObjectId(vo.getObjectId());
                    presenter.renameFolder(folder, text.toString());
                }
            }
            UIDevice.hideSoftKeyboard(getActivity(), editText);
        } else if ("cancel_uploading_dlg".equals(tag)) {
            if (presenter != null) {
                // A bare BinderFile with only object id and item id is enough to name the upload
                // to cancel.
                Bundle args = dialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                BinderFile file = new BinderFile();
                file.setObjectId(objectId);
                file.setId(itemId);
                presenter.cancelUploadingFile(file);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The download happens only after the permission helper from the base class grants the
     * request; the listener gets this fragment so it can continue with pendingDownloadFile.
     * Nothing happens without a pending file or an attached activity.
     */
    public void onDownloadRes() {
        if (pendingDownloadFile == null) {
            return;
        }

        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Check write permission before downloading
        mPermissionHelper.checkAndRequestPermissions(activity, 20160, new PermissionDownloadListener(this));
    }

    /**
     * Routes every click by view id. The folder name and the back button both go up one level. The
     * options button opens a sheet whose first two entries depend on write access and the next two
     * on whether the list has files; the tapped entry comes back through onItemClick.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_cancel) {
            cancelButtonPressed();
        } else if (viewId == R.id.btn_file_delete) {
            onDeleteClicked();
        } else if (viewId == R.id.btn_back_to_parent) {
            onBackToParent();
        } else if (viewId == R.id.btn_file_move) {
            showMoveMenu(v);
        } else if (viewId == R.id.btn_file_share) {
            shareSelectedFiles();
        } else if (viewId == R.id.btn_folder_name) {
            onBackToParent();
        } else if (viewId == R.id.btn_select) {
            onSelectClicked();
        } else if (viewId == R.id.btn_select_all) {
            selectAllOrDeselect(v);
        } else if (viewId == R.id.btn_add_file) {
            onAddFileClicked();
        } else if (viewId == R.id.btn_close_panel) {
            hideImportPanel();
        } else if (viewId == R.id.iv_view_mode) {
            toggleViewMode();
        } else if (viewId == R.id.tv_sort_type || viewId == R.id.iv_sort_dropdown) {
            showSortMenu(v);
        } else if (viewId == R.id.btn_file_options) {
            // The option sheet: add file, new folder (for who may write), select, select all.
            boolean canEdit = presenter != null && presenter.canWrite();
            boolean hasFiles = adapter != null && adapter.hasFiles();
            FileOptionDialog sheet = FileOptionDialog.newInstance(canEdit, canEdit, hasFiles, hasFiles, true, true, true);
            sheet.setOnItemClickListener(this);
            sheet.show(getChildFragmentManager(), "file_options");
        }
    }

    /**
     * Ids 0 and 1 come from showMoveMenu. Copy is started only for a non-empty selection; move
     * hands over the adapter's selection as it is.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == 0) {
            if (adapter != null) {
                moveSelectedFiles(adapter.getSelectedFiles());
            }
        } else if (id == 1) {
            List<BinderFile> files = getSelectedFiles();
            if (files != null && !files.isEmpty()) {
                copySelectedFiles(files);
            }
        }
        return false;
    }

    /**
     * Only the decline-sign request is handled; on RESULT_OK the reason from the returned intent
     * and the remembered signFile go to the presenter.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_DECLINE_SIGN:
                if (resultCode == Activity.RESULT_OK) {
                    String declineReason = data.getStringExtra("KEY_DECLINE_REASON");
                    if (presenter != null) {
                        presenter.declineSign(signFile, declineReason);
                    }
                }
                break;
        }
    }

    /**
     * Handles the options sheet: 0 adds a file, 1 creates a folder, 2 enters selection and 3
     * enters selection and selects all. Select-all runs only if selection mode is already on when
     * onSelectClicked returns, which holds when no 2FA listener is registered.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int buttonId = (int) id;
        switch (buttonId) {
            case 0:
                onAddFileClicked();
                break;
            case 1:
                showCreateFolderDialog();
                break;
            case 2:
            case 3:
                onSelectClicked();
                if (buttonId == 3 && selectionMode) {
                    selectAllOrDeselect(selectAllButton);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Leaves multi-select mode. The current folder is reloaded because updates from the presenter
     * were ignored while selecting.
     */
    @Override
    public void cancelButtonPressed() {
        selectionMode = false;
        selectedCountView.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.setSelectable(false);
        }

        if (presenter != null) {
            presenter.reloadCurrentFolder();
        }

        setFlipperChild(0);


    }

    /**
     * New folders cannot be created during multi-select. The name field comes from getView and the
     * name is read in onClickPositive.
     */
    public void showCreateFolderDialog() {
        if (adapter != null && adapter.isSelectable()) {
            Log.w(TAG, "showCreateFolderDialog: disabled for multi selection mode");
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Folder_Name);
        builder.setView(this);
        builder.setPositiveButton(R.string.Done, this);
        builder.setNegativeButton(R.string.Cancel, this);
        builder.setOnDismissListener(this);
        AlertDialogFragment dialogFragment = builder.create();
        super.showDialog(dialogFragment, "create_folder_dlg");
    }

    /**
     * Releases what onCreate and onViewCreated set up: the adapter observer, the presenter
     * (cleaned and dropped), the shared share-helper state and the cancel-upload dialog reference.
     */
    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(adapterObserver);
        }
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        PageFeedShareHelper.getInstance().cleanup();
        dialogFragment = null;

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Pairs with the presenter.onViewCreate call in onViewCreated.
            presenter.onViewDestroy();
        }
        super.unregisterForContextMenu(sortTypeView);
        super.onDestroyView();
    }

    /**
     * Called by the presenter when the open folder changes; null means the binder root. The import
     * fragment is given the same folder. The back button animates in only when it becomes visible,
     * so moving between sub-folders does not replay the animation. The title shows the
     * signature-files label for the sign folder (which also hides the view-mode switch), a fixed
     * label for folder type 10, or else the folder name.
     */
    @Override
    public void navigateTo(BinderFolder folder) {

        if (importFragment != null) {
            importFragment.setCurrentFolder(folder);
        }

        if (backToParentButton != null) {
            if (folder != null && backToParentButton.getVisibility() != View.VISIBLE) {
                backToParentButton.setVisibility(View.VISIBLE);
                backToParentButton.startAnimation(slideInAnimation);
            } else if (folder == null) {
                backToParentButton.setVisibility(View.GONE);
                backToParentButton.startAnimation(slideOutAnimation);
            }
        }

        if (folderNameView != null) {
            folderNameView.setVisibility(folder != null ? View.VISIBLE : View.GONE);
            if (folderNameView.getVisibility() == View.VISIBLE) {
                folderNameView.startAnimation(fadeInAnimation);
            } else {
                folderNameView.startAnimation(fadeOutAnimation);
            }

            boolean viewModeSwitch = true;
            if (folder != null && folder.isSignFolder()) {
                viewModeSwitch = false;
                folderNameView.setText(R.string.Signature_Files);
            } else if (folder != null) {
                folderNameView.setText((folder.getType() == 10) ? getString(R.string.Emails_Folder) : folder.getName());
            } else {
                folderNameView.setText("");
            }

            viewModeIcon.setVisibility(viewModeSwitch ? View.VISIBLE : View.GONE);

        }
        if (folder != null) {
            BinderFolderVO folderVO = new BinderFolderVO();
            folderVO.copyFrom(folder);
            // Stored for onViewCreated to reopen after recreation. A null folder clears the
            // previous value.
            mParcelable = Parcels.wrap(folderVO);
        } else {
            mParcelable = null;
        }
    }

    /**
     * The adapter's write flag is refreshed from the binder before the new lists are set.
     */
    @Override
    public void setListItems(List<BinderFolder> folders, List<BinderFile> files, boolean showPlaceHolder,
                             boolean showHeader, long sortType) {
        if (adapter != null) {
            boolean canEdit = binderObject.canWrite();
            adapter.setCanWrite(canEdit);
            adapter.setListItems(folders, files, showPlaceHolder, showHeader, sortType);
        }
    }

    /**
     * Folders are added one by one, re-sorting after each, and only outside selection mode.
     */
    @Override
    public void notifyFolderItemsAdded(List<BinderFolder> folders) {
        if (folders != null && adapter != null) {
            for (BinderFolder folder : folders) {
                if (shouldUpdateFolder(folder)) {
                    adapter.add(folder);
                    adapter.sort();
                }
            }
        }
    }

    /**
     * Each accepted folder update redraws the whole list.
     */
    @Override
    public void notifyFolderItemsUpdated(List<BinderFolder> folders) {
        if (folders != null && adapter != null) {
            for (BinderFolder folder : folders) {
                if (shouldUpdateFolder(folder)) {
                    adapter.update(folder);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void notifyFolderItemsDeleted(List<BinderFolder> folders) {
        if (folders != null && adapter != null) {
            for (BinderFolder folder : folders) {
                if (shouldUpdateFolder(folder)) {
                    adapter.remove(folder);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Files the adapter already holds are skipped, so repeated notifications do not add
     * duplicates; the list is sorted once afterwards.
     */
    @Override
    public void notifyFilesItemsAdded(List<BinderFile> files) {
        if (files != null && adapter != null) {
            for (BinderFile file : files) {
                if (shouldUpdateFile(file) && adapter.getItem(file) == null) {
                    adapter.add(file);
                }
            }
            adapter.sort();
        }
    }

    /**
     * A file with convert status 10 only has its progress bar updated in place, without a full
     * item update; any other status replaces the item in the adapter. Separately, if the
     * cancel-upload dialog is open for a file that now reports isServerFile with the same object
     * and item ids, that dialog is closed.
     */
    @Override
    public void notifyFilesItemsUpdated(List<BinderFile> files) {
        if (files != null && adapter != null) {
            // set for each file from its own convert status
            boolean doUpdate = false;
            for (BinderFile file : files) {
                if (shouldUpdateFile(file)) {
                    if (file.getConvertStatus() == 10) {
                        updateFileUploadProgress(file);
                        doUpdate = false;
                    } else {
                        doUpdate = true;
                    }

                    if (doUpdate) {
                        adapter.update(file);
                    }
                }

                if (dialogFragment != null && dialogFragment.isAdded()) {
                    Bundle args = dialogFragment.getArguments();
                    String objectId = args.getString("objectId");
                    String itemId = args.getString("itemId");

                    if (file.isServerFile() && file.getObjectId().equals(objectId) && file.getId().equals(itemId)) {
                        dialogFragment.dismiss();
                        dialogFragment = null;
                    }
                }
            }
        }
    }

    /**
     * Updates the progress bar of a single row without rebinding it, and only when the row is on
     * screen. The bar's tag must hold the DecoratedFile bound to the row, and progress is set only
     * when that item wraps this exact file instance.
     */
    public void updateFileUploadProgress(BinderFile file) {
        ProgressBar pbUploadProgress = null;
        if (recyclerView != null && adapter != null) {
            int relativePos = adapter.getPosition(file);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int firstPosition = 0;
            int lastPosition = 0;
            if (layoutManager instanceof LinearLayoutManager) {
                firstPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                lastPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            } else if (layoutManager instanceof GridLayoutManager) {
                firstPosition = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
                lastPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
            }

            if (relativePos >= firstPosition && relativePos <= lastPosition) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(relativePos);
                if (holder != null && holder instanceof FileViewHolder) {
                    pbUploadProgress = ((FileViewHolder) holder).pbUploading;
                }

            }
        }

        if (pbUploadProgress != null) {
            DecoratedFile decoratedFile = (DecoratedFile) pbUploadProgress.getTag();
            EntityBase entity = decoratedFile.getSource();
            if (entity instanceof BinderFile && entity == file) {
                pbUploadProgress.setProgress(file.getTotalProgress());
            }
        }
    }

    @Override
    public void notifyPagesItemsDeleted(List<BinderPage> pages) {

    }

    /**
     * Re-sorts the adapter using its current sort type and direction.
     */
    @Override
    public void notifyFilesOrderUpdated() {
        if (adapter != null) {
            adapter.sort();
        }
    }

    @Override
    public void notifyFolderChanged(BinderFolder old, BinderFolder current) {
    }

    /**
     * Runs when a public link for a shared item is ready. A chat share listener, if present,
     * receives the link and shared user id and nothing else happens. Otherwise the shared
     * PageFeedShareHelper is reset and set up with this activity and the presenter as its data
     * provider, then shows options for the item kind: a folder, a signature file (its converted
     * PDF), a single file (with its annotation state) or a list of items.
     */
    @Override
    public <T> void onFileFolderRequestPublicViewUrlSuccess(T file, String publicLink, String expirationDate, String sharedUserId) {
        if (presenter != null) {
            if (chatController != null && chatController.getShareActionListener() != null) {
                chatController.getShareActionListener().onAction(null, new ShareData(publicLink, sharedUserId));
                return;
            }
            PageFeedShareHelper.getInstance().cleanup();
            PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
            PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) presenter);

            if (file instanceof BinderFolder) {
                PageFeedShareHelper.getInstance().setSource((BinderFolder) file);
                PageFeedShareHelper.getInstance().showPublicLinkOptions(publicLink, 3);
            } else if(file instanceof BinderFile) {
                if(file instanceof SignatureFile) {
                    PageFeedShareHelper.getInstance().setSource(((SignatureFile) file).getConvertedPdf());
                    PageFeedShareHelper.getInstance().showShareOptions(true, false, publicLink, 2);
                } else {
                    PageFeedShareHelper.getInstance().setSource((BinderFile) file);
                    PageFeedShareHelper.getInstance().showShareOptions(true, BinderFileUtil.hasAnnotations((PageElementsDataProvider) presenter, (BinderFile) file), publicLink, 3);
                }
            } else if(file instanceof List) {
                PageFeedShareHelper.getInstance().setSource(file);
                PageFeedShareHelper.getInstance().showShareOptions(true, false, publicLink, 3);
            }
        }
    }


    /**
     * Error handling for a failed share link is left to the presenter.
     */
    @Override
    public <T> void onFileFolderRequestPublicViewUrlFailed(T folder, int errorCode, String errorMessage) {
        if (presenter != null) {
            presenter.handleShareResourceFailed(errorCode, errorMessage);
        }
    }

    /**
     * Each accepted deletion redraws the whole list; nothing changes during selection mode.
     */
    @Override
    public void notifyFilesItemsDeleted(List<BinderFile> files) {
        if (files != null && adapter != null) {
            for (BinderFile file : files) {
                if (shouldUpdateFile(file)) {
                    adapter.remove(file);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void showProgress() {
        // The loading bar is shown and hidden only when the view has been created.
        if (loadingBar != null) {
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when the back press was used here: first to close the import panel, otherwise
     * to go up one folder. At the binder root with the panel closed it returns false, leaving the
     * press to the caller.
     */
    public boolean onBackPressed() {
        boolean onBackPress = false;
        if (addPageContainer != null
                && addPageContainer.getVisibility() == View.VISIBLE) {
            hideImportPanel();
            onBackPress = true;
        } else if (presenter != null
                && ((FilesDataProvider) presenter).getCurrentFolder() != null) {
            onBackToParent();
            onBackPress = true;
        }

        return onBackPress;
    }

    /**
     * After the toast, selection mode ends. Copies within the same binder stop here. For another
     * binder, a chat copy listener gets the target binder as a chat; otherwise, when the feature
     * flag is on and a conversation delegate is set, that binder is opened.
     */
    @Override
    public void onFileCopySuccess(UserBinder target) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
        if (selectionMode) {
            cancelButtonPressed();
        }
        if (BinderUtil.isSameUserBinder(target, getUserBinder())) {
            return;
        }
        if (chatController != null && chatController.getCopyFileEventListener() != null) {
            ChatImpl chat = new ChatImpl(target);
            chatController.getCopyFileEventListener().onEvent(chat);
            return;
        }

        if (conversationDelegate != null && Flaggr.getInstance().isEnabled(R.bool.enable_jump_after_copy_resource)) {
            conversationDelegate.openTargetBinderAfterCopied(target);
        }
    }

    @Override
    public void onFileCopyFailed() {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_copy);
    }

    /**
     * Ends selection mode and, when a chat move listener exists, sends it the source binder as a
     * chat.
     */
    @Override
    public void onFileMoveSuccess(UserBinder fromUserBinder) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Move_successfully);

        if (selectionMode) {
            cancelButtonPressed();
        }
        if (chatController != null && chatController.getMoveFileEventListener() != null) {
            ChatImpl chat = new ChatImpl(fromUserBinder);
            chatController.getMoveFileEventListener().onEvent(chat);
            return;
        }
    }

    @Override
    public void onFileMoveFailed() {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_move);
    }

    /**
     * Hands the download URL and file name to DownloadUtils.
     */
    @Override
    public void onRequestDownloadUrlSuccess(String downloadUrl, String name) {
        DownloadUtils.download(getActivity(), Uri.parse(downloadUrl.toString()), name);
    }

    @Override
    public void onRequestDownloadUrlFailed(int errorCode, String msg) {
        UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Resource_are_not_ready_for_sharing_Please_try_again);
    }

    @Override
    public void addPageButtonClicked() {
        hideImportPanel();
    }

    /**
     * Re-applies write permission after the user's role changes: the add button follows it while
     * the import panel is closed, and the adapter redraws with the new flag.
     */
    @Override
    public void updateViewsAfterRoleChange() {
        final boolean canEdit = presenter != null && presenter.canWrite();

        //if is selecting, selectButton is not available, hence we do not have to handle visibility of selectButton.
        if (addPageContainer.getVisibility() == View.GONE) {
            addFileButton.setVisibility(canEdit ? View.VISIBLE : View.GONE);
        }

        if (adapter != null) {
            adapter.setCanWrite(canEdit);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The add button follows write access, and the whole footer flipper is shown or hidden as
     * asked.
     */
    @Override
    public void showFooter(boolean show) {
        boolean canEdit = presenter != null && presenter.canWrite();
        addFileButton.setVisibility(canEdit ? View.VISIBLE : View.GONE);
        flipper.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs before a folder's content is shown. The sign folder is always shown as a list with no
     * view-mode icon; other folders use the last chosen layout. Neither case saves the setting.
     */
    @Override
    public void beforeFolderOpened(BinderFolder folder) {
        if (folder != null && folder.isSignFolder()) {
            switchToListView(false);
            adapter.showViewModeIcon(false);
        } else {
            if (mLastViewMode == 1) {
                switchToGridView(false);
            } else {
                switchToListView(false);
            }
            adapter.showViewModeIcon(true);
        }
    }

    @Override
    public void showGenericError() {
        Toast.makeText(getContext(), R.string.Something_went_wrong_Please_try_again, Toast.LENGTH_LONG).show();
    }

    /**
     * The message includes creatorName, which holds the creator of the sign file last opened or
     * declined.
     */
    @Override
    public void showFileWasDeletedError() {
        MXAlertDialog.showAlert(getContext(), getString(R.string.file_has_deleted, creatorName),
                R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
                    @Override
                    public void onCancelled() {
                    }
                });
    }

    /**
     * Closes the open action dialog only when the deleted signatures include the file it was
     * opened for; contains compares with equals.
     */
    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> signs) {
        if (actionDialog != null && pendingSignFile != null) {
            if (signs.contains(pendingSignFile)) {
                actionDialog.dismiss();
            }
        }
    }

    /**
     * Every dismissal of a dialog that listens here hides the keyboard of its edit field.
     */
    @Override
    public void onDismiss(AlertDialogFragment dialog) {
        hideKeyboardForDialog(dialog);
    }

    /**
     * Members and bots both feed the same mention adapter used by the to-do field.
     */
    @Override
    public void reloadBinderMembers(List<BinderMember> binderMembers) {
        MentionedPeopleUtil.addBinderMembers(mentionedPeopleAdapter, binderMembers);
    }

    @Override
    public void reloadBots(List<Bot> bots) {
        MentionedPeopleUtil.addBots(mentionedPeopleAdapter, bots);
    }

    /**
     * Attaches the file or page behind the to-do dialog to the newly created to-do. The dialog is
     * kept because its "entity" extra says which item to attach.
     */
    class AddTodoCallback implements Interactor.Callback<BinderTodo> {

        private final AlertDialogFragment dialog;

        public AddTodoCallback(AlertDialogFragment dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onCompleted(final BinderTodo todo) {
            UIDevice.showLongToast(getActivity(), R.string.New_To_Do_added);
            if (presenter != null && todo != null) {
                Object parcelable = Parcels.unwrap(dialog.getArguments().getParcelable("entity"));
                if (parcelable instanceof BinderFileVO) {
                    BinderFileVO vo = (BinderFileVO) parcelable;
                    List<EntityBase> files = new ArrayList<>();
                    BinderFile file = new BinderFile();
                    file.setId(vo.getItemId());
                    file.setObjectId(vo.getObjectId());
                    files.add(file);
                    presenter.addTodoAttachments(todo, files);
                } else if (parcelable instanceof BinderPageVO) {
                    BinderPageVO source = (BinderPageVO) parcelable;
                    List<EntityBase> pages = new ArrayList<>();
                    BinderPage page = new BinderPage();
                    page.setId(source.getItemId());
                    page.setObjectId(source.getObjectId());
                    pages.add(page);
                    presenter.addTodoAttachments(todo, pages);
                }
            }
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            Log.e(TAG, "addTodoItem(), errorCode={}, message={}", errorCode,
                    errorMsg);
        }
    }

}
