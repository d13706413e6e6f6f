/*
 * Withdrawal screen: it shows the logged-in user's balance and submits an integer amount.
 * doTransfer checks the text on the calling thread (not blank, an integer, at least 10, not above
 * the balance) and computes the new balance with BigDecimal. It then shows a progress dialog and
 * calls OrderApi.transfer on a new thread. On success the stored balance is updated and the views
 * are refreshed through WindowUtils.post. The dialog is dismissed in either case.
 */
package cn.zendenia.light.frag;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.zendenia.light.api.OrderApi;
import cn.zendenia.light.utils.AccountUtils;
import cn.zendenia.light.utils.EdgeUtils;
import cn.zendenia.light.utils.StringUtils;
import cn.zendenia.light.utils.WindowUtils;
import cn.zendenia.light3.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class TransferFragment extends BaseFragment {
	private TextView balance;
	private EditText editText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_transfer, null);
		initViews(view);

		return view;
	}

	private void initViews(View rootLayout) {
		balance = rootLayout.findViewById(R.id.balance);
		editText = rootLayout.findViewById(R.id.edit_transfer);

		View btnTransfer = rootLayout.findViewById(R.id.btn_transfer);
		btnTransfer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doTransfer(editText.getText().toString());
			}
		});
	}

	/** 执行提现动作 */
	private void doTransfer(final String text) {
		if (StringUtils.isBlank(text)) {
			EdgeUtils.showToast(getActivity(), "提现金额不能为空");
		} else {
			try {
				// parseInt rejects decimals, inner or surrounding spaces and values outside int
				// range, and each of these reaches the integer-only toast below.
				int transfer = Integer.parseInt(text);
				if (transfer < 10) {
					EdgeUtils.showToast(getActivity(), "提现金额不能小于10元");
				} else {
					final AccountUtils.AccountInfo accountInfo = AccountUtils
							.getCurrentUser();
					BigDecimal source = new BigDecimal(
							accountInfo.getBalance());
					BigDecimal target = new BigDecimal(transfer);

					// Scale 2, rounded down; for example, a balance of 25.678 minus 10 gives
					// 15.678, kept as "15.67".
					final String newBalance = source.subtract(target)
							.setScale(2, RoundingMode.DOWN).toPlainString();

					// Equal values pass, so the whole balance can be withdrawn.
					if (source.compareTo(target) < 0) {
						EdgeUtils.showToast(getActivity(), "提现金额不能大于："
								+ accountInfo.getBalance());
					} else {
						final ProgressDialog pd = new ProgressDialog(
								getActivity());
						// Not cancelable, so the dialog stays until the finally block dismisses
						// it.
						pd.setCancelable(false);
						pd.setTitle("请等待");
						pd.setMessage("正在提交信息...");
						pd.show();

						new Thread() {
							@Override
							public void run() {
								try {
									OrderApi api = new OrderApi();
									// The raw entered text is sent, not the parsed int. The local
									// balance changes only after this call returns without
									// throwing.
									api.transfer(accountInfo, text);

									AccountUtils.updateBalance(newBalance);
									WindowUtils.post(new Runnable() {
										@Override
										public void run() {
											balance.setText(newBalance);
											editText.setText("");
										}
									});

								} catch (Exception e) {
									e.printStackTrace();
									EdgeUtils.showToast(getActivity(),
											"提现出错，请稍后再试");
								} finally {
									pd.dismiss();
								}
							}
						}.start();
					}
				}
			} catch (NumberFormatException e) {
				EdgeUtils.showToast(getActivity(), "提现金额必须是整数");
			} catch (Exception e) {
				e.printStackTrace();
				EdgeUtils.showToast(getActivity(), "提现出错，请稍后再试");
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		AccountUtils.AccountInfo accountInfo = AccountUtils.getCurrentUser();
		// Without a logged-in user the host activity is closed before the balance view is filled.
		if (accountInfo == null) {
			getActivity().finish();
			return;
		}
		balance.setText(accountInfo.getBalance());
	}

	@Override
	protected String getName() {
		return "提现";
	}

	@Override
	public RightBtnListener getRightBtnOnClickListener() {
		return null;
	}

	@Override
	public String getTitle(Context context) {
		return "提现";
	}
}
