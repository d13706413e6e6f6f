/*
 * Tests that a photo or video picked through PictureSelector becomes the background of the
 * real-time light, the call screen or the music screen. setUp resets the library's static click
 * guard and saves the call and music settings the tests change. It then grants media permissions,
 * registers Gallery as the "media" content provider, starts the app and loads a sample photo. pick
 * checks how the selector was opened, puts the bytes in a temp file served by Gallery under a
 * content URI, and passes a one-item result to the selector's listener. The real-time light keeps
 * the URI itself, while the call and music screens keep a copy of the bytes in a file.
 */
package cn.zendenia.light;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;

import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.zendenia.light.activity.CommonActivity;
import cn.zendenia.light.activity.MusicActivity;
import cn.zendenia.light.activity.RealTimeLightActivity;
import cn.zendenia.light.data.CallConfig;
import cn.zendenia.light.data.EdgeConfig;
import cn.zendenia.light.db.entity2.RealLightEntity;
import cn.zendenia.light.drawer2.DrawerManager;
import cn.zendenia.light3.R;

/**
 * Own photos and videos as backgrounds (real-time light, call screen, music screen): the app opens
 * PictureSelector, and the picked item comes back the way the library hands it over, to the
 * OnResultCallbackListener of the newest SelectorConfig. The gallery is the system's media
 * provider, here a small one serving test files.
 */
@RunWith(RobolectricTestRunner.class)
public class OutsidePickerTest {
    /**
     * Loaded from the app's raw_image1.jpg asset in setUp, so musicBackground can decode the same
     * bytes and compare pixels.
     */
    private byte[] photo;
    /**
     * A short fixed byte array that serves as the video's content. Its length, 12, also forms the
     * last part of its gallery URI.
     */
    private static final byte[] VIDEO = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
    private final AccountFixture app = new AccountFixture();
    /**
     * These three values are shared config, saved here so tearDown can put them back.
     */
    private int callBgType;
    private String callMediaUrl;
    private EdgeConfig.ConfigDrawInfo musicDrawInfo;

    @Before
    public void setUp() throws Exception {
        // The library's own double-tap guard is static and keyed to SystemClock, which Robolectric
        // restarts for each test.
        Field lastClick = DoubleUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // The field is static, so setLong takes null as its target.
        lastClick.setLong(null, 0);
        callBgType = CallConfig.getInstance().getBgType();
        callMediaUrl = CallConfig.getInstance().getMediaUrl();
        musicDrawInfo = EdgeConfig.getInstance().getMusicDrawInfo();
        // Granted on the application's shadow, so the selector opens without asking for
        // permission.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        Robolectric.setupContentProvider(Gallery.class, "media");
        app.backend();
        app.startApp();
        // try-with-resources closes the asset stream once its bytes are read.
        try (InputStream in = AppDriver.app().getAssets().open("raw_image1.jpg")) {
            photo = in.readAllBytes();
        }
    }

    @After
    public void tearDown() throws Exception {
        CallConfig.getInstance().setBgType(callBgType);
        CallConfig.getInstance().setMediaUrl(callMediaUrl);
        EdgeConfig.getInstance().setMusicImage("");
        EdgeConfig.getInstance().setMusicDrawInfo(musicDrawInfo);
        app.close();
    }

    /** The system's media provider: the files the user has in the gallery. */
    public static class Gallery extends QueryOnlyProvider {
        /**
         * Maps a URI string to the temp file that pick wrote for it. The map is static because
         * Robolectric creates the provider instance, while pick only has the class.
         */
        static final Map<String, File> files = new HashMap<>();

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the mapped file read-only; the app reads the picked item through this call.
            return ParcelFileDescriptor.open(files.get(uri.toString()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Chosen by path alone: .../video/media/12 gives video/mp4, and any path without
            // "video" gives image/jpeg.
            return uri.getPath().contains("video") ? "video/mp4" : "image/jpeg";
        }

        // Nothing else is asked of the gallery here.
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
    }

    /** The gallery opened for this kind of media; the user picks the item at this Uri. */
    private String pick(int mimeType, byte[] bytes, String mime) throws IOException {
        // Checks that the last tap opened the library's selector activity before the pick is
        // played.
        assertEquals(1, app.started(PictureSelectorSupporterActivity.class));
        // The newest SelectorConfig is the one the app built for this tap; it holds the mode it
        // asked for and the listener that receives the result.
        SelectorConfig config = SelectorProviders.getInstance().getSelectorConfig();
        assertEquals(mimeType, config.chooseMode);
        assertEquals(SelectModeConfig.SINGLE, config.selectionMode);
        String uri = "content://media/external/" + (mimeType == SelectMimeType.ofImage() ? "images" : "video") + "/media/" + bytes.length;
        File file = File.createTempFile("gallery", null);
        // The temp file is removed when the JVM exits.
        file.deleteOnExit();
        Files.write(file.toPath(), bytes);
        Gallery.files.put(uri, file);
        // A list of exactly one item, matching the single-selection mode asserted above.
        ArrayList<LocalMedia> result = new ArrayList<>(List.of(LocalMedia.generateLocalMedia(uri, mime)));
        config.onResultCallListener.onResult(result);
        // Runs the main looper so the app's handling of the result, such as copying the file, is
        // done before the caller asserts.
        AppDriver.idle();
        return uri;
    }

    @Test
    public void realTimeLightBackground() throws Exception {
        // The text rolls forever: frames only as the test moves the clock, or idle() never ends.
        ShadowChoreographer.setPaused(true);
        app.driver.click(app.main, R.id.btn_setting_real_time);
        RealTimeLightActivity light = app.driver.openNext(RealTimeLightActivity.class);
        View root = light.getWindow().getDecorView();
        app.tap(root.findViewById(R.id.btn_settings));
        View types = root.findViewById(R.id.group_bg_type);

        // radio2 picks the image background and radio1 the video background; the add buttons
        // belong to the chosen type.
        app.tap(types.findViewById(R.id.radio2));
        app.tap(root.findViewById(R.id.btn_add_image));
        String image = pick(SelectMimeType.ofImage(), photo, "image/jpeg");
        RealLightEntity entity = light.getCurrentEntity();
        assertEquals(1, entity.getBgType());
        // The real-time light keeps the gallery URI as it came, with no copy.
        assertEquals(image, entity.getBgImageUrl());

        app.tap(types.findViewById(R.id.radio1));
        app.tap(root.findViewById(R.id.btn_add_video));
        String video = pick(SelectMimeType.ofVideo(), VIDEO, "video/mp4");
        assertEquals(2, entity.getBgType());
        assertEquals(video, entity.getBgVideoUrl());
    }

    @Test
    public void callBackground() throws Exception {
        Activity preview = app.callPreview();
        View root = preview.getWindow().getDecorView();
        app.tap(root.findViewById(R.id.btn_change_bg));
        View types = root.findViewById(R.id.group_bg_type);

        app.tap(types.findViewById(R.id.radio2));
        app.tap(root.findViewById(R.id.btn_add_image));
        pick(SelectMimeType.ofImage(), photo, "image/jpeg");
        CallConfig config = CallConfig.getInstance();
        // For the call screen, a picked image gives type 5 and a picked video gives type 4. The
        // media URL is a file URI whose path is read back directly.
        assertEquals(5, config.getBgType());
        File copy = new File(Uri.parse(config.getMediaUrl()).getPath());
        assertArrayEquals("a copy in the app's own files", photo, Files.readAllBytes(copy.toPath()));

        app.tap(types.findViewById(R.id.radio1));
        app.tap(root.findViewById(R.id.btn_add_video));
        pick(SelectMimeType.ofVideo(), VIDEO, "video/mp4");
        assertEquals(4, config.getBgType());
        assertArrayEquals(VIDEO, Files.readAllBytes(new File(Uri.parse(config.getMediaUrl()).getPath()).toPath()));
        // The check uses the image copy's File, which was saved before the video replaced it.
        assertTrue("the replaced copy is removed", !copy.exists());
    }

    @Test
    public void musicBackground() throws Exception {
        app.driver.click(app.main, R.id.btn_setting_music);
        Activity music = app.driver.openNext(CommonActivity.class);
        // The music background panel opens a list dialog; item 1 is the entry that leads to the
        // image selector.
        app.driver.click(music, R.id.panel_music_bg);
        ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppDriver.idle();
        pick(SelectMimeType.ofImage(), photo, "image/jpeg");
        String image = EdgeConfig.getInstance().getMusicImage();
        // The music image setting is a plain file path, not a URI, and the file holds the photo's
        // exact bytes.
        assertArrayEquals(photo, Files.readAllBytes(new File(image).toPath()));
        assertTrue(AppDriver.texts(music.getWindow().getDecorView()).toString(),
                AppDriver.texts(music.getWindow().getDecorView()).contains(music.getString(cn.zendenia.light.R.string.has_set)));

        // Sets the music draw info to the default drawer before the preview opens; tearDown
        // restores the saved value.
        EdgeConfig.getInstance().setMusicDrawInfo(new EdgeConfig.ConfigDrawInfo(DrawerManager.getDefaultDrawInfo(), "默认"));
        app.driver.click(music, R.id.btn_preview);
        MusicActivity page = app.driver.openNext(MusicActivity.class);
        Drawable background = page.findViewById(R.id.music_container).getBackground();
        // sameAs compares pixels with the photo decoded from the same bytes. The cast expects the
        // page to set a BitmapDrawable as its background.
        assertTrue("the photo is the page's background", ((BitmapDrawable) background).getBitmap()
                .sameAs(BitmapFactory.decodeByteArray(photo, 0, photo.length)));
        // Finishing the page lets app.close in tearDown begin with no music page open.
        page.finish();
    }
}
