/*
 * Runs the to-do edit screen: the presenter fills the fields through the view setters, and most
 * edits stay local until Done, when onDoneClicked sends title, mentions, description, priority,
 * dates, assignee and attachment changes together and then closes. The presenter is created in
 * onCreate from the arguments and attached in onViewCreated once every view is bound. The pending
 * due date, reminder and assignee live in the tags of their text views, which the pickers, the
 * assignee chooser result and the pickers' custom buttons update. The reminder asks for a day and
 * then a time through ReminderDateSetListener and ReminderTimeSetListener, which write back into
 * remindOnText. Copy, move and delete go to the presenter directly.
 */
package com.belrazo.binder.ui.flow.todo;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.todo.detail.assignee.SelectAssigneeFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.TeamMemberVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.parceler.Parcels;

/**
 * <p>
 * Todo editor
 * </p>
 */
public class TodoFlowEditorFragment extends MvpFragment<TodoFlowEditorPresenterImpl> implements TodoFlowEditorView, TodoAttachmentsFragment.TodoAttachmentsListener, View.OnClickListener, SimpleBarConfigurationFactory, TodoDatePickerDialog.OnCustomButtonListener {

    public static final String TAG = TodoFlowEditorFragment.class.getSimpleName();

    /**
     * Fragment-manager tags for the pickers; onCustomButtonClick tells the reminder and due-date
     * dialogs apart by these, and onViewCreated finds restored dialogs by them.
     */
    public static final String REMIND_DATE_PICKER_DLG = "REMIND_DATE_PICKER";
    /**
     * Same string that ReminderDateSetListener passes literally when it shows the time picker.
     */
    public static final String REMIND_TIME_PICKER_DLG = "REMIND_TIME_PICKER_DLG";
    public static final String DUE_DATE_PICKER_DLG = "DUE_DATE_PICKER_DLG";

    private AutoMentionedTextView titleText;
    private EditText descriptionText;
    private RelativeLayout dueDateLayout;
    private BrandingSwitch prioritySwitch;
    private View assignLayout;
    private TextView assigneeText;
    private RelativeLayout remindLayout;
    private RelativeLayout attachmentLayout;
    private TextView dueDateText;
    /**
     * Package-private so ReminderTimeSetListener can write the picked reminder into it; its tag
     * holds the pending reminder as a Long, or null when none is set, just as the tag of
     * dueDateText does for the due date.
     */
    TextView remindOnText;
    private TextView attachmentCountText;
    private View copyToView;
    private View moveView;
    private View deleteView;
    private List<EntityBase> addedAttachments;
    private List<EntityBase> removedAttachments;
    /**
     * Taken from the target AbsFlowDetailsFragment in onCreate; it feeds mention suggestions in
     * the title and supplies the user list that getMentionedUserIds matches against.
     */
    private MentionedPeopleAdapter mentionedPeopleAdapter;

    /**
     * Passing 0 takes the empty branch of setRemindOn, which blanks the text and nulls the tag, so
     * a later Done saves 0.
     */
    private void clearRemindOn() {
        setRemindOn(0L);
    }

    private void clearDueDate() {
        setDueDate(0L);
    }

    /**
     * Deletion reaches the presenter only after the user confirms; cancelling does nothing.
     */
    private void confirmDelete() {
        Log.i(TAG, "clickOnDelete");
        MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(), null, ApplicationDelegate.getString(R.string.Do_you_want_to_delete_the_to_do_item), R.string.Delete, new MXAlertDialog.OnConfirmDialogListener() {
            @Override
            public void onConfirmed() {
                if (mPresenter != null) {
                    mPresenter.delete();
                }
            }

            @Override
            public void onCancelled() {
            }
        });
    }

    /**
     * Move and copy both go through copyOrMoveTo and differ only in the flag: true here for a
     * move, false in onCopyToClicked.
     */
    private void onMoveClicked() {
        Log.i(TAG, "clickOnMove");
        if (mPresenter != null) {
            mPresenter.copyOrMoveTo(true);
        }
    }

    private void onCopyToClicked() {
        Log.i(TAG, "clickOnCopyTo");
        if (mPresenter != null) {
            mPresenter.copyOrMoveTo(false);
        }
    }

    /**
     * Opens the assignee chooser with the to-do, object and binder ids; request code 100 routes
     * its result to the matching case in onActivityResult.
     */
    private void onAssigneeClicked() {
        Log.i(TAG, "clickOnAssignee");
        BinderTodo todo = getTodo();
        if (todo != null) {
            Bundle arguments = new Bundle();
            arguments.putString("todo_id", todo.getId());
            arguments.putString("todo_object_id", todo.getObjectId());
            arguments.putString("binder_id", todo.getBinderId());

            UIDevice.showAdaptiveUIForResult(getActivity(), this, 100, Navigator.getActivity(8), SelectAssigneeFragment.class.getName(), arguments);
        } else {
            Log.w(TAG, "clickOnAssignee: no to-do object!");
        }
    }

    /**
     * Commits everything edited on this screen in one pass and then closes; without write
     * permission it only shows an alert naming the binder, and with no presenter it does nothing.
     */
    private void onDoneClicked() {
        Log.i(TAG, "clickOnDone");
        if (mPresenter != null) {
            if (mPresenter.canWrite()) {

                if (mPresenter != null) {
                    String title = titleText.getText().toString();
                    mPresenter.save(title, getMentionedUserIds(title),
                            descriptionText.getText().toString());
                    mPresenter.savePriority(prioritySwitch.isChecked());
                    // The tags hold the pending dates as Long; a null tag, as left by a cleared or
                    // never-set date, is saved as 0.
                    mPresenter.saveDueDate(dueDateText.getTag() != null ? (Long) dueDateText.getTag() : 0);
                    mPresenter.saveRemindOn(remindOnText.getTag() != null ? (Long) remindOnText.getTag() : 0);
                    if (assigneeText != null) {
                        // The tag holds the chosen UserObject, or null after the chooser returned
                        // OK with no data.
                        mPresenter.saveAssignee((UserObject) assigneeText.getTag());
                    }

                    // Only non-empty change lists are sent, and each is cleared once handed over,
                    // so a second Done would send no attachment changes.
                    if (addedAttachments != null && !addedAttachments.isEmpty()) {
                        mPresenter.addAttachments(addedAttachments);
                        addedAttachments.clear();
                    }

                    if (removedAttachments != null && !removedAttachments.isEmpty()) {
                        mPresenter.removeAttachments(removedAttachments);
                        removedAttachments.clear();
                    }
                }
                onClose();

            } else {
                MXAlertDialog.showAlert(getActivity(), getString(R.string.You_do_not_have_required_privileges_to_change_copy_or_share_the_binder, mPresenter.getBinderName()), null);
            }
        }
    }

    private void onAttachmentsClicked() {
        Log.i(TAG, "clickOnAttachments");
        if (getTodo() != null) {
            // Push attachments UI
            Fragment fragment = new TodoAttachmentsFragment();
            fragment.setTargetFragment(this, 256);

            Bundle args = new Bundle();
            BinderTodoVO vo = new BinderTodoVO();
            vo.copyFrom(getTodo());
            args.putParcelable("arg_base_object", Parcels.wrap(vo));
            UIDevice.pushFragment(getActivity(),
                    fragment,
                    args,
                    true,
                    TodoAttachmentsFragment.TAG);
        }
    }

    /**
     * Rebuilds the entity this editor works on from the arguments: the type code picks the class
     * (10 comment, 20 page, 70 file, 40 to-do), and only the object id and item id are copied from
     * the VO. Returns null when there are no arguments or no VO.
     */
    private EntityBase getBaseObject() {
        if (getArguments() == null) {
            return null;
        }
        EntityBase obj = null;
        EntityVO vo = Parcels.unwrap(getArguments().getParcelable("arg_base_object"));
        int type = getArguments().getInt("arg_base_object_type");
        if (vo != null) {
            if (type == 10) {
                obj = new BinderComment();
            } else if (type == 20) {
                obj = new BinderPage();
            } else if (type == 70) {
                obj = new BinderFile();
            } else if (type == 40) {
                obj = new BinderTodo();
            }
            obj.setObjectId(vo.getObjectId());
            obj.setId(vo.getItemId());
        }
        return obj;
    }

    /**
     * The to-do comes from the presenter, so this returns null until onCreate has created it.
     */
    private BinderTodo getTodo() {
        if (mPresenter != null) {
            return mPresenter.getTodo();
        } else {
            return null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The target fragment must be an AbsFlowDetailsFragment, because its mention adapter is
        // taken here before the views that use it are built.
        AbsFlowDetailsFragment flowDetailsFragment = ((AbsFlowDetailsFragment)getTargetFragment());
        mentionedPeopleAdapter = flowDetailsFragment.getMentionedPeopleAdapter();
        mPresenter = new TodoFlowEditorPresenterImpl();
        mPresenter.initialize(getBaseObject());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_todo_flow_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleText = (AutoMentionedTextView) view.findViewById(R.id.et_todo_title);
        titleText.setAdapter(mentionedPeopleAdapter);
        // Typing in the title filters the shared mention adapter by the text the view passes to
        // onPerformFiltering.
        titleText.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onPerformFiltering(CharSequence charSequence) {
                if (mentionedPeopleAdapter != null)
                    mentionedPeopleAdapter.setFilterString(charSequence.toString());
            }
        });
        descriptionText = (EditText) view.findViewById(R.id.et_todo_des);
        dueDateLayout = (RelativeLayout) view.findViewById(R.id.layout_due_date);
        dueDateLayout.setOnClickListener(this);
        dueDateLayout.setVisibility(View.VISIBLE);
        dueDateLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                PopupMenu popupMenu = new PopupMenu(getContext(), dueDateLayout);
                popupMenu.getMenu().add(R.string.Remove);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        return true;
                    }
                });
                popupMenu.show();
                return true;
            }
        });
        dueDateLayout.setLongClickable(false);

        dueDateText = (TextView) view.findViewById(R.id.tv_due_date);

        prioritySwitch = (BrandingSwitch) view.findViewById(R.id.swt_priority);
        prioritySwitch.setOnClickListener(this);

        assignLayout = view.findViewById(R.id.layout_assign);
        assignLayout.setOnClickListener(this);

        assigneeText = (TextView) view.findViewById(R.id.tv_assignee);
        // The assignee tag starts as the to-do's current assignee, so Done saves it unchanged if
        // no new one is chosen.
        BinderTodo todo = getTodo();
        if (todo != null) {
            assigneeText.setTag(todo.getAssignee());
        } else {
            assigneeText.setTag(null);
        }

        remindLayout = (RelativeLayout) view.findViewById(R.id.layout_remind_me);
        remindLayout.setOnClickListener(this);

        remindOnText = (TextView) view.findViewById(R.id.tv_remind_me);

        attachmentLayout = (RelativeLayout) view.findViewById(R.id.layout_attachment);
        attachmentLayout.setOnClickListener(this);

        attachmentCountText = (TextView) view.findViewById(R.id.tv_attachments_count);

        copyToView = view.findViewById(R.id.tv_copy_to);
        copyToView.setOnClickListener(this);

        moveView = view.findViewById(R.id.tv_move);
        moveView.setOnClickListener(this);

        deleteView = view.findViewById(R.id.tv_delete);
        deleteView.setOnClickListener(this);

        // Add custom button click listener
        if (getActivity() != null) {
            FragmentManager fm = getActivity().getFragmentManager();
            if (fm != null) {
                // A picker restored by the activity's fragment manager is found by its tag and
                // pointed at this fragment again, so its custom button still clears the matching
                // date.
                TodoDatePickerDialog datePickerDlg = (TodoDatePickerDialog) fm.findFragmentByTag(REMIND_DATE_PICKER_DLG);
                if (datePickerDlg != null)
                    datePickerDlg.setOnCustomButtonListener(this);
                datePickerDlg = (TodoDatePickerDialog) fm.findFragmentByTag(DUE_DATE_PICKER_DLG);
                if (datePickerDlg != null)
                    datePickerDlg.setOnCustomButtonListener(this);
            }
        }

        if (mPresenter != null) {
            // Called after every view field is bound; the setters below skip their work while
            // their view is still null.
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UIDevice.hideSoftKeyboard(getActivity());
    }

    @Override
    public void onCustomButtonClick(String tag, View v) {
        if (REMIND_DATE_PICKER_DLG.equals(tag)) {
            clearRemindOn();
        } else if (DUE_DATE_PICKER_DLG.equals(tag)) {
            clearDueDate();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: btn_right_text saves and closes through onDoneClicked,
        // btn_left_text closes without saving, and the other ids open pickers or choosers, or
        // start copy, move and delete.
        int viewId = v.getId();
        if (R.id.btn_right_text == viewId) {
            onDoneClicked();

        } else if (R.id.btn_left_text == viewId) {
            onClose();

        } else if (R.id.layout_due_date == viewId) {
            taskDueDateClicked();

        } else if (R.id.layout_remind_me == viewId) {
            taskReminderClicked();

        } else if (R.id.layout_attachment == viewId) {
            onAttachmentsClicked();

        } else if (viewId == R.id.layout_assign) {
            onAssigneeClicked();

        } else if (viewId == R.id.tv_copy_to) {
            onCopyToClicked();

        } else if (viewId == R.id.tv_move) {
            onMoveClicked();

        } else if (viewId == R.id.tv_delete) {
            confirmDelete();

        }
    }

    @Override
    public void onTodoAttachmentsChanged(final List<EntityBase> allItems, final List<EntityBase> addItems, final List<EntityBase> removeItems) {
        if (allItems != null) {
            setTotalAttachmentCount(allItems.size());
        }
        addedAttachments = addItems;
        removedAttachments = removeItems;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Result of the assignee chooser opened with request code 100.
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // The chosen person comes back as a wrapped BinderMemberVO or
                        // TeamMemberVO; any other type leaves the assignee as it was. The tag is
                        // updated for Done, and the presenter is told at once.
                        Object obj = Parcels.unwrap(data.getParcelableExtra("vo"));
                        if (obj instanceof BinderMemberVO) {
                            BinderMember user;
                            user = ((BinderMemberVO) obj).toBinderMember();
                            if (assigneeText != null) {
                                assigneeText.setTag(user);
                            }
                            if (mPresenter != null) {
                                mPresenter.selectAssignee(user);
                            }
                        } else if (obj instanceof TeamMemberVO) {
                            TeamMember user;
                            user = ((TeamMemberVO) obj).toTeamMember();
                            if (assigneeText != null) {
                                assigneeText.setTag(user);
                            }
                            if (mPresenter != null) {
                                mPresenter.selectAssignee(user);
                            }
                        }
                    } else {
                        // An OK result without data clears the assignee: the tag becomes null, so
                        // Done saves null, and the shown name becomes empty.
                        if (assigneeText != null) {
                            assigneeText.setTag(null);
                        }
                        setAssigneeName("");
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean toolBarEnabled) {
        // Shows Cancel and Done as the left and right action bar buttons; the title is Edit_x with
        // To_Do_ inserted.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.showLeftButtonAsNormal(R.string.Cancel);
                actionBar.showRightButtonAsNormal(R.string.Done);

                actionBar.setRightImageButtonPadding(UIDevice.dip2px(getContext(), 10));
                actionBar.setTitle(getString(R.string.Edit_x, getString(R.string.To_Do_)));
            }
        };
    }

    @Override
    public void setTitle(String title) {
        Log.i(TAG, "setTitle: title={}", title);
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    @Override
    public void setDescription(String description) {
        if (descriptionText != null) {
            descriptionText.setText(description);
        }
    }

    @Override
    public void setDueDate(long timestamp) {
        if (dueDateText != null) {
            if (timestamp > 0) {
                String dateText = AndroidUtils.formatDueDate(timestamp);
                dueDateText.setText(dateText);
                dueDateText.setTag(timestamp);
            } else {
                dueDateText.setText("");
                dueDateText.setTag(null);
            }
        }
    }

    @Override
    public void setMarked(boolean marked) {
        if (prioritySwitch != null) {
            prioritySwitch.setChecked(marked);
        }
    }

    @Override
    public void setAssigneeName(String userName) {
        Log.i(TAG, "setAssigneeName: name={}", userName);
        if (assigneeText != null) {
            assigneeText.setText(userName);
        }
    }

    @Override
    public void setRemindOn(long timestamp) {
        if (remindOnText != null) {
            if (timestamp > 0) {
                String dateText = AndroidUtils.formatRemindDate(timestamp);
                remindOnText.setText(dateText);
                remindOnText.setTag(timestamp);
            } else {
                remindOnText.setText("");
                remindOnText.setTag(null);
            }
        }
    }

    @Override
    public void setTotalAttachmentCount(int count) {
        Log.i(TAG, "setTotalAttachmentCount: count={}", count);
        if (attachmentCountText != null) {
            attachmentCountText.setText(String.valueOf(count));
        }
    }

    @Override
    public void showCopySuccessMessage() {
        Toast.makeText(getActivity(), R.string.Forwarded_successfully, Toast.LENGTH_LONG).show();
    }

    @Override
    public void selectTargetBinder(boolean isMove) {
        Bundle args = new Bundle();
        args.putInt("action_id", 180);
        args.putInt("arg_start_from_tag", 3);
        if (!isMove) {
            args.putBoolean("show_current_binder", true);
        } else {
            args.putBoolean("show_current_binder", false);
        }
        BinderTodo todo = getTodo();
        if (todo != null) {
            args.putString("sourceBoardId", todo.getBinderId());
        }
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), ForwardBinderFragment.class, args);
    }

    @Override
    public void showMoveSuccessMessage() {
        Toast.makeText(getActivity(), R.string.Move_successfully, Toast.LENGTH_LONG).show();
    }

    @Override
    public void closeView() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void enableEditing(boolean enabled) {
        if (titleText != null) {
            titleText.setEnabled(enabled);
        }
        if (descriptionText != null) {
            descriptionText.setEnabled(enabled);
        }
        if (prioritySwitch != null) {
            prioritySwitch.setEnabled(enabled);
        }
        if (dueDateLayout != null) {
            dueDateLayout.setEnabled(enabled);
        }
        if (assignLayout != null) {
            assignLayout.setEnabled(enabled);
        }
        if (remindLayout != null) {
            remindLayout.setEnabled(enabled);
        }
        if (attachmentLayout != null) {
            attachmentLayout.setEnabled(enabled);
        }
    }

    @Override
    public void updateViewsAfterRoleChange(boolean member, boolean binderWritable) {
        enableEditing(member && binderWritable);
        if (moveView != null) {
            moveView.setVisibility(binderWritable ? View.VISIBLE : View.GONE);
        }
        if (deleteView != null) {
            deleteView.setVisibility(binderWritable ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Pops this fragment; closeView instead tears down the adaptive UI through UIDevice.
     */
    protected void onClose() {
        UIDevice.popFragment(getActivity());
    }


    /**
     * Opens the due-date picker seeded from the pending tag if it is set, otherwise from the
     * to-do's saved due date, otherwise from now. The showCustomButton argument is only set when
     * that value is above 0, and the custom button's click clears the due date through
     * onCustomButtonClick.
     */
    public void taskDueDateClicked() {
        // show date picker
        TodoDatePickerDialog datePickerDlg = new TodoDatePickerDialog();
        Calendar calendar = Calendar.getInstance();
        BinderTodo todo = getTodo();
        if (todo != null) {
            long milliseconds = todo.getDueDate();
            if (dueDateText != null && dueDateText.getTag() != null) {
                milliseconds = (Long) dueDateText.getTag();
            }
            if (milliseconds > 0) {
                calendar.setTimeInMillis(milliseconds);
                Bundle bundle = new Bundle();
                bundle.putBoolean("showCustomButton", true);
                datePickerDlg.setArguments(bundle);
            }
        }
        datePickerDlg.setOnCustomButtonListener(this);
        datePickerDlg.initialize(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // Only the day changes; the calendar keeps the hour and minute it was seeded with,
                // so a due date at 14:30 moved to another day stays at 14:30.
                calendar.set(year, monthOfYear, dayOfMonth);
                if (dueDateText != null) {
                    long timestamp = calendar.getTimeInMillis();
                    dueDateText.setTag(timestamp);
                    setDueDate(timestamp);
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

        // The current date and time become the minimum, so earlier days cannot be picked.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        datePickerDlg.setMinDate(cal);
        datePickerDlg.show(getActivity().getFragmentManager(), DUE_DATE_PICKER_DLG);
    }

    public void taskReminderClicked() {
        // Seeds the picker the same way as taskDueDateClicked but from the reminder; the picked
        // day goes to ReminderDateSetListener, which shares this calendar and then asks for a
        // time.
        TodoDatePickerDialog datePickerDlg = new TodoDatePickerDialog();
        Calendar calendar = Calendar.getInstance();
        BinderTodo todo = getTodo();
        if (todo != null) {
            long milliseconds = todo.getReminderTime();
            if (remindOnText != null && remindOnText.getTag() != null) {
                milliseconds = (Long) remindOnText.getTag();
            }
            if (milliseconds > 0) {
                calendar.setTimeInMillis(milliseconds);
                Bundle bundle = new Bundle();
                bundle.putBoolean("showCustomButton", true);
                datePickerDlg.setArguments(bundle);
            }
        }
        datePickerDlg.setOnCustomButtonListener(this);
        datePickerDlg.initialize(new ReminderDateSetListener(this, calendar),
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        datePickerDlg.setMinDate(cal);
        datePickerDlg.show(getActivity().getFragmentManager(), REMIND_DATE_PICKER_DLG);
    }

    /**
     * Resolves mentions in msg against the adapter's original values; it relies on the adapter
     * taken in onCreate.
     */
    public List<String> getMentionedUserIds(String msg) {
        return MentionedPeopleUtil.getMentionedUserIds(msg, mentionedPeopleAdapter.getOriginalValues());
    }
}
