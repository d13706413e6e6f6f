/*
 * Flattens a list of presets into one RecyclerView sequence in which each category header is
 * followed by that category's presets. Headers are bound as plain titles, and presets as cards
 * with a colour swatch, a name and a category label. The constructor does the grouping once into
 * displayItems, and every later call indexes it by adapter position: view type, binding, item
 * count and the span lookup. Taps and long presses go to one optional listener with the preset and
 * its position. Cards slide in from the bottom the first time each position is bound, and
 * lastPosition tracks which positions have already animated.
 */
package cn.zendenia.light.frag2;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.zendenia.light.R;
import cn.zendenia.light.drawer2.PresetManager;
import cn.zendenia.light.utils.AODUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 效果预设列表适配器
 * 支持分类分组显示和动画效果
 */
public class PresetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and in the
     * span lookup.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final Context context;
    /**
     * Filled only by groupPresets from the constructor and never changed afterwards here, so
     * positions stay stable for the adapter's lifetime.
     */
    private final List<DisplayItem> displayItems = new ArrayList<>();
    private OnPresetClickListener listener;
    /**
     * Highest position that has played the entry animation; it starts at -1 so that position 0
     * animates on its first bind.
     */
    private int lastPosition = -1;

    /**
     * 显示项（可以是分类标题或预设项）
     */
    private static class DisplayItem {
        /**
         * Header rows set only category and item rows set only preset; the other field stays null,
         * so readers check isHeader first.
         */
        boolean isHeader;
        String category;
        PresetManager.Preset preset;

        DisplayItem(String category) {
            this.isHeader = true;
            this.category = category;
        }

        DisplayItem(PresetManager.Preset preset) {
            this.isHeader = false;
            this.preset = preset;
        }
    }

    /**
     * 预设点击回调
     */
    public interface OnPresetClickListener {
        void onPresetClick(PresetManager.Preset preset, int position);
        void onPresetLongClick(PresetManager.Preset preset, int position);
    }

    /**
     * The presets list is read only here; later changes to it show only if a new adapter is built.
     */
    public PresetAdapter(Context context, List<PresetManager.Preset> presets) {
        this.context = context;
        groupPresets(presets);
    }

    /**
     * 按分类分组预设
     */
    private void groupPresets(List<PresetManager.Preset> presets) {
        // A null list leaves displayItems empty, so the adapter shows zero rows.
        if (presets == null) return;

        // LinkedHashMap keeps categories in the order first seen, and each list keeps input order.
        // For presets in categories a, b, a, the rows become header a, first, third, header b,
        // second.
        Map<String, List<PresetManager.Preset>> grouped = new LinkedHashMap<>();
        for (PresetManager.Preset preset : presets) {
            String category = preset.getCategory();
            if (!grouped.containsKey(category)) {
                grouped.put(category, new ArrayList<>());
            }
            grouped.get(category).add(preset);
        }

        for (Map.Entry<String, List<PresetManager.Preset>> entry : grouped.entrySet()) {
            displayItems.add(new DisplayItem(entry.getKey()));
            for (PresetManager.Preset preset : entry.getValue()) {
                displayItems.add(new DisplayItem(preset));
            }
        }
    }

    public void setOnPresetClickListener(OnPresetClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return displayItems.get(position).isHeader ? TYPE_HEADER : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The header layout is cast straight to TextView, so its root view must be a TextView;
        // HeaderViewHolder relies on the same cast.
        if (viewType == TYPE_HEADER) {
            TextView headerView = (TextView) LayoutInflater.from(context)
                    .inflate(R.layout.item_preset_header, parent, false);
            return new HeaderViewHolder(headerView);
        } else {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_preset, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DisplayItem item = displayItems.get(position);

        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            headerHolder.tvTitle.setText(getCategoryName(item.category));
        } else if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            PresetManager.Preset preset = item.preset;

            itemHolder.tvName.setText(preset.getName());

            // 设置颜色预览
            int[] colors = preset.getDrawInfo().getColors();
            // One colour paints a flat fill, while two or more become a left-to-right gradient
            // with 12 dp rounded corners. For example, red then blue gives red at the left edge
            // fading to blue at the right.
            if (colors != null && colors.length > 0) {
                if (colors.length == 1) {
                    itemHolder.colorPreview.setBackgroundColor(colors[0]);
                } else {
                    GradientDrawable gradient = new GradientDrawable(
                            GradientDrawable.Orientation.LEFT_RIGHT,
                            colors);
                    gradient.setCornerRadius(AODUtils.dp2px(12));
                    itemHolder.colorPreview.setBackground(gradient);
                }
            } else {
                // The layout's plain grey, not the colours of the preset a recycled row showed.
                itemHolder.colorPreview.setBackgroundColor(0xFF9E9E9E);
            }

            // 设置分类标签
            itemHolder.tvCategory.setText(getCategoryName(preset.getCategory()));

            // 设置点击事件
            itemHolder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onPresetClick(preset, position);
                }
            });

            itemHolder.itemView.setOnLongClickListener(v -> {
                if (listener != null) {
                    listener.onPresetLongClick(preset, position);
                }
                // Returning true consumes the long press, so the normal click handler does not
                // also fire after it.
                return true;
            });

            // 应用动画
            setAnimation(itemHolder.itemView, position);
        }
    }

    /**
     * 设置列表项动画
     */
    private void setAnimation(View view, int position) {
        // Only positions beyond lastPosition animate, so scrolling back up rebinds rows without
        // replaying the animation. The start delay grows with position: position 3 waits 150 ms
        // and position 10 waits 500 ms, which staggers the first screen of cards.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom);
            animation.setStartOffset(position * 50L);
            view.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * 获取分类显示名称
     */
    private String getCategoryName(String category) {
        // Maps known category keys to Chinese display names; any other key is shown as it is.
        switch (category) {
            case "simple":
                return "简约系列";
            case "nature":
                return "自然系列";
            case "game":
                return "游戏系列";
            case "colorful":
                return "炫彩系列";
            case "festival":
                return "节日系列";
            default:
                return category;
        }
    }

    @Override
    public int getItemCount() {
        return displayItems.size();
    }

    /**
     * 获取 Grid 布局的 SpanSizeLookup
     */
    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        // The 2 must match the span count of the GridLayoutManager this is attached to, so that a
        // header fills a whole row while presets sit two per row.
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 分类标题占整行，预设项占一列
                return getItemViewType(position) == TYPE_HEADER ? 2 : 1;
            }
        };
    }

    /**
     * 分类标题 ViewHolder
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;

        HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView;
        }
    }

    /**
     * 预设项 ViewHolder
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        View colorPreview;
        TextView tvName;
        TextView tvCategory;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            colorPreview = itemView.findViewById(R.id.preset_color_preview);
            tvName = itemView.findViewById(R.id.preset_name);
            tvCategory = itemView.findViewById(R.id.preset_category);
        }
    }
}
