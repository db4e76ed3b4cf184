/*
 * Specialises the shared flow details screen for a to-do. onCreate resolves the to-do either from
 * a BinderTodoVO argument or from the loaded flow, gives it to the presenter and builds the
 * file-share helper. The presenter later calls onBinderDataReady with the loaded to-do, which
 * rebinds the header and refreshes the list. Context-menu picks on to-do comments and attachments
 * go through otherMenuHandler. A comment edit is started there and finished through sendEditText
 * and updateTodoComment, using mEditFeed as the marker of an edit in progress.
 */
package com.belrazo.binder.ui.flow.todo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.BaseFlowDetailsViewHolder;
import com.belrazo.binder.ui.flow.FlowShareFileHelper;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;

import org.parceler.Parcels;

/**
 * The details of a to-do ("BinderTodoVO"; or "BinderFlowVO", a flow about a to-do): its fields in
 * the header, its comments and activities below, and the input box for new comments.
 */
public class TodoDetailsFragment extends AbsFlowDetailsFragment<TodoDetailsPresenterImpl, BinderTodo, TodoDetailsFragment.TodoViewHolder>
        implements TodoDetailsView {
    public static final String TAG = TodoDetailsFragment.class.getSimpleName();

    /** The to-do's header: its fields, from the to-do itself. */
    static class TodoViewHolder extends BaseFlowDetailsViewHolder {
        TodoViewHolder(View itemView, TodoDetailsFragment fragment) {
            super(fragment.getContext(), itemView, fragment);
            hideTodoSwitch(itemView);
        }

        private static void hideTodoSwitch(View itemView) {
            itemView.findViewById(R.id.layout_flow_todo_switch).setVisibility(View.GONE);
        }

        @Override
        protected void bindBaseObject() {
        }

        @Override
        protected AbsTodo getTodo() {
            return (BinderTodo) mBaseObject;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The containsKey check means a screen opened from a flow leaves vo null and falls back to
        // mFlow's to-do. If neither is there, mBaseObject keeps its earlier value, which is what
        // the presenter receives.
        BinderTodoVO vo = getArguments().containsKey("BinderTodoVO")
                ? (BinderTodoVO) Parcels.unwrap(getArguments().getParcelable("BinderTodoVO")) : null;
        if (vo != null) {
            mBaseObject = EntityBase.ref(vo.getObjectId(), vo.getItemId(), BinderTodo.class);
        } else if (mFlow != null) {
            mBaseObject = mFlow.getTodo();
        }
        mPresenter.setBaseObject(mBaseObject);
        // Only an arg_start_from_tag value of 1 sets this flag; a missing key reads as 0.
        mPresenter.setFromMytodoList(getArguments().getInt("arg_start_from_tag") == 1);
        // The helper is built once, and only when a to-do is known, because it needs the to-do's
        // binder id.
        if (mShareHelper == null && mBaseObject != null) {
            mShareHelper = new FlowShareFileHelper(this, mPermissionHelper, this, this);
            mShareHelper.setBinderId(mBaseObject.getBinderId());
        }
    }

    /** Files can be attached to a to-do from its input box, unless the owner turned that off. */
    @Override
    protected boolean hasAddFile() {
        // Returns false until a presenter exists.
        return mPresenter != null && mPresenter.hasAddFile();
    }

    @Override
    protected TodoDetailsPresenterImpl getPresenter() {
        return new TodoDetailsPresenterImpl();
    }

    @Override
    protected TodoViewHolder createHeaderViewHolder() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.mx_flow_header_todo, null, false);
        return new TodoViewHolder(view, this);
    }

    @Override
    protected void onCreateBaseObjectContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    @Override
    public void onBinderDataReady(BinderTodo todo) {
        // A null to-do is ignored and the screen keeps its previous state. Otherwise the binder
        // object is rebuilt from the to-do's binder id. The header holder may not exist yet, which
        // is why it is checked. Write access is then re-evaluated before the list is redrawn.
        if (todo == null) {
            return;
        }
        mBaseObject = todo;
        mBinderObject = new BinderObject();
        mBinderObject.setObjectId(todo.getBinderId());
        if (mViewHolder != null) {
            mViewHolder.setBaseObject(todo);
            mViewHolder.setActivity(getActivity());
        }
        updateViewsAfterRoleChange(canWrite());
        updateUI();
    }

    @Override
    public void updateUI() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void closeView() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void setReminderDate(long reminderTime) {
        // The given time is not stored; the refresh redraws from mBaseObject.
        updateUI();
    }

    @Override
    public void selectTargetBinder(boolean isMove) {
        Bundle args = new Bundle();
        args.putInt("action_id", 180);
        args.putInt("arg_start_from_tag", 3);
        // The current binder is offered as a destination only for a copy, not for a move.
        args.putBoolean("show_current_binder", !isMove);
        args.putString("sourceBoardId", mBaseObject.getBinderId());
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), ForwardBinderFragment.class, args);
    }

    @Override
    public void showCopySuccessMessage() {
        Toast.makeText(getActivity(), R.string.Forwarded_successfully, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showMoveSuccessMessage() {
        Toast.makeText(getActivity(), R.string.Move_successfully, Toast.LENGTH_LONG).show();
    }

    @Override
    protected long getDueDate() {
        // Returns 0 while no to-do is loaded.
        return mBaseObject == null ? 0 : mBaseObject.getDueDate();
    }

    @Override
    protected long getReminderTime() {
        return mBaseObject.getReminderTime();
    }

    @Override
    protected boolean getPriority() {
        return mBaseObject.isMarked();
    }

    @Override
    public void onAttachmentItemClick() {
        TodoAttachmentsFragment fragment = new TodoAttachmentsFragment();
        fragment.setTargetFragment(this, 256);
        Bundle args = new Bundle();
        BinderTodoVO vo = new BinderTodoVO();
        // Only the to-do's ids need to travel, since the attachments screen rebuilds the to-do
        // from them.
        vo.copyFrom(mBaseObject);
        args.putParcelable("arg_base_object", Parcels.wrap(vo));
        UIDevice.pushFragment(getActivity(), fragment, args, true, TodoAttachmentsFragment.TAG);
    }

    /** Copy, edit and delete of a to-do comment, and delete of a to-do attachment. */
    @Override
    protected void otherMenuHandler(MenuItem item, DecoratedFeed feed) {
        // Read once for every menu case, although the attachment-delete case does not use it.
        BinderComment comment = feed.getOriginalFeed().getTodoComment();
        switch (item.getItemId()) {
            case MENU_ID_TODO_COMMENT_COPY:
                ClipboardUtil.copyToClipboard(getActivity(), BinderCommentUtil.getComment(comment));
                break;
            case MENU_ID_TODO_COMMENT_EDIT:
                // The edit state must be set before startEditMessage. mEditFeed is what
                // sendEditText later checks, and mType marks the edit as a to-do comment.
                mEditFeed = feed.getOriginalFeed();
                mEditComment = comment;
                mType = TYPE_EDIT_TODO_COMMENT;
                startEditMessage();
                break;
            case MENU_ID_TODO_COMMENT_DELETE:
                mPresenter.deleteTodoComment(feed.getOriginalFeed());
                break;
            case MENU_ID_TODO_ATTACHMENT_DELETE:
                mPresenter.deleteTodoAttachment(feed.getOriginalFeed().getTodoReference());
                break;
            default:
                break;
        }
    }

    @Override
    protected void sendEditText() {
        // Without an active edit (mEditFeed null), nothing is sent.
        if (mEditor != null && mEditFeed != null) {
            updateTodoComment(mEditor.getText().toString());
        }
    }

    /** The new text of the to-do comment being edited. */
    public void updateTodoComment(String text) {
        if (mPresenter != null) {
            mPresenter.updateTodoComment(mEditFeed, text, getMentionedUserIds(text));
        }
        // Cleared even when there is no presenter, so a later send is not taken as an edit.
        mEditFeed = null;
    }
}
