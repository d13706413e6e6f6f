/*
 * Applies a CallConfig to an inflated call view. The constructor looks up the avatar, the three
 * text lines, the button container and the two button images once and keeps their layout params,
 * and updateView rewrites sizes, margins, colours and icons from the config. The view must contain
 * those ids inside the matching parents, because the params are cast to LinearLayout or
 * FrameLayout params. updateView can be called again, for example with a copy from
 * copyCallViewConfig, to restyle the same view.
 */
package cn.zendenia.light.data;

import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zendenia.light.R;
import cn.zendenia.light.utils.AODUtils;
import cn.zendenia.light.view.CircleImageView;

@SuppressWarnings("WeakerAccess")
public class CallConfigHelper {


    private View callView;
    private CircleImageView avatar;
    private LinearLayout.LayoutParams avatarParams;
    private TextView name;
    private LinearLayout.LayoutParams nameParams;
    private TextView locate;
    private LinearLayout.LayoutParams locateParams;
    private TextView phone;
    private LinearLayout.LayoutParams phoneParams;
    private FrameLayout buttonContainer;
    private ImageView reject;
    private FrameLayout.LayoutParams rejectParams;
    private ImageView accept;
    private FrameLayout.LayoutParams acceptParams;

    /**
     * The cached params are the live objects held by the views, so mutating them in updateView
     * changes the views directly. If other code sets new params on these views, the cache no
     * longer affects them.
     */
    public CallConfigHelper(View callView) {
        this.callView = callView;
        avatar = callView.findViewById(R.id.avatar);
        avatarParams = (LinearLayout.LayoutParams) avatar.getLayoutParams();
        name = callView.findViewById(R.id.name);
        nameParams = (LinearLayout.LayoutParams) name.getLayoutParams();
        locate = callView.findViewById(R.id.locate);
        locateParams = (LinearLayout.LayoutParams) locate.getLayoutParams();
        phone = callView.findViewById(R.id.phone_number);
        phoneParams = (LinearLayout.LayoutParams) phone.getLayoutParams();
        buttonContainer = callView.findViewById(R.id.button_container);
        reject = callView.findViewById(R.id.reject);
        rejectParams = (FrameLayout.LayoutParams) reject.getLayoutParams();
        accept = callView.findViewById(R.id.accept);
        acceptParams = (FrameLayout.LayoutParams) accept.getLayoutParams();
    }

    public void updateView(CallConfig config){
        // The avatar stays square: one converted size goes to both width and height, for example
        // the default 55 gives the same value in both.
        avatarParams.width = avatarParams.height = AODUtils.dp2px(config.getAvatarSize());
        avatarParams.topMargin = AODUtils.dp2px(config.getAvatarMarginTop());
        name.setTextColor(config.getNameColor());
        // Text sizes are passed as DIP directly, while the margins go through dp2px.
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, config.getNameSize());
        nameParams.topMargin = AODUtils.dp2px(config.getNameMarginTop());
        locate.setTextColor(config.getLocateColor());
        locate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, config.getLocateSize());
        locateParams.topMargin = AODUtils.dp2px(config.getLocateMarginTop());
        phone.setTextColor(config.getPhoneColor());
        phone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, config.getPhoneSize());
        phoneParams.topMargin = AODUtils.dp2px(config.getPhoneMarginTop());

        int margin = AODUtils.dp2px(config.getButtonMarginLeftRight());
        int bottomMargin = AODUtils.dp2px(config.getButtonMarginBottom());
        // The left and right margin becomes padding on the container, so both buttons move inward
        // by the same amount.
        buttonContainer.setPadding(margin, 0, margin, 0);
        ((FrameLayout.LayoutParams)reject.getLayoutParams()).bottomMargin = bottomMargin;
        ((FrameLayout.LayoutParams)accept.getLayoutParams()).bottomMargin = bottomMargin;

        // Both buttons always get the same converted size.
        int buttonSize = AODUtils.dp2px(config.getButtonSize());
        rejectParams.height = buttonSize;
        rejectParams.width = buttonSize;
        acceptParams.height = buttonSize;
        acceptParams.width = buttonSize;
        // Only the icons are swapped: the reject and accept views, and anything else tied to those
        // views, stay where they are.
        if(config.getButtonStyle() == CallConfig.BUTTON_STYLE_ACCEPT_BUTTON_RIGHT) {
            reject.setImageResource(R.drawable.icon_btn_reject);
            accept.setImageResource(R.drawable.icon_btn_accept);
        } else {
            reject.setImageResource(R.drawable.icon_btn_accept);
            accept.setImageResource(R.drawable.icon_btn_reject);
        }
        // Changing layout params does not lay the view out again by itself, so a new layout pass
        // is requested after the button sizes and margins change.
        reject.requestLayout();
        accept.requestLayout();
    }
}
