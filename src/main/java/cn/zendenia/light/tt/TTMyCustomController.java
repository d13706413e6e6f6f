/*
 * A singleton TTCustomController that answers the SDK's questions about which device data it may
 * read. Storage and phone-state access follow the app's actual runtime grants, checked on the
 * application instance. Location, audio recording and Wi-Fi state are always refused. Android ID
 * use is refused while the privacy prompt is pending, and after that it is allowed at most once
 * per minute, tracked in an instance field.
 */
package cn.zendenia.light.tt;

import android.Manifest;
import android.content.pm.PackageManager;

import cn.zendenia.light.OtherEdgeApplication;
import cn.zendenia.light.data.PrivacyUtils;

import com.bytedance.sdk.openadsdk.TTCustomController;

/**
 * tt sdk自定义控制用户是否允许获取某些权限
 */
public class TTMyCustomController extends TTCustomController {
    /**
     * The instance is created eagerly, so getInstance always returns this same object.
     */
    private static final TTMyCustomController instance = new TTMyCustomController();

    private TTMyCustomController() {
    }

    public static TTMyCustomController getInstance() {
        return instance;
    }

    @Override
    public boolean isCanUseWriteExternal() {
        // Any exception from the check is swallowed and treated as not granted.
        try {
            if (OtherEdgeApplication.getInstance().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Timestamp in milliseconds of the last approved Android ID use. It starts at 0, so the first
     * call after the privacy prompt is settled passes.
     */
    private long lastUseAndroidId;

    @Override
    public boolean isCanUseAndroidId() {
        if (PrivacyUtils.isShouldShowPrivacy()) {
            return false;
        }
        long now = System.currentTimeMillis();
        // allow at most once per minute
        if (now - lastUseAndroidId > 1000 * 60) {
            lastUseAndroidId = now;
            return true;
        }
        return false;
    }

    @Override
    public boolean isCanUseLocation() {
        //此处关闭sdk定位功能
        return false;
    }

    @Override
    public boolean isCanUsePhoneState() {
        try {
            if (OtherEdgeApplication.getInstance().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    @Override
    public String getDevImei() {
        // Supplies the Android ID from PrivacyUtils where the SDK asks for an IMEI.
        return PrivacyUtils.getAndroidId();
    }

    @Override
    public String getMacAddress() {
        //关闭读取mac地址
        return "02:00:00:00:00:00";
    }

    @Override
    public boolean isCanUsePermissionRecordAudio() {
        return false;
    }


    @Override
    public boolean isCanUseWifiState() {
        return false;
    }
}
