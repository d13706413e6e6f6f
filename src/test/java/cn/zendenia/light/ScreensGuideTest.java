/*
 * Walks the first-run guide inside Robolectric: openGuide clears the done flag so the launcher
 * starts GuideActivity, scene cards on the first page and an effect card on the second are tapped,
 * and real touch drags turn the ViewPager. Finishing with the next button on the last page writes
 * the scenes and the effect into EdgeConfig and CallConfig, while skip only marks the guide done.
 * card and swipe are the helpers both tests use to find a card by its title and to turn pages.
 */
package cn.zendenia.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zendenia.light.activity.GuideActivity;
import cn.zendenia.light.data.CallConfig;
import cn.zendenia.light.data.EdgeConfig;
import cn.zendenia.light.data.PrivacyUtils;
import cn.zendenia.light.data.draw.DrawInfo;
import cn.zendenia.light.drawer2.DrawerManager;
import cn.zendenia.light.drawer2.DrawerProvider;
import cn.zendenia.light3.R;

/**
 * The first-run guide the launcher opens: its pages are swiped, and the scenes chosen on them are
 * stored when it is done (and not when it is skipped).
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensGuideTest {

    @Test
    public void pagesSwipeAndChoicesAreStoredOnDone() {
        // Each stored value starts opposite to what the guide's choices give, so done and skip can
        // be told apart; the call light is kept to be put back at the end, because choosing an
        // effect overwrites it in the shared CallConfig.
        EdgeConfig config = EdgeConfig.getInstance();
        config.setEnableFlashNotify(true);
        config.setMusicBlack(false);
        config.setMusicDrawInfo(null);
        config.save();
        CallConfig.getInstance().setCallEnabled(false);
        CallConfig.getInstance().save();
        DrawInfo callLight = CallConfig.getInstance().getDrawInfo();

        AppDriver driver = new AppDriver();
        Activity guide = openGuide(driver);
        ViewPager pager = guide.findViewById(R.id.guide_viewpager);
        // The scene cards are on the first page; each tap toggles a card.
        driver.click(card(pager, "通知达人"));
        driver.click(card(pager, "来电炫光"));
        driver.click(card(pager, "音乐派对"));

        swipe(pager, true);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("下一步", button(guide));
        // The effect card carries the provider's name; card searches every page the pager has
        // built, depth first, and takes the first exact title match.
        DrawerProvider effect = DrawerManager.getDrawerProviderList().get(3);
        driver.click(card(pager, effect.getName()));
        swipe(pager, true);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("完成", button(guide));
        // Going back and forward again checks that the button text follows the page in both
        // directions.
        swipe(pager, false);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("下一步", button(guide));
        swipe(pager, true);

        // On the last page the next button finishes the guide and writes the choices.
        driver.click(guide, R.id.btn_next);
        assertTrue(guide.isFinishing());
        assertTrue(config.isGuideDone());
        // The tap on the notification card has turned flash notify off.
        assertFalse(config.isEnableFlashNotify());
        assertTrue(config.isMusicBlack());
        assertTrue("the call scene turns on the call light", CallConfig.getInstance().isCallEnabled());
        // The picked effect's default draw info is stored for both music and call; JSON is
        // compared because the stored objects are built anew.
        assertEquals("the effect picked lights the music page", effect.getDefaultDrawInfo().toJson(),
                config.getMusicDrawInfo().getDrawInfo().toJson());
        assertEquals(effect.getName(), config.getMusicDrawInfo().getName());
        assertEquals("and the call", effect.getDefaultDrawInfo().toJson(), CallConfig.getInstance().getDrawInfo().toJson());
        // Puts back the call light kept at the start so later tests see it unchanged.
        CallConfig.getInstance().setDrawInfo(callLight);
    }

    @Test
    public void skipStoresNoChoice() {
        EdgeConfig config = EdgeConfig.getInstance();
        config.setEnableFlashNotify(true);
        config.setMusicBlack(false);
        config.save();

        AppDriver driver = new AppDriver();
        Activity guide = openGuide(driver);
        ViewPager pager = guide.findViewById(R.id.guide_viewpager);
        driver.click(card(pager, "通知达人"));
        driver.click(card(pager, "音乐派对"));
        // Skip marks the guide done, yet the card taps made before it leave flash notify and music
        // as they were.
        driver.click(guide, R.id.btn_skip);
        assertTrue(guide.isFinishing());
        assertTrue(config.isGuideDone());
        assertTrue(config.isEnableFlashNotify());
        assertFalse(config.isMusicBlack());
    }

    /** The launcher after the privacy OK, on a phone where the guide was never finished. */
    private static Activity openGuide(AppDriver driver) {
        // Privacy is accepted and guide done is cleared, so the launcher sends the user to
        // GuideActivity instead of the home tab.
        ScreensSupport.grantAccess();
        PrivacyUtils.onPrivacyAccepted();
        EdgeConfig.getInstance().setGuideDone(false);
        EdgeConfig.getInstance().save();
        driver.launch();
        return driver.openNext(GuideActivity.class);
    }

    private static String button(Activity guide) {
        return ((TextView) guide.findViewById(R.id.btn_next)).getText().toString();
    }

    /** The card on the first page whose title is the given text. */
    private static View card(View root, String title) {
        // A TextView with exactly this text yields its parent, the card itself.
        if (root instanceof TextView && title.equals(((TextView) root).getText().toString())) {
            return (View) root.getParent();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = card(((ViewGroup) root).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger drag across most of the pager, to the left (next page) or to the right. */
    private static void swipe(ViewPager pager, boolean toNext) {
        // The drag runs at mid height; for a pager 1000 wide, a swipe to the next page goes from x
        // 900 to 100 in ten moves of 80 px, 20 ms apart, then lifts at 220 ms.
        float y = pager.getHeight() / 2f;
        float from = pager.getWidth() * (toNext ? 0.9f : 0.1f);
        float to = pager.getWidth() * (toNext ? 0.1f : 0.9f);
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int step = 1; step <= 10; step++) {
            float x = from + (to - from) * step / 10;
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, to, y, 0));
        // Lets the settle animation run out so getCurrentItem reports the new page.
        AppDriver.passTime(600);
    }
}
