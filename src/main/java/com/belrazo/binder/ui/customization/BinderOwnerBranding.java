package com.belrazo.binder.ui.customization;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * What an organisation allows in the binders its members own: its "tags" map ("Show_Todo",
 * "Show_Add_File"... to "1" or "0"). An organisation is an object of the core whose own item (item
 * id = object id) holds these values.
 */
public class BinderOwnerBranding {

    public static void fetchOwnerCap(String orgId, final Interactor.Callback<Map<String, Object>> callback) {
        JsonRequest request = new JsonRequest("READ_ITEM");
        request.setObjectId(orgId);
        request.addDataItem("item_id", orgId);
        SdkFactory.getBinderSdk().sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isSuccess()) {
                    callback.onCompleted(new HashMap<>(response.getDatas().toMap()));
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }
}
