package com.belrazo.binder.ui.todo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flow.todo.TodoDetailsFragment;
import com.belrazo.binder.ui.search.global.GlobalSearchFragment;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;
import com.belrazo.binder.ui.todo.list.TodoListFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;
import com.belrazo.sdk.chat.impl.MyTodosControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;

import org.parceler.Parcels;

public class MyTodoFragment extends MXFragment implements View.OnClickListener,
        MXActivity.IBackPressedListener, TodoDetailFragment.OnOpenTodoListener,
        SimpleBarConfigurationFactory {

    private ActionBarView actionBarView;
    private TodoListFragment todoListFragment;
    /**
     * Id and object id of the to-do last passed to openTodo. Both are saved only when both are
     * non-empty, and onBack clears them.
     */
    private String openTodoItemId;
    private String openTodoObjectId;
    /**
     * Both controllers are looked up by name in onViewCreated and may be null; openTodo then falls
     * through to its next branch.
     */
    private GlobalSearchControllerImpl globalSearchController;
    private MyTodosControllerImpl myTodosController;

    private void initTodoListFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            todoListFragment = new TodoListFragment();
            FragmentUtil.addFragmentById(getChildFragmentManager(), todoListFragment, null, R.id.todo_list_container);
        } else {
            todoListFragment = (TodoListFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.todo_list_container);
        }
        todoListFragment.setOnOpenTodoListener(this);
    }

    private void openTodoDetails(BinderTodo binderTodo) {
        Bundle bundle = new Bundle();

        BinderTodoVO binderTodoVO =  new BinderTodoVO();
        binderTodoVO.copyFrom(binderTodo);

        bundle.putParcelable("BinderTodoVO", Parcels.wrap(binderTodoVO));
        bundle.putBoolean("extra_need_clear_focus_for_edittext", true);
        bundle.putInt("arg_start_from_tag", 1);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), TodoDetailsFragment.class.getName(), bundle, TodoDetailsFragment.TAG);
    }

    /**
     * Opening is delegated to Navigator.navigateToFlow with the BinderFlow itself.
     */
    private void openFlowDetails(BinderFlow binderFlow) {
        Bundle bundle = new Bundle();

        BinderFlowVO binderFlowVO = new BinderFlowVO();
        binderFlowVO.copyFrom(binderFlow);

        bundle.putParcelable("BinderFlowVO", Parcels.wrap(binderFlowVO));
        Navigator.navigateToFlow(getActivity(), binderFlow, false, false, true);
    }

    /**
     * True inside MyTodoActivity or under a GlobalSearchFragment; only then does the global search
     * listener take precedence in openTodo.
     */
    private boolean isInTodoHost() {
        return ((getActivity() instanceof MyTodoActivity) || getParentFragment() instanceof GlobalSearchFragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the saved ids here, before onViewCreated, which uses them to reopen the to-do.
        if (savedInstanceState != null) {
            openTodoItemId = savedInstanceState.getString("open_todo_itemId_key");
            openTodoObjectId = savedInstanceState.getString("open_todo_objectId_key");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_task_list, container, false);

        return mRootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A null or empty id means nothing is open. In that case neither key is written, and both
        // fields stay null after recreation.
        if (TextUtils.isEmpty(openTodoItemId) || TextUtils.isEmpty(openTodoObjectId)) {
            return;
        }

        outState.putString("open_todo_itemId_key", openTodoItemId);
        outState.putString("open_todo_objectId_key", openTodoObjectId);
    }

    @Override
    public void onClick(View v) {
        // action bar
        if (v.getId() == R.id.btn_left_text) {
            UIDevice.destroyAdaptiveUI( getActivity());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        actionBarView = (ActionBarView)view.findViewById(R.id.action_bar);
        if (actionBarView != null) {
            actionBarView.hideRightButton();
            actionBarView.showLeftButton();
            actionBarView.setTitle(R.string.My_To_Dos);
            actionBarView.showDefaultBackButton(R.string.Back);
            actionBarView.setOnClickListener(this);
        }

        initTodoListFragment(savedInstanceState);

        // The controllers are fetched before a saved to-do is reopened below, because openTodo
        // reads them to pick its route.
        globalSearchController = (GlobalSearchControllerImpl)ActionListenerManager.getInstance().getObject(null, "GlobalSearchController");
        myTodosController = (MyTodosControllerImpl)ActionListenerManager.getInstance().getObject(null, "MyTodosController");

        // Rebuilds a minimal BinderTodo that carries only the two saved ids and opens it again.
        if (!TextUtils.isEmpty(openTodoObjectId) && !TextUtils.isEmpty(openTodoItemId)) {
            BinderTodo binderTodo = new BinderTodo();
            binderTodo.setObjectId(openTodoObjectId);
            binderTodo.setId(openTodoItemId);
            openTodo(binderTodo, false);
        }

    }

    @Override
    public boolean onBack() {
        // Forgets the open to-do so a later recreation does not reopen it. Returning false lets
        // the activity run its default back handling.
        openTodoObjectId = null;
        openTodoItemId = null;
        return false;
    }

    @Override
    public void openTodo(AbsTodo absTodo, boolean isSearchResult) {
        // The ids are recorded before routing, so they are saved even when an external listener
        // handles the open.
        openTodoItemId = absTodo.getId();
        openTodoObjectId = absTodo.getObjectId();
        if (isInTodoHost() && globalSearchController != null && globalSearchController.getOpenTodoActionListener() != null) {
            globalSearchController.getOpenTodoActionListener().onAction(null, new TodoImpl(absTodo));
        } else if(myTodosController != null && myTodosController.getOpenTodoActionListener() != null) {
            myTodosController.getOpenTodoActionListener().onAction(null, new TodoImpl(absTodo));
        } else if (!"Belrazo SDK".equals(ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent())) {
            // Any AbsTodo that is not a BinderTodo is handled as a BinderFlow.
            if (absTodo instanceof BinderTodo) {
                openTodoDetails((BinderTodo) absTodo);
            } else {
                openFlowDetails((BinderFlow) (Object) absTodo);
            }
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isShown) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView view) {
                view.setTitle(R.string.My_To_Dos);
                view.hideRightButton();
                view.showDefaultBackButton(R.string.Back);
            }
        };
    }
}
