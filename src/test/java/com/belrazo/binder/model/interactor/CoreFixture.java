package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.List;

/** The core stand-in set up for interactor tests: a signed-in user, binders, their members and items. */
final class CoreFixture {
    final MxBinderSdk core = new MxBinderSdk();

    /** Keeps what a request answered: its value, or its error code (0 while none). */
    static final class Result<T> implements Interactor.Callback<T> {
        T value;
        boolean completed;
        int errorCode;

        @Override
        public void onCompleted(T response) {
            value = response;
            completed = true;
        }

        @Override
        public void onError(int errorCode, String message) {
            this.errorCode = errorCode;
        }
    }

    /** A connected core with userId signed in. */
    CoreFixture(String userId) {
        SdkFactory.setBinderSdk(core);
        core.connect();
        signIn(userId);
    }

    JsonResponse request(String type, String objectId, Object... data) {
        JsonRequest request = new JsonRequest(type);
        request.setObjectId(objectId);
        for (int i = 0; i < data.length; i += 2) {
            request.addDataItem((String) data[i], data[i + 1]);
        }
        return core.sendRequest(request);
    }

    /** Sends a request and answers the "item_id" of its answer. */
    String send(String type, String objectId, Object... data) {
        return request(type, objectId, data).getDatas().stringValueWithKey("item_id");
    }

    void signIn(String userId, Object... props) {
        Object[] data = new Object[props.length + 2];
        data[0] = "user_id";
        data[1] = userId;
        System.arraycopy(props, 0, data, 2, props.length);
        request("SIGN_IN", null, data);
    }

    String binder(String name) {
        return send("CREATE_BINDER", null, "name", name);
    }

    /** Adds userId to the binder with the access type; the member item's id. */
    String member(String binderId, String userId, int accessType) {
        return send("CREATE_ITEM", binderId, "type", "member", "user_id", userId, "access_type", accessType);
    }

    /** Makes an item of kind with the key, value pairs; its id. */
    String item(String binderId, String kind, Object... props) {
        Object[] data = new Object[props.length + 2];
        data[0] = "type";
        data[1] = kind;
        System.arraycopy(props, 0, data, 2, props.length);
        return send("CREATE_ITEM", binderId, data);
    }

    /** The item's values, or null when it is gone. */
    JsonResponseData read(String binderId, String itemId) {
        JsonResponse response = request("READ_ITEM", binderId, "item_id", itemId);
        return response.isSuccess() ? response.getDatas() : null;
    }

    List<JsonResponseData> items(String binderId, Object... filter) {
        return request("LIST_ITEMS", binderId, filter).getDatas().datasWithKey("items");
    }
}
