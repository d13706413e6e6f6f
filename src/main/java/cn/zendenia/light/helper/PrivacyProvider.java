/*
 * Abstraction for showing the privacy policy and user agreement screens.
 */
package cn.zendenia.light.helper;

import android.app.Activity;

/**
 * 隐私协议/用户协议提供者
 */
public interface PrivacyProvider {

    void showPrivacy(Activity activity);
    void showAgreement(Activity activity);

}
