/*
 * Binds contact light entries to RecyclerView rows, each showing a name, a phone number and a
 * colour swatch taken from the entry's DrawInfo. The list is held by reference, so the owner
 * changes it and then calls the notify methods itself. Row taps and delete taps are forwarded to
 * one OnItemActionListener, which may be unset.
 */
package cn.zendenia.light.frag2;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.zendenia.light.R;
import cn.zendenia.light.db.entity2.ContactLightEntity;

import java.util.List;

public class ContactLightAdapter extends RecyclerView.Adapter<ContactLightAdapter.ViewHolder> {

    private final Context context;
    /**
     * Shared with the caller, not copied; the adapter never changes it itself.
     */
    private final List<ContactLightEntity> list;
    /**
     * Stays null until setOnItemActionListener is called; both click handlers check it and ignore
     * taps while it is null.
     */
    private OnItemActionListener listener;

    /**
     * Callbacks for the two row actions; the adapter removes nothing itself, so onDelete must
     * update the list and notify.
     */
    public interface OnItemActionListener {
        void onDelete(ContactLightEntity entity, int position);

        void onClick(ContactLightEntity entity, int position);
    }

    public ContactLightAdapter(Context context, List<ContactLightEntity> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_contact_light, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ContactLightEntity entity = list.get(position);

        holder.tvName.setText(entity.getContactName());
        holder.tvPhone.setText(entity.getPhoneNumber());

        // 设置颜色标识
        int[] colors = null;
        // An entry with no DrawInfo or an empty color array shows the layout's plain grey, not the
        // colours of the entry the recycled row showed before.
        if (entity.getDrawInfo() != null) {
            colors = entity.getDrawInfo().getColors();
        }
        if (colors != null && colors.length > 0) {
            // One colour fills the swatch flat; two or more become a left-to-right gradient, so
            // {red, blue} fades from red at the left edge to blue at the right.
            if (colors.length == 1) {
                holder.colorIndicator.setBackgroundColor(colors[0]);
            } else {
                // 渐变色
                GradientDrawable gradientDrawable = new GradientDrawable(
                        GradientDrawable.Orientation.LEFT_RIGHT, colors);
                // Only the gradient branch rounds its corners; the single-colour and fallback
                // swatches set a plain colour.
                gradientDrawable.setCornerRadius(8f);
                holder.colorIndicator.setBackground(gradientDrawable);
            }
        } else {
            holder.colorIndicator.setBackgroundColor(0xFF9E9E9E);
        }

        // 删除按钮，使用当前位置，避免删除其他项后位置过期
        holder.btnDelete.setOnClickListener(v -> {
            int currentPosition = holder.getAdapterPosition();
            if (listener != null && currentPosition != RecyclerView.NO_POSITION) {
                listener.onDelete(entity, currentPosition);
            }
        });

        // 点击事件
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(entity, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list != null ? list.size() : 0;
    }

    /**
     * Looks up the four child views once per inflated row, so onBindViewHolder can reuse them when
     * rows are recycled.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvPhone;
        View colorIndicator;
        ImageView btnDelete;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.contact_name);
            tvPhone = itemView.findViewById(R.id.contact_phone);
            colorIndicator = itemView.findViewById(R.id.contact_color_indicator);
            btnDelete = itemView.findViewById(R.id.btn_delete_contact);
        }
    }
}
