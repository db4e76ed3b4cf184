/*
 * Plays a video in a full-screen WebView: open() builds the intent that carries the video id,
 * onCreate() loads the embed page with autoplay, and onDestroy() releases the WebView.
 */
package com.belrazo.binder.ui.bbcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.belrazo.binder.ui.base.MXActivity;

/**
 * Plays a YouTube video full screen in YouTube's embedded player.
 */
public class YoutubePlayActivity extends MXActivity {

    static final String EXTRA_VIDEO_ID = "video_id";

    private WebView webView;

    public static void open(Context context, String videoId) {
        Intent intent = new Intent(context, YoutubePlayActivity.class);
        intent.putExtra(EXTRA_VIDEO_ID, videoId);
        // Starting an activity from a context that is not an activity, such as the application,
        // needs a new task, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without this, the autoplay parameter in the URL would wait for a tap before playing.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());
        setContentView(webView);
        webView.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra(EXTRA_VIDEO_ID) + "?autoplay=1");
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
