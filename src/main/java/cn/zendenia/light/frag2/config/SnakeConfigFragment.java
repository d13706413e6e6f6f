/*
 * Reuses the couple ratio page for a separate snake ratio: its own converter arguments, a default
 * of 0.1 and the key extraSnakeRatio keep it apart.
 */
package cn.zendenia.light.frag2.config;

import cn.zendenia.light.drawer2.DefaultProgressConverter;
import cn.zendenia.light.drawer2.ProgressConverter;

public class SnakeConfigFragment extends CoupleConfigFragment {

    @Override
    protected ProgressConverter createConverter() {
        return new DefaultProgressConverter(0.01f, 0.4f);
    }

    @Override
    protected float getDefaultValue() {
        return 0.1f;
    }

    @Override
    protected String getExtraKey() {
        return "extraSnakeRatio";
    }
}
