package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import java.util.List;

public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener, View.OnLongClickListener {
	private final static String TAG = ChatListViewAdapter.class.getSimpleName();
    private Context context;

    private int myTextColor = 0;
    private int otherTextColor = 0;
    private int commonTextColor = 0;

    private int lastReadPosition = 0;

    private int incomingTextColorF = 0;
    private int plainTextColor = 0;

    private List<Boolean> checkedFlags;

    private void bindAvatar(ViewHolder holder, DecoratedFeed vo) {
        if (holder.avatar == null) {
            return;
        }

        // Our own messages never show an avatar.
        if (vo.isMyself()) {
            ((FrameLayout) holder.avatar).setVisibility(View.GONE);
        } else {
            ((FrameLayout) holder.avatar).setTag(vo);
            // Type 10 feeds use the fixed email avatar instead of the actor's picture.
            if (vo.getFeedType() == 10) {
                holder.avatar.setAvatarPictureResource(R.drawable.chat_feed_email_avatar);
            } else {
                BinderMember actor = vo.getOriginalFeed().getActor();
                if (actor != null) {
                    String pictureUrl = actor.getPicture();
                    holder.avatar.setAvatarPicture(pictureUrl, UserNameUtil.getInitials(actor));
                    if (TextUtils.isEmpty(pictureUrl)) {
                        // Tag the avatar with objectId/feedId/pictureSequence before loading, so
                        // the key for this recycled view changes with the feed and with a new
                        // picture sequence.
                        String s = String.format("%s/%s/%s", vo.getOriginalFeed().getObjectId(), vo.getOriginalFeed().getId(), actor.getPictureSequence());
                        ((FrameLayout) holder.avatar).setTag(R.id.glide_image_view_tag, s);
                        MXImageLoader.loadBinderMemberAvatar(vo, actor, holder.avatar);
                    }
                } else {
                    // With no actor, show initials built from null and no presence dot.
                    holder.avatar.setAvatarPicture("", UserNameUtil.getInitials(null));
                }
                if (actor != null) {
                    // The presence dot needs both the actor online and the online-indicator
                    // feature on.
                    holder.avatar.showPresence(actor.isOnline() && MXUIFeatureConfig.hasOnLineIndicator());
                }
            }
            ((FrameLayout) holder.avatar).setVisibility(isGroupEnd(getPosition(vo)) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * show/hide external indicator
     * @param holder
     * @param vo
     */
    private void updateExternalIndicator(ViewHolder holder, DecoratedFeed vo) {
        BinderMember actor;
        if (holder.externalIndicator != null) {
            if (vo.isMyself() || vo.getFeedType() == 10) {
                holder.externalIndicator.setVisibility(View.GONE);
                return;
            }

            actor = vo.getOriginalFeed().getActor();
            // The indicator shows only on the last row of a group, with the flag on, when we
            // belong to an org and the actor's org id differs from ours. Every other path ends at
            // GONE.
            if (isGroupEnd(getPosition(vo)) && Flaggr.getInstance().isEnabled(R.bool.enable_chat_external_indicator)) {
                if (MyProfileInteractorImpl.getInstance().isOrgMember() && !actor.getOrgId().equals(MyProfileInteractorImpl.getInstance().getOrgId())) {
                    //we are an org member, and the feed is from a member outside our org
                    holder.externalIndicator.setVisibility(View.VISIBLE);
                    return;
                }
            }
            holder.externalIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Previews never auto-play GIFs, so they always load the thumbnail.
     */
    private void bindFeedPreview(ViewHolder holder, DecoratedFeed vo) {
        bindFeedPicture(holder, vo, false);
    }

    private void bindFeedPicture(ViewHolder holder, DecoratedFeed vo, boolean autoPlayGif) {
        BinderFeed feed = vo.getOriginalFeed();

        BinderFlow taskFlow = feed.getFlow();
        int feedMinWidth = (int) context.getResources().getDimension(R.dimen.page_min_width);
        if (taskFlow != null && taskFlow.hasTodoFlag()) {
            if (holder.picContainer != null) {
                int minWidth = holder.mNameAndTimeTextView.getRealWidth() + UIDevice.dip2px(context, 40.0F);
                holder.picContainer.setMinimumWidth(minWidth > feedMinWidth ? minWidth : feedMinWidth);
            }
        } else {
            holder.picContainer.setMinimumWidth(feedMinWidth);
        }

        // Rows are recycled, so the page count and play button are hidden first and re-shown only
        // when this feed needs them.
        if (holder.pageCountTv != null)
            holder.pageCountTv.setVisibility(View.GONE);


        BinderPage page = feed.getFirstPage();

        if (holder.playButton != null) {
            holder.playButton.setVisibility(View.GONE);
        }
        BinderFile doc;
        // Type 22 feeds take page count and icon from the original signature file.
        if (vo.getFeedType() == 22) {
            doc = feed.getOriginalSignatureFile();
        } else {
            doc = feed.getFile();
        }

        if (page == null) {
            // With no page, the icon box is 1.2 times as wide as it is tall. Example: a minimum of
            // 100px gives 120x100.
            holder.picContainer.setMinimumWidth((int) (feedMinWidth * 1.2));
            holder.picContainer.setMinimumHeight((int) (feedMinWidth * 1));

            holder.pic.setVisibility(View.VISIBLE);

            // Reset the image tag so a key left by an earlier row doesn't stay on this recycled
            // view.
            holder.pic.setTag(R.id.glide_image_view_tag, "");
            if (holder.pic != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.pic.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.pic.setLayoutParams(params);
            }

            BinderResource res = feed.getResource();
            // With no page, fall back to the resource's file for the type icon; with neither, use
            // the default large icon.
            if (doc == null && res != null) {
                doc = res.getFile();
            }
            if (doc != null) {
                holder.pic.setImageResource(CoreFileUtil.getFileTypeIcon(doc, true));
            } else {
                holder.pic.setImageResource(R.drawable.file_type_default_large);
            }
        } else {
            holder.picContainer.setMinimumWidth(feedMinWidth);
            holder.picContainer.setMinimumHeight(feedMinWidth);
            holder.pic.setVisibility(View.VISIBLE);
            int totalPageCount = 0;
            if (doc != null) {
                totalPageCount = doc.getPageCount();
            }

            // The page count is shown only for more than one page.
            if (holder.pageCountTv != null && totalPageCount > 1) {
                holder.pageCountTv.setVisibility(View.VISIBLE);
                holder.pageCountTv.setText(ApplicationDelegate.getString(R.string._Pages, totalPageCount));
            }

            // Scale the page by the feed ratio, then cap the longer side at MAX_IMAGE_SIZE. The
            // other side follows the page's own aspect, not the scaled size. Example: a 1600x800
            // page scaled to 800x400 with MAX_IMAGE_SIZE 500 becomes 500 x (800/1600*500) =
            // 500x250. A zero dimension falls back to a MAX_IMAGE_SIZE square.
            float ratio = ImageUtil.getImageRatioForFeedPage((int) page.getWidth(), (int) page.getHeight());
            int imageWidth = (int) (page.getWidth() * ratio);
            int imageHeight = (int) (page.getHeight() * ratio);
            int MAX_IMAGE_SIZE = context.getResources().getDimensionPixelSize(R.dimen.chat_page_max_width_h);
            if (imageWidth == 0 || imageHeight == 0) {
                imageWidth = imageHeight = MAX_IMAGE_SIZE;
            } else if (imageWidth > MAX_IMAGE_SIZE || imageHeight > MAX_IMAGE_SIZE) {
                if (imageWidth > imageHeight) {
                    imageWidth = MAX_IMAGE_SIZE;
                    imageHeight = (int) ((float) page.getHeight() / (float) page.getWidth() * MAX_IMAGE_SIZE);
                } else {
                    imageHeight = MAX_IMAGE_SIZE;
                    imageWidth = (int) ((float) page.getWidth() / (float) page.getHeight() * MAX_IMAGE_SIZE);
                }
            }

            if (holder.pic != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.pic.getLayoutParams();
                params.width = imageWidth;
                params.height = imageHeight;
                holder.pic.setLayoutParams(params);
            }

            Drawable placeHolder = BinderPageUtil.createWhiteboardHolder(imageWidth, imageHeight);

            // tag_key_1 carries the page and tag_key_2 the target image view, so the play button's
            // handler can load the GIF later. 2097152 bytes is 2 MiB.
            if (autoPlayGif && page.isGif()) {
                // on a non-wifi connection, a large gif is only played on demand
                if (!AndroidUtils.isWifiConnected() && !page.existOriginalImage() && page.getOriginalResource() != null && page.getOriginalResource().getContentLength() > 2097152L) {
                    if (holder.playButton != null) {
                        holder.playButton.setVisibility(View.VISIBLE);
                        holder.playButton.setTag(R.id.tag_key_1, page);
                        holder.playButton.setTag(R.id.tag_key_2, holder.pic);
                    }
                } else {
                    if (holder.playButton != null) {
                        holder.playButton.setVisibility(View.GONE);
                    }
                    BinderPageUtil.showOriginalResource(page, holder.pic, placeHolder);
                }
            } else {
                MXImageLoader.loadPageThumbnail(page, holder.pic, imageWidth, imageHeight);
            }
        }
    }

    private void bindFileOwner(ViewHolder holder, DecoratedFeed vo, boolean autoPlayGif) {
        BinderFeed feed = vo.getOriginalFeed();
        BinderPage page = feed.getFirstPage();
        BinderFile doc = feed.getFile();

        // With no feed page, take the file's first page.
        if (page == null && doc != null) {
            page = doc.getFirstPage();
        }
        UserObject author = null;
        if (page != null) {
            author = page.getCreator();
        }
        // Author lookup order: page creator, then the creator of the file's original resource.
        if (author == null && doc != null) {
            BinderResource resource = doc.getOriginalResource();
            if (resource != null)
                author = resource.getCreator();
        }
        if (holder.objectOwner != null) {
            String authorName = UserNameUtil.getActorFullName(author);
            // Hide the owner line when the name is empty.
            holder.objectOwner.setVisibility(TextUtils.isEmpty(authorName) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(authorName)) {
                String strUploadBy = ApplicationDelegate.getString(R.string.Uploaded_by_, authorName);
                holder.objectOwner.setText(strUploadBy);
            }
        }

        bindFilePreview(holder, doc, page, autoPlayGif);
    }

    private void showPositionPreview(final ViewHolder holder, final BinderPage positionPage, final BinderPositionComment comment) {
        if (positionPage == null || positionPage.isDeleted()) {
            Log.e(TAG, "showPositionPreview: the page is invalid!");
            return;
        }
        String imagePath = positionPage.getThumbnailPath();
        if (TextUtils.isEmpty(imagePath)) {
            // Drawing is posted to the view's message queue, so it runs after the current binding
            // pass instead of inside it.
            holder.positionCommentPreview.post(new Runnable() {
                @Override
                public void run() {
                    Drawable placeHolder = BinderPageUtil.createWhiteboardHolder(positionPage);
                    holder.positionCommentPreview.showPositionComment(
                            AndroidUtils.toBitmap(placeHolder),
                            comment.getPagePosition(),
                            (int) positionPage.getWidth(),
                            (int) positionPage.getHeight(),
                            comment.getX(), comment.getY(),
                            positionPage.getRotation());
                }
            });
        } else {
            // The anonymous Runnable needs a final copy to capture the path.
            final String tempImagePath = imagePath;
            holder.positionCommentPreview.post(new Runnable() {
                @Override
                public void run() {
                    holder.positionCommentPreview.showPositionComment(
                            tempImagePath,
                            comment.getPagePosition(),
                            (int) positionPage.getWidth(),
                            (int) positionPage.getHeight(),
                            comment.getX(), comment.getY(),
                            positionPage.getRotation());
                }
            });
        }
    }

    private void bindPositionComment(ViewHolder holder, BinderPage positionPage, BinderPositionComment comment, final DecoratedFeed vo) {
        if (holder.playButton != null) {
            holder.playButton.setVisibility(View.GONE);
        }
        // The position preview replaces the picture container for this row.
        holder.positionCommentPreview.setVisibility(View.VISIBLE);
        holder.picContainer.setVisibility(View.GONE);

        holder.positionCommentPreview.setTag(vo);
        showPositionPreview(holder, positionPage, comment);
    }

    private void bindFilePreview(ViewHolder holder, BinderFile doc, BinderPage page, boolean autoPlayGif) {
        if (holder.playButton != null) {
            holder.playButton.setVisibility(View.GONE);
        }

        if (holder.picContainer != null) {
            holder.picContainer.setVisibility(View.VISIBLE);
        }

        // With no page, hide the whole preview including the owner line.
        if (page == null) {
            if (holder.picContainer != null) {
                holder.picContainer.setVisibility(View.GONE);
            }

            holder.pic.setVisibility(View.GONE);
            // Reset the image tag so a key left by an earlier row doesn't stay on this recycled
            // view.
            holder.pic.setTag(R.id.glide_image_view_tag, "");
            if (holder.objectOwner != null) {
                holder.objectOwner.setVisibility(View.GONE);
            }
        } else {
            // Type 60 pages without a thumbnail show the weblink drawable at its natural size.
            if (page.getType() == 60 && !page.hasThumbnail()) {
                ViewGroup.LayoutParams params = holder.picContainer.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.picContainer.setLayoutParams(params);
                holder.pic.setImageResource(R.drawable.weblink);
                holder.pic.setTag(R.id.glide_image_view_tag, "");
            } else {
                holder.pic.setVisibility(View.VISIBLE);
                float ratio = ImageUtil.getImageRatioForReplyFeedPage((int) page.getWidth(), (int) page.getHeight());
                int imageWidth = (int) (page.getWidth() * ratio);
                int imageHeight = (int) (page.getHeight() * ratio);

                // A zero dimension falls back to the small reply maximum width and height.
                if (imageWidth == 0 || imageHeight == 0) {
                    imageWidth = context.getResources().getDimensionPixelSize(R.dimen.chat_reply_page_max_width_s);
                    imageHeight = context.getResources().getDimensionPixelSize(R.dimen.chat_reply_page_max_height_s);
                }

                if (holder.picContainer != null) {

                    int minSize = context.getResources().getDimensionPixelSize(R.dimen.chat_reply_page_min_size);
                    ViewGroup.LayoutParams params = holder.picContainer.getLayoutParams();

                    // Each side is raised to at least chat_reply_page_min_size. Example: 40x300
                    // with a minimum of 60 becomes 60x300.
                    params.width = (imageWidth < minSize) ? minSize : imageWidth;
                    params.height = (imageHeight < minSize) ? minSize : imageHeight;
                    holder.picContainer.setLayoutParams(params);
                }

                Drawable placeHolder = BinderPageUtil.createWhiteboardHolder(imageWidth, imageHeight);

                if (autoPlayGif && page.isGif()) {
                    // on a non-wifi connection, a large gif is only played on demand
                    if (!AndroidUtils.isWifiConnected() && !page.existOriginalImage() && page.getOriginalResource() != null && page.getOriginalResource().getContentLength() > 2097152L) {
                        if (holder.playButton != null) {
                            holder.playButton.setVisibility(View.VISIBLE);
                            holder.playButton.setTag(R.id.tag_key_1, page);
                            holder.playButton.setTag(R.id.tag_key_2, holder.pic);
                        }
                    } else {
                        if (holder.playButton != null) {
                            holder.playButton.setVisibility(View.GONE);
                        }
                        BinderPageUtil.showOriginalResource(page, holder.pic, placeHolder);
                    }
                } else {
                    MXImageLoader.loadPageThumbnail(page, holder.pic, imageWidth, imageHeight);
                }
            }
        }
    }

    private void bindTimestamp(ViewHolder holder, int position, BinderFeed feed) {
        // Positions past checkedFlags leave the timestamp as it was.
        if (holder.timestamp == null || position >= checkedFlags.size()) {
            return;
        }

        // A color of 0 means none was set, so the layout's color is kept.
        if (plainTextColor != 0) {
            holder.timestamp.setTextColor(plainTextColor);
        }

        // The timestamp shows only for positions flagged true.
        if (checkedFlags.get(position)) {
            long ts = feed.getTimestamp();
            holder.timestamp.setText(DateFormatUtil.formatDate(ts));
            holder.timestamp.setVisibility(View.VISIBLE);
        } else {
            holder.timestamp.setVisibility(View.GONE);
        }
    }

    /**
     * Colors still 0 are not applied and the view keeps its current colors. FlexibleRichTextView
     * is tested first so its own setters are used.
     */
    private void applyTextColors(DecoratedFeed vo, View tv) {
        if (vo == null || tv == null) {
            return;
        }

        int textColor;
        int linkColor;

        if (vo.isMyself()) {
            textColor = myTextColor;
            linkColor = lastReadPosition;
        } else {
            textColor = otherTextColor;
            linkColor = incomingTextColorF;
        }

        if (tv instanceof FlexibleRichTextView) {
            if (textColor != 0) {
                ((FlexibleRichTextView) tv).setTextColor(textColor);
            }
            if (linkColor != 0) {
                ((FlexibleRichTextView) tv).setLinkTextColor(linkColor);
            }
        } else if (tv instanceof TextView) {
            if (textColor != 0){
                ((TextView) tv).setTextColor(textColor);
            }
            if (linkColor != 0){
                ((TextView) tv).setLinkTextColor(linkColor);
            }
        }
    }

}
