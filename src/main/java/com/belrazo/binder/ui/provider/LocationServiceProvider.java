package com.belrazo.binder.ui.provider;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.location.LocationPresenter;
import com.belrazo.binder.ui.location.MXPlace;

/**
 * A map and the device's location, for the location picker (LocationFragment), which forwards its
 * lifecycle here and asks for moves, searches and the snapshot. The provider reports the place
 * picked, the places near it and the search results through the picker's presenter. The host's
 * LocationServiceFactory makes one for each picker.
 */
public interface LocationServiceProvider {

    void initialize(LocationPresenter presenter);

    void onCreate(LocationFragment fragment, Bundle savedInstanceState);

    /** Puts the map into the picker's view. */
    void onViewCreated(LocationFragment fragment, View view, Bundle savedInstanceState);

    void onResume(LocationFragment fragment);

    void onPause(LocationFragment fragment);

    void onStop(LocationFragment fragment);

    void onDestroy(LocationFragment fragment);

    void onActivityResult(LocationFragment fragment, int requestCode, int resultCode, Intent data);

    /** Moves the map to the place. */
    void animateTo(MXPlace place);

    void animateToCurrentLocation();

    /** Told before a place of the list is shown, so the map's move it makes keeps that place. */
    void notifyItemClick();

    /** Saves the map as shown and closes the picker with the place. */
    void getSnapshot();

    void searchPlaceByKeyWord(String keyWord);

    /** Picks the suggestion at the position in the autocomplete adapter. */
    void OnItemClickAutoTextView(int position);

    /**
     * Finds where the device is, once: the place's latitude and longitude (and address when the
     * service gives one), with a map image of it as its original path.
     */
    void getCurrentLocation(Context context, Interactor.Callback<MXPlace> callback);
}
