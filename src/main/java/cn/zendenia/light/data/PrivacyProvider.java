/*
 * Pluggable source of privacy-consent state, used by PrivacyUtils in place of EdgeConfig.
 */
package cn.zendenia.light.data;

public interface PrivacyProvider {
    boolean isShouldShowPrivacy();
    void onPrivacyAccepted();
}
