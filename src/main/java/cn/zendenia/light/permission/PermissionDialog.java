/*
 * Shows a permission checklist as its own activity. show sorts the list, stores it and the two
 * callbacks in static fields, and starts the activity, whose onCreate builds one animated row per
 * permission. refresh runs after creation and on every resume. It marks each row granted or offers
 * a button that calls that row's checker, and enables next once every required permission is
 * granted. Once everything is granted it runs the finish action. onDestroy stops the animations
 * and clears the statics.
 */
package cn.zendenia.light.permission;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.zendenia.light.R;
import cn.zendenia.light.utils.AODUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PermissionDialog extends FragmentActivity {
    private LinearLayout linearLayout;
    private Button next;
    private List<View> views;
    private final List<ValueAnimator> animators = new ArrayList<>();

    /**
     * Hand-over from show to the activity instance, which reads them in onCreate, refresh and the
     * next button.
     */
    private static List<EdgePermission> permissionList_static;
    private static View.OnClickListener nextListener_static;
    private static Runnable finishAction_static;

    public static void show(
            Activity activity,
            List<EdgePermission> permissionList,
            View.OnClickListener nextListener,
            Runnable finishAction) {
        // A null list starts nothing; the list is sorted in place, so the caller sees the new
        // order.
        if (permissionList == null) return;

        // Required entries map to 0 and optional ones to 1, so required come first;
        // Collections.sort is stable, so [optional A, required B, optional C] becomes [B, A, C].
        Collections.sort(permissionList, new Comparator<EdgePermission>() {
            @Override
            public int compare(EdgePermission o1, EdgePermission o2) {
                int a = o1.isOptional() ? 1 : 0;
                int b = o2.isOptional() ? 1 : 0;
                return a - b;
            }
        });
        permissionList_static = permissionList;
        nextListener_static = nextListener;
        finishAction_static = finishAction;

        activity.startActivity(new Intent(activity, PermissionDialog.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.permission_view);
        linearLayout = findViewById(R.id.permission_list);
        Button close = findViewById(R.id.btn_close);
        next = findViewById(R.id.btn_next);

        views = new ArrayList<>();
        List<EdgePermission> permissionList = permissionList_static;

        // Without a handed-over list the rows, the button listeners and the first refresh are all
        // skipped.
        if (permissionList == null) return;
        int index = 0;
        for (EdgePermission p : permissionList) {
            View view = View.inflate(this, R.layout.permission_line, null);
            // The holder on the view's tag is how refresh finds each row's permission and status
            // views.
            ViewHolder holder = new ViewHolder();
            view.setTag(holder);
            holder.permission = p;
            TextView label = view.findViewById(R.id.label);
            label.setText(p.getLabel());
            TextView detail = view.findViewById(R.id.detail);
            detail.setText(p.getDetail());
            if (p.isOptional()) {
                label.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                label.setTextColor(Color.parseColor("#FF4081"));
            }
            holder.setting = view.findViewById(R.id.btn_setting);
            holder.granted = view.findViewById(R.id.granted);
            views.add(view);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = AODUtils.dp2px(16);
            linearLayout.addView(view, layoutParams);

            // Staggers rows by 300 ms each, so the third row (index 2) starts after 600 ms.
            startBreathingAnimation(view, index * 300);
            index ++;
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish only schedules the close, so nextListener_static is still set when read
                // just after; onDestroy clears it later.
                finish();
                if (nextListener_static != null) {
                    nextListener_static.onClick(v);
                }
            }
        });

        refresh();
    }

    public void refresh() {
        boolean allGranted = true;
        boolean requiredAllGranted = true;
        for (View view : views) {
            ViewHolder holder = (ViewHolder) view.getTag();
            EdgePermission p = holder.permission;
            // Granted rows show the granted mark and lose the setting listener; missing rows get a
            // new listener on each refresh that requests through that row's own checker.
            if(p.getChecker().hasPermission(this)) {
                holder.setting.setVisibility(View.GONE);
                holder.granted.setVisibility(View.VISIBLE);
                holder.setting.setOnClickListener(null);
            } else {
                if (! p.isOptional()) {
                    requiredAllGranted = false;
                }
                holder.setting.setVisibility(View.VISIBLE);
                holder.granted.setVisibility(View.GONE);
                holder.setting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        p.getChecker().requestPermission(PermissionDialog.this);
                    }
                });
                allGranted = false;
            }
        }
        // Clearing the action after running it keeps later resumes from repeating it, so it fires
        // at most once per show.
        if (allGranted && finishAction_static != null) {
            finishAction_static.run();
            finishAction_static = null;
        }
        // allGranted implies requiredAllGranted, so next is enabled exactly when no required
        // permission is missing; a granted required row plus a missing optional one enables next
        // without running the finish action.
        boolean nextEnable = allGranted | requiredAllGranted;
        next.setEnabled(nextEnable);
        // With no next listener the button only closes the dialog, so its text switches to the
        // finish string.
        if(nextEnable && nextListener_static == null) {
            next.setText(R.string.finish);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The animators repeat forever, so they are cancelled here to stop updating destroyed
        // views.
        for (ValueAnimator animator : animators) {
            animator.cancel();
        }
        permissionList_static = null;
        nextListener_static = null;
        finishAction_static = null;
    }

    /**
     * Loops until onDestroy: scale goes to 96% and alpha to 75% over 1.5 s, then back, after
     * startDelay ms.
     */
    private void startBreathingAnimation(View view, int startDelay) {

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.96f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.96f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0.75f)
        );

        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setStartDelay(startDelay);
        animator.start();
        animators.add(animator);

        Drawable background = view.getBackground();
        if (background instanceof GradientDrawable) {
            // mutate keeps the color change on this row's background instead of on drawable state
            // shared with other rows inflated from the same layout.
            GradientDrawable shape = (GradientDrawable) background.mutate();

            ValueAnimator colorAnimator = ValueAnimator.ofArgb(
                    Color.parseColor("#1AFFFFFF"),
                    Color.parseColor("#3300E5FF")
            );

            // Same duration, repeat mode and delay as the scale animator, so the color pulses in
            // step with it.
            colorAnimator.setDuration(1500);
            colorAnimator.setRepeatCount(ValueAnimator.INFINITE);
            colorAnimator.setRepeatMode(ValueAnimator.REVERSE);
            colorAnimator.setStartDelay(startDelay);

            colorAnimator.addUpdateListener(animation -> {
                int color = (int) animation.getAnimatedValue();
                shape.setColor(color);
            });

            colorAnimator.start();
            animators.add(colorAnimator);
        }
    }


    /**
     * Per-row state, kept on the row view's tag for refresh.
     */
    private static class ViewHolder {
        EdgePermission permission;
        TextView setting;
        ImageView granted;
    }
}
