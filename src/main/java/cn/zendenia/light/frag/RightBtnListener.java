/*
 * Callback for the title bar's right button, returning a boolean from onClicked.
 */
package cn.zendenia.light.frag;

import android.view.View;

public interface RightBtnListener {
	/**
	 * 响应标题栏的右边按钮。
	 * 
	 * @param v
	 */
	public boolean onClicked(View v);
}
