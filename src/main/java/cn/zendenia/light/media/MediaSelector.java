/*
 * Opens a single-choice gallery picker for images or videos once the needed read permission is
 * checked, and reports the first picked item's path as a Uri. selectImage and selectVideo pass
 * their mime type to select. select chooses the permission set by platform level and hands the
 * picker launch to PermissionUtils.checkPermission as its action.
 */
package cn.zendenia.light.media;

import android.Manifest;
import android.net.Uri;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import cn.zendenia.light.permission.PermissionUtils;
import cn.zendenia.light.utils.CollectionUtils;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;

public class MediaSelector {

    private MediaSelector() {}

    public static void selectImage(FragmentActivity fragmentActivity, MediaSelectedListener listener) {
        select(fragmentActivity, SelectMimeType.ofImage(), listener);
    }

    public static void selectVideo(FragmentActivity fragmentActivity, MediaSelectedListener listener) {
        select(fragmentActivity, SelectMimeType.ofVideo(), listener);
    }

    private static void select(FragmentActivity fragmentActivity, int mediaType, MediaSelectedListener listener) {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // From API 33 storage reading is split by media type, so image picks ask for
        // READ_MEDIA_IMAGES, video picks for READ_MEDIA_VIDEO and any other type for both; older
        // levels keep READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if(mediaType == SelectMimeType.ofImage()) {
                permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
            } else if(mediaType == SelectMimeType.ofVideo()) {
                permissions = new String[]{Manifest.permission.READ_MEDIA_VIDEO};
            } else {
                permissions = new String[]{
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO
                };
            }
        }

        PermissionUtils.checkPermission(
                fragmentActivity,
                permissions,
                () -> PictureSelector.create(fragmentActivity)
                        .openGallery(mediaType)
                        .isDisplayCamera(false)
                        .setSelectionMode(SelectModeConfig.SINGLE)
                        .setFilterVideoMinSecond(1)
                        .setFilterVideoMaxSecond(61)
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(ArrayList<LocalMedia> result) {
                // An empty result or a null listener reports nothing; with single selection only
                // the first item is read.
                if (CollectionUtils.isNotEmpty(result) && listener != null) {
                    listener.onMediaSelected(Uri.parse(result.get(0).getAvailablePath()));
                }
            }

            @Override
            public void onCancel() {
                // The callback when the user selects a picture and cancels
            }
        }));
    }
}
