package com.belrazo.binder.ui.pager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.page.PageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of the page viewer: pages, and whole files not yet laid out in their pages. Each
 * entry is shown by a {@link PageFragment}; the one on screen is the primary item.
 */
public class CorePagerAdapter extends FragmentStatePagerAdapter {

    public interface OnPrimaryItemChangedListener {
        void onPrimaryItemChanged();
    }

    private final List<EntityBase> pages = new ArrayList<>();
    private Object primaryItem;
    private OnPrimaryItemChangedListener listener;

    public CorePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setOnPrimaryItemChangedListener(OnPrimaryItemChangedListener listener) {
        this.listener = listener;
    }

    /** The entries themselves: callers may change them, then call notifyDataSetChanged. */
    public List<EntityBase> getPages() {
        return pages;
    }

    public void reload(List<? extends EntityBase> entries) {
        pages.clear();
        if (entries != null) {
            pages.addAll(entries);
        }
        notifyDataSetChanged();
    }

    public EntityBase getPage(int position) {
        return position >= 0 && position < pages.size() ? pages.get(position) : null;
    }

    /** @return the 1-based number of the page in its file (1 for anything else) */
    public int getPageNumber(EntityBase entry) {
        if (entry instanceof BinderPage) {
            BinderFile file = ((BinderPage) entry).getFile();
            if (file != null) {
                return file.getPages().indexOf(entry) + 1;
            }
        }
        return 1;
    }

    /** @return the position of the page, or of its file while that is one entry; -1 if absent */
    public int getPagePosition(BinderPage page) {
        int position = pages.indexOf(page);
        if (position < 0 && page != null && page.getFile() != null) {
            position = pages.indexOf(page.getFile());
        }
        return position;
    }

    public Object getPrimaryItem() {
        return primaryItem;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        return PageFragment.newInstance(pages.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        // The entries may have moved: the pages are made anew.
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (object != primaryItem) {
            primaryItem = object;
            if (listener != null) {
                listener.onPrimaryItemChanged();
            }
        }
    }
}
