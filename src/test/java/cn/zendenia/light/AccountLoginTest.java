/*
 * Each test starts a fresh backend and runs the app up to its home tab. Login goes through the My
 * tab's dialog and a WeChat reply built in the test. Assertions read the app's state
 * (AccountUtils, the "ac.info" preferences, visible texts) and also query the backend directly
 * through LoginApi. tearDown signs out and stops the backend, so the next test starts with no
 * account.
 */
package cn.zendenia.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.BackendTestHooks;

import cn.zendenia.light.activity.CommonActivity;
import cn.zendenia.light.api.LoginApi;
import cn.zendenia.light.api.exception.ApiException;
import cn.zendenia.light.utils.AccountUtils;
import cn.zendenia.light.wxapi.WXEntryActivity;
import cn.zendenia.light3.R;

/**
 * The "My" tab's account against the backend stand-in: WeChat login, refresh on resume, logout
 * and deleting the account.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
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

    /**
     * The returned texts show whether the tab is signed in; the login label "登录" appears when it
     * is not.
     */
    private List<String> myTab() {
        app.driver.click(app.main, R.id.radio4);
        return AppDriver.texts(app.main.getWindow().getDecorView());
    }

    @Test
    public void loginNeedsAgreementThenTheWeChatCodeLogsIn() {
        app.driver.click(app.main, R.id.radio4);
        app.driver.click(app.main, R.id.btn_login);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Tapping login without ticking the agreement only shows a toast. The WeChat log proves
        // that no sendReq reached the SDK.
        app.driver.click(dialog.findViewById(R.id.btn_login));
        assertTrue(AccountFixture.toasted("您需要同意“隐私政策”和“用户协议”才能登录"));
        assertFalse(app.wechatLog.stream().anyMatch(m -> m.startsWith("sendReq")));

        AccountUtils.AccountInfo info = app.login("code-login");
        // The request reached the WeChat SDK, which stops there: no WeChat app on this machine.
        assertTrue(app.wechatLog.contains("sendReq failed for wechat app signature check failed"));
        // The nickname and referral code are shown. The VIP offer is present because the new
        // account has bought nothing.
        List<String> texts = myTab();
        assertTrue(texts.toString(), texts.contains(info.getNickname()) && texts.contains(info.getReferCode()));
        assertTrue(texts.contains("开通VIP会员"));
    }

    @Test
    public void cancelledWeChatLoginEndsTheWait() {
        app.driver.click(app.main, R.id.radio4);
        app.driver.click(app.main, R.id.btn_login);
        Dialog dialog = ShadowDialog.getLatestDialog();
        app.driver.click(dialog.findViewById(R.id.check_agree));
        app.driver.click(dialog.findViewById(R.id.btn_login));
        // The newest dialog after the login tap is the one waiting for WeChat's answer.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        SendAuth.Resp resp = new SendAuth.Resp();
        // A user-cancel reply must close that dialog and leave no account.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        app.wechat(WXEntryActivity.class, resp);
        assertFalse(progress.isShowing());
        assertNull(AccountUtils.getCurrentUser());
        assertTrue(myTab().contains("登录"));
    }

    @Test
    public void resumeRefreshesTheAccountFromTheBackend() {
        AccountUtils.AccountInfo info = app.login("code-refresh");
        // A new account starts at 0.00.
        assertEquals("0.00", info.getBalance());
        BackendTestHooks.addIncome(app.server, info.getUserId(), "25", "邀请奖励");
        // Resuming makes the app refresh the account from the backend and pick up the 25.
        app.driver.resume(app.main);
        AccountFixture.waitFor(() -> "25.00".equals(AccountUtils.getCurrentUser().getBalance()));
        // The refresh also stores the new balance in the "ac.info" preferences, not only in
        // memory.
        assertEquals("25.00", AppDriver.app().getSharedPreferences("ac.info", 0).getString("balance", ""));
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        String token = app.login("code-logout").getAccessToken();
        app.driver.click(app.main, R.id.btn_logout);
        // Logout asks for confirmation; the positive button confirms it.
        app.answer(DialogInterface.BUTTON_POSITIVE);
        AccountFixture.waitFor(() -> AccountUtils.getCurrentUser() == null);
        assertTrue(myTab().contains("登录"));
        try {
            // The old token must now be rejected with 404, which proves the logout reached the
            // backend. The AssertionError on success is not an ApiException, so it is not caught
            // below.
            new LoginApi().refresh(token);
            throw new AssertionError("the backend still knows the token");
        } catch (ApiException e) {
            assertEquals(404, e.getErrorCode());
        }
    }

    @Test
    public void deletingTheAccountClearsIt() {
        AccountUtils.AccountInfo info = app.login("code-delete");
        app.driver.click(app.main, R.id.line_user_info);
        Activity page = app.driver.openNext(CommonActivity.class);
        assertTrue(AppDriver.texts(page.getWindow().getDecorView()).containsAll(List.of(info.getNickname(), info.getReferCode())));
        // Deleting the account also asks for confirmation, which the next line gives.
        app.driver.click(page, R.id.line_unregister);
        app.answer(DialogInterface.BUTTON_POSITIVE);
        AccountFixture.waitFor(() -> AccountUtils.getCurrentUser() == null);
        assertTrue(myTab().contains("登录"));
        // The same WeChat user comes back as a new account.
        assertNotEquals(info.getUserId(), app.login("code-delete").getUserId());
    }

    @Test
    public void anAccountDeletedElsewhereIsClearedByTheNextRefresh() throws Exception {
        AccountUtils.AccountInfo info = app.login("code-gone");
        // The account is deleted directly on the backend, without the app knowing.
        new LoginApi().unregister(info.getAccessToken());
        // The refresh on resume finds the account gone and clears it, including the stored access
        // token.
        app.driver.resume(app.main);
        AccountFixture.waitFor(() -> AccountUtils.getCurrentUser() == null);
        assertEquals("", AppDriver.app().getSharedPreferences("ac.info", 0).getString("accessToken", ""));
    }
}
