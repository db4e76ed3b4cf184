/*
 * Checks that categories belong to the signed-in user. A first user makes a category, then a
 * second user creates two, renames one and deletes the other. The helper names fetches the repo's
 * categories through an answer that must already be complete and keeps their names in order.
 */
package com.belrazo.sdk;

import static org.junit.Assert.assertEquals;

import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.chat.repo.CategoryRepo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    private static List<String> names(CategoryRepo repo) {
        SdkFixture.Answer<List<Category>> fetched = new SdkFixture.Answer<>();
        repo.fetchCategories(fetched);
        List<String> names = new ArrayList<>();
        for (Category category : fetched.get()) {
            names.add(category.getName());
        }
        return names;
    }

    @Test
    public void aUserMakesRenamesAndDeletesOwnCategories() {
        BelrazoSdk sdk = SdkFixture.start();
        SdkFixture.signInNew("Bob");
        sdk.createCategoryRepo().createCategory("Bob's", new SdkFixture.Answer<Category>());
        SdkFixture.signInNew("Ann");
        // The repo is made after the second sign-in, so it works for that user.
        CategoryRepo repo = sdk.createCategoryRepo();
        SdkFixture.Answer<Category> work = new SdkFixture.Answer<>();
        repo.createCategory("Work", work);
        SdkFixture.Answer<Category> home = new SdkFixture.Answer<>();
        repo.createCategory("Home", home);
        // The first user's category is absent, and names come back in creation order.
        assertEquals(Arrays.asList("Work", "Home"), names(repo));

        repo.updateCategoryName(work.get(), "Office", new SdkFixture.Answer<Void>());
        repo.deleteCategory(home.get(), new SdkFixture.Answer<Void>());
        // After the rename and the delete, only the renamed category remains.
        assertEquals(Arrays.asList("Office"), names(repo));
    }
}
