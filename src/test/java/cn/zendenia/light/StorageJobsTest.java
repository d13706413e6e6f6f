/*
 * Tests the three kinds of stored light by driving the real screens through AppDriver and
 * StorageDrawingSteps, then checking the database directly. Each test calls restart() first, so
 * the DbManager singleton is a fresh instance for this test's app. After the UI work it restarts
 * again and reads the stored rows from a new DbManager, so only what reached the database file
 * counts. The EdgeConfig singleton is shared with other test classes in the JVM, so tearDown puts
 * it back to the first-run state.
 */
package cn.zendenia.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.zendenia.light.activity.CallPreviewActivity;
import cn.zendenia.light.activity.CommonActivity;
import cn.zendenia.light.db.DbManager;
import cn.zendenia.light.db.entity2.AppLightEntity;
import cn.zendenia.light.db.entity2.ContactLightEntity;
import cn.zendenia.light.db.entity2.RealLightEntity;
import cn.zendenia.light.drawer2.edge.AuroraDrawer;
import cn.zendenia.light.drawer2.edge.MeteorDrawer;
import cn.zendenia.light3.R;

import java.util.List;

/**
 * Saving, listing, editing and deleting the three kinds of stored lights, each started where a user
 * starts it, and each checked again after a restart of the app.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageJobsTest {
    private final StorageDrawingSteps steps = new StorageDrawingSteps();
    /**
     * Uses the same AppDriver as the steps, so pickEffect and this test open and return activities
     * through one driver.
     */
    private final AppDriver driver = steps.driver;

    @After
    public void tearDown() {
        // home() marked the guide done and screen info shown, and those flags would otherwise
        // carry into the next test.
        StorageDrawingSteps.resetConfig();
    }

    @Test
    public void appLightIsSavedEditedAndDeletedAcrossRestarts() {
        // Replaces any DbManager left in the static field by an earlier test with one built over
        // this test's database.
        StorageDrawingSteps.restart();
        // Installed before the launcher opens so the notification list has this app as its only
        // row; -1 means the app declares no category.
        StorageDrawingSteps.installApp("com.example.chat", -1);
        Activity main = steps.home();
        driver.click(main, R.id.btn_setting_notify);
        Activity page = driver.openNext(CommonActivity.class);
        ListView list = page.findViewById(R.id.list_view);
        // The list gets its adapter after loading, so this polls every 20 ms, idling the looper,
        // for up to 250 tries (about 5 s) before failing.
        StorageDrawingSteps.waitFor(() -> list.getAdapter() != null);
        View row = list.getAdapter().getView(0, null, list);
        driver.click(row.findViewById(R.id.app_check));
        // Fetches a new row after the tick rather than reusing the old view, so the style button
        // comes from the adapter's current state.
        row = list.getAdapter().getView(0, null, list);
        driver.click(row.findViewById(R.id.app_style));
        // Position 9 in the effect list is the one the assertions below expect to be saved as
        // MeteorDrawer.
        steps.pickEffect(page, 9);

        // Reads back through a new DbManager, so the check passes only if the row was written to
        // the database file.
        StorageDrawingSteps.restart();
        List<AppLightEntity> saved = DbManager.getInstance().listAppLight(AppLightEntity.LIGHT_TYPE_NOTIFY);
        assertEquals(1, saved.size());
        assertEquals("com.example.chat", saved.get(0).getPackageName());
        assertEquals(MeteorDrawer.class.getName(), saved.get(0).getDrawInfo().getDrawerClass());
        assertTrue(DbManager.getInstance().listAppLight(AppLightEntity.LIGHT_TYPE_UI).isEmpty());

        page.finish();
        driver.click(main, R.id.btn_setting_notify);
        // Reopening the list after the restart checks that the chosen state is read back from
        // storage.
        Activity again = driver.openNext(CommonActivity.class);
        ListView list2 = again.findViewById(R.id.list_view);
        StorageDrawingSteps.waitFor(() -> list2.getAdapter() != null);
        row = list2.getAdapter().getView(0, null, list2);
        CheckBox check = row.findViewById(R.id.app_check);
        assertTrue("listed as chosen after the restart", check.isChecked());
        // Unticking the app is how a user deletes its light; the restart below confirms the row is
        // gone from the file.
        driver.click(check);
        StorageDrawingSteps.restart();
        assertTrue(DbManager.getInstance().listAppLight(AppLightEntity.LIGHT_TYPE_NOTIFY).isEmpty());
    }

    /**
     * Builds a fresh row view for the given position and returns the text of its label.
     */
    private static String text(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.label)).getText().toString();
    }

    /**
     * A tap on the given view opens a CommonActivity editor; after OK the editor is finished and
     * the list page resumed so it shows the saved text.
     */
    private void editText(Activity list, View tapped, String text) {
        driver.click(tapped);
        Activity editor = driver.openNext(CommonActivity.class);
        ((EditText) editor.findViewById(R.id.edit_text)).setText(text);
        driver.click(editor, R.id.btn_ok);
        editor.finish();
        driver.resume(list);
    }

    @Test
    public void realTimeTextsAreSavedEditedAndDeletedAcrossRestarts() {
        StorageDrawingSteps.restart();
        Activity main = steps.home();
        driver.click(main, R.id.btn_real_light_list);
        Activity page = driver.openNext(CommonActivity.class);
        editText(page, page.findViewById(R.id.right_btn), "第一条");
        editText(page, page.findViewById(R.id.right_btn), "第二条");

        // The page is resumed after the restart so it reloads its rows from the new DbManager.
        StorageDrawingSteps.restart();
        driver.resume(page);
        ListView list = page.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        // Newest text comes first: after adding "第一条" then "第二条", row 0 is the second and row 1
        // the first.
        assertEquals("第二条", text(list, 0));
        // Edits row 1, the first text added, by tapping its container.
        editText(page, list.getAdapter().getView(1, null, list).findViewById(R.id.container), "改过的第一条");
        // A long press on row 0, the second text, opens a menu dialog whose third item deletes it.
        list.getAdapter().getView(0, null, list).findViewById(R.id.container).performLongClick();
        AppDriver.idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2); // 删除
        AppDriver.idle();

        StorageDrawingSteps.restart();
        List<RealLightEntity> saved = DbManager.getInstance().listRealLight();
        // One row is left, the first text as edited.
        assertEquals(1, saved.size());
        assertEquals("改过的第一条", saved.get(0).getTextContent());
    }

    /** The contacts the system's picker and provider hand out: one contact with one number. */
    public static class Contacts extends QueryOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Registered under the contacts authority, so the app's resolver queries for contacts
            // are answered here.
            MatrixCursor cursor;
            // Any URI under the contacts URI, including the picked contact's URI ending in "/7",
            // gets one contact with id 7 that has a phone number.
            if (uri.toString().startsWith(ContactsContract.Contacts.CONTENT_URI.toString())) {
                cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                cursor.addRow(new Object[]{7, "张三", 1});
            } else if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI) && "7".equals(args[0])) {
                cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                cursor.addRow(new Object[]{"13800001234"});
            } else {
                // Any other query gets an empty cursor with just an id column.
                cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID});
            }
            return cursor;
        }
    }

    @Test
    public void contactLightIsSavedEditedAndDeletedAcrossRestarts() {
        StorageDrawingSteps.restart();
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Activity main = steps.home();
        driver.click(main, R.id.btn_setting_call);
        Activity preview = driver.openNext(CallPreviewActivity.class);
        driver.click(preview, R.id.btn_contact_light);
        Activity page = driver.openNext(CommonActivity.class);
        driver.click(page, R.id.right_btn);
        // Finds the pick request the page made, then hands back the URI of contact 7 as if the
        // user had chosen it in the system picker.
        Intent pick = StorageDrawingSteps.request(page, Intent.ACTION_PICK);
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        steps.pickEffect(page, 9);
        RecyclerView list = page.findViewById(R.id.contact_recycler_view);
        // Tapping the saved contact's row opens the editor again; position 10 is the effect the
        // test expects to be stored as AuroraDrawer.
        StorageDrawingSteps.tapItem(list, 0);
        steps.pickEffect(page, 10);

        StorageDrawingSteps.restart();
        List<ContactLightEntity> saved = DbManager.getInstance().listContactLight();
        // Editing replaced the effect on the same row instead of adding a second one.
        assertEquals("edited in place", 1, saved.size());
        assertEquals("张三", saved.get(0).getContactName());
        assertEquals("13800001234", saved.get(0).getPhoneNumber());
        assertEquals(AuroraDrawer.class.getName(), saved.get(0).getDrawInfo().getDrawerClass());
        // A lookup by the number written with country code, spaces and dashes is expected to find
        // the row stored as plain digits.
        assertEquals(saved.get(0).getId(), DbManager.getInstance().findContactLightByPhone("+86 138-0000-1234").getId());

        // Deleting uses the row still shown on the page opened before the restart.
        driver.click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_delete_contact));
        StorageDrawingSteps.restart();
        assertTrue(DbManager.getInstance().listContactLight().isEmpty());
    }
}
