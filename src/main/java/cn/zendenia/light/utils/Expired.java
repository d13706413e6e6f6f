package cn.zendenia.light.utils;

/**
 * 标记“已过期”提示视图：LightUtils 把实现它的顶部视图居中显示并允许触摸。
 */
public interface Expired {
}
