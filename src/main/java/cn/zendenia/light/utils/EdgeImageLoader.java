/*
 * Loads an image URL into an ImageView through Glide and applies a circle crop.
 */
package cn.zendenia.light.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * 图片加载，使用 Glide。
 */
public class EdgeImageLoader {

    /**
     * 加载网络图片并裁成圆形显示。
     */
    public static void displayRoundImage(String url, ImageView imageView) {
        // Binding the request to the view ties it to the view's lifecycle, and into() replaces any
        // earlier load on the same view.
        Glide.with(imageView)
                .load(url)
                .apply(RequestOptions.circleCropTransform())
                .into(imageView);
    }
}
