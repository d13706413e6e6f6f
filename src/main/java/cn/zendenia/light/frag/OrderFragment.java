/*
 * Membership purchase screen: the user picks WeChat or Alipay, and pressing pay first makes sure a
 * user is logged in, then creates an order through OrderApi on a new thread and hands its content
 * to the chosen payment SDK. If no user is logged in, the pending payment step is kept in
 * buyAction. It is started once the local login broadcast arrives, unless that user has already
 * bought. Alipay's result map and the local pay-success broadcast both lead to doPaySuccess, which
 * records the purchase, refreshes the account and closes the activity. The order number sits in a
 * static field that the submit and finish analytics events share.
 */
package cn.zendenia.light.frag;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.zendenia.light.EdgeApplication;
import cn.zendenia.light.OtherEdgeApplication;
import cn.zendenia.light.api.OrderApi;
import cn.zendenia.light.pay.PayResult;
import cn.zendenia.light.pay.WexinPayContent;
import cn.zendenia.light.utils.AccountUtils;
import cn.zendenia.light.utils.BuyConfig;
import cn.zendenia.light.utils.EdgeUtils;
import cn.zendenia.light.utils.StatUtils;
import cn.zendenia.light.utils.WindowUtils;
import cn.zendenia.light.wxapi.WeixinHelper;
import cn.zendenia.light3.R;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.HashMap;
import java.util.Map;

public class OrderFragment extends BaseFragment {
	/**
	 * Static, so the last order number outlives this fragment instance. It is set from each
	 * created order, and when it is still null each event fills it from the current time in
	 * milliseconds, so the events always carry an orderid.
	 */
	private static String orderNumber;

	/**
	 * Payment step saved while the user is asked to log in. doLogin runs it on a new thread when
	 * the login broadcast arrives. It stays null until checkLoginOrAction is called with no
	 * current user.
	 */
	private Runnable buyAction;

	/**
	 * Created and registered with the app's local broadcast manager in onCreate and unregistered
	 * in onDestroy, so pay and login events reach this fragment only between those two calls.
	 */
	private BroadcastReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.zendenia.light.ACTION_PAY_SUCCESS");
		filter.addAction("cn.zendenia.light.ACTION_PAY_FAILURE");
		filter.addAction("cn.zendenia.light.ACTION_LOGIN");

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("cn.zendenia.light.ACTION_PAY_SUCCESS".equals(action)) {
					doPaySuccess();
				} else if ("cn.zendenia.light.ACTION_PAY_FAILURE".equals(action)) {
					doPayFailure();
				} else if ("cn.zendenia.light.ACTION_LOGIN".equals(action)) {
					doLogin();
				}
			}
		};

		OtherEdgeApplication.getInstance().getLocalBroadcastManager()
				.registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		OtherEdgeApplication.getInstance().getLocalBroadcastManager()
				.unregisterReceiver(receiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the container's layout params are not applied to the root
		// view.
		View view = inflater.inflate(R.layout.order, null);
		initViews(view);

		return view;
	}

	private void initViews(View rootLayout) {
		final ImageView checkAlipay = (ImageView) rootLayout
				.findViewById(R.id.check_alipay);
		final ImageView checkWeixin = (ImageView) rootLayout
				.findViewById(R.id.check_weixin);

		View payWeixin = rootLayout.findViewById(R.id.pay_weixin);
		payWeixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The two check marks act as a radio pair: choosing one clears the other, and the
				// pay button reads only checkWeixin's state.
				checkWeixin.setSelected(true);
				checkAlipay.setSelected(false);
			}
		});

		View payAlipay = rootLayout.findViewById(R.id.pay_alipay);
		payAlipay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkWeixin.setSelected(false);
				checkAlipay.setSelected(true);
			}
		});

		TextView price = (TextView) rootLayout.findViewById(R.id.price);
		BuyConfig config = BuyConfig.getConfig();
		if (config != null) {
			// The price is read from BuyConfig and shown with a yuan suffix. With no config, the
			// layout's own text stays.
			price.setText(config.getPrice() + "元");
		}

		// WeChat is preselected, so a user who never taps a method pays with WeChat.
		checkWeixin.setSelected(true);

		TextView oldPrice = (TextView) rootLayout.findViewById(R.id.old_price);
		oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		View btnPay = rootLayout.findViewById(R.id.btn_pay);
		btnPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Alipay is taken whenever checkWeixin is not selected.
				if (checkWeixin.isSelected()) {
					StatUtils.onBuy("准备购买-微信");
					doWeixin();
				} else {
					StatUtils.onBuy("准备购买-支付宝");
					doAlipay();
				}
			}
		});
	}

	@Override
	protected String getName() {
		return "购买会员";
	}

	/**
	 * 发送订单提交的事件。
	 */
	private void doOrderSubmitEvent() {
		// orderNumber has normally just been set from the created order, so the timestamp fallback
		// applies only while it is still null. Nothing is sent without a logged-in user.
		if (orderNumber == null) {
			orderNumber = String.valueOf(System.currentTimeMillis());
		}
		AccountUtils.AccountInfo user = AccountUtils.getCurrentUser();
		if (user != null) {
			Map<String, String> extra = new HashMap<String, String>();
			extra.put("userid", user.getUserId());
			extra.put("orderid", orderNumber);
			extra.put("item", "完全版");
			// Item and amount are constant strings, not read from the order or from BuyConfig.
			extra.put("amount", "19.99");
			StatUtils.onExtra(EdgeApplication.getInstance(),
					"__submit_payment", extra);
		}
	}

	/**
	 * 发送支付完成的事件。
	 */
	private void doPayFinishedEvent() {
		// Same fields as the submit event under the finish event name, so the two can be matched
		// by orderid.
		if (orderNumber == null) {
			orderNumber = String.valueOf(System.currentTimeMillis());
		}
		AccountUtils.AccountInfo user = AccountUtils.getCurrentUser();
		if (user != null) {
			Map<String, String> extra = new HashMap<String, String>();
			extra.put("userid", user.getUserId());
			extra.put("orderid", orderNumber);
			extra.put("item", "完全版");
			extra.put("amount", "19.99");
			StatUtils.onExtra(EdgeApplication.getInstance(),
					"__finish_payment", extra);
		}
	}

	private void doLogin() {
		AccountUtils.AccountInfo user = AccountUtils.getCurrentUser();
		// A user who already owns the purchase gets a toast and the screen closes instead of
		// buyAction running. Otherwise the saved step starts on a new thread, just as
		// checkLoginOrAction does for a logged-in user.
		if (user != null && user.isBought()) {
			StatUtils.onBuy("以前购买过");
			EdgeUtils.showToast(getActivity(), "你以前购买成功过，本次无需购买");
			getActivity().finish();
		} else if (buyAction != null) {
			// 去支付宝支付或者去微信支付
			new Thread(buyAction).start();
		}
	}

	public void doAlipay() {
		// The order work is wrapped in a Runnable so checkLoginOrAction can either start it now or
		// defer it until after login.
		checkLoginOrAction(new Runnable() {
			@Override
			public void run() {
				doAlipay0();
			}
		});
	}

	/**
	 * 检查用户是否登录。如果没有，那么<br>
	 * 1）弹出登录窗口<br>
	 * 2）保存操作代码，等待用户登录完成后调用
	 */
	private void checkLoginOrAction(Runnable action) {
		// With no user the action is only stored, not run, and doLogin resumes it after the
		// popup's login. With a user it starts at once on a worker thread, away from the UI
		// thread.
		AccountUtils.AccountInfo user = AccountUtils.getCurrentUser();
		if (user == null) {
			EdgeUtils.showToast(getActivity(), "当前用户未登录，请登录后再购买");

			StatUtils.onLogin("从购买界面登录");
			StatUtils.onBuy("准备购买-未登录");

			AccountUtils.showLoginPopup(getActivity());
			buyAction = action;
		} else {
			StatUtils.onBuy("准备购买-已登录");
			new Thread(action).start();
		}
	}

	/**
	 * 阿里支付，正常流程
	 */
	private void doAlipay0() {
		// Runs on the worker thread. payV2 does not return until the Alipay flow yields a result
		// map. Any exception, including one from order creation, ends in the first generic error
		// toast.
		try {
			OrderApi api = new OrderApi();
			AccountUtils.AccountInfo account = AccountUtils.getCurrentUser();
			OrderApi.OrderResponse order = api.createAlipayOrder(account);
			// Must be set before doOrderSubmitEvent; otherwise the event would carry the previous
			// static number or a timestamp.
			orderNumber = order.getOrderNumber();
			doOrderSubmitEvent();

			PayTask task = new PayTask(getActivity());
			Map<String, String> payResult = task.payV2(order.getContent(), true);

			handleAlipayResult(payResult);
		} catch (Exception e) {
			e.printStackTrace();
			EdgeUtils.showToast(getActivity(), "支付出错，请稍后再试1");
		}
	}

	private void handleAlipayResult(Map<String, String> payResult) {
		try {
			PayResult result = new PayResult(payResult);
			result.getResult();// 这是个json数据，无用处

			String resultStatus = result.getResultStatus();
			FragmentActivity activity = getActivity();

			// Only the status string decides the outcome: "9000" runs the success path, "4000"
			// shows a failure toast, and every other status is ignored.
			if ("9000".equals(resultStatus)) {
				doPaySuccess();
			} else if ("4000".equals(resultStatus)) {
				EdgeUtils.showToast(activity, "购买失败，请稍后再试");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reached from the Alipay result and from the pay-success broadcast. The finish event goes out
	 * while orderNumber still holds this order. Then the account is marked as bought and
	 * refreshed, and the host activity is finished.
	 */
	private void doPaySuccess() {
		doPayFinishedEvent();
		StatUtils.onBuy("购买成功");
		AccountUtils.updateBought();

		// 关闭当前的界面
		Activity activity = getActivity();
		EdgeUtils.showToast(activity, "购买成功");
		AccountUtils.refreshAccountInfo(null);
		activity.finish();
	}

	private void doPayFailure() {
		EdgeUtils.showToast(getActivity(), "支付失败，请稍后再试");
	}

	// -----------------------------------------------------------------------
	// 微信支付
	// -----------------------------------------------------------------------

	public void doWeixin() {
		checkLoginOrAction(new Runnable() {
			@Override
			public void run() {
				doWeixin0();
			}
		});
	}

	/**
	 * Order creation runs on the worker thread, but building the PayReq and sending it through the
	 * WeChat API is posted via WindowUtils. This method never waits for a payment result; only the
	 * broadcast receiver reacts to one.
	 */
	private void doWeixin0() {
		try {
			OrderApi api = new OrderApi();
			AccountUtils.AccountInfo account = AccountUtils.getCurrentUser();
			// Final so that the posted Runnable can capture it.
			final OrderApi.OrderResponse order = api.createWeixinOrder(account);
			orderNumber = order.getOrderNumber();
			doOrderSubmitEvent();

			WindowUtils.post(new Runnable() {
				@Override
				public void run() {
					try {
						// The content string is parsed as JSON into WexinPayContent with fastjson.
						// A parse or send failure shows the second error toast, which is distinct
						// from the order-creation toast.
						WexinPayContent content = JSONObject.parseObject(
								order.getContent(), WexinPayContent.class);
						PayReq request = content.toPayReq();
						WeixinHelper.getApi().sendReq(request);
					} catch (Exception e) {
						EdgeUtils.showToast(getActivity(), "支付出错，请稍后再试2");
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			EdgeUtils.showToast(getActivity(), "支付出错，请稍后再试1");
		}
	}

	@Override
	public String getTitle(Context context) {
		return "购买会员";
	}

	@Override
	public RightBtnListener getRightBtnOnClickListener() {
		return null;
	}

}
