/*
 * Runs the app's start-up work on the main thread, after the base class has published the shared
 * instance. It starts the light engine and its window handler, registers the drawer effects once,
 * and hooks up the music, charging and alarm listeners. It then installs the VIP, expiry and
 * privacy callbacks as static hooks that other classes call later. Ad and statistics setup are not
 * run here: they are handed to InitManager as runnables.
 */
package cn.zendenia.light;

import android.app.Activity;

import cn.zendenia.light.drawer2.DrawerManager;
import cn.zendenia.light.frag.AboutFragment;
import cn.zendenia.light.helper.PrivacyProvider;
import cn.zendenia.light.helper.UMengStatProvider;
import cn.zendenia.light.helper.VipUtils;
import cn.zendenia.light.manager.InitManager;
import cn.zendenia.light.utils.AccountUtils;
import cn.zendenia.light.utils.AdUtils;
import cn.zendenia.light.utils.AlarmLightUtils;
import cn.zendenia.light.utils.ChargingUtils;
import cn.zendenia.light.utils.EdgeUtils;
import cn.zendenia.light.utils.LightUtils;
import cn.zendenia.light.utils.MusicUtils;
import cn.zendenia.light.utils.MyExpireChecker;
import cn.zendenia.light.utils.StatUtils;
import cn.zendenia.light.utils.TTVipChecker;
import cn.zendenia.light.utils.WindowUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用启动时的初始化都在这里完成（主线程）。
 */
public class EdgeApplication extends LibApplication {

    /**
     * The cast holds because the one running Application object is a subclass of this class.
     * Before LibApplication.onCreate has run, this returns null.
     */
    public static EdgeApplication getInstance() {
        return (EdgeApplication) LibApplication.getInstance();
    }

    @Override
    public void onCreate() {
        // Must run first: it stores the shared instance that the helpers initialised below rely
        // on.
        super.onCreate();

        // 灯光引擎
        LightUtils.init();
        WindowUtils.initHandler();
        // init 每次调用都会追加一整套特效，只能执行一次
        if (DrawerManager.getDrawerProviderList().isEmpty()) {
            DrawerManager.init(this);
        }

        // 亮屏/息屏、充电、闹钟广播
        MusicUtils.init(this);
        ChargingUtils.init(this);
        AlarmLightUtils.init(this);

        // 会员与体验检查
        VipUtils.setChecker(new TTVipChecker());
        // Keeps DrawerManager independent of VipUtils. The anonymous checker forwards both the VIP
        // query and the buy dialog to VipUtils, which asks the TTVipChecker installed on the line
        // above.
        DrawerManager.setVipChecker(new DrawerManager.VipChecker() {
            @Override
            public boolean isVip() {
                return VipUtils.isVip();
            }

            @Override
            public void showBuyDialog(Activity activity) {
                VipUtils.toOrder(activity);
            }
        });
        EdgeUtils.setExpireChecker(new MyExpireChecker());

        // 关于页面中的隐私政策和用户协议
        AboutFragment.privacyProvider = new PrivacyProvider() {
            @Override
            public void showPrivacy(Activity activity) {
                AccountUtils.showPrivacy(activity);
            }

            @Override
            public void showAgreement(Activity activity) {
                AccountUtils.showAgreement(activity);
            }
        };

        // 同意隐私政策后才初始化广告和统计
        List<Runnable> acceptedActionList = new ArrayList<>();
        // Wrapping the ad and statistics setup in runnables keeps them out of start-up until
        // InitManager decides to run them.
        acceptedActionList.add(new Runnable() {
            @Override
            public void run() {
                AdUtils.initTT(EdgeApplication.this);
            }
        });
        acceptedActionList.add(new Runnable() {
            @Override
            public void run() {
                StatUtils.init(new UMengStatProvider());
            }
        });
        // Only the accepted-action list carries work; the second list is passed empty.
        InitManager.init(this, acceptedActionList, new ArrayList<Runnable>());
    }
}
