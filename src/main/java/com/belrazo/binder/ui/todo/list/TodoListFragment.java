package com.belrazo.binder.ui.todo.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpListFragment;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class TodoListFragment extends MvpListFragment<TodoListPresenter> implements TodoListView,
        View.OnClickListener, AdapterView.OnItemClickListener, TodoListAdapter.TaskActionListener, TextWatcher,
        PopupMenu.OnMenuItemClickListener {

    /**
     * Argument key read by isLazyLoading; when the key or the whole arguments bundle is missing,
     * lazy loading is on.
     */
    public static final String ARG_LAZY_LOADING = "lazy_loading_enabled";

    private static final String TAG = TodoListFragment.class.getSimpleName();
    private EditText searchEditText = null;

    /**
     * Handled in onActivityResult: a RESULT_OK result for this code finishes the hosting activity.
     */
    public static final int REQUEST_CODE_FOR_DELETE_FROM_MY_TODO = 256;

    private AbsTodo selectedTodo;
    private UserBinder userBinder;
    private RelativeLayout emptyView;


    /**
     * The index serves twice: onMenuItemClick matches it against a sort menu item's order, and
     * onClick uses it as the item's position in that menu, so both lookups depend on the menu
     * resource lining up with these values.
     */
    public enum SortType {
        PRIORITY(0), DUE_DATE(1), ALPHABETICALLY(2), ASSIGNEE(3), CUSTOMIZE(4);

        private int index;

        private SortType(int index) {
            this.index = index;
        }

        /**
         * Linear search over the constants; an index with no match, e.g. 7, falls back to
         * CUSTOMIZE instead of failing.
         */
        public static SortType getTypeByIndex(int index) {
            for (SortType type : SortType.values()) {
                if (type.index == index) {
                    return type;
                }
            }
            return SortType.CUSTOMIZE;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * CUSTOMIZE is the "no sort chosen" state: the sort popup then checks no item, and a drag
     * always switches back to it.
     */
    private SortType sortType = SortType.CUSTOMIZE;
    private TodoListAdapter adapter;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment;
     * notifyDataSetChanged posts its work there.
     */
    private Handler handler = new Handler();

    /**
     * Drops that don't move the item, or that arrive before the adapter exists, are ignored. If a
     * non-custom sort was active, the field is switched to CUSTOMIZE without calling
     * applySortType, and refreshShowingTasks rebuilds the adapter's contents from what it
     * currently shows before the item is moved.
     */
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to && adapter != null) {
                if (sortType != SortType.CUSTOMIZE) {
                    sortType = SortType.CUSTOMIZE;
                    refreshShowingTasks();
                    adapter.dragItem(from, to);
                } else {
                    adapter.dragItem(from, to);
                }
            }
        }
    };

    /**
     * Any argument bundle that lacks the key also yields true.
     */
    private boolean isLazyLoading() {
        if (getArguments() == null) {
            return true;
        }
        return getArguments().getBoolean(ARG_LAZY_LOADING, true);
    }

    /**
     * Before onCreate has built the adapter, only the field changes and the sort is not applied.
     */
    private void applySortType(SortType sortType) {
        this.sortType = sortType;
        if (adapter != null) {
            adapter.sortTask(sortType);
        }
    }

    /**
     * Attaching only when no adapter is set means repeated visibility callbacks don't reset the
     * list; the log text uses the visibility-callback names.
     */
    private void attachAdapter() {
        Log.d(TAG, "onVisible(), begin");
        if (getListAdapter() == null) {
            setListAdapter(adapter);
        }
        Log.d(TAG, "onVisible(), end");
    }

    /**
     * The adapter object and its data are kept, so a later attachAdapter shows the same list
     * again.
     */
    private void detachAdapter() {
        Log.d(TAG, "onInvisible(), begin");
        setListAdapter(null);
        Log.d(TAG, "onInvisible(), end");
    }

    /**
     * The tasks are copied into a fresh list before clear(), so they survive while the adapter is
     * emptied; the adapter then holds exactly what getAllShowingTasks returned, in that order.
     */
    private void refreshShowingTasks() {
        // let the adapter reset underlying data list
        List<AbsTodo> list = new ArrayList<>();
        list.addAll(adapter.getAllShowingTasks());

        adapter.clear();
        adapter.addAll(list);
    }

    @Override
    public void onTaskChecked(AbsTodo task, boolean checked) {
        mPresenter.completeTodo(task, checked);
    }

    @Override
    public void onTaskMarked(AbsTodo task, boolean marked) {
        mPresenter.flagTodo(task, marked);
    }

    /**
     * The adapter asks the fragment to scroll; setSelection jumps the list straight to that row.
     */
    @Override
    public void onScroll(int position) {
        getListView().setSelection(position);
    }

    @Override
    public void onTaskReorder(AbsTodo binderTodo, AbsTodo nextTask) {
        mPresenter.reorderTodo(binderTodo, nextTask);
    }


    /**
     * The adapter is built first so setReadOnly can be applied once the binder is known. Without a
     * binder the personal-list presenter is used and the adapter keeps its default writability;
     * with a binder the adapter is read-only unless the binder grants write access. initialize
     * also receives a null binder.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new TodoListAdapter(getActivity(), true, 0, this);
        adapter.setSupportReorder(true);

        userBinder = null;
        if (getArguments() != null && getArguments().getParcelable("UserBinderVO") != null) {
            userBinder = ((UserBinderVO) Parcels.unwrap(getArguments().getParcelable("UserBinderVO"))).toUserBinder();
        }

        if(userBinder == null) {
            mPresenter = new MyTodoListPresenterImpl();
        } else {
            mPresenter = new TodoListPresenterImpl();
            adapter.setReadOnly(!userBinder.canWrite());
        }
        mPresenter.initialize(userBinder);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_board_task_list, container, false);
        return mRootView;
    }

    /**
     * Keeps each drag on its own side of the adapter's divider row: the divider can't start a
     * drag, and the floating view is clamped so it can't cross it.
     */
    public class DragSortSectionController extends DragSortController {
        DragSortListView listView;
        /**
         * Starts at -1 and is filled in on the first onDragFloatView call.
         */
        private int floatViewHeight = -1;
        /**
         * Recorded in onCreateFloatView and read in onDragFloatView to decide which side of the
         * divider the drag belongs to.
         */
        private int draggedPosition;

        public DragSortSectionController(DragSortListView listview) {
            super(listview);
            listView = listview;
        }

        /**
         * Returns -1, meaning no drag, when the touch hits the divider row or lies at or past the
         * list's right edge; otherwise it returns the base class's handle hit position.
         */
        public int startDragPosition(MotionEvent ev) {
            int res = super.dragHandleHitPosition(ev);
            if (res == adapter.getDividerPos()) {
                return -1;
            }
            int width = listView.getWidth();
            int x = (int) ev.getX();
            if (x < width) {
                return res;
            }
            return -1;
        }

        /**
         * The position is recorded even when the adapter refuses the drag; returning null then
         * creates no float view.
         */
        public View onCreateFloatView(int position) {
            draggedPosition = position;
            if (!adapter.isCanDrag(position)) {
                return null;
            }
            return super.onCreateFloatView(position);
        }

        /**
         * Clamps the float view's y so it stays on the dragged item's side of the divider.
         * Example: the item is below the divider, whose bottom is at 300 with dividerHeight 2, so
         * y is raised to at least 302. If the item is above it, with divider top 300 and float
         * view height 80, y is held at or under 218. When the divider row is scrolled off screen
         * there is no clamp.
         */
        public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
            int firstPosition = listView.getFirstVisiblePosition();
            int dividerHeight = listView.getDividerHeight();

            if (floatViewHeight == -1) {
                floatViewHeight = floatView.getHeight();
            }

            // getChildAt takes a visible-child index, so the divider's adapter position is offset
            // by the first visible position; off-screen rows give null.
            View divider = listView.getChildAt(adapter.getDividerPos() - firstPosition);
            if (divider == null) {
                return;
            }

            // restrict floatView's y coord according to corresponding divider
            int posY = 0;
            if (draggedPosition > adapter.getDividerPos()) {
                posY = divider.getBottom() + dividerHeight;
                if (floatPoint.y < posY) {
                    floatPoint.y = posY;
                }
            } else {
                posY = divider.getTop() - dividerHeight - floatView.getHeight();
                if (floatPoint.y > posY) {
                    floatPoint.y = posY;
                }
            }
        }

        public void onDestroyFloatView(View floatView) {
            // do nothing
        }
    }

    /**
     * Builds the drag & drop controller for the list.
     */
    public DragSortController buildController(DragSortListView dslv) {
        // The row's main_relative_layout is the drag handle, and the float view is drawn with the
        // selected-cell colour.
        DragSortSectionController controller =
                new DragSortSectionController(dslv);

        controller.setDragHandleId(R.id.main_relative_layout);

        controller.setSortEnabled(true);
        controller.setBackgroundColor(getResources().getColor(R.color.list_cell_selected));
        controller.setDragInitMode(2);
        return controller;
    }

    /**
     * The list must be a DragSortListView for these casts. updateEmptyView runs before any data
     * arrives and is refreshed later through updateViewsAfterRoleChange. mPresenter.onViewCreate
     * comes last so every view and listener exists before the presenter starts calling back.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyView = (RelativeLayout) view.findViewById(R.id.empty_view);
        updateEmptyView();

        getListView().setOnItemClickListener(this);
        ((DragSortListView) getListView()).setDropListener(dropListener);

        DragSortController controller = buildController((DragSortListView) getListView());
        ((DragSortListView) getListView()).setFloatViewManager(controller);
        ((DragSortListView) getListView()).setOnTouchListener(controller);
        ((DragSortListView) getListView()).setDragEnabled(false);

        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll that is not idle, whether touch or fling, hides the keyboard opened
                // by the search box.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    UIDevice.hideSoftKeyboard(getActivity(), searchEditText);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        searchEditText = (EditText) view.findViewById(R.id.et_search);
        searchEditText.addTextChangedListener(this);

        // Covers a fragment that is already visible when its view is created; this runs whether or
        // not lazy loading is on.
        if (getUserVisibleHint()) {
            attachAdapter();
        }

        mPresenter.onViewCreate(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Moves focus to the list on every resume.
        getListView().requestFocus();
    }

    /**
     * Maps the tapped item's order to a sort type, e.g. order 1 gives DUE_DATE; an unknown order
     * gives CUSTOMIZE.
     */
    public boolean onMenuItemClick(MenuItem item) {
        SortType newSortType = SortType.getTypeByIndex(item.getOrder());

        sortType = newSortType;

        applySortType(newSortType);

        return false;
    }

    /**
     * Only with lazy loading: becoming visible attaches the adapter and becoming hidden detaches
     * it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isLazyLoading()) {
            if (isVisibleToUser) {
                attachAdapter();
            } else {
                detachAdapter();
            }
        }
    }

    /**
     * Without lazy loading the adapter is attached here regardless of visibility.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!isLazyLoading()) {
            setListAdapter(adapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedTodo = (AbsTodo) getListAdapter().getItem(position);
        adapter.setSelectedItem(position);
        mPresenter.onTodoClicked(selectedTodo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == 7) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                    .getMenuInfo();
            if (info.position >= this.getListAdapter().getCount()) {
                return true;
            }
            final BinderTodo todo = (BinderTodo) getListAdapter().getItem(info.position);

            if (item.getOrder() == 1) {
                if (todo != null) {
                    ClipboardUtil.copyToClipboard(getActivity(), todo.getName());
                    UIDevice.showToastMessageCenter(getActivity(), getString(R.string.Copied_Successfully));
                }
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Only the sort icon is handled; the popup marks the current non-custom sort by using its
     * index as the item position.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_sort) {
            PopupMenu popup = new PopupMenu(getActivity(), v);
            final PopupMenu menuRef = popup;
            popup.setOnMenuItemClickListener(this);
            MenuInflater inflater = popup.getMenuInflater();
            Menu menu = menuRef.getMenu();
            inflater.inflate(R.menu.menu_todo_sort, menu);
            if (sortType != SortType.CUSTOMIZE) {
                menu.getItem(sortType.getIndex()).setChecked(true);
            }
            menuRef.show();
        }
    }

    /**
     * Posting defers the refresh to the handler's thread, and the adapter is checked for null when
     * the task runs rather than when it is posted.
     */
    public void notifyDataSetChanged(final boolean reset) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Each text change re-filters the adapter with the whole current search text.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (adapter != null) {
            adapter.getFilter().filter(s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * -1 clears the adapter's highlighted row.
     */
    public void clearSelection() {
        adapter.setSelectedItem(-1);
    }

    /**
     * Replaces the whole contents; a null list leaves the adapter empty. It is then sorted before
     * the refresh.
     */
    @Override
    public void showTodoList(List<AbsTodo> todoList) {
        adapter.clear();
        if (todoList != null) {
            adapter.addAll(todoList);
        }
        adapter.sort();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTodoListCreated(List<AbsTodo> todoList) {
        if (todoList != null && !todoList.isEmpty()) {
            adapter.addAll(todoList);
            adapter.sort();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The passed list is not given to the adapter; a non-empty list only triggers a re-sort and
     * refresh.
     */
    @Override
    public void onTodoListUpdated(List<AbsTodo> todoList) {
        if (todoList != null && !todoList.isEmpty()) {
            adapter.sort();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTodoListDeleted(List<AbsTodo> todoList) {
        if (todoList != null && !todoList.isEmpty()) {
            for (AbsTodo todo : todoList) {
                adapter.remove(todo);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Used by openTodoDetail; while no listener is set, opening a detail does nothing.
     */
    public void setOnOpenTodoListener(TodoDetailFragment.OnOpenTodoListener listener) {
        openTodoListener = listener;
    }

    @Override
    public void openTodoDetail(AbsTodo todo) {
        if (openTodoListener != null) {
            openTodoListener.openTodo(todo, false);
        }
    }

    /**
     * Only a RESULT_OK for the delete request code finishes the activity; every other result goes
     * to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_FOR_DELETE_FROM_MY_TODO:
                    getActivity().finish();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Called by the presenter once the binder loads and when its members change, so the empty view
     * and the read-only flag follow the current permissions.
     */
    @Override
    public void updateViewsAfterRoleChange(boolean canWrite) {
        updateEmptyView();
        if (adapter != null) {
            adapter.setReadOnly(!canWrite);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Must run after onViewCreated has found emptyView. The empty view shows only when the user
     * can write; otherwise it is hidden and the list gets no empty view. Without a presenter,
     * canWrite is taken as false.
     */
    private void updateEmptyView() {
        boolean canWrite = false;
        if (mPresenter != null) {
            canWrite = mPresenter.canWrite();
        }
        if (canWrite){
            emptyView.setVisibility(View.VISIBLE);
            getListView().setEmptyView(emptyView);
        } else {
            emptyView.setVisibility(View.GONE);
            getListView().setEmptyView(null);
        }
    }

    /**
     * Set through setOnOpenTodoListener and read by openTodoDetail.
     */
    private TodoDetailFragment.OnOpenTodoListener openTodoListener;
}
