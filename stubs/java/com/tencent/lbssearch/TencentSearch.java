// Stand-in for the Tencent location search SDK (com.tencent.lbssearch, not served): answers
// reverse geocoding, keyword searches and suggestions from a small table of places that a test
// fills with addPlace. Answers come on the main looper, as the real SDK's do.
package com.tencent.lbssearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.param.SuggestionParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.lbssearch.object.result.SearchResultObject;
import com.tencent.lbssearch.object.result.SuggestionResultObject;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

public class TencentSearch {

    private static final class Place {
        final String id;
        final String title;
        final String address;
        final String city;
        final Location location;

        Place(String id, String title, String address, String city, double lat, double lng) {
            this.id = id;
            this.title = title;
            this.address = address;
            this.city = city;
            this.location = new Location().lat((float) lat).lng((float) lng);
        }
    }

    private static final List<Place> PLACES = new ArrayList<>();

    public static void addPlace(String id, String title, String address, String city, double lat, double lng) {
        PLACES.add(new Place(id, title, address, city, lat, lng));
    }

    public static void clearPlaces() {
        PLACES.clear();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    public TencentSearch(Context context) {
    }

    /** The address and city of the nearest place in the table; fails while the table is empty. */
    public void geo2address(Geo2AddressParam param, HttpResponseListener listener) {
        Place nearest = null;
        double best = Double.MAX_VALUE;
        for (Place place : PLACES) {
            double d = distance(param.location, place.location);
            if (d < best) {
                best = d;
                nearest = place;
            }
        }
        if (nearest == null) {
            fail(listener, "No address for this location");
            return;
        }
        Geo2AddressResultObject answer = new Geo2AddressResultObject();
        answer.result = new Geo2AddressResultObject.ReverseAddressResult();
        answer.result.address = nearest.address;
        answer.result.ad_info.city = nearest.city;
        succeed(listener, answer);
    }

    /**
     * The page asked for of the places whose title or address contains the keyword, within the
     * circle of a Nearby boundary or in the city of a Region.
     */
    public void search(SearchParam param, HttpResponseListener listener) {
        List<Place> found = matching(param.keyword, param.boundary, false);
        if (found.isEmpty() && param.boundary instanceof SearchParam.Region && ((SearchParam.Region) param.boundary).autoExtend) {
            found = matching(param.keyword, param.boundary, true);
        }
        SearchResultObject answer = new SearchResultObject();
        int from = Math.max(0, (param.pageIndex - 1) * param.pageSize);
        for (int i = from; i < found.size() && i < from + param.pageSize; i++) {
            Place place = found.get(i);
            SearchResultObject.SearchResultData data = new SearchResultObject.SearchResultData();
            data.id = place.id;
            data.title = place.title;
            data.address = place.address;
            data.location = place.location;
            answer.data.add(data);
        }
        succeed(listener, answer);
    }

    /** The places whose title contains the keyword. */
    public void suggestion(SuggestionParam param, HttpResponseListener listener) {
        SuggestionResultObject answer = new SuggestionResultObject();
        for (Place place : PLACES) {
            if (place.title.contains(param.keyword)) {
                SuggestionResultObject.SuggestionData data = new SuggestionResultObject.SuggestionData();
                data.id = place.id;
                data.title = place.title;
                data.address = place.address;
                data.location = place.location;
                answer.data.add(data);
            }
        }
        succeed(listener, answer);
    }

    private static List<Place> matching(String keyword, SearchParam.Boundary boundary, boolean anyCity) {
        List<Place> found = new ArrayList<>();
        for (Place place : PLACES) {
            if (!place.title.contains(keyword) && !place.address.contains(keyword)) {
                continue;
            }
            if (boundary instanceof SearchParam.Nearby) {
                SearchParam.Nearby nearby = (SearchParam.Nearby) boundary;
                if (distance(nearby.point, place.location) > nearby.radius) {
                    continue;
                }
            } else if (boundary instanceof SearchParam.Region && !anyCity) {
                if (!place.city.equals(((SearchParam.Region) boundary).city)) {
                    continue;
                }
            }
            found.add(place);
        }
        return found;
    }

    private static double distance(Location a, Location b) {
        float[] metres = new float[1];
        android.location.Location.distanceBetween(a.lat, a.lng, b.lat, b.lng, metres);
        return metres[0];
    }

    private void succeed(HttpResponseListener listener, BaseObject answer) {
        // The status code is always 200 and the headers always empty in this stub, where the real
        // SDK passes those of the HTTP response it got from the search service.
        handler.post(() -> listener.onSuccess(200, new Header[0], answer));
    }

    private void fail(HttpResponseListener listener, String message) {
        // Each failure in this stub reports 404 with no headers and no throwable, whatever the
        // cause; the real SDK reports the status of its HTTP response, or the error when a request
        // fails.
        handler.post(() -> listener.onFailure(404, new Header[0], message, null));
    }
}
