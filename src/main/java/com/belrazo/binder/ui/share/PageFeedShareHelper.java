/*
 * A process-wide singleton whose context, data provider and source are set by the screen that
 * shows a share and cleared by cleanup. Both public actions check the context when called, so a
 * call made before setAttachedActivity or after cleanup returns without effect. showShareOptions
 * shows a three-item list dialog for copy, e-mail and send. E-mail opens a second dialog and posts
 * the typed addresses on the event bus instead of sending mail. saveToAlbumWithOptions downloads
 * the page image and inserts it into the media store from the download callback.
 */
package com.belrazo.binder.ui.share;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.EditText;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.LocalContact;
import com.belrazo.sdk.R;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The share sheet of a public link to a page, a file or a folder (the source), over the attached
 * activity: copy the link, e-mail it, or send it with another app (a file's or folder's name as
 * the subject). E-mailing posts the addresses
 * typed as ActionEvent 112 (source: a list of ContactInfo; argument "email_public_link_type": the
 * link type given), for the screen that made the link to send it.
 */
public class PageFeedShareHelper {

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    private static PageFeedShareHelper sInstance;

    /**
     * The context that dialogs are built on and the send chooser is started from; cleanup sets it
     * back to null.
     */
    private Context activity;
    private PageElementsDataProvider dataProvider;
    /**
     * The page, file or folder being shared. Its type decides whether the album save runs
     * (BinderPage only) and whether the sent link gets a subject (BinderFile or BinderFolder).
     */
    private Object source;

    public static synchronized PageFeedShareHelper getInstance() {
        if (sInstance == null) {
            sInstance = new PageFeedShareHelper();
        }
        return sInstance;
    }

    public void setAttachedActivity(Context activity) {
        this.activity = activity;
    }

    public void setDataProvider(PageElementsDataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    public void setSource(Object source) {
        this.source = source;
    }

    /** Saves the picture of the source page (its original if it has one) to the photo album. */
    public void saveToAlbumWithOptions() {
        if (activity == null || !(source instanceof BinderPage)) {
            return;
        }
        // Copied into finals so the download callback keeps the values from this call, even if
        // cleanup or a setter runs before the download completes.
        final Context context = activity;
        final BinderPage page = (BinderPage) source;
        EntityBase.OnDownloadListener listener = new EntityBase.OnDownloadListener() {
            @Override
            public void onComplete(String requestId, String path) {
                try {
                    MediaStore.Images.Media.insertImage(context.getContentResolver(), path, page.getName(), null);
                } catch (FileNotFoundException e) {
                    onError(requestId, 0, e.getMessage());
                }
            }

            @Override
            public void onError(String requestId, int errorCode, String message) {
                com.belrazo.util.Log.w("PageFeedShareHelper", "saveToAlbum: {}", message);
            }

            @Override
            public void onProgressUpdate(String requestId, long bytes, long total) {
            }
        };
        // The original resource is preferred; without one, the page thumbnail is saved instead.
        if (page.getOriginalResource() != null) {
            page.getOriginalResource().download(listener);
        } else {
            page.downloadThumbnailPath(listener);
        }
    }

    /**
     * Drops all three references but keeps the singleton, so the next screen has to set them
     * again.
     */
    public void cleanup() {
        activity = null;
        dataProvider = null;
        source = null;
    }

    /**
     * Shorthand for showShareOptions with the link offered and no annotations.
     */
    public void showPublicLinkOptions(String publicLink, int linkType) {
        showShareOptions(true, false, publicLink, linkType);
    }

    /**
     * @param showLink       offer the link (every caller does)
     * @param hasAnnotations whether the source carries annotations (the link shows them)
     * @param linkType       1 a page, 2 a signed file, 3 files and folders
     */
    public void showShareOptions(boolean showLink, boolean hasAnnotations, final String publicLink, final int linkType) {
        // Shows nothing when there is no context, when showLink is false, or when the link is null
        // or empty.
        if (activity == null || !showLink || TextUtils.isEmpty(publicLink)) {
            return;
        }
        final Context context = activity;
        // The order matters: the click handler below maps which 0 to Copy, 1 to Email and any
        // other index to Share.
        String[] options = {context.getString(R.string.Copy), context.getString(R.string.Email),
                context.getString(R.string.Share)};
        new AlertDialog.Builder(context)
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            ClipboardUtil.copyToClipboard(context, publicLink);
                        } else if (which == 1) {
                            askEmails(context, linkType);
                        } else {
                            Intent send = new Intent(Intent.ACTION_SEND);
                            send.setType("text/plain");
                            send.putExtra(Intent.EXTRA_TEXT, publicLink);
                            // Only files and folders get a subject; a page link is sent with the
                            // text alone.
                            if (source instanceof BinderFile) {
                                send.putExtra(Intent.EXTRA_SUBJECT, ((BinderFile) source).getName());
                            } else if (source instanceof BinderFolder) {
                                send.putExtra(Intent.EXTRA_SUBJECT, ((BinderFolder) source).getName());
                            }
                            context.startActivity(Intent.createChooser(send, context.getString(R.string.Share)));
                        }
                    }
                })
                .show();
    }

    /**
     * Static, so it reads none of the helper's fields. Only the addresses and linkType are posted,
     * not the link itself.
     */
    private static void askEmails(Context context, final int linkType) {
        final EditText emails = new EditText(context);
        emails.setId(R.id.editText);
        new AlertDialog.Builder(context)
                .setTitle(R.string.Email)
                .setView(emails)
                .setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.Send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<ContactInfo> contacts = new ArrayList<>();
                        // Splits on runs of commas, semicolons and whitespace. A leading separator
                        // leaves an empty first token, which is skipped: ", a;b" splits into "",
                        // "a", "b" and yields two contacts.
                        for (String email : emails.getText().toString().split("[,;\\s]+")) {
                            if (!email.isEmpty()) {
                                LocalContact contact = new LocalContact();
                                contact.setEmail(email);
                                contacts.add(ContactInfo.wrap(contact));
                            }
                        }
                        Bundle args = new Bundle();
                        args.putInt("email_public_link_type", linkType);
                        // The contact list is the event source even when it is empty, so Send on a
                        // blank field still posts event 112 with no addresses.
                        ActionEvent event = new ActionEvent(contacts, 112);
                        event.setArguments(args);
                        BusProvider.getInstance().post(event);
                    }
                })
                .show();
    }
}
