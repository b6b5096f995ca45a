/*
 * A WebView that draws on a transparent background, turns on JavaScript and starts loading the
 * given path as soon as it is built.
 */
package com.custom.views;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.webkit.WebView;

public class GifWebView extends WebView {

    public GifWebView(Context context, String path) {
        super(context);
        
        
    	setBackgroundColor(Color.TRANSPARENT);
        
        
        getSettings().setJavaScriptEnabled(true);

        Log.e("Progress", "Progress");
        
        Log.e(path, path);
        
        loadUrl(path);

    }

}
