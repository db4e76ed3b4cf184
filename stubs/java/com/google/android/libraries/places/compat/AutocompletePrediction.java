// Stand-in for Google Places compat (com.google.android.libraries.places:places-compat, not
// served): a place suggested for a query.
package com.google.android.libraries.places.compat;

import android.text.style.CharacterStyle;

public class AutocompletePrediction {

    private final Place place;

    AutocompletePrediction(Place place) {
        this.place = place;
    }

    public String getPlaceId() {
        return place.getId();
    }

    /** The place's name; this stand-in applies no style. */
    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return place.getName();
    }
}
