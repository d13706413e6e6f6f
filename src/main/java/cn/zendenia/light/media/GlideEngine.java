/*
 * Supplies PictureSelector with image loading by forwarding each call to Glide, after
 * ActivityCompatHelper confirms the context may still start a request. Full previews load at their
 * own size or a capped one, while album covers and grid cells are fixed squares, centre-cropped to
 * fill their views. One shared instance serves all callers.
 */
package cn.zendenia.light.media;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.utils.ActivityCompatHelper;

/**
 * PictureSelector's image loading (previews, album covers, grid thumbnails) done by Glide.
 * A request for a context whose activity is already gone is dropped, as Glide would throw.
 */
public class GlideEngine implements ImageEngine {

    private static final int COVER_SIZE = 180;
    private static final int GRID_SIZE = 200;

    /**
     * Created lazily in the synchronized factory, so concurrent first calls still get one
     * instance.
     */
    private static GlideEngine instance;

    private GlideEngine() {
    }

    public static synchronized GlideEngine createGlideEngine() {
        if (instance == null) {
            instance = new GlideEngine();
        }
        return instance;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // override makes Glide decode at the given size instead of the view's, for example 1080 by
        // 1920.
        Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView);
    }

    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // asBitmap decodes covers as still images, so an animated file shows one frame.
        Glide.with(context).asBitmap().load(url).override(COVER_SIZE, COVER_SIZE).centerCrop().into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context).load(url).override(GRID_SIZE, GRID_SIZE).centerCrop().into(imageView);
    }

    @Override
    public void pauseRequests(Context context) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // Pause and resume affect only the requests tied to this context's Glide manager.
        Glide.with(context).pauseRequests();
    }

    @Override
    public void resumeRequests(Context context) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context).resumeRequests();
    }
}
