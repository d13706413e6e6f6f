/*
 * Takes WeChat's reply to an authorization request and, when access was granted, swaps the code
 * for account info on a background thread. The success or the failure goes back to AccountUtils
 * through WindowUtils.post. The page finishes as soon as the reply is dispatched, so the login
 * thread can outlive it.
 */
package cn.zendenia.light.wxapi;

import cn.zendenia.light.api.LoginApi;
import cn.zendenia.light.api.exception.ApiException;
import cn.zendenia.light.utils.AccountUtils;
import cn.zendenia.light.utils.EdgeUtils;
import cn.zendenia.light.utils.WindowUtils;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * WeChat delivers the answer to the login request (AccountUtils.doWeixinLogin) here. A granted
 * one carries a code, which the backend turns into the account; anything else ends the login.
 */
public class WXEntryActivity extends WeixinEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        // Only authorization replies are acted on; any other response type just closes the page.
        if (resp instanceof SendAuth.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                login(((SendAuth.Resp) resp).code);
            } else {
                // A cancelled, denied or failed reply ends the pending login without a network
                // call.
                AccountUtils.handleLoginError();
            }
        }
        // finish() runs right after the thread starts, so the network call never keeps this page
        // open.
        finish();
    }

    private void login(final String code) {
        new Thread() {
            @Override
            public void run() {
                try {
                    final AccountUtils.AccountInfo info = new LoginApi().login(code);
                    WindowUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            AccountUtils.handleLoginResponse(info);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // An ApiException's message is shown as it is; any other failure, such as a
                    // network or parsing error, gets one fixed retry message.
                    String message = e instanceof ApiException ? e.getMessage() : "登录失败，请稍后再试";
                    // The application context is used because the activity has already finished by
                    // the time this runs.
                    EdgeUtils.showToast(getApplicationContext(), message);
                    WindowUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            AccountUtils.handleLoginError();
                        }
                    });
                }
            }
        }.start();
    }
}
