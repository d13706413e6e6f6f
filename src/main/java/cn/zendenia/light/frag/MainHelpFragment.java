/*
 * Shows the help manual in a JavaScript-enabled WebView and keeps navigation inside it only for
 * HTTPS pages on HELP_HOST; other links are handed to an external app through a view intent.
 * doCreateView sets up the WebView, installs that URL filter and the "aod" JSObject bridge, then
 * loads the index page. doBack lets the web history take a back press before the caller handles
 * it.
 */
package cn.zendenia.light.frag;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import cn.zendenia.light.R;
import cn.zendenia.light.helper.JSObject;

public class MainHelpFragment extends TabFragment {

    /**
     * The manual's site. Only its pages load in the web view, which exposes the "aod" bridge;
     * links to any other site open outside the app.
     */
    private static final String HELP_HOST = "manual.lightapp.example";

    private WebView webView;

    @Override
    protected View doCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.help, null);
        webView = view.findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        // Insecure subresources are never loaded into the manual's HTTPS pages.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = url == null ? null : Uri.parse(url);
                // Scheme and host are compared case-insensitively; an http link to the same host
                // goes to the external branch, and a null URL reaches openExternally, which drops
                // it.
                if (uri != null && "https".equalsIgnoreCase(uri.getScheme()) && HELP_HOST.equalsIgnoreCase(uri.getHost())) {
                    view.loadUrl(url);
                } else {
                    openExternally(view, url);
                }
                // Returning true in both branches means the WebView never navigates by itself;
                // allowed pages load only through the explicit loadUrl call above.
                return true;
            }
        });
        webView.addJavascriptInterface(new JSObject(), "aod");
        webView.setWebChromeClient(new WebChromeClient());
        loadHelpUrl();
        return view;
    }

    private void loadHelpUrl() {
        if (webView == null) {
            return;
        }
        // The first page is built from HELP_HOST, so it passes the same host filter as later
        // links.
        webView.loadUrl("https://" + HELP_HOST + "/index.html");
    }

    private void openExternally(View view, String url) {
        if (url == null) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The intent is started from the view's context, and NEW_TASK lets it start even when
            // that context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public boolean doBack() {
        // Returns true only when the web view went back a page; false leaves the back press to the
        // caller.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    protected String getName() {
        return "tab-帮助说明";
    }

}
