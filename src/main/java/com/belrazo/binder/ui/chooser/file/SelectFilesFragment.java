package com.belrazo.binder.ui.chooser.file;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.files.DecoratedFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks files of a binder, in all its folders; the event carries them as a list of DecoratedFile.
 */
public class SelectFilesFragment extends SelectItemsFragment<BinderFile> {

    @Override
    List<BinderFile> loadItems(List<BinderFile> files) {
        return files;
    }

    @Override
    String labelOf(BinderFile file) {
        return file.getName();
    }

    @Override
    Object result(List<BinderFile> picked) {
        List<DecoratedFile> files = new ArrayList<>();
        for (BinderFile file : picked) {
            files.add(DecoratedFile.wrap(file));
        }
        return files;
    }
}
