package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.sdk.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;
import java.util.Map;

/**
 * What the UI may do with a page, by its type: 0 whiteboard, 10 image (photos and document
 * pages), 20/60 web, 30/40/70 media (video, audio, clip), 90 location.
 */
public class BinderPageUtil {

    private BinderPageUtil() {
    }

    private static boolean isWeb(int type) {
        return type == 20 || type == 60;
    }

    private static boolean isMedia(int type) {
        return type == 30 || type == 40 || type == 70;
    }

    /** A page shown as a picture: not web, media or location. */
    private static boolean isPicture(BinderPage page) {
        if (page == null) {
            return false;
        }
        int type = page.getType();
        return !isWeb(type) && !isMedia(type) && type != 90;
    }

    /** Pictures other than whiteboards can be rotated. */
    public static boolean canRotate(BinderPage page) {
        return isPicture(page) && page.getType() != 0;
    }

    /** Pictures (whiteboards included) can be saved as images. */
    public static boolean canSaveToAlbum(BinderPage page) {
        return isPicture(page);
    }

    /** Whether any of the pages can be saved as an image. */
    public static boolean canSaveToAlbum(List<BinderPage> pages) {
        if (pages != null) {
            for (BinderPage page : pages) {
                if (canSaveToAlbum(page)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isAnnotationAvailable(BinderPage page) {
        return isPicture(page);
    }

    /** The laser pointer works on anything that stays still: all but media pages. */
    public static boolean isLaserAvailable(BinderPage page) {
        return page != null && !isMedia(page.getType());
    }

    /** Only images (type 10) can be cropped. */
    public static boolean isCropAvailable(BinderPage page) {
        return page != null && page.getType() == 10;
    }

    /**
     * The name of a page (its own, else its file's) or of a file; "" when it has none.
     */
    public static String getPageName(EntityBase entity) {
        String name = null;
        if (entity instanceof BinderPage) {
            BinderPage page = (BinderPage) entity;
            name = page.getName();
            if (TextUtils.isEmpty(name)) {
                BinderFile file = page.getFile();
                name = file == null ? null : file.getName();
            }
        } else if (entity instanceof BinderFile) {
            name = ((BinderFile) entity).getName();
        }
        return name == null ? "" : name;
    }

    /**
     * A name for a page that has none: a web link's URL, else what the page is ("Whiteboard",
     * "Photo", "Note", ...).
     */
    public static String getDefaultFileName(BinderPage page) {
        if (page == null) {
            return "";
        }
        int type = page.getType();
        if (type == 60 && !TextUtils.isEmpty(page.getUrl())) {
            return page.getUrl();
        }
        switch (type) {
            case 0:
                return ApplicationDelegate.getString(R.string.Whiteboard);
            case 10:
                return ApplicationDelegate.getString(R.string.util_page_photo);
            case 20:
                return ApplicationDelegate.getString(R.string.util_page_note);
            case 30:
                return ApplicationDelegate.getString(R.string.util_page_video);
            case 40:
                return ApplicationDelegate.getString(R.string.Audio);
            case 60:
                return ApplicationDelegate.getString(R.string.util_page_web_link);
            case 70:
                return ApplicationDelegate.getString(R.string.util_page_clip);
            case 90:
                return ApplicationDelegate.getString(R.string.Location);
            default:
                return ApplicationDelegate.getString(R.string.Page);
        }
    }

    /**
     * The address of a location page: "address" (else "title") of the JSON in its
     * "geo_location" tag; null when there is none.
     */
    public static String getGeoLocationAddress(BinderPage page) {
        if (page == null) {
            return null;
        }
        Map<String, String> tags = page.getPageTags();
        Map<String, Object> geo = tags == null ? null : JSONUtil.parse(tags.get("geo_location"));
        if (geo == null) {
            return null;
        }
        Object address = geo.get("address");
        if (!(address instanceof String) || TextUtils.isEmpty((String) address)) {
            address = geo.get("title");
        }
        return address instanceof String && !TextUtils.isEmpty((String) address) ? (String) address : null;
    }

    /**
     * Copies the location page's address to the clipboard.
     */
    public static void onCopyAddress(BinderPage page) {
        String address = getGeoLocationAddress(page);
        if (!TextUtils.isEmpty(address)) {
            ClipboardUtil.copyToClipboard(ApplicationDelegate.getContext(), address);
            UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
        }
    }

    /**
     * A white stand-in of the page's size, shown until its picture arrives.
     */
    public static Drawable createWhiteboardHolder(BinderPage page) {
        if (page == null) {
            return createWhiteboardHolder(0, 0);
        }
        return createWhiteboardHolder((int) page.getWidth(), (int) page.getHeight());
    }

    public static Drawable createWhiteboardHolder(int width, int height) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(Color.WHITE);
        drawable.setSize(Math.max(1, width), Math.max(1, height));
        return drawable;
    }

    public static void showOriginalResource(BinderPage page, ImageView view) {
        showOriginalResource(page, view, null);
    }

    /**
     * Shows the page's original picture (animated for a GIF) instead of its thumbnail, with the
     * placeholder until it is there. Without an original the thumbnail is shown.
     */
    public static void showOriginalResource(final BinderPage page, final ImageView view, final Drawable placeholder) {
        if (page == null || view == null) {
            return;
        }
        BinderResource original = page.getOriginalResource();
        if (original == null) {
            MXImageLoader.loadPageThumbnail(page, view);
            return;
        }
        final String key = "original/" + page.getObjectId() + "/" + page.getId();
        view.setTag(R.id.glide_image_view_tag, key);
        if (placeholder != null) {
            view.setImageDrawable(placeholder);
        }
        original.download(new EntityBase.OnDownloadListener() {
            @Override
            public void onComplete(String requestId, String path) {
                if (!key.equals(view.getTag(R.id.glide_image_view_tag))) {
                    return;
                }
                if (inDestroyedActivity(view)) {
                    return;
                }
                RequestOptions options = new RequestOptions();
                if (placeholder != null) {
                    options = options.placeholder(placeholder);
                }
                Glide.with(view.getContext()).load(path).apply(options).into(view);
            }

            @Override
            public void onError(String requestId, int errorCode, String message) {
                if (inDestroyedActivity(view)) {
                    return;
                }
                if (key.equals(view.getTag(R.id.glide_image_view_tag))) {
                    view.setTag(R.id.glide_image_view_tag, null);
                    MXImageLoader.loadPageThumbnail(page, view);
                }
            }

            @Override
            public void onProgressUpdate(String requestId, long bytes, long total) {
            }
        });
    }

    /** Whether the view belongs to an activity that is already destroyed, so nothing may load into it. */
    private static boolean inDestroyedActivity(View view) {
        Context context = view.getContext();
        return context instanceof Activity && ((Activity) context).isDestroyed();
    }
}
