/*
 * Holds the app's settings as one process-wide object, loaded from a private SharedPreferences
 * file when the class is first used and written back by save. initInstance and save mirror each
 * other: each setting has its own key, and nested objects (DisableTime, DisableBattery,
 * CameraAdjust, the ScreenInfo fields and each ConfigDrawInfo) are stored under a key prefix. Most
 * optional objects also store a has* boolean so that loading can tell "absent" from "default",
 * while ConfigDrawInfo entries load as null when their stored JSON or name is missing. Setters
 * only change memory, so callers must call save to persist a change. Static helpers turn a
 * duration index into milliseconds and into a localized label, using matching index ranges.
 */
package cn.zendenia.light.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;

import cn.zendenia.light.EdgeApplication;
import cn.zendenia.light.R;
import cn.zendenia.light.data.draw.DrawInfo;
import cn.zendenia.light.data.draw.ScreenInfo;
import cn.zendenia.light.utils.ConfigUtils;
import cn.zendenia.light.utils.EdgeUtils;
import cn.zendenia.light.utils.StringUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * App配置数据
 */

public class EdgeConfig {
    /**
     * Flash states are bit flags: STATE_ALL is 1 | 2 = 3, so a stored flashState can be tested
     * with & against each single state.
     */
    public static final int STATE_LOCK_SCREEN = 1;
    public static final int STATE_UNLOCK_SCREEN = 2;
    public static final int STATE_ALL = STATE_LOCK_SCREEN | STATE_UNLOCK_SCREEN;

    /**
     * Ids stored under the cameraType key; getDefaultCameraType picks one of these when no value
     * is stored.
     */
    public static final int CAMERA_TYPE_S10PLUS = 0;
    public static final int CAMERA_TYPE_S10 = 1;
    public static final int CAMERA_TYPE_S10E = 2;
    public static final int CAMERA_TYPE_NOTE10 = 3;

    /**
     * Returned by getDurationMsg and getDurationUi in place of a millisecond count whenever an
     * index maps to the forever choice.
     */
    public static final long DURATION_FOREVER = 61;

    /**
     * Compared with the stored privacyVersion, so raising this value makes isShouldShowPrivacy
     * true again for users who accepted a lower one.
     */
    private static final int PRIVACY_VERSION = 6;

    /**
     * Values for afterLight; AFTER_LIGHT_TURN_ON is the default both in the field initializer and
     * in initInstance.
     */
    public static final int AFTER_LIGHT_TURN_ON = 0;
    public static final int AFTER_LIGHT_KEEP_BLACK = 1;

    /**
     * The single shared object. initInstance assigns it during class initialization, so
     * getInstance hands every caller the same object for the life of the process.
     */
    private static EdgeConfig instance;

    // Load the saved configuration when the class is first used
    static {
        // Because this runs during class initialization, EdgeApplication.getInstance() must
        // already return the application by then, since getSharedPreferences depends on it.
        initInstance();
    }

    public static EdgeConfig getInstance() {
        return instance;
    }

    /**
     * Values for unlockType; UNLOCK_DOUBLE_CLICK is used when nothing is stored.
     */
    public static final int UNLOCK_DOUBLE_CLICK = 0;
    public static final int UNLOCK_SWIPE = 1;

    /**
     * The last accepted privacy version. initInstance loads it as 0 when the key has never been
     * written.
     */
    private int privacyVersion;

    private int cameraType;

    private boolean showIcon;

    private boolean disabled;

    /**
     * True on first run, because the stored 0 differs from 6, and again after PRIVACY_VERSION
     * changes. It is package-private, so only code in this package can ask.
     */
    boolean isShouldShowPrivacy() {
        return privacyVersion != PRIVACY_VERSION;
    }

    /**
     * Records acceptance in memory and persists it with save before broadcasting. That order means
     * a receiver that reads this object or the preferences already sees the accepted version.
     */
    void doAcceptPrivacy() {
        privacyVersion = PRIVACY_VERSION;
        save();
        // Sent through the application's LocalBroadcastManager, so only receivers registered
        // inside this process get the intent.
        EdgeApplication.getInstance().getLocalBroadcastManager().sendBroadcast(new Intent("com.zhihuiqh.light.base.manager.ACTION_PRIVACY_ACCEPTED"));
    }

    /**
     * Writes every setting through one editor and finishes with apply, which updates the in-memory
     * preferences at once and writes to disk in the background. Each key must stay identical to
     * the one read in initInstance; changing it on one side only makes that setting fall back to
     * its default on the next start.
     */
    public void save() {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt("privacyVersion", getPrivacyVersion());
        editor.putInt("lightDurationMsg", getLightDurationMsg());
        editor.putInt("lightDurationUi", getLightDurationUi());
        editor.putInt("flashState", getFlashState());
        editor.putInt("unlockType", getUnlockType());
        editor.putBoolean("enableFingerprint", isEnableFingerprint());
        editor.putInt("afterLight", getAfterLight());
        DisableTime disableTime = getDisableTimeFlash();
        // The has flag is written even when the object is null. On load, false makes initInstance
        // skip DisableTime.from, so a cleared window stays null instead of coming back with stored
        // or default hours.
        editor.putBoolean("hasDisableTimeFlash", disableTime != null);
        if (disableTime != null) {
            disableTime.save(editor, "dtFlash");
        }
        editor.putBoolean("showIcon", isShowIcon());
        DisableBattery disableBattery = getDisableBatteryFlash();
        editor.putBoolean("hasDisableBatteryFlash", disableBattery != null);
        if (disableBattery != null) {
            disableBattery.save(editor, "dbFlash");
        }
        // Stored as a plain int id; initInstance falls back to getDefaultCameraType when the key
        // is missing.
        editor.putInt("cameraType", getCameraType());
        CameraAdjust adjust = getCameraAdjust();
        editor.putBoolean("hasAdjust2", adjust != null);
        if (adjust != null) {
            adjust.save(editor, "adjust2");
        }
        // ScreenInfo has no save method here, so its five values are written inline under screen.*
        // keys, the same keys initInstance reads back.
        ScreenInfo screenInfo = getScreenInfo();
        editor.putBoolean("hasScreenInfo", screenInfo != null);
        if (screenInfo != null) {
            editor.putInt("screen.style", screenInfo.getScreenStyle());
            editor.putInt("screen.cutWidth", screenInfo.getCutWidth());
            editor.putInt("screen.cutHeight", screenInfo.getCutHeight());
            editor.putInt("screen.cornerRadius", screenInfo.getCornerRadius());
            editor.putInt("screen.lightMargin", screenInfo.getLightMargin());
        }
        editor.putBoolean("showScreenInfo", isShowScreenInfo());
        // ConfigDrawInfo entries carry no has flag. When an entry is null nothing is written, and
        // loading depends on ConfigDrawInfo.from returning null when data is missing.
        ConfigDrawInfo drawInfo = getLauncherDrawInfo();
        if (drawInfo != null) {
            drawInfo.save(editor, "launcher");
        }
        editor.putBoolean("enableFlashNotify", isEnableFlashNotify());
        editor.putBoolean("enableFlashUi", isEnableFlashUi());
        editor.putBoolean("torchMessage", isTorchMessage());
        editor.putBoolean("musicBlack", isMusicBlack());
        editor.putBoolean("showMusicControls", isShowMusicControls());
        editor.putBoolean("showSpectrum", isShowSpectrum());
        editor.putBoolean("showClose", isShowClose());
        editor.putBoolean("showClock", isShowClock());
        editor.putString("musicImage", getMusicImage());
        drawInfo = getMusicDrawInfo();
        if (drawInfo != null) {
            drawInfo.save(editor, "music");
        }
        editor.putBoolean("disabled", isDisabled());
        editor.putInt("readRadius", getReadRadius());
        editor.putBoolean("enableChargingLight", isEnableChargingLight());
        editor.putBoolean("chargingFullScreen", isChargingFullScreen());
        drawInfo = getChargingDrawInfo();
        if (drawInfo != null) {
            drawInfo.save(editor, "charging");
        }
        editor.putBoolean("enableAlarmLight", isEnableAlarmLight());
        drawInfo = getAlarmDrawInfo();
        if (drawInfo != null) {
            drawInfo.save(editor, "alarm");
        }
        editor.putBoolean("adaptiveColorNotify", isAdaptiveColorNotify());
        editor.putBoolean("adaptiveColorUi", isAdaptiveColorUi());
        editor.putBoolean("enableAODClock", isEnableAODClock());
        editor.putInt("aodClockStyle", getAodClockStyle());
        drawInfo = getAodDrawInfo();
        if (drawInfo != null) {
            drawInfo.save(editor, "aod");
        }
        editor.putBoolean("enableGameMode", isEnableGameMode());
        drawInfo = getGameDrawInfo();
        if (drawInfo != null) {
            drawInfo.save(editor, "game");
        }
        editor.putBoolean("guideDone", isGuideDone());
        editor.putBoolean("powerSaveMode", isPowerSaveMode());
        editor.apply();
    }

    public int getReadRadius() {
        return readRadius;
    }

    public void setReadRadius(int readRadius) {
        this.readRadius = readRadius;
    }

    public boolean isShowIcon() {
        return showIcon;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    /**
     * Optional screen geometry. It is null until set or loaded, and its presence is recorded under
     * hasScreenInfo by save.
     */
    private ScreenInfo screenInfo;

    public ScreenInfo getScreenInfo() {
        return screenInfo;
    }

    public void setScreenInfo(ScreenInfo screenInfo) {
        this.screenInfo = screenInfo;
    }

    /**
     * An alignment constant, integer offsets and size, and two float coordinates x2 and y2, all
     * persisted under a key prefix chosen by the caller. EdgeConfig uses the prefix adjust2 for
     * both loading and saving.
     */
    public static class CameraAdjust {

        public static final int ALIGN_CENTER = 0;
        public static final int ALIGN_LEFT = 1;
        public static final int ALIGN_RIGHT = 2;

        /**
         * Copies every field, including x2 and y2, from adjust, which must not be null. The
         * receiver keeps its identity, so any code holding a reference to it sees the new values.
         */
        public void copyFrom(CameraAdjust adjust) {
            align = adjust.align;
            x = adjust.x;
            x2 = adjust.x2;
            y = adjust.y;
            y2 = adjust.y2;
            width = adjust.width;
            height = adjust.height;
        }

        private int align;

        private int x = 0;
        private int y = 0;
        private int width = 0;
        private int height = 0;

        private float x2;
        private float y2;

        /**
         * Builds a fresh object in which every missing key reads as 0, which for align is
         * ALIGN_CENTER. With the prefix adjust2 the keys are adjust2.align, adjust2.x, adjust2.x2
         * and so on.
         */
        public static CameraAdjust from(SharedPreferences prefs, String prefix) {
            CameraAdjust config = new CameraAdjust();
            config.setAlign(prefs.getInt(prefix + ".align", 0));
            config.setX(prefs.getInt(prefix + ".x", 0));
            config.setX2(prefs.getFloat(prefix + ".x2", 0));
            config.setY(prefs.getInt(prefix + ".y", 0));
            config.setY2(prefs.getFloat(prefix + ".y2", 0));
            config.setWidth(prefs.getInt(prefix + ".width", 0));
            config.setHeight(prefs.getInt(prefix + ".height", 0));
            return config;
        }

        /**
         * Writes x2 and y2 as floats and the rest as ints, matching the getters used in from.
         * Storing a different type under one of these keys would make the typed read throw
         * ClassCastException.
         */
        public void save(SharedPreferences.Editor editor, String prefix) {
            editor.putInt(prefix + ".align", getAlign());
            editor.putInt(prefix + ".x", getX());
            editor.putFloat(prefix + ".x2", getX2());
            editor.putInt(prefix + ".y", getY());
            editor.putFloat(prefix + ".y2", getY2());
            editor.putInt(prefix + ".width", getWidth());
            editor.putInt(prefix + ".height", getHeight());
        }

        public int getAlign() {
            return align;
        }

        public void setAlign(int align) {
            this.align = align;
        }

        public float getX2() {
            return x2;
        }

        public void setX2(float x2) {
            this.x2 = x2;
        }

        public float getY2() {
            return y2;
        }

        public void setY2(float y2) {
            this.y2 = y2;
        }

        @Override
        public String toString() {
            return "CameraAdjust{" +
                    "align=" + align +
                    ",x=" + x +
                    ", y=" + y +
                    ", width=" + width +
                    ", height=" + height +
                    '}';
        }

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    private CameraAdjust cameraAdjust;

    public CameraAdjust getCameraAdjust() {
        return cameraAdjust;
    }

    public void setCameraAdjust(CameraAdjust cameraAdjust) {
        this.cameraAdjust = cameraAdjust;
    }

    public int getCameraType() {
        return cameraType;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    /**
     * A daily time window held as hour and minute pairs. It starts at 23:00 through 07:00, the
     * same values from uses for missing keys.
     */
    public static class DisableTime {
        private int fromHour = 23;
        private int fromMinute = 0;
        private int toHour = 7;
        private int toMinute = 0;

        public static DisableTime from(SharedPreferences prefs, String prefix) {
            DisableTime config = new DisableTime();
            config.setFromHour(prefs.getInt(prefix + ".fromHour", 23));
            config.setFromMinute(prefs.getInt(prefix + ".fromMinute", 0));
            config.setToHour(prefs.getInt(prefix + ".toHour", 7));
            config.setToMinute(prefs.getInt(prefix + ".toMinute", 0));
            return config;
        }

        public void save(SharedPreferences.Editor editor, String prefix) {
            editor.putInt(prefix + ".fromHour", getFromHour());
            editor.putInt(prefix + ".fromMinute", getFromMinute());
            editor.putInt(prefix + ".toHour", getToHour());
            editor.putInt(prefix + ".toMinute", getToMinute());
        }

        public int getFromHour() {
            return fromHour;
        }

        public void setFromHour(int fromHour) {
            this.fromHour = fromHour;
        }

        public int getFromMinute() {
            return fromMinute;
        }

        public void setFromMinute(int fromMinute) {
            this.fromMinute = fromMinute;
        }

        public int getToHour() {
            return toHour;
        }

        public void setToHour(int toHour) {
            this.toHour = toHour;
        }

        public int getToMinute() {
            return toMinute;
        }

        public void setToMinute(int toMinute) {
            this.toMinute = toMinute;
        }

        /**
         * Returns whether the given moment falls inside the window. Both ends are inclusive, and
         * times are read in the default time zone through Calendar.getInstance.
         */
        public boolean isDisabled(Date date) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Each time is encoded as hour * 100 + minute, so times compare as ordered numbers:
            // 23:00 is 2300, 07:00 is 700 and 01:30 is 130.
            int now = calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
            int from = fromHour * 100 + fromMinute;
            int to = toHour * 100 + toMinute;
            // Covers a window that stays within one day, e.g. 09:00–17:00 with now at 10:00 gives
            // 900 <= 1000 <= 1700. When from equals to, only that one minute matches.
            if (now >= from && now <= to) {
                return true;
            }
            // A window that crosses midnight has to below from. With 2300–700, now at 130 passes
            // now <= to and is disabled, while 1200 fails both sides and is not.
            return to < from && (now >= from || now <= to);
        }
    }

    /**
     * A battery threshold compared with the current charge percentage.
     */
    public static class DisableBattery {
        private int level;

        /**
         * Reads level with 30 as the fallback when the key is missing.
         */
        public static DisableBattery from(SharedPreferences prefs, String prefix) {
            DisableBattery config = new DisableBattery();
            config.setLevel(prefs.getInt(prefix + ".level", 30));
            return config;
        }

        public void save(SharedPreferences.Editor editor, String prefix) {
            editor.putInt(prefix + ".level", getLevel());
        }

        /**
         * Asks the system BatteryManager for the capacity in percent on every call, so the result
         * follows the live battery. It returns true only when that value is strictly below level:
         * with level 29, a capacity of 29 gives false and 28 gives true.
         */
        public boolean isDisabled() {
            BatteryManager batteryManager = (BatteryManager) EdgeApplication.getInstance().getSystemService(Context.BATTERY_SERVICE);
            int value = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            return value < level;
        }

        /**
         * A new object starts at level 29. On the setDisableBatteryFlash(int) path this is
         * overwritten right after creation.
         */
        public DisableBattery() {
            level = 29;
        }

        /**
         * Returns level plus one, e.g. 30 for the starting level of 29, while from and save read
         * and write the unadjusted level.
         */
        public int getLevelReal() {
            return level + 1;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }
    }

    /**
     * Optional rules for suspending the flash. Each stays null until initInstance loads it behind
     * its has flag or a setter below creates it lazily.
     */
    private DisableTime disableTimeFlash;
    private DisableBattery disableBatteryFlash;

    public DisableTime getDisableTimeFlash() {
        return disableTimeFlash;
    }

    public void setDisableTimeFlash(DisableTime disableTimeFlash) {
        this.disableTimeFlash = disableTimeFlash;
    }

    public DisableBattery getDisableBatteryFlash() {
        return disableBatteryFlash;
    }

    public void setDisableBatteryFlash(DisableBattery disableBatteryFlash) {
        this.disableBatteryFlash = disableBatteryFlash;
    }

    public int getPrivacyVersion() {
        return privacyVersion;
    }

    public void setPrivacyVersion(int privacyVersion) {
        this.privacyVersion = privacyVersion;
    }

    /**
     * Each of these creates a CameraAdjust on first use, so it works even when none was stored.
     * The change stays in memory until save.
     */
    public void setAdjustX(int x) {
        createAdjustIfNeed().setX(x);
    }

    public void setAdjustY(int y) {
        createAdjustIfNeed().setY(y);
    }

    public void setAdjustWidth(int width) {
        createAdjustIfNeed().setWidth(width);
    }

    public void setAdjustHeight(int height) {
        createAdjustIfNeed().setHeight(height);
    }

    /**
     * The overload that takes a level creates the DisableBattery first if it is absent, so it
     * works before any threshold exists.
     */
    public void setDisableBatteryFlash(int level) {
        DisableBattery disableBattery = createDisableBatteryFlashIfNeed();
        disableBattery.setLevel(level);
    }

    /**
     * Each end of the window can be set on its own. A missing DisableTime is created first with
     * its 23:00–07:00 defaults, so setting only the start leaves the end at 07:00.
     */
    public void setDisableFlashFromTime(int hour, int minute) {
        DisableTime time = createDisableTimeFlashIfNeed();
        time.setFromHour(hour);
        time.setFromMinute(minute);
    }

    public void setDisableFlashToTime(int hour, int minute) {
        DisableTime time = createDisableTimeFlashIfNeed();
        time.setToHour(hour);
        time.setToMinute(minute);
    }

    public boolean isEnableFingerprint() {
        return enableFingerprint;
    }

    public void setEnableFingerprint(boolean enableFingerprint) {
        this.enableFingerprint = enableFingerprint;
    }

    public int getAfterLight() {
        return afterLight;
    }

    public void setAfterLight(int afterLight) {
        this.afterLight = afterLight;
    }

    public int getUnlockType() {
        return unlockType;
    }

    public void setUnlockType(int unlockType) {
        this.unlockType = unlockType;
    }

    /**
     * Shared by the setters above. It returns the existing object, or creates, stores and returns
     * a new one, so repeated calls keep editing the same instance.
     */
    private CameraAdjust createAdjustIfNeed() {
        CameraAdjust adjust = getCameraAdjust();
        if (adjust == null) {
            adjust = new CameraAdjust();
            setCameraAdjust(adjust);
        }
        return adjust;
    }

    private DisableBattery createDisableBatteryFlashIfNeed() {
        DisableBattery config = getDisableBatteryFlash();
        if (config == null) {
            config = new DisableBattery();
            setDisableBatteryFlash(config);
        }
        return config;
    }

    private DisableTime createDisableTimeFlashIfNeed() {
        DisableTime time = getDisableTimeFlash();
        if (time == null) {
            time = new DisableTime();
            setDisableTimeFlash(time);
        }
        return time;
    }

    //Torch messages
    private boolean torchMessage;
    //Enable notify flash
    private boolean enableFlashNotify;
    //Enable UI flash
    private boolean enableFlashUi;
    //Music
    private boolean musicBlack;
    private boolean showMusicControls;
    private boolean showSpectrum;
    private boolean showClose;
    private boolean showClock;
    /**
     * Loaded as an empty string when the key is missing.
     */
    private String musicImage;
    //Game Mode
    private boolean enableGameMode;

    public boolean isTorchMessage() {
        return torchMessage;
    }

    public void setTorchMessage(boolean torchMessage) {
        this.torchMessage = torchMessage;
    }

    public boolean isEnableFlashNotify() {
        return enableFlashNotify;
    }

    public void setEnableFlashNotify(boolean enableFlashNotify) {
        this.enableFlashNotify = enableFlashNotify;
    }

    public boolean isEnableFlashUi() {
        return enableFlashUi;
    }

    public void setEnableFlashUi(boolean enableFlashUi) {
        this.enableFlashUi = enableFlashUi;
    }

    public boolean isMusicBlack() {
        return musicBlack;
    }

    public void setMusicBlack(boolean musicBlack) {
        this.musicBlack = musicBlack;
    }

    public boolean isShowMusicControls() {
        return showMusicControls;
    }

    public void setShowMusicControls(boolean showMusicControls) {
        this.showMusicControls = showMusicControls;
    }

    public boolean isShowSpectrum() {
        return showSpectrum;
    }

    public void setShowSpectrum(boolean showSpectrum) {
        this.showSpectrum = showSpectrum;
    }

    public boolean isShowClose() {
        return showClose;
    }

    public void setShowClose(boolean showClose) {
        this.showClose = showClose;
    }

    public boolean isShowClock() {
        return showClock;
    }

    public void setShowClock(boolean showClock) {
        this.showClock = showClock;
    }

    public String getMusicImage() {
        return musicImage;
    }

    public void setMusicImage(String musicImage) {
        this.musicImage = musicImage;
    }

    /**
     * Pairs a DrawInfo with a display name and an enabled flag. Under a prefix, the DrawInfo is
     * stored as JSON text and the other two as plain keys.
     */
    public static class ConfigDrawInfo {
        /**
         * Returns null when the stored JSON is missing or DrawInfo.fromJson yields null, or when
         * the name is blank; in that case the enabled flag is never read. initInstance passes the
         * result straight to the setters, so each draw-info getter may return null.
         */
        public static ConfigDrawInfo from(SharedPreferences prefs, String prefix) {
            DrawInfo drawInfo = DrawInfo.fromJson(prefs.getString(prefix + ".drawInfo", null));
            String name = prefs.getString(prefix + ".name", null);
            if (drawInfo == null || StringUtils.isBlank(name)) {
                return null;
            }
            boolean enabled = prefs.getBoolean(prefix + ".enabled", false);
            ConfigDrawInfo result = new ConfigDrawInfo(drawInfo, name);
            result.setEnabled(enabled);
            return result;
        }

        /**
         * drawInfo must be non-null here, since toJson is called on it. The name and enabled flag
         * are written as they are.
         */
        public void save(SharedPreferences.Editor editor, String prefix) {
            editor.putString(prefix + ".drawInfo", drawInfo.toJson());
            editor.putString(prefix + ".name", name);
            editor.putBoolean(prefix + ".enabled", enabled);
        }

        /**
         * enabled starts false; from sets it after construction with the stored value.
         */
        public ConfigDrawInfo(DrawInfo drawInfo, String name) {
            this.drawInfo = drawInfo;
            this.name = name;
        }

        private DrawInfo drawInfo;
        private String name;
        private boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public DrawInfo getDrawInfo() {
            return drawInfo;
        }

        public void setDrawInfo(DrawInfo drawInfo) {
            this.drawInfo = drawInfo;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    private ConfigDrawInfo musicDrawInfo;

    public ConfigDrawInfo getMusicDrawInfo() {
        return musicDrawInfo;
    }

    public void setMusicDrawInfo(ConfigDrawInfo musicDrawInfo) {
        this.musicDrawInfo = musicDrawInfo;
    }

    private ConfigDrawInfo launcherDrawInfo;

    public ConfigDrawInfo getLauncherDrawInfo() {
        return launcherDrawInfo;
    }

    /**
     * Does nothing when there is no launcher entry. Otherwise it clears the entry's enabled flag
     * and persists the whole configuration immediately through save.
     */
    public void disableLauncherLight() {
        ConfigDrawInfo info = launcherDrawInfo;
        if (info == null) {
            return;
        }
        info.setEnabled(false);
        save();
    }

    /**
     * A missing launcher entry counts as disabled.
     */
    public boolean isLauncherLightEnabled() {
        ConfigDrawInfo info = getLauncherDrawInfo();
        if (info == null) {
            return false;
        }
        return info.isEnabled();
    }

    public void setLauncherDrawInfo(ConfigDrawInfo launcherDrawInfo) {
        this.launcherDrawInfo = launcherDrawInfo;
    }

    private boolean enableChargingLight;
    private boolean chargingFullScreen;
    private ConfigDrawInfo chargingDrawInfo;

    public boolean isEnableChargingLight() {
        return enableChargingLight;
    }

    public void setEnableChargingLight(boolean enableChargingLight) {
        this.enableChargingLight = enableChargingLight;
    }

    public boolean isChargingFullScreen() {
        return chargingFullScreen;
    }

    public void setChargingFullScreen(boolean chargingFullScreen) {
        this.chargingFullScreen = chargingFullScreen;
    }

    public ConfigDrawInfo getChargingDrawInfo() {
        return chargingDrawInfo;
    }

    public void setChargingDrawInfo(ConfigDrawInfo chargingDrawInfo) {
        this.chargingDrawInfo = chargingDrawInfo;
    }

    private boolean showScreenInfo;

    public boolean isShowScreenInfo() {
        return showScreenInfo;
    }

    public void setShowScreenInfo(boolean showScreenInfo) {
        this.showScreenInfo = showScreenInfo;
    }

    private boolean enableAlarmLight;
    private ConfigDrawInfo alarmDrawInfo;

    public boolean isEnableAlarmLight() {
        return enableAlarmLight;
    }

    public void setEnableAlarmLight(boolean enableAlarmLight) {
        this.enableAlarmLight = enableAlarmLight;
    }

    public ConfigDrawInfo getAlarmDrawInfo() {
        return alarmDrawInfo;
    }

    public void setAlarmDrawInfo(ConfigDrawInfo alarmDrawInfo) {
        this.alarmDrawInfo = alarmDrawInfo;
    }

    //自适应屏幕颜色
    private boolean adaptiveColorNotify;
    private boolean adaptiveColorUi;

    public boolean isAdaptiveColorNotify() {
        return adaptiveColorNotify;
    }

    public void setAdaptiveColorNotify(boolean adaptiveColorNotify) {
        this.adaptiveColorNotify = adaptiveColorNotify;
    }

    public boolean isAdaptiveColorUi() {
        return adaptiveColorUi;
    }

    public void setAdaptiveColorUi(boolean adaptiveColorUi) {
        this.adaptiveColorUi = adaptiveColorUi;
    }

    private boolean enableAODClock;
    private int aodClockStyle;
    private ConfigDrawInfo aodDrawInfo;

    public boolean isEnableAODClock() {
        return enableAODClock;
    }

    public void setEnableAODClock(boolean enableAODClock) {
        this.enableAODClock = enableAODClock;
    }

    public int getAodClockStyle() {
        return aodClockStyle;
    }

    public void setAodClockStyle(int aodClockStyle) {
        this.aodClockStyle = aodClockStyle;
    }

    public ConfigDrawInfo getAodDrawInfo() {
        return aodDrawInfo;
    }

    public void setAodDrawInfo(ConfigDrawInfo aodDrawInfo) {
        this.aodDrawInfo = aodDrawInfo;
    }

    public boolean isEnableGameMode() {
        return enableGameMode;
    }

    public void setEnableGameMode(boolean enableGameMode) {
        this.enableGameMode = enableGameMode;
    }

    public ConfigDrawInfo getGameDrawInfo() {
        return gameDrawInfo;
    }

    public void setGameDrawInfo(ConfigDrawInfo gameDrawInfo) {
        this.gameDrawInfo = gameDrawInfo;
    }

    private ConfigDrawInfo gameDrawInfo;

    private boolean powerSaveMode;

    public boolean isPowerSaveMode() {
        return powerSaveMode;
    }

    public void setPowerSaveMode(boolean powerSaveMode) {
        this.powerSaveMode = powerSaveMode;
    }

    private boolean guideDone;

    public boolean isGuideDone() {
        return guideDone;
    }

    public void setGuideDone(boolean guideDone) {
        this.guideDone = guideDone;
    }

    /**
     * initInstance overwrites these starting values with the stored ones or with its own defaults;
     * for example, lightDurationUi becomes 10 when nothing is stored.
     */
    private int flashState = STATE_ALL;
    private int lightDurationUi = 5;
    private int lightDurationMsg = 5;
    private boolean enableFingerprint;
    private int afterLight = AFTER_LIGHT_TURN_ON;
    private int unlockType = UNLOCK_DOUBLE_CLICK;
    /**
     * Loaded as -1 when no value is stored.
     */
    private int readRadius;

    public int getFlashState() {
        return flashState;
    }

    public void setFlashState(int flashState) {
        this.flashState = flashState;
    }

    public int getLightDurationUi() {
        return lightDurationUi;
    }

    public void setLightDurationUi(int lightDurationUi) {
        this.lightDurationUi = lightDurationUi;
    }

    public int getLightDurationMsg() {
        return lightDurationMsg;
    }

    public void setLightDurationMsg(int lightDurationMsg) {
        this.lightDurationMsg = lightDurationMsg;
    }

    /**
     * Creates the object with the private constructor and reads back every key that save writes.
     * Nested objects with a has flag are read only when that flag is true. ConfigDrawInfo entries
     * are always attempted and may come back null.
     */
    private static void initInstance() {
        instance = new EdgeConfig();
        SharedPreferences prefs = getSharedPreferences();
        instance.setPrivacyVersion(prefs.getInt("privacyVersion", 0));
        instance.setLightDurationMsg(prefs.getInt("lightDurationMsg", 5));
        instance.setLightDurationUi(prefs.getInt("lightDurationUi", 10));
        instance.setFlashState(prefs.getInt("flashState", STATE_ALL));
        // With no stored value the device checks choose a type, and the next save records that
        // choice.
        instance.setCameraType(prefs.getInt("cameraType", getDefaultCameraType()));
        instance.setUnlockType(prefs.getInt("unlockType", UNLOCK_DOUBLE_CLICK));
        instance.setEnableFingerprint(prefs.getBoolean("enableFingerprint", false));
        instance.setAfterLight(prefs.getInt("afterLight", AFTER_LIGHT_TURN_ON));
        instance.setShowIcon(prefs.getBoolean("showIcon", true));
        if (prefs.getBoolean("hasDisableTimeFlash", false)) {
            instance.setDisableTimeFlash(DisableTime.from(prefs, "dtFlash"));
        }
        if (prefs.getBoolean("hasDisableBatteryFlash", false)) {
            instance.setDisableBatteryFlash(DisableBattery.from(prefs, "dbFlash"));
        }
        if (prefs.getBoolean("hasAdjust2", false)) {
            instance.setCameraAdjust(CameraAdjust.from(prefs, "adjust2"));
        }
        // Rebuilds ScreenInfo from the screen.* keys. A missing cornerRadius falls back to
        // ConfigUtils.getCornerRadius() rather than 0.
        if (prefs.getBoolean("hasScreenInfo", false)) {
            ScreenInfo config = new ScreenInfo();
            config.setCornerRadius(prefs.getInt("screen.cornerRadius", ConfigUtils.getCornerRadius()));
            config.setCutHeight(prefs.getInt("screen.cutHeight", 0));
            config.setCutWidth(prefs.getInt("screen.cutWidth", 0));
            config.setScreenStyle(prefs.getInt("screen.style", 0));
            config.setLightMargin(prefs.getInt("screen.lightMargin", 0));
            instance.setScreenInfo(config);
        }
        instance.setShowScreenInfo(prefs.getBoolean("showScreenInfo", false));
        // Five draw-info slots are loaded with the prefixes launcher, music, charging, alarm and
        // aod, plus game further down; each matches the prefix used in save.
        instance.setLauncherDrawInfo(ConfigDrawInfo.from(prefs, "launcher"));
        instance.setEnableFlashNotify(prefs.getBoolean("enableFlashNotify", false));
        instance.setEnableFlashUi(prefs.getBoolean("enableFlashUi", false));
        instance.setTorchMessage(prefs.getBoolean("torchMessage", false));
        instance.setMusicBlack(prefs.getBoolean("musicBlack", false));
        instance.setShowMusicControls(prefs.getBoolean("showMusicControls", false));
        instance.setShowSpectrum(prefs.getBoolean("showSpectrum", false));
        instance.setShowClose(prefs.getBoolean("showClose", false));
        instance.setShowClock(prefs.getBoolean("showClock", false));
        instance.setMusicImage(prefs.getString("musicImage", ""));
        instance.setMusicDrawInfo(ConfigDrawInfo.from(prefs, "music"));
        instance.setDisabled(prefs.getBoolean("disabled", false));
        instance.setReadRadius(prefs.getInt("readRadius", -1));
        instance.setEnableChargingLight(prefs.getBoolean("enableChargingLight", false));
        instance.setChargingFullScreen(prefs.getBoolean("chargingFullScreen", false));
        instance.setChargingDrawInfo(ConfigDrawInfo.from(prefs, "charging"));
        instance.setEnableAlarmLight(prefs.getBoolean("enableAlarmLight", false));
        instance.setAlarmDrawInfo(ConfigDrawInfo.from(prefs, "alarm"));
        instance.setAdaptiveColorNotify(prefs.getBoolean("adaptiveColorNotify", false));
        instance.setAdaptiveColorUi(prefs.getBoolean("adaptiveColorUi", false));
        instance.setEnableAODClock(prefs.getBoolean("enableAODClock", false));
        instance.setAodClockStyle(prefs.getInt("aodClockStyle", 0));
        instance.setAodDrawInfo(ConfigDrawInfo.from(prefs, "aod"));
        instance.setEnableGameMode(prefs.getBoolean("enableGameMode", false));
        instance.setGameDrawInfo(ConfigDrawInfo.from(prefs, "game"));
        instance.setGuideDone(prefs.getBoolean("guideDone", false));
        instance.setPowerSaveMode(prefs.getBoolean("powerSaveMode", false));
    }

    /**
     * Private, so the instance built in initInstance is the only one this class creates.
     */
    private EdgeConfig() {
    }

    /**
     * The checks run in this order and the first match wins, so a device that passes more than one
     * check gets the earlier constant. CAMERA_TYPE_S10 is returned for every other device.
     */
    public static int getDefaultCameraType() {
        if (EdgeUtils.isNote10()) {
            return CAMERA_TYPE_NOTE10;
        } else if (EdgeUtils.isS10Plus()) {
            return CAMERA_TYPE_S10PLUS;
        } else if (EdgeUtils.isS10E()) {
            return CAMERA_TYPE_S10E;
        }
        return CAMERA_TYPE_S10;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * Builds a label from the index plus a localized unit: 60 or less (negatives included) is
     * seconds, 61–65 is one to five minutes, 66–69 is ten to forty minutes in steps of ten, and 70
     * or more is forever. For example, 62 gives "2" plus minutes and 67 gives "20" plus minutes.
     * The ranges match getDurationMsg, so the labels agree with the timings.
     */
    public static String getDurationTextMsg(final Context context, int index) {
        if (index <= 60) {
            return index + context.getString(R.string.seconds);
        }
        if (index <= 65) {
            return (index - 60) + context.getString(R.string.minutes);
        }
        if (index < 70) {
            return ((index - 65) * 10) + context.getString(R.string.minutes);
        }
        return context.getString(R.string.forever);
    }

    /**
     * Builds a label for the UI index: 0 or less is forever, 1–5 is seconds, 6–10 steps by five
     * seconds (6 gives 10, 10 gives 30), 11 is one minute, 12–15 is two to five minutes, 16–21 is
     * ten to sixty minutes in tens, and 22 or more is forever. It mirrors getDurationUi.
     */
    public static String getDurationTextUi(final Context context, int index) {
        if (index <= 0) {
            return context.getString(R.string.forever);
        }
        if (index <= 5) {
            return index + context.getString(R.string.seconds);
        }
        if (index <= 10) {
            return ((index - 4) * 5) + context.getString(R.string.seconds);
        }
        // Index 11 has its own branch, although (11 - 10) in the next branch would also give 1.
        if (index == 11) {
            return "1" + context.getString(R.string.minutes);
        }
        if (index <= 15) {
            return (index - 10) + context.getString(R.string.minutes);
        }
        if (index <= 21) {
            return ((index - 15) * 10) + context.getString(R.string.minutes);
        }
        return context.getString(R.string.forever);
    }

    /**
     * Every read and write goes through this one private-mode file, which is fetched from the
     * application on each call.
     */
    private static SharedPreferences getSharedPreferences() {
        return EdgeApplication.getInstance().getSharedPreferences("edgeConfig.prefs", Context.MODE_PRIVATE);
    }

    /**
     * Converts a message index to milliseconds over the same ranges as getDurationTextMsg: 30
     * gives 30000, 62 gives 120000 and 67 gives 1200000. Indexes of 70 or more return
     * DURATION_FOREVER instead of a time span, and the 1000L literal keeps each product in long.
     */
    public static long getDurationMsg(int index) {
        if (index <= 60) {
            return index * 1000L;
        }
        if (index <= 65) {
            return (index - 60) * 60 * 1000L;
        }
        if (index < 70) {
            return ((index - 65) * 10) * 60 * 1000L;
        }
        return DURATION_FOREVER;
    }

    /**
     * Converts a UI index to milliseconds over the same ranges as getDurationTextUi: 3 gives 3000,
     * 8 gives 20000, 13 gives 180000 and 21 gives 3600000. Indexes of 0 or less, or 22 or more,
     * return DURATION_FOREVER.
     */
    public static long getDurationUi(int index) {
        if (index <= 0) {
            return DURATION_FOREVER;
        }
        if (index <= 5) {
            return index * 1000L;
        }
        if (index <= 10) {
            return ((index - 4) * 5) * 1000L;
        }
        if (index == 11) {
            return 60 * 1000L;
        }
        if (index <= 15) {
            return (index - 10) * 60 * 1000L;
        }
        if (index <= 21) {
            return ((index - 15) * 10) * 60 * 1000L;
        }
        return DURATION_FOREVER;
    }
}
