package com.belrazo.binder.ui.todo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.util.Log;

public class TodoDetailActivity extends MXActivity implements View.OnClickListener,
        TodoController.TodoDetailActionListener {

    public static final String TAG = TodoDetailActivity.class.getSimpleName();
    private ActionBarView actionBarView;

    /**
     * To create the Intent to start this Activity.
     */
    public static Intent getStartIntent(Context context, BinderTodo todo) {
        // Returns null instead of an intent for a null to-do, so callers must check the result
        // before starting it.
        if (todo == null) {
            Log.i(TAG, "getStartIntent(): todo is null");
            return null;
        }

        Intent intent = new Intent(context, Navigator.getActivity(18));
        Bundle args = new Bundle();
        args.putString("binder_id", todo.getBinderId());
        args.putString("todo_id", todo.getId());
        args.putString("todo_object_id", todo.getObjectId());
        args.putString("TODO_name", todo.getName());
        intent.putExtras(args);
        return intent;
    }

    /**
     * To create the Intent that brings a running detail to the top and closes it (see onNewIntent).
     */
    public static Intent getCloseIntent(Context context) {
        // CLEAR_TOP with SINGLE_TOP delivers this intent to an existing instance through
        // onNewIntent instead of creating a new one, and removes activities above it.
        return new Intent(context, Navigator.getActivity(18)).putExtra("close", true)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_todo_detail);

        actionBarView = (ActionBarView)findViewById(R.id.action_bar);
        actionBarView.hideLeftButton();
        actionBarView.showRightButton();
        actionBarView.showRightButtonAsNormal(R.string.Close);
        actionBarView.setOnClickListener(this);

        // After recreation the fragment manager has restored the fragment, so only the listener is
        // reattached; adding again would put a second fragment in content_frame.
        TodoDetailFragment todoDetailFragment = (TodoDetailFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (todoDetailFragment != null) {
            // We don't need to do anything extra.
            actionBarView.setTitle(R.string.ToDo_Info);
            todoDetailFragment.setTodoDetailActionListener(this);
            return;
        }

        Bundle args = getIntent().getExtras();
        // Without extras no fragment is added, and the screen shows only the bar without a title.
        if (args == null) {
            return;
        }

        actionBarView.setTitle(R.string.ToDo_Info);

        todoDetailFragment = new TodoDetailFragment();
        todoDetailFragment.setTodoDetailActionListener(this);
        FragmentUtil.addFragmentById(getSupportFragmentManager(), todoDetailFragment, args, R.id.content_frame);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getCloseIntent brings this screen to the top to close it.
        if (intent.getBooleanExtra("close", false)) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right_text) {
            finish();
        }
    }

    @Override
    public void onClose() {
        // Reports success to a caller that started this screen for a result; the Close button
        // finishes without setting one.
        setResult(RESULT_OK);
        finish();
    }
}
