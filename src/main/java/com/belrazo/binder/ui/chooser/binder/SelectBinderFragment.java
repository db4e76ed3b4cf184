/*
 * Shows the user's binders as a searchable list and, when one the user can write to is picked,
 * pushes a folder, page or file chooser for it. onCreate reads the source binder and its id from
 * the arguments, builds the adapter and a presenter, and onViewCreated wires the search box and
 * scroll listener before handing itself to the presenter. The presenter answers through
 * updateBinders, which drops the current binder when it is hidden and drops read-only binders
 * before filling the adapter. A tap, a one-binder auto-select and a newly created binder all go
 * through onBoardSelected.
 */
package com.belrazo.binder.ui.chooser.binder;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.base.MvpListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.chooser.file.SelectFilesFragment;
import com.belrazo.binder.ui.chooser.file.SelectPageFragment;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.binder.ui.widget.ClearableEditText;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.Collection;
import java.util.Iterator;

import org.parceler.Parcels;

public class SelectBinderFragment extends MvpListFragment<SelectBinderPresenter> implements SimpleBarConfigurationFactory, View.OnClickListener, View.OnFocusChangeListener, SelectBinderView {
    public static final String TAG = "select_binder_fragment";
    // when set arguments with this param, only show the folder item when select the binder.
    public static final String ARG_ONLY_SHOW_FOLDERS = "only_show_folders";
    /**
     * Boolean argument keys read by the helpers below; a key that is absent counts as false,
     * except ARG_SHOW_CURRENT_BINDER, which defaults to true.
     */
    public static final String ARG_SHOW_PAGES = "show_pages";
    public static final String ARG_SHOW_FILES = "show_files";
    public static final String ARG_SHOW_CREATE_BINDER = "show_create_binder";
    public static final String ARG_SHOW_CURRENT_BINDER = "show_current_binder";
    public static final String ARG_SHOW_BINDER_DIRECTLY = "show_binder_directly";

    protected BindersAdapter mTopicListAdapter;
    protected SelectBinderPresenter mPresenter;

    private ClearableEditText searchEditText;
    /**
     * Taken from the "sourceBoardId" argument; the adapter marks it, and updateBinders removes the
     * binder with this id when hasCurrentBinder is false.
     */
    private String currentBinderId = null;
    /**
     * Used only to prefill the create-binder dialog with a copy name.
     */
    private UserBinder sourceBinder = null;
    /**
     * Set once the one-binder shortcut in updateBinders has fired, so later reloads list the
     * binder instead of opening it again.
     */
    private boolean mBinderShownDirectly = false;

    private String getSourceBoardId() {
        Bundle args = getArguments();
        if (args == null) {
            return null;
        }
        return args.getString("sourceBoardId");
    }

    /**
     * With no argument bundle at all, files are shown by default; once any arguments are set,
     * files are shown only when ARG_SHOW_FILES is true.
     */
    private boolean isShowFiles() {
        Bundle args = super.getArguments();
        if (args == null) {
            return true;
        } else {
            return args.getBoolean(ARG_SHOW_FILES, false);
        }
    }

    private boolean isShowPages() {
        Bundle args = super.getArguments();
        if (args == null) {
            return false;
        } else {
            return args.getBoolean(ARG_SHOW_PAGES, false);
        }
    }

    private boolean isShowBinderDirectly() {
        Bundle args = super.getArguments();
        if (args == null) {
            return false;
        } else {
            return args.getBoolean(ARG_SHOW_BINDER_DIRECTLY, false);
        }
    }

    private void destroyAdaptiveUi() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    /**
     * getBoolean without a default gives false when the key is absent.
     */
    private boolean isOnlyShowFolders() {
        Bundle args = super.getArguments();
        if (args == null) {
            return false;
        } else {
            return args.getBoolean(ARG_ONLY_SHOW_FOLDERS);
        }
    }

    /**
     * Rebuilds a UserBinder from the wrapped UserBinderVO; returns null when there are no
     * arguments or when unwrapping yields null.
     */
    private UserBinder getSourceBinder() {
        Bundle args = getArguments();
        if (args == null) {
            return null;
        } else {
            UserBinderVO pvo = (UserBinderVO) Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
            if (pvo != null) {
                return pvo.toUserBinder();
            } else {
                return null;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are read before the adapter is built, so setCurrentBinderId below receives
        // the id.
        currentBinderId = getSourceBoardId();
        sourceBinder = getSourceBinder();

        mTopicListAdapter = new BindersAdapter(getActivity()) {
            // Rows for writable binders get black titles and others grey; the accessory arrow
            // follows isCellAccessoryVisible, and the external marker needs both an external
            // binder and the feature flag.
            protected void bindView(View view, Context context, int position) {
                UserBinder binder = super.getItem(position);
                if (binder == null)
                    return;

                ViewHolder vh = (ViewHolder) view.getTag();
                String title = BinderUtil.getDisplayTitle(binder);
                if (TextUtils.isEmpty(title)) {
                    title = "";
                }

                vh.text.setText(title);
                vh.text.setTextColor(canWrite(binder) ? ApplicationDelegate.getColor(android.R.color.black) : ApplicationDelegate.getColor(R.color.mxGrey20));
                vh.cover.showCover(binder);
                vh.accessory.setVisibility(isCellAccessoryVisible(binder) ? View.VISIBLE : View.GONE);
                vh.extIndicator.setVisibility((binder.isExternal() && Flaggr.getInstance().isEnabled(R.bool.enable_external_indicator)) ?
                        View.VISIBLE : View.GONE);
            }

            protected View newView(Context context, int position, ViewGroup parent, int itemViewType) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_select_binder, null);
                ViewHolder vh = new ViewHolder();
                vh.cover = (BinderCoverContainer) view.findViewById(R.id.layout_cover);
                vh.text = (TextView) view.findViewById(R.id.title);
                vh.accessory = (ImageView) view.findViewById(R.id.accessory);
                vh.extIndicator = (ImageView) view.findViewById(R.id.external_indicator);
                view.setTag(vh);
                // Registering the row here is what lets onDestroy release its images through
                // recycleAdapterView.
                ImageRecycler.addAdapterView(this, view);

                return view;
            }
        };
        mTopicListAdapter.setCurrentBinderId(currentBinderId);
        super.setListAdapter(mTopicListAdapter);

        // The presenter exists before any view; it gets this fragment only in onViewCreated, and
        // initialize registers it on the event bus.
        mPresenter = new SelectBinderPresenterImpl();
        mPresenter.initialize(null);
    }

    /**
     * Subclasses may override this; onBoardSelected uses it to refuse a selection, so it also
     * decides which rows can be opened.
     */
    protected boolean isCellAccessoryVisible(UserBinder binder) {
        return canWrite(binder);
    }

    protected boolean canWrite(UserBinder binder) {
        // An access type of 200 or more counts as writable: 200 passes and 199 fails; a null
        // binder is never writable.
        return binder != null && binder.getAccessType() >= 200;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Off the bus, and a late load or create no longer reaches this screen.
        mPresenter.cleanup();
        // Once the adapter is null, the search and scroll callbacks skip their work through their
        // null checks.
        ImageRecycler.recycleAdapterView(mTopicListAdapter);
        mTopicListAdapter = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mRootView = inflater.inflate(R.layout.fragment_select_binder, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchEditText = (ClearableEditText) view.findViewById(R.id.et_search);
        searchEditText.setOnEventListener(new ClearableEditText.OnEventListener() {

            @Override
            public void onTextCleared() {
            }

            @Override
            public void onTextChanged(final String text) {
                if (null != mTopicListAdapter) {
                    mTopicListAdapter.setFilterString(text);
                    mTopicListAdapter.filter();
                    if (TextUtils.isEmpty(text)) {
                        UIDevice.hideSoftKeyboard(getActivity(), searchEditText);
                    }
                }
            }
        });

        searchEditText.setOnFocusChangeListener(this);
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

            private int scrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int s) {
                scrollState = s;
                if (mTopicListAdapter == null)
                    return;
                // State 0 is the idle state; when scrolling stops, the adapter is told it is no
                // longer scrolling and the rows are rebound, while during a scroll only the flag
                // is set.
                if (scrollState == 0) {
                    mTopicListAdapter.setScrolling(false);
                    mTopicListAdapter.notifyDataSetChanged();
                } else {
                    mTopicListAdapter.setScrolling(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

        });

        // This shows progress and starts the first load through the presenter.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This starts a second load; each load ends in updateBinders, which clears the adapter
        // first, so rows are not doubled.
        reloadData();
    }

    protected boolean isFilterCurrentBinder() {
        return true;
    }

    protected void reloadData() {
        if (mPresenter != null) {
            mPresenter.loadBinders();
        }

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The item lookup below can still return null; that case ends the click without a
        // selection.
        if (position > getListAdapter().getCount()) {
            return;
        }

        // The keyboard is hidden before a chooser is pushed.
        AndroidUtils.hideSoftKeyboard(getActivity(), getView());

        UserBinder binder = (UserBinder) getListAdapter().getItem(position);
        if (binder == null) {
            return;
        }

        onBoardSelected(binder);
    }

    protected void onBoardSelected(UserBinder binder) {
        if (!isCellAccessoryVisible(binder)) {
            Log.w(TAG, "onBoardSelected(), you're viewer!");
            return;
        }

        // All incoming arguments are copied forward so the show flags reach the next screen, and
        // the source UserBinderVO is swapped for the chosen binder.
        Bundle bundle = new Bundle();
        Bundle args = super.getArguments();
        if (args != null) {
            bundle.putAll(args);
        }
        bundle.remove("UserBinderVO");
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(binder);
        bundle.putParcelable("UserBinderVO", Parcels.wrap(vo));

        // Folders take priority, then pages, then files; with ARG_SHOW_PAGES and ARG_SHOW_FILES
        // both true the page chooser opens, and with all three false nothing is pushed.
        if (isOnlyShowFolders()) {
            SelectFolderFragment messageFrag = new SelectFolderFragment();
            UIDevice.pushFragment(getActivity(), messageFrag, bundle, true, SelectFolderFragment.TAG);
        } else {
            if (isShowPages()) {
                // The page and file choosers also get the binder id; the folder chooser gets only
                // the UserBinderVO.
                bundle.putString("binder_id", binder.getBinderId());
                SelectPageFragment messageFrag = new SelectPageFragment();
                UIDevice.pushFragment(getActivity(), messageFrag, bundle, true);
            } else if (isShowFiles()) {
                bundle.putString("binder_id", binder.getBinderId());
                SelectFilesFragment messageFrag = new SelectFilesFragment();
                UIDevice.pushFragment(getActivity(), messageFrag, bundle, true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // This id is the right bar button, which getBarConfiguration labels Cancel.
        if (id == R.id.btn_right_text) {
            destroyAdaptiveUi();
        }
    }

    @Override
    public View getView(final AlertDialogFragment fragment) {
        // For the create dialog, the name is prefilled from the _s_Copy string with the source
        // binder's name and fully selected, so typing replaces it; other dialogs get no custom
        // view.
        if ("create_binder_dlg".equals(fragment.getTag())) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
            EditText editText = (EditText) view.findViewById(R.id.editText);
            if (sourceBinder != null) {
                String name = getString(R.string._s_Copy, sourceBinder.getName());
                editText.setText(name);
                editText.setSelection(0, name.length());
            }
            return view;
        }
        return null;
    }

    @Override
    public void onClickPositive(final AlertDialogFragment fragment) {
        if ("create_binder_dlg".equals(fragment.getTag())) {
            EditText editText = (EditText) fragment.getDialog().findViewById(R.id.editText);
            String name = editText.getText().toString();
            // An empty name creates nothing, but the keyboard is hidden in both cases.
            if (!TextUtils.isEmpty(name)) {
                if (mPresenter != null) {
                    mPresenter.createBinder(name);
                }
            }
            UIDevice.hideSoftKeyboard(getActivity(), editText);
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean leaving) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Select);
                actionBar.hideLeftButton();

                actionBar.showRightButtonAsNormal(R.string.Cancel);
            }
        };
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Losing focus in the search field hides the keyboard.
        if (!hasFocus) {
            AndroidUtils.hideSoftKeyboard(getActivity(), view);
        }
    }


    protected boolean hasCurrentBinder() {
        // With the feature flag off, the current binder is always removed from the list; with it
        // on, it stays unless ARG_SHOW_CURRENT_BINDER is false.
        if (!Flaggr.getInstance().isEnabled(R.bool.enable_current_on_binder_select)) {
            return false;
        } else {
            Bundle args = super.getArguments();
            if (args == null) {
                return true;
            } else {
                return args.getBoolean(ARG_SHOW_CURRENT_BINDER, true);
            }
        }
    }

    @Override
    public void updateBinders(Collection<UserBinder> response) {
        // With ARG_SHOW_BINDER_DIRECTLY and exactly one binder received, that binder is selected
        // at once, only the first time. The count is taken before any filtering below, and the
        // list is still filled afterwards.
        if (response != null && response.size() == 1 && isShowBinderDirectly() && !mBinderShownDirectly) {
            mBinderShownDirectly = true;
            // onBoardSelected checks write access itself, so a lone read-only binder is not opened
            // here even though it passes this test.
            for (UserBinder binder : response) {
                onBoardSelected(binder);
            }
        }

        // Clearing first makes every load replace the list rather than add to it.
        mTopicListAdapter.clear();

        if (!hasCurrentBinder() && response != null) {
            Iterator<UserBinder> iterator = response.iterator();
            while (iterator.hasNext()) {
                UserBinder binder = iterator.next();
                // Only the first binder whose id matches is removed; an empty currentBinderId
                // removes nothing.
                if (!TextUtils.isEmpty(currentBinderId) && TextUtils.equals(binder.getBinderId(), currentBinderId)) {
                    iterator.remove();
                    break;
                }
            }
        }

        if (response != null && response.size() > 0) {
            Iterator<UserBinder> iterator = response.iterator();
            while (iterator.hasNext()) {
                UserBinder binder = iterator.next();
                // Binders below access type 200 are dropped, so a binder with access type 100
                // never appears even if it was the current one.
                if (!canWrite(binder)) {
                    iterator.remove();
                }
            }
        }

        if (null != response) {
            mTopicListAdapter.addAll(response);
        }
        // The list is sorted after every fill, so the presenter's order is not kept.
        mTopicListAdapter.sort();
        mTopicListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNewBinderCreateSuccess(UserBinder binder) {
        // The new binder is opened first, then the list is reloaded so it shows up when the user
        // comes back.
        onBoardSelected(binder);
        reloadData();
    }

    @Override
    public void onNewBinderCreateFailed(int errorCode, String errorMsg) {
    }
}
