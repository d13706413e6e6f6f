/*
 * Tests the incoming-call light by broadcasting PHONE_STATE changes the way the phone does, after
 * setting the same state on the shadow TelephonyManager. A shadow TelecomManager counts accept and
 * end requests from the call screen, and a contacts provider answers phone lookups with one
 * contact for CALLER. Setup grants the phone permissions, registers that provider, zeroes the
 * counters and turns the call light on with background type 2. Each state change passes 600 ms by
 * default so the app's delayed work runs before the checks, which look for a CallView window or
 * edge-light windows.
 */
package cn.zendenia.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

import java.util.List;

import cn.zendenia.light.data.CallConfig;
import cn.zendenia.light.db.DbManager;
import cn.zendenia.light.db.entity2.ContactLightEntity;
import cn.zendenia.light.drawer2.DrawerManager;
import cn.zendenia.light.view2.call.CallView;
import cn.zendenia.light.view2.surface.BlackView;
import cn.zendenia.light.view2.surface.WindowEdgeView;

/**
 * Incoming call: the system sends PHONE_STATE to the app's receiver; the call screen answers and
 * hangs up through the phone's TelecomManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN", shadows = SystemLightCallTest.Telecom.class)
public class SystemLightCallTest extends SystemLightRig {
    private static final String CALLER = "13800138000";

    /** The phone's telecom service: records what the call screen asks of it. */
    @Implements(TelecomManager.class)
    public static class Telecom extends ShadowTelecomManager {
        /**
         * Static so the test can read them through the class; setup zeroes them before each test.
         */
        static int accepted;
        static int ended;

        @Implementation
        protected void acceptRingingCall() {
            accepted++;
        }

        @Implementation
        @Override
        public boolean endCall() {
            ended++;
            return true;
        }
    }

    /** The phone's contacts, holding one entry for the caller. */
    public static class Contacts extends QueryOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only phone-lookup queries get a row; any other path gets null.
            if (!uri.getPath().startsWith("/phone_lookup/")) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(new String[] {"number", "contact_id", "display_name"});
            // The stored number has dashes, unlike CALLER, yet the test expects the call screen to
            // show this name for CALLER.
            cursor.addRow(new Object[] {"138-0013-8000", 7L, "张三"});
            return cursor;
        }
    }

    @Before
    public void setUpPhoneCalls() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS);
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        Telecom.accepted = 0;
        Telecom.ended = 0;
        CallConfig.getInstance().setCallEnabled(true);
        // Background type 2 is the one the first test expects to give a BlackView as the call
        // screen's first child.
        CallConfig.getInstance().setBgType(2);
    }

    private void phoneState(int state, String extra, String number) {
        phoneState(state, extra, number, 600);
    }

    private void phoneState(int state, String extra, String number, long wait) {
        // The shadow's call state is set first so the app reads the same state from
        // TelephonyManager that the broadcast carries.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, extra);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        app.sendBroadcast(intent);
        // Passes simulated time so delayed work after the broadcast, such as showing the call
        // screen, has run before the caller checks.
        AppDriver.passTime(wait);
    }

    private void ring(String number) {
        phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, number);
    }

    /**
     * Returns the first CallView window, or null when none is shown.
     */
    private CallView callScreen() {
        List<View> screens = windows(CallView.class);
        return screens.isEmpty() ? null : (CallView) screens.get(0);
    }

    private void tap(int id) {
        callScreen().findViewById(id).performClick();
        AppDriver.idle();
    }

    @Test
    public void ringingShowsCallScreenAnswerHangUpAndEnd() throws Exception {
        CallConfig.getInstance().setTorchEnabled(true);
        CameraManager cameras = backCamera();

        ring(CALLER);
        CallView screen = callScreen();
        List<String> texts = AppDriver.texts(screen);
        // Beside the name and number, the screen is expected to show a region and carrier line for
        // this number in the zh-rCN locale.
        assertTrue(texts.toString(), texts.contains("张三") && texts.contains(CALLER) && texts.contains("北京 移动"));
        assertTrue("black background as set", screen.getChildAt(0) instanceof BlackView);
        assertTrue("edge light behind the text", screen.getChildAt(1) instanceof cn.zendenia.light.view2.texture.AppEdgeView);
        assertTrue("torch on call", torchBlinks(cameras));

        tap(cn.zendenia.light.R.id.accept);
        assertEquals("answered through the phone", 1, Telecom.accepted);
        assertEquals(null, callScreen());
        // The torch of camera "0" must be off once the call is answered.
        assertEquals("torch off", false, shadowOf(cameras).getTorchMode("0"));

        ring(CALLER);
        tap(cn.zendenia.light.R.id.reject);
        assertEquals("hung up through the phone", 1, Telecom.ended);
        assertEquals(null, callScreen());

        ring(CALLER);
        // Off-hook and idle arrive with no number, as for a call answered or ended elsewhere.
        phoneState(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertEquals("off-hook removes it", null, callScreen());
        ring(CALLER);
        phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals("idle removes it", null, callScreen());
    }

    @Test
    public void contactLightAndLightOnlyBackgroundShowJustTheEdgeLight() {
        ContactLightEntity contact = new ContactLightEntity();
        contact.setContactName("李四");
        contact.setPhoneNumber("13912345678");
        contact.setDrawInfo(DrawerManager.getDefaultDrawInfo());
        // A contact with its own stored light is expected to get only the edge light instead of
        // the call screen.
        DbManager.getInstance().saveContactLight(contact);

        ring("13912345678");
        assertEquals("no call screen for a contact with its own light", null, callScreen());
        assertTrue(windows(WindowEdgeView.class).size() > 0);
        phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(0, windows(WindowEdgeView.class).size());

        // Background type 3 is expected to show only the edge light, with no call screen.
        CallConfig.getInstance().setBgType(3);
        ring(CALLER);
        assertEquals("light-only background", null, callScreen());
        assertTrue(windows(WindowEdgeView.class).size() > 0);
    }

    @Test
    public void callEndedBeforeItsScreenShowsLeavesNoScreen() {
        // Only 200 ms pass before the call goes idle, and the idle step passes a further 600 ms,
        // so a screen shown late after the call ended would still fail this test.
        phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, CALLER, 200);
        phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals("hung up within half a second", null, callScreen());
    }

    @Test
    public void shortNumberStillGetsTheCallScreen() {
        // A two-digit number is still expected to get a call screen that shows it.
        ring("01");
        assertTrue(AppDriver.texts(callScreen()).contains("01"));
        phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, null);
    }
}
