/*
 * Drives a location picker screen with a map area, a search field and one list that shows either
 * nearby places or search results. Map work, searching and snapshots go to a provider taken from
 * the application's factory, and each lifecycle callback is forwarded to it when present. The
 * provider reports back through the presenter, which calls the view methods here to fill lists,
 * toggle progress and set the chosen place. The chosen place lives in mSelectPlace and changes
 * through row taps, autocomplete picks and setPlace. Send asks the provider for a snapshot, and
 * closeForResult returns the place, with any paths stored by setFilePath, to the calling activity.
 */
package com.belrazo.binder.ui.location;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.LocationServiceFactory;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.provider.LocationServiceProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;

/**
 * Location picker UI fragment
 */
public class LocationFragment extends MvpFragment<LocationPresenter> implements LocationView, View.OnClickListener, SimpleBarConfigurationFactory, MXActivity.IBackPressedListener {
    private static final String TAG = LocationFragment.class.getSimpleName();
    private ListView poiListView;
    private ImageButton myLocationButton;
    ActionBarView actionBarView;
    /**
     * Currently chosen place; row taps and setPlace replace it, while setFilePath and the
     * search-row trim change it in place.
     */
    public MXPlace mSelectPlace = new MXPlace();
    private RelativeLayout mapViewLayout;
    /**
     * Both drawables get explicit bounds in onViewCreated because setCompoundDrawables draws with
     * a drawable's own bounds.
     */
    private Drawable currentLocationDrawable;
    public Drawable mThisDrawable;
    private LocationServiceProvider locationServiceProvider;

    public AutoCompleteTextView mSearchEd;
    public TextView mSelectAddressTv;

    /**
     * Two adapters share poiListView, and showSearchUI swaps which one is attached.
     */
    private PlaceListAdapter nearbyListAdapter;
    public PlaceListAdapter searchListAdapter;
    public ProgressBar mProgressLoading;

    /**
     * Reached from the bar's right button; with no provider nothing happens and the screen stays
     * open.
     */
    final void onSendClicked() {
        getSnapshot();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before the provider so the provider can be initialized with it;
        // initialize gets null, which this implementation ignores.
        mPresenter = new LocationPresenterImpl();
        mPresenter.initialize(null);
        ApplicationDelegate applicationDelegate = ApplicationDelegate.getInstance();
        LocationServiceFactory locationServiceFactory = applicationDelegate.getLocationServiceFactory();
        // With no factory no provider exists, and every provider call in this class is then
        // skipped, so the screen cannot search or send.
        if (locationServiceFactory != null) {
            LocationServiceProvider locationServiceProvider = locationServiceFactory.getLocationProvider();
            this.locationServiceProvider = locationServiceProvider;
            this.locationServiceProvider.initialize(mPresenter);
            locationServiceProvider.onCreate(this, savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        // Each lifecycle callback is forwarded only when a provider was created in onCreate.
        if (locationServiceProvider != null) {
            locationServiceProvider.onResume(this);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (locationServiceProvider != null) {
            locationServiceProvider.onPause(this);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (locationServiceProvider != null) {
            locationServiceProvider.onStop(this);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (locationServiceProvider != null) {
            locationServiceProvider.onDestroy(this);
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The provider gets the root view before the fields below are looked up.
        if (locationServiceProvider != null) {
            locationServiceProvider.onViewCreated(this, view, savedInstanceState);
        }

        currentLocationDrawable = getResources().getDrawable(R.drawable.location_current_position);
        // Without these bounds the icon beside the address label would be drawn with zero size.
        currentLocationDrawable.setBounds(0, 0, currentLocationDrawable.getMinimumWidth(), currentLocationDrawable.getMinimumHeight());
        mThisDrawable = getResources().getDrawable(R.drawable.location_pin_2);
        mThisDrawable.setBounds(0, 0, mThisDrawable.getMinimumWidth(), mThisDrawable.getMinimumHeight());
        mSelectAddressTv = (TextView) view.findViewById(R.id.tv_map_select_address);
        mSelectAddressTv.setText(getString(R.string.current_location));

        mapViewLayout = (RelativeLayout) view.findViewById(R.id.rl_map_view_layout);

        mSearchEd = (AutoCompleteTextView) view.findViewById(R.id.et_map_search);
        mSearchEd.setOnClickListener(this);
        mSearchEd.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; returning true consumes it, and
                // other actions return false for default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchKey = mSearchEd.getText().toString();
                    // A blank query starts no search and only clears the spinner.
                    if (!TextUtils.isEmpty(searchKey)) {
                        searchPlaceByKeyWord(searchKey);
                    } else {
                        mProgressLoading.setVisibility(View.GONE);
                    }

                    return true;
                }
                return false;
            }
        });

        mSearchEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field, including the setText("") in showSearchUI, hides the
                // spinner.
                if (s.toString().length() == 0) {
                    mProgressLoading.setVisibility(View.GONE);
                }
            }
        });

        // Dropdown picks go through OnItemClickAutoTextView, apart from taps on list rows.
        mSearchEd.setOnItemClickListener(autoCompleteItemClickListener);

        searchListAdapter = new PlaceListAdapter(getActivity());
        poiListView = (ListView) view.findViewById(R.id.map_poi_list);
        mProgressLoading = (ProgressBar) view.findViewById(R.id.map_progress_loading);

        nearbyListAdapter = new PlaceListAdapter(getActivity());
        // The list starts on the nearby adapter, which is map mode.
        poiListView.setAdapter(nearbyListAdapter);
        poiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Log.d(TAG, "onItemClick position:" + position);
                // The provider hears of every tap before the selection changes.
                if (LocationFragment.this.locationServiceProvider != null) {
                    LocationFragment.this.locationServiceProvider.notifyItemClick();
                }

                // The action bar is visible only outside search mode, so its visibility tells
                // which adapter the tapped position belongs to.
                if (actionBarView.isShown()) {
                    // Moving selectPosition and refreshing moves the check mark: tapping row 2
                    // hides the icon on row 0 and shows it on row 2.
                    nearbyListAdapter.selectPosition = position;
                    nearbyListAdapter.notifyDataSetChanged();
                    mSelectPlace = nearbyListAdapter.getItem(position);
                    LocationFragment.this.animateTo(mSelectPlace);
                    setAddressText();

                } else {
                    // A search result has its address trimmed, then the screen returns to map
                    // mode, which also clears the search results.
                    mSelectPlace = searchListAdapter.getItem(position);
                    mSelectPlace.setAddress(mSelectPlace.getAddress().trim());
                    LocationFragment.this.animateTo(mSelectPlace);
                    setAddressText();
                    showSearchUI(false);
                }
            }
        });
        myLocationButton = (ImageButton) view.findViewById(R.id.mx_my_location);
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Label and icon are reset to current location before the map moves.
                mSelectAddressTv.setText(getString(R.string.current_location));
                mSelectAddressTv.setCompoundDrawables(currentLocationDrawable, null, null, null);
                LocationFragment.this.animateToCurrentLocation();
            }
        });

        // The presenter gets the view last, once every field it may touch is set.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (locationServiceProvider != null) {
            locationServiceProvider.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.et_map_search) {
            showSearchUI(true);
        }
    }

    @Override
    public void showList(boolean visible) {
        // The list and the my-location button are always shown or hidden together.
        if (visible) {
            poiListView.setVisibility(View.VISIBLE);
            myLocationButton.setVisibility(View.VISIBLE);
        } else {
            poiListView.setVisibility(View.GONE);
            myLocationButton.setVisibility(View.GONE);
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean hasWebLogin) {
        return new LocationBarConfiguration(this);
    }

    @Override
    public void setListItems(ArrayList<MXPlace> list) {
        // Called before onViewCreated, the adapter is null and the items are dropped.
        if (nearbyListAdapter == null) {
            return;
        }
        // Each refill puts the check mark back on the first row.
        nearbyListAdapter.selectPosition = 0;
        nearbyListAdapter.clear();
        nearbyListAdapter.addAll(list);
    }

    public void add(MXPlace item) {
        if (nearbyListAdapter == null) {
            return;
        }
        nearbyListAdapter.selectPosition = 0;
        // add also moves the selection to row 0, even when rows already exist.
        nearbyListAdapter.add(item);
    }

    @Override
    public void clearListItems() {
        if (nearbyListAdapter == null) {
            return;
        }
        nearbyListAdapter.selectPosition = 0;
        nearbyListAdapter.clear();
    }

    public void animateTo(MXPlace place) {
        if (locationServiceProvider != null) {
            locationServiceProvider.animateTo(place);
        }
    }

    public void animateToCurrentLocation() {
        if (locationServiceProvider != null) {
            locationServiceProvider.animateToCurrentLocation();
        }
    }

    public void searchPlaceByKeyWord(String keyWord) {
        if (locationServiceProvider != null) {
            locationServiceProvider.searchPlaceByKeyWord(keyWord);
        }
    }

    public void getSnapshot() {
        if (locationServiceProvider != null) {
            locationServiceProvider.getSnapshot();
        }
    }

    public void destroyAdaptiveUIForResult(MXPlace place) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Stored under the key place; MXPlace is Serializable, so the whole object, snapshot paths
        // included, travels in the result.
        bundle.putSerializable("place", place);
        intent.putExtras(bundle);
        UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_OK, intent);
    }

    @Override
    public boolean onBack() {
        // The map layout is hidden only in search mode, so back then leaves search and is
        // consumed; in map mode false lets the activity handle back.
        if (!mapViewLayout.isShown()) {
            showSearchUI(false);
            return true;
        } else {
            return false;
        }
    }

    public void showSearchUI(boolean showSearch) {
        // Search mode hides the bar and map, shows search results in the shared list and stops the
        // spinner.
        if (showSearch) {
            if (actionBarView != null) {
                actionBarView.setVisibility(View.GONE);
            }
            if (mapViewLayout != null) {
                mapViewLayout.setVisibility(View.GONE);
            }
            poiListView.setAdapter(searchListAdapter);
            mProgressLoading.setVisibility(View.GONE);

        } else {
            if (actionBarView != null) {
                actionBarView.setVisibility(View.VISIBLE);
            }
            if (mapViewLayout != null) {
                mapViewLayout.setVisibility(View.VISIBLE);
            }
            // Leaving search reattaches the nearby list, empties the field, hides the keyboard and
            // drops old results, so the next search starts empty.
            poiListView.setAdapter(nearbyListAdapter);
            mSearchEd.setText("");
            AndroidUtils.hideSoftKeyboard(getActivity(), mSearchEd);
            searchListAdapter.clear();
            mProgressLoading.setVisibility(View.GONE);
        }
    }

    // Handles a pick from the auto-complete dropdown
    public void OnItemClickAutoTextView(int index) {
        // The provider resolves the dropdown index; the label is then rebuilt from whatever
        // mSelectPlace holds when that call returns.
        if (locationServiceProvider != null) {
            locationServiceProvider.OnItemClickAutoTextView(index);
        }
        setAddressText();
        showSearchUI(false);
    }

    private AdapterView.OnItemClickListener autoCompleteItemClickListener
            = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            OnItemClickAutoTextView(position);
        }
    };

    @Override
    public void setPlace(MXPlace place, boolean animate, boolean updateAddress) {
        this.mSelectPlace = place;
        // The label changes only when animate is true: updateAddress picks the current-location
        // text, otherwise the this-location text.
        if (animate) {
            if (updateAddress) {
                showCurrentLocationText();
            } else {
                showThisLocationText();
            }
        }
    }

    @Override
    public void setAddressText() {
        mSelectAddressTv.setCompoundDrawables(mThisDrawable, null, null, null);
        // A title of only spaces counts as empty: for title "  " and address "5 Main St" the label
        // shows the address, and if both are blank it shows the this-location string.
        if (!TextUtils.isEmpty(mSelectPlace.getTitle()) && !TextUtils.isEmpty(mSelectPlace.getTitle().trim())) {
            mSelectAddressTv.setText(mSelectPlace.getTitle());
        } else if (!TextUtils.isEmpty(mSelectPlace.getAddress()) && !TextUtils.isEmpty(mSelectPlace.getAddress().trim())) {
            mSelectAddressTv.setText(mSelectPlace.getAddress());
        } else {
            mSelectAddressTv.setText(getString(R.string.this_location));
        }
    }

    public void showCurrentLocationText() {
        if (mSelectAddressTv != null) {
            mSelectAddressTv.setText(getString(R.string.current_location));
            mSelectAddressTv.setCompoundDrawables(currentLocationDrawable, null, null, null);
        }
    }

    public void showThisLocationText() {
        if (mSelectAddressTv != null) {
            mSelectAddressTv.setText(getString(R.string.this_location));
            mSelectAddressTv.setCompoundDrawables(mThisDrawable, null, null, null);
        }
    }

    @Override
    public void showProgress() {
        if (mProgressLoading != null) {
            mProgressLoading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        if (mProgressLoading != null) {
            mProgressLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void setFilePath(String path,String thumbnailPath) {
        // Paths are attached to the current selection so closeForResult carries them to the
        // caller.
        if(mSelectPlace!=null){
            mSelectPlace.setOriginalPath(path);
            mSelectPlace.setThumbnailPath(thumbnailPath);
        }
    }

    @Override
    public void closeForResult(){
        // With no selection nothing is returned and the screen stays open.
        if(mSelectPlace!=null){
            destroyAdaptiveUIForResult(mSelectPlace);
        }
    }

    @Override
    public void setAutoCompleteAdapter(AbsPlaceAutocompleteAdapter adapter){
        if(mSearchEd!=null && adapter!=null){
            mSearchEd.setAdapter(adapter);
        }
    }

    @Override
    public void setSearchResultListItems(ArrayList<MXPlace> placeList) {
        // A null list is ignored and earlier results stay; otherwise the results are replaced in
        // full.
        if (searchListAdapter == null || placeList == null) {
            return;
        }
        searchListAdapter.clear();
        searchListAdapter.addAll(placeList);
    }
}
