/*
 * Tests the ads through the placeholder ad SDK, with AccountFixture starting a backend before each
 * test and closing it after. The splash test looks for the splash ad's placeholder text, checks
 * the splash is still open a second later, taps it and goes on to the home tab. The video test
 * asks to change the flash style, accepts the ad offer and lets the placeholder video run until it
 * closes. After that no editor has opened and the user is still not VIP.
 */
package cn.zendenia.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zendenia.light.activity.LightConfigActivity;
import cn.zendenia.light.helper.VipUtils;
import cn.zendenia.light3.R;

/**
 * The ads through the Pangle stand-in: the splash ad after consent, and the reward video behind
 * a VIP gate, which the stand-in never rewards.
 */
@RunWith(RobolectricTestRunner.class)
public class OutsideAdsTest {
    /**
     * The placeholder texts, newline included, since find() compares the whole text.
     */
    private static final String SPLASH = "开屏广告（占位）\n点击跳过";
    private static final String VIDEO = "激励视频广告（占位）\n点击关闭";
    private final AccountFixture app = new AccountFixture();

    @Before
    public void setUp() throws Exception {
        app.backend();
    }

    @After
    public void tearDown() throws Exception {
        app.close();
    }

    /** The view showing this text in the activity's window, or null. */
    private static View find(Activity activity, String text) {
        // Only a shown TextView whose whole text equals the given one counts.
        return AccountFixture.find(activity.getWindow().getDecorView(), v -> v instanceof TextView
                && text.equals(((TextView) v).getText().toString()) && v.isShown());
    }

    @Test
    public void theSplashAdShowsAndATapSkipsToTheHomeTab() {
        Activity splash = app.openSplash();
        View ad = find(splash, SPLASH);
        assertTrue("the placeholder is in the splash container", ad != null);
        AppDriver.passTime(1000);
        // Still open after a second, so the tap below is what finishes the splash.
        assertFalse(splash.isFinishing());
        // The tap goes to the placeholder's parent, the container that takes the click.
        app.driver.click((View) ad.getParent());
        assertTrue(splash.isFinishing());
        app.toHome();
        assertTrue(AppDriver.texts(app.main.getWindow().getDecorView()).contains("智能快速方案"));
    }

    @Test
    public void aVideoWithoutRewardLeavesTheGateLocked() {
        app.startApp();
        Activity preview = app.callPreview();
        app.driver.click(preview, R.id.btn_change_flash_style);
        // Accepting the offer starts the placeholder reward video.
        app.answer(DialogInterface.BUTTON_POSITIVE);
        AppDriver.passTime(100);
        assertTrue("the stand-in video plays", find(preview, VIDEO) != null);
        // Once the video has closed, neither an editor start nor VIP status should follow, since
        // the placeholder never rewards.
        AppDriver.passTime(6000);
        assertTrue(find(preview, VIDEO) == null);
        assertEquals(0, app.started(LightConfigActivity.class));
        assertFalse(VipUtils.isVip());
    }
}
