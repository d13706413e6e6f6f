/*
 * Drives the home screen through HomeFlow to the Help tab (radio3) and the My tab (radio4) and
 * checks what leaves the app. After each click it reads either the intent the driver recorded as
 * started next or the URL last loaded into a WebView shadow. The About test keeps clicking on the
 * same About instance and reads each child CommonActivity page as it is started.
 */
package cn.zendenia.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zendenia.light.R;
import cn.zendenia.light.activity.CommonActivity;
import cn.zendenia.light.helper.JSObject;

/**
 * The Help tab's manual, the About page and the My tab's rows that leave the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsMyTabTest {
    /**
     * JUnit builds a new test instance for each test method, so every test starts from its own
     * HomeFlow.
     */
    private final HomeFlow flow = new HomeFlow();

    @Test
    public void helpTabLoadsTheManualInItsWebView() {
        flow.start();
        WebView web = flow.tab(cn.zendenia.light3.R.id.radio3).findViewById(R.id.web_view);
        // The manual must come over https and end in index.html; the FAQ address below is derived
        // by replacing that suffix.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://"));
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("index.html"));
        // The page's script can call into the app through the interface registered under the name
        // "aod".
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(web).getJavascriptInterface("aod") instanceof JSObject);

        // A link to another site opens in the browser; the manual's own pages stay in the view.
        String manual = shadowOf(web).getLastLoadedUrl();
        // A link on another host leaves the WebView on the manual and is handed to an ACTION_VIEW
        // intent instead.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/offer.html");
        assertEquals(manual, shadowOf(web).getLastLoadedUrl());
        Intent outside = flow.driver.nextStarted();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://example.org/offer.html", outside.getDataString());
        // For example, a manual at .../index.html gives .../faq.html: same host and path, so it
        // loads in place.
        String faq = manual.replace("index.html", "faq.html");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, faq);
        assertEquals(faq, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aboutShowsPrivacyAgreementAndIcp() {
        flow.start();
        flow.driver.click(flow.tab(cn.zendenia.light3.R.id.radio4).findViewById(R.id.line_my_about));
        CommonActivity about = flow.next(CommonActivity.class);
        assertEquals(View.VISIBLE, about.findViewById(R.id.line_privacy).getVisibility());
        flow.driver.click(about, R.id.btn_privacy);
        CommonActivity privacy = flow.next(CommonActivity.class);
        // HomeFlow.find searches the page's view tree for its WebView, since the page is built
        // without a known id.
        assertTrue(shadowOf(HomeFlow.find(privacy.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl().endsWith("privacy.html"));
        flow.driver.click(about, R.id.btn_agreement);
        CommonActivity agreement = flow.next(CommonActivity.class);
        assertTrue(shadowOf(HomeFlow.find(agreement.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl().endsWith("agreement.html"));
        flow.driver.click(about, R.id.icp_app);
        // The record-number row asks for confirmation first; only the positive button starts the
        // view intent.
        flow.driver.click(((AlertDialog) HomeFlow.dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Intent icp = flow.driver.nextStarted();
        assertEquals(Intent.ACTION_VIEW, icp.getAction());
        assertEquals("https://beian.miit.gov.cn/#/home", icp.getDataString());
    }

    @Test
    public void myTabRowsOpenAppInfoTheMarketAndTheQqGroup() {
        flow.start();
        View tab = flow.tab(cn.zendenia.light3.R.id.radio4);
        String pkg = AppDriver.app().getPackageName();
        flow.driver.click(tab.findViewById(R.id.line_app_info));
        Intent info = flow.driver.nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        // App details are opened with the "package:" scheme plus this app's own package name.
        assertEquals("package:" + pkg, info.getDataString());
        flow.driver.click(tab.findViewById(R.id.line_app_store));
        Intent market = flow.driver.nextStarted();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // Only the prefix is checked, so extra query parameters after the id are allowed.
        assertTrue(market.getDataString(), market.getDataString().startsWith("market://details?id=" + pkg));
        flow.driver.click(tab.findViewById(R.id.line_my_join_qq));
        Intent qq = flow.driver.nextStarted();
        // Only the scheme and path prefix are checked; the encoded URL that follows is left alone.
        assertTrue(qq.getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
    }
}
