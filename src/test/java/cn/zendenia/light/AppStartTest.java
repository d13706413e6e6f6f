/*
 * Drives one first-run session with a single AppDriver, in the order the screens appear. The home
 * activity is launched, and the privacy request it starts for a result is opened, answered and
 * routed back. Each later screen (splash, guide, screen-shape settings) is then opened with
 * openNext and finished, and home is resumed before the next one is expected. Each screen is
 * checked through the text that AppDriver.look returns, and the run ends by testing the tabs and
 * the Back key on home.
 */
package cn.zendenia.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.zendenia.light.activity.GuideActivity;
import cn.zendenia.light.activity.PrivacyActivity;
import cn.zendenia.light.activity.ScreenSettingsActivity;
import cn.zendenia.light.activity.UnionSplashADActivity;
import cn.zendenia.light3.R;

/**
 * Starts the app as a person would on a fresh phone (README: "Start the app"): OK on the privacy
 * dialog, the first-run screens, each bottom tab, then Back twice. Prints and saves each screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void start() {
        AppDriver driver = new AppDriver();
        Activity main = driver.launch();
        // Home asks for consent through startActivityForResult, so the request intent is read from
        // its shadow and reused below to deliver the result back to it.
        Intent privacyRequest = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity privacy = driver.open(privacyRequest);
        assertTrue(AppDriver.look(privacy, "01-privacy").contains("同意"));
        driver.click(privacy, R.id.btn_ok);
        driver.returnResult(main, privacy, privacyRequest);

        Activity splash = driver.openNext(UnionSplashADActivity.class);
        AppDriver.look(splash, "02-splash");
        // Six seconds of simulated time run past the splash's own timer, so it is expected to
        // finish with no tap.
        AppDriver.passTime(6000);
        assertTrue("splash closes by itself", splash.isFinishing());
        driver.resume(main);

        Activity guide = driver.openNext(GuideActivity.class);
        // The page count is not fixed here: Next is tapped until the guide finishes, and snapshots
        // are numbered from 1.
        for (int page = 1; !guide.isFinishing(); page++) {
            AppDriver.look(guide, "03-guide-" + page);
            driver.click(guide, R.id.btn_next);
        }
        assertTrue(cn.zendenia.light.data.EdgeConfig.getInstance().isGuideDone());
        driver.resume(main);

        Activity screen = driver.openNext(ScreenSettingsActivity.class);
        AppDriver.look(screen, "04-screen-shape");
        driver.click(screen, R.id.btn_save);
        driver.resume(main);

        assertTrue(screen.isFinishing());
        int[] tabs = {R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4};
        String[] tabNames = {"智能快速方案", "通知亮光时长", "帮助", "登录"};
        for (int i = 0; i < tabs.length; i++) {
            driver.click(main, tabs[i]);
            assertTrue(AppDriver.look(main, "05-tab-" + (i + 1)).contains(tabNames[i]));
        }
        driver.click(main, R.id.radio1);
        // The first Back on home must leave it open; only the second is expected to exit.
        main.onBackPressed();
        assertEquals(false, main.isFinishing());
        main.onBackPressed();
        assertTrue("Back twice on home exits", main.isFinishing());
    }
}
