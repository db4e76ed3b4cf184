/*
 * Supplies the adapter's autocomplete lookups from the Places compat GeoDataClient, limited by the
 * given bounds and filter. getAutocomplete blocks its calling thread until the prediction task
 * finishes or 60 seconds pass, then maps each prediction to a PlaceAutocomplete holding its place
 * id and primary text. Tasks.await throws on the main thread, so a call from there ends in the
 * catch block and returns null.
 */
package com.belrazo.binder.ui.location.google.map;

import android.content.Context;
import android.widget.Filterable;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.AutocompletePrediction;
import com.google.android.libraries.places.compat.AutocompletePredictionBufferResponse;
import com.google.android.libraries.places.compat.GeoDataClient;
import com.belrazo.binder.ui.location.AbsPlaceAutocompleteAdapter;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class PlaceAutocompleteAdapter extends AbsPlaceAutocompleteAdapter implements Filterable {
    private static final String TAG = AbsPlaceAutocompleteAdapter.class.getSimpleName();

    private GeoDataClient geoDataClient;
    /**
     * Bounds used to restrict the request to a geographical area.
     */
    private LatLngBounds bounds;
    /**
     * Filter applied to the autocomplete request
     */
    private AutocompleteFilter filter;

    public PlaceAutocompleteAdapter(Context context, int resource,
            GeoDataClient geoDataClient, LatLngBounds bounds, AutocompleteFilter filter) {
        super(context, resource);
        this.geoDataClient = geoDataClient;
        this.bounds = bounds;
        this.filter = filter;
    }

    /**
     * A new bounds value affects only queries started after this call.
     */
    public void setBounds(LatLngBounds bounds) {
        this.bounds = bounds;
    }

    @Override
    public ArrayList<PlaceAutocomplete> getAutocomplete(CharSequence constraint) {
        Log.i(TAG, "Starting autocomplete query for: " + constraint);

        Task<AutocompletePredictionBufferResponse> results =
                geoDataClient.getAutocompletePredictions(constraint.toString(), bounds, filter);
        AutocompletePredictionBufferResponse autocompletePredictions = null;
        try {
            // Waits at most 60 seconds; a timeout or a failed task throws and is handled by the
            // catch block.
            autocompletePredictions = Tasks.await(results, 60, TimeUnit.SECONDS);
            Log.i(TAG, "Query completed. Received " + autocompletePredictions.getCount()
                    + " predictions.");
            Iterator<AutocompletePrediction> iterator =
                    autocompletePredictions.iterator();
            ArrayList resultList = new ArrayList<>(autocompletePredictions.getCount());
            while (iterator.hasNext()) {
                AutocompletePrediction prediction = iterator.next();
                // getPrimaryText(null) returns the primary text without any style spans applied.
                resultList.add(
                        new PlaceAutocomplete(prediction.getPlaceId(), prediction.getPrimaryText(null)));
            }
            // The prediction buffer must be released after reading; this happens only when no
            // exception was thrown.
            autocompletePredictions.release();
            return resultList;
        } catch (Exception e) {
            Log.e(TAG, "Exception getting autocomplete prediction API call" + e.toString());
            e.printStackTrace();
        }
        return null;
    }
}
