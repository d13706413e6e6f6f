/*
 * Tests the app-switch light by building EdgeLightService with Robolectric and feeding it
 * window-state changes directly, then counting AppEdgeView windows the service adds. Accessibility
 * is marked on in secure settings before the service is created and connected. Config changes
 * between events pick which case lights: an app on the UI list, the home screen with the launcher
 * light, and a game with game mode on.
 */
package cn.zendenia.light;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.zendenia.light.view2.texture.AppEdgeView;

/**
 * App-switch light: the system tells EdgeLightService of each window change, and the light shows
 * in the service's accessibility overlay.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemLightAppSwitchTest extends SystemLightRig {
    private EdgeLightService service;

    /**
     * Sends one window-state-changed event naming the package, then idles so the service's posted
     * work runs.
     */
    private void open(String pkg) {
        AccessibilityEvent event = new AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        service.onAccessibilityEvent(event);
        AppDriver.idle();
    }

    private int lights() {
        return windows(AppEdgeView.class).size();
    }

    @Test
    public void listedAppHomeScreenAndGameEachLight() {
        // The service is recorded as enabled in secure settings before it is created and
        // connected.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + EdgeLightService.class.getName());
        service = Robolectric.buildService(EdgeLightService.class).create().get();
        service.onServiceConnected();
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        // Marks the package as a game through its declared category, which decides the game-mode
        // case below.
        game.applicationInfo.category = ApplicationInfo.CATEGORY_GAME;
        shadowOf(app.getPackageManager()).installPackage(game);

        config.setEnableFlashUi(true);
        addToList("com.example.shop", 1);
        open("com.example.shop");
        assertEquals("app on the UI list", 1, lights());
        // 5.5 s passes, just past the 5 s the UI light is set to stay on.
        AppDriver.passTime(5500);
        assertEquals("off after the set 5 s", 0, lights());

        config.setLauncherDrawInfo(enabledLight());
        open(LAUNCHER);
        assertEquals("home screen with the launcher light", 1, lights());
        AppDriver.passTime(1100);
        open("com.example.other");
        assertEquals("an app off the list clears it", 0, lights());

        config.setEnableFlashUi(false);
        // Turns off the launcher light stored in config, so together with the UI flag only game
        // mode can light.
        config.getLauncherDrawInfo().setEnabled(false);
        config.setEnableGameMode(true);
        config.setGameDrawInfo(enabledLight());
        open("com.example.shop");
        assertEquals("window lights off", 0, lights());
        open(game.packageName);
        assertEquals("game with game mode on", 1, lights());
        // A full minute passes, far longer than the UI light's 5 s.
        AppDriver.passTime(60000);
        assertEquals("the game light stays", 1, lights());
    }
}
