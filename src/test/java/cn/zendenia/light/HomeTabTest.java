/*
 * Tests the home tab by starting the app through HomeFlow, clicking views in flow.main or the
 * pages it opens, and checking the EdgeConfig and CallConfig singletons, their shared preferences,
 * toasts and the intents the driver has queued. Those singletons outlive a test, so tearDown hands
 * everything back to flow.restore(). Permissions come from grantAll(), which writes the secure
 * settings and shadow grants the app checks. In most tests it runs before start(). The music test
 * calls it later, while a PermissionDialog is open, and then resumes that dialog.
 */
package cn.zendenia.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.zendenia.light.R;
import cn.zendenia.light.activity.CallPreviewActivity;
import cn.zendenia.light.activity.CommonActivity;
import cn.zendenia.light.activity.LightConfigActivity;
import cn.zendenia.light.activity.MusicActivity;
import cn.zendenia.light.data.CallConfig;
import cn.zendenia.light.data.EdgeConfig;
import cn.zendenia.light.permission.PermissionDialog;

/**
 * The home tab: quick schemes, the active-effects card, the preset gallery and the music settings
 * it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    /**
     * The field initializers in HomeFlow read the settings when this object is built, which
     * happens before each test changes anything, so restore() puts back the values from before
     * this test.
     */
    private final HomeFlow flow = new HomeFlow();

    @After
    public void tearDown() {
        // Runs after each test, passed or failed, so later tests start from the same settings and
        // without VIP.
        flow.restore();
    }
    /**
     * The same singleton HomeFlow takes its snapshot from; restore() puts back only the values
     * HomeFlow saved.
     */
    private final EdgeConfig config = EdgeConfig.getInstance();

    /** What a user who set the phone up for the app has granted. */
    private static void grantAll() {
        // Accessibility service and overlay permission, the access the flash UI checks.
        HomeFlow.grantFlashUiAccess();
        // Notification access is read from this secure setting as a "package/listener class"
        // entry.
        Settings.Secure.putString(AppDriver.app().getContentResolver(), "enabled_notification_listeners",
                AppDriver.app().getPackageName() + "/cn.zendenia.light.NotificationListener");
        // Runtime permissions go through the shadow application, so any later permission check in
        // the app sees them as granted.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES);
    }

    /**
     * Clicks every scheme card whose texts include the title; no match clicks nothing, and two
     * matching cards would both be clicked.
     */
    private void scheme(String title) {
        ViewGroup schemes = flow.main.findViewById(R.id.scheme_container);
        for (int i = 0; i < schemes.getChildCount(); i++) {
            if (AppDriver.texts(schemes.getChildAt(i)).contains(title)) {
                flow.driver.click(schemes.getChildAt(i));
            }
        }
    }

    /**
     * Each scheme click turns its effect on and queues one started intent, which nextStarted()
     * reads in click order.
     */
    @Test
    public void quickSchemesSwitchTheirSchemeOnAndOpenItsPage() {
        grantAll();
        flow.start();
        // Switched off first, so the asserts below can only pass if the scheme turns them on.
        config.setEnableFlashNotify(false);
        config.setShowSpectrum(false);
        CallConfig.getInstance().setCallEnabled(false);
        scheme("通知达人");
        assertTrue(config.isEnableFlashNotify() && config.isAdaptiveColorNotify());
        assertTrue(((CheckBox) flow.main.findViewById(R.id.main_flash_notify)).isChecked());
        // The started intent names the page to open through its "_fragmentClass" extra.
        assertEquals("cn.zendenia.light.frag2.SelectAppFragment", flow.driver.nextStarted().getStringExtra("_fragmentClass"));
        assertEquals("方案已开启并跳转配置", ShadowToast.getTextOfLatestToast());
        scheme("音乐派对");
        assertTrue(config.isShowSpectrum());
        assertEquals("cn.zendenia.light.frag.MusicConfigFragment", flow.driver.nextStarted().getStringExtra("_fragmentClass"));
        scheme("来电炫光");
        assertTrue(CallConfig.getInstance().isCallEnabled());
        assertEquals(CallPreviewActivity.class.getName(), flow.driver.nextStarted().getComponent().getClassName());
        // The call setting is also written to callConfig.prefs, not only held in memory.
        assertTrue(AppDriver.app().getSharedPreferences("callConfig.prefs", 0).getBoolean("callEnabled", false));
    }

    @Test
    public void activeEffectsCardListsWhatIsOn() {
        grantAll();
        flow.start();
        // Unchecks every effect box that is on, so that after the three clicks below exactly three
        // effects are running.
        for (int id : new int[]{R.id.main_check_call, R.id.main_flash_notify, R.id.main_flash_ui, R.id.main_flash_launcher,
                R.id.main_flash_charging, R.id.main_flash_alarm, R.id.main_flash_game, R.id.main_flash_aod}) {
            if (((CheckBox) flow.main.findViewById(id)).isChecked()) {
                flow.driver.click(flow.main, id);
            }
        }
        flow.driver.click(flow.main, R.id.main_flash_charging);
        flow.driver.click(flow.main, R.id.main_flash_game);
        flow.driver.click(flow.main, R.id.main_flash_ui);
        // Back from the charging settings, the card shows what is on.
        flow.driver.click(flow.main, R.id.btn_setting_charging);
        flow.next(CommonActivity.class);
        // restart, start and resume of the home screen, as Android does when the covering page
        // closes.
        flow.backToMain();
        assertEquals(View.VISIBLE, flow.main.findViewById(R.id.stat_card).getVisibility());
        assertEquals("正在运行：应用闪光、充电闪光、游戏模式",
                ((TextView) flow.main.findViewById(R.id.txt_stat_info)).getText().toString());
    }

    @Test
    public void permissionDialogClosedWithoutGrantingLeavesTheLightOff() {
        // An empty listener list means no notification access, and grantAll() is not called in
        // this test.
        Settings.Secure.putString(AppDriver.app().getContentResolver(), "enabled_notification_listeners", "");
        config.setEnableFlashNotify(false);
        flow.start();
        CheckBox box = flow.main.findViewById(R.id.main_flash_notify);
        // The click is refused: the box stays unchecked and a PermissionDialog is started instead.
        flow.driver.click(box);
        assertFalse("no notification access yet", box.isChecked());
        PermissionDialog ask = flow.next(PermissionDialog.class);
        // Kept so its alpha can be sampled after the dialog is gone.
        View row = ((ViewGroup) ask.findViewById(R.id.permission_list)).getChildAt(0);
        flow.driver.click(ask, R.id.btn_close);
        // Runs the closed dialog through the rest of its lifecycle, as the framework would after
        // it finishes.
        flow.driver.close(ask);
        assertFalse(config.isEnableFlashNotify());
        assertFalse(AppDriver.app().getSharedPreferences("edgeConfig.prefs", 0).getBoolean("enableFlashNotify", true));
        // Two samples 400 ms apart must be equal with no tolerance, so no animation is still
        // changing the row.
        AppDriver.passTime(400);
        float alpha = row.getAlpha();
        AppDriver.passTime(400);
        assertEquals("a closed dialog's rows stop pulsing", alpha, row.getAlpha(), 0f);
    }

    /** The gallery's rows as the list binds them: headers and preset names. */
    private static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(AppDriver.texts(HomeFlow.item(list, i)).get(0));
        }
        return out;
    }

    @Test
    public void presetGalleryListsAppliesAndEditsPresetsForTheLauncher() {
        grantAll();
        flow.start();
        flow.driver.click(flow.main, R.id.btn_preset_gallery);
        CommonActivity gallery = flow.next(CommonActivity.class);
        RecyclerView list = gallery.findViewById(R.id.preset_recycler_view);
        List<String> rows = rows(list);
        // A header first, then its three presets, in the list's order.
        assertEquals(Arrays.asList("自然系列", "极光", "海洋", "日落"), rows.subList(0, 4));
        assertTrue(rows.containsAll(Arrays.asList("炫彩系列", "节日系列", "简约系列", "游戏系列", "春节", "太空")));

        // A holder bound through HomeFlow.item carries the click listener the adapter sets, so
        // this click applies the preset as a tap in the list would.
        HomeFlow.item(list, rows.indexOf("日落")).performClick();
        AppDriver.idle();
        assertEquals("日落", config.getLauncherDrawInfo().getName());
        assertTrue(config.isLauncherLightEnabled());
        // The applied preset's first colour is stored in the launcher draw info.
        assertEquals(0xFFFF6B35, config.getLauncherDrawInfo().getDrawInfo().getColors()[0]);
        assertEquals("日落", AppDriver.app().getSharedPreferences("edgeConfig.prefs", 0).getString("launcher.name", ""));
        assertEquals("桌面闪光效果已应用", ShadowToast.getTextOfLatestToast());

        // A long click opens the editor for a preset other than the one just applied.
        HomeFlow.item(list, rows.indexOf("森林")).performLongClick();
        LightConfigActivity editor = flow.next(LightConfigActivity.class);
        assertEquals("opens on the preset's own colours", 0xFF228B22, EditorLightConfigTest.preview(editor).getConfig().getColors()[0]);
        HomeFlow.drag(editor.findViewById(R.id.config_container).findViewById(R.id.seek_stroke), 90);
        // The stroke width after the drag is read from the preview, since that value is expected
        // to be saved.
        float width = EditorLightConfigTest.preview(editor).getConfig().getStrokeWidth();
        flow.driver.click(editor, R.id.button);
        // Delivers the editor's result to the gallery, which then applies the edited preset to the
        // launcher.
        flow.driver.returnResult(gallery, editor, editor.getIntent());
        // The launcher now holds the long-pressed preset in place of the earlier one, with the
        // edited stroke width.
        assertEquals(0xFF228B22, config.getLauncherDrawInfo().getDrawInfo().getColors()[0]);
        assertEquals(width, config.getLauncherDrawInfo().getDrawInfo().getStrokeWidth(), 0.001f);
        assertEquals("已应用该效果", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void musicSettingsAreStoredAndPreviewed() throws Exception {
        // No grantAll() here, so the spectrum option below still lacks the microphone.
        flow.start();
        flow.driver.click(flow.main, R.id.btn_setting_music);
        CommonActivity page = flow.next(CommonActivity.class);
        // Each box is clicked once, and the matching config getter must now return the flipped
        // value; the nested ternary picks the getter for each id.
        for (int id : new int[]{R.id.check_music, R.id.check_show_control, R.id.check_show_clock, R.id.check_show_close}) {
            boolean on = !((CheckBox) page.findViewById(id)).isChecked();
            flow.driver.click(page, id);
            assertEquals(on, id == R.id.check_music ? config.isMusicBlack() : id == R.id.check_show_control
                    ? config.isShowMusicControls() : id == R.id.check_show_clock ? config.isShowClock() : config.isShowClose());
        }
        CheckBox spectrum = page.findViewById(R.id.check_show_spectrum);
        // Forces the box off first, so the next click is an attempt to switch it on.
        if (spectrum.isChecked()) {
            flow.driver.click(spectrum);
        }
        flow.driver.click(spectrum);
        assertFalse("no microphone yet", spectrum.isChecked());
        PermissionDialog ask = flow.next(PermissionDialog.class);
        // Permissions are granted while the dialog is open; only after it resumes are the box and
        // the setting on.
        grantAll();
        flow.driver.resume(ask);
        assertTrue(spectrum.isChecked());
        assertTrue(config.isShowSpectrum());

        // Opens the background choice dialog; item 1 starts the gallery picker, item 0 picks the
        // black background.
        flow.driver.click(page, R.id.btn_edit_background);
        ((AlertDialog) HomeFlow.dialog()).getListView().performItemClick(null, 1, 1);
        AppDriver.idle();
        // A content URI the shadow resolver serves from an app asset; pick() hands it to the
        // picker's callback as the user's choice.
        String photo = "content://media/external/images/media/7";
        shadowOf(AppDriver.app().getContentResolver()).registerInputStreamSupplier(Uri.parse(photo), HomeFlow.asset("raw_image3.jpg"));
        HomeFlow.pick(photo);
        // The chosen photo is copied to a file whose path becomes the music image, and that file
        // is not empty.
        assertTrue(new File(config.getMusicImage()).length() > 0);
        assertEquals("已设置", ((TextView) page.findViewById(R.id.btn_edit_background)).getText().toString());
        flow.driver.click(page, R.id.btn_edit_background);
        ((AlertDialog) HomeFlow.dialog()).getListView().performItemClick(null, 0, 0);
        AppDriver.idle();
        assertEquals("black background", "", config.getMusicImage());

        flow.driver.click(page, R.id.btn_style);
        LightConfigActivity editor = flow.next(LightConfigActivity.class);
        // Style index 7 in the editor; the reopened page later shows its name.
        EditorLightConfigTest.choose(editor, 7);
        flow.driver.click(editor, R.id.button);
        flow.driver.returnResult(page, editor, editor.getIntent());
        flow.driver.click(page, R.id.btn_preview);
        Intent preview = flow.driver.nextStarted();
        // Only the intent is checked; MusicActivity itself is not started.
        assertEquals(MusicActivity.class.getName(), preview.getComponent().getClassName());

        // Opened again, the page shows what was stored, the spectrum box included.
        flow.backToMain();
        flow.driver.click(flow.main, R.id.btn_setting_music);
        CommonActivity again = flow.next(CommonActivity.class);
        assertTrue(((CheckBox) again.findViewById(R.id.check_show_spectrum)).isChecked());
        assertEquals("流动呼吸", ((TextView) again.findViewById(R.id.btn_style)).getText().toString());
    }
}
