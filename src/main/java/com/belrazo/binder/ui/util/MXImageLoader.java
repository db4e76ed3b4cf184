package com.belrazo.binder.ui.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.PageThumbKey;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.RoundedImageView;
import com.belrazo.sdk.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads pictures into views with Glide. The key of what a view shows is kept in its
 * R.id.glide_image_view_tag tag, so a view that already shows a page's current thumbnail is not
 * loaded again, and a late download does not land in a view that went on to show something else.
 */
public class MXImageLoader {

    private MXImageLoader() {
    }

    /**
     * Loads the image at path (a file path or URL), scaled to width x height when both are
     * positive; placeholder and error are drawable ids, 0 for none.
     */
    public static void load(String path, int placeholder, int error, int width, int height, ImageView view) {
        if (view == null) {
            return;
        }
        RequestOptions options = new RequestOptions();
        if (placeholder != 0) {
            options = options.placeholder(placeholder);
        }
        if (error != 0) {
            options = options.error(error);
        }
        if (width > 0 && height > 0) {
            options = options.override(width, height);
        }
        view.setTag(R.id.glide_image_view_tag, path);
        Glide.with(view.getContext()).load(path).apply(options).into(view);
    }

    public static void loadAvatar2x(RoundedImageView view, String url) {
        load(url, 0, 0, 0, 0, view);
    }

    public static void loadPageThumbnail(BinderPage page, ImageView view) {
        loadPageThumbnail(page, view, 0, 0);
    }

    /**
     * The page's thumbnail (downloaded through the page, see PageThumbModelLoader), cached under
     * the page and its thumbnail sequence.
     */
    public static void loadPageThumbnail(BinderPage page, ImageView view, int width, int height) {
        if (page == null || view == null) {
            return;
        }
        String key = thumbnailKey(page);
        // A row whose image was cleared on recycling loads again, even for the same page.
        if (key.equals(view.getTag(R.id.glide_image_view_tag)) && view.getDrawable() != null) {
            return;
        }
        view.setTag(R.id.glide_image_view_tag, key);
        RequestOptions options = new RequestOptions().signature(PageThumbKey.obtain(page));
        if (width > 0 && height > 0) {
            options = options.override(width, height);
        }
        Glide.with(view.getContext()).load(page).apply(options).into(view);
    }

    static String thumbnailKey(BinderPage page) {
        return String.format("%s/%s/%s", page.getObjectId(), page.getId(), page.getThumbnailSequence());
    }

    /**
     * Downloads the feed actor's picture and shows it in the avatar, unless the avatar has been
     * bound to another feed or picture in the meantime (its tag is
     * "objectId/feedId/pictureSequence").
     */
    public static void loadBinderMemberAvatar(DecoratedFeed vo, final BinderMember actor, final MXAvatarImageView avatar) {
        if (vo == null || actor == null || avatar == null) {
            return;
        }
        BinderFeed feed = vo.getOriginalFeed();
        if (feed == null) {
            return;
        }
        final String key = String.format("%s/%s/%s", feed.getObjectId(), feed.getId(), actor.getPictureSequence());
        actor.downloadPicture4x(new EntityBase.OnDownloadListener() {
            @Override
            public void onComplete(String requestId, String path) {
                if (!TextUtils.isEmpty(path) && key.equals(((View) avatar).getTag(R.id.glide_image_view_tag))) {
                    avatar.setAvatarPicture(path, UserNameUtil.getInitials(actor));
                }
            }

            @Override
            public void onError(String requestId, int errorCode, String message) {
                // the initials stay
            }

            @Override
            public void onProgressUpdate(String requestId, long bytes, long total) {
            }
        });
    }
}
