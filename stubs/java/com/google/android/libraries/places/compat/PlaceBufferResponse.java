// Stand-in for Google Places compat (com.google.android.libraries.places:places-compat, not
// served): the places answering a look-up by id.
package com.google.android.libraries.places.compat;

import java.util.List;

public class PlaceBufferResponse {

    private final List<Place> places;

    PlaceBufferResponse(List<Place> places) {
        this.places = places;
    }

    public Place get(int index) {
        return places.get(index);
    }

    /** Holds no native buffer: nothing to free. */
    public void release() {
    }
}
