package com.belrazo.binder.ui.location;

import com.belrazo.binder.ui.base.MvpView;

import java.util.ArrayList;

/**
 * The location picker screen, as its presenter drives it for the map provider.
 */
public interface LocationView extends MvpView {

    /** Shows or hides the list of places and the "my location" button. */
    void showList(boolean visible);

    /**
     * Keeps the place as the one picked; when animate is set the label says "current location"
     * (updateAddress) or "this location".
     */
    void setPlace(MXPlace place, boolean animate, boolean updateAddress);

    /** Shows the places near the map's centre, the first one selected. */
    void setListItems(ArrayList<MXPlace> list);

    void clearListItems();

    /** Shows the places a keyword search found. */
    void setSearchResultListItems(ArrayList<MXPlace> placeList);

    /** Shows the picked place's title, else its address. */
    void setAddressText();

    /** Keeps the paths of the map snapshot and its thumbnail with the picked place. */
    void setFilePath(String path, String thumbnailPath);

    /** Closes the screen with the picked place as its result. */
    void closeForResult();

    void setAutoCompleteAdapter(AbsPlaceAutocompleteAdapter adapter);
}
