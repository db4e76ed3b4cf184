package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;

import java.util.List;

/**
 * Gives the annotation elements of a page, as a screen's presenter holds them.
 */
public interface PageElementsDataProvider {
    List<BinderPageElement> getPageElements(BinderPage page);
}
