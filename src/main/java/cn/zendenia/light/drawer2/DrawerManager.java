/*
 * Builds and holds a static, ordered registry of edge-light effect providers. Each provider pairs
 * a default DrawInfo (drawer class name, colors, stroke width, speed, optional JSON extras) with a
 * config fragment class, a preview icon and two slider converters. init must run before any
 * lookup, because the default, random, preview, VIP and name lookups all scan that list. A stored
 * DrawInfo is matched to its provider through isEquals. Drawers are created reflectively from the
 * stored class name through a public constructor taking DrawConfig. Free or VIP status depends
 * only on a provider's position in the list.
 */
package cn.zendenia.light.drawer2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Pair;

import cn.zendenia.light.R;
import cn.zendenia.light.data.draw.DrawConfig;
import cn.zendenia.light.data.draw.DrawInfo;
import cn.zendenia.light.drawer2.camera.ColorfulDrawer;
import cn.zendenia.light.drawer2.camera.SingleColorFadeDrawer;
import cn.zendenia.light.drawer2.camera.SingleColorRotateDrawer;
import cn.zendenia.light.drawer2.edge.AuroraDrawer;
import cn.zendenia.light.drawer2.edge.BreathAroundDrawer;
import cn.zendenia.light.drawer2.edge.BreathMotionDrawer;
import cn.zendenia.light.drawer2.edge.BreathSidesDrawer;
import cn.zendenia.light.drawer2.edge.LineSidesDrawer;
import cn.zendenia.light.drawer2.edge.MeteorDrawer;
import cn.zendenia.light.drawer2.edge.PulseDrawer;
import cn.zendenia.light.drawer2.edge.RotateColorsDrawer;
import cn.zendenia.light.drawer2.edge.RunSegmentDrawer;
import cn.zendenia.light.frag2.config.BaseConfigFragment;
import cn.zendenia.light.frag2.config.ColorfulEdgeConfigFragment;
import cn.zendenia.light.frag2.config.ColorsConfigFragment;
import cn.zendenia.light.frag2.config.ColorsRepeatConfigFragment;
import cn.zendenia.light.frag2.config.CoupleConfigFragment;
import cn.zendenia.light.frag2.config.LineSidesConfigFragment;
import cn.zendenia.light.frag2.config.RunSegmentConfigFragment;
import cn.zendenia.light.frag2.config.SnakeConfigFragment;
import cn.zendenia.light.utils.AODUtils;
import cn.zendenia.light.utils.AppLightUtils;
import cn.zendenia.light.utils.EdgeUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DrawerManager {
    /**
     * Supplied from outside through setVipChecker; this class only stores and returns it and never
     * calls its methods.
     */
    public interface VipChecker {
        boolean isVip();
        void showBuyDialog(Activity activity);
    }

    /**
     * Order is significant: index 0 supplies the default effect, and FREE_EFFECT_INDICES refers to
     * positions in this list. init appends to it and does not clear it first.
     */
    private static final List<DrawerProvider> drawerProviderList = new ArrayList<>();
    /**
     * Stays null until setVipChecker is called.
     */
    private static VipChecker vipChecker;

    /** 免费特效在 drawerProviderList 中的索引 */
    private static final Set<Integer> FREE_EFFECT_INDICES = new HashSet<>(Arrays.asList(0, 1, 3, 6, 7, 8));

    /**
     * Appends twelve providers in a fixed order (indices 0 to 11). When
     * EdgeUtils.isShowCameraLightSettings() is true it appends three camera effects at 12 to 14.
     * Names are read from the context's resources at call time. In each createDrawInfo call the
     * fourth argument is stroke width and the fifth is speed, given in the same units as that
     * provider's speed converter range.
     */
    public static void init(Context context) {
        // Index 0, the default effect. Its speed is in pixels, dp2px(10), which lies inside the
        // converter's dp2px(2) to dp2px(40) range. The extras carry a ratio value.
        drawerProviderList.add(DefaultDrawerProvider.Builder.newBuilder()
                .name(context.getResources().getString(R.string.flash_style_segments))
                .drawInfo(createDrawInfo(RunSegmentDrawer.class, new int[]{0xff00e2ff, 0xffc300ff}, AODUtils.dp2px(4), AODUtils.dp2px(10), toMap("ratio", 0.12066f)))
                .fragmentClass(RunSegmentConfigFragment.class)
                .resId(R.drawable.icon_preview_1)
                .speedConverter(new DefaultProgressConverter(AODUtils.dp2px(2.0f), AODUtils.dp2px(40.0f)))
                .strokeConverter(new DefaultProgressConverter(AODUtils.dp2px(1.0f), AODUtils.dp2px(20.0f)))
                .build());

        // Index 1, RotateColorsDrawer with extraType 1. getScreenConfigDrawInfo builds the same
        // class and extraType, so isEquals matches that screen config to this entry.
        drawerProviderList.add(DefaultDrawerProvider.Builder.newBuilder()
                .name(context.getResources().getString(R.string.flash_style_colorful))
                .drawInfo(createDrawInfo(RotateColorsDrawer.class, new int[]{0xffff0000}, AODUtils.dp2px(4), 0.652f, toMap("extraType", 1, "extraRepeat", 20)))
                .fragmentClass(ColorfulEdgeConfigFragment.class)
                .resId(R.drawable.icon_preview_4)
                .speedConverter(new DefaultProgressConverter(0.1f, 2.5f))
                .strokeConverter(new DefaultProgressConverter(AODUtils.dp2px(1.0f), AODUtils.dp2px(20.0f)))
                .build());

        // Index 2. Indices 1, 2, 4 and 5 share RotateColorsDrawer and isEquals tells them apart
        // only by extraType (1, 2, 3, 0). A new RotateColorsDrawer entry therefore needs an unused
        // extraType, or lookups will stop at the earlier entry.
        drawerProviderList.add(DefaultDrawerProvider.Builder.newBuilder()
                .name(context.getResources().getString(R.string.flash_style_fluid))
                .drawInfo(createDrawInfo(RotateColorsDrawer.class, new int[]{0xfffffa00, 0xffff7400}, AODUtils.dp2px(4), 1,toMap("extraType", 2, "extraCoupleRatio", 0.2024f)))
                .fragmentClass(CoupleConfigFragment.class)
                .resId(R.drawable.icon_preview_9)
                .speedConverter(new DefaultProgressConverter(0.2f, 3.5f))
                .strokeConverter(new DefaultProgressConverter(AODUtils.dp2px(1.0f), AODUtils.dp2px(20.0f)))
                .build());

        // Index 3. Its colors come from the shared colorful palette. Speed 15 lies inside the 10
        // to 45 converter range, and its stroke converter reaches dp2px(30) rather than 20.
        drawerProviderList.add(DefaultDrawerProvider.Builder.newBuilder()
                .name(context.getResources().getString(R.string.flash_style_line_sides))
                .drawInfo(createDrawInfo(LineSidesDrawer.class, AppLightUtils.getColorfulColors(), AODUtils.dp2px(10), 15.0f, toMap("extraRepeat", 4, "extraDirection", 1)))
                .fragmentClass(LineSidesConfigFragment.class)
                .resId(R.drawable.icon_preview_12)
                .speedConverter(new DefaultProgressConverter(10.0f, 45.0f))
                .strokeConverter(new DefaultProgressConverter(AODUtils.dp2px(1.0f), AODUtils.dp2px(30.0f)))
                .build());

        // Index 4, RotateColorsDrawer with extraType 3 and a snake ratio extra.
        drawerProviderList.add(DefaultDrawerProvider.Builder.newBuilder()
                .name(context.getResources().getString(R.string.flash_style_snake))
                .drawInfo(createDrawInfo(RotateColorsDrawer.class, new int[]{0xff00ff00, 0xff00ff00}, AODUtils.dp2px(4), 1.982f, toMap("extraType", 3, "extraSnakeRatio", 0.1816f)))
                .fragmentClass(SnakeConfigFragment.class)
                .resId(R.drawable.icon_preview_10)
                .speedConverter(new DefaultProgressConverter(0.2f, 3.5f))
                .strokeConverter(new DefaultProgressConverter(AODUtils.dp2px(1.0f), AODUtils.dp2px(20.0f)))
                .build());

        // Index 5, RotateColorsDrawer with extraType 0, five colors and extraRepeat 1.
        drawerProviderList.add(DefaultDrawerProvider.Builder.newBuilder()
                .name(context.getResources().getString(R.string.flash_style_multi_color))
                .drawInfo(createDrawInfo(RotateColorsDrawer.class, new int[]{0xFFFF0000, 0xFFFF00FF, 0xFFFFFF00, 0xFF00FF00, 0xFF0000FF}, AODUtils.dp2px(4), 1, toMap("extraType", 0,
                        "extraRepeat", 1)))
                .fragmentClass(ColorsRepeatConfigFragment.class)
                .resId(R.drawable.icon_preview_11)
                .speedConverter(new DefaultProgressConverter(0.1f, 2.5f))
                .strokeConverter(new DefaultProgressConverter(AODUtils.dp2px(1.0f), AODUtils.dp2px(20.0f)))
                .build());

        // Index 6, a free effect. Its default stroke is dp2px(44), inside a wider dp2px(10) to
        // dp2px(100) stroke range, and speed 0.014749999 lies inside 0.005 to 0.08.
        drawerProviderList.add(DefaultDrawerProvider.Builder.newBuilder()
                .name(context.getResources().getString(R.string.flash_style_breath_side))
                .drawInfo(createDrawInfo(BreathSidesDrawer.class, new int[]{0xff31fa01, 0xff00f4ff}, AODUtils.dp2px(44), 0.014749999f))
                .fragmentClass(ColorsConfigFragment.class)
                .resId(R.drawable.icon_preview_2)
                .speedConverter(new DefaultProgressConverter(0.005f, 0.08f))
                .strokeConverter(new DefaultProgressConverter(AODUtils.dp2px(10.0f), AODUtils.dp2px(100.0f)))
                .build());

        // Index 7, a free effect; default speed 0.011 lies inside the 0.005 to 0.08 converter
        // range.
        drawerProviderList.add(DefaultDrawerProvider.Builder.newBuilder()
                .name(context.getResources().getString(R.string.flash_style_breath_motion))
                .drawInfo(createDrawInfo(BreathMotionDrawer.class, new int[]{0xffffff00, 0xffc700ff}, AODUtils.dp2px(20), 0.011f))
                .fragmentClass(ColorsConfigFragment.class)
                .resId(R.drawable.icon_preview_5)
                .speedConverter(new DefaultProgressConverter(0.005f, 0.08f))
                .strokeConverter(new DefaultProgressConverter(AODUtils.dp2px(5.0f), AODUtils.dp2px(50.0f)))
                .build());

        // Index 8, the last free index, with three default colors.
        drawerProviderList.add(DefaultDrawerProvider.Builder.newBuilder()
                .name(context.getResources().getString(R.string.flash_style_breath_around))
                .drawInfo(createDrawInfo(BreathAroundDrawer.class, new int[]{0xff00d8ff, 0xff1000ff, 0xff00ffcc}, AODUtils.dp2px(20), 0.02f))
                .fragmentClass(ColorsConfigFragment.class)
                .resId(R.drawable.icon_preview_3)
                .speedConverter(new DefaultProgressConverter(0.005f, 0.1f))
                .strokeConverter(new DefaultProgressConverter(AODUtils.dp2px(5.0f), AODUtils.dp2px(50.0f)))
                .build());

        // Index 9. It reuses icon_preview_1 from index 0, but getPreviewResId matches by drawer
        // class, so each effect still resolves to its own entry. Speed is in pixels, dp2px(6).
        drawerProviderList.add(DefaultDrawerProvider.Builder.newBuilder()
                .name(context.getResources().getString(R.string.flash_style_meteor))
                .drawInfo(createDrawInfo(MeteorDrawer.class, new int[]{0xfffffa00}, AODUtils.dp2px(4), AODUtils.dp2px(6)))
                .fragmentClass(ColorsConfigFragment.class)
                .resId(R.drawable.icon_preview_1)
                .speedConverter(new DefaultProgressConverter(AODUtils.dp2px(2.0f), AODUtils.dp2px(30.0f)))
                .strokeConverter(new DefaultProgressConverter(AODUtils.dp2px(1.0f), AODUtils.dp2px(20.0f)))
                .build());

        // Index 10, reusing icon_preview_4 from index 1.
        drawerProviderList.add(DefaultDrawerProvider.Builder.newBuilder()
                .name(context.getResources().getString(R.string.flash_style_aurora))
                .drawInfo(createDrawInfo(AuroraDrawer.class, new int[]{0xFF00FF00, 0xFF0000FF, 0xFFFF00FF}, AODUtils.dp2px(4), 0.5f))
                .fragmentClass(ColorsConfigFragment.class)
                .resId(R.drawable.icon_preview_4)
                .speedConverter(new DefaultProgressConverter(0.1f, 2.0f))
                .strokeConverter(new DefaultProgressConverter(AODUtils.dp2px(1.0f), AODUtils.dp2px(20.0f)))
                .build());

        // Index 11. Its speed range 0.005 to 0.06 is narrower than the breath effects' range.
        drawerProviderList.add(DefaultDrawerProvider.Builder.newBuilder()
                .name(context.getResources().getString(R.string.flash_style_pulse))
                .drawInfo(createDrawInfo(PulseDrawer.class, new int[]{0xFF00FFFF, 0xFFFF0000}, AODUtils.dp2px(4), 0.015f))
                .fragmentClass(ColorsConfigFragment.class)
                .resId(R.drawable.icon_preview_3)
                .speedConverter(new DefaultProgressConverter(0.005f, 0.06f))
                .strokeConverter(new DefaultProgressConverter(AODUtils.dp2px(1.0f), AODUtils.dp2px(20.0f)))
                .build());

        // 摄像头灯效
        if (EdgeUtils.isShowCameraLightSettings()) {
            // Camera entries occupy indices 12 to 14 only when the flag is set. None of them is in
            // FREE_EFFECT_INDICES, so all three report as VIP.
            drawerProviderList.add(DefaultDrawerProvider.Builder.newBuilder()
                    .name(context.getResources().getString(R.string.flash_style_breath_camera))
                    .drawInfo(createDrawInfo(SingleColorFadeDrawer.class, new int[]{0xFFFF0000, 0xFF00FF00, 0xFF0000FF}, AODUtils.dp2px(4), 0.02f))
                    .fragmentClass(ColorsConfigFragment.class)
                    .resId(R.drawable.icon_preview_6)
                    .speedConverter(new DefaultProgressConverter(0.005f, 0.1f))
                    .strokeConverter(new DefaultProgressConverter(AODUtils.dp2px(1.0f), AODUtils.dp2px(20.0f)))
                    .build());

            drawerProviderList.add(DefaultDrawerProvider.Builder.newBuilder()
                    .name(context.getResources().getString(R.string.flash_style_camera_motion))
                    .drawInfo(createDrawInfo(SingleColorRotateDrawer.class, new int[]{0xff00ff00}, AODUtils.dp2px(2), AODUtils.dp2px(2)))
                    .fragmentClass(ColorsConfigFragment.class)
                    .resId(R.drawable.icon_preview_8)
                    .speedConverter(new DefaultProgressConverter(AODUtils.dp2px(0.5f), AODUtils.dp2px(6.0f)))
                    .strokeConverter(new DefaultProgressConverter(AODUtils.dp2px(1.0f), AODUtils.dp2px(20.0f)))
                    .build());

            // Uses BaseConfigFragment instead of a colors-specific config fragment.
            drawerProviderList.add(DefaultDrawerProvider.Builder.newBuilder()
                    .name(context.getResources().getString(R.string.flash_style_camera_colorful))
                    .drawInfo(createDrawInfo(ColorfulDrawer.class, new int[]{0xff00ff00}, AODUtils.dp2px(3), AODUtils.dp2px(3)))
                    .fragmentClass(BaseConfigFragment.class)
                    .resId(R.drawable.icon_preview_7)
                    .speedConverter(new DefaultProgressConverter(AODUtils.dp2px(1.0f), AODUtils.dp2px(15.0f)))
                    .strokeConverter(new DefaultProgressConverter(AODUtils.dp2px(1.0f), AODUtils.dp2px(20.0f)))
                    .build());
        }
    }

    /**
     * Delegates to AODUtils.getRepeatTimes with count and the shared colorful palette.
     */
    public static int[] getColorful(int count) {
        return AODUtils.getRepeatTimes(count, AppLightUtils.getColorfulColors());
    }

    /**
     * Builds a new DrawInfo on every call: the same drawer and extras as index 1, but with speed 1
     * instead of 0.652.
     */
    public static DrawInfo getScreenConfigDrawInfo() {
        return createDrawInfo(RotateColorsDrawer.class, new int[]{0xffff0000}, AODUtils.dp2px(4), 1, toMap("extraType", 1, "extraRepeat", 20));
    }

    /**
     * The list field is final and always initialised, so in practice this returns null only while
     * the list is empty, for example before init.
     */
    public static DrawInfo getDefaultDrawInfo() {
        if (drawerProviderList == null || drawerProviderList.isEmpty()) {
            return null;
        }
        return drawerProviderList.get(0).getDefaultDrawInfo();
    }

    /**
     * Math.random() lies in [0, 1), so the truncated product is 0 to size-1. For example, size 12
     * and random 0.99 give 11.88, which becomes index 11. Returns the provider's display name
     * together with its default DrawInfo.
     */
    public static Pair<String, DrawInfo> createRandomDrawInfo() {
        if (drawerProviderList == null || drawerProviderList.isEmpty()) {
            return null;
        }
        int index = (int) (drawerProviderList.size() * Math.random());
        DrawerProvider provider = drawerProviderList.get(index);
        return Pair.create(provider.getName(), provider.getDefaultDrawInfo());
    }

    /**
     * Compares only the drawer class name, plus extraType for RotateColorsDrawer. Colors, stroke
     * width, speed and other extras are ignored, so a user-edited DrawInfo still maps back to its
     * provider. A null on either side yields false, even when both are null.
     */
    public static boolean isEquals(DrawInfo drawInfo, DrawInfo drawInfo2) {
        if (drawInfo == null || drawInfo2 == null) {
            return false;
        }

        if (!drawInfo.getDrawerClass().equals(drawInfo2.getDrawerClass())) {
            return false;
        }

        if (RotateColorsDrawer.class.getName().equals(drawInfo.getDrawerClass())) {
            // extraType is read through a DrawConfig built from each DrawInfo. Both sides are read
            // with 0 as the default argument.
            DrawConfig drawConfig = DrawConfig.create(drawInfo);
            DrawConfig drawConfig2 = DrawConfig.create(drawInfo2);

            return drawConfig.getExtraInfo("extraType", 0) == drawConfig2.getExtraInfo("extraType", 0);
        }

        return true;
    }

    /**
     * Builds a live drawer for index 0's default. getConstructor finds only a public constructor
     * taking DrawConfig. Rotation is disabled before init runs. Any Throwable, including a missing
     * class or a constructor failure, is printed and turned into a null return.
     */
    public static Drawer createDefaultDrawer() {
        DrawInfo drawInfo = getDefaultDrawInfo();
        if (drawInfo == null) {
            return null;
        }

        String name = drawInfo.getDrawerClass();

        try {

            Drawer drawer = (Drawer) Class.forName(name).getConstructor(DrawConfig.class).newInstance(DrawConfig.create(drawInfo));
            drawer.setDisableRotate(true);
            drawer.init();
            return drawer;

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the icon of the first provider whose default matches by isEquals. Returns 0 for a
     * null input or when nothing matches, so callers must handle 0 as "no icon".
     */
    public static int getPreviewResId(DrawInfo drawInfo) {

        if (drawInfo == null) {
            return 0;
        }

        for (DrawerProvider drawerProvider : drawerProviderList) {
            if (isEquals(drawerProvider.getDefaultDrawInfo(), drawInfo)) {
                return drawerProvider.getPreviewResId();
            }
        }

        return 0;
    }

    public static void setVipChecker(VipChecker checker) {
        vipChecker = checker;
    }

    public static VipChecker getVipChecker() {
        return vipChecker;
    }

    /**
     * Decided purely by list position. For example, index 2 returns true and index 3 returns
     * false. Any index outside {0, 1, 3, 6, 7, 8}, including the camera indices 12 to 14 and
     * negative values, counts as VIP.
     */
    public static boolean isVipEffect(int index) {
        return !FREE_EFFECT_INDICES.contains(index);
    }

    /**
     * Uses the position of the first provider that matches by isEquals. A null drawInfo, or one
     * that matches no provider, falls through and counts as VIP.
     */
    public static boolean isVipEffect(DrawInfo drawInfo) {
        for (int i = 0; i < drawerProviderList.size(); i++) {
            DrawerProvider provider = drawerProviderList.get(i);
            if (isEquals(provider.getDefaultDrawInfo(), drawInfo)) {
                return isVipEffect(i);
            }
        }
        return true; // 找不到视为VIP
    }

    /**
     * Returns the live registry itself, so changes made by callers alter the order that VIP and
     * default lookups depend on.
     */
    public static List<DrawerProvider> getDrawerProviderList() {
        return drawerProviderList;
    }

    /**
     * 根据 drawerClass 全路径获取特效名称
     */
    public static String getEffectNameByClass(String drawerClass) {
        // Null or empty input returns an empty string. Matching compares class names only, so any
        // RotateColorsDrawer DrawInfo yields index 1's name, whatever its extraType.
        if (drawerClass == null || drawerClass.isEmpty()) return "";
        for (DrawerProvider provider : drawerProviderList) {
            DrawInfo drawInfo = provider.getDefaultDrawInfo();
            if (drawInfo != null && drawerClass.equals(drawInfo.getDrawerClass())) {
                return provider.getName();
            }
        }
        return "";
    }

    /**
     * holdRotate is passed to setDisableRotate before init. drawInfo must be non-null, because
     * getDrawerClass runs before the try block. Reflection or constructor failures return null.
     */
    public static Drawer createDrawer(DrawInfo drawInfo, boolean holdRotate) {

        String name = drawInfo.getDrawerClass();

        try {

            Drawer drawer = (Drawer) Class.forName(name).getConstructor(DrawConfig.class).newInstance(DrawConfig.create(drawInfo));
            drawer.setDisableRotate(holdRotate);
            drawer.init();
            return drawer;

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Passes width and height into DrawConfig.create. Unlike the other factories, it neither sets
     * rotation nor calls init, so the caller receives a drawer without those steps. Failures
     * return null.
     */
    public static Drawer createDrawer(DrawInfo info, int width, int height) {

        String name = info.getDrawerClass();

        try {
            return (Drawer) Class.forName(name).getConstructor(DrawConfig.class).newInstance(DrawConfig.create(info, width, height));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Leaves extraInfo unset, for drawers that need no extras.
     */
    private static DrawInfo createDrawInfo(Class<? extends Drawer> drawerClass, int[] colors, float strokeWidth, float speed) {
        return createDrawInfo(drawerClass, colors, strokeWidth, speed, null);
    }

    /**
     * The drawer is stored by fully qualified class name so that it can later be loaded with
     * Class.forName. Extras are serialised to a JSON string with fastjson. A null map leaves
     * extraInfo untouched.
     */
    private static DrawInfo createDrawInfo(Class<? extends Drawer> drawerClass, int[] colors, float strokeWidth, float speed, Map<String, Object> map) {
        DrawInfo drawInfo = new DrawInfo(drawerClass.getName());
        drawInfo.setColors(colors);
        drawInfo.setStrokeWidth(strokeWidth);
        drawInfo.setSpeed(speed);

        if (map != null) {
            drawInfo.setExtraInfo(JSON.toJSONString(map));
        }

        return drawInfo;
    }

    /**
     * Builds a one-entry mutable HashMap for createDrawInfo extras.
     */
    public static Map<String, Object> toMap(String k, Object v) {
        Map<String, Object> map = new HashMap<>();
        map.put(k, v);
        return map;
    }

    /**
     * If k2 equals k, the second value overwrites the first, leaving a single entry.
     */
    public static Map<String, Object> toMap(String k, Object v, String k2, Object v2) {
        Map<String, Object> map = new HashMap<>();
        map.put(k, v);
        map.put(k2, v2);
        return map;
    }

    /**
     * When the lengths already match, returns the same array object. A longer input yields a
     * random contiguous window of count colors. A shorter input is copied to the front and the
     * rest is padded with Color.RED; for example, {A, B} with count 4 gives {A, B, RED, RED}. A
     * negative count fails at the array allocation.
     */
    private static int[] getColorsWithCount(int[] colors, int count) {
        if (colors.length == count) {
            return colors;
        }

        int[] result = new int[count];

        if (colors.length > count) {

            int start;
            // Draws start values until start is at most length - count, so the window fits. For
            // example, length 5 and count 3 allow start values 0 to 2, and arraycopy then takes
            // colors[start] through colors[start + 2].
            do {
                start = (int) (colors.length * Math.random());
            } while (start >= colors.length - count + 1);

            System.arraycopy(colors, start, result, 0, count);

        } else {

            Arrays.fill(result, Color.RED);
            System.arraycopy(colors, 0, result, 0, colors.length);
        }

        return result;
    }
}
