/*
 * Base for the light config pages: it holds the DrawInfo being edited, its extra info parsed into
 * a map, the speed and stroke converters and the change listener. updateDrawInfo must be called
 * before the page resumes, because onResume calls refreshStatus, which subclasses fill from these
 * fields. Edits go through updateExtraInfo, which re-serializes the whole map to JSON into
 * drawInfo, and notifyListener then passes drawInfo on.
 */
package cn.zendenia.light.frag2.config;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cn.zendenia.light.data.draw.DrawInfo;
import cn.zendenia.light.drawer2.ProgressConverter;
import cn.zendenia.light.utils.AODUtils;
import cn.zendenia.light.utils.OnConfigChangedListener;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

public abstract class DrawerConfigFragment extends Fragment {
    /**
     * 视图
     */
    protected View view;

    /**
     * 监听器
     */
    protected OnConfigChangedListener listener;

    /**
     * 绘制信息
     */
    protected DrawInfo drawInfo;

    /**
     * 绘制附加信息
     */
    protected Map<String, Object> extraInfo;

    /**
     * 进度转换器
     */
    protected ProgressConverter speedConverter, strokeConverter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned on later calls, so the layout is inflated once
        // per fragment instance even if onCreateView runs again.
        if (view == null) {
            view = inflater.inflate(getLayoutId(), null);
        }

        return view;
    }

    protected abstract int getLayoutId();

    /**
     * 更新DrawInfo
     */
    public void updateDrawInfo(OnConfigChangedListener listener, DrawInfo drawInfo,
                               ProgressConverter speedConverter, ProgressConverter strokeConverter) {
        // 变量
        this.listener = listener;
        this.drawInfo = drawInfo;
        this.speedConverter = speedConverter;
        this.strokeConverter = strokeConverter;

        // 解析附加信息
        extraInfo = AODUtils.parseMap(drawInfo.getExtraInfo());
    }

    /**
     * 刷新状态
     */
    protected abstract void refreshStatus();

    /**
     * 更新绘制额外信息
     */
    protected void updateExtraInfo(String key, Object value) {
        // Creates the map on first write when none was parsed; drawInfo must be set, since it
        // receives the serialized map.
        if (extraInfo == null) {
            extraInfo = new HashMap<>();
        }

        extraInfo.put(key, value);
        drawInfo.setExtraInfo(JSON.toJSONString(extraInfo));
    }

    protected float getExtraInfo(String key, float def) {
        return AODUtils.getExtraInfo(extraInfo, key, def);
    }

    protected int getExtraInfo(String key, int def) {
        return AODUtils.getExtraInfo(extraInfo, key, def);
    }

    protected Object getExtraInfo(String key, Object def) {
        return AODUtils.getExtraInfo(extraInfo, key, def);
    }

    /**
     * 通知相关界面，此项内容改变了
     */
    protected void notifyListener() {
        // Does nothing until updateDrawInfo has supplied both a listener and a DrawInfo.
        if (listener != null && drawInfo != null) {
            listener.onConfigChanged(drawInfo);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshStatus();
    }
}
