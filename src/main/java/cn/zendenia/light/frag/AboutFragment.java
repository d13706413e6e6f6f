/*
 * Shows the About screen. A row with privacy-policy, user-agreement and ICP-record buttons appears
 * only when a PrivacyProvider has been assigned to the static field. The field is read when
 * onCreateView runs, so a provider assigned later appears only after the view is recreated. The
 * ICP button first asks for confirmation in a dialog, and only the positive button launches a view
 * intent for the record-query site.
 */
package cn.zendenia.light.frag;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.zendenia.light.R;
import cn.zendenia.light.helper.PrivacyProvider;

public class AboutFragment extends BaseFragment {

    /**
     * Assigned from outside this class; while it is null the privacy row is hidden entirely.
     */
    public static PrivacyProvider privacyProvider;

    @Override
    public String getTitle(Context context) {
        return context.getResources().getString(R.string.about);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_about, null);
        View line = view.findViewById(R.id.line_privacy);
        // Copied into a final local so the click listeners keep using the provider seen at view
        // creation even if the static field changes afterwards.
        final PrivacyProvider provider = privacyProvider;
        if (provider == null) {
            line.setVisibility(View.GONE);
        } else {
            line.setVisibility(View.VISIBLE);
            line.findViewById(R.id.btn_privacy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getActivity() is read at click time, not when the listener is created.
                    provider.showPrivacy(getActivity());
                }
            });
            line.findViewById(R.id.btn_agreement).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    provider.showAgreement(getActivity());
                }
            });
            line.findViewById(R.id.icp_app).setOnClickListener(v -> doConfirmToIcpApp(v.getContext()));
        }
        return view;
    }

    private void doConfirmToIcpApp(Context context) {
        // The dialog uses the platform Material light dialog theme rather than the activity's own
        // theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog);
        builder.setTitle("提示")
                .setMessage("是否跳转到手机浏览器打开 ICP 备案查询官网？")
                .setPositiveButton("确定", (dialog, which) -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://beian.miit.gov.cn/#/home"));
                    startActivity(intent);
                })
                .setNegativeButton("取消", null)
                .setCancelable(true)
                .show();
    }

    @NonNull
    @Override
    protected String getName() {
        return "AboutFragment";
    }

    //=================implements methods of BaseFragment=================

    @Override
    public RightBtnListener getRightBtnOnClickListener() {
        return null;
    }

}
