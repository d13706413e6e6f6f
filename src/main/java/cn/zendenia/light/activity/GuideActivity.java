/*
 * Walks the user through three pages in a ViewPager: scenes to switch on, one lighting effect, and
 * three permissions. Every page view is built in code when the activity is created. Selections
 * live in activity fields; click listeners flip them, and they are read only when Next is pressed
 * on the last page. That path writes the choices to EdgeConfig and CallConfig, then marks the
 * guide done, while Skip only marks it done. Permission rows are rechecked on every onResume, so
 * granting a permission in system settings updates its row on return.
 */
package cn.zendenia.light.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import cn.zendenia.light.R;
import cn.zendenia.light.data.CallConfig;
import cn.zendenia.light.data.EdgeConfig;
import cn.zendenia.light.drawer2.DrawerManager;
import cn.zendenia.light.drawer2.DrawerProvider;
import cn.zendenia.light.permission.EdgePermission;
import cn.zendenia.light.permission.PermissionChecker;
import cn.zendenia.light.utils.EdgeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 *
 * 功能：
 * - 3 页引导：选择场景 + 选择效果 + 权限授权
 * - 跳过/完成时标记引导已完成
 */
public class GuideActivity extends FragmentActivity {

    private ViewPager viewPager;
    private TextView btnSkip;
    private TextView btnNext;
    /**
     * One indicator per page, indexed by page position; updateIndicator assumes its length matches
     * the three pages built in initViews.
     */
    private View[] dots;

    // 权限相关
    private LinearLayout permissionContainer;
    /**
     * Filled while page 3 is built, one holder per permission row; it stays null until then, and
     * refreshPermissionStatus checks for that.
     */
    private List<PermissionViewHolder> permissionHolders;

    /**
     * Keeps a row's status label together with the permission it reports, so
     * refreshPermissionStatus can recheck each row without searching the view tree; the refresh
     * reads only statusView and permission.
     */
    private static class PermissionViewHolder {
        TextView statusView;
        EdgePermission permission;
        View lineView;
    }

    // 选择的配置
    private boolean sceneNotify = true;
    /**
     * Scene flags start as notify on, call and music off; each scene card reads its flag once when
     * drawn and flips it on click, and applySettings reads all three at the end.
     */
    private boolean sceneCall = false;
    private boolean sceneMusic = false;
    /**
     * Position in DrawerManager's provider list; only cards 0 to showCount-1 can set it, so it
     * stays below min(4, list size).
     */
    private int selectedEffectIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initViews();
    }

    /**
     * Builds all three pages up front, so every selection view exists before the user swipes; the
     * order pages are added fixes the positions that updateButtons and the dots rely on.
     */
    private void initViews() {
        viewPager = findViewById(R.id.guide_viewpager);
        btnSkip = findViewById(R.id.btn_skip);
        btnNext = findViewById(R.id.btn_next);
        dots = new View[]{
                findViewById(R.id.dot_0),
                findViewById(R.id.dot_1),
                findViewById(R.id.dot_2)
        };

        // 3 页
        List<View> pages = new ArrayList<>();
        pages.add(createScenePage());
        pages.add(createEffectPage());
        pages.add(createPermissionPage());

        GuidePageAdapter adapter = new GuidePageAdapter(pages);
        viewPager.setAdapter(adapter);
        // Swipes and the Next button both change the page through this listener, which keeps the
        // dots and the Next label in step.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
                updateButtons(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip only records the guide as done; the chosen scenes and effect are not
                // applied.
                finishGuide();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = viewPager.getCurrentItem();
                // Before the last page Next just advances; on the last page (index 2 of three) it
                // writes the choices first and then marks the guide done, so applySettings always
                // runs before finish.
                if (current < pages.size() - 1) {
                    viewPager.setCurrentItem(current + 1);
                } else {
                    // 最后一页：应用配置并完成
                    applySettings();
                    finishGuide();
                }
            }
        });

        // 初始指示器
        updateIndicator(0);
        // Sets the starting state for page 0 directly rather than waiting on a page change.
        updateButtons(0);
    }

    private void updateIndicator(int selected) {
        // Exactly one dot gets the selected drawable; for example selected=1 gives normal,
        // selected, normal.
        for (int i = 0; i < dots.length; i++) {
            dots[i].setBackgroundResource(i == selected
                    ? R.drawable.guide_dot_selected
                    : R.drawable.guide_dot_normal);
        }
    }

    private void updateButtons(int position) {
        // Position 2 is hard-wired as the last page, matching the three pages built in initViews;
        // adding a page means changing this number and the dots array.
        if (position == 2) {
            btnNext.setText(R.string.guide_done);
        } else {
            btnNext.setText(R.string.guide_next);
        }
    }

    // ========== 第 1 页：选择场景 ==========

    private View createScenePage() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent; the same item layout serves all three pages, which differ only
        // in icon, texts and the views added to guide_content.
        View page = inflater.inflate(R.layout.item_guide_page, null);

        ImageView icon = page.findViewById(R.id.guide_icon);
        icon.setImageResource(R.drawable.icon_preview_1);
        TextView title = page.findViewById(R.id.guide_title);
        title.setText(R.string.guide_title_scene);
        TextView desc = page.findViewById(R.id.guide_desc);
        desc.setText(R.string.guide_desc_scene);

        LinearLayout container = page.findViewById(R.id.guide_content);

        // 场景 1: 通知闪烁
        View card1 = createSceneCard(container, R.string.scheme_notify_master,
                R.string.scheme_notify_master_desc, sceneNotify);
        // Each listener flips its own field and redraws only the clicked card; the cards are
        // independent, so any mix of scenes, including none, can be chosen.
        card1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sceneNotify = !sceneNotify;
                updateCardSelected(v, sceneNotify);
            }
        });

        // 场景 2: 来电闪光
        View card2 = createSceneCard(container, R.string.scheme_call_flash,
                R.string.scheme_call_flash_desc, sceneCall);
        card2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sceneCall = !sceneCall;
                updateCardSelected(v, sceneCall);
            }
        });

        // 场景 3: 音乐律动
        View card3 = createSceneCard(container, R.string.scheme_music_party,
                R.string.scheme_music_party_desc, sceneMusic);
        card3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sceneMusic = !sceneMusic;
                updateCardSelected(v, sceneMusic);
            }
        });

        return page;
    }

    /**
     * Builds a vertical card of title and description, adds it to parent itself, and returns it so
     * the caller can attach a click listener. The selected argument decides the starting
     * background and whether a tagged check mark is added.
     */
    private View createSceneCard(LinearLayout parent, int titleRes, int descRes, boolean selected) {
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(selected ? R.drawable.bg_guide_card_selected : R.drawable.bg_guide_card);
        int p = dp2px(14);
        card.setPadding(p, p, p, p);

        LinearLayout.LayoutParams cardLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardLp.bottomMargin = dp2px(10);
        card.setLayoutParams(cardLp);

        TextView titleView = new TextView(this);
        titleView.setText(titleRes);
        titleView.setTextColor(getResources().getColor(R.color.text_primary));
        titleView.setTextSize(15);
        card.addView(titleView);

        TextView descView = new TextView(this);
        descView.setText(descRes);
        descView.setTextColor(getResources().getColor(R.color.text_hint));
        descView.setTextSize(12);
        LinearLayout.LayoutParams descLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        descLp.topMargin = dp2px(4);
        descView.setLayoutParams(descLp);
        card.addView(descView);

        // 选中标记
        if (selected) {
            TextView check = new TextView(this);
            check.setText("✓");
            check.setTextColor(getResources().getColor(R.color.accent_cyan));
            check.setTextSize(14);
            LinearLayout.LayoutParams checkLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            checkLp.topMargin = dp2px(4);
            check.setLayoutParams(checkLp);
            // The tag lets updateCardSelected find this mark later; both methods must use the same
            // tag string.
            check.setTag("check_mark");
            card.addView(check);
        }

        parent.addView(card);
        return card;
    }

    /**
     * Brings an existing card in line with the new state: the background is always reset, and the
     * check mark is added or removed only when its presence disagrees with the state. Repeated
     * calls with the same value therefore add or remove nothing.
     */
    private void updateCardSelected(View card, boolean selected) {
        card.setBackgroundResource(selected ? R.drawable.bg_guide_card_selected : R.drawable.bg_guide_card);
        // 更新选中标记
        if (card instanceof LinearLayout) {
            LinearLayout ll = (LinearLayout) card;
            View check = ll.findViewWithTag("check_mark");
            // Only the check mark carries this tag, so a null result means no mark is shown on the
            // card.
            if (selected && check == null) {
                TextView checkMark = new TextView(this);
                checkMark.setText("✓");
                checkMark.setTextColor(getResources().getColor(R.color.accent_cyan));
                checkMark.setTextSize(14);
                LinearLayout.LayoutParams checkLp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                checkLp.topMargin = dp2px(4);
                checkMark.setLayoutParams(checkLp);
                checkMark.setTag("check_mark");
                ll.addView(checkMark);
            } else if (!selected && check != null) {
                ll.removeView(check);
            }
        }
    }

    // ========== 第 2 页：选择效果 ==========

    private View createEffectPage() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View page = inflater.inflate(R.layout.item_guide_page, null);

        ImageView icon = page.findViewById(R.id.guide_icon);
        icon.setImageResource(R.drawable.icon_preview_4);
        TextView title = page.findViewById(R.id.guide_title);
        title.setText(R.string.guide_title_effect);
        TextView desc = page.findViewById(R.id.guide_desc);
        desc.setText(R.string.guide_desc_effect);

        LinearLayout container = page.findViewById(R.id.guide_content);

        // 效果列表（最多展示前 4 个）
        List<DrawerProvider> providers = DrawerManager.getDrawerProviderList();
        int showCount = Math.min(4, providers.size());
        final List<View> effectCards = new ArrayList<>();

        for (int i = 0; i < showCount; i++) {
            // The loop index is copied to a final local so each listener keeps its own card
            // position.
            final int index = i;
            DrawerProvider p = providers.get(i);
            View card = createEffectCard(container, p, i == selectedEffectIndex);
            effectCards.add(card);
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Single choice: the clicked index is stored and every card's background is
                    // redrawn, so clicking card 2 leaves only card 2 selected. Unlike scene cards,
                    // no check mark is drawn.
                    selectedEffectIndex = index;
                    for (int j = 0; j < effectCards.size(); j++) {
                        effectCards.get(j).setBackgroundResource(
                                j == selectedEffectIndex
                                        ? R.drawable.bg_guide_card_selected
                                        : R.drawable.bg_guide_card);
                    }
                }
            });
        }

        return page;
    }

    /**
     * A horizontal row holding the provider's 48dp preview and its name; like createSceneCard, it
     * adds itself to parent and returns the card for the caller's listener.
     */
    private View createEffectCard(LinearLayout parent, DrawerProvider provider, boolean selected) {
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.HORIZONTAL);
        card.setGravity(Gravity.CENTER_VERTICAL);
        card.setBackgroundResource(selected ? R.drawable.bg_guide_card_selected : R.drawable.bg_guide_card);
        int p = dp2px(12);
        card.setPadding(p, p, p, p);

        LinearLayout.LayoutParams cardLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardLp.bottomMargin = dp2px(10);
        card.setLayoutParams(cardLp);

        // 预览图
        ImageView img = new ImageView(this);
        LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(dp2px(48), dp2px(48));
        imgLp.rightMargin = dp2px(12);
        img.setLayoutParams(imgLp);
        img.setImageResource(provider.getPreviewResId());
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        card.addView(img);

        // 名称
        TextView name = new TextView(this);
        name.setText(provider.getName());
        name.setTextColor(getResources().getColor(R.color.text_primary));
        name.setTextSize(15);
        card.addView(name);

        parent.addView(card);
        return card;
    }

    // ========== 第 3 页：权限授权 ==========

    private View createPermissionPage() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View page = inflater.inflate(R.layout.item_guide_page, null);

        ImageView icon = page.findViewById(R.id.guide_icon);
        icon.setImageResource(R.drawable.icon_check2_s);
        icon.setColorFilter(null); // 清除颜色滤镜

        TextView title = page.findViewById(R.id.guide_title);
        title.setText(R.string.guide_title_permission);

        TextView desc = page.findViewById(R.id.guide_desc);
        desc.setText(R.string.guide_desc_permission);

        permissionContainer = page.findViewById(R.id.guide_content);
        // Reset here because createPermissionLine appends to it; refreshPermissionStatus relies on
        // it holding every row built below.
        permissionHolders = new ArrayList<>();

        List<EdgePermission> basicPermissions = getBasicPermissions();
        for (EdgePermission perm : basicPermissions) {
            // createPermissionLine does not attach the row to the container, so the row is added
            // here.
            View line = createPermissionLine(permissionContainer, perm);
            permissionContainer.addView(line);
        }

        return page;
    }

    /**
     * 返回引导页展示的基础权限列表：悬浮窗、无障碍服务、通知读取
     */
    private List<EdgePermission> getBasicPermissions() {
        List<EdgePermission> list = new ArrayList<>();

        // 悬浮窗权限
        list.add(new EdgePermission(
                getString(R.string.allowed_top_window),
                "",
                new PermissionChecker() {
                    @Override
                    public boolean hasPermission(Context context) {
                        return EdgeUtils.canDrawOverlays(context);
                    }

                    @Override
                    public void requestPermission(FragmentActivity activity) {
                        // Opens the overlay settings screen without waiting for a result; the new
                        // state is read when onResume refreshes the rows.
                        Intent intent = EdgeUtils.createRequestForDrawOverlaysIntent(activity);
                        activity.startActivity(intent);
                    }
                }, false));

        // 无障碍服务
        list.add(new EdgePermission(
                getString(R.string.open_accessibility),
                "",
                new PermissionChecker() {
                    @Override
                    public boolean hasPermission(Context context) {
                        return EdgeUtils.isAccessibilitySettingsOn(context);
                    }

                    @Override
                    public void requestPermission(FragmentActivity activity) {
                        EdgeUtils.openAccessibility(activity);
                    }
                }, false));

        // 通知读取
        list.add(new EdgePermission(
                getString(R.string.allowed_read_notifications),
                "",
                new PermissionChecker() {
                    @Override
                    public boolean hasPermission(Context context) {
                        return EdgeUtils.isNotificationListenerServiceEnabled(context);
                    }

                    @Override
                    public void requestPermission(FragmentActivity activity) {
                        EdgeUtils.startNotificationListener(activity);
                    }
                }, true));

        return list;
    }

    /**
     * A row with a label filling the free width and a status text on the right; it registers a
     * holder so the status can be refreshed later. Unlike the card builders, it returns the row
     * without adding it to parent.
     */
    private View createPermissionLine(LinearLayout parent, final EdgePermission permission) {
        LinearLayout line = new LinearLayout(this);
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.setGravity(Gravity.CENTER_VERTICAL);
        line.setBackgroundResource(R.drawable.bg_guide_card);
        int p = dp2px(14);
        line.setPadding(p, p, p, p);

        LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lineLp.bottomMargin = dp2px(10);
        line.setLayoutParams(lineLp);

        // label
        TextView label = new TextView(this);
        label.setText(permission.getLabel());
        label.setTextColor(getResources().getColor(R.color.text_primary));
        label.setTextSize(15);
        LinearLayout.LayoutParams labelLp = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        label.setLayoutParams(labelLp);
        line.addView(label);

        // 状态
        TextView status = new TextView(this);
        status.setTextSize(14);
        // The status is set once at build time; later changes come only through
        // refreshPermissionStatus.
        updatePermissionStatus(status, permission);
        line.addView(status);

        // 保存 holder
        PermissionViewHolder holder = new PermissionViewHolder();
        holder.permission = permission;
        holder.statusView = status;
        holder.lineView = line;
        permissionHolders.add(holder);

        // 点击行
        line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a row whose permission is already granted does nothing; otherwise the
                // checker opens its request screen, and the row updates when the activity resumes.
                if (!permission.getChecker().hasPermission(GuideActivity.this)) {
                    permission.getChecker().requestPermission(GuideActivity.this);
                }
            }
        });

        return line;
    }

    private void updatePermissionStatus(TextView status, EdgePermission permission) {
        // Granted shows a cyan check mark and missing shows the to-settings text in pink; the
        // check runs live, so it reflects the state at the moment of the call.
        if (permission.getChecker().hasPermission(this)) {
            status.setText("✓");
            status.setTextColor(getResources().getColor(R.color.accent_cyan));
        } else {
            status.setText(R.string.to_settings);
            status.setTextColor(getResources().getColor(R.color.accent_pink));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from a system settings screen resumes this activity, so status rows pick up
        // permissions granted there.
        refreshPermissionStatus();
    }

    private void refreshPermissionStatus() {
        // Guards against a call before page 3 has been built.
        if (permissionHolders == null) return;
        for (PermissionViewHolder holder : permissionHolders) {
            updatePermissionStatus(holder.statusView, holder.permission);
        }
    }

    // ========== 完成引导 ==========

    private void applySettings() {
        EdgeConfig config = EdgeConfig.getInstance();
        // Notification flash is written whether true or false, so deselecting the default notify
        // card turns it off.
        config.setEnableFlashNotify(sceneNotify);
        // The effect picked on page 2 is what the music and call scenes chosen on page 1 light
        // with.
        List<DrawerProvider> providers = DrawerManager.getDrawerProviderList();
        // selectedEffectIndex is below min(4, size) here, so get cannot go out of range; an empty
        // list gives null and the effect settings are skipped.
        DrawerProvider effect = providers.isEmpty() ? null : providers.get(selectedEffectIndex);
        // Music and call are only switched on when chosen; leaving them unselected leaves any
        // stored setting unchanged.
        if (sceneMusic) {
            config.setMusicBlack(true);
            if (effect != null) {
                EdgeConfig.ConfigDrawInfo music = new EdgeConfig.ConfigDrawInfo(effect.getDefaultDrawInfo(), effect.getName());
                music.setEnabled(true);
                config.setMusicDrawInfo(music);
            }
        }
        // Saves the notify and music changes; call settings live in CallConfig and are saved
        // separately below.
        config.save();
        // 来电炫光：选中时打开来电闪光
        if (sceneCall) {
            // Call settings are written and saved only when the call scene was picked; the
            // effect's default draw info is used when one exists.
            CallConfig.getInstance().setCallEnabled(true);
            if (effect != null) {
                CallConfig.getInstance().setDrawInfo(effect.getDefaultDrawInfo());
            }
            CallConfig.getInstance().save();
        }
    }

    /**
     * Both exit paths end here, and the guide-done flag is saved to EdgeConfig before the activity
     * closes.
     */
    private void finishGuide() {
        EdgeConfig config = EdgeConfig.getInstance();
        config.setGuideDone(true);
        config.save();
        finish();
    }

    // ========== 工具方法 ==========

    private int dp2px(float dp) {
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 14dp at density
        // 2.75 gives 38.5 + 0.5 = 39 px.
        return (int) (dp * density + 0.5f);
    }
}
