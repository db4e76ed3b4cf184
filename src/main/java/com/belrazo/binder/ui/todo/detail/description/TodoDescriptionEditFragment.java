/*
 * The presenter is created in onCreate. onViewCreated fills the box from the to-do only on a fresh
 * start and then hands the view to the presenter. Done sends the text to the presenter, which
 * calls close when it finishes; Cancel calls close directly. Writers get an enabled box and a Done
 * button; readers get neither.
 */
package com.belrazo.binder.ui.todo.detail.description;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.todo.detail.TodoDetailSubFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

/**
 * Edits the note of a to-do (arguments "todo_id", "todo_object_id", "binder_id"). Done saves it
 * and closes; Cancel closes. Users who cannot write only read the note.
 */
public class TodoDescriptionEditFragment extends TodoDetailSubFragment<TodoDescriptionEditPresenter>
        implements SimpleBarConfigurationFactory, View.OnClickListener {

    private EditText noteEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new TodoDescriptionEditPresenter();
        mPresenter.initialize(mBinderTodo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_todo_description, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noteEdit = (EditText) view.findViewById(R.id.et_todo_des);
        // On a restore the EditText keeps the text the user had typed, so the to-do's note is
        // loaded only on first creation.
        if (savedInstanceState == null) {
            noteEdit.setText(mBinderTodo.getNote());
        }
        // For readers the box is disabled and the bar has no Done button, so saveNote cannot be
        // reached.
        noteEdit.setEnabled(mCanWrite);
        // This comes after noteEdit is set, because the presenter may call close, which uses
        // noteEdit.
        mPresenter.onViewCreate(this);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isShown) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Note);
                actionBar.showLeftButtonAsNormal(R.string.Cancel);
                if (mCanWrite) {
                    actionBar.showRightButtonAsBold(R.string.Done);
                } else {
                    actionBar.hideRightButton();
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        // btn_right_text is Done, which exists only for writers; btn_left_text is Cancel, which
        // always exists.
        if (v.getId() == R.id.btn_right_text) {
            mPresenter.saveNote(noteEdit.getText().toString());
        } else if (v.getId() == R.id.btn_left_text) {
            close();
        }
    }

    /**
     * Called by the presenter after a save or an unchanged note, and by Cancel. The keyboard is
     * hidden while noteEdit is still attached, before the screen is removed.
     */
    void close() {
        UIDevice.hideSoftKeyboard(getActivity(), noteEdit);
        UIDevice.destroyAdaptiveUI(getActivity(), this);
    }
}
