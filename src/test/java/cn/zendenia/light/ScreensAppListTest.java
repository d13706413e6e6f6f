/*
 * Drives the app with Robolectric from the home screen into its per-app list pages and checks what
 * each tap writes to the app-light table. Packages are put into the shadow package manager, some
 * with a launcher activity and some without, so the list's filtering can be checked. Rows are read
 * back through DbManager.listAppLight by type: the notify page writes type 0 and the UI page
 * writes type 1. List rows are found by laying the ListView out at a fixed size and reading each
 * child's label, so only rows that fit in 1080 by 4000 pixels are seen.
 */
package cn.zendenia.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

import cn.zendenia.light.activity.CommonActivity;
import cn.zendenia.light.data.EdgeConfig;
import cn.zendenia.light.db.DbManager;
import cn.zendenia.light.db.entity2.AppLightEntity;
import cn.zendenia.light.drawer2.DrawerManager;
import cn.zendenia.light.view2.renderer.CanvasHandler;
import cn.zendenia.light3.R;

/**
 * The per-app lists opened from the home tab: installed apps, search, checking apps (one for a
 * user without VIP), a style per app, and the rows kept in t_app_light.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensAppListTest extends SystemLightRig {

    /**
     * Starts logged out with both row types emptied, so the first tick makes the only row and the
     * second tick meets the VIP prompt. Both flash switches are saved as on, so both buttons show
     * on the home tab.
     */
    @Test
    public void notifyListChecksSearchesAndStylesApps() {
        install("com.example.notes", "Notes", true);
        install("com.example.mail", "Mail", true);
        install("com.example.helper", "Helper", false);
        ScreensSupport.logOut();
        // Both types are emptied here, so the row counts asserted below start from zero.
        clearRows(0);
        clearRows(1);
        EdgeConfig config = EdgeConfig.getInstance();
        config.setEnableFlashNotify(true);
        config.setEnableFlashUi(true);
        config.save();

        ScreensSupport.grantAccess();

        AppDriver driver = new AppDriver();
        Activity main = ScreensSupport.home(driver);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_setting_notify).getVisibility());
        driver.click(main, R.id.btn_setting_notify);
        Activity page = driver.openNext(CommonActivity.class);
        assertEquals("通知闪光", ScreensSupport.title(page));
        ListView list = page.findViewById(R.id.list_view);
        // Rows read before the list has an adapter would come back empty, so this waits for the
        // adapter.
        ScreensSupport.waitFor("apps listed", () -> list.getAdapter() != null);
        List<String> labels = labels(list);
        assertTrue(labels.contains("Notes") && labels.contains("Mail"));
        assertFalse("only apps that can be launched", labels.contains("Helper"));

        ((EditText) page.findViewById(R.id.search_text)).setText("NO");
        AppDriver.idle();
        assertEquals(List.of("Notes"), labels(list));
        // Cancelling the search clears the filter, so every launchable app is listed again.
        driver.click(page, R.id.search_cancel);
        assertTrue(labels(list).contains("Mail"));

        // Ticking a box adds a type-0 row that holds the package name.
        driver.click(row(list, "Notes").findViewById(R.id.app_check));
        List<AppLightEntity> rows = DbManager.getInstance().listAppLight(0);
        assertEquals(1, rows.size());
        assertEquals("com.example.notes", rows.get(0).getPackageName());
        // Accessibility is on, so the system connects the app's service; its overlay shows the light.
        Robolectric.buildService(EdgeLightService.class).create().get().onServiceConnected();
        // A notification from the ticked package must open at least one CanvasHandler window, even
        // though no style was chosen.
        post("com.example.notes");
        assertTrue("ticked without a style, it lights", windows(CanvasHandler.class).size() > 0);
        tearDownLights();

        // The second tick is refused: a dialog opens, the box goes back to unchecked and the table
        // still holds one row.
        driver.click(row(list, "Mail").findViewById(R.id.app_check));
        AlertDialog vip = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("a second app needs VIP", vip);
        assertTrue(shadowOf(vip).getMessage().toString().contains("会员"));
        assertFalse(((CheckBox) row(list, "Mail").findViewById(R.id.app_check)).isChecked());
        assertEquals(1, DbManager.getInstance().listAppLight(0).size());
        vip.dismiss();

        // The ticked row shows its style button. Choosing effect 3 rewrites the draw info of the
        // existing row instead of adding a second row.
        View style = row(list, "Notes").findViewById(R.id.app_style);
        assertEquals(View.VISIBLE, style.getVisibility());
        driver.click(style);
        ScreensSupport.chooseEffect(driver, page, 3);
        rows = DbManager.getInstance().listAppLight(0);
        assertEquals("the style is saved on the same row", 1, rows.size());
        assertTrue(DrawerManager.isEquals(DrawerManager.getDrawerProviderList().get(3).getDefaultDrawInfo(),
                rows.get(0).getDrawInfo()));

        driver.click(row(list, "Notes").findViewById(R.id.app_check));
        assertTrue("unchecking deletes the row", DbManager.getInstance().listAppLight(0).isEmpty());

        // The UI page writes type 1. Type 0 is empty here because of the untick above, so it must
        // stay empty.
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_setting_ui).getVisibility());
        driver.click(main, R.id.btn_setting_ui);
        Activity uiPage = driver.openNext(CommonActivity.class);
        assertEquals("应用闪光", ScreensSupport.title(uiPage));
        ListView uiList = uiPage.findViewById(R.id.list_view);
        ScreensSupport.waitFor("apps listed", () -> uiList.getAdapter() != null);
        driver.click(row(uiList, "Mail").findViewById(R.id.app_check));
        rows = DbManager.getInstance().listAppLight(1);
        assertEquals(1, rows.size());
        assertEquals("com.example.mail", rows.get(0).getPackageName());
        assertTrue(DbManager.getInstance().listAppLight(0).isEmpty());
    }

    /**
     * Checks that search text typed before the scan ends still filters the list once it arrives.
     * It also checks that the filtered list comes back when the fragment's view is made again.
     */
    @Test
    public void searchBeforeTheAppsAreListedAndTheListAfterItsViewIsMadeAgain() {
        install("com.example.notes", "Notes", true);
        install("com.example.mail", "Mail", true);
        EdgeConfig.getInstance().setEnableFlashNotify(true);
        ScreensSupport.grantAccess();
        AppDriver driver = new AppDriver();
        Activity main = ScreensSupport.home(driver);
        CommonActivity page;
        // The scan reads the ticked apps from the database, held here, so the user types first.
        synchronized (HomeFlow.field(DbManager.getInstance(), "db")) {
            driver.click(main, R.id.btn_setting_notify);
            page = driver.openNext(CommonActivity.class);
            ((EditText) page.findViewById(R.id.search_text)).setText("NO");
            AppDriver.idle();
        }
        ListView list = page.findViewById(R.id.list_view);
        ScreensSupport.waitFor("apps listed", () -> list.getAdapter() != null);
        assertEquals("the search typed early applies", List.of("Notes"), labels(list));

        // Back to the page, as from the back stack: its view is made anew over the same list.
        FragmentManager fragments = page.getSupportFragmentManager();
        Fragment apps = fragments.getFragments().get(0);
        // Detaching and then attaching with commitNow destroys and rebuilds the fragment's view at
        // once. assertNotSame proves a new ListView, and the labels prove the filter outlived the
        // old one.
        fragments.beginTransaction().detach(apps).commitNow();
        fragments.beginTransaction().attach(apps).commitNow();
        ListView again = page.findViewById(R.id.list_view);
        assertNotSame(list, again);
        assertEquals(List.of("Notes"), labels(again));
    }

    /**
     * Every package gets an ApplicationInfo whose nonLocalizedLabel is the label shown in the
     * list. Only a launchable package gets a MAIN/LAUNCHER activity, which is what keeps "Helper"
     * off the list.
     */
    private static void install(String pkg, String label, boolean launchable) {
        ShadowPackageManager pm = shadowOf(AppDriver.app().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        if (launchable) {
            ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
            pm.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(main, filter);
        }
    }

    /**
     * Deletes each row of the given type one at a time.
     */
    private static void clearRows(int type) {
        for (AppLightEntity entity : DbManager.getInstance().listAppLight(type)) {
            DbManager.getInstance().delete(entity);
        }
    }

    /**
     * A ListView only creates child rows after measure and layout, so this runs before every read.
     * The 4000-pixel height lets all installed apps fit at once.
     */
    private static void layout(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    /**
     * Lays the list out again on each call, so a filter change made since the last read is
     * reflected. Labels come back in on-screen order.
     */
    private static List<String> labels(ListView list) {
        layout(list);
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.app_label)).getText().toString());
        }
        return out;
    }

    /**
     * Returns the first visible row whose label matches exactly. If there is none it throws an
     * AssertionError, so the test fails with the missing label in its message.
     */
    private static View row(ListView list, String label) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.app_label)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + label);
    }
}
