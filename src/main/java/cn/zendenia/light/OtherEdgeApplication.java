/*
 * Manifest Application whose only addition is a getInstance that casts the shared instance to this
 * type.
 */
package cn.zendenia.light;

/**
 * 清单中声明的 Application，与 EdgeApplication、LibApplication 是同一个实例。
 */
public class OtherEdgeApplication extends EdgeApplication {

    public static OtherEdgeApplication getInstance() {
        return (OtherEdgeApplication) LibApplication.getInstance();
    }
}
