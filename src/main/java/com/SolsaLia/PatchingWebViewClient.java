package com.SolsaLia;

import android.content.res.AssetManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;

public class PatchingWebViewClient extends WebViewClient {
    AssetManager am;

    public PatchingWebViewClient(AssetManager am) {
        this.am = am;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

        WebResourceResponse response = null;

        if(url.indexOf("file:///android_asset") == 0){
            String filePath = url.substring(22, url.length());
            // Strip the query string, if any
            int queryIndex = filePath.indexOf("?");
            String fileName = queryIndex >= 0 ? filePath.substring(0, queryIndex) : filePath;
            try {
                InputStream is = am.open(fileName);
                // Every asset is labelled text/javascript in UTF-8, whatever its extension. A null
                // response lets the WebView load the URL itself.
                response = new WebResourceResponse("text/javascript", "UTF-8", is);
            } catch (IOException e) {
                // Asset not found, let the WebView handle the request
            }

        }

        return response;
    }
}
