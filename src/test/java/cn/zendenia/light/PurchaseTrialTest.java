package cn.zendenia.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.stream.Collectors;

import cn.zendenia.light.activity.UpdateInfoActivity;
import cn.zendenia.light.data.EdgeConfig;
import cn.zendenia.light.frag.OrderFragment;
import cn.zendenia.light.utils.BuyConfig;
import cn.zendenia.light.wxapi.WXPayEntryActivity;
import cn.zendenia.light3.R;

/**
 * The purchase config fetched from the backend after consent, and the free trial built on it:
 * a non-VIP user's lights (here the charging light, started by the system's power broadcasts)
 * past the free count or the free minutes bring up the purchase prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTrialTest {
    private static final String TITLE = "体验次数用完了";
    private static final String TEXT = "购买会员（￥22.00元）即可永久使用";
    private final AccountFixture app = new AccountFixture();

    private void start(int freeCount, int freeMinutes, int popSeconds) throws Exception {
        app.backend("freeCount", freeCount, "freeMinutes", freeMinutes, "popSeconds", popSeconds,
                "tipTitle", TITLE, "tipText", TEXT, "price", "22.00");
        app.startApp();
        AccountFixture.waitFor(() -> BuyConfig.getConfig().getFreeCount() == freeCount && TITLE.equals(BuyConfig.getConfig().getTipTitle())
                && BuyConfig.getConfig().getFreeMinutes() == freeMinutes && BuyConfig.getConfig().getPopSeconds() == popSeconds);
        EdgeConfig.getInstance().setEnableChargingLight(true);
        EdgeConfig.getInstance().setChargingFullScreen(false);
    }

    @After
    public void tearDown() throws Exception {
        EdgeConfig.getInstance().setEnableChargingLight(false);
        ShadowSettings.setCanDrawOverlays(false);
        app.close();
    }

    /** Plugs the charger in and out: one charging light. Returns the prompt activity it started. */
    private Intent light() {
        AppDriver.app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        AppDriver.idle();
        AppDriver.app().sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        AppDriver.idle();
        Intent intent;
        while ((intent = app.driver.nextStarted()) != null) {
            if (UpdateInfoActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Windows on screen that show the purchase prompt. */
    private List<View> prompts() {
        WindowManager windowManager = (WindowManager) AppDriver.app().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        return views.stream().filter(v -> AppDriver.texts(v).containsAll(List.of(TITLE, TEXT))).collect(Collectors.toList());
    }

    private static boolean isOrderPage(Intent intent) {
        return intent != null && OrderFragment.class.getName().equals(intent.getStringExtra("_fragmentClass"));
    }

    /** Also the config job: its free count, prompt texts and price are what the screens use. */
    @Test
    public void lightsPastTheFreeCountAskToBuy() throws Exception {
        start(2, 30, 60);
        assertNull(light());
        assertNull(light());
        Intent prompt = light();
        assertNotNull("the third light is past the free count", prompt);
        // Within popSeconds the prompt is not shown again.
        assertNull(light());

        Activity info = app.driver.open(prompt);
        assertTrue(AppDriver.texts(info.getWindow().getDecorView()).containsAll(List.of(TITLE, TEXT)));
        app.driver.click(info, R.id.btn_ok);
        assertTrue(info.isFinishing());
        Activity order = app.driver.open(app.driver.nextStarted());
        assertTrue(AppDriver.texts(order.getWindow().getDecorView()).contains("22.00元"));
    }

    @Test
    public void withOverlayPermissionThePromptIsAWindowThatPaymentRemoves() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        start(1, 30, 0);
        light();
        assertEquals(0, prompts().size());
        assertNull(light());
        assertEquals(1, prompts().size());

        prompts().get(0).findViewById(R.id.btn_ok).performClick();
        AppDriver.idle();
        assertTrue(isOrderPage(app.driver.nextStarted()));
        assertEquals(0, prompts().size());

        // Shown again after popSeconds (here 0); a payment reported as made removes it.
        pause();
        light();
        assertEquals(1, prompts().size());
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        app.wechat(WXPayEntryActivity.class, resp);
        assertEquals(0, prompts().size());
    }

    @Test
    public void theFreeMinutesEndTheTrialToo() throws Exception {
        // The trial clock is the wall clock, which Robolectric does not move: 0 free minutes.
        start(100, 0, 0);
        light();
        pause();
        assertNotNull(light());
    }

    private static void pause() throws InterruptedException {
        Thread.sleep(5);
    }
}
