/*
 * Shows and edits the checklist of one flow in three modes. New mode means no checklist exists
 * yet. Normal mode shows a checklist, and each task change goes to the presenter at once. Edit
 * mode holds task additions, removals and renames until Done. onCreate builds the presenter from
 * the "BinderFlowVO" argument, and onViewCreated attaches this view to it. The presenter then
 * sends data back through setChecklistAndTasks and the notify callbacks. Action-bar clicks, the
 * delete row and the "see existing" link all go through onClick by view id. Both text fields and
 * the task list share the mention adapter taken from the target fragment.
 */
package com.belrazo.binder.ui.flow;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderChecklist;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.ChecklistTask;
import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.DecorateChecklistTask;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.binder.ui.widget.ContextMenuRecyclerView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class FlowChecklistFragment extends
        MvpFragment<FlowChecklistPresenter> implements
        View.OnClickListener, SimpleBarConfigurationFactory,
        FlowChecklistView, FlowChecklistAdapter.OnViewsClickListener, MXActivity.IBackPressedListener,
        AlertDialogFragment.OnDismissListener {

    public static final String TAG = FlowChecklistFragment.class.getSimpleName();
    public static final int REQUEST_CODE_EXIST_CHECKLIST = 101;
    /**
     * Item id of the one context-menu entry, which deletes a task. It is added under group 19, and
     * onContextItemSelected checks both the group and this id.
     */
    public static final int MENU_ID_SUB_TASK_DELETE = 1001;
    /**
     * Values for mode. The field starts at 0, which matches none of them, so updateActionBar does
     * nothing until setChecklistAndTasks or setEditMode assigns a real mode.
     */
    public static final int TYPE_NEW = 100;
    public static final int TYPE_NORMAL = 101;
    public static final int TYPE_EDIT = 102;
    private ActionBarView actionBar;
    private ContextMenuRecyclerView recyclerView;
    private FlowChecklistAdapter adapter;
    private LinearLayout checklistLayout;
    private LinearLayout deleteLayout;
    private AutoMentionedTextView checklistNameView;
    private TextView seeExistingView;
    private AutoMentionedTextView addTaskView;
    /**
     * Tasks removed from the list while in edit mode. They are sent with updateCheckListAndSubTask
     * and cleared whenever edit mode is left.
     */
    private List<DecorateChecklistTask> deletedTasks = new ArrayList<>();
    /**
     * Stays null until the presenter delivers an existing checklist through setChecklistAndTasks.
     * A null checklist there switches the screen to new mode.
     */
    private BinderChecklist checklist;
    private BinderFlow flow;
    private int mode;
    private MentionedPeopleAdapter mentionedPeopleAdapter;
    /**
     * Set just before this screen asks for the deletion, so the notifyChecklistDeleted that
     * follows closes quietly instead of showing the "has been deleted" notice.
     */
    private boolean deleteRequested = false;

    /**
     * Copies the flow into a parcelable value object under the same "BinderFlowVO" key that
     * onCreate reads. It then pushes ExistChecklistFragment on top of this screen.
     */
    private void openExistChecklist(BinderFlow flow) {
        if (flow == null) return;
        Bundle bundle = new Bundle();
        BinderFlowVO binderFlowVO = new BinderFlowVO();
        binderFlowVO.copyFrom(flow);
        bundle.putParcelable("BinderFlowVO", Parcels.wrap(binderFlowVO));
        UIDevice.pushFragment(getActivity(), new ExistChecklistFragment(), bundle, true, TAG);
    }

    /**
     * Leaves edit mode, which also empties deletedTasks, and asks the presenter to reload instead
     * of undoing local edits one by one. Any half-typed task text is dropped too.
     */
    private void cancelEditing() {
        setEditMode(false);

        if (mPresenter != null) {
            mPresenter.reload();
        }
        if (addTaskView != null) {
            addTaskView.setText("");
        }
    }

    /**
     * The task lives only in the adapter, and no presenter call is made here. submitChecklist
     * later collects it through adapter.getAddTasks().
     */
    private void addLocalTask(String name) {
        DecorateChecklistTask checklistTask = new DecorateChecklistTask(1);
        checklistTask.setTaskName(name);
        if (adapter != null) {
            adapter.add(checklistTask);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The flag is set before the request so that the presenter's deletion notice for this same
     * checklist does not open the dialog.
     */
    private void deleteChecklist() {
        if (mPresenter != null) {
            deleteRequested = true;
            mPresenter.deleteChecklist(checklist);
        }
    }

    /**
     * A blank or whitespace-only name submits nothing. updateRightButtonState already disables the
     * button in that case, so onClick does not normally get here with a blank name.
     */
    private void submitChecklist() {
        String name = checklistNameView.getText().toString();
        if (TextUtils.isEmpty(name.trim())) {
            return;
        }
        checklistNameView.requestFocus();
        // New mode creates the checklist together with every task added so far. Mention ids are
        // computed from the name and from each task name.
        if (mode == TYPE_NEW) {
            List<DecorateChecklistTask> addTasks = null;
            if (adapter != null) {
                addTasks = adapter.getAddTasks();
            }
            if (mPresenter != null) {
                mPresenter.createCheckList(name, getMentionedUserIds(name), attachMentionedUserIds(addTasks));
            }
        } else if (mode == TYPE_EDIT) {
            List<DecorateChecklistTask> addTasks = null;
            List<DecorateChecklistTask> updateTasks = null;
            if (adapter != null) {
                addTasks = adapter.getAddTasks();
                updateTasks = adapter.getUpdateTasks();
                // The added tasks are taken out of the adapter before the update is sent.
                // notifyChecklistTaskAdded appends whatever tasks it receives, so keeping these
                // local copies could list them twice.
                if (addTasks != null && !addTasks.isEmpty()) {
                    for (DecorateChecklistTask task : addTasks) {
                        adapter.remove(task);
                    }
                }
            }
            if (mPresenter != null) {
                mPresenter.updateCheckListAndSubTask(checklist, name, getMentionedUserIds(name), attachMentionedUserIds(addTasks), attachMentionedUserIds(updateTasks), deletedTasks);
            }
        }
    }

    private List<DecorateChecklistTask> attachMentionedUserIds(List<DecorateChecklistTask> tasks) {
        if (tasks != null && !tasks.isEmpty()) {
            for (DecorateChecklistTask task : tasks) {
                task.setMentionedUserIds(getMentionedUserIds(task.getTaskName()));
            }
            return tasks;
        } else {
            return null;
        }
    }


    /**
     * Switches between edit and normal mode and always refreshes the action bar afterwards.
     * onClick also calls it with false after a create, which moves a new checklist into normal
     * mode.
     */
    private void setEditMode(boolean editable) {
        if (editable) {
            mode = TYPE_EDIT;
            checklistLayout.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.setEditMode(true);
            }
            // Puts the current name into the name field so it can be edited. If no checklist is
            // held yet, the field keeps whatever text it already has.
            if (checklist != null) {
                checklistNameView.setText(checklist.getName());
            }
        } else {
            mode = TYPE_NORMAL;
            checklistLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
            if (adapter != null) {
                adapter.setEditMode(false);
            }

            if (!deletedTasks.isEmpty()) {
                deletedTasks.clear();
            }
        }
        updateActionBar();
    }

    /**
     * Does nothing until getBarConfiguration has handed over the bar. It also does nothing while
     * mode is still 0. Normal mode shows back plus an optional Edit button, while new and edit
     * modes show Cancel plus Create or Done.
     */
    private void updateActionBar() {
        if (actionBar != null) {
            if (mode == TYPE_NORMAL) {
                actionBar.showDefaultBackButton(0);

                if (canEdit()) {
                    actionBar.showRightButtonAsNormal(R.string.Edit);
                } else {
                    actionBar.hideRightButton();
                }

                if (checklist != null) {
                    actionBar.setTitle(checklist.getName());
                }
            } else if (mode == TYPE_NEW) {
                actionBar.showLeftButtonAsNormal(R.string.Cancel);
                actionBar.showRightButtonAsNormal(R.string.Create);
                actionBar.setTitle(getString(R.string.new_checklist));
                updateRightButtonState();
            } else if (mode == TYPE_EDIT) {
                actionBar.showLeftButtonAsNormal(R.string.Cancel);
                actionBar.showRightButtonAsNormal(R.string.Done);
                actionBar.setTitle(getString(R.string.edit_checklist));
                updateRightButtonState();
            }
        }
    }

    /**
     * In new and edit modes the confirm button is on only when the name has non-blank text and the
     * add-task field is completely empty. For example, name "Launch" with "x" typed in the task
     * field leaves it disabled until the task is committed with the keyboard Done action. Because
     * the task field is checked without trimming, a single space there also disables it. In normal
     * mode the right button is the Edit button and is always enabled.
     */
    private void updateRightButtonState() {
        if (actionBar != null) {
            if (mode != TYPE_NORMAL) {
                if (TextUtils.isEmpty(checklistNameView.getText().toString().trim())) {
                    actionBar.setRightButtonTextEnable(false);
                } else if (!TextUtils.isEmpty(addTaskView.getText().toString())) {
                    actionBar.setRightButtonTextEnable(false);
                } else {
                    actionBar.setRightButtonTextEnable(true);
                }
            } else {
                actionBar.setRightButtonTextEnable(true);
            }
        }
    }

    /**
     * The "editable" argument decides whether anything can be changed. Missing arguments or a
     * missing key both give false.
     */
    private boolean canEdit() {
        if (super.getArguments() == null) {
            return false;
        }
        return super.getArguments().getBoolean("editable");
    }

    /**
     * The dialog's dismiss is routed to onDismiss, which closes this screen when the dialog's tag
     * is "notify_delete_checklist_dlg".
     */
    private void showChecklistDeletedDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(ApplicationDelegate.getString(R.string.This_checklist_has_been_deleted_its_not_available_anymore));

        builder.setPositiveButton(R.string.OK, this);
        builder.setOnDismissListener(this);
        super.showDialog(builder.create(), "notify_delete_checklist_dlg");
    }

    /**
     * The target fragment must be an AbsFlowDetailsFragment and the arguments must hold
     * "BinderFlowVO". Both are used without checks. The presenter is set up with the flow here,
     * before any view exists.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mentionedPeopleAdapter = ((AbsFlowDetailsFragment)getTargetFragment()).getMentionedPeopleAdapter();
        Parcelable binderFlowParcelable = super.getArguments().getParcelable("BinderFlowVO");
        flow = ((BinderFlowVO) Parcels.unwrap(binderFlowParcelable)).toBinderFlow();
        mPresenter = new FlowChecklistPresenterImpl();
        mPresenter.initialize(flow);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_check_list, container, false);
    }

    /**
     * Wires both text fields, the list and the delete row, and only then attaches this view to the
     * presenter. Presenter callbacks use these views.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        seeExistingView = (TextView) view.findViewById(R.id.tv_see_existing);
        seeExistingView.setOnClickListener(this);
        addTaskView = (AutoMentionedTextView) view.findViewById(R.id.ed_add_task);
        // Without edit rights, the field for adding a task is both disabled and hidden.
        addTaskView.setEnabled(canEdit());
        addTaskView.setVisibility(canEdit() ? View.VISIBLE : View.GONE);
        addTaskView.setAdapter(mentionedPeopleAdapter);
        // As the user types a mention, the fragment narrows the shared people adapter with the
        // typed text.
        addTaskView.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener()
        {
            @Override
            public void onPerformFiltering(CharSequence constraint)
            {
                if (mentionedPeopleAdapter != null)
                    ((FilterableArrayAdapter)mentionedPeopleAdapter).setFilterString(constraint.toString());
            }
        });
        checklistLayout = (LinearLayout) view.findViewById(R.id.layout_checklist);
        checklistNameView = (AutoMentionedTextView) view.findViewById(R.id.ed_checklist_name);
        checklistNameView.setEnabled(canEdit());
        checklistNameView.setAdapter(mentionedPeopleAdapter);
        checklistNameView.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener()
        {
            @Override
            public void onPerformFiltering(CharSequence constraint)
            {
                if (mentionedPeopleAdapter != null)
                    ((FilterableArrayAdapter)mentionedPeopleAdapter).setFilterString(constraint.toString());
            }
        });
        recyclerView = (ContextMenuRecyclerView) view.findViewById(R.id.recyclerView);
        adapter = new FlowChecklistAdapter(this, mentionedPeopleAdapter);
        adapter.setEditable(canEdit());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // Starts visible so an empty new checklist can be named. setChecklistAndTasks hides it
        // once an existing checklist arrives.
        checklistLayout.setVisibility(View.VISIBLE);
        deleteLayout = (LinearLayout) view.findViewById(R.id.layout_delete);
        deleteLayout.setOnClickListener(this);
        // The "see existing" link appears only when the name field loses focus in new mode while
        // both the name and the task list are still empty. Any other focus change hides it.
        checklistNameView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus && mode == TYPE_NEW && checklistNameView.getText().length() == 0 && adapter.getItemCount() == 0) {
                    if (seeExistingView != null) {
                        seeExistingView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (seeExistingView != null) {
                        seeExistingView.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Re-evaluates the confirm button after every name edit.
        checklistNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRightButtonState();
            }
        });
        // The keyboard Done action commits the typed task. In normal mode it goes straight to the
        // presenter. In new or edit mode it is only added to the list. Blank input is ignored, but
        // the action is still consumed.
        addTaskView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int acId, KeyEvent event) {
                if (acId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    String name = addTaskView.getText().toString();
                    if (!TextUtils.isEmpty(name.trim())) {
                        if (mode == TYPE_NORMAL) {
                            if (mPresenter != null) {
                                mPresenter.createSubTask(checklist, name, getMentionedUserIds(name));
                            }
                        } else {
                            addLocalTask(name);
                        }
                        addTaskView.setText("");
                    }
                    return true;
                }
                return false;
            }
        });

        // Typing in the task field can disable the confirm button, so pending task text has to be
        // committed before submitting.
        addTaskView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRightButtonState();
            }
        });

        // Tapping empty space moves focus onto this view, which takes it away from the name field
        // and fires the focus listener above. Returning false lets the touch keep propagating.
        final View spaceView = view.findViewById(R.id.space);
        spaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                spaceView.setFocusable(true);
                spaceView.setFocusableInTouchMode(true);
                spaceView.requestFocus();
                return false;
            }
        });
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }

        // Every long-press offers a single Delete entry, in group 19 with id
        // MENU_ID_SUB_TASK_DELETE.
        recyclerView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.add(19, MENU_ID_SUB_TASK_DELETE, 0, ApplicationDelegate.getString(R.string.Delete));
            }
        });
    }

    /**
     * Right button: in normal mode it enters edit mode, otherwise it submits and then drops to
     * normal mode. Left button: in edit mode it cancels editing, otherwise it closes the screen.
     * The soft keyboard is hidden after every click.
     */
    @Override
    public void onClick(View v) {
        v.requestFocus();
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            if (mode == TYPE_NORMAL) {
                setEditMode(true);
            } else {
                submitChecklist();
                setEditMode(false);
            }
        } else if (R.id.btn_left_text == id) {
            if (mode == TYPE_EDIT) {
                cancelEditing();
            } else {
                onClose();
            }
        } else if (R.id.layout_delete == id) {
            showDeleteConfirmation();
        } else if (R.id.tv_see_existing == id) {
            openExistChecklist(flow);
        }
        UIDevice.hideSoftKeyboard(getActivity());
    }

    /**
     * The tag "delete_checklist_confirm" is how onClickPositive recognises this dialog when the
     * user confirms.
     */
    public void showDeleteConfirmation() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.delete_checklist_x);
        builder.setMessage(ApplicationDelegate.getString(R.string.this_action_cannot_be_undone));
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel);
        builder.show(getFragmentManager(), "delete_checklist_confirm");
    }

    /**
     * Only a confirmed delete acts here. The deleted-notice dialog closes the screen through
     * onDismiss instead.
     */
    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);
        String tag = dialog.getTag();
        if ("delete_checklist_confirm".equals(tag)) {
            deleteChecklist();
        } else if ("notify_delete_checklist_dlg".equals(tag)) {
            //do nothing.
        }
    }

    /**
     * The action bar is handed over here, possibly after the presenter has already delivered data.
     * It is stored and then brought up to date with the current mode.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean enabled) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                FlowChecklistFragment.this.actionBar = actionBar;
                updateActionBar();
            }
        };
    }

    /**
     * Releases the presenter and resets the self-delete flag.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.cleanup();
        }
        deleteRequested = false;
    }

    protected void onClose() {
        UIDevice.popFragment(getActivity());
    }

    /**
     * A non-null checklist means an existing one. It moves the screen to normal mode unless edit
     * mode is active, so a refresh during editing does not leave edit mode. The title and the Edit
     * button are set directly here. A null checklist switches to new mode and shows the "see
     * existing" link.
     */
    @Override
    public void setChecklistAndTasks(BinderChecklist checklist, List<ChecklistTask> tasks) {
        if (checklist != null) {
            if (mode != TYPE_EDIT) {
                mode = TYPE_NORMAL;
            }
            this.checklist = checklist;
            List<DecorateChecklistTask> decorateChecklistTasks = new ArrayList<>();
            if (tasks != null && !tasks.isEmpty()) {
                for (ChecklistTask task : tasks) {
                    decorateChecklistTasks.add(DecorateChecklistTask.wrap(task));
                }
            }
            if (adapter != null && recyclerView != null) {
                adapter.setData(decorateChecklistTasks);
                // The data is swapped at once, but the refresh is posted to the list so it runs
                // after any layout pass already in progress.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            checklistLayout.setVisibility(View.GONE);
            if (actionBar != null) {
                if (checklist != null) {
                    actionBar.setTitle(checklist.getName());
                }
                if (canEdit()) {
                    actionBar.showRightButtonAsNormal(R.string.Edit);
                } else {
                    actionBar.hideRightButton();
                }
            }
            if (seeExistingView != null) {
                seeExistingView.setVisibility(View.GONE);
            }
        } else {
            mode = TYPE_NEW;
            if (seeExistingView != null) {
                seeExistingView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onEditSuccess() {
    }

    @Override
    public void onEditFailed() {
    }

    /**
     * Closes the screen when the presenter reports that the deletion finished.
     */
    @Override
    public void onDeleteSuccess() {
        onClose();
    }

    /**
     * Refreshes the title from the held checklist object. No new name is passed in.
     */
    @Override
    public void notifyChecklistUpdated() {
        if (actionBar != null && checklist != null) {
            actionBar.setTitle(checklist.getName());
        }
    }

    /**
     * Deletions this screen requested itself are ignored here, since onDeleteSuccess closes the
     * screen for them.
     */
    @Override
    public void notifyChecklistDeleted() {
        if (!deleteRequested) {
            showChecklistDeletedDialog();
        }
    }

    /**
     * Wraps the tasks and appends them to what is already listed. Null or empty input adds nothing
     * but still refreshes.
     */
    @Override
    public void notifyChecklistTaskAdded(List<ChecklistTask> checklistTasks) {
        List<DecorateChecklistTask> decorateChecklistTasks = new ArrayList<>();
        if (checklistTasks != null && !checklistTasks.isEmpty()) {
            for (ChecklistTask task : checklistTasks) {
                decorateChecklistTasks.add(DecorateChecklistTask.wrap(task));
            }
        }
        if (adapter != null) {
            adapter.addAll(decorateChecklistTasks);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each task is updated in the adapter. The refresh is skipped while the list is computing
     * layout, because RecyclerView throws if its adapter is notified during that pass.
     */
    @Override
    public void notifyChecklistTaskUpdated(List<ChecklistTask> checklistTasks) {
        if (adapter != null) {
            for (ChecklistTask task : checklistTasks) {
                adapter.update(task);
            }
            if (recyclerView != null && !recyclerView.isComputingLayout()) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Removes each reported task from the adapter and refreshes the list once.
     */
    @Override
    public void notifyChecklistTaskDeleted(List<ChecklistTask> deleted) {
        if (adapter != null) {
            for (ChecklistTask task : deleted) {
                adapter.remove(task);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The row is removed from the list at once. Normal mode then asks the presenter to delete it,
     * edit mode keeps it for submitChecklist, and new mode only drops it locally. The event always
     * continues on to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == 19) {
            final int contextMenuId = item.getItemId();
            switch (contextMenuId) {
                case MENU_ID_SUB_TASK_DELETE:
                        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                        if (adapter != null) {
                            DecorateChecklistTask task = adapter.remove(info.position);
                            if (task != null) {
                                if (mode == TYPE_NORMAL) {
                                    if (mPresenter != null) {
                                        mPresenter.deleteChecklistTask(checklist, task);
                                    }
                                } else if (mode == TYPE_EDIT) {
                                    deletedTasks.add(task);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                        break;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Completion changes go to the presenter in normal and edit modes. New mode skips them because
     * no checklist exists yet.
     */
    @Override
    public void onCompletedTask(DecorateChecklistTask task, boolean completed) {
        if (mPresenter != null && mode != TYPE_NEW) {
            mPresenter.completedChecklistTask(task, completed);
        }
    }

    /**
     * Only normal mode pushes a rename at once, with mention ids taken from the task's current
     * name. In edit mode, renamed tasks are sent later by submitChecklist through getUpdateTasks.
     */
    @Override
    public void onUpdateTaskName(DecorateChecklistTask task, String name) {
        if (task == null || mode != TYPE_NORMAL) {
            return;
        }
        task.setMentionedUserIds(getMentionedUserIds(task.getTaskName()));
        if (mPresenter != null) {
            mPresenter.updateChecklistTask(task);
        }
    }

    /**
     * In edit mode, Back cancels editing and consumes the event. In any other mode it returns
     * false and leaves Back to default handling.
     */
    @Override
    public boolean onBack() {
        if (mode == TYPE_EDIT) {
            cancelEditing();
            return true;
        }
        return false;
    }

    /**
     * Fills the name field from the template and replaces the whole list with local tasks built
     * from the template's task names. The "see existing" link is hidden.
     */
    @Override
    public void setTemplateData(ChecklistTemplate template) {
        if (template == null) {
            return;
        }
        checklistNameView.setText(template.getName());
        List<DecorateChecklistTask> tasks = new ArrayList<>();
        List<String> taskNames = template.getTasks();
        if (taskNames != null && !taskNames.isEmpty()) {
            for (String name : taskNames) {
                DecorateChecklistTask task = new DecorateChecklistTask(1);
                task.setTaskName(name);
                tasks.add(task);
            }
        }
        if (seeExistingView != null) {
            seeExistingView.setVisibility(View.GONE);
        }
        if (adapter != null) {
            adapter.setData(tasks);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Closing the "has been deleted" notice, whether by OK or by dismissing it, also closes this
     * screen.
     */
    @Override
    public void onDismiss(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("notify_delete_checklist_dlg".equals(tag)) {
            onClose();
        }
    }

    /**
     * Matches mentions in the text against the people adapter's full list. It needs
     * mentionedPeopleAdapter to be set, which onCreate does.
     */
    public List<String> getMentionedUserIds(String str) {
        return MentionedPeopleUtil.getMentionedUserIds(str, mentionedPeopleAdapter.getOriginalValues());
    }

}
