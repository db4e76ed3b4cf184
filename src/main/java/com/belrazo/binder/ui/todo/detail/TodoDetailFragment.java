package com.belrazo.binder.ui.todo.detail;

import ui.widget.sheet.ActionSheet;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;
import com.belrazo.binder.ui.chooser.file.SelectFilesFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.todo.detail.assignee.TodoAssigneeListFragment;
import com.belrazo.binder.ui.todo.detail.comment.TodoCommentsFragment;
import com.belrazo.binder.ui.todo.detail.description.TodoDescriptionEditFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.DateTimePicker;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.emoji.EmojiconTextView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.util.Log;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import icepick.Icepick;
import icepick.State;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.londatiga.android.ActionItem;

public class TodoDetailFragment extends MvpFragment<TodoDetailPresenter>
        implements TodoDetailView, SimpleBarConfigurationFactory, View.OnClickListener,
        TodoAttachmentAdapter.OnActionsListener, TextView.OnEditorActionListener, ActionSheet.ActionSheetListener {
    private static final String TAG = TodoDetailFragment.class.getSimpleName();
    private TextView tvCopyOrMove;

    @State
    String mTodoId;
    @State
    String mTodoObjectId;
    @State
    String mBinderId;

    private MXAvatarImageView senderAvatar;
    private TextView senderName;
    private EmojiconTextView activityDescription;
    private TextView activitiesNumber;
    private TextView createDate;
    private View deleteItem;
    private View addCommentView;

    /**
     * If this picker is still showing when the fragment stops, onStop dismisses it.
     */
    protected DateTimePicker builder;
    private ListView contentList;
    private View headerView;
    private View footerView;
    private TodoAttachmentAdapter attachmentAdapter;
    private TextView titleText;
    private EditText titleEdit;
    private MXAvatarImageView assigneeAvatar;
    private TextView assignToView;
    /**
     * Starts as a stub holding only ids, built in onCreate, until showTodoDetails replaces it with
     * the presenter's full object. Many methods dereference it without a null check.
     */
    private BinderTodo todo;
    /**
     * Package-visible so RemindMeLongClickListener can anchor its popup to this view.
     */
    TextView reminderMe;
    private CheckBox completedCheck;
    private CheckBox favoriteCheck;
    private TodoController.TodoDetailActionListener actionListener;
    /**
     * Package-visible so DueDateLongClickListener can anchor its popup to this view.
     */
    TextView dueDate;
    private TextView createdBy;
    private TextView note;
    private TextView deleteTopic;
    private BinderObject binderObject;
    private boolean canEdit = true;

    private OnAnimationActionCallback animationCallback;

    /**
     * Data object given to the footer row in addFooterView.
     */
    public static final String FOOTER = "FOOTER";


    public interface OnOpenTodoListener {
        void openTodo(AbsTodo task, boolean displayDetailsInDialog);
    }

    private void updateEditState() {
        if (titleText != null) {
            titleText.setEnabled(canEdit && !todo.isCompleted());
        }
        if (titleEdit != null) {
            titleEdit.setEnabled(canEdit && !todo.isCompleted());
        }
        if (assigneeAvatar != null) {
            assigneeAvatar.setEnabled(canEdit && !todo.isCompleted());
        }
        if (assignToView != null) {
            assignToView.setEnabled(canEdit && !todo.isCompleted());
        }
        if (reminderMe != null) {
            reminderMe.setEnabled(canEdit && !todo.isCompleted());
        }
        if (completedCheck != null) {
            completedCheck.setEnabled(canEdit);
        }
        if (favoriteCheck != null) {
            favoriteCheck.setEnabled(canEdit && !todo.isCompleted());
        }
        if (dueDate != null) {
            dueDate.setEnabled(canEdit && !todo.isCompleted());
        }
        if (attachmentAdapter != null) {
            attachmentAdapter.setReadOnly(!canEdit);
            attachmentAdapter.notifyDataSetChanged();
        }
        if (deleteItem != null) {
            deleteItem.setEnabled(canEdit);
        }
        if (deleteTopic != null) {
            deleteTopic.setEnabled(canEdit);
        }
        if (createdBy != null) {
            createdBy.setEnabled(canEdit);
        }
        // The add-comment entry is removed from the layout (GONE) rather than disabled when the
        // binder is read-only.
        if (addCommentView != null) {
            addCommentView.setVisibility(canEdit ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Fills the latest-activity row. A null feed changes nothing. A name or text that is empty is
     * skipped, so the row keeps its previous text rather than going blank.
     */
    private void bindFeed(BinderFeed feed) {
        if (feed != null) {
            BinderMember actor = feed.getActor();
            String picture = actor == null ? null : actor.getPicture();
            if (senderAvatar != null) {
                senderAvatar.setAvatarPicture(picture, ContactInfo.getInitials(actor));
            }

            String actorFirstName = UserNameUtil.getActorFirstName(actor);
            if (!TextUtils.isEmpty(actorFirstName)) {
                if (senderName != null) {
                    senderName.setText(actorFirstName);
                }
            }

            // For feed type 605 the row shows the comment's own text. Every other type uses the
            // description built by BinderUtil.
            if (feed.getType() == 605) {
                BinderComment comment = feed.getTodoComment();
                if (comment != null) {
                    String text = comment.getText();
                    if (!TextUtils.isEmpty(text)) {
                        if (activityDescription != null) {
                            activityDescription.setText(text);
                        }
                    }
                }
            } else {
                String desc = BinderUtil.getTodoActivityDescription(feed);
                if (!TextUtils.isEmpty(desc)) {
                    if (activityDescription != null) {
                        activityDescription.setText(desc);
                    }
                }
            }

            if (createDate != null) {
                createDate.setText(AndroidUtils.formatRelativeTimeStampString(
                        ApplicationDelegate.getContext(), feed.getTimestamp()));
            }
        }
    }

    private Bundle createArgsBundle() {
        Bundle args = new Bundle();
        args.putString("todo_id", todo.getId());
        args.putString("todo_object_id", todo.getObjectId());
        args.putString("binder_id", todo.getBinderId());
        return args;
    }

    /**
     * Copy is always offered, and Move only with write access. For example, a read-only binder
     * gets a single Copy entry.
     */
    private void showCopyOrMoveMenu(View anchorView) {
        final int ID_COPY = 0;
        final int ID_MOVE = 1;

        List<ActionItem> actionItems = new ArrayList<>();
        actionItems.add(new ActionItem(ID_COPY, R.string.Copy_to));
        if (canEdit) {
            actionItems.add(new ActionItem(ID_MOVE, R.string.Move_to));
        }

        // A PopupMenu is used on tablets or when the action-sheet flag is off; otherwise an
        // ActionSheet is used. Both routes end in onCopyOrMoveAction. The popup passes the menu
        // item id, and onOtherButtonClick passes the button index. Those agree because Copy is
        // added first (0) and Move second (1).
        if (AndroidUtils.isTablet(ApplicationDelegate.getContext()) ||
                !Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {
            PopupMenu popup = new PopupMenu(getActivity(), anchorView);
            for (int i = 0; i < actionItems.size(); i++) {
                ActionItem item = actionItems.get(i);
                // Menu.add puts item.a() in the item-id slot, and onMenuItemClick reads it back
                // through getItemId.
                popup.getMenu().add(Menu.NONE, item.a(), Menu.NONE, item.b());
            }

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onCopyOrMoveAction(item.getItemId());
                    return false;
                }
            });

            popup.show();
        } else {
            ActionSheet.Builder builder = ActionSheet.createBuilder(getActivity(), getFragmentManager());
            builder.a(ApplicationDelegate.getString(R.string.Cancel));
            builder.a(true);
            builder.a(this);
            builder.a(actionItems);
            builder.b("action_sheet");
            builder.b();
        }
    }

    private void onClose() {
        UIDevice.destroyAdaptiveUI(getActivity(), this);
    }

    private void displayTodo() {
        Log.d(TAG, "showTaskDetails");
        if (todo == null) {
            return;
        }
        bindTodo(todo);
    }

    private void bindTodo(BinderTodo todo) {
        if (todo == null) {
            return;
        }

        final String title = todo.getName();
        if (titleText != null) {
            if (!TextUtils.isEmpty(title)) {
                titleText.setText(title);
            }
            // Strike-through is switched on with OR and off with AND-NOT, so any other paint flags
            // on the title stay as they were.
            if (todo.isCompleted()) {
                titleText.setPaintFlags(titleText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                titleText.setPaintFlags(titleText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }
        }
        if (titleEdit != null) {
            // An empty title puts the Unknown string into the edit box, while titleText keeps
            // whatever it showed before.
            if (TextUtils.isEmpty(title)) {
                titleEdit.setText(R.string.Unknown);
            } else {
                titleEdit.setText(title);
            }
        }

        if (attachmentAdapter == null) {
            attachmentAdapter = new TodoAttachmentAdapter(this);
        }

        // set attachment adapter to listView.
        if (contentList != null) {
            contentList.setAdapter(attachmentAdapter);
        }

        attachmentAdapter.addAll(this.todo.getReferences());
        bindCreatedBy(todo);
        bindDueDate(todo);
        bindReminder(todo.getReminderTime());
        bindNote(todo);

        // An assignee counts only if it has a non-empty id. A team shows the team drawable and
        // team name, and a person shows a picture or initials and a name. Without an assignee, the
        // prompt text shows and the avatar is hidden.
        assignToView.setVisibility(View.GONE);
        BinderMember assignee = todo.getAssignee();
        if (assignee != null && !TextUtils.isEmpty(assignee.getId())) {
            assigneeAvatar.setVisibility(View.GONE);
            if (assignee.isTeam()) {
                assigneeAvatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                assignToView.setText(assignee.getTeamName());
            } else {
                String picture = assignee == null ? null : assignee.getPicture();
                assigneeAvatar.setAvatarPicture(picture, ContactInfo.getInitials(assignee));
                assignToView.setText(assignee.getName());
            }
            assigneeAvatar.setVisibility(View.VISIBLE);
        } else {
            assignToView.setText(R.string.Assign_to);
            assigneeAvatar.setAvatarPictureResource(0);
            assigneeAvatar.setVisibility(View.GONE);
        }
        assignToView.setVisibility(View.VISIBLE);
        // This enabled state and the favorite one below are overwritten by updateEditState at the
        // end of this method, which also takes canEdit into account.
        assignToView.setEnabled(!this.todo.isCompleted());
        completedCheck.setChecked(todo.isCompleted());
        Log.d(TAG, "task.isCompleted()=" + todo.isCompleted());
        favoriteCheck.setChecked(todo.isMarked());
        favoriteCheck.setEnabled(!todo.isCompleted());

        updateEditState();
    }

    private void bindNote(BinderTodo todo) {
        if (todo == null) {
            return;
        }
        String noteTxt = todo.getNote();
        if (note != null) {
            note.setText(noteTxt);
        }
    }

    /**
     * The creator line is written only when a creator exists, but the row is always made visible.
     * createdBy comes from the footer, so onViewCreated must have run.
     */
    private void bindCreatedBy(BinderTodo todo) {
        String createTime =
                AndroidUtils.formatTimeStampString(ApplicationDelegate.getContext(),  todo.getCreatedTime(), false);
        if (todo.getCreator() != null) {
            createdBy.setText(ApplicationDelegate.getString(R.string.Created_by, UserNameUtil.getActorFirstName(todo.getCreator()), createTime));
        }
        createdBy.setVisibility(View.VISIBLE);
    }

    private void bindDueDate(BinderTodo todo) {
        if (dueDate == null) {
            return;
        }
        if (todo.getDueDate() != 0) {
            String date = AndroidUtils.formatDueDate(todo.getDueDate());
            dueDate.setText(date);
        } else {
            dueDate.setText(R.string.Set_due_date);
        }
        dueDate.setVisibility(View.GONE);
        dueDate.setVisibility(View.VISIBLE);
        dueDate.setEnabled(!todo.isCompleted());
        dueDate.setLongClickable(!todo.isCompleted() && todo.getDueDate() != 0);
    }

    private void bindReminder(long time) {
        if (reminderMe == null) {
            return;
        }
        long result = time;
        if (result != 0) {
            reminderMe.setText(AndroidUtils.formatRelativeTimeStampString(
                    ApplicationDelegate.getContext(), result));
        } else {
            reminderMe.setText(R.string.Remind_me);
        }

        reminderMe.setVisibility(View.GONE);
        reminderMe.setVisibility(View.VISIBLE);
        reminderMe.setEnabled(!todo.isCompleted());
        reminderMe.setLongClickable(result != 0);
    }

    /**
     * Leaves title-edit mode if it is active. A GONE titleText marks edit mode, and in that case
     * the typed name is saved before the label returns. onClick, both date pickers and
     * hideTodoDetails call this first, so a pending rename is committed before any other action.
     */
    private void showTitleView() {
        if (attachmentAdapter != null) {
            attachmentAdapter.notifyDataSetChanged();
        }
        if (titleText != null) {

            if (titleText.getVisibility() == View.GONE) {
                if (titleEdit != null) {
                    titleEdit.setVisibility(View.GONE);
                    saveTaskName();
                }
                titleText.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * The typed text is trimmed, so "  Buy milk " becomes "Buy milk". An empty result sends
     * nothing and leaves the views as they are. The presenter is called only when the name really
     * changed, but the editor closes and the keyboard hides in either case.
     */
    private void saveTaskName() {
        if (titleEdit == null) {
            return;
        }
        final String oldName = todo.getName();
        final String newName = titleEdit.getText().toString().trim();
        if (TextUtils.isEmpty(newName)) {
            return;
        }
        if (!TextUtils.equals(oldName, newName)) {
            mPresenter.updateName(newName);
        }

        titleEdit.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        UIDevice.hideSoftKeyboard(titleEdit.getContext(), titleEdit);
    }

    /**
     * Only 1 (Move) means move; any other value, including Copy's 0, copies.
     */
    private void onCopyOrMoveAction(int action) {
        boolean forMove = (action == 1);
        mPresenter.onCopyOrMove(forMove);
    }

    /**
     * Bundle.getInt returns 0 when the key is absent.
     */
    private int getStartFromTag() {
        return getArguments().getInt("arg_start_from_tag");
    }

    public void setTodoDetailActionListener(TodoController.TodoDetailActionListener listener) {
        this.actionListener = listener;
    }

    // Life cycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation, Icepick puts back the saved ids here, and the arguments are then skipped.
        // So ids changed later by showTodoDetails or cleared by onViewClosed win over the original
        // arguments.
        Icepick.restoreInstanceState(this, savedInstanceState);

        Log.d(TAG, "onCreate");
        if (savedInstanceState == null && getArguments() != null) {
            mTodoId = getArguments().getString("todo_id", null);
            mBinderId = getArguments().getString("binder_id", null);
            mTodoObjectId = getArguments().getString("todo_object_id", null);
        }

        if (!TextUtils.isEmpty(mTodoId) && null != mBinderId) {
            todo = new BinderTodo();
            todo.setId(mTodoId);
            todo.setObjectId(mTodoObjectId);

            binderObject = new BinderObject();
            binderObject.setObjectId(mBinderId);
            canEdit = binderObject.canWrite();
        }

        // The presenter is created on each onCreate, so it exists before onViewCreated hands it
        // the view.
        mPresenter = new TodoDetailPresenterImpl();
        mPresenter.initialize(todo);
        mPresenter.setStartFromTag(getStartFromTag());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onStop() {
        // Dismissing the picker on stop keeps it from staying attached to a fragment that is no
        // longer visible.
        if (builder != null && builder.isShown()) {
            builder.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (todo != null) {
            updateEditState();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_task_details,
                container, false);
        return mRootView;
    }

    public void setOnAnimationActionCallback(OnAnimationActionCallback callback) {
        this.animationCallback = callback;
    }

    /**
     * A nextAnim of 0 or less means there is no animation resource, and returning null keeps the
     * default transition. Enter animations report their start and exit animations report their end
     * to the optional callback.
     */
    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        if (nextAnim <= 0) {
            return null;
        }
        Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (enter && animationCallback != null) {
                    animationCallback.onEnterAnimationStarted();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!enter && animationCallback != null) {
                    animationCallback.onExitAnimationEnded();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return anim;
    }

    public interface OnAnimationActionCallback {
        void onEnterAnimationStarted();

        void onExitAnimationEnded();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // Add content list
        contentList = (ListView) view.findViewById(R.id.details_content);
        // When a file row is recycled, its pending Glide thumbnail load is cleared, so a late
        // image cannot appear in a reused row.
        contentList.setRecyclerListener(new AbsListView.RecyclerListener() {

            @SuppressWarnings("ConstantConditions")
            @Override
            public void onMovedToScrapHeap(View view) {
                Object tag = view.getTag();
                if (tag instanceof TodoAttachmentAdapter.FileViewHolder) {
                    TodoAttachmentAdapter.FileViewHolder viewHolder =
                            (TodoAttachmentAdapter.FileViewHolder) tag;
                    Glide.with(ApplicationDelegate.getContext())
                            .clear(viewHolder.fileThumbImageView);
                }
            }
        });

        contentList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                if (!todo.isCompleted() && canEdit) {
                    menu.add(2, 0, 0, R.string.Delete);
                }
            }
        });

        // add header view.
        headerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.task_detailview_header, null);
        assignToView = (TextView) headerView.findViewById(R.id.tv_set_assignee);
        assigneeAvatar = (MXAvatarImageView) headerView.findViewById(R.id.riv_assignee_avatar);
        assigneeAvatar.setBorder(1, 0xFFDDDDDD);
        assignToView.setOnClickListener(this);
        dueDate = (TextView) headerView.findViewById(R.id.tv_task_due_date);
        dueDate.setOnClickListener(this);
        dueDate.setOnLongClickListener(new DueDateLongClickListener(this));
        reminderMe = (TextView) headerView.findViewById(R.id.tv_reminder_me);
        reminderMe.setOnClickListener(this);
        reminderMe.setOnLongClickListener(new RemindMeLongClickListener(this));
        // The header and footer are added before setAdapter below, as older ListView versions
        // require.
        contentList.addHeaderView(headerView);

        addCommentView = view.findViewById(R.id.tv_add_comment);
        addCommentView.setOnClickListener(this);

        view.findViewById(R.id.last_comment_container).setOnClickListener(this);
        // find out header main label
        titleText = (TextView) view.findViewById(R.id.title_text);
        titleText.setOnClickListener(this);
        titleEdit = (EditText) view.findViewById(R.id.title_edit);
        titleEdit.setOnEditorActionListener(this);

        // Add footerView
        footerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.task_detailview_footer, null);
        contentList.addFooterView(footerView, FOOTER, true);

        createdBy = (TextView) footerView.findViewById(R.id.tv_delete_description);
        deleteTopic = (TextView) footerView.findViewById(R.id.tv_delete_topic);
        deleteItem = footerView.findViewById(R.id.delete_item);
        deleteItem.setOnClickListener(this);

        note = (TextView) footerView.findViewById(R.id.tv_task_note);
        note.setOnClickListener(this);

        tvCopyOrMove = (TextView) footerView.findViewById(R.id.tv_task_copy_or_move);
        tvCopyOrMove.setOnClickListener(this);

        completedCheck = (CheckBox) view.findViewById(R.id.chk_task_completed);
        favoriteCheck = (CheckBox) view.findViewById(R.id.chk_task_favorite);
        favoriteCheck.setOnClickListener(this);
        completedCheck.setOnClickListener(this);

        senderAvatar = (MXAvatarImageView) view.findViewById(R.id.iv_sender_avatar);
        senderName = (TextView) view.findViewById(R.id.tv_sender_name);
        activityDescription = (EmojiconTextView) view.findViewById(R.id.tv_activity_description);
        createDate = (TextView) view.findViewById(R.id.tv_create_date);
        activitiesNumber = (TextView) view.findViewById(R.id.tv_activities_number);

        // bindTodo may already have created the adapter; otherwise it is created here so the list
        // always has one.
        if (attachmentAdapter == null) {
            attachmentAdapter = new TodoAttachmentAdapter(this);
        }

        // set attachment adapter to listView.
        if (contentList != null) {
            contentList.setAdapter(attachmentAdapter);
        }

        // The presenter receives the view only after every view has been found, so its callbacks
        // can bind straight away.
        mPresenter.onViewCreate(this);

        if (todo != null) {
            displayTodo();
        }
        // An action sheet still registered under the "action_sheet" tag, such as one restored with
        // the activity, is closed.
        Fragment fragment = getFragmentManager().findFragmentByTag("action_sheet");
        if (fragment instanceof ActionSheet) {
            ((ActionSheet) fragment).dismiss();
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean rightButtonClickable) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.showRightButtonAsNormal(R.string.Close);
            }
        };
    }

    /**
     * Opens a date picker seeded with the existing due date, or today if none is set. The chosen
     * day keeps the calendar's time of day. For example, a due date at 15:30 moved to another day
     * stays at 15:30, and a new date takes the current clock time.
     */
    public void taskDueDateClicked() {
        if (todo == null || todo.isCompleted()) {
            return;
        }
        this.showTitleView();
        final Calendar calendar = Calendar.getInstance();
        if (todo.getDueDate() > 0) {
            calendar.setTimeInMillis(todo.getDueDate());
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
                        calendar.set(year, month, day);
                        mPresenter.setDueDate(calendar.getTimeInMillis());

                    }
                }, year, month, day);
        dialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    public void taskReminderClicked() {
        if (todo.isCompleted()) {
            return;
        }
        this.showTitleView();
        final Calendar calendar = Calendar.getInstance();
        if (todo.getReminderTime() > 0) {
            calendar.setTimeInMillis(todo.getReminderTime());
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = DatePickerDialog.newInstance(new ReminderDateSetListener(this, calendar), year, month, day);
        dialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == 2) {
            // attachment context menu.
            if (item.getItemId() == 0) {
                // List position 0 is the header row, so 1 is subtracted. For example, position 3
                // becomes adapter item 2. The range check rejects the header (-1) and the footer,
                // whose position count + 1 maps to count.
                int dataPosition = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position - 1;
                Log.d(TAG, "onContextItemSelected try to delete dataPostion=" + dataPosition);

                if (dataPosition >= 0 && dataPosition < attachmentAdapter.getCount()) {
                    BinderReference ref = (BinderReference) attachmentAdapter.getItem(dataPosition);
                    mPresenter.deleteAttachment(ref);
                }
            }
        }
        // super.onContextItemSelected is still called after a delete has been handled.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        int viewID = view.getId();
        // Commits any pending rename before acting on the click. When the title itself is clicked,
        // titleText is visible, so this does nothing.
        this.showTitleView();
        if (R.id.btn_right_text == viewID) {
            onClose();
        } else if (R.id.tv_add_comment == viewID || R.id.last_comment_container == viewID) {
            Bundle bundle = createArgsBundle();
            // Add comment opens the comments screen with the keyboard raised; tapping the last
            // comment opens it without.
            if (viewID == R.id.tv_add_comment) {
                bundle.putBoolean("openKeyboard", true);
            } else {
                bundle.putBoolean("openKeyboard", false);
            }

            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                    TodoCommentsFragment.class.getName(), bundle);
        } else if (R.id.tv_set_assignee == viewID) {//Set assignee.
            if (todo.isCompleted()) {
                return;
            }
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                    TodoAssigneeListFragment.class.getName(), createArgsBundle());
        } else if (R.id.chk_task_completed == viewID) {//Complete
            // The checkbox has already toggled before onClick runs, so isChecked is the new state
            // the user asked for.
            mPresenter.completeTodo(completedCheck.isChecked());
        } else if (R.id.chk_task_favorite == viewID) {        //Mark task.
            mPresenter.flagTodo(favoriteCheck.isChecked());
        } else if (R.id.delete_item == viewID) {
            mPresenter.onDeleteClick();
        } else if (R.id.tv_reminder_me == viewID) {
            taskReminderClicked();
        } else if (R.id.tv_task_due_date == viewID) {
            taskDueDateClicked();
        } else if (R.id.title_text == viewID) {
            enableTaskNameEdit();
        } else if (R.id.tv_task_note == viewID) { //set description
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                    TodoDescriptionEditFragment.class.getName(), createArgsBundle());
        } else if (R.id.tv_task_copy_or_move == viewID) {
            showCopyOrMoveMenu(view);
        }
    }

    @Override
    public void onAddFileClick(View view) {
        if (todo == null || todo.isCompleted()) {
            return;
        }

        Bundle args = new Bundle();
        args.putInt("action_id", 113);
        args.putString("binder_id", mBinderId);
        args.putInt("arg_start_from_tag", getStartFromTag());
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                SelectFilesFragment.class, args);
    }

    @Override
    public boolean isCompleted() {
        return todo != null ? todo.isCompleted() : false;
    }

    /**
     * Builds a fresh BinderObject from mBinderId for each tap and opens the page inside it.
     */
    @Override
    public void onItemClicked(BinderPage page) {
        Log.d(TAG, "onItemClicked: page = {}", page);
        binderObject = new BinderObject();
        binderObject.setObjectId(mBinderId);
        Navigator.navigateToPageView(getActivity(), binderObject, page);
    }

    @Override
    public void onItemClicked(BinderFile file) {
        Log.d(TAG, "onItemClicked: file = {}", file);
        binderObject = new BinderObject();
        binderObject.setObjectId(mBinderId);
        Navigator.navigateToPageView(getActivity(), binderObject, file);
    }

    public void enableTaskNameEdit() {
        if (todo.isCompleted()) {
            return;
        }
        if (attachmentAdapter != null) {
            // notify adapter.
            attachmentAdapter.notifyDataSetChanged();
        }

        if (titleText != null) {
            titleText.setVisibility(View.GONE);
        }

        if (titleEdit != null) {
            titleEdit.setVisibility(View.VISIBLE);
            titleEdit.requestFocus();
            titleEdit.setSelection(titleEdit.getText().length());
            UIDevice.showSoftKeyboard(getActivity().getBaseContext(), titleEdit);
        }
    }

    /**
     * Only the done action saves. Both branches return false, so the event is never marked as
     * consumed.
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (UIDevice.isActionDone(actionId, event)) {
            saveTaskName();
            return false;
        }
        return false;
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
        // Do nothing.
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // The index matches ID_COPY or ID_MOVE because the items were added to the sheet in that
        // order.
        onCopyOrMoveAction(index);
    }

    @Override
    public void showDeleteConfirmDialog() {
        MXAlertDialog.OnConfirmDialogListener listener = new MXAlertDialog.OnConfirmDialogListener() {
            @Override
            public void onConfirmed() {
                if (mPresenter != null) {
                    mPresenter.deleteTodo();
                }
            }

            @Override
            public void onCancelled() {

            }
        };
        MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(), null,
                ApplicationDelegate.getString(R.string.Do_you_want_to_delete_the_to_do_item),
                R.string.Delete, listener);
    }

    @Override
    public void showTodoDetails(BinderTodo todo) {
        this.todo = todo;
        mTodoId = todo.getId();
        mTodoObjectId = this.todo.getObjectId();
        mBinderId = this.todo.getBinderId();
        binderObject = new BinderObject();
        binderObject.setObjectId(mBinderId);
        canEdit = binderObject.canWrite();
        displayTodo();
    }

    @Override
    public void showReferences(List<BinderReference> list) {
        attachmentAdapter.addAll(list);
    }

    @Override
    public void showActivities(BinderFeed feed, int activitiesNum) {
        bindFeed(feed);
        // activitiesNum both picks the plural form and fills in the count; for example, 1 selects
        // the singular string.
        activitiesNumber.setText(ApplicationDelegate.getQuantityString(R.plurals.activities, activitiesNum, activitiesNum));
    }

    @Override
    public void hideTodoDetails() {
        // Commits a pending rename before telling the optional actionListener to close.
        showTitleView();
        if (null != actionListener) {
            actionListener.onClose();
        }
    }

    @Override
    public void showBinderSelectView() {
        // Opens the binder chooser for the copy/move target, with the current binder hidden from
        // the choices.
        Bundle args = new Bundle();
        args.putInt("action_id", 110);
        args.putInt("arg_start_from_tag", getStartFromTag());
        args.putBoolean("show_current_binder", false);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                ForwardBinderFragment.class, args);
    }

    @Override
    public void showCopySuccessMessage() {
        Toast toast = Toast.makeText(getActivity(), R.string.Forwarded_successfully, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void showMoveSuccessMessage() {
        Toast toast = Toast.makeText(getActivity(), R.string.Move_successfully, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void onViewClosed() {
        mTodoId = null;
        mTodoObjectId = null;
        mBinderId = null;
    }
}
