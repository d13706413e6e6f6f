/*
 * Gates a main screen behind a privacy consent screen. onCreate first lets the subclass build
 * itself through onCreate(boolean), then starts PrivacyActivity for a result if consent is still
 * needed. On RESULT_OK the acceptance is recorded and onPrivacyAccepted runs. Any other result
 * sends a local rejection broadcast and finishes unless onPrivacyRejected returns true.
 */
package cn.zendenia.light.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import cn.zendenia.light.EdgeApplication;
import cn.zendenia.light.data.PrivacyUtils;
import cn.zendenia.light.manager.InitManager;

public abstract class BaseMainActivity extends FragmentActivity {
    /**
     * Request code used to pick the privacy result out of onActivityResult; other codes go to the
     * superclass.
     */
    private static final int REQUEST_PRIVACY = 7788;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean shouldShowPrivacy = PrivacyUtils.isShouldShowPrivacy();
        // The subclass sets itself up before the privacy screen is launched, and it is told
        // whether that screen will show.
        this.onCreate(shouldShowPrivacy);
        if (shouldShowPrivacy) {
            startActivityForResult(new Intent(this, PrivacyActivity.class), REQUEST_PRIVACY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PRIVACY) {
            if (resultCode == Activity.RESULT_OK) {
                PrivacyUtils.onPrivacyAccepted();
                this.onPrivacyAccepted();
            } else {
                // Sent before the subclass callback, so local listeners learn of the rejection
                // whether or not this activity stays open.
                EdgeApplication.getInstance().getLocalBroadcastManager().sendBroadcast(new Intent(InitManager.ACTION_PRIVACY_REJECTED));
                if (!this.onPrivacyRejected()) {
                    finish();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected abstract void onCreate(boolean showPrivacy);

    protected abstract boolean onPrivacyRejected();

    protected abstract void onPrivacyAccepted();
}
