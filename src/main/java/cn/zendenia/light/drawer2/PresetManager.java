/*
 * Builds a fixed catalogue of lighting presets on first request and then serves that same list
 * from a static cache. Each Preset pairs a display name and a category key with a DrawInfo. Each
 * DrawInfo is made by a small helper per drawer style, and every helper ends in createDrawInfo.
 * That method stores the drawer's class name, the colors, the stroke width and the speed, plus an
 * optional map of extra settings serialized to JSON with fastjson. Stroke widths go through
 * AODUtils.dp2px, so they are device pixels.
 */
package cn.zendenia.light.drawer2;

import cn.zendenia.light.data.draw.DrawInfo;
import cn.zendenia.light.drawer2.edge.BreathAroundDrawer;
import cn.zendenia.light.drawer2.edge.BreathMotionDrawer;
import cn.zendenia.light.drawer2.edge.BreathSidesDrawer;
import cn.zendenia.light.drawer2.edge.LineSidesDrawer;
import cn.zendenia.light.drawer2.edge.RotateColorsDrawer;
import cn.zendenia.light.drawer2.edge.RunSegmentDrawer;
import cn.zendenia.light.utils.AODUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预设方案管理器
 */
public class PresetManager {

    /**
     * Holds a preset's name, one of the CATEGORY_ keys, and the DrawInfo that configures its
     * drawer. The constructor keeps the given references as they are, so the DrawInfo handed out
     * is the object built in createPresets.
     */
    public static class Preset {
        private final String name;
        private final String category;
        private final DrawInfo drawInfo;

        public Preset(String name, String category, DrawInfo drawInfo) {
            this.name = name;
            this.category = category;
            this.drawInfo = drawInfo;
        }

        public String getName() {
            return name;
        }

        public String getCategory() {
            return category;
        }

        public DrawInfo getDrawInfo() {
            return drawInfo;
        }
    }

    /**
     * Null until the first getPresets call, then keeps the built list for the life of the class.
     */
    private static List<Preset> presets;

    /**
     * The first call builds the list and later calls return that same instance, so every caller
     * shares it and a change made through one reference is seen by all.
     */
    public static List<Preset> getPresets() {
        if (presets == null) {
            presets = createPresets();
        }
        return presets;
    }

    /**
     * Category keys stored in each Preset; createPresets uses all five, with five presets each.
     */
    public static final String CATEGORY_NATURE = "nature";
    public static final String CATEGORY_COLORFUL = "colorful";
    public static final String CATEGORY_FESTIVAL = "festival";
    public static final String CATEGORY_SIMPLE = "simple";
    public static final String CATEGORY_GAME = "game";

    /**
     * Adds 25 presets in a fixed order, and callers see them in that order. Speeds are raw floats
     * except in run-segment presets, where a dp-converted value is passed as the speed.
     */
    private static List<Preset> createPresets() {
        List<Preset> list = new ArrayList<>();

        // ===== 大自然 (5个) =====
        list.add(new Preset("极光", CATEGORY_NATURE,
                createRotateColorful(
                        new int[]{0xFF00FF88, 0xFF00CCFF, 0xFF0066FF},
                        AODUtils.dp2px(6), 0.8f, 20)));
        // createRotateCouple puts extraType 2 and the last argument, 0.25, as extraCoupleRatio
        // into the extra JSON; 1.2 becomes the speed.
        list.add(new Preset("海洋", CATEGORY_NATURE,
                createRotateCouple(
                        new int[]{0xFF0077BE, 0xFF00CED1},
                        AODUtils.dp2px(5), 1.2f, 0.25f)));
        // Breath presets carry no extra JSON: the dp value is the stroke width, and the small
        // float (0.012 here) is stored unchanged as the speed.
        list.add(new Preset("日落", CATEGORY_NATURE,
                createBreathSides(
                        new int[]{0xFFFF6B35, 0xFFFF4500},
                        AODUtils.dp2px(40), 0.012f)));
        list.add(new Preset("樱花", CATEGORY_NATURE,
                createRotateCouple(
                        new int[]{0xFFFFB7C5, 0xFFFFFFFF},
                        AODUtils.dp2px(5), 0.8f, 0.18f)));
        list.add(new Preset("森林", CATEGORY_NATURE,
                createBreathAround(
                        new int[]{0xFF228B22, 0xFF32CD32, 0xFF006400},
                        AODUtils.dp2px(18), 0.015f)));

        // ===== 炫彩 (5个) =====
        list.add(new Preset("霓虹", CATEGORY_COLORFUL,
                createRotateColorful(
                        new int[]{0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00},
                        AODUtils.dp2px(5), 1.8f, 10)));
        // For run-segment presets the second dp value (20) becomes the DrawInfo speed in pixels,
        // and 0.15 is written to the extra JSON under the key ratio.
        list.add(new Preset("迪斯科", CATEGORY_COLORFUL,
                createRunSegment(
                        new int[]{0xFFFF0000, 0xFF00FF00, 0xFF0000FF},
                        AODUtils.dp2px(6), AODUtils.dp2px(20), 0.15f)));
        list.add(new Preset("彩虹桥", CATEGORY_COLORFUL,
                createRotateColorful(
                        new int[]{0xFFFF0000, 0xFFFF7F00, 0xFFFFFF00, 0xFF00FF00, 0xFF0000FF, 0xFF4B0082, 0xFF9400D3},
                        AODUtils.dp2px(6), 0.4f, 15)));
        list.add(new Preset("激光", CATEGORY_COLORFUL,
                createRunSegment(
                        new int[]{0xFFFF0000, 0xFF00FF00, 0xFF0000FF},
                        AODUtils.dp2px(3), AODUtils.dp2px(25), 0.08f)));
        list.add(new Preset("流星", CATEGORY_COLORFUL,
                createRunSegment(
                        new int[]{0xFFFFFFFF, 0xFFCCCCCC},
                        AODUtils.dp2px(4), AODUtils.dp2px(18), 0.1f)));

        // ===== 节日 (5个) =====
        list.add(new Preset("圣诞", CATEGORY_FESTIVAL,
                createRotateNormal(
                        new int[]{0xFFFF0000, 0xFF00FF00},
                        AODUtils.dp2px(5), 0.8f, 2)));
        list.add(new Preset("春节", CATEGORY_FESTIVAL,
                createRotateCouple(
                        new int[]{0xFFFF0000, 0xFFFFD700},
                        AODUtils.dp2px(6), 1.0f, 0.2f)));
        list.add(new Preset("万圣节", CATEGORY_FESTIVAL,
                createBreathMotion(
                        new int[]{0xFFFF8C00, 0xFF800080},
                        AODUtils.dp2px(25), 0.013f)));
        list.add(new Preset("情人节", CATEGORY_FESTIVAL,
                createBreathSides(
                        new int[]{0xFFFF69B4, 0xFFFF1493},
                        AODUtils.dp2px(35), 0.01f)));
        list.add(new Preset("国庆", CATEGORY_FESTIVAL,
                createRotateColorful(
                        new int[]{0xFFFF0000, 0xFFFFFF00},
                        AODUtils.dp2px(5), 1.0f, 15)));

        // ===== 简约 (5个) =====
        list.add(new Preset("纯白呼吸", CATEGORY_SIMPLE,
                createBreathSides(
                        new int[]{0xFFFFFFFF, 0xFFEEEEEE},
                        AODUtils.dp2px(30), 0.01f)));
        // The only line preset: 12 is the speed, and 3 is written as extraRepeat next to the fixed
        // extraDirection of 1.
        list.add(new Preset("冰蓝线条", CATEGORY_SIMPLE,
                createLineSides(
                        new int[]{0xFF87CEEB, 0xFF00BFFF},
                        AODUtils.dp2px(8), 12f, 3)));
        list.add(new Preset("金色流光", CATEGORY_SIMPLE,
                createRotateCouple(
                        new int[]{0xFFFFD700, 0xFFFFA500},
                        AODUtils.dp2px(5), 0.9f, 0.22f)));
        list.add(new Preset("薄荷绿", CATEGORY_SIMPLE,
                createBreathAround(
                        new int[]{0xFF98FB98, 0xFF00FA9A, 0xFF3CB371},
                        AODUtils.dp2px(20), 0.018f)));
        list.add(new Preset("暖阳橙", CATEGORY_SIMPLE,
                createBreathMotion(
                        new int[]{0xFFFFA07A, 0xFFFF7F50},
                        AODUtils.dp2px(22), 0.012f)));

        // ===== 游戏 (5个) =====
        list.add(new Preset("赛博朋克", CATEGORY_GAME,
                createRotateCouple(
                        new int[]{0xFF9B59B6, 0xFF00FFFF},
                        AODUtils.dp2px(5), 1.5f, 0.15f)));
        // createRotateNormal writes extraType 0 and the last argument, 1 here, as extraRepeat.
        list.add(new Preset("战争迷彩", CATEGORY_GAME,
                createRotateNormal(
                        new int[]{0xFF556B2F, 0xFF8B4513, 0xFF2E8B57},
                        AODUtils.dp2px(6), 0.6f, 1)));
        list.add(new Preset("太空", CATEGORY_GAME,
                createBreathAround(
                        new int[]{0xFF191970, 0xFF4B0082, 0xFF0000CD},
                        AODUtils.dp2px(25), 0.015f)));
        list.add(new Preset("火焰", CATEGORY_GAME,
                createRotateColorful(
                        new int[]{0xFFFF0000, 0xFFFF4500, 0xFFFFD700},
                        AODUtils.dp2px(6), 1.2f, 12)));
        // The only preset built with createRotateSnake, which writes extraType 3 and 0.18 as
        // extraSnakeRatio.
        list.add(new Preset("毒液", CATEGORY_GAME,
                createRotateSnake(
                        new int[]{0xFF00FF00, 0xFF00FF00},
                        AODUtils.dp2px(5), 2.0f, 0.18f)));

        return list;
    }

    // ===== DrawInfo 构建辅助方法 =====

    private static DrawInfo createRotateColorful(int[] colors, float strokeWidth, float speed, int repeat) {
        // Same drawer class as the other rotate helpers; only extraType 1 and the repeat count
        // differ, e.g. the seven-color preset passes 15 as extraRepeat.
        Map<String, Object> extra = toMap("extraType", 1, "extraRepeat", repeat);
        return createDrawInfo(RotateColorsDrawer.class, colors, strokeWidth, speed, extra);
    }

    /**
     * extraType 2 with the ratio stored as extraCoupleRatio.
     */
    private static DrawInfo createRotateCouple(int[] colors, float strokeWidth, float speed, float ratio) {
        Map<String, Object> extra = toMap("extraType", 2, "extraCoupleRatio", ratio);
        return createDrawInfo(RotateColorsDrawer.class, colors, strokeWidth, speed, extra);
    }

    /**
     * extraType 3 with the ratio stored as extraSnakeRatio.
     */
    private static DrawInfo createRotateSnake(int[] colors, float strokeWidth, float speed, float ratio) {
        Map<String, Object> extra = toMap("extraType", 3, "extraSnakeRatio", ratio);
        return createDrawInfo(RotateColorsDrawer.class, colors, strokeWidth, speed, extra);
    }

    /**
     * extraType 0 with the repeat count stored as extraRepeat.
     */
    private static DrawInfo createRotateNormal(int[] colors, float strokeWidth, float speed, int repeat) {
        Map<String, Object> extra = toMap("extraType", 0, "extraRepeat", repeat);
        return createDrawInfo(RotateColorsDrawer.class, colors, strokeWidth, speed, extra);
    }

    /**
     * RunSegmentDrawer gets a single extra key, ratio, and no extraType.
     */
    private static DrawInfo createRunSegment(int[] colors, float strokeWidth, float speed, float ratio) {
        Map<String, Object> extra = toMap("ratio", ratio);
        return createDrawInfo(RunSegmentDrawer.class, colors, strokeWidth, speed, extra);
    }

    /**
     * All three breath helpers pass a null map, so createDrawInfo never calls setExtraInfo for
     * them.
     */
    private static DrawInfo createBreathSides(int[] colors, float strokeWidth, float speed) {
        return createDrawInfo(BreathSidesDrawer.class, colors, strokeWidth, speed, null);
    }

    private static DrawInfo createBreathMotion(int[] colors, float strokeWidth, float speed) {
        return createDrawInfo(BreathMotionDrawer.class, colors, strokeWidth, speed, null);
    }

    private static DrawInfo createBreathAround(int[] colors, float strokeWidth, float speed) {
        return createDrawInfo(BreathAroundDrawer.class, colors, strokeWidth, speed, null);
    }

    /**
     * Builds its two-key map inline; every caller gets extraDirection 1, and count becomes
     * extraRepeat.
     */
    private static DrawInfo createLineSides(int[] colors, float strokeWidth, float speed, int count) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("extraRepeat", count);
        extra.put("extraDirection", 1);
        return createDrawInfo(LineSidesDrawer.class, colors, strokeWidth, speed, extra);
    }

    /**
     * Identifies the drawer by its fully qualified class name, so RotateColorsDrawer is stored as
     * cn.zendenia.light.drawer2.edge.RotateColorsDrawer.
     */
    private static DrawInfo createDrawInfo(Class<? extends Drawer> drawerClass,
                                           int[] colors, float strokeWidth, float speed,
                                           Map<String, Object> extraMap) {
        DrawInfo info = new DrawInfo(drawerClass.getName());
        info.setColors(colors);
        info.setStrokeWidth(strokeWidth);
        info.setSpeed(speed);
        if (extraMap != null) {
            // HashMap keeps no key order, so the key order in the JSON string can vary. The
            // numeric values, such as extraType 2 or a ratio of 0.25, are written as JSON numbers.
            info.setExtraInfo(JSON.toJSONString(extraMap));
        }
        return info;
    }

    /**
     * Puts both pairs into a new HashMap; if the two keys were equal, the second value would
     * replace the first.
     */
    private static Map<String, Object> toMap(String key1, Object val1, String key2, Object val2) {
        Map<String, Object> map = new HashMap<>();
        map.put(key1, val1);
        map.put(key2, val2);
        return map;
    }

    /**
     * Single-entry variant used where only one extra key is needed.
     */
    private static Map<String, Object> toMap(String key, Object val) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, val);
        return map;
    }

}
