package cn.zendenia.light;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.utils.ILog;
import com.tencent.mm.opensdk.utils.Log;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import backend.BackendServer;
import cn.zendenia.light.activity.CallPreviewActivity;
import cn.zendenia.light.activity.GuideActivity;
import cn.zendenia.light.activity.MainActivity;
import cn.zendenia.light.activity.ScreenSettingsActivity;
import cn.zendenia.light.activity.UnionSplashADActivity;
import cn.zendenia.light.api.BaseApi;
import cn.zendenia.light.data.PrivacyUtils;
import cn.zendenia.light.utils.AccountUtils;
import cn.zendenia.light.utils.BuyConfig;
import cn.zendenia.light.utils.LightUtils;
import cn.zendenia.light.wxapi.WXEntryActivity;
import cn.zendenia.light.wxapi.WeixinHelper;
import cn.zendenia.light3.R;

/**
 * Shared steps of the account, purchase and outside-package tests: the backend stand-in on a free
 * port, the app started as a user starts it, WeChat's answers delivered as WeChat delivers them,
 * and a clean state (no account, no light) after each test.
 */
public class AccountFixture {
    public final AppDriver driver = new AppDriver();
    public BackendServer server;
    public MainActivity main;
    /** What the WeChat SDK logged (its own log hook). */
    public final List<String> wechatLog = new ArrayList<>();
    private boolean changedConfig;

    /** Starts the backend with stubs/backend/config.json, buyConfig fields replaced by the pairs. */
    public AccountFixture backend(Object... buyConfig) throws Exception {
        changedConfig = buyConfig.length > 0;
        JSONObject config = JSON.parseObject(new String(Files.readAllBytes(new File(BackendServer.DEFAULT_CONFIG).toPath()), StandardCharsets.UTF_8));
        for (int i = 0; i < buyConfig.length; i += 2) {
            config.getJSONObject("buyConfig").put((String) buyConfig[i], buyConfig[i + 1]);
        }
        File file = File.createTempFile("backend", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), config.toJSONString().getBytes(StandardCharsets.UTF_8));
        server = BackendServer.start(0, file);
        BaseApi.setBaseUrl(server.getBaseUrl());
        Log.setLogImpl(new ILog() {
            public void v(String tag, String msg) { wechatLog.add(msg); }
            public void d(String tag, String msg) { wechatLog.add(msg); }
            public void i(String tag, String msg) { wechatLog.add(msg); }
            public void w(String tag, String msg) { wechatLog.add(msg); }
            public void e(String tag, String msg) { wechatLog.add(msg); }
        });
        signOut();
        return this;
    }

    /**
     * Launcher → privacy OK (asked until someone in this JVM accepted: EdgeConfig is a singleton)
     * → splash → first-run screens → home tab.
     */
    public MainActivity startApp() {
        Activity splash = openSplash();
        AppDriver.passTime(6000);
        assertTrue(splash.isFinishing());
        return toHome();
    }

    /** Launcher → privacy OK → the splash ad screen. */
    public Activity openSplash() {
        main = (MainActivity) driver.launch();
        if (PrivacyUtils.isShouldShowPrivacy()) {
            Intent privacyRequest = shadowOf(main).getNextStartedActivityForResult().intent;
            Activity privacy = driver.open(privacyRequest);
            driver.click(privacy, R.id.btn_ok);
            driver.returnResult(main, privacy, privacyRequest);
        }
        return driver.openNext(UnionSplashADActivity.class);
    }

    /** Back on the main screen after the splash: the first-run screens, then the home tab. */
    public MainActivity toHome() {
        driver.resume(main);
        Intent next;
        while ((next = driver.nextStarted()) != null) {
            Activity screen = driver.open(next);
            if (screen instanceof GuideActivity) {
                while (!screen.isFinishing()) {
                    driver.click(screen, R.id.btn_next);
                }
            } else if (screen instanceof ScreenSettingsActivity) {
                driver.click(screen, R.id.btn_save);
            }
            driver.resume(main);
        }
        return main;
    }

    /** My tab → 登录 → tick agree → 微信登录, then WeChat answers with the code. */
    public AccountUtils.AccountInfo login(String code) {
        driver.click(main, R.id.radio4);
        driver.click(main, R.id.btn_login);
        Dialog dialog = ShadowDialog.getLatestDialog();
        driver.click(dialog.findViewById(R.id.check_agree));
        driver.click(dialog.findViewById(R.id.btn_login));
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        wechat(WXEntryActivity.class, resp);
        waitFor(() -> AccountUtils.getCurrentUser() != null);
        return AccountUtils.getCurrentUser();
    }

    /** Opens the WeChat callback activity with the intent WeChat sends back to the app. */
    public Activity wechat(Class<? extends Activity> type, BaseResp resp) {
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=" + WeixinHelper.getAppId();
        int sdkVersion = 0x28000000;
        Intent intent = new Intent(AppDriver.app(), type).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_wxapi_command_type", resp.getType())
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, sdkVersion, "com.tencent.mm"));
        return driver.open(intent);
    }

    /** Home tab → 来电秀设置 → the call-screen preview. */
    public Activity callPreview() {
        driver.click(main, R.id.radio1);
        driver.click(main, R.id.btn_setting_call);
        return driver.openNext(CallPreviewActivity.class);
    }

    /** How many activities of this class the app started since the last look (drains the list). */
    public int started(Class<? extends Activity> type) {
        int count = 0;
        Intent intent;
        while ((intent = driver.nextStarted()) != null) {
            count += type.getName().equals(intent.getComponent().getClassName()) ? 1 : 0;
        }
        return count;
    }

    /** Taps, then lets panels slide in frame by frame. */
    public void tap(View view) {
        driver.click(view);
        for (int i = 0; i < 20; i++) {
            AppDriver.passTime(50);
        }
    }

    /** Taps a button of the newest AlertDialog. */
    public void answer(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        driver.click(dialog.getButton(which));
    }

    /** The first view under root (root included) that matches, or null. */
    public static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether this toast was shown in this test. */
    public static boolean toasted(String text) {
        AppDriver.idle();
        return ShadowToast.showedToast(text);
    }

    /** Backend calls run on the app's own threads: wait for them, letting the main thread run. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 10);
    }

    public static void waitFor(BooleanSupplier condition, int seconds) {
        for (int i = 0; ; i++) {
            AppDriver.idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (i > seconds * 50) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Ends any session through the app's own logout, hides any light, stops the backend. A changed
     * purchase config (kept in memory by BuyConfig for the whole JVM) is fetched back to the
     * stand-in's own, so later tests get no 0-minute trial.
     */
    public void close() throws Exception {
        signOut();
        LightUtils.hideView();
        Log.setLogImpl(null);
        if (server != null) {
            server.stop();
            if (changedConfig) {
                JSONObject defaults = JSON.parseObject(new String(Files.readAllBytes(new File(BackendServer.DEFAULT_CONFIG).toPath()),
                        StandardCharsets.UTF_8)).getJSONObject("buyConfig");
                server = BackendServer.start(0);
                BaseApi.setBaseUrl(server.getBaseUrl());
                BuyConfig.freshIfNeed();
                waitFor(() -> BuyConfig.getConfig().getFreeMinutes() == defaults.getIntValue("freeMinutes")
                        && BuyConfig.getConfig().getPopSeconds() == defaults.getIntValue("popSeconds")
                        && BuyConfig.getConfig().getFreeCount() == defaults.getIntValue("freeCount")
                        && defaults.getString("price").equals(BuyConfig.getConfig().getPrice()));
                server.stop();
            }
        }
    }

    /** A refresh still on its way may bring the account back after a logout: log out again. */
    private static void signOut() throws InterruptedException {
        for (int i = 0; i < 5 && AccountUtils.getCurrentUser() != null; i++) {
            AccountUtils.logout();
            waitFor(() -> AccountUtils.getCurrentUser() == null);
            Thread.sleep(500);
            AppDriver.idle();
        }
    }
}
