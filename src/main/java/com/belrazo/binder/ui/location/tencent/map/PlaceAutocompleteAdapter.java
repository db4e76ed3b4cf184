/*
 * Feeds the adapter asynchronously from Tencent's suggestion search. getAutocomplete starts a
 * search and immediately returns an empty list. The success callback later turns each suggestion
 * into a PlaceAutocomplete with its id, title and coordinates, replaces mResultList and posts a
 * message that makes the handler call notifyDataSetChanged.
 */
package com.belrazo.binder.ui.location.tencent.map;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Filterable;

import com.belrazo.binder.ui.location.AbsPlaceAutocompleteAdapter;
import com.belrazo.util.Log;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.SuggestionParam;
import com.tencent.lbssearch.object.result.SuggestionResultObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class PlaceAutocompleteAdapter extends AbsPlaceAutocompleteAdapter implements Filterable {
    private static final String TAG = AbsPlaceAutocompleteAdapter.class.getSimpleName();

    /**
     * Context
     */
    private Context context;

    public PlaceAutocompleteAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
    }

    @Override
    public ArrayList<PlaceAutocomplete> getAutocomplete(CharSequence constraint) {
        // A new search client is created for every query, and the constraint must be non-null for
        // toString.
        TencentSearch tencentSearch = new TencentSearch(context);
        SuggestionParam param = new SuggestionParam().keyword(constraint.toString());
        tencentSearch.suggestion(param, new HttpResponseListener() {
            @Override
            public void onSuccess(int i, Header[] headers, BaseObject baseObject) {
                // A null result leaves mResultList and the shown list unchanged.
                if (baseObject == null) {
                    return;
                }
                SuggestionResultObject result = (SuggestionResultObject) baseObject;
                List<SuggestionResultObject.SuggestionData> resultList = result.data;
                ArrayList<PlaceAutocomplete> list = new ArrayList<>();
                for (SuggestionResultObject.SuggestionData data : resultList) {
                    PlaceAutocomplete pa = new PlaceAutocomplete();
                    pa.placeId = data.id;
                    pa.description = data.title;
                    Location location = data.location;
                    // Each suggestion is assumed to carry a location, because its fields are read
                    // without a check.
                    pa.latitude = location.lat;
                    pa.longitude = location.lng;
                    list.add(pa);
                }
                mResultList = list;
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // A failure is only logged, so the previous results stay visible.
                Log.e(TAG, "getAutocomplete onFailure");
            }
        });

        // The returned list is always empty; the real results reach the adapter later through
        // mResultList.
        return new ArrayList<>();
    }

    // Refreshes the list on the handler's thread once results arrive
    Handler handler = new Handler() {
        // Because the Handler was built without a Looper, messages run on the looper of the thread
        // that created the adapter. Every message triggers a refresh, whatever its code.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            notifyDataSetChanged();
        }
    };
}
