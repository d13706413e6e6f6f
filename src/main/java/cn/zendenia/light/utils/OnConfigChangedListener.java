/*
 * Callback that receives the new DrawInfo when a configuration changes.
 */
package cn.zendenia.light.utils;

import cn.zendenia.light.data.draw.DrawInfo;

public interface OnConfigChangedListener {
    void onConfigChanged(DrawInfo drawInfo);
}
