package com.belrazo.sdk.chat.repo;

import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;

import java.util.List;

/**
 * This is used to operate the chat categories.
 *
 */
public interface CategoryRepo extends BaseRepo<Category> {
    /**
     * Refresh the category list in the repo
     *
     * @param callback the callback used to return a list of categories
     */
    void fetchCategories(ApiCallback<List<Category>> callback);

    /**
     * Rename the category name
     *
     * @param category the category to be updated
     * @param newName  new name of the category
     * @param callback the callback to return the result
     */
    void updateCategoryName(Category category, String newName, ApiCallback<Void> callback);

    /**
     * Create an new category
     *
     * @param category name of the new category
     * @param callback the callback to return the newly category
     */
    void createCategory(String category, ApiCallback<Category> callback);

    /**
     * Delete existed category
     *
     * @param category the category to be deleted
     * @param callback the callback to return the result
     */
    void deleteCategory(Category category, ApiCallback<Void> callback);

}
