// Stand-in for Google Places compat (com.google.android.libraries.places:places-compat, not
// served): answers autocomplete queries and look-ups by id from a small table of places that a
// test fills with addPlace.
package com.google.android.libraries.places.compat;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeoDataClient {

    private static final List<Place> PLACES = new ArrayList<>();

    public static void addPlace(Place place) {
        PLACES.add(place);
    }

    public static void clearPlaces() {
        PLACES.clear();
    }

    /**
     * The places whose name or address contains the query, ignoring case; those inside the
     * bounds come first.
     */
    public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(String query, LatLngBounds bounds, AutocompleteFilter filter) {
        String q = query.toLowerCase(Locale.ROOT);
        List<AutocompletePrediction> inside = new ArrayList<>();
        List<AutocompletePrediction> outside = new ArrayList<>();
        for (Place place : PLACES) {
            String text = (place.getName() + "\n" + place.getAddress()).toLowerCase(Locale.ROOT);
            if (text.contains(q)) {
                boolean in = bounds == null || bounds.contains(place.getLatLng());
                (in ? inside : outside).add(new AutocompletePrediction(place));
            }
        }
        inside.addAll(outside);
        return Tasks.forResult(new AutocompletePredictionBufferResponse(inside));
    }

    /** Fails when a place id is not in the table. */
    public Task<PlaceBufferResponse> getPlaceById(String... placeIds) {
        List<Place> found = new ArrayList<>();
        for (String id : placeIds) {
            Place match = null;
            for (Place place : PLACES) {
                if (place.getId().equals(id)) {
                    match = place;
                    break;
                }
            }
            if (match == null) {
                return Tasks.forException(new IllegalArgumentException("Unknown place id: " + id));
            }
            found.add(match);
        }
        return Tasks.forResult(new PlaceBufferResponse(found));
    }
}
