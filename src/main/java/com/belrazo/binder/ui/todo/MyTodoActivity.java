/*
 * Full-screen stacked activity whose root is a MyTodoFragment. It pushes that fragment under the
 * tag tag_task_list on first creation, finds it again by that tag after recreation, and lets it
 * see back presses first.
 */
package com.belrazo.binder.ui.todo;

import android.os.Bundle;

import com.belrazo.binder.ui.common.MXStackActivity;

public class MyTodoActivity extends MXStackActivity {

    private MyTodoFragment primaryFragment;

    @Override
    protected void addPrimaryFragmentToStack(Bundle savedInstanceState)
    {
        if(savedInstanceState == null) {
            primaryFragment = new MyTodoFragment();
            super.push(primaryFragment, "tag_task_list");
        } else {
            primaryFragment = (MyTodoFragment)super.findFragmentByTag("tag_task_list");
        }
    }

    @Override
    public void onBackPressed() {

        boolean b = false;
        // onBack returning true means the fragment consumed the press; MyTodoFragment always
        // returns false, so the default back behaviour follows.
        if (primaryFragment != null) {
            b = primaryFragment.onBack();
        }

        if (b) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

}
