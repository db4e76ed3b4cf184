/*
 * Sends a bot postback for a chat feed to the server's callback endpoint. doInBackground calls
 * botPostBack, which builds a JSON body from the feed, the current user and the button text and
 * payload, then queues an OkHttp POST. botPostBack's result code reaches onPostExecute on the UI
 * thread, which hides progress and shows a warning for code 20. The HTTP response only gets logged
 * on OkHttp's callback thread, so the view never learns whether the server accepted the postback.
 */
package com.belrazo.binder.ui.chat;

import android.os.AsyncTask;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.meetsdk.util.MXProxyInfoUtil;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;

import okhttp3.Authenticator;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Route;

public class BotPostBackTask extends AsyncTask {

    private final static String TAG = BotPostBackTask.class.getSimpleName();
    /**
     * May be null; every use below checks it first.
     */
    MvpView view;
    BinderFeed feed;
    String text;
    String payload;
    String clientId;
    String serverUrl;

    public BotPostBackTask(BinderFeed mBinderFeed, String text, String payload, String clientId,
                           String serverUrl, MvpView view) {
        this.feed = mBinderFeed;
        this.text = text;
        this.payload = payload;
        this.view = view;
        this.clientId = clientId;
        this.serverUrl = serverUrl;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return botPostBack(feed, text, payload, clientId, serverUrl);
    }

    @Override
    protected void onPostExecute(Object o) {
        if (view != null) {
            view.hideProgress();
        }
        if ((Integer)o == 20) {
            if (view != null) {
                view.showError(ApplicationDelegate.getString(R.string.warning_bot_unistalled));
            }
        }

        super.onPostExecute(o);
    }

    /**
     * Returns 20 before any network work when tokens are missing; otherwise returns 0 right after
     * enqueue, before any response arrives.
     */
    public Integer botPostBack(BinderFeed feed, String text, String payload, final String client_id,
                            String serverUrl) {
        if (feed.getBoardViewTokens() == null) {
            return 20;
        }
        // For binder id B1 and sequence 42 the path becomes serverUrl followed by
        // /board/B1/callback/42.
        final String url = serverUrl + "/board/" + feed.getBinderId() + "/callback/" + feed.getSequence();

        final PostData postData = new PostData();
        postData.message_id = String.valueOf(feed.getSequence());
        postData.binder_id = feed.getBinderId();
        postData.message_type = "bot_postback";
        // Falls back to an empty org id when the feed has no actor.
        postData.org_id = feed.getActor() == null ? "" : feed.getActor().getOrgId();
        postData.client_id = client_id;

        Event event = new Event();
        event.timestamp = String.valueOf(System.currentTimeMillis());

        User1 user = new User1();
        // Needs a current user; the profile interactor is read twice, once for id and once for
        // name.
        user.id = MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId();
        user.name = MyProfileInteractorImpl.getInstance().getCurrentUser().getName();
        event.user = user;

        Postback postback = new Postback();
        postback.text = text;
        // A null payload is sent as an empty string so the key is still present in the JSON.
        postback.payload = payload == null ? "" : payload;
        event.postback = postback;

        Target target = new Target();
        target.id = feed.getBinderId();
        target.object_type = "binder";
        event.target = target;

        postData.event = event;

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // A proxy is set only when one is configured; the authenticator reads the proxy settings
        // again on each challenge.
        if (MXProxyInfoUtil.getInstance().getProxy() != null) {
            builder
                    .proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(MXProxyInfoUtil.getInstance().getProxy().proxy, MXProxyInfoUtil.getInstance().getProxy().port)))
                    .proxyAuthenticator(new Authenticator() {
                        public Request authenticate(Route route, Response response) throws IOException {
                            // Answers a proxy challenge with Basic credentials only when both name
                            // and password are set; returning null makes OkHttp stop retrying the
                            // challenge.
                            if (MXProxyInfoUtil.getInstance().getProxy() != null && !TextUtils.isEmpty(MXProxyInfoUtil.getInstance().getProxy().name) && !TextUtils.isEmpty(MXProxyInfoUtil.getInstance().getProxy().pass)) {
                                String credential = Credentials.basic(MXProxyInfoUtil.getInstance().getProxy().name, MXProxyInfoUtil.getInstance().getProxy().pass);
                                return response.request().newBuilder()
                                        .header("Proxy-Authorization", credential)
                                        .build();
                            }

                            return null;
                        }
                    });
        }

        OkHttpClient client = builder.build();

        // access_token is never assigned here, and Gson leaves null fields out of the JSON by
        // default.
        RequestBody formBody = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(postData));

        // Session is passed as a cookie built from the feed's current user id and token.
        final Request request = new Request.Builder()
                .addHeader("Cookie", String.format("c_user=%1s; token=%2s;", feed.getCurrentUserId(), feed.getCurrentUserToken()))
                .url(url)
                .post(formBody)
                .build();
        client.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e(TAG, "botPostBack Exception:" + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.d(TAG, "botPostBack result:" + response);
                        // Closing the response frees the connection; its body is never read.
                        response.close();
                    }
                });
        return 0;
    }

    class PostData {
        @Keep
        @SerializedName("message_id")
        String message_id;
        @Keep
        @SerializedName("binder_id")
        String binder_id;
        @Keep
        @SerializedName("client_id")
        String client_id;
        @Keep
        @SerializedName("message_type")
        String message_type;
        @Keep
        @SerializedName("org_id")
        String org_id;
        @Keep
        @SerializedName("event")
        Event event;
        @Keep
        @SerializedName("access_token")
        String access_token;
    }

    /**
     * Nested under "event": timestamp in milliseconds as a string, the binder as target, the
     * acting user and the pressed postback.
     */
    class Event {
        @Keep
        @SerializedName("timestamp")
        String timestamp;
        @Keep
        @SerializedName("target")
        Target target;
        @Keep
        @SerializedName("user")
        User1 user;
        @Keep
        @SerializedName("postback")
        Postback postback;
    }

    class Target {
        @Keep
        @SerializedName("object_type")
        String object_type;
        @Keep
        @SerializedName("id")
        String id;
    }

    class User1 {
        @Keep
        @SerializedName("name")
        String name;
        @Keep
        @SerializedName("id")
        String id;
    }

    class Postback {
        @Keep
        @SerializedName("payload")
        String payload;
        @Keep
        @SerializedName("text")
        String text;
    }
}
