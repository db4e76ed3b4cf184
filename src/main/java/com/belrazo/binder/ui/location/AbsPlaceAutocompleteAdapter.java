package com.belrazo.binder.ui.location;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

/**
 * The suggestions of the location search box. As the user types, the filter asks the subclass's
 * getAutocomplete (on the filter's worker thread) and shows what it returns; a subclass whose
 * answer comes later returns an empty list, then puts the answer in mResultList and calls
 * notifyDataSetChanged on the main thread.
 */
public abstract class AbsPlaceAutocompleteAdapter extends ArrayAdapter<AbsPlaceAutocompleteAdapter.PlaceAutocomplete>
        implements Filterable {

    /** The suggestions shown. */
    protected ArrayList<PlaceAutocomplete> mResultList;
    /** The city the user is in, as the map last found it; null before. */
    protected String mRegion;

    public AbsPlaceAutocompleteAdapter(Context context, int resource) {
        super(context, resource);
    }

    /**
     * @return the suggestions for the text, or null when they can't be had
     */
    public abstract ArrayList<PlaceAutocomplete> getAutocomplete(CharSequence constraint);

    public void setRegion(String region) {
        mRegion = region;
    }

    @Override
    public int getCount() {
        return mResultList == null ? 0 : mResultList.size();
    }

    @Override
    public PlaceAutocomplete getItem(int position) {
        return mResultList.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<PlaceAutocomplete> list = constraint == null ? null : getAutocomplete(constraint);
                if (list != null) {
                    results.values = list;
                    results.count = list.size();
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // An empty answer keeps the list, which a later answer may already have filled.
                if (results != null && results.count > 0) {
                    mResultList = (ArrayList<PlaceAutocomplete>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * A suggested place: its id with the search service and the text shown; the services that
     * give it also give its latitude and longitude.
     */
    public static class PlaceAutocomplete {
        public CharSequence placeId;
        public CharSequence description;
        public double latitude;
        public double longitude;

        public PlaceAutocomplete() {
        }

        public PlaceAutocomplete(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            return String.valueOf(description);
        }
    }
}
