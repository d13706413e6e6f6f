/*
 * Shows the logged-in personal page: avatar, nickname, refer code, and a VIP row whose text,
 * colour and click action depend on whether the user has bought. initViews wires the fixed
 * navigation rows once. refreshUI reads AccountUtils.getCurrentUser() and is called on every
 * resume and by the parent tab before it swaps this page in. Logout goes through a confirm dialog
 * before AccountUtils.logout runs.
 */
package cn.zendenia.light.frag;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.zendenia.light.activity.CommonActivity;
import cn.zendenia.light.utils.AccountUtils;
import cn.zendenia.light.utils.EdgeImageLoader;
import cn.zendenia.light.utils.MyFragmentHelper;
import cn.zendenia.light3.R;

public class MyFragmentLogin extends TabFragment {

    private ImageView iconVip;
    private View lineVip;
    private TextView txtVip1;
    private TextView txtVip2;
    private View logout;
    private TextView nickname;
    private ImageView avatar;
    private TextView balance;

    /**
     * Copied from the account info on each refresh; it selects the VIP or non-VIP styling.
     */
    private boolean bought = false;

    private boolean shown = false;

    @Override
    protected View doCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_logined2, null);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUI();
    }

    public void refreshUI() {
        AccountUtils.AccountInfo info = AccountUtils.getCurrentUser();
        // No user or no inflated views means nothing to fill. The avatar check covers calls that
        // arrive before doCreateView has run initViews.
        if (info == null) return;

        if (avatar == null) return;
        EdgeImageLoader.displayRoundImage(info.getAvatar(), avatar);
        nickname.setText(info.getNickname());
        // The view named balance shows the account's refer code.
        balance.setText(info.getReferCode());

        // These listeners are set again on every refresh; each call replaces the previous one.
        view.findViewById(R.id.line_user_info)
                .setOnClickListener(view -> CommonActivity.start(getActivity(), UserInfoFragment.class));

        logout.setOnClickListener(view -> doLogout());

        bought = info.isBought();
        // Bought users get the VIP icon, a different nickname colour and a VIP row with no click
        // action. Others get the icon hidden and a row that opens OrderFragment.
        if (bought) {
            iconVip.setVisibility(View.VISIBLE);
            nickname.setTextColor(0xffd5ac61);
            lineVip.setOnClickListener(null);
            txtVip1.setText("你已经是VIP会员");
            txtVip2.setText("推荐给你的朋友一起使用吧");

        } else {
            iconVip.setVisibility(View.GONE);
            nickname.setTextColor(0xff525252);
            lineVip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonActivity.start(getActivity(), OrderFragment.class);
                }
            });
            txtVip1.setText("开通VIP会员");
            txtVip2.setText("开通后永久使用");
        }
    }

    private void doLogout() {
        // Without a current user there is nothing to log out, so no dialog appears.
        if (AccountUtils.getCurrentUser() == null) return;
        new AlertDialog.Builder(getActivity())
                .setTitle("确认")
                .setMessage("确定退出吗?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only the positive button logs out; cancel just closes the dialog.
                        AccountUtils.logout();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void initViews(View view) {
        iconVip = view.findViewById(R.id.icon_vip);
        lineVip = view.findViewById(R.id.line_vip);
        txtVip1 = view.findViewById(R.id.txt_vip1);
        txtVip2 = view.findViewById(R.id.txt_vip2);
        logout = view.findViewById(R.id.btn_logout);
        nickname = view.findViewById(R.id.nickname);
        avatar = view.findViewById(R.id.avatar);
        balance = view.findViewById(R.id.balance);
        // The shared helper wires the rest of the common rows, then the income and transfer rows
        // each open their own page in CommonActivity.
        MyFragmentHelper.initViews(this, view);
        view.findViewById(R.id.line_income).setOnClickListener(v -> CommonActivity.start(getActivity(), IncomeFragment.class));
        view.findViewById(R.id.line_transfer_list).setOnClickListener(v -> CommonActivity.start(getActivity(), TransferListFragment.class));
        view.findViewById(R.id.line_transfer).setOnClickListener(v -> CommonActivity.start(getActivity(), TransferFragment.class));
    }

    @Override
    protected String getName() {
        return "tab-我的-已登录";
    }
}
