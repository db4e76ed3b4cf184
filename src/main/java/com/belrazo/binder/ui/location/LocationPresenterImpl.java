/*
 * Relays calls from the location provider to the attached view, passing each list update, progress
 * change, place selection and result request through unchanged. Every relay checks mView first, so
 * calls made before onViewCreate do nothing. The presenter keeps no data of its own; the selected
 * place and list contents all live in the view.
 */
package com.belrazo.binder.ui.location;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenterBase;

import java.util.ArrayList;

/**
 * Location Presenter Implementation
 */
public class LocationPresenterImpl extends MvpPresenterBase<LocationView, UserBinder> implements LocationPresenter {

    @Override
    public void initialize(UserBinder localUserBinder) {

    }
    @Override
    public void cleanup() {
        super.cleanup();
    }

    @Override
    public void onViewCreate(LocationView locationView) {
        super.onViewCreate(locationView);
        // mView is set again after the base call, so the relays below reach this view.
        mView = locationView;
    }

    @Override
    public void showList(boolean show){
        // Each relay below follows the same pattern: with no view attached the call has no effect.
        if(mView != null) {
            mView.showList(show);
        }
    }

    @Override
    public void setPlace(MXPlace place, boolean animate,boolean update) {
        if (mView != null) {
            mView.setPlace(place,animate,update);
        }
    }

    @Override
    public void setListItems(ArrayList<MXPlace> placeList) {
        if (mView != null) {
            mView.setListItems(placeList);
        }
    }

    @Override
    public void showProgress(){
        if(mView != null) {
            mView.showProgress();
        }
    }

    @Override
    public void hideProgress(){
        if(mView != null) {
            mView.hideProgress();
        }
    }

    @Override
    public void setFilePath(String path,String thumbnailPath){
        if(mView != null) {
            mView.setFilePath(path,thumbnailPath);
        }
    }

    @Override
    public void closeForResult(){
        if(mView != null) {
            mView.closeForResult();
        }
    }

    @Override
    public void setAutoCompleteAdapter(AbsPlaceAutocompleteAdapter adapter){
        if(mView != null) {
            mView.setAutoCompleteAdapter(adapter);
        }
    }

    @Override
    public void setSearchResultListItems(ArrayList<MXPlace> placeList){
        if(mView != null) {
            mView.setSearchResultListItems(placeList);
        }
    }

    @Override
    public void  setAddressText(){
        if(mView != null) {
            mView.setAddressText();
        }
    }

    @Override
    public void clearListItems(){
        if(mView != null) {
            mView.clearListItems();
        }
    }
}
