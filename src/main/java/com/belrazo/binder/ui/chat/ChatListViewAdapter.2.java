package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import java.util.HashMap;
import java.util.List;

public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener, View.OnLongClickListener {

    private static final String TAG = ChatListViewAdapter.class.getSimpleName();

    /**
     * Selects the icon that createFeedIconSpan draws into a title span; setFlowBaseBinder uses
     * MEET.
     */
    enum ChatIconType {
        QUOTE, FILE, MEET, TODO, TRANSACTION
    }

    /**
     * All colors start as TRANSPARENT, which is 0. setFlowAttachment treats 0 as "not configured"
     * and falls back to a default, so a color of exactly 0 can never be applied there.
     */
    private int otherBubbleColor = android.graphics.Color.TRANSPARENT;
    private int myTextColor = android.graphics.Color.TRANSPARENT;
    private int myTextColor2 = android.graphics.Color.TRANSPARENT;
    private int myDeletedColor = android.graphics.Color.TRANSPARENT;
    private int highlightColor = android.graphics.Color.TRANSPARENT;
    private int highlightColor2 = android.graphics.Color.TRANSPARENT;
    private int otherTextColor = android.graphics.Color.TRANSPARENT;
    private int otherTitleColor = android.graphics.Color.TRANSPARENT;
    private int otherTextColor2 = android.graphics.Color.TRANSPARENT;
    private int otherDeletedColor = android.graphics.Color.TRANSPARENT;
    private int headerPosition = android.graphics.Color.TRANSPARENT;
    private int incomingTextColor = android.graphics.Color.TRANSPARENT;
    private int commentColor = android.graphics.Color.TRANSPARENT;
    private ColorFilter colorFilter2;
    private Bitmap cachedBitmap;

    private BinderMember member;
    private BitmapDrawable avatarDrawable;
    private BitmapDrawable secondaryDrawable;
    HashMap<String, AsyncTask> asyncTasks = new HashMap<String, AsyncTask>();

    /**
     * Fills the attachment row from the feed's flow reference. A null decoratedFeed returns
     * without touching any view. With no flow reference it only logs. The container is made
     * visible here but never hidden, so hiding it is not handled by this method.
     */
    private void setFlowAttachment(ViewHolder holder, DecoratedFeed decoratedFeed, Context context) {
        if (decoratedFeed == null) {
            return;
        }
        BinderFeed feed = decoratedFeed.getOriginalFeed();
        FlowReference flowReference = feed.getFlowReference();
        if (flowReference != null) {
            // flow item has attachment already.
            boolean isDeleted = flowReference.isDeleted();

            String fileName = null;
            int textColor = 0;
            int colorIndicator = 0;
            // Own messages take highlightColor and myTextColor2, others take headerPosition and
            // otherTextColor2. Deleted attachments use the matching deleted color instead.
            if (decoratedFeed.isMyself()) {
                textColor = isDeleted ? myDeletedColor : highlightColor;
                colorIndicator = myTextColor2;
            } else {
                textColor = isDeleted ? otherDeletedColor : headerPosition;
                colorIndicator = otherTextColor2;
            }

            List<? extends EntityBase> flowFiles = flowReference.getFiles();
            if (flowFiles != null && !flowFiles.isEmpty()) {
                // Only the first file is shown, even when the reference holds several.
                EntityBase flowEntity = flowFiles.get(0);
                if (flowEntity != null) {
                    fileName = BinderPageUtil.getPageName(flowEntity);
                    // An empty page name falls back to the default name of the file's first page.
                    // This only happens when the entity is a BinderFile.
                    if (TextUtils.isEmpty(fileName) && flowEntity instanceof BinderFile) {
                        BinderFile file = (BinderFile) flowEntity;
                        fileName = BinderPageUtil.getDefaultFileName(file.getFirstPage());
                    }
                    holder.attachmentContainer.setVisibility(View.VISIBLE);
                    holder.attachmentName.setText(fileName);
                }
            }

            if (isDeleted) {
                holder.attachmentDeleteTv.setVisibility(View.VISIBLE);
                // A text color of 0 means unset. Deleted items then fall back to mxGrey20, and
                // live items to the org branding color.
                holder.attachmentName.setTextColor(textColor != 0 ? textColor : ApplicationDelegate.getColor(R.color.mxGrey20));
            } else {
                holder.attachmentDeleteTv.setVisibility(View.GONE);
                holder.attachmentName.setTextColor(textColor != 0 ? textColor : OrgBranding.getInstance().getBrandingColor());
            }

            // With no indicator view or an unset indicator color, the indicator keeps whatever
            // state it had before.
            if (holder.attachmentIndicator != null && colorIndicator != 0) {
                if (isDeleted) {
                    holder.attachmentIndicator.setDefaultColor(colorIndicator);
                    holder.attachmentIndicator.setActivated(false);
                } else {
                    holder.attachmentIndicator.setActivateDefaultColor(colorIndicator);
                    holder.attachmentIndicator.setActivated(true);
                }
            }
        } else {
            Log.w(TAG, "set Flow/Todo Attachment: cannot get flow attachment! originalFeed={}", feed);
        }
    }

    /**
     * The base step sets the title, owner and preview, and the second step adds the comment or
     * attachment on top. The other bind* pairs below follow the same two-step pattern.
     */
    private void bindFileFlowItem(ViewHolder holder, DecoratedFeed decoratedFeed, Context context) {
        setFlowBaseFile(holder, decoratedFeed, context);
        bindBinderComment(holder, decoratedFeed);
    }

    private void bindFileFlowWithDetails(ViewHolder holder, DecoratedFeed decoratedFeed, Context context) {
        setFlowBaseFile(holder, decoratedFeed, context);
        bindFlowComment(holder, decoratedFeed);
    }

    private void bindPositionCommentFlow(ViewHolder holder, DecoratedFeed decoratedFeed, Context context) {
        setFlowBasePositionComment(holder, decoratedFeed, context);
        bindFlowComment(holder, decoratedFeed);
    }

    private void bindFileFlowWithAttachment(ViewHolder holder, DecoratedFeed decoratedFeed, Context context) {
        setFlowBaseFile(holder, decoratedFeed, context);
        setFlowAttachment(holder, decoratedFeed, context);
    }

    /**
     * The base object may be a BinderFile, which uses its first page, or a BinderPage, which uses
     * its parent file. Any other type leaves file and page null, and the title is set to "".
     */
    private void setFlowBaseFile(ViewHolder holder, DecoratedFeed decoratedFeed, Context context) {
        if (decoratedFeed == null) {
            return;
        }
        BinderFeed feed = decoratedFeed.getOriginalFeed();
        BinderFlow flow = feed.getFlow();
        if (flow == null) {
            return;
        }

        BinderFile file = null;
        BinderPage page = null;
        EntityBase entityBase = flow.getBaseObject();
        String fileName = "";
        if (entityBase instanceof BinderFile) {
            BinderFile binderFile = (BinderFile) entityBase;
            file = binderFile;
            page = binderFile.getFirstPage();
            fileName = binderFile.getName();
        } else if (entityBase instanceof BinderPage) {
            page = (BinderPage) entityBase;
            file = page.getFile();
            fileName = file.getName();
        }

        // The creator comes from the page first. When the page has none, it falls back to the
        // creator of the file's original resource.
        UserObject userObject = null;
        if (page != null) {
            userObject = page.getCreator();
        }

        // This branch logs whenever file is null, whether or not the page supplied a creator.
        if (userObject == null && file != null) {
            BinderResource rs = file.getOriginalResource();
            if (rs != null) {
                userObject = rs.getCreator();
            }
        } else if (file == null) {
            Log.w(TAG, "setFlowBaseFile: file not exist!");
        }

        setReplyText(holder, fileName, true);

        // The owner line is hidden when no name resolves. Its text is only replaced when the line
        // is shown.
        if (holder.objectOwner != null) {
            String userName = UserNameUtil.getActorFullName(userObject);
            holder.objectOwner.setVisibility(TextUtils.isEmpty(userName) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(userName))
                holder.objectOwner.setText(ApplicationDelegate.getString(R.string.Uploaded_by_, userName));
        }
        bindFilePreview(holder, file, page, true);
    }

    private void bindBinderFlowItem(ViewHolder holder, DecoratedFeed decoratedFeed, Context context) {
        setFlowBaseBinder(holder, decoratedFeed, context);
        bindBinderComment(holder, decoratedFeed);
    }

    private void bindBinderFlowWithAttachment(ViewHolder holder, DecoratedFeed decoratedFeed, Context context) {
        setFlowBaseBinder(holder, decoratedFeed, context);
        setFlowAttachment(holder, decoratedFeed, context);
    }

    /**
     * Returns without changing replyTitle when the base object is not a UserBinder or its name is
     * empty.
     */
    private void setFlowBaseBinder(ViewHolder holder, DecoratedFeed decoratedFeed, Context context) {
        if (decoratedFeed == null) {
            return;
        }
        BinderFeed feed = decoratedFeed.getOriginalFeed();
        BinderFlow flow = feed.getFlow();
        if (flow == null) {
            return;
        }

        UserBinder binder = null;
        EntityBase entityBase = flow.getBaseObject();
        if (entityBase instanceof UserBinder) {
            binder = (UserBinder) entityBase;
        }
        if (binder == null) {
            return;
        }

        String binderName = binder.getName();
        if (TextUtils.isEmpty(binderName)) {
            return;
        }

        // "[ICONTAG]" is a placeholder that the span replaces with the meet icon
        binderName = "[ICONTAG]" + " " + binderName.replaceAll("\n", "");
        SpannableString styledSpan = new SpannableString(binderName);
        styledSpan.setSpan(createFeedIconSpan(decoratedFeed, ChatIconType.MEET), binderName.indexOf("[ICONTAG]"), binderName.indexOf("[ICONTAG]") + "[ICONTAG]".length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (holder.replyTitle != null) {
            if (!TextUtils.isEmpty(styledSpan)) {
                holder.replyTitle.setText(styledSpan);
            } else {
                holder.replyTitle.setText("");
            }
        }
    }

    private void bindTransactionFlowItem(ViewHolder holder, DecoratedFeed decoratedFeed, Context context) {
        setFlowBaseTransaction(holder, decoratedFeed, context);
        bindBinderComment(holder, decoratedFeed);
    }

    /**
     * Title, a fixed transaction logo with no container background, and a "Created by" line from
     * the transaction's creator. An empty title clears the reply title.
     */
    private void setFlowBaseTransaction(ViewHolder holder, DecoratedFeed decoratedFeed, Context context) {
        if (decoratedFeed == null) {
            return;
        }
        BinderFeed feed = decoratedFeed.getOriginalFeed();
        BinderFlow flow = feed.getFlow();
        if (flow == null) {
            return;
        }

        BinderTransaction transaction = null;
        EntityBase entityBase = flow.getBaseObject();
        if (entityBase instanceof BinderTransaction) {
            transaction = (BinderTransaction) entityBase;
        }
        if (transaction == null) {
            return;
        }

        String title = transaction.getTitle();

        if (holder.replyTitle != null) {
            if (!TextUtils.isEmpty(title)) {
                holder.replyTitle.setText(title);
            } else {
                holder.replyTitle.setText("");
            }
        }

        if (holder.picContainer != null) {
            holder.picContainer.setVisibility(View.VISIBLE);
            holder.picContainer.setBackgroundDrawable(null);
        }
        if (holder.pic != null) {
            holder.pic.setImageResource(R.drawable.ic_trans_logo);
            holder.pic.setVisibility(View.VISIBLE);
        }
        if (holder.objectOwner != null) {
            holder.objectOwner.setVisibility(transaction != null ? View.VISIBLE : View.GONE);
            if (transaction != null) {
                String userName = UserNameUtil.getActorFullName(transaction.getCreator());
                holder.objectOwner.setText(ApplicationDelegate.getString(R.string.Created_by_, userName));
            }
        }
    }

    private void bindSignatureFlowItem(ViewHolder holder, DecoratedFeed decoratedFeed, Context context) {
        setFlowBaseSignature(holder, decoratedFeed, context);
        bindBinderComment(holder, decoratedFeed);
    }

    private void bindSignatureFlowWithAttachment(ViewHolder holder, DecoratedFeed decoratedFeed, Context context) {
        setFlowBaseSignature(holder, decoratedFeed, context);
        setFlowAttachment(holder, decoratedFeed, context);
    }

    /**
     * Returns early unless the base object is a SignatureFile. An empty signature name leaves the
     * reply text unchanged.
     */
    private void setFlowBaseSignature(ViewHolder holder, DecoratedFeed decoratedFeed, Context context) {
        if (decoratedFeed == null) {
            return;
        }
        BinderFeed feed = decoratedFeed.getOriginalFeed();
        BinderFlow flow = feed.getFlow();
        if (flow == null) {
            return;
        }

        SignatureFile signatureFile = null;
        EntityBase entityBase = flow.getBaseObject();
        if (entityBase instanceof SignatureFile) {
            signatureFile = (SignatureFile) entityBase;
        }
        if (signatureFile == null) {
            return;
        }

        String sigName = signatureFile.getName();
        if (!TextUtils.isEmpty(sigName)) {
            setReplyText(holder, sigName, true);
        }

        // This cast requires the SignatureFile checked above to also be a BinderFile. Its first
        // page then feeds the preview.
        BinderFile binderFile = (BinderFile) entityBase;
        BinderPage page = binderFile.getFirstPage();
        BinderMember userObject = signatureFile.getCreator();
        if (holder.objectOwner != null) {
            holder.objectOwner.setVisibility(View.VISIBLE);
            String userName = UserNameUtil.getActorFullName((UserObject) userObject);
            holder.objectOwner.setText(ApplicationDelegate.getString(R.string.Created_by_, userName));
        }
        bindFilePreview(holder, binderFile, page, false);
    }

    private void bindTodoFlowWithAttachment(ViewHolder holder, DecoratedFeed decoratedFeed, Context context) {
        setFlowBaseTodo(holder, decoratedFeed, context);
        setFlowAttachment(holder, decoratedFeed, context);
    }

    /**
     * Binds nothing unless the base object is a BinderTodo with a non-empty name. The completion
     * state goes to bindReplyTitle along with the name.
     */
    private void setFlowBaseTodo(ViewHolder holder, DecoratedFeed decoratedFeed, Context context) {
        if (decoratedFeed == null) {
            return;
        }
        BinderFeed feed = decoratedFeed.getOriginalFeed();
        BinderFlow flow = feed.getFlow();
        if (flow == null) {
            return;
        }

        BinderTodo todo = null;
        EntityBase entityBase = flow.getBaseObject();
        if (entityBase instanceof BinderTodo) {
            todo = (BinderTodo) entityBase;
        }
        if (todo == null) {
            return;
        }

        String todoName = todo.getName();
        if (!TextUtils.isEmpty(todoName)) {
            bindReplyTitle(decoratedFeed, holder, todoName, todo.isCompleted(), context);
        }
    }

    /**
     * The comment text is set before the page check, so it still shows when the page is gone. The
     * page preview is only bound for a page that exists and is not deleted.
     */
    private void setFlowBasePositionComment(ViewHolder holder, DecoratedFeed decoratedFeed, Context context) {
        if (decoratedFeed == null) {
            return;
        }

        BinderFeed feed = decoratedFeed.getOriginalFeed();
        BinderFlow flow = feed.getFlow();
        if (flow == null) {
            return;
        }

        EntityBase entityBase = flow.getBaseObject();
        BinderPositionComment pc = null;
        if (entityBase instanceof BinderPositionComment) {
            pc = (BinderPositionComment) entityBase;
            BinderPage page = pc.getPage();
            String comment = BinderCommentUtil.getComment(pc);
            if (!TextUtils.isEmpty(comment)) {
                setReplyText(holder, comment, true);
            }
            if (page == null || page.isDeleted()) {
                Log.w(TAG, "setFlowBaseFile: the page that position comment based on is deleted!");
                return;
            }
            bindPositionComment(holder, page, pc, decoratedFeed);
        } else {
            return;
        }
    }

    /**
     * Fills the pinned-item header from the feed's pinned content type. A null holder, feed or
     * original feed logs an error and leaves the views unchanged.
     */
    private void setFeedPin(ViewHolder holder, DecoratedFeed holderFeed, Context context) {
        if (holder == null || holderFeed == null) {
            Log.e(TAG, "setFeedPin(), holder = " + holder + ", feed = " + holderFeed);
            return;
        }
        BinderFeed feedObject = holderFeed.getOriginalFeed();
        if (feedObject == null) {
            Log.e(TAG, "setFeedPin(), feedObject is null");
            return;
        }
        // The feed is stored as the view tag so it can be read back from the view.
        if (holder.tvAllPinnedItems != null) {
            holder.tvAllPinnedItems.setTag(holderFeed);
        }
        if (holder.pinContainer != null) {
            holder.pinContainer.setTag(holderFeed);
        }

        // Every optional pin view is hidden first so a recycled holder shows nothing left over
        // from another pin type. Each branch below then reveals only its own views.
        int type = feedObject.getPinnedFeedContentType();
        if (holder.tvPinSubtitle != null)
            holder.tvPinSubtitle.setVisibility(View.GONE);
        if (holder.pinAudioContainer != null)
            holder.pinAudioContainer.setVisibility(View.GONE);
        if (holder.pinPicContainer != null) {
            holder.pinPicContainer.setVisibility(View.GONE);
        }
        if (holder.tvPinContent != null)
            holder.tvPinContent.setVisibility(View.GONE);
        // 102: pinned comment
        if (type == 102) {
            if (holder.tvPinTitle != null) {
                holder.tvPinTitle.setText(R.string.Pinned_a_message);
            }
            BinderComment comment = feedObject.getBinderComment();
            if (comment != null) {
                // Media comments show the audio container and refresh its state. Other comments
                // show their text in quotes, so hello becomes "hello".
                if (comment.hasMedia()) {
                    if (holder.pinAudioContainer != null)
                        holder.pinAudioContainer.setVisibility(View.VISIBLE);
                    if (holder.voiceCommentHolder != null)
                        holder.voiceCommentHolder.updateAudioState(holderFeed);
                } else {
                    if (holder.tvPinContent != null) {
                        holder.tvPinContent.setVisibility(View.VISIBLE);
                        holder.tvPinContent.setText(String.format("\"%s\"", comment.getText()));
                    }
                }

                String userName = UserNameUtil.getActorFullName(comment.getCommenter());
                // Without this, String.format would print the word "null" for a missing name.
                if (userName == null) userName = "";
                // Shows date and time, with the hour-format flag taken from
                // AndroidUtils.getSystemHourFormat. The subtitle then reads "name・time".
                String timeString = DateUtils.formatDateTime(getContext(), comment.getUpdatedTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | AndroidUtils.getSystemHourFormat(getContext()));
                if (holder.tvPinSubtitle != null) {
                    holder.tvPinSubtitle.setVisibility(View.VISIBLE);
                    holder.tvPinSubtitle.setText(String.format("%s・%s", userName, timeString));
                }
            }
        } else if (BinderFeedUtil.isWebURLFeedWithFeedObject(feedObject)) {
            if (holder.tvPinTitle != null) {
                holder.tvPinTitle.setText(R.string.Pinned_a_link);
            }
            if (holder.tvPinSubtitle != null) {
                holder.tvPinSubtitle.setVisibility(View.VISIBLE);
                holder.tvPinSubtitle.setText(BinderFeedUtil.getWebPageURLWithFeedObject(feedObject));
            }
        } else if (type == 200) {
            // 200: pinned file
            if (holder.tvPinTitle != null) {
                holder.tvPinTitle.setText(R.string.Pinned_a_file);
            }

            BinderPage page = feedObject.getFirstPage();
            String text = null;
            BinderResource resource = feedObject.getResource();
            if (resource != null) {
                text = resource.getName();
            }
            // The resource name is preferred and the page name is the fallback. If neither exists,
            // the subtitle is shown but its text is not set.
            if (holder.tvPinSubtitle != null) {
                holder.tvPinSubtitle.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(text)) {
                    holder.tvPinSubtitle.setText(text);
                } else if (page != null) {
                    holder.tvPinSubtitle.setText(page.getName());
                }
            }
            // The thumbnail is only loaded when the feed has a first page.
            if (page != null) {
                if (holder.pinPicContainer != null) {
                    holder.pinPicContainer.setVisibility(View.VISIBLE);
                }
                MXImageLoader.loadPageThumbnail(page, holder.pic);
            }
        }
    }
}
