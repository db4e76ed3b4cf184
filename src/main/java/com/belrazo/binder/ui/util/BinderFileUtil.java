/*
 * Answers two questions about binder content: whether a file carries annotations, and whether a
 * resource is a contact card. The file check asks the page-elements provider page by page and
 * stops at the first page with elements. A null provider, file, page list or page always gives
 * false.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.ui.files.PageElementsDataProvider;

import java.util.List;

public class BinderFileUtil {

    private BinderFileUtil() {
    }

    /**
     * Whether any page of the file has annotations (page elements), as the provider knows them.
     */
    public static boolean hasAnnotations(PageElementsDataProvider provider, BinderFile file) {
        if (provider == null || file == null) {
            return false;
        }
        List<BinderPage> pages = file.getPages();
        if (pages != null) {
            for (BinderPage page : pages) {
                if (hasAnnotations(provider, page)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The provider's view decides: a null element list counts as empty, so the page has no
     * annotations.
     */
    static boolean hasAnnotations(PageElementsDataProvider provider, BinderPage page) {
        if (provider == null || page == null) {
            return false;
        }
        List<BinderPageElement> elements = provider.getPageElements(page);
        return elements != null && !elements.isEmpty();
    }

    /**
     * A contact card: a resource whose name ends in ".vcf".
     */
    public static boolean isVCFFile(BinderResource resource) {
        // Only the extension matters here, and it must equal "vcf" exactly; a null resource gives
        // false.
        return resource != null && "vcf".equals(MimeUtil.getExtension(resource.getNameWithExt()));
    }
}
