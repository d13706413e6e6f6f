/*
 * Full-screen dialog that shows background-running setup advice chosen by device maker.
 * getGuideText lower-cases Build.MANUFACTURER and tests it against brand substrings in a fixed
 * order, taking the text of the first brand that matches. It then appends the general text, unless
 * the general text is already what was chosen.
 */
package cn.zendenia.light.frag2;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import cn.zendenia.light.R;

/**
 * 厂商保活指南对话框
 * 根据当前手机品牌展示对应的保活设置说明
 */
public class KeepAliveGuideFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE with a black no-title-bar theme gives a dialog with no title strip that
        // uses that theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_keep_alive_guide, container, false);

        TextView txtGuide = view.findViewById(R.id.txt_brand_guide);
        txtGuide.setText(getGuideText());

        return view;
    }

    private String getGuideText() {
        // Lower-casing makes the substring checks case-insensitive, so "Xiaomi" becomes "xiaomi"
        // and matches.
        String manufacturer = Build.MANUFACTURER.toLowerCase();

        StringBuilder sb = new StringBuilder();
        // A branch may test several substrings that map to one string resource; the checks run top
        // to bottom and the first hit wins.
        if (manufacturer.contains("huawei") || manufacturer.contains("honor")) {
            sb.append(getString(R.string.keep_alive_huawei));
        } else if (manufacturer.contains("xiaomi") || manufacturer.contains("redmi")) {
            sb.append(getString(R.string.keep_alive_xiaomi));
        } else if (manufacturer.contains("oppo") || manufacturer.contains("realme")
                || manufacturer.contains("oneplus")) {
            sb.append(getString(R.string.keep_alive_oppo));
        } else if (manufacturer.contains("vivo")) {
            sb.append(getString(R.string.keep_alive_vivo));
        } else if (manufacturer.contains("samsung")) {
            sb.append(getString(R.string.keep_alive_samsung));
        } else {
            sb.append(getString(R.string.keep_alive_other));
        }

        // 通用提示（其他品牌上面已经是这一段，不再重复）
        if (!sb.toString().equals(getString(R.string.keep_alive_other))) {
            sb.append("\n\n").append(getString(R.string.keep_alive_other));
        }

        return sb.toString();
    }

    /**
     * 展示保活指南对话框
     */
    public static void show(FragmentManager fragmentManager) {
        // Each call adds a new dialog instance under the tag keep_alive_guide.
        KeepAliveGuideFragment fragment = new KeepAliveGuideFragment();
        fragment.show(fragmentManager, "keep_alive_guide");
    }
}
