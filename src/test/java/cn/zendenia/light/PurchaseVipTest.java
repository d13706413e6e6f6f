/*
 * Tests buying VIP from the My tab against the backend with a price of 21.50. Each test logs a
 * user in after the app starts. pay picks a payment method, presses pay, waits until the backend
 * holds the expected number of orders and returns the newest one. Tests then send a WeChat pay
 * response and check the toast, the order status, whether the page finishes and VipUtils.isVip.
 * The last test covers the three buttons of the VIP gate dialog on the call preview.
 */
package cn.zendenia.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.openadsdk.AdTestHooks;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackendTestHooks;

import cn.zendenia.light.activity.CommonActivity;
import cn.zendenia.light.activity.LightConfigActivity;
import cn.zendenia.light.frag.OrderFragment;
import cn.zendenia.light.helper.VipUtils;
import cn.zendenia.light.utils.AccountUtils;
import cn.zendenia.light.utils.Digests;
import cn.zendenia.light.wxapi.WXPayEntryActivity;
import cn.zendenia.light3.R;

/**
 * Buying VIP from the "My" tab's order page: orders are created at the backend stand-in and
 * handed to the pay SDKs; billing answers unpaid, and only this test reports a payment as made.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseVipTest {
    private final AccountFixture app = new AccountFixture();
    /**
     * Kept so the order's userId can be compared with the user who logged in.
     */
    private AccountUtils.AccountInfo account;

    @Before
    public void setUp() throws Exception {
        // This price is what the order page must show, as 21.50元, and what each order's amount
        // must equal.
        app.backend("price", "21.50");
        app.startApp();
        account = app.login("code-buyer");
    }

    @After
    public void tearDown() throws Exception {
        app.close();
    }

    /** My tab → 开通VIP会员 → order page. */
    private Activity orderPage() {
        app.driver.click(app.main, R.id.line_vip);
        Activity page = app.driver.openNext(CommonActivity.class);
        List<String> texts = AppDriver.texts(page.getWindow().getDecorView());
        // The list of on-screen texts is printed when the price is missing.
        assertTrue(texts.toString(), texts.contains("21.50元"));
        return page;
    }

    /**
     * method is the id of the payment option to click. count is how many orders the backend should
     * hold after this payment; the result is the last of them, so count 1 returns the order at
     * index 0.
     */
    private JSONObject pay(Activity page, int method, int count) {
        app.driver.click(page, method);
        app.driver.click(page, R.id.btn_pay);
        // Order creation is asynchronous, so the test polls the backend's order list rather than
        // reading it at once.
        AccountFixture.waitFor(() -> app.server.getOrderNumbers().size() == count);
        return app.server.getOrder(app.server.getOrderNumbers().get(count - 1));
    }

    @Test
    public void weChatPayOrderStaysUnpaid() {
        Activity page = orderPage();
        JSONObject order = pay(page, R.id.pay_weixin, 1);
        assertEquals("weixin", order.getString("payType"));
        assertEquals("21.50", order.getString("amount"));
        assertEquals(account.getUserId(), order.getString("userId"));
        // Waits until the WeChat log shows two sendReq calls, so the response below answers a
        // request that was really sent.
        AccountFixture.waitFor(() -> app.wechatLog.stream().filter(m -> m.startsWith("sendReq")).count() == 2);

        PayResp resp = new PayResp();
        // A cancelled payment must leave the order UNPAID, keep the order page open and grant no
        // VIP.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        app.wechat(WXPayEntryActivity.class, resp);
        assertTrue(AccountFixture.toasted("支付失败，请稍后再试"));
        assertEquals("UNPAID", app.server.getOrder(order.getString("orderNumber")).getString("status"));
        assertFalse(page.isFinishing());
        assertFalse(VipUtils.isVip());
    }

    @Test
    public void alipayOrderGoesToPayTask() {
        Activity page = orderPage();
        JSONObject order = pay(page, R.id.pay_alipay, 1);
        assertEquals("alipay", order.getString("payType"));
        // PayTask gets no Alipay app here and answers 4000 (failed).
        AccountFixture.waitFor(() -> AccountFixture.toasted("购买失败，请稍后再试"), 60);
        assertEquals("UNPAID", app.server.getOrder(order.getString("orderNumber")).getString("status"));
        assertFalse(VipUtils.isVip());
    }

    @Test
    public void aPaidOrderUnlocksVip() {
        Activity page = orderPage();
        String orderNumber = pay(page, R.id.pay_weixin, 1).getString("orderNumber");
        // The backend marks the order paid before the success response arrives, so the app's check
        // with the backend finds it paid.
        BackendTestHooks.markOrderPaid(app.server, orderNumber);
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        app.wechat(WXPayEntryActivity.class, resp);
        assertTrue(AccountFixture.toasted("购买成功"));
        assertTrue(page.isFinishing());
        assertTrue(VipUtils.isVip());
        String androidId = Settings.Secure.getString(AppDriver.app().getContentResolver(), Settings.Secure.ANDROID_ID);
        // The local VIP record in the ac.info preferences, key v1, is the MD5 of "true" followed
        // by the device's ANDROID_ID, which ties it to this device.
        assertEquals(Digests.md5("true" + androidId), AppDriver.app().getSharedPreferences("ac.info", 0).getString("v1", ""));
        // The backend agrees on the next refresh, and the My tab shows the member.
        app.driver.resume(app.main);
        AccountFixture.waitFor(() -> AppDriver.texts(app.main.getWindow().getDecorView()).contains("你已经是VIP会员"));
        // The account refreshed from the backend now shows a purchase.
        assertTrue(AccountUtils.getCurrentUser().isBought());
        // A VIP gate opens at once.
        app.driver.click(app.callPreview(), R.id.btn_change_flash_style);
        // The flash style editor opens with no dialog in between.
        assertEquals(1, app.started(LightConfigActivity.class));
    }

    @Test
    public void theVipDialogOffersVideoBuyAndCancel() {
        Activity preview = app.callPreview();
        app.driver.click(preview, R.id.btn_change_flash_style);
        // Neutral closes the gate without opening the editor.
        app.answer(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0, app.started(LightConfigActivity.class));

        app.driver.click(preview, R.id.btn_change_flash_style);
        // Negative opens the order page, which is a CommonActivity whose _fragmentClass extra
        // names OrderFragment.
        app.answer(DialogInterface.BUTTON_NEGATIVE);
        Intent order = app.driver.nextStarted();
        assertEquals(OrderFragment.class.getName(), order.getStringExtra("_fragmentClass"));

        app.driver.click(preview, R.id.btn_change_flash_style);
        AdTestHooks.setWatchedToEnd(true);
        // The finally block clears the static ad hook even if the answer or the wait fails, so
        // later tests start in the unwatched state.
        try {
            app.answer(DialogInterface.BUTTON_POSITIVE);
            AppDriver.passTime(6000);
        } finally {
            AdTestHooks.setWatchedToEnd(false);
        }
        assertEquals("the style editor opens once", 1, app.started(LightConfigActivity.class));
        // A watched video opens the editor this once but does not make the user VIP.
        assertFalse(VipUtils.isVip());
    }
}
