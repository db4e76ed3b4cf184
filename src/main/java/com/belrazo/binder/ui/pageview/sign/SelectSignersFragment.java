/*
 * Lets the user pick signers for a signature file. Typing in the input field filters a drop-down
 * list of users that the view receives through setUsers, and tapping a result adds it to a
 * draggable, swipe-to-remove signer list. The order switch turns sign-by-order on or off: it shows
 * or hides the drag handles and order numbers, allows or blocks long-press dragging, and tells the
 * presenter. Continue passes the current signer list to the presenter, and createSignerSuccess
 * closes the screen with RESULT_OK. The presenter is created in onCreate, gets the signature file
 * and this view in onViewCreated, and is released in onDestroyView, while the hosting
 * MXStackActivity forwards screen touches so taps outside the filter can dismiss it.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.widget.BrandingBgButton;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.pageview.sign.dragrecyclerview.DragableRecyclerView;
import com.belrazo.binder.ui.pageview.sign.dragrecyclerview.swipemenu.SwipeMenu;
import com.belrazo.binder.ui.pageview.sign.dragrecyclerview.swipemenu.SwipeMenuCreator;
import com.belrazo.binder.ui.pageview.sign.dragrecyclerview.swipemenu.SwipeMenuItem;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import java.util.List;

import org.parceler.Parcels;

/**
 * Fragment to select signers.
 */
public class SelectSignersFragment extends MXFragment implements SelectSignerView, SimpleBarConfigurationFactory, View.OnFocusChangeListener,
        TextWatcher, View.OnClickListener, SelectSignerFilterAdapter.OnItemClickListener, CompoundButton.OnCheckedChangeListener, MXStackActivity.MxTouchListener {

    private EditText inputField;
    private RecyclerView filterRecyclerView;
    /**
     * Holds the searchable users, and is told when a signer is removed from the selected list so
     * the two lists stay in step.
     */
    private SelectSignerFilterAdapter filterAdapter;
    private DragableRecyclerView signerListView;
    private SelectedSignerAdapter selectedSignerAdapter;
    private SwitchCompat orderSwitch;
    private BrandingBgButton continueButton;

    /**
     * Built in onCreate from the binder id argument alone and handed to the presenter.
     */
    private BinderObject binderObject;
    /**
     * Stays null when no BinderFileVO was passed, and is given to the presenter in onViewCreated.
     */
    private SignatureFile signatureFile;
    private TextView signerListTitle;
    private TextView orderSwitchTitle;

    private String binderId;
    private SelectSignerPresenter presenter;

    /**
     * Focus changes and every text change on the input field drive the filter list's visibility
     * and query, and item clicks in the filter list come back to onItemClick.
     */
    private void setupInputField() {
        inputField = mRootView.findViewById(R.id.select_signer_input);
        inputField.setOnFocusChangeListener(this);
        inputField.addTextChangedListener(this);

        filterRecyclerView = mRootView.findViewById(R.id.filter_recyclerview);
        filterRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        filterAdapter = new SelectSignerFilterAdapter();
        filterAdapter.setOnItemClickListener(this);
        filterRecyclerView.setAdapter(filterAdapter);
    }

    /**
     * Looks up the views that setControlsVisible hides and shows, and routes switch changes to
     * onCheckedChanged.
     */
    private void setupSwitchViews() {
        signerListTitle = mRootView.findViewById(R.id.signer_list_title);
        orderSwitchTitle = mRootView.findViewById(R.id.signer_order_switch_title);

        orderSwitch = mRootView.findViewById(R.id.select_signer_switch);
        orderSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Configures the selected-signer list with one Remove swipe item, long-press drag, and the
     * listeners that apply a finished drag or a removal to both adapters.
     */
    private void setupSignerList() {
        // Set the LayoutManager for RecyclerView and it's children elements.
        signerListView = (DragableRecyclerView) mRootView.findViewById(R.id.select_signers);
        signerListView.setLayoutManager(new LinearLayoutManager(ApplicationDelegate.getContext()));

        // Init swipe to remove menu
        signerListView.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu swipe_menu) {
                // This is the only item added, so it sits at menu position 0, which the click
                // listener checks for.
                SwipeMenuItem item = new SwipeMenuItem(ApplicationDelegate.getContext());
                item.setBackground(R.color.item_remove_bg);
                item.setWidth(ApplicationDelegate.getDimen(R.dimen.dimen_82));
                item.setTitle(ApplicationDelegate.getString(R.string.Remove));
                item.setTitleSize(18);
                item.setTitleColor(Color.WHITE);
                swipe_menu.addMenuItem(item);
            }
        });
        signerListView.setSwipeEnable(true);
        signerListView.setLongPressDragEnabled(true);
        selectedSignerAdapter = new SelectedSignerAdapter();
        signerListView.setAdapter(selectedSignerAdapter);
        signerListView.setOnItemDragListener(new DragableRecyclerView.OnItemDragListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // Marks the row being dragged, and onDragCompleted clears the mark again.
                if (viewHolder != null) {
                    viewHolder.itemView.setBackgroundResource(R.drawable.select_signer_drag_bg);
                }
            }

            @Override
            public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder source, int fromPosition, RecyclerView.ViewHolder target, int toPosition, int x, int y) {
                // Only the latest positions are recorded while dragging, and the list data stays
                // unchanged until the drag completes.
                dragFromPosition = fromPosition;
                dragToPosition = toPosition;
            }

            @Override
            public boolean onDragScaleable() {
                return false;
            }

            @Override
            public void onDragCompleted(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Moves the signer at the last recorded start position to the end position; for
                // example, from 0 to 2 on A,B,C gives B,C,A.
                selectedSignerAdapter.swapData(dragFromPosition, dragToPosition);

                // Every row is rebound because the order numbers and the avatar ring colors both
                // depend on row position.
                selectedSignerAdapter.notifyItemRangeChanged(0, selectedSignerAdapter.getItemCount());
                // Reset so that a completion with no new onMoved moves position 0 onto itself,
                // which leaves the list unchanged.
                dragFromPosition = 0;
                dragToPosition = 0;
                if (viewHolder != null) {
                    viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });
        signerListView.setOnSwipedMenuItemClickListener(new DragableRecyclerView.OnSwipedMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, SwipeMenu menu, int menuPosition) {
                // Position 0 is the Remove item.
                if (menuPosition == 0) {
                    // Remove
                    if (selectedSignerAdapter != null) {
                        // Read before the removal so the filter adapter can be told which user
                        // left.
                        UserObject userObject = selectedSignerAdapter.getUserObjects().get(position);

                        if (filterAdapter != null) {
                            if (userObject.isMyself()) {
                                filterAdapter.setAdded(false);
                            }

                            filterAdapter.removeSelectSignee(userObject);
                        }

                        // Remove user object in added list.
                        selectedSignerAdapter.removeSigner(position);

                        // Reset UI
                        if (selectedSignerAdapter.getUserObjects().size() == 0) {
                            // With no signers left, the titles and switch are hidden and Continue
                            // is disabled, as it is before the first pick.
                            setControlsVisible(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * INVISIBLE rather than GONE keeps the space of these views, so the layout around them does
     * not shift; the Continue button is only enabled or disabled, never hidden.
     */
    private void setControlsVisible(boolean visible) {
        if (signerListTitle != null) {
            signerListTitle.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        if (orderSwitchTitle != null) {
            orderSwitchTitle.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        if (orderSwitch != null) {
            orderSwitch.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        if (continueButton != null) {
            continueButton.setEnabled(visible);
        }
    }

    /**
     * Only the Leave choice closes the screen, and unlike createSignerSuccess it sets no result.
     */
    private void showLeaveConfirm() {
        String alertMsg = ApplicationDelegate.getString(R.string.Are_you_sure_you_want_to_leave_All_changes_will_be_lost);
        MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Cancel_Signature), alertMsg,
                R.string.Leave, R.string.Stay, new MXAlertDialog.OnConfirmDialogListener() {
                    @Override
                    public void onConfirmed() {
                        // Leave. return.
                        UIDevice.destroyAdaptiveUI(getActivity());
                    }

                    @Override
                    public void onCancelled() {
                        // Stay
                    }
                });
    }

    /**
     * setText fires onTextChanged, which makes the list visible again, so the GONE at the end must
     * come after it; clearing focus also triggers onFocusChange, which hides the keyboard.
     */
    private void clearAndHideFilter() {
        if (inputField != null) {
            inputField.setText("");
            inputField.clearFocus();
        }
        if (filterRecyclerView != null) {
            filterRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments that hold binder_id and may hold a parceled
        // BinderFileVO.
        binderId = getArguments().getString("binder_id");
        Parcelable parcelable = getArguments().getParcelable("BinderFileVO");
        BinderFileVO binderFileVO = Parcels.unwrap(parcelable);
        // signatureFile is set only when a BinderFileVO was unwrapped.
        if (binderFileVO != null) {
            signatureFile = binderFileVO.toSignatureFile();
        }

        binderObject = new BinderObject();
        binderObject.setObjectId(binderId);

        presenter = new SelectSignerPresenterImpl();
        presenter.initialize(binderObject);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.select_signers_fragment, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MXStackActivity) getActivity()).registerMxTouchListener(this);

        setupInputField();
        setupSignerList();
        setupSwitchViews();

        continueButton = (BrandingBgButton) mRootView.findViewById(R.id.select_signer_continue);
        continueButton.setOnClickListener(this);
        // Stays disabled until the first signer is picked, after which setControlsVisible toggles
        // it.
        continueButton.setEnabled(false);

        // Set before onViewCreate hands this view to the presenter.
        presenter.setSignatureFile(signatureFile);
        presenter.onViewCreate(this);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean canGoBack) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.showLeftButtonAsNormal(R.string.Cancel);
                actionBarView.setTitle(R.string.Select_Signers);
            }
        };
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence searchText, int i, int i1, int i2) {
        // Any typing reopens the list, including after a selection has hidden it.
        if (filterRecyclerView != null) {
            if (filterRecyclerView.getVisibility() == View.GONE) {
                filterRecyclerView.setVisibility(View.VISIBLE);
            }
        }

        if (filterAdapter != null) {
            // Android's Filter runs the filtering off the main thread and publishes the results
            // later, so the list contents update after this returns.
            filterAdapter.getFilter().filter(searchText);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void onFocusChange(View view, boolean isFocused) {
        // Only the input field registers this listener, but the id check keeps other views from
        // toggling the list.
        if (view.getId() == R.id.select_signer_input) {
            if (isFocused) {
                // Refilters with the current text so the list matches the query when focus
                // returns.
                filterRecyclerView.setVisibility(View.VISIBLE);
                if (inputField != null && filterAdapter != null) {
                    filterAdapter.getFilter().filter(inputField.getText().toString());
                }
            } else {
                filterRecyclerView.setVisibility(View.GONE);
                // Hide the keyboard shortly after the filter list is hidden.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UIDevice.hideSoftKeyboard(getActivity());
                    }
                }, 100);
            }
        }
    }

    @Override
    public void setUsers(List<UserObject> users) {
        filterAdapter.setUserObjects(users);
    }

    @Override
    public void onClick(View view) {
        // The left text button of the bar opens the leave confirmation.
        if (view.getId() == R.id.btn_left_text) {
            showLeaveConfirm();
        } else if (view.getId() == R.id.select_signer_continue) {
            if (presenter != null) {
                // Passes the adapter's own list in its current order, and the outcome comes back
                // through createSignerSuccess or createSignerError.
                presenter.createSignees(selectedSignerAdapter.getUserObjects());
            }
        }
    }

    @Override
    public void onItemClick(UserObject userObject, int position) {
        // Shown before the add, since the list will hold at least one signer afterwards;
        // addUserObject ignores duplicates, but in that case the list is already non-empty.
        setControlsVisible(true);

        // Clear search filter
        clearAndHideFilter();

        // Hide keyboard
        UIDevice.hideSoftKeyboard(getActivity());

        // Add selected user to signers list.
        if (selectedSignerAdapter != null) {
            selectedSignerAdapter.addUserObject(userObject);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean order) {
        // The adapter rebinds every row to show or hide handles and numbers, the list allows
        // long-press drag only in ordered mode, and the presenter is told the mode.
        if (selectedSignerAdapter != null) {
            selectedSignerAdapter.setCanReorder(order);
            selectedSignerAdapter.notifyDataSetChanged();
        }

        if (signerListView != null) {
            signerListView.setLongPressDragEnabled(order);
        }

        if (presenter != null) {
            presenter.setSignByOrder(order);
        }
    }

    /**
     * Always returns false, so the touch keeps its normal handling. The keyboard is hidden on
     * every event, and only an ACTION_DOWN outside both the filter list and the input field clears
     * the filter, and only when the keyboard is not showing; for example, with the list at screen
     * (0,200) and sized 1080x600, a tap at y=900 falls outside it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hide keyboard and search list.
        UIDevice.hideSoftKeyboard(getActivity());

        // Hide filter list view.
        if (filterRecyclerView != null && filterRecyclerView.getVisibility() == View.VISIBLE) {
            // Screen position of the list's top-left corner, used for the bounds test below.
            int[] location = new int[2];
            filterRecyclerView.getLocationOnScreen(location);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Return if touch point on the filter container view.
                if (event.getX() >= location[0] && event.getX() <= location[0] + filterRecyclerView.getWidth()
                        && event.getY() >= location[1] && event.getY() <= location[1] + filterRecyclerView.getHeight()) {
                    return false;
                }

                // Return if touch point on the input field.
                if (inputField != null) {
                    int[] inputFieldLocation = new int[2];
                    inputField.getLocationOnScreen(inputFieldLocation);
                    if (event.getX() >= inputFieldLocation[0] && event.getX() <= inputFieldLocation[0] + inputField.getWidth()
                            && event.getY() >= inputFieldLocation[1] && event.getY() <= inputFieldLocation[1] + inputField.getHeight()) {
                        return false;
                    }
                }

                // Has the soft keyboard already be shown? Hide filter view if not.
                if (!UIDevice.isSoftShowing(getActivity())) {
                    clearAndHideFilter();
                }
            }
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MXStackActivity) getActivity()).unRegisterMxTouchListener(this);
        // The presenter is released only after the touch listener has been removed.
        presenter.onViewDestroy();
    }

    @Override
    public void createSignerSuccess() {
        // RESULT_OK with no data tells the starting activity that the signers were created.
        getActivity().setResult(Activity.RESULT_OK, null);
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void createSignerError() {
        // No op.
    }

    @Override
    public void setOrderResult(boolean isSuccess) {

    }

    /**
     * Written by onMoved and used by onDragCompleted; both are 0 when no drag is pending.
     */
    int dragFromPosition, dragToPosition;
}
