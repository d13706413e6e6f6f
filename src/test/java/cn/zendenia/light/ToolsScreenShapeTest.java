/*
 * Opens the screen-shape editor and the camera-ring adjust from the My tab through HomeFlow. Their
 * controls are changed with HomeFlow.drag and clicks. The tests then check the preview object read
 * by reflection from the live view, the values stored in "edgeConfig.prefs" and EdgeConfig, and
 * the controls after the page is opened again. The last two tests call CameraInfo.createCameraInfo
 * and EdgeUtils.getDefaultScreenConfig directly under a shadowed display rotation and build
 * properties. After each test the flow's restore runs.
 */
package cn.zendenia.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.RectF;
import android.os.Build;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplay;

import cn.zendenia.light.R;
import cn.zendenia.light.activity.AdjustCameraActivity;
import cn.zendenia.light.activity.ScreenSettingsActivity;
import cn.zendenia.light.data.EdgeConfig;
import cn.zendenia.light.data.draw.CameraInfo;
import cn.zendenia.light.data.draw.ScreenInfo;
import cn.zendenia.light.utils.AODUtils;
import cn.zendenia.light.utils.ConfigUtils;
import cn.zendenia.light.utils.EdgeUtils;

/**
 * The screen-shape editor and the camera-hole ring adjust, opened from their rows on the My tab,
 * and the default shape a phone starts from.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsScreenShapeTest {
    private final HomeFlow flow = new HomeFlow();

    @After
    public void tearDown() {
        flow.restore();
    }

    /**
     * Clicks a row on the My tab and returns the activity that click started, so each open gives a
     * new page instance.
     */
    private <T extends android.app.Activity> T openRow(int row, Class<T> type) {
        flow.driver.click(flow.tab(cn.zendenia.light3.R.id.radio4).findViewById(row));
        return flow.next(type);
    }

    /**
     * Keys such as screen.style and adjust2.x are read from this store to show that saving reached
     * it.
     */
    private static SharedPreferences prefs() {
        return AppDriver.app().getSharedPreferences("edgeConfig.prefs", 0);
    }

    /**
     * The preview is the first child of the container, and its private screenInfo field is read by
     * reflection, so renaming that field breaks this helper.
     */
    private static ScreenInfo preview(ScreenSettingsActivity editor) {
        View preview = ((ViewGroup) editor.findViewById(R.id.screen_container)).getChildAt(0);
        return (ScreenInfo) HomeFlow.field(preview, "screenInfo");
    }

    @Test
    public void screenShapeEditorPreviewsSavesResetsAndCancels() {
        flow.start();
        ScreenSettingsActivity editor = openRow(R.id.line_screen_config, ScreenSettingsActivity.class);
        // Clicking water drop and then cutout leaves cutout selected, which is style 1 and shows
        // the width controls.
        flow.driver.click(editor, R.id.radio_water_drop);
        flow.driver.click(editor, R.id.radio_cutout);
        assertEquals(1, preview(editor).getScreenStyle());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.the_width_container).getVisibility());
        HomeFlow.drag(editor.findViewById(R.id.corner_radius), 57);
        HomeFlow.drag(editor.findViewById(R.id.cut_width), 120);
        HomeFlow.drag(editor.findViewById(R.id.cut_height), 40);
        HomeFlow.drag(editor.findViewById(R.id.seek_light_margin), 6);
        ScreenInfo shown = preview(editor);
        assertEquals("57 120 40 6", shown.getCornerRadius() + " " + shown.getCutWidth() + " " + shown.getCutHeight() + " " + shown.getLightMargin());
        // Saving finishes the editor; each stored int is read with -1 as default, so a missing key
        // shows up as -1.
        flow.driver.click(editor, R.id.btn_save);
        assertTrue(editor.isFinishing());
        SharedPreferences stored = prefs();
        assertEquals("1 57 120 40 6", stored.getInt("screen.style", -1) + " " + stored.getInt("screen.cornerRadius", -1) + " "
                + stored.getInt("screen.cutWidth", -1) + " " + stored.getInt("screen.cutHeight", -1) + " " + stored.getInt("screen.lightMargin", -1));

        // Reopening must read back the saved cutout and width, not the defaults.
        flow.backToMain();
        ScreenSettingsActivity again = openRow(R.id.line_screen_config, ScreenSettingsActivity.class);
        assertTrue(((RadioButton) again.findViewById(R.id.radio_cutout)).isChecked());
        assertEquals(120, ((SeekBar) again.findViewById(R.id.cut_width)).getProgress());
        // Reset loads the defaults into the preview and sliders without saving, so the cancel that
        // follows keeps the saved radius of 57.
        flow.driver.click(again, R.id.btn_reset);
        ScreenInfo defaults = EdgeUtils.getDefaultScreenConfig();
        assertEquals(defaults.getScreenStyle(), preview(again).getScreenStyle());
        assertEquals(defaults.getCornerRadius(), ((SeekBar) again.findViewById(R.id.corner_radius)).getProgress());
        flow.driver.click(again, R.id.btn_cancel);
        assertTrue(again.isFinishing());
        assertEquals("cancel keeps what was saved", 57, EdgeConfig.getInstance().getScreenInfo().getCornerRadius());
    }

    private static RectF ring(AdjustCameraActivity adjust) {
        return ((CameraInfo) HomeFlow.field(adjust.findViewById(R.id.draw_view), "config")).getCameraRect();
    }

    @Test
    public void cameraRingAdjustPreviewsSavesAndResets() {
        flow.start();
        AdjustCameraActivity adjust = openRow(R.id.line_camera_config, AdjustCameraActivity.class);
        // Copied so the baseline is kept even if the view updates its rectangle in place.
        RectF before = new RectF(ring(adjust));
        flow.driver.click(adjust, R.id.radio1);
        HomeFlow.drag(adjust.findViewById(R.id.seek_x), 30);
        HomeFlow.drag(adjust.findViewById(R.id.seek_y), 40);
        // The two fine-offset sliders are stored divided by ten: progress 23 becomes 2.3 and -15
        // becomes -1.5.
        HomeFlow.drag(adjust.findViewById(R.id.seek_x2), 23);
        HomeFlow.drag(adjust.findViewById(R.id.seek_y2), -15);
        // Dragging the size slider moves height to the same value; height is then set on its own
        // to 70.
        HomeFlow.drag(adjust.findViewById(R.id.seek_width), 60);
        assertEquals("size sets both sides", 60, ((SeekBar) adjust.findViewById(R.id.seek_height)).getProgress());
        HomeFlow.drag(adjust.findViewById(R.id.seek_height), 70);
        assertNotEquals(before, ring(adjust));
        flow.driver.click(adjust, R.id.btn_save);
        EdgeConfig.CameraAdjust saved = EdgeConfig.getInstance().getCameraAdjust();
        assertEquals("1 30 40 2.3 -1.5 60 70", saved.getAlign() + " " + saved.getX() + " " + saved.getY() + " " + saved.getX2() + " "
                + saved.getY2() + " " + saved.getWidth() + " " + saved.getHeight());
        assertEquals(30, prefs().getInt("adjust2.x", -1));

        flow.backToMain();
        AdjustCameraActivity again = openRow(R.id.line_camera_config, AdjustCameraActivity.class);
        assertTrue(((RadioButton) again.findViewById(R.id.radio1)).isChecked());
        assertEquals(23, ((SeekBar) again.findViewById(R.id.seek_x2)).getProgress());
        RectF savedRing = new RectF(ring(again));
        // An unsaved change of x and of alignment, which reset must undo back to the saved 30,
        // radio1 and the saved ring.
        HomeFlow.drag(again.findViewById(R.id.seek_x), 5);
        flow.driver.click(again, R.id.radio3);
        flow.driver.click(again, R.id.btn_reset);
        assertEquals("reset goes back to the saved ring", 30, ((SeekBar) again.findViewById(R.id.seek_x)).getProgress());
        assertTrue(((RadioButton) again.findViewById(R.id.radio1)).isChecked());
        assertEquals(savedRing, ring(again));
    }

    @Test
    public void cameraRingKeepsItsAlignmentWhenThePhoneTurns() {
        // A left-aligned ring on an upright 1080 by 2400 screen is compared with the same setting
        // on a 2400 by 1080 screen turned by 90 degrees, within 0.01.
        EdgeConfig.CameraAdjust adjust = new EdgeConfig.CameraAdjust();
        adjust.setAlign(EdgeConfig.CameraAdjust.ALIGN_LEFT);
        RectF upright = CameraInfo.createCameraInfo(1080, 2400, adjust).getCameraRect();
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        RectF turned = CameraInfo.createCameraInfo(2400, 1080, adjust).getCameraRect();
        assertEquals("a quarter along the short side, which is now the left edge", upright.left, turned.top, 0.01f);
    }

    @Test
    public void defaultShapeFollowsThePhone() {
        // The plain default has no cutout, takes its corner radius from ConfigUtils and a light
        // margin of 1 on SDK 31 and above, 0 below.
        ScreenInfo plain = EdgeUtils.getDefaultScreenConfig();
        assertEquals("no cutout", 0, plain.getScreenStyle());
        assertEquals(ConfigUtils.getCornerRadius(), plain.getCornerRadius());
        assertEquals("Android 12+ keeps the light off the edge", Build.VERSION.SDK_INT >= 31 ? 1 : 0, plain.getLightMargin());

        // Setting this manufacturer and feature flag gives the notch shape, style 1, with its
        // width and height given in dp.
        ShadowBuild.setManufacturer("OPPO");
        shadowOf(AppDriver.app().getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        ScreenInfo notch = EdgeUtils.getDefaultScreenConfig();
        assertEquals(1, notch.getScreenStyle());
        assertEquals(AODUtils.dp2px(143), notch.getCutWidth());
        assertEquals(AODUtils.dp2px(35), notch.getCutHeight());

        // Adding this model switches to style 2, whose width and height are compared as raw
        // numbers without dp conversion.
        ShadowBuild.setModel("PBEM00");
        ScreenInfo drop = EdgeUtils.getDefaultScreenConfig();
        assertEquals(2, drop.getScreenStyle());
        assertEquals(229, drop.getCutWidth());
        assertEquals(150, drop.getCutHeight());
    }
}
