/*
 * Tests the real-time text light screen, reached from the home tab through HomeFlow. open pauses
 * the Choreographer, starts the app, opens the screen and runs 500 ms of frames, so the rolling
 * text moves only when a test advances time. tap clicks and then plays out the panel slide. stored
 * reads the shown entity back from the database, so assertions check what was saved and not only
 * what the screen holds. The tests cover typed text behind the video gate, history add, edit, send
 * and delete as a VIP, the settings panel, blinking after the screen closes, and a screen
 * recording with capture granted. tearDown calls flow.restore.
 */
package cn.zendenia.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bytedance.sdk.openadsdk.AdTestHooks;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.zendenia.light.R;
import cn.zendenia.light.activity.LightConfigActivity;
import cn.zendenia.light.activity.RealTimeLightActivity;
import cn.zendenia.light.capture.EdgeCaptureService;
import cn.zendenia.light.db.DbManager;
import cn.zendenia.light.db.entity2.RealLightEntity;
import cn.zendenia.light.utils.AODUtils;

/**
 * The real-time text light, opened from the home tab: typed text, saved texts, the settings panel
 * and recording. Its text rolls for ever, so frames come only as time passes.
 */
@RunWith(RobolectricTestRunner.class)
public class RealTimeLightTest {
    private final HomeFlow flow = new HomeFlow();
    /**
     * Set by open and used by tap, stored and popup, so each test calls open before anything else.
     */
    private RealTimeLightActivity screen;

    private RealTimeLightActivity open() {
        // Paused before the app starts; otherwise the endless scroll animation would keep the
        // looper from ever going idle.
        ShadowChoreographer.setPaused(true);
        flow.start();
        flow.driver.click(flow.main, R.id.btn_setting_real_time);
        screen = flow.next(RealTimeLightActivity.class);
        // Half a second of frames lets the screen's first layout and animations settle.
        HomeFlow.run(500);
        return screen;
    }

    @After
    public void tearDown() {
        flow.restore();
    }

    /** A tap, then a second of frames (the bottom panels slide in and out). */
    private void tap(View view) {
        flow.driver.click(view);
        // The bottom panels slide for about a second, so views inside them can only be found once
        // the frames have run.
        HomeFlow.slide(screen);
    }

    private void answerVipDialog(int button) {
        // The gate is the newest dialog; button is a DialogInterface constant.
        flow.driver.click(((AlertDialog) HomeFlow.dialog()).getButton(button));
    }

    @Test
    public void typedTextIsSentAfterAWatchedVideoAndScrolls() {
        open();
        ((EditText) screen.findViewById(R.id.edit_text)).setText("今晚八点见");
        // Sending as a non-member opens the VIP gate dialog and not the text right away.
        flow.driver.click(screen, R.id.btn_send);
        // Not a member: the gate offers a video; it is watched to the end.
        AdTestHooks.setWatchedToEnd(true);
        answerVipDialog(DialogInterface.BUTTON_POSITIVE);
        // Six seconds let the rewarded video run to its end and the reward send the text.
        HomeFlow.run(6000);
        TextView text = screen.findViewById(R.id.text_view);
        assertEquals("今晚八点见", text.getText().toString());
        assertEquals("今晚八点见", stored().getTextContent());
        float x = text.getTranslationX();
        HomeFlow.run(300);
        // After 300 ms the text's x offset must have moved by more than half a pixel.
        assertNotEquals("the text scrolls", x, text.getTranslationX(), 0.5f);
    }

    private RealLightEntity stored() {
        return DbManager.getInstance().findRealLightById(screen.getCurrentEntity().getId());
    }

    /** Taps the history row showing text, then one of its options. */
    private void rowOption(String text, int option) {
        // The adapter builds each row fresh with getView(i, null, list), so the label is read
        // without the list being laid out. The first row whose label matches is used; with no
        // match the test fails with that text.
        ListView list = screen.findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text.equals(((TextView) row.findViewById(R.id.label)).getText().toString())) {
                tap(row.findViewById(R.id.container));
                // The row's options sit beside btn_edit, so the option is looked up within
                // btn_edit's parent.
                tap(((View) screen.findViewById(R.id.btn_edit).getParent()).findViewById(option));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * The texts of all saved entries, read from the database and not from the list.
     */
    private List<String> rows() {
        List<String> out = new ArrayList<>();
        for (RealLightEntity entity : DbManager.getInstance().listRealLight()) {
            out.add(entity.getTextContent());
        }
        return out;
    }

    @Test
    public void historyAddsEditsSendsAndDeletesSavedTexts() {
        // VIP before open, so no history action stops at the gate.
        HomeFlow.asVip();
        open();
        tap(screen.findViewById(R.id.btn_history));
        tap(screen.findViewById(R.id.btn_add));
        // Fetched once and reused: the same popup view serves both adding and editing.
        View popup = popup();
        ((EditText) popup.findViewById(R.id.edit_text)).setText("生日快乐");
        tap(popup.findViewById(R.id.btn_ok));
        assertTrue(rows().contains("生日快乐"));

        rowOption("生日快乐", R.id.btn_edit);
        // Opening edit fills the popup with the row's current text.
        assertEquals("生日快乐", ((EditText) popup.findViewById(R.id.edit_text)).getText().toString());
        ((EditText) popup.findViewById(R.id.edit_text)).setText("生日快乐呀");
        tap(popup.findViewById(R.id.btn_ok));
        assertTrue(rows().contains("生日快乐呀"));
        assertFalse(rows().contains("生日快乐"));

        rowOption("生日快乐呀", R.id.btn_send);
        // Sending a saved row makes it the screen's current entity; the text view catches up after
        // 300 ms of frames.
        assertEquals("生日快乐呀", screen.getCurrentEntity().getTextContent());
        HomeFlow.run(300);
        assertEquals("生日快乐呀", ((TextView) screen.findViewById(R.id.text_view)).getText().toString());

        rowOption("生日快乐呀", R.id.btn_delete);
        assertFalse("deleted, though it is the one shown", rows().contains("生日快乐呀"));
    }

    private View popup() {
        // The grandparent of the first btn_ok that findViewById reaches is taken as the popup's
        // root.
        return (View) screen.findViewById(R.id.btn_ok).getParent().getParent();
    }

    @Test
    public void settingsChangeTheLight() throws Exception {
        open();
        // Granted now for the gallery picks near the end of this test.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        tap(screen.findViewById(R.id.btn_settings));
        // The root of the window that holds the background radio group, so every settings control
        // is found from it.
        View panel = screen.findViewById(R.id.group_bg_type).getRootView();
        TextView text = screen.findViewById(R.id.text_view);
        RealLightEntity light = screen.getCurrentEntity();

        tap(panel.findViewById(R.id.check_text_blink));
        assertTrue(stored().isBlink());
        int before = text.getCurrentTextColor();
        HomeFlow.run(200);
        // Within 200 ms a blinking text must show a different colour; blink is then turned off so
        // the colour checks below are not affected.
        assertNotEquals("blinks", before, text.getCurrentTextColor());
        tap(panel.findViewById(R.id.check_text_blink));

        tap(panel.findViewById(R.id.radio_0));
        assertEquals(0, stored().getDirection());
        // Direction 0 gives the scrolling text no rotation.
        assertEquals(0f, screen.findViewById(R.id.text_scroll_view).getRotation(), 0f);

        float size = text.getTextSize();
        // Dragging both sliders to 20 stores 20. A lower size shrinks the text, and a lower speed
        // makes a longer animation, which the test reads as slower.
        HomeFlow.drag(panel.findViewById(R.id.text_size), 20);
        HomeFlow.run(300);
        assertEquals(20, stored().getTextSize());
        assertTrue(text.getTextSize() < size);

        long duration = screen.getAnimationDuration();
        HomeFlow.drag(panel.findViewById(R.id.move_speed), 20);
        HomeFlow.run(300);
        assertEquals(20, stored().getSpeed());
        assertTrue("slower", screen.getAnimationDuration() > duration);

        int oldText = light.getColorText();
        tap(panel.findViewById(R.id.round_view2));
        // round_view2 is a fixed preset; the old text colour moves to the border as it does with a
        // picked colour.
        assertEquals(0xFF98FF01, stored().getColorText());
        assertEquals("the old text colour becomes the border", oldText, stored().getColorBorder());

        ViewGroup background = screen.findViewById(R.id.edge_view_root);
        tap(panel.findViewById(R.id.radio3));
        tap(panel.findViewById(R.id.round_view12));
        assertEquals(0, stored().getBgType());
        assertEquals(0xFFFF0000, stored().getBgColor());
        // A colour background is type 0 and leaves a single child in the background root.
        assertEquals(1, background.getChildCount());

        tap(panel.findViewById(R.id.radio1));
        tap(panel.findViewById(R.id.video2));
        // video2 is VIP only, so the gate dialog with the watch-video offer appears; neutral
        // dismisses it, and free video0 is chosen instead.
        assertTrue("VIP video asks first", HomeFlow.dialogTexts().contains("观看视频"));
        answerVipDialog(DialogInterface.BUTTON_NEUTRAL);
        tap(panel.findViewById(R.id.video0));
        assertEquals(2, stored().getBgType());
        // A built-in video is stored as a URL ending in the raw resource id of demo.
        assertTrue(stored().getBgVideoUrl().endsWith("/" + R.raw.demo));
        assertTrue(background.getChildAt(0) instanceof VideoView);

        tap(panel.findViewById(R.id.radio2));
        tap(panel.findViewById(R.id.image3));
        assertTrue("VIP image asks first", HomeFlow.dialogTexts().contains("观看视频"));
        answerVipDialog(DialogInterface.BUTTON_NEUTRAL);
        tap(panel.findViewById(R.id.image1));
        assertEquals(1, stored().getBgType());
        // A built-in image is stored by its asset name.
        assertEquals("raw_image1.jpg", stored().getBgImageUrl());

        String photo = "content://media/external/images/media/42";
        // The photo URI is served from the raw_image2.jpg asset by the shadow content resolver,
        // and the URI is stored as it was picked.
        shadowOf(AppDriver.app().getContentResolver()).registerInputStreamSupplier(Uri.parse(photo), HomeFlow.asset("raw_image2.jpg"));
        tap(panel.findViewById(R.id.btn_add_image));
        HomeFlow.pick(photo);
        assertEquals(photo, stored().getBgImageUrl());
        tap(panel.findViewById(R.id.radio1));
        File video = new File(AppDriver.app().getCacheDir(), "mine.mp4");
        // An empty file with metadata set on the retriever's shadow: 1280 by 720 with no rotation.
        // The app sizes the video view from this metadata, not from the file.
        new FileOutputStream(video).close();
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        tap(panel.findViewById(R.id.btn_add_video));
        HomeFlow.pick(Uri.fromFile(video).toString());
        assertEquals(2, stored().getBgType());
        assertEquals(Uri.fromFile(video).toString(), stored().getBgVideoUrl());
        // The expected width is what AODUtils.getRealSize gives for 1280 by 720 with true, so the
        // test follows that helper's own rule.
        assertEquals("sized from the video's own size", AODUtils.getRealSize(new Point(1280, 720), true).x,
                background.getChildAt(0).getLayoutParams().width);

        tap(panel.findViewById(R.id.style_view));
        LightConfigActivity editor = flow.next(LightConfigActivity.class);
        // Picks the fourth style in the editor's list, counting from 0, which the test expects to
        // be LineSidesDrawer.
        EditorLightConfigTest.choose(editor, 3);
        flow.driver.click(editor, R.id.button);
        // The editor's own intent is passed back as the result, carrying its chosen draw info to
        // the light screen.
        flow.driver.returnResult(screen, editor, editor.getIntent());
        assertTrue(stored().getDrawInfo().getDrawerClass().endsWith("LineSidesDrawer"));
    }

    @Test
    public void blinkStopsWithTheScreen() {
        open();
        tap(screen.findViewById(R.id.btn_settings));
        tap(screen.findViewById(R.id.group_bg_type).getRootView().findViewById(R.id.check_text_blink));
        assertTrue(stored().isBlink());
        TextView text = screen.findViewById(R.id.text_view);
        // The text view is kept past the close so its colour can still be read.
        flow.driver.close(screen);
        int colour = text.getCurrentTextColor();
        // A second of passed time would cover several blinks if the blinking went on.
        AppDriver.passTime(1000);
        assertEquals("no blinking on a closed screen", colour, text.getCurrentTextColor());
        RealLightEntity light = stored();
        light.setBlink(false);
        // Turns blink off again in the stored entry, so the saved light does not start blinking
        // for later runs.
        DbManager.getInstance().save(light);
    }

    @Test
    @Config(shadows = HomeFlow.GrantedProjection.class)
    public void recordingAfterAWatchedVideoEndsInTheFinishedDialog() throws Exception {
        open();
        // btn_save opens the recording panel. The first start tap meets the VIP gate, which the
        // watched video clears without starting any activity.
        tap(screen.findViewById(R.id.btn_save));
        View start = screen.findViewById(R.id.btn_start_record);
        tap(start);
        AdTestHooks.setWatchedToEnd(true);
        answerVipDialog(DialogInterface.BUTTON_POSITIVE);
        HomeFlow.run(6000);
        assertEquals(null, flow.driver.nextStarted());
        tap(start);
        // The second start tap asks for capture. grantCapture answers it and returns the recording
        // service that was started.
        EdgeCaptureService service = flow.grantCapture(screen);
        HomeFlow.run(4900);
        // At 4.9 s no finished-recording dialog may show yet; by 5.2 s it must, so the recording
        // ends between the two.
        assertTrue(HomeFlow.dialog() == null || !HomeFlow.dialogTexts().contains("录制完成"));
        HomeFlow.run(300);
        assertTrue(HomeFlow.dialogTexts().contains("录制完成"));
        // The service stops itself once the recording is done.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
