/*
 * Opens CallPreviewActivity from the home tab through HomeFlow and checks what the page stores. A
 * custom background colour goes to callConfig.prefs, and each contact's light goes to the database
 * as a ContactLightEntity. A contact pick is simulated with RoboCursor rows on the content
 * resolver, one for the picked contact URI and one for the phone data URI, and the pick result is
 * then delivered to the contacts page.
 */
package cn.zendenia.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.github.danielnilsson9.colorpickerview.view.ColorPickerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.zendenia.light.R;
import cn.zendenia.light.activity.CallPreviewActivity;
import cn.zendenia.light.activity.CommonActivity;
import cn.zendenia.light.activity.LightConfigActivity;
import cn.zendenia.light.db.DbManager;
import cn.zendenia.light.db.entity2.ContactLightEntity;

/**
 * The call-screen settings opened from the home tab: a custom background colour, and a light of
 * its own for each contact.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeCallScreenTest {
    private final HomeFlow flow = new HomeFlow();

    @After
    public void tearDown() {
        flow.restore();
    }

    private CallPreviewActivity open() {
        flow.start();
        flow.driver.click(flow.main, R.id.btn_setting_call);
        return flow.next(CallPreviewActivity.class);
    }

    @Test
    public void customBackgroundColourIsStored() {
        HomeFlow.asVip();
        CallPreviewActivity call = open();
        flow.driver.click(call, R.id.btn_change_bg);
        HomeFlow.slide(call);
        flow.driver.click(call, R.id.btn_add_color);
        AlertDialog picker = (AlertDialog) HomeFlow.dialog();
        HomeFlow.find(picker.getWindow().getDecorView(), ColorPickerView.class).setColor(0xFF3366CC);
        flow.driver.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        android.content.SharedPreferences stored = AppDriver.app().getSharedPreferences("callConfig.prefs", 0);
        // A custom colour is expected to be saved as background type 2, along with the picked
        // colour itself.
        assertEquals(2, stored.getInt("bgType", -1));
        assertEquals(0xFF3366CC, stored.getInt("bgColor", 0));
    }

    /**
     * Builds a one-row cursor with the given column names, enough to answer a single query.
     */
    private static RoboCursor cursor(Object[] row, String... columns) {
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(columns));
        cursor.setResults(new Object[][]{row});
        return cursor;
    }

    @Test
    public void eachContactKeepsItsOwnLight() {
        CallPreviewActivity call = open();
        flow.driver.click(call, R.id.btn_contact_light);
        CommonActivity contacts = flow.next(CommonActivity.class);
        // Two people in the phone's contacts whose numbers end in the same four digits.
        String[][] people = {{"1", "张三", "13800001234"}, {"2", "李四", "13900001234"}};
        for (int i = 0; i < 2; i++) {
            Uri picked = Uri.parse("content://com.android.contacts/contacts/" + people[i][0]);
            // The contact row carries id, name and has_phone_number 1, and the phone cursor gives
            // the number in the data1 column.
            shadowOf(AppDriver.app().getContentResolver()).setCursor(picked,
                    cursor(new Object[]{people[i][0], people[i][1], 1}, "_id", "display_name", "has_phone_number"));
            shadowOf(AppDriver.app().getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    cursor(new Object[]{people[i][2]}, "data1"));
            flow.driver.click(contacts, R.id.right_btn);
            // right_btn starts the contact picker; its result carries the picked contact URI as
            // data.
            shadowOf(contacts).receiveResult(flow.driver.nextStarted(), Activity.RESULT_OK, new Intent().setData(picked));
            AppDriver.idle();
            LightConfigActivity editor = flow.next(LightConfigActivity.class);
            // The first contact gets effect 6 and the second effect 7, so two distinct drawer
            // classes prove neither save overwrote the other, even though both numbers end in the
            // same four digits.
            EditorLightConfigTest.choose(editor, i == 0 ? 6 : 7);
            flow.driver.click(editor, R.id.button);
            flow.driver.returnResult(contacts, editor, editor.getIntent());
        }
        List<String> saved = new ArrayList<>();
        for (ContactLightEntity entity : DbManager.getInstance().listContactLight()) {
            // Name, number and drawer class are joined into one string per row, so a single
            // contains check matches all three together.
            saved.add(entity.getContactName() + entity.getPhoneNumber() + entity.getDrawInfo().getDrawerClass());
        }
        assertTrue(saved.toString(), saved.contains("张三13800001234cn.zendenia.light.drawer2.edge.BreathSidesDrawer"));
        assertTrue(saved.toString(), saved.contains("李四13900001234cn.zendenia.light.drawer2.edge.BreathMotionDrawer"));
    }
}
