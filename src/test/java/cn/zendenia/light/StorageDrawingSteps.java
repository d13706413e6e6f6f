package cn.zendenia.light;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowActivity;

import cn.zendenia.light.activity.LightConfigActivity;
import cn.zendenia.light.data.EdgeConfig;
import cn.zendenia.light.data.PrivacyUtils;
import cn.zendenia.light.db.DbManager;
import cn.zendenia.light.view2.renderer.CanvasHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Steps shared by the Storage and Drawing job tests: a returning user's start, a restart of the
 * app's storage, the effect editor, installed apps and looking at what a light draws.
 */
class StorageDrawingSteps {
    static final int BG = 0xff123456;

    final AppDriver driver = new AppDriver();

    /** The launcher screen of a user who already went through the first run. */
    Activity home() {
        PrivacyUtils.onPrivacyAccepted();
        EdgeConfig config = EdgeConfig.getInstance();
        config.setGuideDone(true);
        config.setShowScreenInfo(true);
        config.save();
        return driver.launch();
    }

    /** EdgeConfig outlives a test in the same JVM: put back the first-run state other tests start from. */
    static void resetConfig() {
        EdgeConfig config = EdgeConfig.getInstance();
        config.setPrivacyVersion(0);
        config.setGuideDone(false);
        config.setShowScreenInfo(false);
        config.setEnableFlashNotify(false);
        config.setEnableGameMode(false);
        config.setGameDrawInfo(null);
        config.setMusicBlack(false);
        config.setShowSpectrum(false);
        config.setMusicDrawInfo(null);
    }

    /** As after the process died: a new DbManager (and Db) over this app's database file. */
    static void restart() {
        try {
            Constructor<DbManager> constructor = DbManager.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            Field instance = DbManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, constructor.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The request the caller made for an activity of this class (or with this action). */
    static Intent request(Activity caller, String classOrAction) {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(caller).getNextStartedActivityForResult()) != null) {
            Intent intent = next.intent;
            if (classOrAction.equals(intent.getAction())
                    || intent.getComponent() != null && classOrAction.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError("not requested: " + classOrAction);
    }

    /** In the editor the caller opened: taps the effect at this place in the list, then OK. */
    void pickEffect(Activity caller, int index) {
        Intent request = request(caller, LightConfigActivity.class.getName());
        Activity editor = driver.open(request);
        tapItem(editor.findViewById(R.id.recycler_view), index);
        driver.click(editor, R.id.button);
        driver.returnResult(caller, editor, request);
    }

    static void tapItem(RecyclerView list, int index) {
        list.scrollToPosition(index);
        AppDriver.idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(index);
        assertNotNull("item " + index, holder);
        holder.itemView.performClick();
        AppDriver.idle();
    }

    /** An installed app the launcher shows; category is the one the app declares, or -1. */
    static void installApp(String pkg, int category) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.category = category;
        shadowOf(AppDriver.app().getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(AppDriver.app().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(AppDriver.app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            AppDriver.idle();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    /**
     * Draws frames of the view as its render loop does, each onto a w x h bitmap first filled with
     * BG, and tells whether a pixel within a tenth of the bitmap's sides (anywhere, for a window
     * that is itself an edge strip) differs from the background the view leaves unlit.
     */
    static boolean drawsAtEdge(CanvasHandler view, int w, int h, boolean wholeWindow, int background) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[w * h];
        for (int frame = 0; frame < 60; frame++) {
            bitmap.eraseColor(BG);
            view.drawCanvas(new Canvas(bitmap));
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            for (int i = 0; i < pixels.length; i++) {
                int x = i % w, y = i / w;
                boolean edge = wholeWindow || x < w / 10 || x >= w - w / 10 || y < h / 10 || y >= h - h / 10;
                if (edge && pixels[i] != background) {
                    return true;
                }
            }
        }
        return false;
    }
}
