package com.belrazo.sdk.chat.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;

/**
 * A to-do (or a flow that is one) of a chat; its values are the model's live ones.
 */
public class TodoImpl implements Todo {
    private final AbsTodo todo;

    public TodoImpl(AbsTodo todo) {
        this.todo = todo;
    }

    public AbsTodo getAbsTodo() {
        return todo;
    }

    /** The model's to-do: the flow's own to-do for a flow, else null when it has none. */
    BinderTodo getBinderTodo() {
        // A flow hands back its own to-do, which may be null; any other AbsTodo is cast to
        // BinderTodo.
        return todo instanceof BinderFlow ? ((BinderFlow) todo).getTodo() : (BinderTodo) todo;
    }

    private static User user(BinderMember member) {
        // A missing member yields null rather than a UserImpl that wraps null.
        return member == null ? null : new UserImpl(member);
    }

    @Override
    public User getCreator() {
        BinderTodo binderTodo = getBinderTodo();
        // Only the BinderTodo carries a creator, so a flow without a to-do reports no creator.
        return binderTodo == null ? null : user(binderTodo.getCreator());
    }

    @Override
    public User getAssignee() {
        return user(todo.getAssignee());
    }

    @Override
    public String getTitle() {
        return todo.getName();
    }

    @Override
    public long getDueTime() {
        return todo.getDueDate();
    }

    @Override
    public long getCreatedTime() {
        return todo.getCreatedTime();
    }

    @Override
    public Chat getChat() {
        // Each call builds a new ChatImpl from a reference to the binder by id; nothing is cached
        // here.
        return new ChatImpl(UserBinder.of(todo.getBinderId()));
    }

    @Override
    public boolean isFlagged() {
        return todo.isMarked();
    }

    @Override
    public boolean isCompleted() {
        return todo.isCompleted();
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hashCode both delegate to the model object, so two wrappers over equal
        // model to-dos are equal and hash alike.
        return o instanceof TodoImpl && todo.equals(((TodoImpl) o).todo);
    }

    @Override
    public int hashCode() {
        return todo.hashCode();
    }

    @Override
    public String toString() {
        return "Todo{" + todo + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The to-do's reference: whether it is a flow, its object id and its item id. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 1 for a flow and 0 otherwise, then the object id, then the item id;
        // createFromParcel must read in exactly this order.
        dest.writeInt(todo instanceof BinderFlow ? 1 : 0);
        dest.writeString(todo.getObjectId());
        dest.writeString(todo.getId());
    }

    public static final Parcelable.Creator<Todo> CREATOR = new Parcelable.Creator<Todo>() {
        @Override
        public Todo createFromParcel(Parcel in) {
            // The flag picks the class of the rebuilt reference. Reading objectId into a local
            // first keeps it ahead of the item id read inside the argument list.
            Class<? extends AbsTodo> type = in.readInt() == 1 ? BinderFlow.class : BinderTodo.class;
            String objectId = in.readString();
            return new TodoImpl(EntityBase.ref(objectId, in.readString(), type));
        }

        @Override
        public Todo[] newArray(int size) {
            return new Todo[size];
        }
    };
}
