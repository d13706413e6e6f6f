/*
 * Answers whether the privacy prompt is still pending, records acceptance, and reads the Android
 * ID only after consent is no longer pending.
 */
package cn.zendenia.light.data;

import cn.zendenia.light.utils.SystemUtils;

/**
 * Privacy consent helpers.
 * Defers to a registered PrivacyProvider when present, otherwise uses EdgeConfig.
 */
public class PrivacyUtils {

    private PrivacyUtils() {

    }

    private static String androidId;

    /**
     * Returns null while consent is pending. The first read after that is cached and returned on
     * later calls, even if the consent state changes afterwards.
     */
    public static String getAndroidId(){
        if(!isShouldShowPrivacy() && androidId == null) {
            androidId = SystemUtils.getSecureAndroidID();
        }
        return androidId;
    }

    private static PrivacyProvider provider;
    public static void setPrivacyProvider(PrivacyProvider provider){
        PrivacyUtils.provider = provider;
    }

    public static boolean isShouldShowPrivacy(){
        PrivacyProvider provider = PrivacyUtils.provider;
        if(provider != null){
            return provider.isShouldShowPrivacy();
        }
        return EdgeConfig.getInstance().isShouldShowPrivacy();
    }

    /**
     * Notifies a registered provider and always tells EdgeConfig as well, whereas
     * isShouldShowPrivacy consults EdgeConfig only when no provider is set.
     */
    public static void onPrivacyAccepted(){
        PrivacyProvider provider = PrivacyUtils.provider;
        if(provider != null){
            provider.onPrivacyAccepted();
        }
        EdgeConfig.getInstance().doAcceptPrivacy();
    }
}
