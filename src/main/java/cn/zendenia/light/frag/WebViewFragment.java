/*
 * Hosts a WebView inside CommonActivity for a URL and an optional title passed as fragment
 * arguments. openUrl packs both into a Bundle and onCreate reads them back. onCreateView builds
 * the WebView once with JavaScript and the JSObject bridge, and onActivityCreated loads the URL.
 * Main-frame navigations that leave the starting URL's scheme and host are handed to an outside
 * app instead of loading in place.
 */
package cn.zendenia.light.frag;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.zendenia.light.activity.CommonActivity;
import cn.zendenia.light.helper.JSObject;
import cn.zendenia.light.utils.StringUtils;

public class WebViewFragment extends BaseFragment {

    private static final String EXTRA_URL = "__URL";
    private static final String EXTRA_TITLE = "__title";

    private WebView webView;
    private String url;
    private String title;

    public static void openUrl(Context context, String url, String title) {
        Bundle args = new Bundle();
        args.putString(EXTRA_URL, url);
        // A blank title is left out of the arguments, so getTitle falls back to its default text.
        if (StringUtils.isNotBlank(title)) {
            args.putString(EXTRA_TITLE, title);
        }

        CommonActivity.start(context, WebViewFragment.class, args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments, url and title stay null, and getTitle returns its default text.
        if (args == null) {
            return;
        }

        url = args.getString(EXTRA_URL);
        title = args.getString(EXTRA_TITLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The WebView is built only once per fragment instance; later onCreateView calls return
        // the same WebView.
        if (webView == null) {
            // 创建 WebView 并开启 JS
            webView = new WebView(inflater.getContext());
            webView.getSettings().setJavaScriptEnabled(true);

            // Exposes a JSObject instance to page scripts under the global name "aod".
            webView.addJavascriptInterface(new JSObject(), "aod");

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                    // Subframe loads and links with the same scheme and host stay in the WebView,
                    // since returning false lets it load them itself. A link that differs only in
                    // path stays; one with another scheme or host opens outside.
                    if (!request.isForMainFrame() || isSameHost(request.getUrl())) {
                        return false;
                    }
                    openExternally(webView.getContext(), request.getUrl());
                    return true;
                }
            });
        }
        return webView;
    }

    private boolean isSameHost(Uri target) {
        // A null target or a missing start URL counts as a different host, so the link opens
        // externally.
        if (target == null || url == null) {
            return false;
        }
        Uri base = Uri.parse(url);
        // Only scheme and host are compared, not port or path; TextUtils.equals treats two nulls
        // as equal.
        return TextUtils.equals(base.getScheme(), target.getScheme())
                && TextUtils.equals(base.getHost(), target.getHost());
    }

    private static void openExternally(Context context, Uri target) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, target);
            // CATEGORY_BROWSABLE limits matches to activities that accept links from a browser;
            // NEW_TASK lets the start work from a non-activity context.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loading waits until onCreate has read url and onCreateView has built webView.
        webView.loadUrl(url);
    }

    @Override
    public String getTitle(Context context) {
        if (StringUtils.isNotBlank(title)) {
            return title;
        }

        return "设置说明";
    }

    @Override
    protected String getName() {
        return "WebViewFragment";
    }

    @Override
    public RightBtnListener getRightBtnOnClickListener() {
        return null;
    }
}
