/*
 * Holds the incoming-call screen settings as one process-wide object, loaded from the private
 * preferences file callConfig.prefs when the class is first initialized and written back only when
 * save() is called. Setters change the shared instance in memory only, so code that edits it must
 * call save() for the change to survive a restart. CallConfigHelper reads the size, margin, colour
 * and button-style values from an instance to lay out the call view. copyCallViewConfig gives a
 * detached object holding just those appearance values.
 */
package cn.zendenia.light.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import cn.zendenia.light.EdgeApplication;
import cn.zendenia.light.R;
import cn.zendenia.light.data.draw.DrawInfo;
import cn.zendenia.light.drawer2.DrawerManager;

public class CallConfig {

    /**
     * Button style values: with 0, the default, CallConfigHelper puts the reject icon on the
     * reject view and the accept icon on the accept view. Any other value, including 1, swaps the
     * two icons.
     */
    public static final int BUTTON_STYLE_ACCEPT_BUTTON_LEFT = 1;

    public static final int BUTTON_STYLE_ACCEPT_BUTTON_RIGHT = 0;
    /**
     * The shared instance, assigned once by the static initializer before any caller can reach
     * getInstance.
     */
    private static CallConfig instance;

    private boolean torchEnabled;
    private boolean callEnabled;
    /**
     * Background kind; when it is 1, initInstance forces mediaUrl to a bundled android.resource
     * URI, while other values are stored and returned unchanged.
     */
    private int bgType;
    private String mediaUrl;
    /**
     * Drawing settings restored from JSON; when none is stored, the default from DrawerManager is
     * used.
     */
    private DrawInfo drawInfo;
    /**
     * Sizes and margins are plain numbers: CallConfigHelper passes margins and the avatar and
     * button sizes through AODUtils.dp2px, and uses the text sizes directly as DIP.
     */
    private int avatarSize;
    private int avatarMarginTop;
    private int nameSize;
    private int nameMarginTop;
    private int locateSize;
    private int locateMarginTop;
    private int phoneSize;
    private int phoneMarginTop;
    private int buttonSize;
    private int buttonMarginBottom;
    private int buttonMarginLeftRight;
    private int buttonStyle;
    /**
     * Colours are packed ARGB ints as used by android.graphics.Color and default to white.
     */
    private int nameColor;
    private int locateColor;
    private int phoneColor;
    /**
     * Persisted under the key videoFullScreen2, not videoFullScreen, in both initInstance and
     * save, so renaming either key would reset users to the default true.
     */
    private boolean videoFullScreen;
    private boolean playAudio;
    private int bgColor;

    /**
     * Copies only the avatar, text, button, videoFullScreen, playAudio and bgColor fields.
     * callEnabled, torchEnabled, bgType, mediaUrl and drawInfo keep Java defaults (false, 0,
     * null), so calling save() on the copy would write those defaults over the stored values.
     */
    public CallConfig copyCallViewConfig() {
        CallConfig copy = new CallConfig();
        copy.avatarSize = avatarSize;
        copy.avatarMarginTop = avatarMarginTop;
        copy.nameSize = nameSize;
        copy.nameMarginTop = nameMarginTop;
        copy.nameColor = nameColor;
        copy.locateSize = locateSize;
        copy.locateMarginTop = locateMarginTop;
        copy.locateColor = locateColor;
        copy.phoneSize = phoneSize;
        copy.phoneMarginTop = phoneMarginTop;
        copy.phoneColor = phoneColor;
        copy.buttonSize = buttonSize;
        copy.buttonMarginBottom = buttonMarginBottom;
        copy.buttonMarginLeftRight = buttonMarginLeftRight;
        copy.buttonStyle = buttonStyle;
        copy.videoFullScreen = videoFullScreen;
        copy.playAudio = playAudio;
        copy.bgColor = bgColor;
        return copy;
    }

    /**
     * Private, so the shared instance is built only by initInstance; copyCallViewConfig is the
     * other place that creates objects.
     */
    private CallConfig(){

    }
    static {
        // Runs on first use of the class, so the preferences read happens then and needs
        // EdgeApplication.getInstance() to already return the application.
        initInstance();
    }

    private static void initInstance(){
        instance = new CallConfig();
        // Each key below falls back to its default when absent, so a fresh install gets, for
        // example, callEnabled false, bgType 1 and buttonStyle 0.
        SharedPreferences sp = getSharedPreferences();
        instance.setCallEnabled(sp.getBoolean("callEnabled", false));
        instance.setBgType(sp.getInt("bgType", 1));
        // With the defaults, bgType 1 and mediaUrl "" fail the prefix test below, so mediaUrl
        // becomes the demo resource URI built from the package name and the R.raw.demo id.
        instance.setMediaUrl(sp.getString("mediaUrl", ""));
        // background type 1 always plays a bundled resource; fall back to the demo clip
        if(instance.getBgType() == 1 && !instance.getMediaUrl().startsWith("android.resource://")) {
            //noinspection SpellCheckingInspection
            instance.setMediaUrl("android.resource://" + EdgeApplication.getInstance().getPackageName() + "/" + R.raw.demo);
        }
        instance.setTorchEnabled(sp.getBoolean("torchEnabled", false));
        // When drawInfo is absent, the default DrawInfo is turned into JSON and parsed again, so
        // stored and default values both go through the same fromJson call.
        instance.setDrawInfo(DrawInfo.fromJson(sp.getString("drawInfo", DrawerManager.getDefaultDrawInfo().toJson())));

        instance.setAvatarSize(sp.getInt("avatarSize", 55));
        instance.setAvatarMarginTop(sp.getInt("avatarMarginTop", 38));
        instance.setNameSize(sp.getInt("nameSize", 24));
        instance.setNameMarginTop(sp.getInt("nameMarginTop", 17));
        instance.setNameColor(sp.getInt("nameColor", Color.WHITE));
        instance.setLocateSize(sp.getInt("locateSize", 18));
        instance.setLocateMarginTop(sp.getInt("locateMarginTop", 14));
        instance.setLocateColor(sp.getInt("locateColor", Color.WHITE));
        instance.setPhoneSize(sp.getInt("phoneSize", 14));
        instance.setPhoneMarginTop(sp.getInt("phoneMarginTop", 16));
        instance.setPhoneColor(sp.getInt("phoneColor", Color.WHITE));

        instance.setButtonMarginBottom(sp.getInt("buttonMarginBottom", 140));
        instance.setButtonMarginLeftRight(sp.getInt("buttonMarginLeftRight", 80));
        instance.setButtonSize(sp.getInt("buttonSize", 57));
        // The default is the accept-right style, value 0.
        instance.setButtonStyle(sp.getInt("buttonStyle", BUTTON_STYLE_ACCEPT_BUTTON_RIGHT));

        instance.setVideoFullScreen(sp.getBoolean("videoFullScreen2", true));
        instance.setPlayAudio(sp.getBoolean("playAudio", false));
        instance.setBgColor(sp.getInt("bgColor", Color.BLACK));
    }

    /**
     * Returns the same object to every caller, so an edit made through it is seen everywhere at
     * once but reaches storage only after save().
     */
    public static CallConfig getInstance(){
        return instance;
    }

    /**
     * Writes every field under the same keys initInstance reads. apply() updates the in-memory
     * preferences at once and writes the file in the background without reporting failure.
     */
    public void save(){
        SharedPreferences.Editor sp = getSharedPreferences().edit();
        sp.putBoolean("callEnabled", isCallEnabled());
        sp.putBoolean("torchEnabled", isTorchEnabled());
        sp.putInt("bgType", getBgType());
        sp.putString("mediaUrl", getMediaUrl());
        DrawInfo info = getDrawInfo();
        // A null drawInfo is skipped rather than written, so the previously stored JSON stays and
        // is loaded again on the next start.
        if(info != null){
            sp.putString("drawInfo", info.toJson());
        }
        sp.putInt("avatarSize", getAvatarSize());
        sp.putInt("avatarMarginTop", getAvatarMarginTop());
        sp.putInt("nameSize", getNameSize());
        sp.putInt("nameMarginTop", getNameMarginTop());
        sp.putInt("nameColor", getNameColor());
        sp.putInt("locateSize", getLocateSize());
        sp.putInt("locateMarginTop", getLocateMarginTop());
        sp.putInt("locateColor", getLocateColor());
        sp.putInt("phoneSize", getPhoneSize());
        sp.putInt("phoneMarginTop", getPhoneMarginTop());
        sp.putInt("phoneColor", getPhoneColor());
        sp.putInt("buttonMarginBottom", getButtonMarginBottom());
        sp.putInt("buttonMarginLeftRight", getButtonMarginLeftRight());
        sp.putInt("buttonSize", getButtonSize());
        sp.putInt("buttonStyle", getButtonStyle());
        sp.putBoolean("videoFullScreen2", isVideoFullScreen());
        sp.putBoolean("playAudio", isPlayAudio());
        sp.putInt("bgColor", getBgColor());
        sp.apply();
    }

    /**
     * Every load and save opens the same file, callConfig.prefs, in private mode through the
     * application object.
     */
    private static SharedPreferences getSharedPreferences(){
        return EdgeApplication.getInstance().getSharedPreferences("callConfig.prefs", Context.MODE_PRIVATE);
    }

    public boolean isTorchEnabled() {
        return torchEnabled;
    }

    public void setTorchEnabled(boolean torchEnabled) {
        this.torchEnabled = torchEnabled;
    }

    public boolean isCallEnabled() {
        return callEnabled;
    }

    public void setCallEnabled(boolean callEnabled) {
        this.callEnabled = callEnabled;
    }

    public int getBgType() {
        return bgType;
    }

    public void setBgType(int bgType) {
        this.bgType = bgType;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    /**
     * Setters, this one included, do not re-run the bgType 1 resource check; that check happens
     * only while loading.
     */
    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public DrawInfo getDrawInfo() {
        return drawInfo;
    }

    public void setDrawInfo(DrawInfo drawInfo) {
        this.drawInfo = drawInfo;
    }

    public int getAvatarSize() {
        return avatarSize;
    }

    public void setAvatarSize(int avatarSize) {
        this.avatarSize = avatarSize;
    }

    public int getAvatarMarginTop() {
        return avatarMarginTop;
    }

    public void setAvatarMarginTop(int avatarMarginTop) {
        this.avatarMarginTop = avatarMarginTop;
    }

    public int getNameSize() {
        return nameSize;
    }

    public void setNameSize(int nameSize) {
        this.nameSize = nameSize;
    }

    public int getNameMarginTop() {
        return nameMarginTop;
    }

    public void setNameMarginTop(int nameMarginTop) {
        this.nameMarginTop = nameMarginTop;
    }

    public int getLocateSize() {
        return locateSize;
    }

    public void setLocateSize(int locateSize) {
        this.locateSize = locateSize;
    }

    public int getLocateMarginTop() {
        return locateMarginTop;
    }

    public void setLocateMarginTop(int locateMarginTop) {
        this.locateMarginTop = locateMarginTop;
    }

    public int getPhoneSize() {
        return phoneSize;
    }

    public void setPhoneSize(int phoneSize) {
        this.phoneSize = phoneSize;
    }

    public int getPhoneMarginTop() {
        return phoneMarginTop;
    }

    public void setPhoneMarginTop(int phoneMarginTop) {
        this.phoneMarginTop = phoneMarginTop;
    }

    public int getButtonSize() {
        return buttonSize;
    }

    public void setButtonSize(int buttonSize) {
        this.buttonSize = buttonSize;
    }

    public int getButtonMarginBottom() {
        return buttonMarginBottom;
    }

    public void setButtonMarginBottom(int buttonMarginBottom) {
        this.buttonMarginBottom = buttonMarginBottom;
    }

    public int getButtonMarginLeftRight() {
        return buttonMarginLeftRight;
    }

    public void setButtonMarginLeftRight(int buttonMarginLeftRight) {
        this.buttonMarginLeftRight = buttonMarginLeftRight;
    }

    public int getButtonStyle() {
        return buttonStyle;
    }

    public void setButtonStyle(int buttonStyle) {
        this.buttonStyle = buttonStyle;
    }

    public int getNameColor() {
        return nameColor;
    }

    public void setNameColor(int nameColor) {
        this.nameColor = nameColor;
    }

    public int getLocateColor() {
        return locateColor;
    }

    public void setLocateColor(int locateColor) {
        this.locateColor = locateColor;
    }

    public int getPhoneColor() {
        return phoneColor;
    }

    public void setPhoneColor(int phoneColor) {
        this.phoneColor = phoneColor;
    }

    public boolean isVideoFullScreen() {
        return videoFullScreen;
    }

    public void setVideoFullScreen(boolean fullScreen) {
        this.videoFullScreen = fullScreen;
    }

    public boolean isPlayAudio() {
        return playAudio;
    }

    public void setPlayAudio(boolean playAudio) {
        this.playAudio = playAudio;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }
}
