// Stand-in for Google Places compat (com.google.android.libraries.places:places-compat, not
// served): a filter of autocomplete results by place type. The first commit passes none.
package com.google.android.libraries.places.compat;

public class AutocompleteFilter {
}
