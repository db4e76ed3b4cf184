/*
 * Lists a binder's to-dos from the core sorted by order number and then sequence, adds new ones at
 * the end of that order, and moves one by renumbering the to-dos from 1. init records the binder
 * and, when given a callback, subscribes to the binder's changes. A to-do change reaches that
 * callback only after subscribe has set mSubscribed; cleanup clears the flag and ends the
 * subscription. Writes first check through refused that the signed-in user may write to the
 * binder.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The binder's to-dos are its items of type "todo", in their "order_number" (then "sequence").
 * A new one posts feed 600 (added a to-do); the first user named in it who is a member is its assignee.
 */
public class BinderTodoListInteractorImpl extends InteractorBase implements BinderTodoListInteractor {
    /**
     * Feed type posted once createTodo has made its to-do.
     */
    static final int FEED_TODO_ADDED = 600;

    /**
     * Sorts ascending by order_number and breaks ties by sequence; e.g. (order 2, seq 5) comes
     * before (order 2, seq 7), and both come after (order 1, seq 9).
     */
    private static final Comparator<JsonResponseData> ORDER = new Comparator<JsonResponseData>() {
        @Override
        public int compare(JsonResponseData a, JsonResponseData b) {
            int byOrder = Long.compare(a.longValueWithKey("order_number"), b.longValueWithKey("order_number"));
            return byOrder != 0 ? byOrder : Long.compare(a.longValueWithKey("sequence"), b.longValueWithKey("sequence"));
        }
    };

    /**
     * Set by init; every other method reads and writes this binder, so init must run first.
     */
    private String mBinderId;
    private OnBinderTodoCallback mCallback;
    /**
     * Gates the change callback: false until subscribe runs, and false again after cleanup.
     */
    private boolean mSubscribed;

    @Override
    public void init(BinderObject binder, OnBinderTodoCallback callback) {
        mBinderId = binder.getObjectId();
        mCallback = callback;
        // A null callback drops any earlier subscription instead of making a new one, so later
        // changes go unheard.
        if (callback == null) {
            unsubscribe();
            return;
        }
        subscribe(mBinderId, new ItemChanges(mBinderId) {
            @Override
            void onItemChange(String event, String itemId, JsonResponseData item, JsonResponseData before) {
                // Items of other types, and any change before subscribe, are ignored.
                if (!mSubscribed || !"todo".equals(item.stringValueWithKey("type"))) {
                    return;
                }
                // The change is passed on as a new list built from what one gives for this single
                // item.
                List<AbsTodo> todos = new ArrayList<AbsTodo>(one(mBinderId, itemId, BinderTodo.class));
                if (CREATED.equals(event)) {
                    mCallback.onTodoListCreated(todos);
                } else if (UPDATED.equals(event)) {
                    mCallback.onTodoListUpdated(todos);
                } else {
                    // Reached for every event that is neither created nor updated.
                    mCallback.onTodoListDeleted(todos);
                }
            }
        });
    }

    @Override
    public void subscribe(Interactor.Callback<List<AbsTodo>> callback) {
        // The flag is set before the listing, so changes that arrive afterwards are forwarded.
        mSubscribed = true;
        retrieveAllTodoList(callback);
    }

    @Override
    public void retrieveAllTodoList(Interactor.Callback<List<AbsTodo>> callback) {
        List<AbsTodo> todos = new ArrayList<>();
        // Answers entity references built from each item's id in sorted order; a binder with no
        // to-dos answers an empty list.
        for (JsonResponseData todo : ordered(mBinderId)) {
            todos.add(EntityBase.ref(mBinderId, todo.stringValueWithKey("item_id"), BinderTodo.class));
        }
        done(callback, todos);
    }

    private static List<JsonResponseData> ordered(String binderId) {
        // The core's listing is copied into a new list, and only that copy is sorted.
        List<JsonResponseData> todos = new ArrayList<>(list(binderId, "type", "todo"));
        Collections.sort(todos, ORDER);
        return todos;
    }

    @Override
    public void createTodo(String name, String note, List<String> mentionedUserIds,
                           Interactor.Callback<BinderTodo> callback) {
        if (refused(mBinderId, callback)) {
            return;
        }
        // Tries each mentioned user in turn and stops at the first who has a member item in the
        // binder; the assignee is that member item's id, not the user id. A null or empty list, or
        // no member found, leaves the to-do unassigned.
        String assigneeId = null;
        for (int i = 0; mentionedUserIds != null && assigneeId == null && i < mentionedUserIds.size(); i++) {
            List<JsonResponseData> members = list(mBinderId, "type", "member", "user_id", mentionedUserIds.get(i));
            assigneeId = members.isEmpty() ? null : members.get(0).stringValueWithKey("item_id");
        }
        String id = newTodo(mBinderId, callback, "name", name, "note", note, "assignee_id", assigneeId);
        // newTodo has already told callback of any error and returned null, so then neither the
        // feed nor the success answer goes out.
        if (id != null) {
            postFeed(mBinderId, FEED_TODO_ADDED, "todo_id", id, "activity_todo_id", id);
            done(callback, EntityBase.ref(mBinderId, id, BinderTodo.class));
        }
    }

    /** Makes a to-do of binderId, last in the order, by the signed-in user; its id or null. */
    static String newTodo(String binderId, Interactor.Callback<?> callback, Object... props) {
        // Starting at 0 gives the first to-do of an empty binder order number 1 and sequence 1.
        long last = 0;
        long sequence = 0;
        for (JsonResponseData todo : list(binderId, "type", "todo")) {
            // Order number and sequence are each the maximum over all to-dos plus one, taken
            // separately; e.g. order numbers 1, 2, 3 with sequences 4, 9, 6 give order 4 and
            // sequence 10.
            last = Math.max(last, todo.longValueWithKey("order_number"));
            sequence = Math.max(sequence, todo.longValueWithKey("sequence"));
        }
        // The caller's pairs come first and the four pairs of own follow, so props must hold key,
        // value pairs.
        Object[] data = new Object[props.length + 8];
        System.arraycopy(props, 0, data, 0, props.length);
        Object[] own = {"order_number", last + 1, "sequence", sequence + 1, "created_time", System.currentTimeMillis(),
                "creator_id", ItemChanges.myMemberId(binderId)};
        System.arraycopy(own, 0, data, props.length, own.length);
        return create(binderId, "todo", callback, data);
    }

    @Override
    public void moveTodo(AbsTodo todo, AbsTodo next, Interactor.Callback<Void> callback) {
        if (refused(mBinderId, callback) || ItemChanges.missing(todo, callback)) {
            return;
        }
        List<String> order = new ArrayList<>();
        for (JsonResponseData item : ordered(mBinderId)) {
            order.add(item.stringValueWithKey("item_id"));
        }
        order.remove(todo.getId());
        int at = next == null ? -1 : order.indexOf(next.getId());
        order.add(at < 0 ? order.size() : at, todo.getId());
        // Numbers positions 1 to n and writes only items whose number differs; in the example D
        // goes from 4 to 2, B from 2 to 3, C from 3 to 4, and A keeps 1.
        for (int i = 0; i < order.size(); i++) {
            String id = order.get(i);
            if (read(mBinderId, id).longValueWithKey("order_number") != i + 1
                    && !update(mBinderId, id, callback, "order_number", i + 1)) {
                // A failed update has already told callback, so the method returns without done;
                // items renumbered before it keep their new numbers.
                return;
            }
        }
        done(callback, null);
    }

    @Override
    public void cleanup() {
        // Ends the binder subscription in the base class, then stops forwarding changes.
        super.cleanup();
        mSubscribed = false;
    }
}
