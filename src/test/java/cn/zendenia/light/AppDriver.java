package cn.zendenia.light;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Drives the app as a user and Android would: opens the activities the app starts, taps views,
 * lets time pass, and looks at screens (texts and PNGs).
 */
public class AppDriver {
    private final Map<Activity, ActivityController<?>> controllers = new IdentityHashMap<>();

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher activity, resolved from the manifest's MAIN/LAUNCHER filter. */
    public Activity launch() {
        return open(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /** Creates, starts and resumes the activity the intent names. */
    public Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.put(controller.get(), controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next activity the app started since the last call, or null. */
    public Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Opens the next started activity, which must be of the given class. */
    public <T extends Activity> T openNext(Class<T> type) {
        Intent intent;
        while ((intent = nextStarted()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return type.cast(open(intent));
            }
        }
        throw new AssertionError("not started: " + type.getName());
    }

    /** Hands the finished activity's result back to the activity that asked for it. */
    public void returnResult(Activity caller, Activity finished, Intent request) {
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** Brings an activity back to the front, as when the one above it closes. */
    public void resume(Activity activity) {
        controllers.get(activity).pause().stop().restart().start().resume();
        idle();
    }

    /** Closes the activity as Android does once it finishes: paused, stopped and destroyed. */
    public void close(Activity activity) {
        controllers.get(activity).pause().stop().destroy();
        idle();
    }

    public void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    public void click(View view) {
        if (view == null) {
            throw new AssertionError("no view to tap");
        }
        view.performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void passTime(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The texts of every shown TextView, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Saves a PNG of the activity's window under target/start and prints its texts. */
    public static List<String> look(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        List<String> texts = texts(root);
        System.out.println("[" + name + "] " + activity.getClass().getSimpleName() + ": " + texts);
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/start");
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return texts;
    }
}
