/*
 * Config page with no controls: getLayoutId returns 0 and refreshStatus does nothing.
 */
package cn.zendenia.light.frag2.config;

/**
 * 相机彩虹配置
 */
public class ColorfulCameraConfigFragment extends DrawerConfigFragment {
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void refreshStatus() {

    }


}
