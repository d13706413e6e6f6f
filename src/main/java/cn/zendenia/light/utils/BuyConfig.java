/*
 * Holds the purchase prompt settings and keeps one copy for the whole process. freshIfNeed fetches
 * a config from UpdateApi on a background thread. save caches that config in a static field and
 * writes every field to a private SharedPreferences file, and getCurrent rebuilds it from that
 * file the first time it is needed. getConfig is the read path: it returns the cached config only
 * while the clock lies inside its startTime to endTime window, and otherwise returns a lazily
 * built default. The url is passed to EdgeUtils whenever a config is saved or restored.
 */
package cn.zendenia.light.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.zendenia.light.EdgeApplication;
import cn.zendenia.light.api.UpdateApi;
import cn.zendenia.light.api.exception.ApiException;
import cn.zendenia.light.api.exception.HttpException;
import cn.zendenia.light.api.exception.InternalException;

import java.io.Serializable;

/**
 * 购买配置
 */
public class BuyConfig implements Serializable {
    /**
     * Name of the SharedPreferences file; save and getCurrent must use the same keys in it.
     */
    private static final String NAME = "bc.cc";
    private static final String DEFAULT_GROUP_CODE = "YOUR_QQ_GROUP_CODE";
    private static final String DEFAULT_GROUP_KEY = "YOUR_QQ_GROUP_KEY";
    /**
     * Static state shared by all callers with no locking. currentConfig is the active config,
     * defaultConfig is the lazily built fallback, and loaded records that the preferences have
     * already been read once.
     */
    private static BuyConfig currentConfig;
    private static BuyConfig defaultConfig;
    private static boolean loaded;

    private String url;
    /**
     * Epoch milliseconds. getConfig treats startTime..endTime, both ends inclusive, as the window
     * in which this config replaces the default.
     */
    private long startTime;
    private long endTime;
    private String price;
    private String tipTitle;
    private String tipText;
    private String qqGroupCode;
    private String qqGroupKey;
    private int popSeconds;
    private int freeCount;
    private int freeMinutes;


    /**
     * Starts a new thread on every call, which fetches and saves a config. Any failure, including
     * the checked API exceptions, is printed and dropped, so the cached config stays as it was.
     */
    public static void freshIfNeed() {
        new Thread() {
            @Override
            public void run() {
                try {
                    doRefresh();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }.start();
    }

    private static void doRefresh() throws InternalException, ApiException, HttpException {
        // A null result leaves both the cached config and the stored config untouched.
        BuyConfig config = new UpdateApi().loadConfig();
        if (config != null) {
            save(config);
        }
    }

    private static void save(BuyConfig config) {
        // The in-memory copy is replaced at once; the preference writes below are queued by apply
        // and reach disk asynchronously.
        currentConfig = config;
        SharedPreferences sp = EdgeApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("tipTitle", config.getTipTitle());
        editor.putString("tipText", config.getTipText());
        editor.putInt("freeMinutes", config.getFreeMinutes());
        editor.putInt("popSeconds", config.getPopSeconds());
        editor.putInt("freeCount", config.getFreeCount());
        editor.putLong("endTime", config.getEndTime());
        editor.putLong("startTime", config.getStartTime());
        editor.putString("price", config.getPrice());
        editor.putString("url", config.getUrl());
        EdgeUtils.setConfigUrl(config.getUrl());
        // Blank group fields get the placeholder constants before being stored. Since config is
        // now also currentConfig, the cached object sees the same replacement.
        if (StringUtils.isBlank(config.getQqGroupCode())) config.setQqGroupCode(DEFAULT_GROUP_CODE);
        if (StringUtils.isBlank(config.getQqGroupKey())) config.setQqGroupKey(DEFAULT_GROUP_KEY);
        editor.putString("qqGroupCode", config.getQqGroupCode());
        editor.putString("qqGroupKey", config.getQqGroupKey());
        editor.apply();
    }

    private static BuyConfig getCurrent() {
        // The preferences are read at most once per process. If nothing usable is stored, loaded
        // still becomes true and later calls return null until save sets a config.
        if (currentConfig == null && !loaded) {
            loaded = true;
            SharedPreferences sp = EdgeApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
            String value = sp.getString("tipTitle", null);
            // A blank or missing tipTitle means nothing was saved, so no config is rebuilt and
            // null is returned.
            if (StringUtils.isNotBlank(value)) {
                BuyConfig defaultConfig = getDefault();
                currentConfig = new BuyConfig();
                currentConfig.setTipTitle(value);
                currentConfig.setTipText(sp.getString("tipText", defaultConfig.getTipText()));
                // Missing numeric and text entries fall back to the default config's values.
                // Missing times fall back to the current clock, and a missing url becomes an empty
                // string.
                currentConfig.setFreeMinutes(sp.getInt("freeMinutes", defaultConfig.getFreeMinutes()));
                currentConfig.setPopSeconds(sp.getInt("popSeconds", defaultConfig.getPopSeconds()));
                currentConfig.setFreeCount(sp.getInt("freeCount", defaultConfig.getFreeCount()));
                currentConfig.setEndTime(sp.getLong("endTime", System.currentTimeMillis()));
                currentConfig.setStartTime(sp.getLong("startTime", System.currentTimeMillis()));
                currentConfig.setPrice(sp.getString("price", defaultConfig.getPrice()));
                currentConfig.setQqGroupCode(sp.getString("qqGroupCode", DEFAULT_GROUP_CODE));
                currentConfig.setQqGroupKey(sp.getString("qqGroupKey", DEFAULT_GROUP_KEY));
                currentConfig.setUrl(sp.getString("url", ""));
                EdgeUtils.setConfigUrl(currentConfig.getUrl());
            }
        }
        return currentConfig;
    }

    /**
     * Example: with startTime 1000 and endTime 2000, a clock of 1500 returns the saved config. A
     * clock of 2500, or no saved config at all, returns the default.
     */
    public static BuyConfig getConfig() {
        long currentTime = System.currentTimeMillis();
        BuyConfig config = getCurrent();
        if (config != null && config.startTime <= currentTime && config.endTime >= currentTime) {
            return config;
        }
        return getDefault();
    }

    private static BuyConfig getDefault() {
        // Built on first use and then cached. Its startTime and endTime stay 0 and its url stays
        // null, since none of them is set here.
        if (defaultConfig == null) {
            defaultConfig = new BuyConfig();
            defaultConfig.setQqGroupKey(DEFAULT_GROUP_KEY);
            defaultConfig.setQqGroupCode(DEFAULT_GROUP_CODE);
            defaultConfig.setFreeCount(8);
            defaultConfig.setFreeMinutes(5);
            defaultConfig.setPopSeconds(30);
            defaultConfig.setPrice("16.88");
            defaultConfig.setTipTitle("曲面闪光试用到期");
            defaultConfig.setTipText("尊敬的用户朋友们，免费体验时间已过期，如果您喜欢我们的软件，希望您支持一下我们的开发者，购买会员（￥16.88元)可以永久使用哦！\n感谢您对我们开发者的支持！");
        }
        return defaultConfig;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getQqGroupCode() {
        return qqGroupCode;
    }

    public void setQqGroupCode(String qqGroupCode) {
        this.qqGroupCode = qqGroupCode;
    }

    public String getQqGroupKey() {
        return qqGroupKey;
    }

    public void setQqGroupKey(String qqGroupKey) {
        this.qqGroupKey = qqGroupKey;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getTipTitle() {
        return tipTitle;
    }

    public void setTipTitle(String tipTitle) {
        this.tipTitle = tipTitle;
    }

    public String getTipText() {
        return tipText;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
    }

    public int getFreeCount() {
        return freeCount;
    }

    public void setFreeCount(int freeCount) {
        this.freeCount = freeCount;
    }

    public int getFreeMinutes() {
        return freeMinutes;
    }

    public void setFreeMinutes(int freeMinutes) {
        this.freeMinutes = freeMinutes;
    }

    public int getPopSeconds() {
        return popSeconds;
    }

    public void setPopSeconds(int popSeconds) {
        this.popSeconds = popSeconds;
    }
}
