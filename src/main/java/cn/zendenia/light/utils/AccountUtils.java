/*
 * Keeps the signed-in account as one static AccountInfo, loaded from the private "ac.info"
 * preferences when the class is first used and written back whenever it changes. A login starts in
 * the popup: doWeixinLogin sends a Weixin auth request and shows a progress dialog, and
 * handleLoginResponse or handleLoginError ends that wait. handleLoginResponse stores every field
 * plus two MD5 digests that tie the bought flag and the access token to this device's Android ID,
 * and initFromFile rejects the stored data when those digests do not match. Logout, unregister and
 * refresh call LoginApi on a background thread and post their state changes to
 * WindowUtils.handler, ending in a cleared store and an ACTION_LOGOUT broadcast.
 */
package cn.zendenia.light.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.zendenia.light.EdgeApplication;
import cn.zendenia.light.LibApplication;
import cn.zendenia.light.api.LoginApi;
import cn.zendenia.light.api.exception.ApiException;
import cn.zendenia.light.frag.WebViewFragment;
import cn.zendenia.light.lib.R;
import cn.zendenia.light.wxapi.WeixinHelper;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AccountUtils {
	public static final String ACTION_LOGOUT = "cn.bitsun.light.ACTION_LOGOUT";
	public static final String ACTION_LOGIN = "cn.zendenia.light.ACTION_LOGIN";

	private static String androidId;
	/**
	 * Progress dialog for a pending Weixin login; it is non-null only from doWeixinLogin until it
	 * is cancelled or dismissed by handleLoginError or handleLoginResponse.
	 */
	private static ProgressDialog pd;

	/**
	 * Set during class initialization, so the first use of AccountUtils reads preferences and the
	 * Android ID; null means signed out or stored data that failed the checks in initFromFile.
	 */
	private static AccountInfo accountInfo = initFromFile();

	private AccountUtils(){}

	public static void showPrivacy(Activity activity){
    	WebViewFragment.openUrl(activity, "file:///android_asset/privacy.html", "隐私政策");
	}

	public static void showAgreement(Activity activity){
		WebViewFragment.openUrl(activity, "file:///android_asset/agreement.html", "用户协议");
	}

	/**
	 * The login button proceeds only while the agree box is checked; otherwise it shows a toast
	 * and the dialog stays open.
	 */
	public static void showLoginPopup(Activity context) {
		Dialog dialog = new Dialog(context, android.R.style.Theme_Material_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_login);

		CheckBox checkAgree = dialog.findViewById(R.id.check_agree);
		TextView buttonLogin = dialog.findViewById(R.id.btn_login);
		View buttonPrivacy = dialog.findViewById(R.id.btn_privacy);
		View buttonAgreement = dialog.findViewById(R.id.btn_agreement);

		buttonPrivacy.setOnClickListener(v-> showPrivacy(context));
		buttonAgreement.setOnClickListener(v-> showAgreement(context));
		buttonLogin.setOnClickListener(v-> {
			if (checkAgree.isChecked()){
				doWeixinLogin(context);
				dialog.dismiss();
			}else{
				EdgeUtils.showToast(context, "您需要同意“隐私政策”和“用户协议”才能登录");
			}
		});

		dialog.show();
	}

	/**
	 * Does nothing when signed out; rewriting only v1 as md5("true" + Android ID) makes
	 * initFromFile restore bought = true on the next start while leaving v2 and the token
	 * untouched.
	 */
	public static void updateBought() {
		AccountInfo info = getCurrentUser();

		if (info == null){
			return;
		}

		info.setBought(true);

		SharedPreferences sp = getSharedPreferences();
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("v1", Digests.md5("true" + getAndroidId()));
		edit.apply();
	}

	/**
	 * Writes to memory and to the "balance" key so initFromFile restores the same value after a
	 * restart.
	 */
	public static void updateBalance(String balance) {
		accountInfo.setBalance(balance);

		SharedPreferences sp = getSharedPreferences();
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("balance", balance);
		edit.apply();
	}

	public static void updateRefer() {
		accountInfo.setInputRefer(true);

		SharedPreferences sp = getSharedPreferences();
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("inputRefer", true);
		edit.apply();
	}

	/**
	 * Returns null when v1, v2 or accessToken is blank, or when v2 differs from md5(token +
	 * Android ID); e.g. token "abc" on a device with ID "x1" needs v2 = md5("abcx1"). A v1 that
	 * fails its check only makes bought false and does not reject the account.
	 */
	private static AccountInfo initFromFile() {
		SharedPreferences sp = getSharedPreferences();
		String v1 = sp.getString("v1", "");
		String v2 = sp.getString("v2", "");
		String accessToken = sp.getString("accessToken", "");
		if (StringUtils.isBlank(v1)
				|| StringUtils.isBlank(v2)
				|| StringUtils.isBlank(accessToken)) {
			return null;
		}

		if (!v2.equals(Digests.md5(accessToken + getAndroidId()))){
			//not same device or tampered file
			return null;
		}

		AccountInfo info = new AccountInfo();
		info.setAccessToken(accessToken);
		info.setAmount(sp.getString("amount", "0"));
		info.setAvatar(sp.getString("avatar", ""));
		info.setBalance(sp.getString("balance", "0"));
		info.setBought(v1.equals(Digests.md5("true" + getAndroidId())));
		info.setNickname(sp.getString("nickname", ""));
		info.setReferCode(sp.getString("referCode", ""));
		info.setInputRefer(sp.getBoolean("inputRefer", false));
		info.setUserId(sp.getString("userId", ""));
		return info;
	}

	/**
	 * The server call runs off the main thread, and the finally block clears local state even when
	 * the request throws.
	 */
	public static void unregister() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					new LoginApi().unregister(accountInfo.getAccessToken());
				} catch (Exception e) {
					e.printStackTrace();
				}finally {
					postClear();
				}
			}
		};
		thread.start();
	}

	/**
	 * Like unregister, the local sign-out in the finally block happens whether or not the server
	 * call succeeds.
	 */
	public static void logout() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					new LoginApi().logout(accountInfo.getAccessToken());
				} catch (Exception e) {
					e.printStackTrace();
				}finally {
					postClear();
				}
			}
		};
		thread.start();
	}

	/**
	 * Clearing and broadcasting run together on the handler's thread, so ACTION_LOGOUT receivers
	 * already see getCurrentUser() return null.
	 */
	private static void postClear() {
		WindowUtils.handler.post(new Runnable() {
			@Override
			public void run() {
				clearAccountInfo();
				LibApplication.getInstance().getLocalBroadcastManager().sendBroadcast(new Intent(ACTION_LOGOUT));
			}
		});
	}

	private static void clearAccountInfo(){
		SharedPreferences sp = getSharedPreferences();
		SharedPreferences.Editor edit = sp.edit();
		// clear() removes every key in "ac.info", including v1 and v2, so initFromFile returns
		// null on the next start.
		edit.clear();
		edit.apply();

		accountInfo = null;
	}

	/**
	 * No-op when signed out. On success, handleLoginResponse and then the action are posted from
	 * one thread to the same handler, so the action runs after the account has been updated. An
	 * ApiException with code 404 signs the user out; any other failure is only logged and keeps
	 * the account.
	 */
	public static void refreshAccountInfo(final Runnable action) {
		AccountInfo info = getCurrentUser();
		if (info == null){
			return;
		}

		String accessToken = info.getAccessToken();
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					AccountInfo data = new LoginApi().refresh(accessToken);
					// handleLoginResponse shows the login light (a window or a toast): main thread only
					WindowUtils.handler.post(() -> handleLoginResponse(data));
					if (action != null) {
						WindowUtils.handler.post(action);
					}
				} catch (ApiException e) {
					if (e.getErrorCode() == 404){
						postClear();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * The auth response is not handled here. Cancelling the dialog nulls pd so that a later
	 * handleLoginResponse or handleLoginError skips the dismissal.
	 */
	private static void doWeixinLogin(Activity context) {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "bitsLight";

		WeixinHelper.getApi().sendReq(req);

		pd = new ProgressDialog(context);
		pd.setMessage("正在登录，请稍侯...");
		pd.setIndeterminate(true);
		pd.setCancelable(true);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				pd = null;
			}
		});
		pd.show();
	}

	/**
	 * Does nothing when no login dialog is showing.
	 */
	public static void handleLoginError() {
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}

	/**
	 * Must run on the main thread because it shows a light and dismisses the dialog. Preferences
	 * are written with apply(), but accountInfo is replaced at once, so getCurrentUser() is
	 * current before the write reaches disk.
	 */
	public static void handleLoginResponse(AccountInfo data) {
		SharedPreferences sp = getSharedPreferences();
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("userId", data.getUserId());
		edit.putString("accessToken", data.getAccessToken());
		edit.putString("nickname", data.getNickname());
		edit.putString("avatar", data.getAvatar());
		edit.putString("referCode", data.getReferCode());
		edit.putString("amount", data.getAmount());
		edit.putString("balance", data.getBalance());
		edit.putBoolean("inputRefer", data.isInputRefer());

		// The boolean is concatenated as text, so a non-buyer gets md5("false" + ID), which the
		// bought check in initFromFile never accepts.
		edit.putString("v1", Digests.md5(data.isBought() + getAndroidId()));
		edit.putString("v2", Digests.md5(data.getAccessToken() + getAndroidId()));

		edit.apply();
		accountInfo = data;

		// firstLogin is never written to preferences, so it matters only for a fresh server
		// response; it chooses between the register and login statistics events.
		if (data.isFirstLogin())
			doRegEvent(accountInfo);
		else
			doLoginEvent(accountInfo);

		LibApplication.getInstance().getLocalBroadcastManager().sendBroadcast(new Intent(ACTION_LOGIN));
		LightUtils.showLoginSuccessLight(LibApplication.getInstance());

		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}

	/**
	 * Reports a "__register" event carrying the user ID under the key "userid".
	 */
	private static void doRegEvent(AccountInfo data){
		Map<String, String> params = new HashMap<>();
		params.put("userid", data.getUserId());
		StatUtils.onExtra(EdgeApplication.getInstance(), "__register", params);
	}

	/**
	 * Reports a "__login" event carrying the user ID under the key "userid".
	 */
	private static void doLoginEvent(AccountInfo data){
		Map<String, String> params = new HashMap<>();
		params.put("userid", data.getUserId());
		StatUtils.onExtra(EdgeApplication.getInstance(), "__login", params);
	}

	/**
	 * Read from Settings.Secure once and cached for every digest.
	 */
	private static String getAndroidId() {
		if (androidId == null) {
			androidId = Settings.Secure.getString(EdgeApplication.getInstance().getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return androidId;
	}

	private static SharedPreferences getSharedPreferences() {
		return EdgeApplication.getInstance().getSharedPreferences("ac.info", Context.MODE_PRIVATE);
	}

	public static AccountInfo getCurrentUser(){
		return accountInfo;
	}

	/**
	 * Serializable value holder. Every field except firstLogin round-trips through preferences,
	 * and bought is stored only as the v1 digest.
	 */
	public static class AccountInfo implements Serializable{

		private boolean firstLogin;
		private boolean inputRefer;
		private String userId;
		private String accessToken;
		private String nickname;
		private String avatar;
		private String referCode;
		private String amount;
		private String balance;
		private boolean bought;

		public boolean isFirstLogin() {
			return firstLogin;
		}

		public void setFirstLogin(boolean firstLogin) {
			this.firstLogin = firstLogin;
		}

		public boolean isInputRefer() {
			return inputRefer;
		}

		public void setInputRefer(boolean inputRefer) {
			this.inputRefer = inputRefer;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getAccessToken() {
			return accessToken;
		}

		public void setAccessToken(String accessToken) {
			this.accessToken = accessToken;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public String getReferCode() {
			return referCode;
		}

		public void setReferCode(String referCode) {
			this.referCode = referCode;
		}

		public String getAmount() {
			return amount;
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}

		public String getBalance() {
			return balance;
		}

		public void setBalance(String balance) {
			this.balance = balance;
		}

		public boolean isBought() {
			return bought;
		}

		public void setBought(boolean bought) {
			this.bought = bought;
		}
	}
}
