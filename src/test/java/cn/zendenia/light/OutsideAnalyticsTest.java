package cn.zendenia.light;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.service.UMGlobalContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import cn.zendenia.light3.R;

/**
 * After consent the app's analytics go to UMeng (UMengStatProvider → MobclickAgent), which keeps
 * each event in its own store (ua.db, table __et, event id in __e) until it sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class OutsideAnalyticsTest {
    private final AccountFixture app = new AccountFixture();

    @Before
    public void setUp() throws Exception {
        app.backend();
        app.startApp();
    }

    @After
    public void tearDown() throws Exception {
        app.close();
    }

    private static int umengCount(String eventId) {
        // UMeng keeps the context it first saw (static, so in a later test an older one).
        File file = UMGlobalContext.getAppContext().getDatabasePath("ua.db");
        if (!file.exists()) {
            return 0;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery("select count(*) from __et where __e = ?", new String[]{eventId})) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            db.close();
        }
    }

    /**
     * The events UMeng has stored so far. It writes what it holds when the app goes to the
     * background, through lifecycle hooks on the first Application of this JVM; here it is asked
     * to save as when the process is killed.
     */
    private static int stored(String eventId) throws InterruptedException {
        MobclickAgent.onKillProcess(AppDriver.app());
        int count = -1;
        int last;
        do {
            last = count;
            Thread.sleep(1000);
            count = umengCount(eventId);
        } while (count != last);
        return count;
    }

    @Test
    public void analyticsEventsReachUmeng() throws Exception {
        int before = stored("login");
        // "登录" on the My tab counts a login event.
        app.driver.click(app.main, R.id.radio4);
        app.driver.click(app.main, R.id.btn_login);
        assertEquals(before + 1, stored("login"));
    }
}
