/*
 * Opens an editor for an existing message or comment and sends the edited text back to the target
 * fragment. The starting text comes from ARG_MESSAGE. On Done, ARG_EDIT_TYPE decides which update
 * method is called, and the target fragment is cast to the matching type. onCreate always casts
 * the target to AbsFlowDetailsFragment to get the mention adapter, so a target must be set before
 * the fragment is created. Cancel, and Done with unchanged text, both pop the fragment without
 * calling the target.
 */
package com.belrazo.binder.ui.flow.textmessage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.page.PageFlowDetailsFragment;
import com.belrazo.binder.ui.flow.position.PositionFlowDetailsFragment;
import com.belrazo.binder.ui.flow.todo.TodoDetailsFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.sdk.R;

import org.apache.commons.lang3.StringUtils;

public class TextMessageFlowEditFragment extends MXFragment implements View.OnClickListener, SimpleBarConfigurationFactory {
    public static final String TAG = TextMessageFlowEditFragment.class.getSimpleName();
    public static final int TYPE_EDIT_FLOW_FEED = 1;
    public static final int TYPE_EDIT_BASE_OBJECT_FEED = 2;
    public static final int TYPE_EDIT_POSITIN_COMMENT = 3;
    public static final int TYPE_EDIT_PAGE_COMMENT = 4;
    public static final int TYPE_EDIT_TODO_COMMENT = 5;
    public static final String ARG_MESSAGE = "flow_text_message";
    public static final String ARG_EDIT_TYPE = "flow_edit_type";
    private AutoMentionedTextView mentionTextView;
    private MentionedPeopleAdapter mentionedPeopleAdapter;

    private void sendComment() {
        Editable editable = mentionTextView.getText();
        String text = editable.toString();
        // Text made only of spaces and newlines counts as empty: " \n " becomes "" and the method
        // returns, leaving the editor open. Tabs are not stripped.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.replaceAll(" ", "").replaceAll("\n", ""))) {
            return;
        }

        // Unchanged text closes the editor without calling the target, so editing nothing sends no
        // update.
        if (StringUtils.equals(text, getInitialMessage())) {
            UIDevice.hideSoftKeyboard(getActivity(), mentionTextView);
            onClose();
            return;
        }

        // TYPE_EDIT_BASE_OBJECT_FEED and any unknown value fall through to the final else branch,
        // which casts the target to TextMessageFlowDetailsFragment.
        if (getEditType() == TYPE_EDIT_FLOW_FEED) {
            ((AbsFlowDetailsFragment) getTargetFragment()).updateFlowComment(text);
        } else if (getEditType() == TYPE_EDIT_POSITIN_COMMENT) {
            ((PositionFlowDetailsFragment) getTargetFragment()).updatePositionComment(text);
        } else if (getEditType() == TYPE_EDIT_PAGE_COMMENT) {
            ((PageFlowDetailsFragment) getTargetFragment()).updatePageComment(text);
        } else if (getEditType() == TYPE_EDIT_TODO_COMMENT) {
            ((TodoDetailsFragment) getTargetFragment()).updateTodoComment(text);
        } else {
            ((TextMessageFlowDetailsFragment) getTargetFragment()).updateBaseObjectComment(text);
        }

        // The keyboard is hidden before the fragment is popped, in the same order as the
        // unchanged-text path above.
        UIDevice.hideSoftKeyboard(getActivity(), mentionTextView);
        onClose();
    }

    private String getInitialMessage() {
        // The result is never null, so both setText and the unchanged-text check get "" when no
        // message was passed.
        String message = getArguments().getString(ARG_MESSAGE, "");
        if (message == null) {
            message = "";
        }
        return message;
    }

    private int getEditType() {
        // When ARG_EDIT_TYPE is absent, the type is TYPE_EDIT_FLOW_FEED (1), which uses the
        // AbsFlowDetailsFragment branch.
        if (getArguments().containsKey(ARG_EDIT_TYPE)) {
            return getArguments().getInt(ARG_EDIT_TYPE, TYPE_EDIT_FLOW_FEED);
        } else {
            return TYPE_EDIT_FLOW_FEED;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is fetched here, before any view exists, so onViewCreated can attach it
        // straight away.
        mentionedPeopleAdapter = ((AbsFlowDetailsFragment) getTargetFragment()).getMentionedPeopleAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_text_message_flow_edit, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mentionTextView = (AutoMentionedTextView) view.findViewById(R.id.et_name);
        // The field starts with the original text, and sendComment compares against that same text
        // to detect a no-op edit.
        mentionTextView.setText(getInitialMessage());
        mentionTextView.setAdapter(mentionedPeopleAdapter);
        mentionTextView.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onPerformFiltering(CharSequence constraint) {
                // The adapter may be null if the target returned none; in that case filtering
                // events are ignored.
                if (mentionedPeopleAdapter != null) {
                    mentionedPeopleAdapter.setFilterString(constraint.toString());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The right button, labelled Done in getBarConfiguration, saves; the left button, labelled
        // Cancel, closes without saving.
        if (id == R.id.btn_right_text) {
            sendComment();
        } else if (R.id.btn_left_text == id) {
            onClose();
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRoot) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView view) {
                view.showLeftButtonAsNormal(R.string.Cancel);
                view.showRightButtonAsNormal(R.string.Done);
                view.setTitle(getString(R.string.Edit));

            }
        };
    }

    protected void onClose() {
        // Popping goes through the hosting activity, so getActivity must still return an activity
        // when this runs.
        UIDevice.popFragment(getActivity());
    }
}
