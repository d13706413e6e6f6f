/*
 * Settings screen for the call display. It rebuilds a live CallView from CallConfig for a sample
 * caller, and tapping the preview toggles the bottom settings bar. Background media, flash style
 * and text layout are each written to CallConfig and saved, then refreshCallViews rebuilds the
 * preview. Results come back through onActivityResult, keyed by the two request codes.
 */
package cn.zendenia.light.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.zendenia.light.R;
import cn.zendenia.light.data.CallConfig;
import cn.zendenia.light.data.CallUser;
import cn.zendenia.light.data.draw.DrawInfo;
import cn.zendenia.light.frag2.ContactLightFragment;
import cn.zendenia.light.helper.call.CallBottomViewHelper;
import cn.zendenia.light.media.MediaSelectedListener;
import cn.zendenia.light.media.MediaSelector;
import cn.zendenia.light.utils.EdgeUtils;
import cn.zendenia.light.utils.IOUtils;
import cn.zendenia.light.view2.call.CallView;

import java.io.File;

/**
 * 来电秀设置：用 CallConfig 和一个示例来电人实时预览来电界面，点击预览切换底部设置栏。
 * 背景、闪光样式、文字布局的修改都先保存到 CallConfig，再刷新预览。
 */
public class CallPreviewActivity extends FullScreenActivity {

    private static final String TAG = "CallPreviewActivity";

    /**
     * These request codes let onActivityResult tell the flash-style editor apart from the
     * text-layout editor.
     */
    private static final int REQUEST_FLASH_STYLE = 3011;
    private static final int REQUEST_CONFIG_TEXT = 3012;

    private static final String SAMPLE_NAME = "示例来电";
    private static final String SAMPLE_PHONE = "13800138000";

    /**
     * Edits made here go straight to this shared instance and are persisted with save().
     */
    private CallConfig config = CallConfig.getInstance();

    private FrameLayout previewContainer;
    private CallBottomViewHelper viewHelper;
    private CallUser callUser;

    private MediaSelectedListener mediaSelectedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_preview);

        FrameLayout root = findViewById(R.id.call_preview_root);
        previewContainer = findViewById(R.id.call_preview_container);
        // The helper receives the root view so it can manage the bottom bar inside it.
        viewHelper = new CallBottomViewHelper(this, root);

        // 点击预览区域显示或隐藏底部栏
        previewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHelper.toggleView();
            }
        });

        // 联系人闪光：给指定联系人单独设置来电闪光
        findViewById(R.id.btn_contact_light).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonActivity.start(CallPreviewActivity.this, ContactLightFragment.class);
            }
        });

        // The sample caller goes through the same lookup as a real call, then gets a sample name.
        callUser = EdgeUtils.getCallUser(this, SAMPLE_PHONE);
        // Whatever name the lookup found is replaced by the sample name.
        callUser.setName(SAMPLE_NAME);

        refreshCallViews();
    }

    /**
     * 按当前 CallConfig 重建预览
     */
    public void refreshCallViews() {
        // The old CallView is dropped as a whole; its video and surface stop when detached.
        previewContainer.removeAllViews();
        CallView callView = new CallView(this, callUser, true);
        previewContainer.addView(callView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The system type (3) shows only the edge light, so there is no text to configure.
        viewHelper.setConfigTextViewVisibility(config.getBgType() == 3 ? View.GONE : View.VISIBLE);
    }

    /**
     * Set by the settings panel; it is called only after a new background has been saved and the
     * preview rebuilt.
     */
    public void setMediaSelectedListener(MediaSelectedListener mediaSelectedListener) {
        this.mediaSelectedListener = mediaSelectedListener;
    }

    /**
     * The video path stores background type 4; the photo path below stores type 5.
     */
    public void doSelectVideo() {
        MediaSelector.selectVideo(this, new MediaSelectedListener() {
            @Override
            public void onMediaSelected(Uri uri) {
                doMediaSelected(uri, 4);
            }
        });
    }

    public void doSelectPhoto() {
        MediaSelector.selectImage(this, new MediaSelectedListener() {
            @Override
            public void onMediaSelected(Uri uri) {
                doMediaSelected(uri, 5);
            }
        });
    }

    /**
     * 把选中的视频（4）或图片（5）复制到应用目录，保存为来电背景，然后才通知设置面板，
     * 因为面板要读取新的背景类型。
     */
    private void doMediaSelected(Uri uri, int bgType) {
        Log.i(TAG, "uri=" + uri + ",bgType=" + bgType);
        // A null result means the copy failed; the method returns before CallConfig is touched.
        File file = IOUtils.copyUriToFile(this, uri, getExternalFilesDir(null));
        if (file == null) {
            EdgeUtils.showToast(this, "背景设置失败，请换一个文件试试");
            return;
        }

        // The old URL is read before it is overwritten so the previous file can be deleted
        // afterwards.
        String oldUrl = config.getMediaUrl();
        String mediaUrl = Uri.fromFile(file).toString();
        config.setBgType(bgType);
        config.setMediaUrl(mediaUrl);
        // Saving before the refresh ensures the rebuilt CallView and the config-text visibility
        // check read the new background type.
        config.save();

        refreshCallViews();

        // The previous own file is no longer used; IOUtils leaves presets and foreign files alone.
        if (oldUrl != null && !oldUrl.equals(mediaUrl)) {
            IOUtils.deleteFile(oldUrl);
        }

        if (mediaSelectedListener != null) {
            // The listener receives the picker's original URI, not the copied file's URI.
            mediaSelectedListener.onMediaSelected(uri);
        }
    }

    /**
     * 调整来电文字和按钮的位置、大小、颜色
     */
    public void doConfigText() {
        // The result code is not checked; onActivityResult refreshes the preview either way.
        startActivityForResult(new Intent(this, AdjustCallViewActivity.class), REQUEST_CONFIG_TEXT);
    }

    /**
     * 选择来电的闪光样式
     */
    public void doChangeFlashStyle() {
        // The current flash style is passed in so the editor opens on it.
        LightConfigActivity.edit(this, config.getDrawInfo(), REQUEST_FLASH_STYLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FLASH_STYLE) {
            // A cancelled result, or one with no data or no DrawInfo, leaves the config unchanged.
            if (resultCode == Activity.RESULT_OK && data != null) {
                DrawInfo drawInfo = LightConfigActivity.getResult(data);
                if (drawInfo != null) {
                    config.setDrawInfo(drawInfo);
                    config.save();
                    refreshCallViews();
                }
            }
        } else if (requestCode == REQUEST_CONFIG_TEXT) {
            // AdjustCallViewActivity saves each element itself and returns no result.
            refreshCallViews();
        }
    }
}
