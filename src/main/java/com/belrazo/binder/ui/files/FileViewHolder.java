/*
 * Binds one entry of a file list (a folder, a plain file or a signature file) to a reusable row or
 * tile view, and turns taps on that view into calls on an OnFileItemClickListener. The constructor
 * looks up every child view once. Many of those views may be missing from a given layout, so later
 * code checks most of them for null before use. bind must run for each item: it stores the file
 * and view mode in fields that setSubtitle, loadPreview and onClick read later. Selection state
 * comes from the mMultiSelector inherited from SwappingHolder, and importMode only matters while
 * binding, so setImportMode has to be called before bind.
 */
package com.belrazo.binder.ui.files;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.chooser.file.FilesAdapter.FileViewMode;
import com.belrazo.binder.ui.chooser.file.FilesAdapter.OnFileItemClickListener;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

import java.util.List;

public class FileViewHolder extends SwappingHolder implements View.OnClickListener {

    /**
     * Large image target: folders get a folder drawable here, and files get a preview or type
     * icon. It is loaded before thumbnail, so the thumbnail call runs last.
     */
    public final ImageView icon;

    /**
     * Second preview target for files. loadPreview runs on it after icon, so when both views
     * exist, the GIF play button's tags end up pointing at this view.
     */
    public final ImageView thumbnail;

    private final TextView nameText;

    private final TextView pageCountText;

    private final TextView detailsText;

    private final CheckBox checkBox;

    private final ImageView infoIcon;

    /**
     * Clicks go to onViewModeClick. bind hides it while multi-select is on, so it never shows
     * together with the checkbox.
     */
    private final ImageView viewModeIcon;

    /**
     * Visible only when a GIF is not played at once. It carries the page and the target view in
     * tag_key_1 and tag_key_2, so onClick can play the GIF later without the bound file.
     */
    private final ImageView gifPlayButton;

    private final ImageView mediaPlayIcon;

    private final ImageView webIndicator;

    private final ImageView whiteboardIndicator;

    private final ImageView groupIndicator;

    private final ImageView signIndicator;

    private final ImageView cancelIcon;

    private final RelativeLayout folderLayout;

    /**
     * Gets the selected or plain border drawable for files, both during bind and after each tap
     * that goes through tapSelection.
     */
    private RelativeLayout fileLayout;

    /**
     * Gets the preview background color whenever a page image is shown in tile or import mode.
     */
    private View thumbnailLayout;

    /**
     * Folder checkboxes show only when this is true. When it is false, a tap on a folder row is
     * always reported as a plain cell click.
     */
    private final boolean allowSelectFolders;

    /**
     * File checkboxes show only when this is true, and only together with the selector's and the
     * file's progress conditions in bind.
     */
    private final boolean allowSelectFiles;

    /**
     * Read only while binding. It keeps folder rows at full opacity during multi-select, and it
     * makes loadPreview try page images even outside tile mode.
     */
    private boolean importMode = false;

    /**
     * When false, bind hides the info icon for every item, before the sign-file states can show it
     * again.
     */
    private boolean interactive = true;

    /**
     * Public. Each bind hides it and sets its tag to the bound file.
     */
    public final ProgressBar pbUploading;

    private final TextView statusText;

    private final View actionContainer;

    /**
     * Rebuilt from scratch by bindSignees, only for sign files in status 20.
     */
    private final LinearLayout signeeList;

    /**
     * Registered with onClick, which forwards a tap to declineSignFile with the layout position.
     * Its enabled state and text color are set only in status 20 when the current signee is the
     * user.
     */
    private final Button declineButton;

    /**
     * Registered with onClick, which forwards a tap to signFile. It is enabled from canSignFile
     * only when privileges are passed to bind.
     */
    private final Button signButton;

    /**
     * Current view mode.
     */
    private FileViewMode viewMode;

    /**
     * Set at the start of each bind and null before that, which is why onClick ignores taps before
     * the first bind.
     */
    private DecoratedFile currentFile;

    /**
     * May be null. Every callback site in onClick checks it first.
     */
    private OnFileItemClickListener itemClickListener;

    /**
     * Constructor of file view holder; sub folders can not be selected.
     *
     * @param itemView
     *            item view
     * @param selector
     *            multi select
     * @param listener
     *            callback listener of view click
     * @param contextMenuListener
     *            context menu listener, not used
     * @param interactive
     *          true if it is interactive mode;
     */
    public FileViewHolder(View itemView, MultiSelector selector, OnFileItemClickListener listener,
                          View.OnCreateContextMenuListener contextMenuListener, boolean interactive) {
        // Delegates with allowSelectFolders fixed to false. Through the next constructor,
        // allowSelectFiles becomes true.
        this(itemView, selector, false, listener, interactive);
    }

    /**
     * Constructor of file view holder.
     *
     * @param itemView
     *            item view
     * @param selector
     *            multi select
     * @param allowSelectFolders
     *            true if allow select sub folders.
     * @param listener
     *            callback listener of view click
     * @param interactive
     *          true if it is interactive mode;
     */
    public FileViewHolder(View itemView, MultiSelector selector, boolean allowSelectFolders,
                          OnFileItemClickListener listener, boolean interactive) {
        // Passes allowSelectFiles as true, so files stay selectable.
        this(itemView, selector, allowSelectFolders, true, listener, interactive);
    }

    /**
     * Constructor of file view holder.
     *
     * @param itemView
     *            item view
     * @param selector
     *            multi select
     * @param allowSelectFolders
     *            true if allow select sub folders.
     * @param allowSelectFiles
     *            true if allow select files.
     * @param listener
     *            callback listener of view click
     * @param interactive
     *          true if it is interactive mode;
     */
    public FileViewHolder(View itemView, MultiSelector selector, boolean allowSelectFolders,
                          boolean allowSelectFiles,
                          OnFileItemClickListener listener, boolean interactive) {
        // The base holder provides mMultiSelector, which bind and onClick query for selection
        // state and positions.
        super(itemView, selector);
        this.allowSelectFolders = allowSelectFolders;
        this.allowSelectFiles = allowSelectFiles;
        this.itemClickListener = listener;
        this.interactive = interactive;
        // The whole item reports clicks to onClick. The child controls registered below share the
        // same handler, which tells them apart by view id.
        itemView.setOnClickListener(this);

        fileLayout = (RelativeLayout) itemView.findViewById(R.id.file_layout);
        folderLayout = (RelativeLayout) itemView.findViewById(R.id.folder_layout);

        nameText = (TextView) itemView.findViewById(R.id.tv_name);

        pageCountText = (TextView) itemView.findViewById(R.id.file_page_nums);

        // Each lookup may return null when the inflated layout lacks that id, so listeners and
        // visibility are set only behind null checks.
        viewModeIcon = (ImageView) itemView.findViewById(R.id.iv_view_mode);
        if (viewModeIcon != null) {
            viewModeIcon.setOnClickListener(this);
        }

        icon = (ImageView) itemView.findViewById(R.id.iv_icon);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);

        infoIcon = (ImageView) itemView.findViewById(R.id.iv_info);

        if (infoIcon != null) {
            infoIcon.setOnClickListener(this);
        }

        detailsText = (TextView) itemView.findViewById(R.id.tv_details);
        groupIndicator = (ImageView) itemView.findViewById(R.id.group_indicator_container);

        pbUploading = (ProgressBar) itemView.findViewById(R.id.pb_uploading);

        // The web, whiteboard and sign indicators start hidden. bind never touches the first two,
        // and it changes the sign indicator only for folders.
        webIndicator = (ImageView) itemView.findViewById(R.id.web_indicator);
        if (webIndicator != null) {
            webIndicator.setVisibility(View.GONE);
        }

        whiteboardIndicator = (ImageView) itemView.findViewById(R.id.whiteboard_indicator);
        if (whiteboardIndicator != null) {
            whiteboardIndicator.setVisibility(View.GONE);
        }
        cancelIcon = (ImageView) itemView.findViewById(R.id.iv_cancel);
        if (cancelIcon != null) {
            cancelIcon.setOnClickListener(this);
        }

        mediaPlayIcon = (ImageView) itemView.findViewById(R.id.iv_media_play);
        gifPlayButton = (ImageView) itemView.findViewById(R.id.iv_gif_play_btn);
        if (gifPlayButton != null) {
            gifPlayButton.setOnClickListener(this);
        }

        statusText = (TextView) itemView.findViewById(R.id.tv_file_status);
        actionContainer = itemView.findViewById(R.id.action_container);
        signeeList = (LinearLayout) itemView.findViewById(R.id.list_signee);
        declineButton = (Button) itemView.findViewById(R.id.btn_decline);
        signButton = (Button) itemView.findViewById(R.id.btn_sign);
        if (declineButton != null) {
            declineButton.setOnClickListener(this);
        }
        if (signButton != null) {
            signButton.setOnClickListener(this);
        }

        signIndicator = (ImageView) itemView.findViewById(R.id.iv_sign_indicator);
        if (signIndicator != null) {
            signIndicator.setVisibility(View.GONE);
        }

        // Optional container whose background is tinted when a page image loads.
        thumbnailLayout = itemView.findViewById(R.id.layout_thumbnail);
    }

    /**
     * The sub class should override this method to make interaction with the folder layout enabled
     * or disabled.
     *
     * @param clickable
     *            whether the folder layout is clickable
     */
    public void setFolderClickable(boolean clickable) {

    }

    /**
     * bind the view mode to this view holder.
     *
     * @param file
     *            current decorated file
     * @param position
     *            the item position
     * @param showInfoForFolder
     *            whether the info icon is shown for folders
     * @param viewMode
     *            {@link FileViewMode}
     */
    public void bind(final DecoratedFile file, final int position, boolean showInfoForFolder,
                     FileViewMode viewMode) {
        // Passes null privileges. In sign status 20 this leaves the sign and decline buttons'
        // enabled state unchanged and gives the decline text the danger color.
        bind(file, position, showInfoForFolder, viewMode, null);
    }

    /**
     * bind the view mode to this view holder.
     *
     * @param file
     *            current decorated file
     * @param position
     *            the item position
     * @param showInfoForFolder
     *            whether the info icon is shown for folders
     * @param viewMode
     *            {@link FileViewMode}
     * @param binderMemberPrivileges
     *            privileges of the current member, may be null
     */
    public void bind(final DecoratedFile file, final int position, boolean showInfoForFolder,
                     FileViewMode viewMode, BinderMemberPrivileges binderMemberPrivileges) {
        // Stored first because setSubtitle, loadPreview and onClick read these fields rather than
        // the parameters.
        currentFile = file;
        this.viewMode = viewMode;

        if (nameText != null) {
            // Folder type 10 shows the fixed Emails_Folder string instead of the item's own name.
            // The same value selects the email folder drawables further down.
            if (file.getFolderType() == 10) {
                nameText.setText(R.string.Emails_Folder);
            } else {
                nameText.setText(file.getName());
            }
        }

        if (pageCountText != null) {
            if (file.getPage() != null && file.getPage().getFile() != null) {
                int pageCount = file.getPage().getFile().getPageCount();
                // Counts below 2 hide the text. For example, 5 pages formats _Pages with 5 and
                // shows it at 60% opacity. A missing page or page file also hides it.
                if (pageCount < 2) {
                    pageCountText.setVisibility(View.GONE);
                } else {
                    pageCountText.setText(ApplicationDelegate.getContext().getString(
                            R.string._Pages, pageCount));
                    pageCountText.setAlpha(0.6f);
                    pageCountText.setVisibility(View.VISIBLE);
                }
            } else {
                pageCountText.setVisibility(View.GONE);
            }
        }

        // setSubtitle reads this.viewMode, so it must run after the field is assigned above.
        setSubtitle(file);

        if (viewModeIcon != null) {
            viewModeIcon
                    .setImageResource(this.viewMode == FileViewMode.LIST ? R.drawable.file_action_collection
                            : R.drawable.file_action_list);
        }
        // LIST mode clears the folder row background. Every other mode uses list_selector.
        if (this.viewMode == FileViewMode.LIST) {
            if (folderLayout != null) {
                folderLayout.setBackgroundResource(0);
            }
        } else {
            if (folderLayout != null) {
                folderLayout.setBackgroundResource(R.drawable.list_selector);
            }
        }

        if (folderLayout != null) {
            // While multi-select is on outside import mode, folders fade to 0.3 alpha. In import
            // mode, or with selection off, they stay at 1.0.
            float alpha = mMultiSelector.isSelectable() && !importMode ? 0.3f : 1.0f;
            folderLayout.setAlpha(alpha);
        }

        if (checkBox != null) {
            // A folder's checkbox needs both allowSelectFolders and an active selector. A file
            // also needs allowSelectFiles, plus either finished progress or uploading-selectable.
            // For example, a file still uploading while uploading items are not selectable gets no
            // checkbox.
            if (file.isFolder()) {
                checkBox.setVisibility((allowSelectFolders && mMultiSelector.isSelectable()) ? View.VISIBLE
                        : View.GONE);
            } else {
                boolean showCheckbox = mMultiSelector.isSelectable()
                        && allowSelectFiles
                        && (file.isProgressDone() || mMultiSelector
                        .isUploadingSelectable());
                checkBox.setVisibility(showCheckbox ? View.VISIBLE : View.GONE);
                if (fileLayout != null) {
                    fileLayout.setBackgroundResource(mMultiSelector.isSelected(position, 0) ? R.drawable.file_item_border_selected
                            : R.drawable.item_border);
                }
            }
            // The checked state is read from the selector for this position, so a reused holder
            // shows the new item's state rather than the old one's.
            checkBox.setChecked(mMultiSelector.isSelected(position, 0));
        }

        if (infoIcon != null) {
            boolean isSelectable = mMultiSelector.isSelectable();
            // Here isSelectable really means "hide the icon". It starts as the selector state and
            // is forced to true for unfinished items, for sign folders, and whenever the holder is
            // not interactive. For example, an interactive, finished plain file with selection off
            // gives false, so the icon shows. The same file during multi-select hides it. Folders
            // additionally need showInfoForFolder.
            isSelectable = file.isProgressDone()
                    && !file.isSignFolder() ? isSelectable : true;
            isSelectable = interactive ? isSelectable : true;
            if (file.isFolder()) {
                infoIcon.setVisibility((showInfoForFolder && !isSelectable) ? View.VISIBLE : View.GONE);
            } else {
                infoIcon.setVisibility(isSelectable ? View.GONE : View.VISIBLE);
            }
        }
        if (viewModeIcon != null) {
            //CheckBox and viewModeIcon conflict, CheckBox and viewModeIcon only displays one
            viewModeIcon.setVisibility((mMultiSelector.isSelectable() || !file.isViewModeIconVisible()) ? View.GONE
                    : View.VISIBLE);
        }
        // Shown whenever progress is done, whatever the item's type.
        if (mediaPlayIcon != null) {
            mediaPlayIcon
                    .setVisibility(file.isProgressDone() ? View.VISIBLE : View.GONE);
        }

        int folderType;
        if (file.isFolder()) {
            if (icon != null) {
                // Sign folders pick their drawable by view mode and show the sign indicator only
                // when the file asks for it.
                if (file.isSignFolder()) {
                    if (this.viewMode == FileViewMode.LIST) {
                        icon.setImageResource(R.drawable.sign_folder);
                    } else {
                        icon.setImageResource(R.drawable.folder_sign_small);
                    }
                    if (signIndicator != null) {
                        signIndicator.setVisibility(file.isShowSignIndicator() ? View.VISIBLE : View.GONE);
                    }
                } else {
                    folderType = file.getFolderType();
                    if (this.viewMode == FileViewMode.LIST) {
                        icon.setImageResource(folderType == 10 ? R.drawable.folder_email
                                : R.drawable.file_folder_indicator_large);
                    } else {
                        icon.setImageResource(folderType == 10 ? R.drawable.folder_email_small
                                : R.drawable.folder_small);
                    }
                    // Cleared explicitly because a reused holder may still show the indicator from
                    // an earlier sign folder.
                    if (signIndicator != null) {
                        signIndicator.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            if (icon != null) {
                // Both previews are loaded in this order, so the second call decides the GIF play
                // button's final state.
                loadPreview(icon, true);
            }
            if (thumbnail != null) {
                loadPreview(thumbnail, false);
            }
        }

        if (pbUploading != null) {
            // Reset on every bind, so a recycled holder never keeps an earlier item's progress
            // bar.
            pbUploading.setVisibility(View.GONE);
            pbUploading.setTag(file);
        }

        if (cancelIcon != null) {
            // Always hidden here, and nothing in bind shows it again.
            cancelIcon.setVisibility(View.GONE);
        }

        // Runs last so that its visibility choices override the info icon decision above. Statuses
        // 0 and 40 show VOID, 20 shows the signee list, and 30 shows Signed. Any other value
        // leaves the sign views as they were. The cast relies on the source being a SignatureFile
        // whenever isSignFile is true.
        if (file.isSignFile()) {
            SignatureFile signatureFile = (SignatureFile) file.getSource();
            final int signStatus = signatureFile.getSignStatus();
            switch (signStatus) {
                case 0:
                case 40:
                    if (signeeList != null) {
                        signeeList.setVisibility(View.GONE);
                    }
                    if (statusText != null) {
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText(R.string.VOID);
                    }
                    if (infoIcon != null) {
                        infoIcon.setVisibility(View.VISIBLE);
                    }
                    if (actionContainer != null) {
                        actionContainer.setVisibility(View.GONE);
                    }
                    break;
                case 20:
                    if (signeeList != null) {
                        signeeList.setVisibility(View.VISIBLE);
                        bindSignees(signatureFile);
                    }
                    if (statusText != null) {
                        // INVISIBLE rather than GONE keeps the status text's space in the layout
                        // while the signee list is shown.
                        statusText.setVisibility(View.INVISIBLE);
                    }
                    if (infoIcon != null) {
                        infoIcon.setVisibility(View.VISIBLE);
                    }
                    // The action buttons show only when the current signee's actor is the user and
                    // has not yet submitted. With privileges present, both buttons are enabled
                    // exactly when canSignFile is true, and the decline text turns mxGrey20 when
                    // it is false.
                    if (actionContainer != null && signatureFile.getCurrentSignee() != null) {
                        actionContainer.setVisibility(signatureFile.getCurrentSignee().getActor().isMyself() && !signatureFile.getCurrentSignee().isSubmitted() ? View.VISIBLE : View.GONE);
                        if (signatureFile.getCurrentSignee().getActor().isMyself()) {
                            if (binderMemberPrivileges != null) {
                                signButton.setEnabled(binderMemberPrivileges.canSignFile());
                                declineButton.setEnabled(binderMemberPrivileges.canSignFile());
                                declineButton.setTextColor(ContextCompat.getColor(declineButton.getContext(), binderMemberPrivileges.canSignFile() ? R.color.mxColorDanger : R.color.mxGrey20));
                            } else {
                                declineButton.setTextColor(ContextCompat.getColor(declineButton.getContext(), R.color.mxColorDanger));
                            }
                        }
                    }
                    break;
                case 30:
                    if (statusText != null) {
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText(R.string.Signed);
                    }
                    if (infoIcon != null) {
                        infoIcon.setVisibility(View.VISIBLE);
                    }
                    if (signeeList != null) {
                        signeeList.setVisibility(View.GONE);
                    }
                    if (actionContainer != null) {
                        actionContainer.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Clears the container first, because the holder is reused and this runs on each status-20
     * bind. It then inflates one row per signee, in the order getOrderedSigneesToSign returns. The
     * double cast only reinterprets that list's element type; it does not copy it.
     */
    private void bindSignees(final SignatureFile signatureFile) {
        signeeList.removeAllViews();
        List<BinderSignee> signees = (List<BinderSignee>) (List) signatureFile.getOrderedSigneesToSign();
        for (BinderSignee signee : signees) {
            // Inflating with attachToRoot false gives the row signeeList's layout params. addView
            // at the end of the loop attaches it.
            final View item = LayoutInflater.from(signeeList.getContext()).inflate(R.layout.layout_signee_item, signeeList, false);
            MXAvatarImageView avatar = (MXAvatarImageView) item.findViewById(R.id.iv_icon);
            avatar.setShapeType(0);
            avatar.setAvatarPicture(signee.getActor().getPicture(),
                    UserNameUtil.getInitials((UserObject) signee.getActor()));
            TextView name = (TextView) item.findViewById(R.id.tv_name);
            name.setText(UserNameUtil.getActorFullName((UserObject) signee.getActor()));
            TextView status = (TextView) item.findViewById(R.id.tv_status);
            TextView subTitle = (TextView) item.findViewById(R.id.tv_sub_title);
            TextView reason = (TextView) item.findViewById(R.id.tv_decline_reason);
            // The subtitle and reason start hidden, and only statuses 3 and 4 show them. Codes
            // outside 0 to 5 leave the status text as inflated.
            subTitle.setVisibility(View.GONE);
            reason.setVisibility(View.GONE);
            switch (signee.getStatus()) {
                case 0:
                    status.setText(R.string.VOID);
                    break;
                case 1:
                    status.setText(R.string.WAITING_TO_SIGN);
                    break;
                case 2:
                    // Status 2 reads YOUR_TURN for the user and SIGNING for everyone else.
                    if (signee.getActor().isMyself()) {
                        status.setText(R.string.YOUR_TURN);
                    } else {
                        status.setText(R.string.SIGNING);
                    }
                    break;
                case 3:
                    status.setText(R.string.DECLINED);
                    subTitle.setVisibility(View.VISIBLE);
                    reason.setVisibility(View.VISIBLE);
                    // Joins the Declined_to_sign string and the relative update time with a single
                    // space. The reason below is wrapped in double quotes.
                    subTitle.setText(
                            signeeList.getContext().getString(R.string.Declined_to_sign) + " " + AndroidUtils.formatRelativeTimeStampString(subTitle.getContext(), signee.getUpdatedTime()));
                    reason.setText("\"" + signee.getDeclineReason() + "\"");
                    break;
                case 4:
                    status.setText(R.string.Signed);
                    subTitle.setVisibility(View.VISIBLE);
                    subTitle.setText(
                            signeeList.getContext().getString(R.string.Signed) + " " + AndroidUtils.formatRelativeTimeStampString(subTitle.getContext(), signee.getUpdatedTime()));
                    break;
                case 5:
                    status.setText(R.string.CANCELED);
                    break;
            }
            signeeList.addView(item);
        }
    }

    /**
     * Method of loading a preview.
     *
     * @param view
     *            view to show the preview
     * @param isLargePreview
     *            is it large preview
     */
    private void loadPreview(ImageView view, boolean isLargePreview) {

        // Reads currentFile and viewMode, which bind set just before calling this.
        BinderPage page = currentFile.getPage();

        // Hidden at the start of every call, so only the last call in a bind decides whether the
        // button stays visible.
        if (gifPlayButton != null) {
            gifPlayButton.setVisibility(View.GONE);
        }

        // If view mode is tile or import, try load thumbnails for some
        // files.
        boolean isTileMode = (viewMode == FileViewMode.TILE);
        // Tile mode or import mode tries page images. Otherwise, for example LIST outside import,
        // only a small static type icon is set.
        if (isTileMode || importMode) {
            // With no page there is nothing to load. The view's glide_image_view_tag is cleared,
            // and a centered large type icon is set from the file source, or the default icon for
            // other sources.
            if (page == null) {
                view.setTag(R.id.glide_image_view_tag,
                        null);
                EntityBase source = currentFile.getSource();
                // Set as center for default drawable.
                view.setScaleType(ImageView.ScaleType.CENTER);

                // Set default icon for the file.
                if (source instanceof BinderFile) {
                    view.setImageResource(CoreFileUtil.getFileTypeIcon(
                            (BinderFile) source, true));
                } else {
                    view.setImageResource(R.drawable.file_type_default_large);
                }
            } else {
                // Page type 0 always goes through MXImageLoader's thumbnail path, GIF or not.
                if (page.getType() == 0) {
                    view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    MXImageLoader.loadPageThumbnail(page, view);
                    if (thumbnailLayout != null)
                        thumbnailLayout.setBackgroundColor(ApplicationDelegate.getColor(R.color.file_preview_bg_color));
                } else {
                    view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    if (page.isGif()) {
                        // A GIF plays at once on Wi-Fi, when the original is already stored, when
                        // it has no original resource, or when the content length is at most 2 *
                        // 1024 * 1024 = 2,097,152. For example, off Wi-Fi with no stored original,
                        // a length of 3,000,000 shows the play button, while 1,000,000 plays
                        // immediately.
                        if (AndroidUtils.isWifiConnected()
                                || page.existOriginalImage()
                                || page.getOriginalResource() == null
                                || (page.getOriginalResource()
                                .getContentLength() <= 2 * 1024 * 1024)) {
                            if (gifPlayButton != null) {
                                gifPlayButton.setVisibility(View.GONE);
                            }
                            BinderPageUtil.showOriginalResource(page, view);
                        } else {
                            if (gifPlayButton != null) {
                                gifPlayButton.setVisibility(View.VISIBLE);
                                // These two tags are what onClick reads back to play the GIF on
                                // demand.
                                gifPlayButton.setTag(R.id.tag_key_1, page);
                                gifPlayButton.setTag(R.id.tag_key_2, view);
                            }
                        }
                    } else {
                        // Page type 60 without its own thumbnail gets the fixed url drawable, with
                        // the glide tag cleared as in the no-page case.
                        if (page.getType() == 60
                                && !page.hasThumbnail()) {
                            view.setTag(R.id.glide_image_view_tag, null);
                            view.setImageResource(R.drawable.file_type_url_large);
                        } else {
                            MXImageLoader.loadPageThumbnail(page, view);
                        }
                    }
                    if (thumbnailLayout != null)
                        thumbnailLayout.setBackgroundColor(ApplicationDelegate.getColor(R.color.file_preview_bg_color));
                }
            }
        } else {

            if (gifPlayButton != null) {
                gifPlayButton.setVisibility(View.GONE);
            }
            // Outside tile and import mode, files get the small type icon: getFileTypeIcon with
            // false, or file_type_default for other sources.
            if (view != null) {
                EntityBase source = currentFile.getSource();
                if (source instanceof BinderFile) {
                    view.setImageResource(CoreFileUtil.getFileTypeIcon(
                            (BinderFile) source, false));
                } else {
                    view.setImageResource(R.drawable.file_type_default);
                }
            }
        }
    }

    /**
     * Builds the Modified string from the file's updated time, formatted with the year. It returns
     * without changes when the details view is missing or the file is null.
     */
    public void setSubtitle(DecoratedFile file){
        if(detailsText == null || file == null) return;
        StringBuffer strBuffer = new StringBuffer();
        Context context = ApplicationDelegate.getContext();
        String modifiedText = ApplicationDelegate.getString(R.string.Modified,
                AndroidUtils.formatFileModifiedTimeAddYear(context, file.getUpdatedTime()));
        strBuffer.append(modifiedText);
        String subTitle = strBuffer.toString();
        detailsText.setText(subTitle);
        // Hidden in TILE mode even when the text is non-empty.
        detailsText.setVisibility((TextUtils.isEmpty(subTitle) ||
                viewMode == FileViewMode.TILE)
                ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setActivated(boolean activated) {
        // Keeps the checkbox in step whenever the base class changes activation, not only on taps
        // handled here.
        super.setActivated(activated);
        if (null != checkBox) {
            checkBox.setChecked(activated);
        }
    }

    @Override
    public void onClick(View view) {
        // Taps before the first bind have no file to act on and are dropped.
        if (currentFile == null) return;

        int id = view.getId();
        // Clicks on specific controls are matched by id first and return early, so they never
        // reach the cell selection logic below.
        if (id == R.id.iv_info) {
            if (itemClickListener != null) {
                itemClickListener.onFileInfoClick(infoIcon, getLayoutPosition(), getItemId());
            }
            return;
        }
        if (id == R.id.iv_cancel) {
            if (itemClickListener != null) {
                itemClickListener.onFileUploadCanceled(itemView, getLayoutPosition(), getItemId());
            }
            return;
        }
        if (id == R.id.iv_gif_play_btn) {
            // The button hides itself, then plays the page into the view that loadPreview stored
            // in its tags.
            view.setVisibility(View.GONE);
            BinderPageUtil.showOriginalResource((BinderPage) view.getTag(R.id.tag_key_1), (ImageView) view.getTag(R.id.tag_key_2));
            return;
        }
        if (id == R.id.iv_view_mode) {
            if (itemClickListener != null) {
                itemClickListener.onViewModeClick(viewModeIcon, getLayoutPosition(), getItemId());
            }
            return;
        }
        if (id == R.id.btn_decline) {
            if (itemClickListener != null) {
                itemClickListener.declineSignFile(getLayoutPosition());
            }
            return;
        }
        if (id == R.id.btn_sign) {
            if (itemClickListener != null) {
                itemClickListener.signFile(getLayoutPosition());
            }
            return;
        }
        // Folders that may not be selected always go out as cell clicks, even during multi-select.
        if (currentFile.isFolder() && !allowSelectFolders) {
            if (itemClickListener != null) {
                itemClickListener.onFileCellClick(itemView, getLayoutPosition(), getItemId());
            }
            return;
        }

        // tapSelection runs only when the file is finished or uploading items may be selected.
        // Selection UI and callbacks follow only when it returns true. Any other tap is reported
        // as a plain cell click.
        if ((currentFile.isProgressDone() || mMultiSelector.isUploadingSelectable())
                && mMultiSelector.tapSelection(this)) {
            if (checkBox != null) {
                // isActivated already reflects the change tapSelection just made, so the checkbox,
                // border and listener all see the new state.
                checkBox.setChecked(isActivated());
            }
            if (fileLayout != null) {
                fileLayout.setBackgroundResource(isActivated() ? R.drawable.file_item_border_selected
                        : R.drawable.item_border);
            }

            if (itemClickListener != null) {
                itemClickListener
                        .onFileCellSelected(itemView, getLayoutPosition(), getItemId(), isActivated());
            }
        } else {
            if (itemClickListener != null) {
                itemClickListener.onFileCellClick(itemView, getLayoutPosition(), getItemId());
            }
        }
    }

    /**
     * Method to set group background color of current file
     *
     * @param groupPosition
     *            position of the sub-group
     */
    public void setGroupBackgroundColor(int groupPosition) {
        // The modulo wraps the group index into the color table. For example, with five colors,
        // groupPosition 7 uses index 2.
        int color = AppDefs.GROUP_PAGE_COLORS[groupPosition
                % AppDefs.GROUP_PAGE_COLORS.length];
        if (currentFile != null) {
            // The color is also stored on the file, so it stays with the item as well as the view.
            currentFile.setFlagColor(color);
        }

        if (groupIndicator != null) {
            groupIndicator.setBackgroundColor(color);
        }
    }

    /**
     * Method to get import mode
     *
     * @return true if the file cell is in import mode
     */
    public boolean isImportMode() {
        return importMode;
    }

    /**
     * Method to set file cell in import mode.
     *
     * @param importMode
     *            file cell in import mode
     */
    public void setImportMode(boolean importMode) {
        // Takes effect only on the next bind, since bind and loadPreview are the only readers.
        this.importMode = importMode;
    }
}
