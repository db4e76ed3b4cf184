/*
 * Backs a task list in which open and completed tasks appear under two labelled divider rows, and
 * the completed section can be collapsed. Each data change goes through notifyDataSetChanged,
 * which calls the base adapter's sort() on mShowingObjects, copies the rows to display into
 * visibleTasks and rebuilds sectionDividers. getCount, getItem and bindView then map each list
 * position either to a divider or, after subtracting the dividers before it, to a task.
 * Checkboxes, stars, the divider toggle and dragItem only report user actions to a
 * TaskActionListener. A text Filter refills mShowingObjects from mOriginalValues under the same
 * lock as that rebuild.
 */
package com.belrazo.binder.ui.todo.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.branding.widget.BrandingCheckBox;
import com.belrazo.binder.ui.branding.widget.BrandingCheckBox2;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.todo.list.TodoListFragment.SortType;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map.Entry;
import java.util.TreeMap;

/**
 * List positions count divider rows as well as tasks, so every lookup by position has to go
 * through the divider map first.
 */
public class TodoListAdapter extends FilterableDynamicArrayAdapter<AbsTodo> implements Filterable {

    /**
     * Maps a list position to a (label, kind) pair, where kind is "OPEN" or "COMPLETED". A TreeMap
     * keeps the keys sorted, which floorEntry and the counting loop in getTranslatedItemPosition
     * both rely on.
     */
    private TreeMap<Integer, Pair<String, String>> sectionDividers;

    /**
     * Tasks actually shown as rows: every task while the completed section is expanded, otherwise
     * only the open ones. It is empty when isList is false.
     */
    private final List<AbsTodo> visibleTasks;
    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Number of completed tasks at the tail of mShowingObjects, recomputed by setDividers.
     */
    private int completedCount;
    private boolean showCompleted = false;
    private boolean isList;
    private boolean editMode;
    private SortType sortType = SortType.CUSTOMIZE;
    private boolean filtering = false;
    private boolean supportReorder = false;
    private boolean readOnly = false;
    /**
     * List position of the highlighted row, or -1 for none. It is compared with raw list
     * positions, dividers included.
     */
    private int selectedPosition = -1;

    public interface TaskActionListener {
        void onTaskChecked(AbsTodo task, boolean checked);

        void onTaskReorder(AbsTodo fromTodo, AbsTodo toTodo);

        void onTaskMarked(AbsTodo task, boolean checked);

        void onScroll(int firstVisibleItem);
    }

    /**
     * Uses get rather than containsKey, so a key stored with a null value does not count as a
     * divider here.
     */
    public boolean isDividerAtPosition(int position) {
        return sectionDividers.get(position) != null;
    }

    /**
     * Shared by every task row's completion checkbox. The view's tag holds the task index that
     * bindView stored.
     */
    private final OnClickListener checkListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            boolean checked = ((CompoundButton) v).isChecked();
            // The tag is a task index with the dividers subtracted. It addresses visibleTasks, but
            // it reaches the same task in mShowingObjects because open tasks sort ahead of
            // completed ones, and the collapsed list is exactly that open prefix.
            final int position = (Integer) v.getTag();
            if (taskActionListener != null) {
                if (position >= 0 && position < mShowingObjects.size()) {
                    taskActionListener.onTaskChecked(mShowingObjects.get(position), checked);
                }
                // Completing a task drops the row highlight. No redraw is requested here.
                if (checked) {
                    selectedPosition = -1;
                }
            }
        }
    };

    public boolean isList() {
        return isList;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Works like checkListener but for the star checkbox, reporting onTaskMarked with the same
     * tag-to-task mapping.
     */
    private final OnClickListener markListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            boolean checked = ((CompoundButton) v).isChecked();
            final int position = (Integer) v.getTag();
            if (taskActionListener != null) {
                if (position >= 0 && position < mShowingObjects.size()) {
                    taskActionListener.onTaskMarked(mShowingObjects.get(position), checked);
                }
            }
        }
    };

    /**
     * Attached only to the completed divider row. It flips the collapsed state, rebuilds the rows,
     * and on expanding reports the new visibleTasks size, which by then includes the completed
     * tasks.
     */
    private final OnClickListener completedToggleListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            showCompleted = !showCompleted;
            notifyDataSetChanged();
            if (showCompleted && taskActionListener != null) {
                taskActionListener.onScroll(visibleTasks.size());
            }
        }
    };

    private TaskActionListener taskActionListener = null;

    public TodoListAdapter(Context context, boolean isList, int taskFilter,
            TaskActionListener taskActionListener) {
        // A null context falls back to the application context, both for the base adapter and for
        // inflating rows.
        super(context != null ? context : ApplicationDelegate.getContext());
        this.context = context != null ? context : ApplicationDelegate.getContext();
        this.editMode = false;
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.visibleTasks = new ArrayList<AbsTodo>();
        this.isList = isList;
        this.taskActionListener = taskActionListener;

        completedCount = 0;
        sectionDividers = new TreeMap<Integer, Pair<String, String>>();

        // Runs the same three steps as notifyDataSetChanged so the counts and dividers are
        // consistent from the start.
        sort();
        filterDoneTasks();
        setDividers();
    }

    public void setIsList(boolean isList) {
        this.isList = isList;
    }

    public void setFilterId(int filterId) {
    }

    /**
     * Redraws straight away so the highlight moves to the new position.
     */
    public void setSelectedItem(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setHideFirstItem(boolean hideFirstItem) {

    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setNewTaskPosition(int position) {

    }

    /**
     * Must run after sorting and before setDividers, whose counts assume the same ordering. Null
     * tasks are skipped only when collapsed. In expanded mode the whole list is copied.
     */
    public void filterDoneTasks() {
        visibleTasks.clear();
        if (isList) {
            if (showCompleted) {
                visibleTasks.addAll(mShowingObjects);
            } else {
                for (AbsTodo task : mShowingObjects) {
                    if (task != null && !task.isCompleted()) {
                        visibleTasks.add(task);
                    }
                }
            }
        }
    }

    /**
     * Finds the first completed task and treats everything from there on as completed. This is
     * only correct because the comparator puts every completed task last. For example, with five
     * tasks of which indices 3 and 4 are completed, completedCount is 5 - 3 = 2 and openCount is
     * 3.
     */
    public void setDividers() {
        sectionDividers.clear();
        completedCount = 0;
        int allItemCount = 0;
        if (isList) {
            allItemCount = mShowingObjects.size();
        }
        for (int i = 0; i < allItemCount; i++) {
            AbsTodo task = mShowingObjects.get(i);
            if (task.isCompleted()) {
                completedCount = allItemCount - i;
                break;
            }
        }
        int openCount = allItemCount - completedCount;
        if (openCount > 0) {
            String labelOpen;
            labelOpen = ApplicationDelegate.getContext().getResources()
                    .getQuantityString(R.plurals.open_todos, openCount, openCount);
            sectionDividers.put(0, new Pair<String, String>(labelOpen, "OPEN"));
        }
        if (completedCount > 0) {
            String labelCompleted;
            labelCompleted = ApplicationDelegate.getContext().getResources()
                    .getQuantityString(R.plurals.completed_todos, completedCount,
                            completedCount);
            // The completed divider follows the open divider and the open rows. With 3 open tasks,
            // the dividers sit at 0 and 4 and the open tasks fill positions 1 to 3. With no open
            // tasks, the completed divider takes position 0.
            sectionDividers.put(openCount > 0 ? openCount + 1 : openCount, new Pair<String, String>(
                    labelCompleted, "COMPLETED"));
        }
    }

    /**
     * If oldPos holds no divider, a null value is stored under newPos. getItem and getItemViewType
     * then treat that key as a divider, because they use containsKey. The next setDividers call
     * rebuilds the map anyway.
     */
    public void changeDividerPosition(int oldPos, int newPos) {
        Pair<String, String> value = sectionDividers.remove(oldPos);
        sectionDividers.put(newPos, value);
    }

    public int getAllTasksSize() {
        return mShowingObjects.size();
    }

    public int getCompletedTasksSize() {
        return completedCount;
    }

    /**
     * Counts open tasks in mShowingObjects, whether or not the completed section is expanded.
     */
    public int getNonCompletedTasksSize() {
        return getAllTasksSize() - completedCount;
    }

    /**
     * Returns the section a position belongs to, i.e. the nearest divider at or before it. With
     * dividers at 0 and 4, position 6 gives the COMPLETED pair and position 2 the OPEN pair. It
     * returns null if no divider lies at or before the position.
     */
    public Pair<String, String> getSectionDetails(int position) {
        Entry<Integer, Pair<String, String>> e = sectionDividers.floorEntry(position);
        return (e != null ? e.getValue() : null);
    }

    /**
     * Subtracts the number of divider keys at or below the position. With dividers at 0 and 4,
     * position 2 maps to task 1 and position 6 maps to task 4. A divider position maps onto the
     * index of the task that follows it, so callers check for dividers first.
     */
    public int getTranslatedItemPosition(int position) {
        int dividers_count = sectionDividers.size();
        int translatedPosition = position;
        if (dividers_count > 0) {
            int pos = 0;
            for (int divider : sectionDividers.keySet()) {
                if (divider <= position)
                    pos++;
                else
                    break;
            }
            translatedPosition = position - pos;
        }
        return translatedPosition;
    }

    /**
     * Case-insensitive substring match. Tasks with an empty or null name never match, even for an
     * empty query.
     */
    @Override
    public boolean isMatched(AbsTodo task, String filterText) {
        String name = task.getName();
        return !TextUtils.isEmpty(name)
                && name.toLowerCase().contains(filterText.toLowerCase());
    }

    @Override
    protected Comparator<? super AbsTodo> getComparator() {
        return comparator;
    }

    private Comparator<AbsTodo> comparator = new Comparator<AbsTodo>() {
        @Override
        public int compare(AbsTodo lhs, AbsTodo rhs) {
            return compareTodos(lhs, rhs);
        }

        // Ascending by creation time, so older tasks come first when the main key ties.
        private int compareByCreatedTime(AbsTodo lhs, AbsTodo rhs) {
            if (lhs.getCreatedTime() == rhs.getCreatedTime()) {
                return 0;
            }
            return lhs.getCreatedTime() > rhs.getCreatedTime() ? 1 : -1;
        }

        public int compareTodos(AbsTodo lhs, AbsTodo rhs) {
            // Completed tasks always sort after open ones, whatever the sort type. setDividers and
            // the collapsed list both depend on this.
            if (lhs.isCompleted() != rhs.isCompleted()) {
                return lhs.isCompleted() ? 1 : -1;
            }
            switch (sortType) {
                case CUSTOMIZE:
                    // Ascending by orderNumber, the key that the drag-and-drop reorder works with.
                    if (lhs.getOrderNumber() != rhs.getOrderNumber()) {
                        return lhs.getOrderNumber() < rhs.getOrderNumber() ? -1 : 1;
                    } else {
                        return compareByCreatedTime(lhs, rhs);
                    }
                case PRIORITY:
                    // Marked tasks first.
                    if (lhs.isMarked() != rhs.isMarked()) {
                        return lhs.isMarked() ? -1 : 1;
                    } else {
                        return compareByCreatedTime(lhs, rhs);
                    }
                case DUE_DATE:
                    if (lhs.getDueDate() != rhs.getDueDate()) {
                        long dueDate1 = lhs.getDueDate();
                        long dueDate2 = rhs.getDueDate();
                        // The dates differ here, so at most one of them is 0. A task with no due
                        // date (0) goes after any dated one.
                        if (dueDate1 == 0)
                            return 1;
                        else if (dueDate2 == 0)
                            return -1;
                        // Earlier due dates first. The second line only passes the -1 or 1 through
                        // unchanged.
                        int result = dueDate1 < dueDate2 ? -1 : (dueDate1 == dueDate2) ? 0 : 1;
                        return result == 0 ? 0 : (result > 0 ? 1 : -1);
                    } else {
                        return compareByCreatedTime(lhs, rhs);
                    }
                case ALPHABETICALLY:
                    if (!lhs.getName().equalsIgnoreCase(rhs.getName())) {
                        return lhs.getName().compareToIgnoreCase(rhs.getName());
                    } else {
                        return compareByCreatedTime(lhs, rhs);
                    }
                case ASSIGNEE:
                    // Compares assignee references, so two distinct member objects with equal
                    // names return 0 without falling back to creation time.
                    if (lhs.getAssignee() != rhs.getAssignee()) {
                        // Tasks without an assignee go last.
                        if (lhs.getAssignee() == null) {
                            return 1;
                        } else if (rhs.getAssignee() == null) {
                            return -1;
                        } else {
                            return lhs.getAssignee().getName()
                                    .compareToIgnoreCase(rhs.getAssignee().getName());
                        }
                    } else {
                        return compareByCreatedTime(lhs, rhs);
                    }
                default:
                    // Any other sort type orders like PRIORITY.
                    if (lhs.isMarked() != rhs.isMarked()) {
                        return lhs.isMarked() ? -1 : 1;
                    } else {
                        return compareByCreatedTime(lhs, rhs);
                    }
            }
        };

    };

    /**
     * {@inheritDoc}
     *
     * @see android.widget.BaseAdapter#getCount()
     */
    @Override
    public int getCount() {
        // Task rows plus one row per divider. With 3 open and 2 completed tasks this gives 7 when
        // expanded and 5 when collapsed. In the collapsed case the last row is the completed
        // divider.
        return visibleTasks.size() + sectionDividers.size();
    }

    /**
     * {@inheritDoc}
     *
     * @see android.widget.BaseAdapter#getItem(int)
     */
    @Override
    public AbsTodo getItem(int position) {
        // Divider positions yield null, and callers such as bindView and isCanDrag rely on that.
        if (sectionDividers.containsKey(position))
            return null;
        else
            return visibleTasks.get(getTranslatedItemPosition(position));
    }

    /**
     * Red when the due date is today or already passed according to DateFormatUtil.isPassed, blue
     * when it is still ahead or the task is completed. bindView calls it only for a non-zero due
     * date.
     */
    private int getDueTextColor(AbsTodo task) {
        boolean isToday;

        long dueDate = task.getDueDate();
        isToday = DateUtils.isToday(dueDate);
        boolean isDue = (isToday || DateFormatUtil.isPassed(dueDate));
        if (!isDue || task.isCompleted()) {
            return context.getResources().getColor(R.color.text_taskdetails_blue_text);
        } else {
            return context.getResources().getColor(R.color.text_overdue_red);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see android.widget.BaseAdapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * {@inheritDoc}
     *
     * @see android.widget.Adapter#getItemViewType(int)
     */
    @Override
    public int getItemViewType(int position) {
        // Returns 2 for dividers and 0 for tasks. Type 1 is never returned, and getViewTypeCount
        // must stay above 2.
        if (sectionDividers.containsKey(position))
            return 2;
        else
            return 0;
    }

    /**
     * Built once per inflated task row and kept as the view's tag. The constructor attaches the
     * shared click listeners, so binding only has to update the tags and states.
     */
    static class TodoViewHolder {
        public BrandingCheckBox checkbox;
        public BrandingCheckBox2 starCheckbox;
        public TextView titleText;
        public TextView dueDateText;
        public BrandingStateImageView attachmentIcon;
        public BrandingStateImageView commentIcon;
        public MXAvatarImageView avatar;

        public TodoViewHolder(View view, OnClickListener checkListener,
                OnClickListener markListener) {
            checkbox = (BrandingCheckBox) view.findViewById(R.id.task_checkbox);
            starCheckbox = (BrandingCheckBox2) view.findViewById(R.id.task_starred_checkbox);
            titleText = (TextView) view.findViewById(R.id.task_title_textview);
            dueDateText = (TextView) view.findViewById(R.id.task_subtitle_textview);
            attachmentIcon = (BrandingStateImageView) view
                    .findViewById(R.id.task_attachment_imageview);
            commentIcon = (BrandingStateImageView) view.findViewById(R.id.task_comment_imageview);
            avatar = (MXAvatarImageView) view.findViewById(R.id.task_assign_placeholder);
            checkbox.setOnClickListener(checkListener);
            starCheckbox.setOnClickListener(markListener);
            ImageView dragMoveImageView = (ImageView) view.findViewById(R.id.drag_move_imageview);
            RelativeLayout mainLayout = (RelativeLayout) view
                    .findViewById(R.id.main_relative_layout);
        }
    }

    /**
     * Built once per inflated divider row and kept as the view's tag.
     */
    static class LabelViewHolder {
        public View section;
        public TextView labelText;
        public CheckBox indicator;

        public LabelViewHolder(View view) {
            section = view.findViewById(R.id.task_label_section);
            labelText = (TextView) view.findViewById(R.id.task_label);
            indicator = (CheckBox) view.findViewById(R.id.task_label_indicator);
        }
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        int type = getItemViewType(position);
        if (type != 2) {
            // Divider rows keep their own background. Task rows reset theirs each time because
            // recycled views may carry an old highlight.
            if (position == selectedPosition) {
                int color = context.getResources().getColor(R.color.list_cell_selected);
                view.setBackgroundColor(color);
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        switch (type) {
            case 0:
                TodoViewHolder todoHolder = null;
                if (view.getTag() instanceof TodoViewHolder) {
                    todoHolder = (TodoViewHolder) view.getTag();
                }
                // A view without a task holder is left unbound rather than rebuilt.
                if (todoHolder == null) {
                    return;
                }

                AbsTodo todo = getItem(position);
                if (todo == null) {
                    break;
                }
                // From here on, position is a task index. The checkbox listeners read it back from
                // the tags set below.
                position = getTranslatedItemPosition(position);
                todoHolder.checkbox.setTag(position);
                todoHolder.starCheckbox.setTag(position);

                boolean completed = todo.isCompleted();
                todoHolder.checkbox.setChecked(completed);
                // A completed task's star can be neither clicked nor changed. Read-only mode
                // disables it in all cases.
                todoHolder.starCheckbox.setClickable(!completed);
                if (readOnly) {
                    todoHolder.starCheckbox.setEnabled(false);
                } else {
                    todoHolder.starCheckbox.setEnabled(!completed);
                }
                todoHolder.starCheckbox.setChecked(todo.isMarked());
                // Read-only disables the completion checkbox. Otherwise it stays enabled, so a
                // completed task can still be unchecked.
                todoHolder.checkbox.setEnabled(!readOnly);
                if (readOnly) {
                    todoHolder.checkbox.setEnabled(false);
                } else if (completed) {
                    todoHolder.checkbox.setChecked(true);
                } else {
                    todoHolder.checkbox.setEnabled(true);
                }
                String title = todo.getName();
                if (TextUtils.isEmpty(title)) {
                    todoHolder.titleText.setText(R.string.Unknown);
                } else {
                    todoHolder.titleText.setText(title);
                }
                if (completed) {
                    todoHolder.titleText
                            .setTextColor(ApplicationDelegate.getColor(R.color.textview_text_disabled));
                } else {
                    todoHolder.titleText
                            .setTextColor(ApplicationDelegate.getColor(R.color.text_tasklist_title));
                }
                // The due-date line is hidden when the date is 0, the value that means no due
                // date.
                if (todo.getDueDate() == 0) {
                    todoHolder.dueDateText.setVisibility(View.GONE);
                } else {
                    todoHolder.dueDateText.setVisibility(View.VISIBLE);
                }

                if (todo.getCommentCount() <= 0) {
                    todoHolder.commentIcon.setVisibility(View.GONE);
                } else {
                    todoHolder.commentIcon.setVisibility(View.VISIBLE);
                }
                String dueDateStr = null;
                long dueDate = todo.getDueDate();
                if (dueDate == 0) {
                    todoHolder.dueDateText.setVisibility(View.GONE);
                } else {
                    // Text and color are set only for a real date, since the line stays hidden
                    // otherwise.
                    dueDateStr = AndroidUtils.formatDueDate(dueDate);
                    todoHolder.dueDateText.setText(dueDateStr);

                    int textColor = getDueTextColor(todo);
                    todoHolder.dueDateText.setTextColor(textColor);
                }
                if (!todo.getReferences().isEmpty()) {
                    todoHolder.attachmentIcon.setVisibility(View.VISIBLE);
                } else {
                    todoHolder.attachmentIcon.setVisibility(View.GONE);
                }
                BinderMember member = todo.getAssignee();
                if (member != null && !TextUtils.isEmpty(member.getId())) {
                    if (member.isTeam()) {
                        todoHolder.avatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                    } else {
                        String shortCut;
                        String avatarUri = member.getPicture();
                        shortCut = ContactInfo.getInitials(member);
                        todoHolder.avatar.setAvatarPicture(avatarUri, shortCut);
                    }
                    todoHolder.avatar.setVisibility(View.VISIBLE);
                } else {
                    // Clearing the picture resource matters because a recycled row may still show
                    // a previous assignee's avatar.
                    todoHolder.avatar.setAvatarPictureResource(0);
                    todoHolder.avatar.setVisibility(View.GONE);
                }
                // Each flag is set or cleared on both branches, because the row may be recycled
                // from a task in the other state. Only the strike-through bit is toggled, and the
                // other paint flags are kept.
                if (completed) {
                    todoHolder.commentIcon.setEnabled(false);
                    todoHolder.attachmentIcon.setEnabled(false);
                    todoHolder.titleText.setPaintFlags(todoHolder.titleText.getPaintFlags()
                            | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    todoHolder.commentIcon.setEnabled(true);
                    todoHolder.attachmentIcon.setEnabled(true);
                    todoHolder.titleText.setPaintFlags(todoHolder.titleText.getPaintFlags()
                            & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }
                view.setEnabled(!completed);
                break;
            case 2:
                LabelViewHolder labelHolder = null;
                if (view.getTag() instanceof LabelViewHolder) {
                    labelHolder = (LabelViewHolder) view.getTag();
                }

                // The divider map is read with the raw list position, not a translated one.
                if (sectionDividers.get(position) == null || labelHolder == null) {
                    break;
                }

                labelHolder.labelText.setText(sectionDividers.get(position).first);
                // The open label is not clickable and its indicator is hidden. The listener is
                // cleared because this view may have been a completed label earlier. The completed
                // label toggles the collapsed state, and its indicator mirrors showCompleted.
                if (TextUtils.equals(sectionDividers.get(position).second, "OPEN")) {
                    labelHolder.section.setOnClickListener(null);
                    labelHolder.indicator.setVisibility(View.INVISIBLE);
                } else if (isList) {
                    labelHolder.section.setOnClickListener(completedToggleListener);
                    labelHolder.indicator.setVisibility(View.VISIBLE);
                    labelHolder.indicator.setChecked(showCompleted);
                }
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        View view = null;
        switch (getItemViewType(position)) {
            case 0:
                // Task rows are inflated without a parent and are registered with ImageRecycler.
                // Divider rows are inflated against the parent without being attached to it.
                view = inflater.inflate(R.layout.task_listitem, null);
                view.setTag(new TodoViewHolder(view, checkListener, markListener));
                ImageRecycler.addAdapterView(this, view);
                break;
            case 2:
                view = inflater.inflate(R.layout.task_label_listitem, parent, false);
                view.setTag(new LabelViewHolder(view));
                break;
        }
        return view;
    }

    /**
     * {@inheritDoc}
     *
     * @see android.widget.BaseAdapter#getViewTypeCount()
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public void notifyDataSetChanged() {
        // Locks the same list that performFiltering clears and refills on the filter's worker
        // thread, so the sort, the copy and the divider rebuild do not interleave with it. The
        // order matters: sorting first keeps completed tasks at the tail, which filterDoneTasks
        // and setDividers depend on.
        synchronized (mShowingObjects) {
            sort();
            filterDoneTasks();
            setDividers();
        }
        super.notifyDataSetChanged();
    }

    /**
     * Setting the type alone has no visible effect until the next notifyDataSetChanged, which this
     * method triggers.
     */
    public void sortTask(SortType sortType) {
        setSortType(sortType);
        notifyDataSetChanged();
    }

    public void setSortType(SortType sortType) {
        this.sortType = sortType;
    }

    /**
     * Returns the list position of the completed divider, or getCount() when there are no
     * completed tasks. With 3 open and 2 completed tasks, expanded gives 7 - 2 - 1 = 4 and
     * collapsed gives 5 - 1 = 4, matching the divider at position 4.
     */
    public int getDividerPos() {

        if (getCompletedTasksSize() == 0) {
            return getCount();
        }
        if (showCompleted) {
            return getCount() - getCompletedTasksSize() - 1;
        }
        return getCount() - 1;
    }

    @Override
    public void filter(String filterText) {
        super.filter(filterText);
    }

    public List<AbsTodo> getAllShowingTasks() {
        return mShowingObjects;
    }

    /**
     * Indexes mOriginalValues directly, bounded by the completed divider's list position.
     */
    public AbsTodo getOriginalItem(int position) {
        if (mOriginalValues != null && 0 <= position) {
            if (position < getDividerPos()) {
                return mOriginalValues.get(position);
            }
        }
        return null;
    }

    public void setSupportReorder(boolean b) {
        supportReorder = b;
    }

    /**
     * Positions here are indexes among the open tasks in mShowingObjects, not list positions. The
     * sort type switches to CUSTOMIZE even when the positions fall out of range.
     */
    public void dragItem(int fromPosition, int toPosition) {
        sortType = SortType.CUSTOMIZE;
        if (mShowingObjects.size() > 0 && fromPosition >= 0
                && fromPosition < getNonCompletedTasksSize()
                && toPosition >= 0 && toPosition < getNonCompletedTasksSize()) {
            AbsTodo fromTask = mShowingObjects.get(fromPosition);
            AbsTodo toTask = null;
            int index = toPosition;
            // toTask is the task that will follow the moved one at its new place. With open tasks
            // A, B, C, D, dragging 0 to 2 gives B, C, A, D, so index 3 picks D. Dragging 2 to 0
            // gives C, A, B, D, so index 0 picks A.
            if (toPosition > fromPosition) {
                index = toPosition + 1;
            }
            // toTask stays null when toPosition is the last allowed slot,
            // getNonCompletedTasksSize() - 1.
            if (toPosition < getNonCompletedTasksSize() - 1) {
                toTask = mShowingObjects.get(index);
            }
            if (taskActionListener != null) {
                taskActionListener.onTaskReorder(fromTask, toTask);
            }
        }
    }

    /**
     * Takes a list position. Dividers, completed tasks and an active text filter all block
     * dragging, and so does a reorder that has not been enabled.
     */
    public boolean isCanDrag(int cursorPosition) {
        AbsTodo task = getItem(cursorPosition);
        boolean dragable = false;
        if (task != null) {
            dragable = (supportReorder && !task.isCompleted() && !filtering);
        }
        return dragable;
    }

    private Filter filter = new Filter() {
        @Override
        protected void publishResults(CharSequence filterText, FilterResults arg1) {
            // An empty or null query clears the filtering flag, which lets dragging resume. The
            // rebuild then re-sorts the refilled list.
            filtering = !TextUtils.isEmpty(filterText);
            notifyDataSetChanged();
        }

        @Override
        protected FilterResults performFiltering(CharSequence filterText) {
            FilterResults filterResults = new FilterResults();

            synchronized (mShowingObjects) {
                // Refills mShowingObjects in mOriginalValues order. The results hold that same
                // list object, not a copy.
                mShowingObjects.clear();
                int size = mOriginalValues.size();
                for (int i = 0; i < size; i++) {
                    AbsTodo task = mOriginalValues.get(i);
                    if (isMatched(task, filterText.toString())) {
                        mShowingObjects.add(task);
                    }
                }
                filterResults.count = mShowingObjects.size();
                filterResults.values = mShowingObjects;
                return filterResults;
            }
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public boolean isEmpty() {
        // The adapter counts as not empty whenever any source task exists, even when the filter or
        // the collapsed section hides every row.
        if (mOriginalValues != null && mOriginalValues.size() > 0) {
            return false;
        }
        return super.isEmpty();
    }

}
