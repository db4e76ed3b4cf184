/*
 * Holds the rows of a checklist as DecorateChecklistTask wrappers and lets each one be ticked or
 * renamed. A row with no ChecklistTask behind it counts as an add task. A row renamed with the
 * Done key is kept in the renamed set until setData or setEditMode clears it, and getUpdateTasks
 * reports those still listed that have a task behind them. Ticks and renames also go straight to
 * the listener. Of the methods that change state, only setEditMode notifies the RecyclerView.
 */
package com.belrazo.binder.ui.flow;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belrazo.binder.model.entity.ChecklistTask;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.vo.DecorateChecklistTask;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.binder.ui.widget.BaseViewHolder;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The tasks of a checklist: a box to complete each and its name, which can be changed while the
 * list is editable. Tasks typed in and not created yet are the "add" tasks; tasks renamed in edit
 * mode are the "update" tasks.
 */
public class FlowChecklistAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Receives the user's actions on a row: onCompletedTask gets the box's new checked state, and
     * onUpdateTaskName is called only for a non-blank text that differs from the current name.
     */
    public interface OnViewsClickListener {
        void onCompletedTask(DecorateChecklistTask task, boolean completed);

        void onUpdateTaskName(DecorateChecklistTask task, String name);
    }

    private final OnViewsClickListener listener;
    private final MentionedPeopleAdapter mentionedPeopleAdapter;
    private final List<DecorateChecklistTask> items = new ArrayList<>();
    /**
     * Rows renamed since the last setData or setEditMode. The LinkedHashSet keeps rename order and
     * holds a row once, however often it is renamed. It can still hold rows that were removed from
     * items, which getUpdateTasks filters out.
     */
    private final Set<DecorateChecklistTask> renamed = new LinkedHashSet<>();
    /**
     * Read when a holder is created (it is passed to BaseViewHolder) and on each bind. It enables
     * the name field and, outside edit mode, the check box.
     */
    private boolean editable;
    /**
     * While true, check boxes are disabled, so tasks can be renamed but not ticked.
     */
    private boolean editMode;

    public FlowChecklistAdapter(OnViewsClickListener listener, MentionedPeopleAdapter mentionedPeopleAdapter) {
        this.listener = listener;
        this.mentionedPeopleAdapter = mentionedPeopleAdapter;
    }

    /**
     * Does not redraw. Rows take the new value when next bound, and only holders created
     * afterwards get it in their BaseViewHolder constructor.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Switching mode drops the rename record and rebinds every row, so the check boxes switch on
     * or off.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        renamed.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the rows whose wrapper has no ChecklistTask, in list order; their names are whatever
     * was last typed into them.
     */
    public List<DecorateChecklistTask> getAddTasks() {
        List<DecorateChecklistTask> tasks = new ArrayList<>();
        for (DecorateChecklistTask task : items) {
            if (task.getTask() == null) {
                tasks.add(task);
            }
        }
        return tasks;
    }

    public List<DecorateChecklistTask> getUpdateTasks() {
        List<DecorateChecklistTask> tasks = new ArrayList<>();
        // Walks renamed in rename order rather than items. A renamed add task is left out here
        // because getAddTasks already carries its new name, and a row removed since its rename
        // fails the contains check.
        for (DecorateChecklistTask task : renamed) {
            if (task.getTask() != null && items.contains(task)) {
                tasks.add(task);
            }
        }
        return tasks;
    }

    public void setData(List<DecorateChecklistTask> tasks) {
        items.clear();
        items.addAll(tasks);
        // Renames of the previous rows no longer apply.
        renamed.clear();
    }

    public void add(DecorateChecklistTask task) {
        // Appends with no duplicate check, so a new unbacked task can be added.
        items.add(task);
    }

    public void addAll(List<DecorateChecklistTask> tasks) {
        for (DecorateChecklistTask task : tasks) {
            // A wrapper whose task is already shown (by ChecklistTask.equals) is skipped. A
            // wrapper with a null task gets -1 from indexOf and is always appended.
            if (indexOf(task.getTask()) < 0) {
                items.add(task);
            }
        }
    }

    /** Takes the task's name again from the core. */
    public void update(ChecklistTask task) {
        int index = indexOf(task);
        if (index >= 0) {
            // A fresh wrapper replaces the old one, so that row shows the task's own name again. A
            // task not in the list is ignored.
            items.set(index, DecorateChecklistTask.wrap(task));
        }
    }

    public void remove(DecorateChecklistTask task) {
        // Matches by the wrapper's equals. The renamed set is left as it is, and getUpdateTasks
        // skips rows that are no longer listed.
        items.remove(task);
    }

    public void remove(ChecklistTask task) {
        // Removes the first row whose task equals the given one. Nothing happens when the task is
        // absent or null.
        int index = indexOf(task);
        if (index >= 0) {
            items.remove(index);
        }
    }

    /** Removes the row at position; the task it showed, or null. */
    public DecorateChecklistTask remove(int position) {
        // Example: with three rows, remove(3) and remove(-1) both return null and leave the list
        // unchanged.
        return position >= 0 && position < items.size() ? items.remove(position) : null;
    }

    private int indexOf(ChecklistTask task) {
        // A null task stops the loop at once and gives -1, so unbacked rows are never matched by
        // indexOf.
        for (int i = 0; task != null && i < items.size(); i++) {
            if (task.equals(items.get(i).getTask())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TaskViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_flow_checklist_task, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.onBindViewHolder(position);
    }

    private class TaskViewHolder extends BaseViewHolder {
        private final CheckBox completed;
        private final AutoMentionedTextView name;

        TaskViewHolder(View itemView) {
            // editable is read at creation, so a holder created before setEditable keeps the old
            // value in BaseViewHolder.
            super(itemView, editable);
            completed = (CheckBox) itemView.findViewById(R.id.chk_checklist_task);
            name = (AutoMentionedTextView) itemView.findViewById(R.id.et_checklist_task);
            name.setAdapter(mentionedPeopleAdapter);
            completed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not captured at bind, because rows can
                    // move. NO_POSITION means the row has no current place in the adapter, and the
                    // click is dropped.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        // isChecked() already reflects the toggle made by this click.
                        listener.onCompletedTask(items.get(position), completed.isChecked());
                    }
                }
            });
            name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    int position = getAdapterPosition();
                    // Only the Done action is handled. Returning false leaves any other action to
                    // the field's default handling.
                    if (actionId != EditorInfo.IME_ACTION_DONE || position == RecyclerView.NO_POSITION) {
                        return false;
                    }
                    DecorateChecklistTask task = items.get(position);
                    String text = v.getText().toString();
                    // Blank text, or text equal to the current name, changes nothing, though the
                    // Done key is still consumed by returning true. Example: changing "Buy milk"
                    // to "Buy milk " counts as a rename, because trim is used only for the blank
                    // check.
                    if (!text.trim().isEmpty() && !text.equals(task.getTaskName())) {
                        task.setTaskName(text);
                        // An add task is recorded here too. getUpdateTasks drops it later because
                        // it has no task, and getAddTasks picks up the new name from the same
                        // wrapper.
                        renamed.add(task);
                        listener.onUpdateTaskName(task, text);
                    }
                    return true;
                }
            });
        }

        @Override
        public void onBindViewHolder(int position) {
            DecorateChecklistTask task = items.get(position);
            // A row not yet created always shows unchecked.
            completed.setChecked(task.getTask() != null && task.getTask().isCompleted());
            // The box works only when the list is editable, not in edit mode, and the row has a
            // created task. Because disabled boxes take no clicks, onCompletedTask is never called
            // for an add task.
            completed.setEnabled(editable && !editMode && task.getTask() != null);
            name.setText(task.getTaskName());
            // The name stays editable in and out of edit mode.
            name.setEnabled(editable);
        }

        /**
         * Rows react only to the box and the Done key; a click on the row itself does nothing.
         */
        @Override
        public void onItemClick(View view, int position) {
        }
    }
}
