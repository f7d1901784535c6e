/*
 * Plays a YouTube video: Launch puts the video id into the intent, and onCreate shows a
 * full-screen WebView loading the embed page for that id.
 */
package au.org.braverel.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Plays one YouTube video from its embed page in a WebView.
 */
public class YouTubeActivity extends BaseActivity {
    public static final String VIDEO_ID = "videoId";
    public static final String EMBED_URL = "https://www.youtube.com/embed/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        // The page address is the embed prefix followed by the id extra exactly as Launch stored
        // it.
        webView.loadUrl(EMBED_URL + getIntent().getStringExtra(VIDEO_ID));
    }

    public static void Launch(Context context, String videoId) {
        Intent intent = new Intent(context, YouTubeActivity.class);
        intent.putExtra(VIDEO_ID, videoId);
        context.startActivity(intent);
    }
}
