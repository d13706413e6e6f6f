/*
 * Runs two user journeys end to end: saving a real-time light from the home tab and reopening it,
 * and a WeChat login against a local BackendServer followed by the income, withdraw and
 * withdrawal-list pages. Pages are taken with AppDriver.openNext as the app starts them, and work
 * the app does off the main thread is awaited with ScreensSupport.waitFor. The second test logs
 * out and stops the server in finally, so no user or server outlives it.
 */
package cn.zendenia.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;
import backend.BackendTestHooks;
import cn.zendenia.light.activity.CommonActivity;
import cn.zendenia.light.activity.RealTimeLightActivity;
import cn.zendenia.light.api.BaseApi;
import cn.zendenia.light.db.DbManager;
import cn.zendenia.light.db.entity2.RealLightEntity;
import cn.zendenia.light.utils.AccountUtils;
import cn.zendenia.light.wxapi.WXEntryActivity;
import cn.zendenia.light3.R;

/**
 * The screens that were joined to the app: saved real-time lights from the home tab, and income,
 * withdrawals and withdraw from the My page of a logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensJoinedTest {

    @Test
    public void savedRealTimeLightsOpenFromTheHomeTab() {
        // Empties the saved real-time lights so the list opens on its empty view and holds exactly
        // one row after the save.
        for (RealLightEntity entity : DbManager.getInstance().listRealLight()) {
            DbManager.getInstance().delete(entity);
        }
        AppDriver driver = new AppDriver();
        Activity main = ScreensSupport.home(driver);
        driver.click(main, R.id.btn_real_light_list);
        Activity list = driver.openNext(CommonActivity.class);
        assertEquals("我的跑马灯", ScreensSupport.title(list));
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_view).getVisibility());
        TextView add = list.findViewById(R.id.right_btn);
        assertEquals("添加", add.getText().toString());

        // The title bar's right button opens the editor.
        driver.click(add);
        Activity editor = driver.openNext(CommonActivity.class);
        ((EditText) editor.findViewById(R.id.edit_text)).setText("欢迎光临");
        driver.click(editor, R.id.btn_ok);
        // OK starts the full-screen light; its intent is taken to check the target, and the editor
        // is finished by hand before returning to the list.
        Intent show = driver.nextStarted();
        assertEquals(RealTimeLightActivity.class.getName(), show.getComponent().getClassName());
        editor.finish();
        // Resuming the list brings it back to the front so it shows the saved entry.
        driver.resume(list);

        ListView rows = list.findViewById(R.id.list_view);
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertEquals(1, rows.getAdapter().getCount());
        // Builds the first row straight from the adapter rather than from laid-out children.
        View row = rows.getAdapter().getView(0, null, rows);
        assertTrue(AppDriver.texts(row).contains("欢迎光临"));
        driver.click(row.findViewById(R.id.container));
        Activity again = driver.openNext(CommonActivity.class);
        assertEquals("the saved light opens for editing", "欢迎光临",
                ((EditText) again.findViewById(R.id.edit_text)).getText().toString());
    }

    @Test
    public void loggedInMyPageShowsIncomeAndWithdraws() throws Exception {
        // Local backend; its URL replaces the API base below so every request in this test goes to
        // it.
        BackendServer backend = BackendServer.start(0);
        try {
            // Starts logged out so the My page shows the login button.
            ScreensSupport.logOut();
            BaseApi.setBaseUrl(backend.getBaseUrl());
            AppDriver driver = new AppDriver();
            Activity main = ScreensSupport.home(driver);
            driver.click(main, R.id.radio4);
            driver.click(main, R.id.btn_login);
            Dialog login = ShadowDialog.getLatestDialog();
            // The agree box is ticked before login is pressed.
            login.findViewById(R.id.check_agree).performClick();
            login.findViewById(R.id.btn_login).performClick();
            // Hands the app's WeChat callback a successful login carrying this code, which leads
            // to a logged-in user.
            weChatAnswers(driver, "t4-code");
            // Login completes on the app's own threads, so waitFor polls while idling the main
            // looper.
            ScreensSupport.waitFor("logged in", () -> AccountUtils.getCurrentUser() != null);
            AppDriver.idle();
            String userId = AccountUtils.getCurrentUser().getUserId();
            assertTrue(AppDriver.texts(main.getWindow().getDecorView()).contains("微信用户" + userId));

            // Income is added on the server only; switching to another tab and back to My is what
            // makes the app fetch the new balance.
            BackendTestHooks.addIncome(backend, userId, "25", "邀请奖励");
            driver.click(main, R.id.radio1);
            driver.click(main, R.id.radio4);
            ScreensSupport.waitFor("balance refreshed", () -> "25.00".equals(AccountUtils.getCurrentUser().getBalance()));

            driver.click(main, R.id.line_income);
            Activity income = driver.openNext(CommonActivity.class);
            assertEquals("收入列表", ScreensSupport.title(income));
            FrameLayout right = income.findViewById(R.id.right_view_container);
            assertTrue("refresh icon in the title bar", right.getChildAt(0) instanceof ImageView);
            ListView incomes = income.findViewById(R.id.list_view);
            // The list loads asynchronously and its adapter is only set once the data is in.
            ScreensSupport.waitFor("income listed", () -> incomes.getAdapter() != null);
            View row = incomes.getAdapter().getView(0, null, incomes);
            assertTrue(AppDriver.texts(row).toString(), AppDriver.texts(row).contains("+25.00 元"));

            driver.click(main, R.id.line_transfer);
            Activity transfer = driver.openNext(CommonActivity.class);
            assertEquals("提现", ScreensSupport.title(transfer));
            TextView balance = transfer.findViewById(R.id.balance);
            assertEquals("25.00", balance.getText().toString());
            EditText amount = transfer.findViewById(R.id.edit_transfer);
            amount.setText("5");
            driver.click(transfer, R.id.btn_transfer);
            // 5 is refused on the device with a toast for being below the 10 minimum; 10 goes
            // through and the balance drops from 25.00 by 10 to 15.00.
            assertEquals("提现金额不能小于10元", ShadowToast.getTextOfLatestToast());
            amount.setText("10");
            driver.click(transfer, R.id.btn_transfer);
            ScreensSupport.waitFor("withdrawn", () -> "15.00".equals(balance.getText().toString()));

            driver.click(main, R.id.line_transfer_list);
            Activity transfers = driver.openNext(CommonActivity.class);
            assertEquals("提现列表", ScreensSupport.title(transfers));
            ListView list = transfers.findViewById(R.id.list_view);
            ScreensSupport.waitFor("withdrawal listed", () -> list.getAdapter() != null);
            List<String> texts = AppDriver.texts(list.getAdapter().getView(0, null, list));
            assertTrue(texts.toString(), texts.contains("提现 10.00 元") && texts.contains("审核中"));
            // The current adapter is kept so a reload can be seen: the refresh icon in the title
            // bar must set a new adapter instance.
            Object first = list.getAdapter();
            driver.click(((FrameLayout) transfers.findViewById(R.id.right_view_container)).getChildAt(0));
            ScreensSupport.waitFor("list reloaded", () -> list.getAdapter() != first);
        } finally {
            // Runs even when an assertion fails, so no logged-in user or running server is left to
            // later tests.
            ScreensSupport.logOut();
            backend.stop();
        }
    }

    /** WeChat opens the app's callback with the granted login, as its SDK does. */
    private static void weChatAnswers(AppDriver driver, String code) {
        // A successful auth response with the given code, written into extras in the form the SDK
        // reads back.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = "bitsLight";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        int sdkVersion = 0x28000000;
        // The message extras carry the content, SDK version and package; the checksum extra takes
        // these same three values as input, so they must change together.
        Intent intent = new Intent(AppDriver.app(), WXEntryActivity.class)
                .putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, sdkVersion, "com.tencent.mm"));
        // The callback activity must finish once it has handled the response.
        assertTrue("the callback closes once handled", driver.open(intent).isFinishing());
    }
}
