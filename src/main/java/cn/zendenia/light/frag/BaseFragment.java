/*
 * Abstract base for the app's screens. Subclasses give a name and title and may override the
 * title-bar flag, the right-side view, and the right button's text and listener. onResume and
 * onPause report page start and end to StatUtils under getName().
 */
package cn.zendenia.light.frag;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.zendenia.light.R;
import cn.zendenia.light.utils.StatUtils;

public abstract class BaseFragment extends Fragment {

    @NonNull
    protected abstract String getName();

    public abstract String getTitle(Context ctx);

    public boolean isShowTitleBar() {
        return true;
    }

    public View getRightView(Context ctx) {
        return null;
    }

    public String getRightBtnText(Context ctx) {
        return ctx.getResources().getString(R.string.save);
    }

    public abstract RightBtnListener getRightBtnOnClickListener();

    public void onResume() {
        super.onResume();
        StatUtils.onPageStart(getName());
    }

    public void onPause() {
        super.onPause();
        StatUtils.onPageEnd(getName());
    }

}
