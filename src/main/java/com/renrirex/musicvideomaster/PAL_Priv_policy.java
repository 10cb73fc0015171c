/*
 * Builds a WebView in code, makes it the whole content view and loads the address held in the
 * privacy_link string resource.
 */
package com.renrirex.musicvideomaster;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the privacy policy page.
 */
public class PAL_Priv_policy extends Activity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getString(R.string.privacy_link));
    }
}
