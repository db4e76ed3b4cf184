/*
 * Binds a flow's detail header: the owner sets the flow, base object, write permission and display
 * choices through the setters, then onBindViewHolder copies them into the views. It calls the
 * subclass's bindBaseObject when a base object is set. User input leaves only through
 * OnItemClickListener: taps arrive through onClick, Done on the name and note fields through
 * editor listeners, and the to-do switch through onSwitchCheckedChange. The shared mNeedAlert flag
 * separates the user's switch changes from those made by setSwitchCheck. Any view lookup may be
 * null, so layouts without some views still bind.
 */
package com.belrazo.binder.ui.flow;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.binder.ui.widget.BaseViewHolder;
import com.belrazo.sdk.R;

/**
 * The header of a flow's detail list (position 0): the chat's name, the item the flow is about
 * (bound by the subclass) and the flow's to-do: its switch, name, note, completion, flag, dates,
 * assignee, checklist and attachments. A long press on it opens the base object's menu.
 */
public abstract class BaseFlowDetailsViewHolder extends BaseViewHolder implements View.OnClickListener {

    /** What the user does in the header. */
    public interface OnItemClickListener {
        /**
         * Receives the checkbox's new state after the tap.
         */
        void onCompleteTodo(boolean complete);

        void onSetPriority();

        /**
         * Receives the untrimmed name, never a blank one.
         */
        void onUpdateTodoName(String name);

        void onUpdateTodoDes(String des);

        void onDeleteAttachment(EntityBase item);

        void onSetAssignee();

        void onSetReminderDate();

        void onChecklistClick();

        void onSetDueDate();

        /**
         * Receives the typed name when the flow exists but is not yet a to-do.
         */
        void onMakeTodo(String content);

        void onCloseTodo();

        void onAttachmentItemClick();

        void onBinderClick(View view);

        void onClose();
    }

    /** True while a change of the to-do switch comes from the code rather than from a touch. */
    public boolean mNeedAlert = true;
    public EditText mTaskNameEd;
    public View mFlowTodoDetailLayout;

    protected final Context mContext;
    protected final OnItemClickListener mListener;
    protected BinderFlow mFlow;
    protected EntityBase mBaseObject;
    /**
     * Gates the editing taps in onClick; updateViewsAfterRoleChange also enables or disables the
     * editable views by it.
     */
    protected boolean mCanWrite;
    protected Activity mActivity;
    /**
     * Before any setter runs, the header hides the binder name and shows the base object.
     */
    protected boolean mShownBinderName;
    protected boolean mShownBaseObject = true;

    private final TextView binderName;
    private final View baseObjectLayout;
    private final View todoSwitchLayout;
    private final CompoundButton todoSwitch;
    private final CheckBox completed;
    private final View flag;
    private final EditText description;
    private final TextView dueDate;
    private final TextView remindMe;
    private final TextView assignee;
    private final TextView checklist;
    private final TextView attachments;

    /**
     * Views are looked up once; each may be null, and every later use checks for that.
     */
    public BaseFlowDetailsViewHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView);
        mContext = context;
        mListener = listener;
        binderName = (TextView) itemView.findViewById(R.id.tv_flow_binder_name);
        baseObjectLayout = itemView.findViewById(R.id.layout_flow_base_object);
        todoSwitchLayout = itemView.findViewById(R.id.layout_flow_todo_switch);
        todoSwitch = (CompoundButton) itemView.findViewById(R.id.swt_flow_todo);
        mFlowTodoDetailLayout = itemView.findViewById(R.id.layout_flow_todo_detail);
        completed = (CheckBox) itemView.findViewById(R.id.chk_flow_todo_completed);
        mTaskNameEd = (EditText) itemView.findViewById(R.id.et_todo_title);
        flag = itemView.findViewById(R.id.iv_flow_todo_flag);
        description = (EditText) itemView.findViewById(R.id.et_todo_des);
        dueDate = (TextView) itemView.findViewById(R.id.tv_due_date);
        remindMe = (TextView) itemView.findViewById(R.id.tv_remind_me);
        assignee = (TextView) itemView.findViewById(R.id.tv_assignee);
        checklist = (TextView) itemView.findViewById(R.id.tv_flow_checklist);
        attachments = (TextView) itemView.findViewById(R.id.tv_attachments_count);
        // One listener serves all eight tappable views, and onClick tells them apart by id.
        for (View v : new View[]{binderName, completed, flag, dueDate, remindMe, assignee, checklist, attachments}) {
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
        if (todoSwitch != null) {
            // A touch marks the coming checked change as the user's; returning false lets the
            // switch still handle the touch and toggle.
            todoSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mNeedAlert = false;
                    return false;
                }
            });
            todoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The flag is reset before forwarding, so a later programmatic setChecked is
                    // not taken for a user change.
                    if (!mNeedAlert) {
                        mNeedAlert = true;
                        onSwitchCheckedChange(buttonView, isChecked);
                    }
                }
            });
        }
        if (mTaskNameEd != null) {
            mTaskNameEd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only Done is handled; other actions, or a missing listener, fall back to the
                    // default handling.
                    if (actionId != EditorInfo.IME_ACTION_DONE || mListener == null) {
                        return false;
                    }
                    String name = v.getText().toString();
                    // A blank or whitespace-only name is consumed without a callback, so nothing
                    // is saved.
                    if (TextUtils.isEmpty(name.trim())) {
                        return true;
                    }
                    // With no flow, or a flow already marked as a to-do, the text renames it;
                    // otherwise it turns the flow into a to-do.
                    if (mFlow == null || mFlow.hasTodoFlag()) {
                        mListener.onUpdateTodoName(name);
                    } else {
                        mListener.onMakeTodo(name);
                    }
                    return true;
                }
            });
        }
        if (description != null) {
            description.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId != EditorInfo.IME_ACTION_DONE || mListener == null) {
                        return false;
                    }
                    mListener.onUpdateTodoDes(v.getText().toString());
                    return true;
                }
            });
        }
    }

    public void setFlow(BinderFlow flow) {
        mFlow = flow;
    }

    public void setBaseObject(EntityBase baseObject) {
        mBaseObject = baseObject;
    }

    public void setCanWrite(boolean canWrite) {
        mCanWrite = canWrite;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setShownBinderName(boolean shown) {
        mShownBinderName = shown;
    }

    public void setShownBaseObject(boolean shown) {
        mShownBaseObject = shown;
    }

    public void setMentionedPeopleAdapter(MentionedPeopleAdapter adapter) {
        // Only an AutoMentionedTextView name field takes the mention suggestions; a plain EditText
        // ignores the adapter.
        if (mTaskNameEd instanceof AutoMentionedTextView) {
            ((AutoMentionedTextView) mTaskNameEd).setAdapter(adapter);
        }
    }

    /** Checks the to-do switch without it counting as the user's change. */
    public void setSwitchCheck(boolean checked) {
        if (todoSwitch != null) {
            // The flag is set before setChecked so the resulting change event is dropped, even if
            // an earlier touch left the flag false.
            mNeedAlert = true;
            todoSwitch.setChecked(checked);
        }
        if (mFlowTodoDetailLayout != null) {
            mFlowTodoDetailLayout.setVisibility(checked ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hides both the switch row and the details; a later bind of a to-do flow shows the details
     * again but not the switch row.
     */
    public void hideTodoOption() {
        if (todoSwitchLayout != null) {
            todoSwitchLayout.setVisibility(View.GONE);
        }
        if (mFlowTodoDetailLayout != null) {
            mFlowTodoDetailLayout.setVisibility(View.GONE);
        }
    }

    public void updateViewsAfterRoleChange(boolean write) {
        mCanWrite = write;
        // The checklist, attachments and binder name stay enabled, matching onClick, which handles
        // them without write access.
        for (View v : new View[]{todoSwitch, completed, mTaskNameEd, flag, description, dueDate, remindMe, assignee}) {
            if (v != null) {
                v.setEnabled(write);
            }
        }
    }

    /** The user turned the to-do switch; the subclass passes it on. */
    protected void onSwitchCheckedChange(CompoundButton buttonView, boolean isChecked) {
    }

    /** Shows the item the flow is about. */
    protected abstract void bindBaseObject();

    /** The to-do whose fields the header shows: the flow when it is one, else none. */
    protected AbsTodo getTodo() {
        return mFlow != null && mFlow.hasTodoFlag() ? mFlow : null;
    }

    @Override
    public void onBindViewHolder(int position) {
        if (binderName != null) {
            binderName.setVisibility(mShownBinderName ? View.VISIBLE : View.GONE);
            if (mFlow != null && mShownBinderName) {
                // The name is read from a new BinderObject that holds only the flow's binder id.
                BinderObject binder = new BinderObject();
                binder.setObjectId(mFlow.getBinderId());
                binderName.setText(binder.getName());
            }
        }
        if (baseObjectLayout != null) {
            baseObjectLayout.setVisibility(mShownBaseObject ? View.VISIBLE : View.GONE);
        }
        // bindBaseObject runs only when a base object is set, so it can rely on one from this
        // call.
        if (mBaseObject != null) {
            bindBaseObject();
        }
        AbsTodo todo = getTodo();
        // Without a to-do or a details layout, none of the fields below are bound, and the views
        // keep whatever they showed before.
        if (todo == null || mFlowTodoDetailLayout == null) {
            return;
        }
        // Checks the switch without forwarding the change and shows the details; a switch that is
        // already checked is left alone.
        if (todoSwitch != null && !todoSwitch.isChecked()) {
            setSwitchCheck(true);
        }
        mFlowTodoDetailLayout.setVisibility(View.VISIBLE);
        if (completed != null) {
            completed.setChecked(todo.isCompleted());
        }
        // A focused field is not overwritten, so a rebind while the user types keeps the edit.
        if (mTaskNameEd != null && !mTaskNameEd.hasFocus()) {
            mTaskNameEd.setText(todo.getName());
        }
        if (flag != null) {
            flag.setActivated(todo.isMarked());
        }
        if (description != null && !description.hasFocus()) {
            description.setText(todo.getNote());
        }
        if (dueDate != null) {
            // A zero or negative date means none and shows empty text; the same holds for the
            // reminder time below.
            dueDate.setText(todo.getDueDate() > 0 ? AndroidUtils.formatDueDate(todo.getDueDate()) : "");
        }
        if (remindMe != null) {
            remindMe.setText(todo.getReminderTime() > 0 ? AndroidUtils.formatRemindDate(todo.getReminderTime()) : "");
        }
        if (assignee != null) {
            BinderMember member = todo.getAssignee();
            assignee.setText(member == null ? "" : UserNameUtil.getActorFullName(member));
        }
        if (checklist != null) {
            // The checklist is shown only when there is a flow, with its checklist count as the
            // text.
            checklist.setVisibility(mFlow != null ? View.VISIBLE : View.GONE);
            checklist.setText(mFlow != null ? String.valueOf(mFlow.getChecklistCount()) : "");
        }
        if (attachments != null) {
            // The count is the number of the to-do's references; for example, three references
            // show 3.
            attachments.setText(String.valueOf(todo.getReferences().size()));
        }
    }

    /**
     * Row taps do nothing; the header handles its own taps through onClick.
     */
    @Override
    public void onItemClick(View view, int position) {
    }

    @Override
    public void onClick(View v) {
        // With no listener, every tap is ignored.
        if (mListener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_flow_binder_name) {
            mListener.onBinderClick(v);
        } else if (id == R.id.tv_attachments_count) {
            mListener.onAttachmentItemClick();
        } else if (id == R.id.tv_flow_checklist) {
            mListener.onChecklistClick();
        } else if (!mCanWrite) {
            // Binder name, attachments and checklist taps are handled above without write access;
            // the editing taps below are dropped unless mCanWrite is true.
            return;
        } else if (id == R.id.chk_flow_todo_completed) {
            // A CheckBox toggles before its click listener runs, so this is the new completed
            // state.
            mListener.onCompleteTodo(((CheckBox) v).isChecked());
        } else if (id == R.id.iv_flow_todo_flag) {
            mListener.onSetPriority();
        } else if (id == R.id.tv_due_date) {
            mListener.onSetDueDate();
        } else if (id == R.id.tv_remind_me) {
            mListener.onSetReminderDate();
        } else if (id == R.id.tv_assignee) {
            mListener.onSetAssignee();
        }
    }
}
