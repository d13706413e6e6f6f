/*
 * Drives the call preview screen reached from the home tab's call button and checks each choice
 * twice: in CallConfig and in the window that appears when a call rings. A ring is made by setting
 * the shadow TelephonyManager's call state, sending the phone-state broadcast and letting 600 ms
 * pass. The call screen is then looked up among the root views held by the shadow WindowManager.
 * As nothing is really drawn, what the light shows is read by reflection from an AppEdgeView's
 * "drawer" and "bitmap" fields. Contacts come from a query-only provider, and picked media come
 * from calling the picture selector's result listener directly.
 */
package cn.zendenia.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cn.zendenia.light.activity.AdjustCallViewActivity;
import cn.zendenia.light.activity.CallPreviewActivity;
import cn.zendenia.light.activity.CommonActivity;
import cn.zendenia.light.data.CallConfig;
import cn.zendenia.light.db.DbManager;
import cn.zendenia.light.db.entity2.ContactLightEntity;
import cn.zendenia.light.drawer2.DrawerManager;
import cn.zendenia.light.helper.VideoWatchListener;
import cn.zendenia.light.helper.VipChecker;
import cn.zendenia.light.helper.VipUtils;
import cn.zendenia.light.view2.call.CallView;
import cn.zendenia.light3.R;

/**
 * The call setup screen opened from the home tab: backgrounds, flash style and text layout, each
 * shown in its live preview and then on the incoming-call screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensCallSetupTest {

    /**
     * The same number is used in the shadow call state, in the broadcast extra and in the fake
     * contact's phone row. That is what lets a ring match the contact and lets the call screen's
     * text be checked.
     */
    private static final String CALLER = "13912345678";

    /**
     * Walks each background choice and the type it saves: radio1 gives 1 (bundled video), radio3
     * gives 2 (black), radio4 gives 3 (system), radio2 gives 5 ("raw_image1.jpg"). A picked video
     * gives 4 and a picked photo gives 5.
     */
    @Test
    public void backgroundsArePickedAndUsedByTheIncomingCall() throws Exception {
        ScreensSupport.logOut();
        ScreensSupport.grantAccess();
        CallConfig config = CallConfig.getInstance();
        config.setCallEnabled(true);
        config.setBgType(2);
        config.save();
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_IMAGES);

        AppDriver driver = new AppDriver();
        Activity main = ScreensSupport.home(driver);
        driver.click(main, R.id.btn_setting_call);
        CallPreviewActivity preview = driver.openNext(CallPreviewActivity.class);
        assertTrue("sample caller", AppDriver.texts(preview.getWindow().getDecorView()).contains("示例来电"));
        View bar = preview.findViewById(R.id.settings_bottom);
        // A tap on the preview toggles the bottom bar. Letting 400 ms pass lets the change finish
        // before visibility is read.
        driver.click(preview, R.id.call_preview_container);
        AppDriver.passTime(400);
        assertEquals("a tap hides the bar", View.GONE, bar.getVisibility());
        driver.click(preview, R.id.call_preview_container);
        AppDriver.passTime(400);
        assertEquals(View.VISIBLE, bar.getVisibility());
        driver.click(preview, R.id.btn_change_bg);
        AppDriver.passTime(800);
        View panel = preview.findViewById(R.id.group_bg_type);
        assertNotNull("background panel shown", panel);

        // The bundled demo video is played through a URI that ends in its raw resource id, so the
        // suffix check identifies it.
        driver.click(preview, R.id.radio1);
        assertEquals(1, config.getBgType());
        assertTrue(videoUri(preview).endsWith("/" + R.raw.demo));
        // A logged-out user picking another preset video only gets the VIP dialog. The saved media
        // URL stays on the demo.
        driver.click(preview, R.id.video1);
        assertNotNull("other preset videos need VIP", ShadowAlertDialog.getLatestAlertDialog());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertTrue(config.getMediaUrl().endsWith("/" + R.raw.demo));

        driver.click(preview, R.id.radio3);
        assertEquals(2, config.getBgType());
        assertEquals(0xFF000000, config.getBgColor());
        driver.click(preview, R.id.radio4);
        assertEquals(3, config.getBgType());
        assertEquals("no text on the system background", View.GONE, preview.findViewById(R.id.btn_config_text).getVisibility());
        driver.click(preview, R.id.radio2);
        assertEquals(5, config.getBgType());
        assertEquals("raw_image1.jpg", config.getMediaUrl());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.btn_config_text).getVisibility());

        driver.click(preview, R.id.radio1);
        // Adding a video through the picker switches to type 4 and copies the file under the app's
        // external files directory. The preview then plays that copy.
        driver.click(preview, R.id.btn_add_video);
        pick(driver, "clip.mp4");
        assertEquals(4, config.getBgType());
        File ownVideo = new File(Uri.parse(config.getMediaUrl()).getPath());
        assertTrue("copied into the app's storage", ownVideo.isFile()
                && ownVideo.getPath().startsWith(preview.getExternalFilesDir(null).getPath()));
        assertEquals(config.getMediaUrl(), videoUri(preview));

        AppDriver.passTime(1000);
        // Choosing a photo replaces the own video, and the copied video file is deleted once it is
        // no longer used.
        driver.click(preview, R.id.radio2);
        driver.click(preview, R.id.btn_add_image);
        pick(driver, "photo.jpg");
        assertEquals(5, config.getBgType());
        assertTrue(new File(Uri.parse(config.getMediaUrl()).getPath()).isFile());
        assertFalse("the replaced own video is removed", ownVideo.exists());

        // The ringing call must show a CallView with the caller's number. It must also give the
        // edge view a non-null bitmap from the chosen photo.
        CallView call = ring();
        assertNotNull("the incoming call shows the call screen", call);
        assertTrue(AppDriver.texts(call).contains(CALLER));
        assertNotNull("own photo drawn under the light", edgeBitmap(call));
        hangUp();
    }

    /**
     * Checks that a logged-out user is stopped at the flash-style button. A paid user's chosen
     * effect and larger name size then show up on the call screen.
     */
    @Test
    public void flashStyleAndTextLayoutReachTheIncomingCall() throws Exception {
        ScreensSupport.logOut();
        ScreensSupport.grantAccess();
        CallConfig config = CallConfig.getInstance();
        config.setCallEnabled(true);
        config.setBgType(2);
        // Saving the default draw info first makes the switch to effect 3 visible in the
        // comparison below.
        config.setDrawInfo(DrawerManager.getDefaultDrawInfo());
        config.save();

        AppDriver driver = new AppDriver();
        Activity main = ScreensSupport.home(driver);
        driver.click(main, R.id.btn_setting_call);
        CallPreviewActivity preview = driver.openNext(CallPreviewActivity.class);
        driver.click(preview, R.id.btn_change_flash_style);
        AlertDialog vip = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("the flash style needs VIP", vip);
        vip.dismiss();
        // After the VIP dialog nothing else was started, so the style chooser never opened.
        assertNull(driver.nextStarted());

        VipUtils.setChecker(new PaidChecker());
        driver.click(preview, R.id.btn_change_flash_style);
        ScreensSupport.chooseEffect(driver, preview, 3);
        assertTrue(DrawerManager.isEquals(DrawerManager.getDrawerProviderList().get(3).getDefaultDrawInfo(),
                config.getDrawInfo()));

        driver.click(preview, R.id.btn_config_text);
        AdjustCallViewActivity adjust = driver.openNext(AdjustCallViewActivity.class);
        int nameSize = config.getNameSize();
        driver.click(adjust.findViewById(R.id.call_view).findViewById(R.id.name));
        SeekBar fontSize = adjust.findViewById(R.id.seek_font_size);
        // Three DPAD_RIGHT presses each raise the SeekBar's progress by its key increment. OK then
        // saves a name size larger than the one read before.
        for (int i = 0; i < 3; i++) {
            fontSize.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        driver.click(adjust.findViewById(R.id.adjust_call_view).findViewById(R.id.btn_ok));
        assertTrue("bigger name saved", config.getNameSize() > nameSize);
        adjust.finish();
        // Hands the adjust screen's result back to the preview, as the system would after finish.
        driver.returnResult(preview, adjust, adjust.getIntent());

        CallView call = ring();
        assertNotNull(call);
        TextView name = call.findViewById(R.id.name);
        // The name size is saved in dp. It is turned into pixels with the display metrics, and
        // half a pixel of rounding is allowed.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, config.getNameSize(),
                AppDriver.app().getResources().getDisplayMetrics());
        assertEquals(px, name.getTextSize(), 0.5f);
        // The edge view's drawer must be of the same class that DrawerManager builds from the
        // saved draw info.
        assertEquals(DrawerManager.createDrawer(config.getDrawInfo(), true).getClass(), edgeDrawer(call).getClass());
        hangUp();
    }

    /**
     * Checks that a contact added from the call setup gets its own light when that contact rings,
     * instead of the call screen.
     */
    @Test
    public void contactLightsOpenFromCallSetupAndLightThatCaller() throws Exception {
        ScreensSupport.logOut();
        ScreensSupport.grantAccess();
        // Existing contact lights are deleted so the page opens with its empty label showing.
        for (ContactLightEntity entity : DbManager.getInstance().listContactLight()) {
            DbManager.getInstance().deleteContactLight(entity);
        }
        CallConfig config = CallConfig.getInstance();
        config.setCallEnabled(true);
        config.setBgType(2);
        config.save();
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);

        AppDriver driver = new AppDriver();
        Activity main = ScreensSupport.home(driver);
        driver.click(main, R.id.btn_setting_call);
        CallPreviewActivity preview = driver.openNext(CallPreviewActivity.class);
        driver.click(preview, R.id.btn_contact_light);
        Activity page = driver.openNext(CommonActivity.class);
        assertEquals("联系人闪光", ScreensSupport.title(page));
        TextView add = page.findViewById(R.id.right_btn);
        assertEquals(View.VISIBLE, add.getVisibility());
        assertEquals("添加联系人", add.getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_empty).getVisibility());

        driver.click(add);
        Intent pick = driver.nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked URI ends in id 7, which is the one contact the fake provider knows; its phone
        // query is then answered with the caller's number.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        AppDriver.idle();
        ScreensSupport.chooseEffect(driver, page, 3);
        assertEquals(View.GONE, page.findViewById(R.id.tv_empty).getVisibility());
        List<String> texts = AppDriver.texts(page.findViewById(R.id.contact_recycler_view));
        assertTrue(texts.toString(), texts.contains("小明") && texts.contains(CALLER));

        // A ring from the contact shows no CallView. The light is found instead in a window
        // holding the surface AppEdgeView, whose drawer must come from effect 3's default draw
        // info.
        assertNull("the contact gets its own light, not the call screen", ring());
        Object drawer = null;
        for (View window : windows()) {
            View edge = find(window, cn.zendenia.light.view2.surface.AppEdgeView.class);
            if (edge != null) {
                drawer = field(edge, "drawer");
            }
        }
        assertNotNull("light shown", drawer);
        assertEquals(DrawerManager.createDrawer(DrawerManager.getDrawerProviderList().get(3).getDefaultDrawInfo(), true).getClass(),
                drawer.getClass());
        hangUp();
    }

    /** The phone's contacts: one contact, 小明, with the caller's number. */
    public static class Contacts extends QueryOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String path = uri.getPath();
            if (path.startsWith("/contacts/")) {
                MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                cursor.addRow(new Object[]{7, "小明", 1});
                return cursor;
            }
            if (path.startsWith("/data/phones") && args != null && "7".equals(args[0])) {
                MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                cursor.addRow(new Object[]{CALLER});
                return cursor;
            }
            return new MatrixCursor(projection == null ? new String[]{"_id"} : projection);
        }
    }

    /** The picker hands back one file from the phone's storage. */
    private static void pick(AppDriver driver, String name) throws Exception {
        // The add button must have started the picture selector's activity before a result is
        // handed back.
        Intent gallery = driver.nextStarted();
        assertEquals(PictureSelectorSupporterActivity.class.getName(), gallery.getComponent().getClassName());
        // nanoTime keeps each temp file name distinct. The four bytes just make it a real,
        // non-empty file.
        File file = new File(System.getProperty("java.io.tmpdir"), "t4-" + System.nanoTime() + "-" + name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        file.deleteOnExit();
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        ArrayList<LocalMedia> result = new ArrayList<>();
        result.add(media);
        // Calls the selector's result listener as the picker would on confirm. idle then runs
        // whatever the app posts in response.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(result);
        AppDriver.idle();
    }

    private static String videoUri(Activity preview) {
        // Takes the first VideoView found depth-first under the preview container and returns the
        // URI set on it.
        VideoView video = find(preview.findViewById(R.id.call_preview_container), VideoView.class);
        assertNotNull("a video plays", video);
        return shadowOf(video).getVideoURIString();
    }

    /** Rings as the phone does: the call state, then its broadcast. */
    private static CallView ring() {
        phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        // Letting 600 ms pass gives the app time to react to the ringing state before windows are
        // checked.
        AppDriver.passTime(600);
        // Returns the first CallView among the root windows, or null when the call screen was not
        // shown.
        for (View view : windows()) {
            if (view instanceof CallView) {
                return (CallView) view;
            }
        }
        return null;
    }

    private static void hangUp() {
        // Sends the idle state; every root window is then checked to make sure no CallView is
        // left.
        phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        for (View view : windows()) {
            assertFalse("hanging up removes the call screen", view instanceof CallView);
        }
    }

    private static void phoneState(int state, String extra) {
        TelephonyManager telephony = (TelephonyManager) AppDriver.app().getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow call state and the broadcast carry the same state and number, so code reading
        // either one sees the same call.
        shadowOf(telephony).setCallState(state, CALLER);
        AppDriver.app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, extra)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, CALLER));
        AppDriver.idle();
    }

    private static List<View> windows() {
        WindowManager manager = (WindowManager) AppDriver.app().getSystemService(Context.WINDOW_SERVICE);
        // Returns the root views added through the WindowManager, which is where overlay windows
        // such as the call screen live.
        return ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(manager)).getViews();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Searches depth-first in pre-order, so a matching view is returned before any of its
        // children.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Object edgeField(CallView call, String name) throws Exception {
        // Tries the surface AppEdgeView first and falls back to the texture one.
        View edge = find(call, cn.zendenia.light.view2.surface.AppEdgeView.class);
        if (edge == null) {
            edge = find(call, cn.zendenia.light.view2.texture.AppEdgeView.class);
        }
        return field(edge, name);
    }

    /** What an edge view draws: read from the view, as nothing on screen can be drawn here. */
    private static Object field(View edge, String name) throws Exception {
        // getDeclaredField only sees fields declared on the edge view's own class. setAccessible
        // lets a private field be read.
        Field field = edge.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(edge);
    }

    private static Object edgeDrawer(CallView call) throws Exception {
        return edgeField(call, "drawer");
    }

    private static Object edgeBitmap(CallView call) throws Exception {
        return edgeField(call, "bitmap");
    }

    /** A paid user, set by the test alone (each test's new Application sets the real checker again). */
    private static class PaidChecker implements VipChecker {
        @Override
        public boolean isVip() {
            return true;
        }

        @Override
        public void toOrder(Activity activity) {
        }

        @Override
        public void toWatchRewardVideo(Activity activity, VideoWatchListener listener) {
        }

        @Override
        public void toWatchFullScreenVideo(Activity activity, VideoWatchListener listener) {
        }
    }
}
