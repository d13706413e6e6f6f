/*
 * Shows the signed-in account's nickname and refer code, and offers account cancellation behind a
 * confirm dialog. The text views are found in onCreateView and filled in onResume from
 * AccountUtils.getCurrentUser, so the labels are refreshed each time the page returns. With no
 * current user, both the refresh and the unregister tap do nothing.
 */
package cn.zendenia.light.frag;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zendenia.light.utils.AccountUtils;
import cn.zendenia.light3.R;

public class UserInfoFragment extends BaseFragment {

    private TextView txtNickname;

    private TextView txtId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_user_info, null);

        txtNickname = view.findViewById(R.id.txt_nickname);
        txtId = view.findViewById(R.id.txt_id);

        View lineUnregister = view.findViewById(R.id.line_unregister);

        // The whole unregister row is the tap target, not a single button inside it.
        lineUnregister.setOnClickListener(v -> doUnregister());

        return view;
    }

    private void doUnregister() {
        AccountUtils.AccountInfo currentUser = AccountUtils.getCurrentUser();
        // With no signed-in user, no dialog is shown.
        if (currentUser == null) {
            return;
        }

        new AlertDialog.Builder(getActivity())
                .setTitle("确认")
                .setMessage("确定注销账号吗?\n账号注销以后，再次登录的话，当前账号的所有权益将清空，确定吗？")
                .setPositiveButton("确定", (dialog, which) -> {
                    // Only the positive button calls unregister; the negative button has a null
                    // listener and just dismisses the dialog.
                    AccountUtils.unregister();
                })
                .setNegativeButton("取消", null)
                .show()
        ;
    }

    @Override
    public void onResume() {
        super.onResume();

        AccountUtils.AccountInfo currentUser = AccountUtils.getCurrentUser();
        if (currentUser == null) {
            return;
        }
        txtNickname.setText(currentUser.getNickname());
        // The ID label is filled with the account's refer code.
        txtId.setText(currentUser.getReferCode());
    }

    @Override
    protected String getName() {
        return "个人信息";
    }

    @Override
    public String getTitle(Context context) {
        return "个人信息";
    }

    @Override
    public RightBtnListener getRightBtnOnClickListener() {
        return null;
    }
}
