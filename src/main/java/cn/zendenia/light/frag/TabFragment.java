/*
 * Base for tab pages: it builds its view once through doCreateView, returns that same View on
 * later onCreateView calls, and reports page start and end to StatUtils under getName on resume
 * and pause. doBack lets a subclass consume back presses and returns false by default.
 */
package cn.zendenia.light.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cn.zendenia.light.utils.StatUtils;

public abstract class TabFragment extends Fragment {
	protected View view;

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = doCreateView(inflater, container, savedInstanceState);
		}
		return view;
	}

	protected abstract View doCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	@Override
	public void onPause() {
		super.onPause();

		StatUtils.onPageEnd(getName());
	}

	@Override
	public void onResume() {
		super.onResume();

		StatUtils.onPageStart(getName());
	}

	protected abstract String getName();

	/**
	 * 处理back事件.
	 * 
	 * @return 如果已在TabFragment处理返回true, 否则返回false
	 */
	public boolean doBack() {
		return false;
	}
}
