/*
 * Tests that each colour swatch opening the colour picker dialog stores the chosen colour where
 * its screen keeps it: the real-time light entity and its database row, CallConfig, or the
 * saved-text editor's entity. setUp saves the CallConfig fields these tests change, then starts
 * the backend and the app. tearDown writes those fields back, clears the static ad hook and closes
 * the fixture. Each test taps a swatch and then calls pickColour, which touches the newest
 * dialog's ColorPickerView, checks the hue and presses OK. Each call moves the hue 90 degrees
 * further, so two picks in one test never return the same colour.
 */
package cn.zendenia.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdTestHooks;
import com.github.danielnilsson9.colorpickerview.view.ColorPickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.List;

import cn.zendenia.light.activity.AdjustCallViewActivity;
import cn.zendenia.light.activity.CommonActivity;
import cn.zendenia.light.activity.RealTimeLightActivity;
import cn.zendenia.light.data.CallConfig;
import cn.zendenia.light.db.DbManager;
import cn.zendenia.light.db.entity2.RealLightEntity;
import cn.zendenia.light.view2.RoundView;
import cn.zendenia.light3.R;

/**
 * Every colour swatch that opens the colour picker (the stand-in ColorPickerView in
 * EdgeColorPicker's dialog): the user picks a colour by touch, confirms, and the screen applies it.
 */
@RunWith(RobolectricTestRunner.class)
public class OutsideColourTest {
    /**
     * A fresh fixture for each test instance; it is started in setUp and closed in tearDown.
     */
    private final AccountFixture app = new AccountFixture();
    /**
     * CallConfig is a shared singleton, so the three values that callScreenBackgroundAndText
     * changes are kept here and restored in tearDown.
     */
    private int callBgType;
    private int callBgColor;
    private int nameColor;
    /**
     * pickColour adds 90 before each touch, so the picks in one test aim at hues 150, 240 and 330.
     * JUnit builds a new instance for each test, so the count starts again every test. A fourth
     * pick would aim at 420, past the bottom of the bar.
     */
    private float hue = 60;

    @Before
    public void setUp() throws Exception {
        // The values are read before the app starts, so tearDown restores what the config held
        // before this test.
        CallConfig config = CallConfig.getInstance();
        callBgType = config.getBgType();
        callBgColor = config.getBgColor();
        nameColor = config.getNameColor();
        app.backend();
        app.startApp();
    }

    @After
    public void tearDown() throws Exception {
        CallConfig config = CallConfig.getInstance();
        config.setBgType(callBgType);
        config.setBgColor(callBgColor);
        config.setNameColor(nameColor);
        // The watched-to-end flag is static and is set in callScreenBackgroundAndText; clearing it
        // keeps later tests out of the rewarded path.
        AdTestHooks.setWatchedToEnd(false);
        app.close();
    }

    /**
     * A press and release at one point, 50 ms apart, both sharing the down time `now`, which the
     * view treats as a tap.
     */
    private void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** In the open picker: a hue on the bar, then a point in the square; OK. Returns the colour. */
    private int pickColour() {
        // The picker is whichever AlertDialog was shown last, so the swatch tap has to come just
        // before this call.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ColorPickerView view = (ColorPickerView) AccountFixture.find(dialog.getWindow().getDecorView(), v -> v instanceof ColorPickerView);
        // A dialog window that was never laid out has zero width, which would put every touch at
        // the edge; it is given a 900 by 720 box instead.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 900, 720);
        }
        // Offsets are in dp scaled by density. With density 1 and the 900 by 720 box: pad 16, bar
        // height 688, and hue 150 gives y = 16 + 688 × 150 / 360 ≈ 302.7 at x = 900 − 16 − 15 =
        // 869.
        float density = view.getResources().getDisplayMetrics().density;
        float pad = 16 * density;
        float top = pad;
        float height = view.getHeight() - 2 * pad;
        hue += 90;
        touch(view, view.getWidth() - pad - 15 * density, top + height * hue / 360f);
        // The square's width leaves out both paddings and 46 dp for the hue bar. The touch at 75%
        // across and 20% down gives a saturated, bright colour whose hue can be read back.
        float squareWidth = view.getWidth() - 2 * pad - 46 * density;
        touch(view, pad + squareWidth * 0.75f, top + height * 0.2f);
        int colour = view.getColor();
        float[] hsv = new float[3];
        Color.colorToHSV(colour, hsv);
        // A 2-degree tolerance allows for the touch landing on a whole pixel of the bar.
        assertEquals("the touched hue", hue, hsv[0], 2);
        // The colour is read before OK is pressed; OK is what makes the screen apply it.
        app.driver.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        return colour;
    }

    @Test
    public void realTimeLightTextAndBackground() {
        // The real-time text rolls without end, so frames are paused and only come when the test
        // moves the clock.
        ShadowChoreographer.setPaused(true);
        app.driver.click(app.main, R.id.btn_setting_real_time);
        RealTimeLightActivity light = app.driver.openNext(RealTimeLightActivity.class);
        View root = light.getWindow().getDecorView();
        app.tap(root.findViewById(R.id.btn_settings));
        RealLightEntity entity = light.getCurrentEntity();
        int oldText = entity.getColorText();

        app.tap(root.findViewById(R.id.color_add));
        int text = pickColour();
        // The text colour is checked on the in-memory entity the screen edits.
        assertEquals(text, entity.getColorText());
        assertEquals("the old text colour becomes the border", oldText, entity.getColorBorder());

        app.tap(root.findViewById(R.id.bg_add));
        int background = pickColour();
        assertEquals(background, entity.getBgColor());
        // The background is also read back from the database, which proves the pick was saved and
        // not only shown.
        assertEquals(background, DbManager.getInstance().findRealLightById(entity.getId()).getBgColor());
    }

    @Test
    public void callScreenBackgroundAndText() {
        Activity preview = app.callPreview();
        View root = preview.getWindow().getDecorView();
        // Changing the call background is gated by a rewarded video. This flag makes the video
        // count as watched, and the 6 seconds of passed time let it finish before the picker
        // opens.
        AdTestHooks.setWatchedToEnd(true);
        app.tap(root.findViewById(R.id.btn_change_bg));
        app.tap(root.findViewById(R.id.btn_add_color));
        app.answer(DialogInterface.BUTTON_POSITIVE);
        AppDriver.passTime(6000);
        int background = pickColour();
        // After a colour is picked, the test expects background type 2 alongside the colour
        // itself.
        assertEquals(2, CallConfig.getInstance().getBgType());
        assertEquals(background, CallConfig.getInstance().getBgColor());

        app.tap(root.findViewById(R.id.btn_config_text));
        app.answer(DialogInterface.BUTTON_POSITIVE);
        AppDriver.passTime(6000);
        AdjustCallViewActivity adjust = app.driver.openNext(AdjustCallViewActivity.class);
        TextView name = adjust.findViewById(R.id.name);
        // The name view is selected first, so the swatch recolours it and not some other text.
        app.tap(name);
        app.tap(adjust.findViewById(R.id.round_view1));
        int text = pickColour();
        // The colour shows on the view at once, but it reaches CallConfig only after btn_ok.
        assertEquals(text, name.getCurrentTextColor());
        app.tap(adjust.findViewById(R.id.btn_ok));
        assertEquals(text, CallConfig.getInstance().getNameColor());
    }

    /**
     * The editor is a CommonActivity opened from the saved-lights list's right button. The style
     * page is started for a result, so the test opens its intent by hand and then returns the
     * result to the editor.
     */
    @Test
    public void savedTextColoursAndEffectColours() {
        app.driver.click(app.main, R.id.btn_real_light_list);
        Activity list = app.driver.openNext(CommonActivity.class);
        app.driver.click(list, R.id.right_btn);
        CommonActivity editor = app.driver.openNext(CommonActivity.class);
        app.tap(editor.findViewById(R.id.color_border));
        int border = pickColour();
        app.tap(editor.findViewById(R.id.color_text));
        int text = pickColour();

        app.tap(editor.findViewById(R.id.style_view));
        // The request intent is kept so returnResult can answer the exact request the editor made.
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        Activity style = app.driver.open(request);
        RoundView first = style.findViewById(R.id.round_view1);
        app.tap(first);
        int effect = pickColour();
        assertEquals(effect, first.getColor());
        app.tap(style.findViewById(R.id.button));
        app.driver.returnResult(editor, style, request);

        app.tap(editor.findViewById(R.id.btn_ok));
        List<RealLightEntity> saved = DbManager.getInstance().listRealLight();
        // The test expects the new entry to come first in listRealLight.
        RealLightEntity entity = saved.get(0);
        assertEquals(border, entity.getColorBorder());
        assertEquals(text, entity.getColorText());
        assertEquals(effect, entity.getDrawInfo().getColors()[0]);
        // The border and text picks were 90 degrees of hue apart, so this checks that the two
        // fields were not filled from one pick.
        assertNotEquals(border, text);
    }
}
