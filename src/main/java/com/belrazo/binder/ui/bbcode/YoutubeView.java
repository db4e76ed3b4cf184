/*
 * Shows a video's thumbnail with a play button and, once a background request returns, the video's
 * title. The videoId field is read by everything the view does: the thumbnail image URL, the play
 * button's click handler and the title request. initViews inflates the layout, wires those three
 * up and then starts TitleFetchTask. That task calls the YouTube Data API off the main thread and
 * writes the title into titleView on the main thread only when a title comes back.
 */
package com.belrazo.binder.ui.bbcode;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.sdk.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeView extends LinearLayout {


    private ImageView thumbnailView;
    private ImageView playButton;
    private TextView titleView;

    private String videoId;

    /**
     * videoId is assigned before initViews runs, because initViews builds the thumbnail URL and
     * starts the title request from it straight away.
     */
    public YoutubeView(Context context, String videoId) {
        super(context);
        this.videoId = videoId;
        initViews(this);
    }

    public YoutubeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor used for XML inflation; it runs the same initViews setup as the code
     * constructor.
     */
    public YoutubeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(this);
    }


    /**
     * The layout is inflated with attachToRoot false and then added with addView, so its root
     * becomes this LinearLayout's only child. The title request is started last, after titleView
     * has been found, because onPostExecute writes to it.
     */
    private void initViews(ViewGroup parent) {
        final Context context = parent.getContext();
        final View view = LayoutInflater.from(context).inflate(R.layout.default_youtube_view, parent, false);
        thumbnailView = (ImageView) view.findViewById(R.id.iv_video_src);
        playButton = (ImageView) view.findViewById(R.id.iv_video_play_btn);
        // The video id fills the single %s slot of the image URL pattern.
        Glide.with(parent.getContext()).load(String.format("https://img.youtube.com/vi/%s/sddefault.jpg", videoId)).into(thumbnailView);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click handler reads the videoId field at tap time and uses the context
                // captured from the parent.
                YoutubePlayActivity.open(context, videoId);
            }
        });
        titleView = (TextView) view.findViewById(R.id.tv_video_title);
        addView(view);

        TitleFetchTask titleFetchTask = new TitleFetchTask();
        titleFetchTask.execute();
    }

    /**
     * Raw AsyncTask: doInBackground returns the title String or null, and onPostExecute receives
     * that value on the main thread.
     */
    class TitleFetchTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objs) {
            return fetchTitle();
        }

        @Override
        protected void onPostExecute(Object arg) {
            // Null covers both a non-200 response and any exception; in that case titleView keeps
            // the text and visibility the layout gave it.
            if (arg != null) {
                titleView.setText((String) arg);
                titleView.setVisibility(VISIBLE);
            }
            super.onPostExecute(arg);
        }

        /**
         * Returns the snippet title of the first element of the response's items array, or null on
         * any failure.
         */
        public String fetchTitle() {
            HttpURLConnection urlConnection = null;
            BufferedInputStream inputStream = null;
            try {
                String url = "https://www.googleapis.com/youtube/v3/videos?part=snippet&id=" + videoId + "&fields=items(id,snippet)&key=YOUR_API_KEY";
                URL urlInstance = new URL(url);
                urlConnection = (HttpURLConnection) urlInstance.openConnection();
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestMethod("GET");
                final int code = urlConnection.getResponseCode();
                // Any status other than 200 gives null, including other 2xx codes; the finally
                // block still runs and disconnects.
                if (code != 200) {
                    return null;
                }
                inputStream = new BufferedInputStream(urlConnection.getInputStream());
                String jsonString = AndroidUtils.inputStream2String(inputStream);
                JSONObject jsonObject = new JSONObject(jsonString);
                // If items is empty, get(0) throws JSONException, which is caught, so the method
                // returns null.
                JSONArray itemsArray = new JSONArray(String.valueOf(jsonObject.get("items")));
                JSONObject foundJson = (JSONObject) itemsArray.get(0);
                JSONObject snippetObject = (JSONObject) foundJson.get("snippet");
                // A non-string title throws ClassCastException, which the generic catch turns into
                // a null result.
                String title = (String) snippetObject.get("title");
                return title;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return null;
        }
    }

}
