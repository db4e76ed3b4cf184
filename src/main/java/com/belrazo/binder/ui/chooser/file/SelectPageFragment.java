/*
 * Offers every page of every collected file, in file order and then page order, and returns the
 * picked BinderPage objects unchanged.
 */
package com.belrazo.binder.ui.chooser.file;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks pages of a binder's files; the event carries them as a list of BinderPage.
 */
public class SelectPageFragment extends SelectItemsFragment<BinderPage> {

    @Override
    List<BinderPage> loadItems(List<BinderFile> files) {
        List<BinderPage> pages = new ArrayList<>();
        for (BinderFile file : files) {
            pages.addAll(file.getPages());
        }
        return pages;
    }

    @Override
    String labelOf(BinderPage page) {
        BinderFile file = page.getFile();
        List<BinderPage> pages = file.getPages();
        // The position comes from the page's index within its own file. Example: the second page
        // of a three-page file "Plan" gives "Plan 2/3".
        return file.getName() + " " + (pages.indexOf(page) + 1) + "/" + pages.size();
    }

    @Override
    Object result(List<BinderPage> picked) {
        return picked;
    }
}
