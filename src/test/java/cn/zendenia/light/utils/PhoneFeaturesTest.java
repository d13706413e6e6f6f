/*
 * Three independent Robolectric checks: a system property fed through ShadowSystemProperties, the
 * density bucket name under an xhdpi qualifier, and a pinned launcher shortcut.
 */
package cn.zendenia.light.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.pm.ShortcutManager;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import cn.zendenia.light.activity.MainActivity;

/**
 * What the app reads of the phone it runs on (system properties, screen density) and the launcher
 * shortcut it asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneFeaturesTest {

    @Test
    public void systemPropertyIsRead() {
        // The value is set on Robolectric's shadow of the platform properties, so reading "1" back
        // shows that EdgeUtils.SystemProperties.get reaches them.
        ShadowSystemProperties.override("ro.miui.notch", "1");
        assertEquals("1", EdgeUtils.SystemProperties.get("ro.miui.notch"));
    }

    /**
     * The xhdpi qualifier gives the emulated screen 320 dpi, which getDpi must report by its
     * bucket name.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void extraHighDensityIsNamedAsItsResourceBucket() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        assertEquals("xhdpi", SystemUtils.getDpi(wm));
    }

    @Test
    public void shortcutIsPinnedOnTheLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        EdgeUtils.addShortCut(app, MainActivity.class);
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        // One call to addShortCut must pin exactly one shortcut, and its id is "main".
        assertEquals(1, shortcuts.getPinnedShortcuts().size());
        assertEquals("main", shortcuts.getPinnedShortcuts().get(0).getId());
    }
}
