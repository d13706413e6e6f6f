package cn.zendenia.light;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowSettings;

import java.util.function.BooleanSupplier;

import cn.zendenia.light.activity.LightConfigActivity;
import cn.zendenia.light.data.EdgeConfig;
import cn.zendenia.light.data.PrivacyUtils;
import cn.zendenia.light.utils.AccountUtils;
import cn.zendenia.light3.R;

/**
 * Steps the Screens* tests share: the launcher as a returning user sees it, the grants a user
 * gives in the system settings, and a pick in the effect editor.
 */
public class ScreensSupport {

    /** Privacy accepted, guide done and screen shape set before: the launcher opens on the home tab. */
    public static Activity home(AppDriver driver) {
        PrivacyUtils.onPrivacyAccepted();
        EdgeConfig config = EdgeConfig.getInstance();
        config.setGuideDone(true);
        config.setShowScreenInfo(true);
        config.save();
        Activity main = driver.launch();
        // The splash ad the launcher may start is left closed.
        while (driver.nextStarted() != null) {
        }
        return main;
    }

    /** No one logged in, as after a logout (a user without VIP). */
    public static void logOut() {
        if (AccountUtils.getCurrentUser() != null) {
            AccountUtils.logout();
            waitFor("logged out", () -> AccountUtils.getCurrentUser() == null);
        }
    }

    /**
     * What the user grants in the system settings for the lights: overlay, accessibility,
     * notification access, and the call permissions.
     */
    public static void grantAccess() {
        ShadowSettings.setCanDrawOverlays(true);
        ContentResolver resolver = AppDriver.app().getContentResolver();
        String pkg = AppDriver.app().getPackageName();
        Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                pkg + "/" + EdgeLightService.class.getCanonicalName());
        Settings.Secure.putString(resolver, "enabled_notification_listeners",
                pkg + "/" + NotificationListener.class.getName());
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.ANSWER_PHONE_CALLS,
                Manifest.permission.READ_CONTACTS);
    }

    /** The title in the title bar of a page hosted by CommonActivity. */
    public static String title(Activity page) {
        return ((TextView) page.findViewById(R.id.title)).getText().toString();
    }

    /**
     * Opens the effect editor the caller started, taps the effect at index, saves, and hands the
     * result back to the caller. Returns the effect's name.
     */
    public static String chooseEffect(AppDriver driver, Activity caller, int index) {
        LightConfigActivity editor = driver.openNext(LightConfigActivity.class);
        RecyclerView list = editor.findViewById(R.id.recycler_view);
        list.scrollToPosition(index);
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 400);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(index);
        assertNotNull("effect " + index + " listed", row);
        String name = ((TextView) row.itemView.findViewById(R.id.text)).getText().toString();
        driver.click(row.itemView);
        driver.click(editor, R.id.button);
        Intent request = editor.getIntent();
        driver.returnResult(caller, editor, request);
        return name;
    }

    /** Lets the main thread run until the condition holds (work done on the app's own threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + 15_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out: " + what);
            }
            AppDriver.idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
