/*
 * The presenter is built and initialized in onCreate from the base class's to-do. The list adapter
 * is created in onViewCreated before the presenter is told the view exists, and the presenter then
 * fills the adapter through showComments. Send passes the trimmed text to the presenter and clears
 * the box, and the new comment appears only when the presenter reloads the list. Close hides the
 * keyboard and removes the screen.
 */
package com.belrazo.binder.ui.todo.detail.comment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.todo.detail.TodoDetailSubFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import java.util.List;

/**
 * The comments of a to-do (arguments "todo_id", "todo_object_id", "binder_id"), oldest first, and
 * a box to add one; "openKeyboard" puts the keyboard up at once. Users who cannot write only read.
 */
public class TodoCommentsFragment extends TodoDetailSubFragment<TodoCommentsPresenter>
        implements SimpleBarConfigurationFactory, View.OnClickListener {

    private ArrayAdapter<BinderComment> adapter;
    private EditText inputText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialize must run before onViewCreate, because it creates the interactor that
        // onViewCreate uses to load the comments.
        mPresenter = new TodoCommentsPresenter();
        mPresenter.initialize(mBinderTodo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_todo_comments, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each row uses the platform's two-line layout: the commenter's name goes in text1 and the
        // comment's text in text2.
        adapter = new ArrayAdapter<BinderComment>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                BinderComment comment = getItem(position);
                // A comment without a commenter shows an empty name line, not a crash.
                BinderMember commenter = comment.getCommenter();
                ((TextView) row.findViewById(android.R.id.text1)).setText(
                        commenter == null ? "" : UserNameUtil.getActorFullName(commenter));
                ((TextView) row.findViewById(android.R.id.text2)).setText(comment.getText());
                return row;
            }
        };
        ((ListView) view.findViewById(R.id.lv_todo_comments)).setAdapter(adapter);

        inputText = (EditText) view.findViewById(R.id.et_todo_comment);
        view.findViewById(R.id.btn_send).setOnClickListener(this);
        // mCanWrite comes from the base sub-fragment; readers get no input box, so btn_send cannot
        // be tapped.
        view.findViewById(R.id.layout_todo_comment_input).setVisibility(mCanWrite ? View.VISIBLE : View.GONE);
        // The keyboard opens only for a writer and only when the argument is true; getArguments()
        // must not be null here.
        if (mCanWrite && getArguments().getBoolean("openKeyboard")) {
            inputText.requestFocus();
            UIDevice.showSoftKeyboard(getActivity(), inputText);
        }
        // This comes last because the presenter loads the comments straight away, and showComments
        // needs the adapter built above.
        mPresenter.onViewCreate(this);
    }

    void showComments(List<BinderComment> comments) {
        // The whole list is replaced each time; the presenter always sends every comment it found.
        adapter.clear();
        adapter.addAll(comments);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isShown) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Comments);
                actionBar.hideLeftButton();
                actionBar.showRightButtonAsNormal(R.string.Close);
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send) {
            // Text of only spaces is not sent, and stays in the box.
            String text = inputText.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                mPresenter.addComment(text);
                // The box is cleared at once; the new comment is not added here but arrives when
                // the presenter shows the list again.
                inputText.setText("");
            }
        } else if (v.getId() == R.id.btn_right_text) {
            // btn_right_text is the Close button set in the bar above; the keyboard is hidden
            // while inputText still exists, before the screen is removed.
            UIDevice.hideSoftKeyboard(getActivity(), inputText);
            UIDevice.destroyAdaptiveUI(getActivity(), this);
        }
    }
}
