/*
 * Hosts the main screen: a bottom RadioGroup switches among four tab fragments, created once and
 * reused. When the user has not been prompted for privacy, onCreate runs the post-consent work
 * right away; otherwise it runs from onPrivacyAccepted. Each resume measures the screen's top-left
 * rounded corner and saves it into EdgeConfig. Unless the privacy prompt is pending or a splash ad
 * is shown, it then opens the guide or the screen settings page. Back presses go first to the
 * current tab, then return to the first tab, and exit only when pressed twice in a row.
 */
package cn.zendenia.light.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.view.RoundedCorner;
import android.view.View;
import android.view.WindowInsets;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.zendenia.light.data.EdgeConfig;
import cn.zendenia.light.data.PrivacyUtils;
import cn.zendenia.light.frag.MainFragment;
import cn.zendenia.light.frag.MainHelpFragment;
import cn.zendenia.light.frag.MyFragment;
import cn.zendenia.light.frag.TabFragment;
import cn.zendenia.light.frag2.SettingsFragment;
import cn.zendenia.light.utils.AdUtils;
import cn.zendenia.light.utils.BuyConfig;
import cn.zendenia.light.utils.EdgeUtils;
import cn.zendenia.light.utils.LightUtils;
import cn.zendenia.light.utils.StatUtils;
import cn.zendenia.light3.R;

public class MainActivity extends BaseMainActivity {

    private boolean backPressed;
    private TabFragment currentFragment;
    private MainFragment mainFragment;
    private SettingsFragment settingsFragment;
    private MainHelpFragment helpFragment;
    private MyFragment myFragment;
    private RadioGroup radioGroup;


    @Override
    protected boolean onPrivacyRejected() {
        return false;
    }

    @Override
    protected void onCreate(boolean showPrivacy) {
        setContentView(R.layout.main);
        //创建各个主界面
        initFragments();
        //下方导航
        radioGroup = findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // RadioGroup reports -1 when its selection is cleared, and no tab is switched
                // then.
                if (-1 == checkedId) {
                    return;
                }
                View view = findViewById(checkedId);
                // Ignores callbacks where the button with that id is not actually checked.
                if (view instanceof RadioButton) {
                    if (!((RadioButton) view).isChecked()) {
                        return;
                    }
                }
                switch (checkedId) {
                    case R.id.radio1:
                        selectFragment(mainFragment);
                        break;
                    case R.id.radio2:
                        selectFragment(settingsFragment);
                        break;
                    case R.id.radio3:
                        selectFragment(helpFragment);
                        break;
                    case R.id.radio4:
                        selectFragment(myFragment);
                        break;
                }
            }
        });
        // Clicking the first tab checks it, which fires the listener above and shows the main
        // fragment at start-up.
        findViewById(R.id.radio1).performClick();
        if (!showPrivacy) {
            doHasPrivacy();
        }
    }

    /**
     * Saves the result even when it is -1, so EdgeConfig records that no radius was found.
     */
    private void determineRadius() {
        int cornerRadius = calculateCornerRadius();
        EdgeConfig.getInstance().setReadRadius(cornerRadius);
        EdgeConfig.getInstance().save();
    }


    /**
     * Needs Android 12 or later. Any failure, missing insets (the decor view is not attached yet)
     * or missing corner gives -1. The pixel radius is scaled by the screen's shortest side. For
     * example, radius 100 on a 1080x2400 screen gives 1080/13.14 ≈ 82.19, then 100*120/82.19 ≈
     * 146.
     */
    private int calculateCornerRadius() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                WindowInsets windowInsets = getWindow().getDecorView().getRootWindowInsets();
                if (windowInsets == null) {
                    return -1;
                }
                RoundedCorner roundedCorner = windowInsets.getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT);
                if (roundedCorner == null) {
                    return -1;
                }
                //半径,单位是像素
                int radius = roundedCorner.getRadius();
                //屏幕尺寸,单位是像素
                Point size = LightUtils.getScreenSize();
                //取最小的边
                float minSize = Math.min(size.x, size.y);
                //按最短边换算为相对半径
                float physicalSize = minSize / 13.14f;
                return (int) (radius * 120f / physicalSize);
            } catch (Throwable e) {
            }
        }
        //返回未获取到
        return -1;
    }

    private void doHasPrivacy() {
        BuyConfig.freshIfNeed();
        //开屏广告
        AdUtils.showSplash(this);
    }

    @Override
    protected void onPrivacyAccepted() {
        doHasPrivacy();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mainFragment != null) {
            mainFragment.doDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        // The current tab gets the first chance to handle back, for example to close its own inner
        // state.
        if (currentFragment.doBack()) {
            return;
        }
        if (radioGroup.getCheckedRadioButtonId() != R.id.radio1) {
            radioGroup.check(R.id.radio1);
            return;
        }
        // The first press only shows a toast. Because onResume and selectFragment reset the flag,
        // the exit press must follow without leaving the activity or switching tabs.
        if (!backPressed) {
            backPressed = true;
            EdgeUtils.showToast(this, getResources().getString(cn.zendenia.light.R.string.press_to_exit));
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, because the insets are only available once the window is attached.
        determineRadius();
        backPressed = false;
        // The guide and screen settings pages are only launched once the privacy prompt is no
        // longer pending.
        if (!PrivacyUtils.isShouldShowPrivacy()) {
            if (!AdUtils.showSplashIfNeed(this)) {
                // Screen settings reopen on every resume until screen info is marked as shown, but
                // only when the privacy prompt is not pending and no splash was shown. The guide
                // comes first, until it is done.
                if (!EdgeConfig.getInstance().isGuideDone()) {
                    startActivity(new Intent(this, GuideActivity.class));
                } else if (!EdgeConfig.getInstance().isShowScreenInfo()) {
                    startActivity(new Intent(this, ScreenSettingsActivity.class));
                }
            }
        }
        StatUtils.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatUtils.onPause(this);
    }

    /**
     * Reuses the instances made in initFragments, so each tab keeps its object across switches.
     * Switching also cancels a half-done exit press.
     */
    private void selectFragment(TabFragment fragment) {
        currentFragment = fragment;
        backPressed = false;
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    private void initFragments() {
        mainFragment = new MainFragment();
        settingsFragment = new SettingsFragment();
        helpFragment = new MainHelpFragment();
        myFragment = new MyFragment();
    }
}
