/*
 * Wraps one AppEdgeView as the fragment's content so callers can swap its drawing through
 * updateDrawInfo. The view is built in the constructor with the application context and the
 * default drawer. Because of this, each onCreateView returns the same instance, and updateDrawInfo
 * works even before the view is attached.
 */
package cn.zendenia.light.frag2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cn.zendenia.light.EdgeApplication;
import cn.zendenia.light.data.draw.DrawInfo;
import cn.zendenia.light.drawer2.DrawerManager;
import cn.zendenia.light.view2.surface.AppEdgeView;

public class EdgeFragment extends Fragment {

    private AppEdgeView view;

    public EdgeFragment() {
        view = new AppEdgeView(EdgeApplication.getInstance(), DrawerManager.createDefaultDrawer());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return view;
    }

    public void updateDrawInfo(DrawInfo drawInfo) {
        // Each call builds a new drawer from the given DrawInfo, with true as the second argument,
        // and hands it to the view.
        view.updateDrawer(DrawerManager.createDrawer(drawInfo, true));
    }
}
