package cn.zendenia.light.wxapi;

import android.content.Context;
import android.content.SharedPreferences;

import cn.zendenia.light.EdgeApplication;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The WeChat API for login and WeChat Pay. The WeChat app id is a setting, stored in the
 * preferences "api.prefs" under "wxAppId" (placeholder until a real id is set).
 */
public class WeixinHelper {
    private static final String PREFS = "api.prefs";
    private static final String KEY_APP_ID = "wxAppId";
    public static final String DEFAULT_APP_ID = "YOUR_WEIXIN_APP_ID";

    private static IWXAPI api;

    private WeixinHelper() {
    }

    public static synchronized IWXAPI getApi() {
        if (api == null) {
            String appId = getAppId();
            api = WXAPIFactory.createWXAPI(EdgeApplication.getInstance(), appId, true);
            api.registerApp(appId);
        }
        return api;
    }

    public static String getAppId() {
        return getPreferences().getString(KEY_APP_ID, DEFAULT_APP_ID);
    }

    /**
     * The next getApi() registers with the new id.
     */
    public static synchronized void setAppId(String appId) {
        getPreferences().edit().putString(KEY_APP_ID, appId).apply();
        api = null;
    }

    private static SharedPreferences getPreferences() {
        return EdgeApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
