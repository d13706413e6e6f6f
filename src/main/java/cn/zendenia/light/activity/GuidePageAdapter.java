/*
 * Pager adapter over a fixed list of pre-built views. Each page is attached to the container when
 * instantiated and detached when destroyed. The view itself serves as the key object, so
 * isViewFromObject compares by identity.
 */
package cn.zendenia.light.activity;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 引导页的 ViewPager 适配器：每一页就是列表里已经建好的 View。
 */
public class GuidePageAdapter extends PagerAdapter {

    private final List<View> pages;

    public GuidePageAdapter(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        // Follows the list size at call time; changing the list needs notifyDataSetChanged for the
        // pager to notice.
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = pages.get(position);
        // A page that was destroyed and comes back may still hang on its old parent.
        if (page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Only detaches the view; the list keeps it, so the same page can be attached again later.
        container.removeView((View) object);
    }
}
