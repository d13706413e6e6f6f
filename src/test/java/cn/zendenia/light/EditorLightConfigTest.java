/*
 * Exercises LightConfigActivity through HomeFlow, which starts home and opens each next page
 * through its driver. Most tests reach the editor from the music settings page, a CommonActivity
 * kept in musicPage so that a saved result can be returned to it. The preview's drawer is read by
 * reflection from the edge container's first child and compared with DrawerManager's providers.
 * The share tests swap in MediaRecorder shadows that grant projection, refuse to prepare or throw
 * on stop, and check how EdgeCaptureService ends in each case. tearDown restores HomeFlow's state
 * after every test.
 */
package cn.zendenia.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.danielnilsson9.colorpickerview.view.ColorPickerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.util.ArrayList;
import java.util.List;

import cn.zendenia.light.R;
import cn.zendenia.light.activity.CommonActivity;
import cn.zendenia.light.activity.LightConfigActivity;
import cn.zendenia.light.capture.CaptureHelper;
import cn.zendenia.light.capture.EdgeCaptureService;
import cn.zendenia.light.data.EdgeConfig;
import cn.zendenia.light.data.draw.DrawConfig;
import cn.zendenia.light.drawer2.Drawer;
import cn.zendenia.light.drawer2.DrawerManager;

/**
 * The effect editor, opened as the app opens it (music settings' and launcher light's style
 * buttons), and its share button.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorLightConfigTest {
    private final HomeFlow flow = new HomeFlow();

    @After
    public void tearDown() {
        flow.restore();
    }
    /**
     * Set by openFromMusicSettings; it is the page that receives the editor's saved result.
     */
    private CommonActivity musicPage;

    private LightConfigActivity openFromMusicSettings() {
        flow.start();
        flow.driver.click(flow.main, R.id.btn_setting_music);
        musicPage = flow.next(CommonActivity.class);
        flow.driver.click(musicPage, R.id.btn_style);
        return flow.next(LightConfigActivity.class);
    }

    /** The drawer the editor's preview draws with. */
    static Drawer preview(LightConfigActivity editor) {
        // Reads the private "drawer" field of the preview view, the first child of edge_container.
        return (Drawer) HomeFlow.field(((ViewGroup) editor.findViewById(R.id.edge_container)).getChildAt(0), "drawer");
    }

    static View item(LightConfigActivity editor, int position) {
        return HomeFlow.item(editor.findViewById(R.id.recycler_view), position);
    }

    static void choose(LightConfigActivity editor, int position) {
        // The click is followed by idle() so work the click posts has run before any assertion.
        item(editor, position).performClick();
        AppDriver.idle();
    }

    @Test
    public void allEffectsAreListedAndChoosingOnePreviewsIt() {
        LightConfigActivity editor = openFromMusicSettings();
        assertEquals(15, ((RecyclerView) editor.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            names.add(((TextView) item(editor, i).findViewById(R.id.text)).getText().toString());
            assertNotNull(((ImageView) item(editor, i).findViewById(R.id.image)).getDrawable());
        }
        // This order fixes the indexes used across the tests: for example, 2 is
        // RotateColorsDrawer, 3 is LineSidesDrawer and 6 is BreathSidesDrawer.
        assertEquals("[分段流光, 七彩边框, 流体, 两侧线条, 贪吃蛇, 多彩, 侧边呼吸, 流动呼吸, 环绕呼吸, 流星, 极光, 脉冲, "
                + "摄像头呼吸, 摄像头流光, 摄像头七彩]", names.toString());
        // The choices are out of order and end on 0, so each one must replace the previous preview
        // and selection mask.
        for (int i : new int[]{3, 9, 14, 0}) {
            choose(editor, i);
            assertEquals(DrawerManager.getDrawerProviderList().get(i).getDefaultDrawInfo().getDrawerClass(),
                    preview(editor).getClass().getName());
            // The selected item's mask is visible; the vip test also reads this mask to see which
            // item is selected.
            assertEquals(View.VISIBLE, item(editor, i).findViewById(R.id.mask).getVisibility());
        }
    }

    @Test
    public void panelChangesThePreview() {
        LightConfigActivity editor = openFromMusicSettings();
        View panel = editor.findViewById(R.id.config_container);
        choose(editor, 0);
        DrawConfig before = preview(editor).getConfig();
        // The seek positions are applied through HomeFlow.drag; position 100 on seek_ratio is
        // expected to store a ratio of 0.3.
        HomeFlow.drag(panel.findViewById(R.id.seek_speed), 90);
        HomeFlow.drag(panel.findViewById(R.id.seek_stroke), 5);
        HomeFlow.drag(panel.findViewById(R.id.seek_ratio), 100);
        // Tapping the first colour opens a picker dialog; the colour is set on its ColorPickerView
        // and OK applies it as the config's first colour.
        flow.driver.click(panel.findViewById(R.id.round_view1));
        AlertDialog picker = (AlertDialog) HomeFlow.dialog();
        HomeFlow.find(picker.getWindow().getDecorView(), ColorPickerView.class).setColor(0xff123456);
        flow.driver.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        DrawConfig after = preview(editor).getConfig();
        assertNotEquals(before.getSpeed(), after.getSpeed(), 0.001f);
        assertTrue(after.getStrokeWidth() < before.getStrokeWidth());
        assertEquals(0.3f, after.getExtraInfo("ratio", 0f), 0.001f);
        assertEquals(0xff123456, after.getColors()[0]);

        choose(editor, 1);
        // Repeat position 4 is expected to store extraRepeat 5, and the heart option is expected
        // to store shape 3.
        HomeFlow.drag(panel.findViewById(R.id.seek_color_repeat), 4);
        flow.driver.click(panel.findViewById(R.id.line_heart));
        assertEquals("repeat", 5, preview(editor).getConfig().getExtraInfo("extraRepeat", 0));
        assertEquals("heart shape", 3, preview(editor).getConfig().getExtraInfo("extraShape", 0));
        choose(editor, 3);
        flow.driver.click(panel.findViewById(R.id.radio_direction2));
        // The second direction radio is expected to store direction -1.
        assertEquals(-1, preview(editor).getConfig().getExtraInfo("extraDirection", 0));
    }

    @Test
    public void vipEffectPlaysFiveSecondsThenOffersBuyOrTheLastFreeEffect() {
        LightConfigActivity editor = openFromMusicSettings();
        // Effect 3 is chosen first as a free effect; effect 2 then plays as a trial.
        choose(editor, 3);
        choose(editor, 2);
        // The trial lasts five seconds: at 4900 ms there is no dialog, and 200 ms later the buy
        // dialog appears.
        AppDriver.passTime(4900);
        assertNull("still playing", HomeFlow.dialog());
        assertTrue(preview(editor).getClass().getName().endsWith("RotateColorsDrawer"));
        AppDriver.passTime(200);
        assertTrue(HomeFlow.dialogTexts().contains(editor.getString(R.string.vip_trial_title)));
        // The negative button goes back to the last free effect, so item 3's drawer and mask
        // return.
        flow.driver.click(((AlertDialog) HomeFlow.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(preview(editor).getClass().getName().endsWith("LineSidesDrawer"));
        assertEquals(View.VISIBLE, item(editor, 3).findViewById(R.id.mask).getVisibility());

        choose(editor, 4);
        AppDriver.passTime(5100);
        // The positive button is expected to start a page whose _fragmentClass extra names
        // OrderFragment.
        flow.driver.click(((AlertDialog) HomeFlow.dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("cn.zendenia.light.frag.OrderFragment", flow.driver.nextStarted().getStringExtra("_fragmentClass"));
    }

    @Test
    public void saveReturnsTheEffectAndItsNameToTheCaller() {
        LightConfigActivity editor = openFromMusicSettings();
        choose(editor, 3);
        // The stroke is dragged to 0 so the saved stroke width differs from the default and must
        // match the preview's.
        HomeFlow.drag(editor.findViewById(R.id.config_container).findViewById(R.id.seek_stroke), 0);
        flow.driver.click(editor, R.id.button);
        // The editor's result goes back to musicPage, with the editor's own intent used as the
        // request.
        flow.driver.returnResult(musicPage, editor, editor.getIntent());
        assertEquals("两侧线条", ((TextView) musicPage.findViewById(R.id.btn_style)).getText().toString());
        EdgeConfig.ConfigDrawInfo music = EdgeConfig.getInstance().getMusicDrawInfo();
        assertTrue(music.getDrawInfo().getDrawerClass().endsWith("LineSidesDrawer"));
        assertEquals(preview(editor).getConfig().getStrokeWidth(), music.getDrawInfo().getStrokeWidth(), 0.001f);
        // The effect's name is also kept in the edgeConfig.prefs file under the key music.name.
        assertEquals("两侧线条", AppDriver.app().getSharedPreferences("edgeConfig.prefs", 0).getString("music.name", ""));

        // The launcher light, a fragment of the home screen itself.
        HomeFlow.grantFlashUiAccess();
        flow.backToMain();
        flow.driver.click(flow.main, R.id.main_flash_launcher);
        flow.driver.click(flow.main, R.id.btn_setting_launcher);
        LightConfigActivity launcher = flow.next(LightConfigActivity.class);
        choose(launcher, 6);
        flow.driver.click(launcher, R.id.button);
        flow.driver.returnResult(flow.main, launcher, launcher.getIntent());
        assertEquals("侧边呼吸", ((TextView) flow.main.findViewById(R.id.btn_setting_launcher)).getText().toString());
        assertTrue(EdgeConfig.getInstance().getLauncherDrawInfo().getDrawInfo().getDrawerClass().endsWith("BreathSidesDrawer"));
    }

    @Test
    @Config(shadows = HomeFlow.GrantedProjection.class)
    public void shareRecordsFiveSecondsAndOffersTheVideo() throws Exception {
        LightConfigActivity editor = openFromMusicSettings();
        flow.driver.click(editor, R.id.btn_share);
        // grantCapture answers the projection request and returns the capture service that was
        // started.
        EdgeCaptureService service = flow.grantCapture(editor);
        assertNotNull("recording in the foreground", shadowOf(service).getLastForegroundNotification());
        // No share is offered at 4900 ms; 200 ms later a chooser is expected, with the ACTION_SEND
        // intent in its EXTRA_INTENT.
        AppDriver.passTime(4900);
        assertNull(shadowOf(AppDriver.app()).peekNextStartedActivity());
        AppDriver.passTime(200);
        Intent send = shadowOf(AppDriver.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        // The video is offered through the app's FileProvider authority rather than a file path.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://cn.zendenia.light3.fileprovider/"));
        assertTrue(shadowOf(service).isStoppedBySelf());

        // Sharing again while a recording runs ends that recording first.
        flow.driver.click(editor, R.id.btn_share);
        flow.grantCapture(editor);
        // The recorder is read by reflection before the third tap, so its state can be checked
        // after that tap ends the recording.
        MediaRecorder running = (MediaRecorder) HomeFlow.field(CaptureHelper.getCurrent(), "mediaRecorder");
        flow.driver.click(editor, R.id.btn_share);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(running).getState());
    }

    /** A recorder whose encoder refuses the screen's size. */
    @Implements(MediaRecorder.class)
    public static class RefusingRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void prepare() {
            throw new IllegalStateException("video size not supported");
        }
    }

    @Test
    @Config(shadows = {HomeFlow.GrantedProjection.class, RefusingRecorder.class})
    public void shareWhoseRecorderCannotStartEndsWithoutAVideo() {
        LightConfigActivity editor = openFromMusicSettings();
        flow.driver.click(editor, R.id.btn_share);
        // The grant is delivered by hand, and the started service is then built from the intent
        // that started it, instead of going through grantCapture.
        shadowOf(editor).receiveResult(flow.driver.nextStarted(), Activity.RESULT_OK, new Intent("granted"));
        AppDriver.idle();
        EdgeCaptureService service = Robolectric.buildService(EdgeCaptureService.class,
                shadowOf(AppDriver.app()).getNextStartedService()).create().startCommand(0, 1).get();
        // After prepare fails no capture is current; 5100 ms later no share was started, and the
        // service has stopped itself.
        assertNull("nothing records", CaptureHelper.getCurrent());
        AppDriver.passTime(5100);
        assertNull("no video to share", shadowOf(AppDriver.app()).peekNextStartedActivity());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** A recorder stopped before its first frame, which MediaRecorder reports by throwing. */
    @Implements(MediaRecorder.class)
    public static class EarlyStoppedRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            throw new RuntimeException("stop failed.");
        }
    }

    @Test
    @Config(shadows = {HomeFlow.GrantedProjection.class, EarlyStoppedRecorder.class})
    public void recordingEndedRightAfterItsStartIsReleased() throws Exception {
        LightConfigActivity editor = openFromMusicSettings();
        flow.driver.click(editor, R.id.btn_share);
        flow.grantCapture(editor);
        MediaRecorder running = (MediaRecorder) HomeFlow.field(CaptureHelper.getCurrent(), "mediaRecorder");
        // The second tap ends a recording whose stop throws; the recorder must still be released.
        flow.driver.click(editor, R.id.btn_share);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(running).getState());
    }

    @Test
    public void captureServiceRestartedWithoutItsGrantStops() {
        EdgeCaptureService service = Robolectric.buildService(EdgeCaptureService.class).create().get();
        service.onStartCommand(null, 0, 1); // Android's restart of the sticky service after its process died
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
