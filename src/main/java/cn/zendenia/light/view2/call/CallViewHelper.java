/*
 * Creates the call screen's caller view and stacks it with an edge effect view inside a parent
 * ViewGroup. createView inflates the layout and wires the two buttons; their accept and reject
 * roles depend on the button style, which is read from CallConfig on each click. fillCallUser then
 * adds the edge view and the caller view to the parent, in that order, so the caller view is drawn
 * on top, and fills in the caller's details. The surfaceView flag chosen at construction decides
 * which kind of AppEdgeView is created.
 */
package cn.zendenia.light.view2.call;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendenia.light.R;
import cn.zendenia.light.call.CallHelper;
import cn.zendenia.light.data.CallConfig;
import cn.zendenia.light.data.CallUser;
import cn.zendenia.light.data.draw.DrawInfo;
import cn.zendenia.light.drawer2.DrawerManager;
import cn.zendenia.light.view.call.CallViewManager;
import cn.zendenia.light.view2.surface.AppEdgeView;

public class CallViewHelper {

    private Context context;
    private DrawInfo drawInfo;
    private ViewGroup parent;

    private boolean surfaceView;
    private Animation animation;

    public CallViewHelper(Context context, DrawInfo drawInfo, ViewGroup parent, boolean surfaceView) {
        this.context = context;
        this.drawInfo = drawInfo;
        this.parent = parent;
        this.surfaceView = surfaceView;
        // One shake animation is loaded per helper and started on whichever button performs accept
        // under the current style.
        this.animation = AnimationUtils.loadAnimation(context, R.anim.call_button_shake);
    }

    public View createView() {
        View callView = View.inflate(context, R.layout.call_view, null);
        ImageView reject = callView.findViewById(R.id.reject);
        ImageView accept = callView.findViewById(R.id.accept);
        // Button style 0 keeps the buttons in place; any other style swaps their actions
        if (CallConfig.getInstance().getButtonStyle() == CallConfig.BUTTON_STYLE_ACCEPT_BUTTON_RIGHT) {
            accept.startAnimation(animation);
        } else {
            reject.startAnimation(animation);
        }
        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CallConfig.getInstance().getButtonStyle() == CallConfig.BUTTON_STYLE_ACCEPT_BUTTON_RIGHT) {
                    doReject();
                } else {
                    doAccept();
                }
                // Runs after the call action, whichever one it was, even when that action failed.
                CallViewManager.removeIfNeed(context);
            }
        });
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CallConfig.getInstance().getButtonStyle() == CallConfig.BUTTON_STYLE_ACCEPT_BUTTON_RIGHT) {
                    doAccept();
                } else {
                    doReject();
                }
                CallViewManager.removeIfNeed(context);
            }
        });
        return callView;
    }

    /**
     * callUser must be non-null, since its getters are called without a check; view lookups that
     * return null are skipped, so layouts missing some fields still work.
     */
    public void fillCallUser(View callView, CallUser callUser, Bitmap texBitmap) {
        View edgeView = createStyleView(context, texBitmap);
        // Added before callView, so the edge effect sits underneath the caller details.
        parent.addView(edgeView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        parent.addView(callView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        ImageView avatar = callView.findViewById(R.id.avatar);
        TextView name = callView.findViewById(R.id.name);
        TextView phoneNumber = callView.findViewById(R.id.phone_number);
        if (avatar != null && callUser.getAvatar() != null) {
            avatar.setImageBitmap(callUser.getAvatar());
        }

        TextView locate = callView.findViewById(R.id.locate);
        if (locate != null) {
            // The location row is hidden rather than left empty when no location is known.
            if (callUser.getLocateInfo() != null) {
                locate.setVisibility(View.VISIBLE);
                locate.setText(callUser.getLocateInfo().toString());
            } else {
                locate.setVisibility(View.GONE);
            }
        }
        if (name != null) {
            name.setText(callUser.getName());
        }
        if (phoneNumber != null) {
            phoneNumber.setText(callUser.getPhoneNumber());
        }
    }

    public void fillCallUser(View callView, CallUser callUser) {
        fillCallUser(callView, callUser, null);
    }

    private void doReject() {
        try {
            // Errors are printed and swallowed so the click handler still goes on to removeIfNeed.
            CallHelper.getInstance(context).rejectCall(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void doAccept() {
        try {
            CallHelper.getInstance(context).acceptCall(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View createStyleView(Context context, Bitmap bitmap) {
        if (surfaceView) {
            // Each call builds a fresh drawer from the same DrawInfo, so two style views never
            // share one.
            return new AppEdgeView(context, DrawerManager.createDrawer(drawInfo, true), bitmap);
        } else {
            return new cn.zendenia.light.view2.texture.AppEdgeView(context, DrawerManager.createDrawer(drawInfo, true), bitmap);
        }
    }
}
