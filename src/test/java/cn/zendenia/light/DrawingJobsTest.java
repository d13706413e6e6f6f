/*
 * Checks that edge lights put real pixels on screen in each place the app draws them. Each test
 * first sets state directly: a saved AppLightEntity with the flash-notify switch on, a saved
 * RealLightEntity, or EdgeConfig fields. It then triggers the app the way the system would, by
 * posting to NotificationListener, sending a screen-off broadcast or feeding EdgeLightService
 * accessibility events. The resulting views are drawn into bitmaps and inspected with
 * StorageDrawingSteps.drawsAtEdge. Effects are picked by index into DrawerManager's provider list,
 * which the editor test expects to hold 15 entries. setUp and tearDown clear any shown light and
 * reset config, so one test's light or settings cannot leak into the next.
 */
package cn.zendenia.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import cn.zendenia.light.activity.BlackActivity;
import cn.zendenia.light.activity.CommonActivity;
import cn.zendenia.light.activity.LightConfigActivity;
import cn.zendenia.light.activity.MusicActivity;
import cn.zendenia.light.activity.RealTimeLightActivity;
import cn.zendenia.light.data.EdgeConfig;
import cn.zendenia.light.data.draw.DrawInfo;
import cn.zendenia.light.db.DbManager;
import cn.zendenia.light.db.entity2.AppLightEntity;
import cn.zendenia.light.db.entity2.RealLightEntity;
import cn.zendenia.light.drawer2.DrawerManager;
import cn.zendenia.light.drawer2.DrawerProvider;
import cn.zendenia.light.utils.LightUtils;
import cn.zendenia.light.utils.WindowUtils;
import cn.zendenia.light.view.FuckView;
import cn.zendenia.light.view2.renderer.CanvasHandler;
import cn.zendenia.light.view2.renderer.RenderLoop;
import cn.zendenia.light.view2.surface.AppEdgeView;
import cn.zendenia.light.view2.surface.WindowEdgeView;
import cn.zendenia.light3.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Where the lights are drawn: every effect in the editor's preview, on the lock-screen page and in
 * the overlay windows of a notification; the real-time light over its backgrounds; the music
 * page's spectrum styles; the home card's most used effect; and the game light.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingJobsTest {
    /**
     * The driver field is the same object as steps.driver, so activities opened through either one
     * are tracked by one driver.
     */
    private final StorageDrawingSteps steps = new StorageDrawingSteps();
    private final AppDriver driver = steps.driver;
    /**
     * Full screen size, used as the bitmap size whenever a light view is drawn for inspection.
     */
    private final Point screen = WindowUtils.getScreenSize();

    @Before
    public void setUp() {
        LightUtils.hideView(); // a light left from an earlier test in this JVM
        // Overlay permission is granted so the notification and game paths may add their overlay
        // windows.
        ShadowSettings.setCanDrawOverlays(true);
        StorageDrawingSteps.restart();
    }

    @After
    public void tearDown() {
        LightUtils.hideView();
        StorageDrawingSteps.resetConfig();
    }

    private static List<DrawerProvider> effects() {
        return DrawerManager.getDrawerProviderList();
    }

    /**
     * Saves a per-package light choice and turns flash notify on; the tests set this state before
     * posting a notification for that package.
     */
    private static void chooseLight(String pkg, DrawInfo info) {
        AppLightEntity entity = new AppLightEntity();
        entity.setPackageName(pkg);
        entity.setDrawInfo(info);
        DbManager.getInstance().save(entity);
        EdgeConfig.getInstance().setEnableFlashNotify(true);
    }

    /** The system hands the listener a notification of this app. */
    private static void notify(String pkg) {
        // Notification.Builder takes a channel id here; the small icon and text give the
        // notification ordinary content.
        Notification notification = new Notification.Builder(AppDriver.app(), "msg")
                .setSmallIcon(android.R.drawable.star_on).setContentText("新消息").build();
        // The listener service is created by Robolectric and called directly in place of the
        // system callback. idle() then runs whatever that call posted to the main looper.
        Robolectric.setupService(NotificationListener.class).onNotificationPosted(new StatusBarNotification(
                pkg, pkg, 1, null, 0, 0, notification, Process.myUserHandle(), null, 0));
        AppDriver.idle();
    }

    private static List<WindowEdgeView> overlayWindows() {
        List<WindowEdgeView> out = new ArrayList<>();
        WindowManager windowManager = (WindowManager) AppDriver.app().getSystemService(Context.WINDOW_SERVICE);
        // Robolectric's window manager shadow keeps every added view, so overlay windows are found
        // by type without the app exposing them.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view instanceof WindowEdgeView) {
                out.add((WindowEdgeView) view);
            }
        }
        return out;
    }

    /**
     * Returns true as soon as one overlay draws at its edge; each window is drawn at the width and
     * height of its bounds on screen.
     */
    private static boolean overlayDraws() {
        for (WindowEdgeView window : overlayWindows()) {
            Rect bounds = window.getBoundsInScreen();
            if (StorageDrawingSteps.drawsAtEdge(window, bounds.width(), bounds.height(), true, Color.TRANSPARENT)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void everyEffectDrawsInTheEditorPreview() {
        Activity main = steps.home();
        driver.click(main, R.id.btn_setting_launcher);
        Activity editor = driver.open(StorageDrawingSteps.request(main, LightConfigActivity.class.getName()));
        RecyclerView list = editor.findViewById(R.id.recycler_view);
        // The list must hold exactly 15 items, the same count the loop below walks through.
        assertEquals(15, list.getAdapter().getItemCount());
        // The editor's preview is the first AppEdgeView found under the decor view, and the same
        // view is redrawn after each tap.
        AppEdgeView preview = StorageDrawingSteps.find(editor.getWindow().getDecorView(), AppEdgeView.class).get(0);
        for (int i = 0; i < 15; i++) {
            StorageDrawingSteps.tapItem(list, i);
            // The effect's name is the failure message, so a failure names the effect that drew
            // nothing at the edge.
            assertTrue(effects().get(i).getName(), StorageDrawingSteps.drawsAtEdge(preview, screen.x, screen.y, false, Color.TRANSPARENT));
        }
    }

    @Test
    public void everyEffectDrawsOnTheLockScreenPage() {
        // With the keyguard locked, each notification below is expected to open BlackActivity,
        // which holds the light view.
        shadowOf(AppDriver.app().getSystemService(android.app.KeyguardManager.class)).setKeyguardLocked(true);
        for (int i = 0; i < 15; i++) {
            chooseLight("com.example.app" + i, effects().get(i).getDefaultDrawInfo());
            notify("com.example.app" + i);
            Activity black = driver.openNext(BlackActivity.class);
            AppEdgeView light = StorageDrawingSteps.find(black.findViewById(R.id.black_container), AppEdgeView.class).get(0);
            assertTrue(effects().get(i).getName(), StorageDrawingSteps.drawsAtEdge(light, screen.x, screen.y, false, Color.TRANSPARENT));
            black.finish();
        }
    }

    @Test
    public void everyEffectDrawsInOverlayWindows() {
        for (int i = 0; i < 15; i++) {
            chooseLight("com.example.app" + i, effects().get(i).getDefaultDrawInfo());
            notify("com.example.app" + i);
            // Overlay windows must exist right after the notification is posted.
            assertFalse(overlayWindows().isEmpty());
            assertTrue(effects().get(i).getName(), overlayDraws());
            AppDriver.passTime(6000); // the light's time is up
            // After the time runs out every overlay must be gone, so the next round's overlayDraws
            // only sees the new effect's windows.
            assertTrue(overlayWindows().isEmpty());
        }
    }

    /**
     * Builds a real-time light with fixed text, size, speed, direction and colours, uses effect 9
     * for the edge, and saves it to get an id. It then launches the page by that id; bgType
     * selects the background, and imageUrl is the photo's name.
     */
    private Activity openRealTimeLight(int bgType, String imageUrl) {
        RealLightEntity entity = new RealLightEntity();
        entity.setTextContent("你好");
        entity.setTextSize(50);
        entity.setSpeed(70);
        entity.setDirection(90);
        entity.setColorText(Color.WHITE);
        entity.setBgType(bgType);
        entity.setBgColor(0xff2040a0);
        entity.setBgImageUrl(imageUrl);
        // The video background points at a raw resource of the app, so no file is needed.
        entity.setBgVideoUrl("android.resource://" + AppDriver.app().getPackageName() + "/" + R.raw.v1);
        entity.setDrawInfo(effects().get(9).getDefaultDrawInfo());
        DbManager.getInstance().save(entity);
        RealTimeLightActivity.launchById(AppDriver.app(), entity.getId());
        return driver.openNext(RealTimeLightActivity.class);
    }

    /**
     * Draws the texture-based edge view into a fresh full-screen bitmap and returns its middle
     * pixel, which the caller compares with the expected background.
     */
    private int centreOf(cn.zendenia.light.view2.texture.AppEdgeView view) {
        Bitmap bitmap = Bitmap.createBitmap(screen.x, screen.y, Bitmap.Config.ARGB_8888);
        view.drawCanvas(new Canvas(bitmap));
        return bitmap.getPixel(screen.x / 2, screen.y / 2);
    }

    @Test
    public void realTimeLightDrawsOverVideoPhotoAndColour() throws Exception {
        // The text rolls for ever; with frames that run by themselves Robolectric's idle() would
        // never end, so frames wait for the clock here (no time passes in this test).
        ShadowChoreographer.setPaused(true);
        Bitmap photo = BitmapFactory.decodeStream(AppDriver.app().getAssets().open("raw_image2.jpg"));
        // For k = 1 the photo is the asset decoded above, so its centre pixel is the expected
        // centre of the light.
        int[] bgTypes = {2, 1, 0}; // video, one of the built-in photos, colour
        // Expected centre colours in bgTypes order: transparent for video, since the video is a
        // separate view beneath, then the photo's own middle pixel, then the same colour saved
        // with setBgColor.
        int[] backgrounds = {Color.TRANSPARENT, photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2), 0xff2040a0};
        for (int k = 0; k < 3; k++) {
            Activity light = openRealTimeLight(bgTypes[k], "raw_image2.jpg");
            ViewGroup root = light.findViewById(R.id.edge_view_root);
            // The edge view is the root's last child, drawn above any background view.
            cn.zendenia.light.view2.texture.AppEdgeView edge = (cn.zendenia.light.view2.texture.AppEdgeView) root.getChildAt(root.getChildCount() - 1);
            // A VideoView as the root's first child is expected only for bgType 2.
            assertEquals(bgTypes[k] == 2, root.getChildAt(0) instanceof VideoView); // the video plays beneath
            assertEquals("background of type " + bgTypes[k], backgrounds[k], centreOf(edge));
            // The edge check passes this background so that edge pixels are judged against it
            // rather than against transparent.
            assertTrue(StorageDrawingSteps.drawsAtEdge(edge, screen.x, screen.y, false, backgrounds[k]));
            light.finish();
        }
    }

    /** The music page with its spectrum, as the screen going off while music plays opens it. */
    private Activity openMusicPage() {
        // Sets up the music page's trigger: music black and spectrum on, an effect for music,
        // music reported active, and RECORD_AUDIO granted. The screen-off broadcast is then
        // expected to open MusicActivity.
        EdgeConfig config = EdgeConfig.getInstance();
        config.setMusicBlack(true);
        config.setShowSpectrum(true);
        config.setMusicDrawInfo(new EdgeConfig.ConfigDrawInfo(DrawerManager.getDefaultDrawInfo(), effects().get(0).getName()));
        shadowOf(AppDriver.app().getSystemService(AudioManager.class)).setIsMusicActive(true);
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AppDriver.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppDriver.idle();
        Activity music = driver.openNext(MusicActivity.class);
        return music;
    }

    @Test
    public void musicPageSwitchesThroughSixSpectrumStyles() {
        Activity music = openMusicPage();
        FuckView spectrum = StorageDrawingSteps.find(music.getWindow().getDecorView(), FuckView.class).get(0);
        // A view that was never laid out has zero size and would give an empty bitmap, so it gets
        // a 300 by 300 box.
        if (spectrum.getWidth() == 0) {
            spectrum.layout(0, 0, 300, 300);
        }
        // Fake FFT bytes run from 40 to 99 in steps of seven mod 60: i = 1 gives 47, and i = 9
        // gives 40 + 63 % 60 = 43.
        byte[] fft = new byte[1024];
        for (int i = 0; i < fft.length; i++) {
            fft[i] = (byte) (40 + (i * 7) % 60);
        }
        Set<Integer> looks = new HashSet<>();
        for (int style = 0; style < 6; style++) {
            // Several captures are fed before each draw, as a running visualizer would feed them.
            for (int frame = 0; frame < 5; frame++) {
                spectrum.updateVisualizer(fft); // what the Visualizer's FFT capture delivers
            }
            Bitmap bitmap = Bitmap.createBitmap(spectrum.getWidth(), spectrum.getHeight(), Bitmap.Config.ARGB_8888);
            // The bitmap is filled with BG first, so any pixel that differs proves the style drew
            // something.
            bitmap.eraseColor(StorageDrawingSteps.BG);
            spectrum.draw(new Canvas(bitmap));
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            assertTrue("style " + style + " draws", Arrays.stream(pixels).anyMatch(p -> p != StorageDrawingSteps.BG));
            // A hash of the whole image is collected per style; six distinct hashes mean each tap
            // changed the picture.
            looks.add(Arrays.hashCode(pixels));
            // The style is changed after drawing, so the first image shows the page's starting
            // style.
            driver.click(music, R.id.btn_change_style);
        }
        assertEquals("six different styles", 6, looks.size());
    }

    @Test
    public void musicPageClosedAtOnceLeavesNoSpectrumCapture() {
        Activity music = openMusicPage();
        driver.close(music); // unlocked before the spectrum starts
        AppDriver.passTime(500);
        // The visualizer field is read by reflection; null after 500 ms means closing the page
        // left no capture behind.
        assertEquals(null, HomeFlow.field(music, "visualizer"));
    }

    @Test
    public void surfaceClosedMidFrameGetsItsCanvasBack() throws Exception {
        // drawing signals that the loop thread has entered drawCanvas, and drawn holds the thread
        // there until stop() has been called.
        CountDownLatch drawing = new CountDownLatch(1);
        CountDownLatch drawn = new CountDownLatch(1);
        AtomicInteger locked = new AtomicInteger();
        AtomicInteger posted = new AtomicInteger();
        RenderLoop loop = new RenderLoop(new CanvasHandler() {
            @Override
            public Canvas lockCanvas() {
                locked.incrementAndGet();
                return new Canvas();
            }

            @Override
            public void drawCanvas(Canvas canvas) {
                drawing.countDown();
                // The wait loops on the count, so an interrupt cannot cut the frame short;
                // drawCanvas returns only after drawn is released.
                while (drawn.getCount() > 0) {
                    try {
                        drawn.await();
                    } catch (InterruptedException e) {
                        // a frame in progress is finished
                    }
                }
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                posted.incrementAndGet();
            }
        });
        loop.start();
        assertTrue(drawing.await(2, TimeUnit.SECONDS));
        loop.stop(); // the surface goes away while the frame is drawn
        drawn.countDown();
        // Polls for up to 100 × 20 ms = 2 s for the loop thread to post the frame.
        for (int wait = 0; wait < 100 && posted.get() == 0; wait++) {
            Thread.sleep(20);
        }
        // Exactly one lock and one post are expected: no new frame starts after stop, and the
        // canvas locked mid-frame is still posted.
        assertEquals(1, locked.get());
        assertEquals("the locked canvas is handed back", 1, posted.get());
    }

    @Test
    public void homeCardNamesTheMostUsedEffect() {
        // Effect 9 and effect 10 go to two packages; the first package is notified twice and the
        // second once, so effect 9 leads 2 to 1. Six seconds after each notification let that
        // light end before the next one.
        chooseLight("com.example.meteor", effects().get(9).getDefaultDrawInfo());
        chooseLight("com.example.aurora", effects().get(10).getDefaultDrawInfo());
        for (String pkg : new String[]{"com.example.meteor", "com.example.aurora", "com.example.meteor"}) {
            notify(pkg);
            AppDriver.passTime(6000);
        }
        EdgeConfig.getInstance().setEnableFlashNotify(false); // with nothing switched on the card tells the habit
        Activity main = steps.home();
        TextView card = main.findViewById(R.id.txt_stat_info);
        // The card text must equal the stat_most_used string filled in with effect 9's name.
        assertEquals(main.getString(R.string.stat_most_used, effects().get(9).getName()), card.getText().toString());
    }

    private static AccessibilityEvent opened(String pkg) {
        // A window-state-changed event carrying a package stands in for the user bringing that app
        // to the front.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        return event;
    }

    @Test
    public void gameAppTriggersTheGameLight() {
        // One package is installed as a game and the other with category -1, so only the first
        // should trigger the game light.
        StorageDrawingSteps.installApp("com.example.game", ApplicationInfo.CATEGORY_GAME);
        StorageDrawingSteps.installApp("com.example.notes", -1);
        Activity main = steps.home();
        driver.click(main, R.id.btn_setting_game);
        Activity page = driver.openNext(CommonActivity.class);
        driver.click(page, R.id.check_game_enable);
        driver.click(page, R.id.btn_game_style);
        // Picks effect 9 as the game light's style before the service is started.
        steps.pickEffect(page, 9);

        EdgeLightService service = Robolectric.setupService(EdgeLightService.class);
        service.onAccessibilityEvent(opened("com.example.notes"));
        assertTrue("no light for an app that is not a game", overlayWindows().isEmpty());
        service.onAccessibilityEvent(opened("com.example.game"));
        assertTrue("the game light shows", overlayDraws());
    }
}
