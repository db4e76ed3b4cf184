/*
 * Sends a transaction button press to the transaction's callback URL and reports the result to a
 * TransactionContract.View. The constructor immediately POSTs a JSON body built from the
 * TransactionData through OkHttp's asynchronous queue. Both the failure path and the response path
 * move to the main looper and end in checkResponse, which hides progress and maps the outcome to a
 * network error, success or failure callback on the view.
 */
package com.belrazo.binder.ui.flow.transaction;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionCallbackTask {
    private static final String tag = "TransactionCallbackTask";
    /**
     * May be null, and every view call in checkResponse is guarded against that.
     */
    TransactionContract.View view;
    TransactionData transactionData;

    public TransactionCallbackTask(TransactionData transactionData, TransactionContract.View view) {
        this.view = view;
        this.transactionData = transactionData;
        transactionPayload(transactionData);
    }

    /**
     * Gson uses these field names as the JSON keys, e.g.
     * {"transaction_id":"42","step_id":"s1","button_id":"b1","payload":"p"}, and by default leaves
     * null fields out.
     */
    class CallbackPayload {
        String transaction_id;
        String step_id;
        String button_id;
        String payload;
    }

    /**
     * Runs on the main thread, with the body already read on OkHttp's thread. Progress is hidden
     * first so every path, including parse exceptions, clears it.
     */
    protected void checkResponse(Object result) {
        if (view != null) {
            view.hideProgress();
        }
        Response response = (Response) result;
        Log.i(tag, "onPostExecute response =" + response);
        // A null response comes from onFailure, so transport errors and non-200 statuses both end
        // in onNetWorkError.
        if (response == null) {
            if (view != null) {
                view.onNetWorkError();
            }
        } else if (response.code() != 200) {
            if (view != null) {
                view.onNetWorkError();
            }
        } else {
            try {
                JSONObject jsonObject = new JSONObject(response.body().string());
                // A missing code key, or an error object without a message, throws JSONException
                // and ends in onTransactionCallbackFailed with an empty string. Example:
                // {"code":"RESPONSE_SUCCESS"} succeeds, while adding "error":{"message":"x"} fails
                // with "x".
                String code = jsonObject.getString("code");
                JSONObject errorJson = jsonObject.optJSONObject("error");
                String message = "";
                if (errorJson != null) {
                    message = errorJson.getString("message");
                }
                if (TextUtils.isEmpty(message) && TextUtils.equals(code, "RESPONSE_SUCCESS")) {
                    if (view != null) {
                        view.onTransactionCallbackSuccess();
                    }
                } else {
                    if (view != null) {
                        view.onTransactionCallbackFailed(message);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                if (view != null) {
                    view.onTransactionCallbackFailed("");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void transactionPayload(TransactionData transactionData) {
        // The callback URL must be one OkHttp can parse, since Request.Builder.url throws on an
        // invalid URL.
        String url = transactionData.getCallbackUrl();
        CallbackPayload callbackPayload = new CallbackPayload();

        callbackPayload.transaction_id = String.valueOf(transactionData.getTransactionId());
        callbackPayload.step_id = transactionData.getStepId();
        callbackPayload.button_id = transactionData.getButtonId();
        callbackPayload.payload = transactionData.getPayload();

        RequestBody body = null;
        OkHttpClient client;
        // Only the connect timeout uses the step timeout, in seconds, while read and write keep
        // OkHttp's defaults.
        client = new OkHttpClient.Builder().connectTimeout(transactionData.getStepTimeout(), TimeUnit.SECONDS).build();

        body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(callbackPayload));
        Request post = new Request.Builder().url(url).post(body).build();
        client.newCall(post).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        checkResponse(null);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // bytes() reads and closes the original body on OkHttp's thread, so a copy with
                // the same content type is built for checkResponse to read on the main thread.
                final Response read = response.newBuilder().body(ResponseBody.create(response.body().contentType(), response.body().bytes())).build();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        checkResponse(read);
                    }
                });
            }
        });
    }
}
