/*
 * Declares the location picker's presenter, bound to a LocationView and a UserBinder, through
 * which the map provider's results reach the screen; most methods share their names and parameters
 * with LocationView's.
 */
package com.belrazo.binder.ui.location;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.ArrayList;

/**
 * The location picker's presenter: what the map provider reports goes through it to the screen.
 */
public interface LocationPresenter extends MvpPresenter<LocationView, UserBinder> {

    void showList(boolean show);

    /**
     * Here, update stands where LocationView.setPlace names updateAddress.
     */
    void setPlace(MXPlace place, boolean animate, boolean update);

    void setListItems(ArrayList<MXPlace> placeList);

    void clearListItems();

    void setSearchResultListItems(ArrayList<MXPlace> placeList);

    void setAddressText();

    void showProgress();

    void hideProgress();

    void setFilePath(String path, String thumbnailPath);

    void closeForResult();

    void setAutoCompleteAdapter(AbsPlaceAutocompleteAdapter adapter);
}
