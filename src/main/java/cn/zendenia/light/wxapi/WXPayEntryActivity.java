package cn.zendenia.light.wxapi;

import android.content.Intent;

import cn.zendenia.light.OtherEdgeApplication;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * WeChat delivers the result of a WeChat Pay request (OrderFragment) here. It is handed on as a
 * local broadcast, which OrderFragment and MyExpireChecker wait for.
 */
public class WXPayEntryActivity extends WeixinEntryActivity {
    public static final String ACTION_PAY_SUCCESS = "cn.zendenia.light.ACTION_PAY_SUCCESS";
    public static final String ACTION_PAY_FAILURE = "cn.zendenia.light.ACTION_PAY_FAILURE";

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            String action = resp.errCode == BaseResp.ErrCode.ERR_OK ? ACTION_PAY_SUCCESS : ACTION_PAY_FAILURE;
            OtherEdgeApplication.getInstance().getLocalBroadcastManager().sendBroadcast(new Intent(action));
        }
        finish();
    }
}
