package cn.zendenia.light.drawer2;

import cn.zendenia.light.data.draw.DrawInfo;
import cn.zendenia.light.frag2.config.DrawerConfigFragment;

/**
 * 边缘灯效创建对象
 */
public interface DrawerProvider {

    /**
     * 默认绘制配置
     * @return             配置信息
     */
    DrawInfo getDefaultDrawInfo();

    /**
     * 配置界面
     * @return                  配置界面
     */
    DrawerConfigFragment createConfigFragment();

    /**
     * 名称
     * @return        名称
     */
    String getName();

    /**
     * 预览按钮图标
     * @return       图标id
     */
    int getPreviewResId();

    /**
     * 速度拖动条进度转换
     * @return           进度转换实例
     */
    ProgressConverter getSpeedConverter();

    /**
     * 描边宽度拖动条进度转换
     * @return             进度转换实例
     */
    ProgressConverter getStrokeConverter();
}
