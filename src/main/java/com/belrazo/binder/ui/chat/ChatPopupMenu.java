/*
 * Builds an Android popup menu for a chat message from a bit mask of button flags. Each flag is
 * both a mask bit and the id of its menu item, and a click passes that id and the caller's tag to
 * an OnPopupButtonsListener. setTag must be called before addButtons, because the pin and favorite
 * items read the tag's feed when they are added. The order of the checks in addButtons decides the
 * order of the items.
 */
package com.belrazo.binder.ui.chat;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;

public class ChatPopupMenu extends PopupMenu implements PopupMenu.OnMenuItemClickListener {

    /**
     * Each constant is one distinct bit, so callers can OR several into one mask for addButtons.
     * The same value becomes the menu item id that comes back in onButtonClick; for example
     * BTN_PIN is 1 << 12 = 4096.
     */
    public static final int BTN_SHARE = (1 << 0);
    public static final int BTN_COPY = (1 << 1);
    public static final int BTN_DELETE = (1 << 2);
    public static final int BTN_ANNOTATE = (1 << 3);
    public static final int BTN_COMMENT = (1 << 4);
    public static final int BTN_NOTE = (1 << 5);
    public static final int BTN_MEET = (1 << 6);
    public static final int BTN_TODO = (1 << 7);
    public static final int BTN_ROTATE = (1 << 8);
    public static final int BTN_DOWNLOAD = (1 << 9);
    public static final int BTN_EDIT = (1 << 10);
    public static final int BTN_SAVE_TO_ALBUM = (1 << 11);
    public static final int BTN_PIN = (1 << 12);
    public static final int BTN_FAVORITE = (1 << 13);
    public static final int BTN_PLAY = (1 << 14);
    public static final int BTN_COPY_ADDRESS = (1 << 15);

    /**
     * An object supplied by the caller. addMenuItem reads it to title the pin and favorite items,
     * and every click hands it back unchanged.
     */
    private Object tag = null;
    private OnPopupButtonsListener listener = null;

    /**
     * Registers this object as its own click listener, so every item click goes through
     * onMenuItemClick to the OnPopupButtonsListener.
     */
    public ChatPopupMenu(View anchor) {
        super(anchor.getContext(), anchor);
        super.setOnMenuItemClickListener(this);
    }

    /**
     * Appends one item for a single-bit value, using that value as the item id. Group and order
     * are Menu.NONE, so items show in the order they are added. A value that matches no case adds
     * nothing.
     */
    private void addMenuItem(int btn) {
        switch (btn) {
            case BTN_SHARE:
                super.getMenu().add(Menu.NONE, BTN_SHARE, Menu.NONE, R.string.Share);
                break;
            case BTN_COPY:
                super.getMenu().add(Menu.NONE, BTN_COPY, Menu.NONE, R.string.Copy_to);
                break;
            case BTN_DELETE:
                super.getMenu().add(Menu.NONE, BTN_DELETE, Menu.NONE, R.string.Delete);
                break;
            case BTN_ANNOTATE:
                super.getMenu().add(Menu.NONE, BTN_ANNOTATE, Menu.NONE, R.string.Annotation);
                break;
            case BTN_COMMENT:
                super.getMenu().add(Menu.NONE, BTN_COMMENT, Menu.NONE, R.string.Comments);
                break;
            case BTN_MEET:
                super.getMenu().add(Menu.NONE, BTN_MEET, Menu.NONE, R.string.Meet);
                break;
            case BTN_TODO:
                super.getMenu().add(Menu.NONE, BTN_TODO, Menu.NONE, R.string.Add_a_To_Do);
                break;
            case BTN_ROTATE:
                super.getMenu().add(Menu.NONE, BTN_ROTATE, Menu.NONE, R.string.Rotate);
                break;
            case BTN_DOWNLOAD:
                super.getMenu().add(Menu.NONE, BTN_DOWNLOAD, Menu.NONE, R.string.Download);
                break;
            case BTN_EDIT:
                super.getMenu().add(Menu.NONE, BTN_EDIT, Menu.NONE, R.string.Edit);
                break;
            case BTN_SAVE_TO_ALBUM:
                super.getMenu().add(Menu.NONE, BTN_SAVE_TO_ALBUM, Menu.NONE, R.string.Save_to_Album);
                break;
            case BTN_PIN:
                // The pin item is added only when the tag is a DecoratedFeed, and its title
                // follows the original feed's pinned state. If the tag is not set yet, the item is
                // silently missing.
                if (tag instanceof DecoratedFeed) {
                    BinderFeed feed = ((DecoratedFeed) tag).getOriginalFeed();
                    String title = ApplicationDelegate.getString(feed.isPinned() ? R.string.Unpin_to_This_Binder : R.string.Pin_to_This_Binder);
                    super.getMenu().add(Menu.NONE, BTN_PIN, Menu.NONE, title);
                }
                break;
            case BTN_FAVORITE:
                if (tag instanceof DecoratedFeed) {
                    BinderFeed originFeed = ((DecoratedFeed) tag).getOriginalFeed();
                    // The favorite item follows the same rule as pin. Here the string resource id
                    // is passed straight to Menu.add instead of being resolved to a String first.
                    int title = originFeed.isFavorite() ? R.string.Unfavorite : R.string.Favorite;
                    super.getMenu().add(Menu.NONE, BTN_FAVORITE, Menu.NONE, title);
                }
                break;
            case BTN_PLAY:
                super.getMenu().add(Menu.NONE, BTN_PLAY, Menu.NONE, R.string.Play);
                break;
            case BTN_COPY_ADDRESS: {
                super.getMenu().add(Menu.NONE, BTN_COPY_ADDRESS, Menu.NONE, R.string.copy_address);
                break;
            }
        }
    }

    /**
     * Must be called before addButtons, or the pin and favorite items are skipped.
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setListener(OnPopupButtonsListener listener) {
        this.listener = listener;
    }

    /**
     * Tests the mask bit by bit in a fixed order, and each set bit adds its item. That order, not
     * the bit values, sets the menu order. For example, BTN_SHARE | BTN_FAVORITE lists Favorite
     * above Share, even though Share has the lower bit.
     */
    public void addButtons(int btns) {
        if ((btns & BTN_FAVORITE) != 0) {
            addMenuItem(BTN_FAVORITE);
        }
        if ((btns & BTN_COPY_ADDRESS) != 0) {
            addMenuItem(BTN_COPY_ADDRESS);
        }
        if ((btns & BTN_SHARE) != 0) {
            addMenuItem(BTN_SHARE);
        }
        if ((btns & BTN_COPY) != 0) {
            addMenuItem(BTN_COPY);
        }
        if ((btns & BTN_SAVE_TO_ALBUM) != 0) {
            addMenuItem(BTN_SAVE_TO_ALBUM);
        }
        // To Do and Download also depend on branding and device state, so a set bit alone does not
        // guarantee these items.
        if ((btns & BTN_TODO) != 0 && Branding.getInstance().hasTodo()) {
            addMenuItem(BTN_TODO);
        }
        if ((btns & BTN_DOWNLOAD) != 0 && UIDevice.isDownloadManagerEnabled(ApplicationDelegate.getContext())) {
            addMenuItem(BTN_DOWNLOAD);
        }
        if ((btns & BTN_PIN) != 0) {
            addMenuItem(BTN_PIN);
        }
        if ((btns & BTN_DELETE) != 0) {
            addMenuItem(BTN_DELETE);
        }
        if ((btns & BTN_ANNOTATE) != 0) {
            addMenuItem(BTN_ANNOTATE);
        }
        if ((btns & BTN_EDIT) != 0) {
            addMenuItem(BTN_EDIT);
        }
        if ((btns & BTN_COMMENT) != 0) {
            addMenuItem(BTN_COMMENT);
        }
        if ((btns & BTN_MEET) != 0) {
            addMenuItem(BTN_MEET);
        }
        if ((btns & BTN_PLAY) != 0) {
            addMenuItem(BTN_PLAY);
        }
    }

    /**
     * Forwards the item id, which is the BTN_ value, together with the tag. Returns true to mark
     * the click as handled even when no listener is set.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (listener != null) {
            listener.onButtonClick(item.getItemId(), tag);
        }
        return true;
    }

    /**
     * Receives the BTN_ constant of the clicked item as id, along with the tag given to setTag.
     */
    public interface OnPopupButtonsListener {
        void onButtonClick(int id, Object tag);
    }
}
