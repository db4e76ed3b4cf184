package com.belrazo.binder.ui.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;

/**
 * The page viewer's pager over a {@link CorePagerAdapter}: jumps to an entity, moves without
 * animation, and can stop following the binder's changes (when it shows a chosen set of pages).
 */
public class CoreViewPager extends ViewPager {
    private boolean autoReload = true;

    public CoreViewPager(Context context) {
        super(context);
    }

    public CoreViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the entity (a page, or a file by its first page when the file is laid out in pages). */
    public void jumpTo(EntityBase entity) {
        CorePagerAdapter adapter = (CorePagerAdapter) getAdapter();
        if (adapter == null || entity == null) {
            return;
        }
        int position = adapter.getPages().indexOf(entity);
        if (position < 0 && entity instanceof BinderPage) {
            position = adapter.getPagePosition((BinderPage) entity);
        } else if (position < 0 && entity instanceof BinderFile) {
            position = adapter.getPagePosition(((BinderFile) entity).getFirstPage());
        }
        if (position >= 0) {
            setCurrentItem(position, false);
        }
    }

    public void setCurrentItemImmediately(int position) {
        setCurrentItem(position, false);
    }

    public void disableAutoReload() {
        autoReload = false;
    }

    public boolean isAutoReload() {
        return autoReload;
    }
}
