package com.belrazo.binder.ui.todo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.conversation.BinderView;
import com.belrazo.binder.ui.todo.creation.TodoCreationFragment;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;
import com.belrazo.binder.ui.todo.list.TodoListFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.R;

import org.parceler.Parcels;

public class TodoFragment extends MXFragment {

    private TodoListFragment todoListFragment;
    private TodoCreationFragment todoCreationFragment;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_todo, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fragment must be created with arguments holding a UserBinderVO under this key.
        UserBinderVO vo = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        vo.toUserBinder();

        // Both children are added only on first creation. After recreation they are found by
        // container id, and a lookup may yield null, which the checks below tolerate.
        if (savedInstanceState == null) {
            todoListFragment = new TodoListFragment();
            FragmentUtil.addFragmentById(getChildFragmentManager(), todoListFragment, getArguments(), R.id.todo_list_container);

            todoCreationFragment = new TodoCreationFragment();
            FragmentUtil.addFragmentById(getChildFragmentManager(), todoCreationFragment, getArguments(), R.id.todo_creation_container);
        } else {
            todoListFragment = (TodoListFragment)FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.todo_list_container);
            todoCreationFragment = (TodoCreationFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.todo_creation_container);
        }

        if (todoCreationFragment != null) {
            // The list serves as the sort listener, so sort taps in the creation area reach it.
            todoCreationFragment.setIvSortOnClickListener(todoListFragment);
        }
        // A tapped to-do opens on the chat's screen that holds this tab.
        if (todoListFragment != null && getParentFragment() instanceof BinderView) {
            // The callback resolves the parent when tapped and does not use
            // displayDetailsInDialog.
            todoListFragment.setOnOpenTodoListener(new TodoDetailFragment.OnOpenTodoListener() {
                @Override
                public void openTodo(AbsTodo task, boolean displayDetailsInDialog) {
                    ((BinderView) getParentFragment()).showTodoDetail(task);
                }
            });
        }
    }

    /**
     * Null before onViewCreated runs, or if the list was not found after recreation.
     */
    public TodoListFragment getTodoListFragment() {
        return todoListFragment;
    }
}
