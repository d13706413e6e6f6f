/*
 * Static facade that forwards analytics calls to one StatProvider set through init. Until init
 * receives a non-null provider, every forwarded call is dropped. The category helpers route
 * through onEvent with a fixed event id such as "ad" or "login".
 */
package cn.zendenia.light.utils;

import android.app.Activity;
import android.content.Context;

import cn.zendenia.light.EdgeApplication;
import cn.zendenia.light.stat.StatProvider;

import java.util.Map;

public class StatUtils {
	private StatUtils() {
	}
	
	/**
	 * Shared by all calls. It is replaced by each init and not synchronized.
	 */
	private static StatProvider provider;
	
	public static void init(StatProvider provider) {
		StatUtils.provider = provider;
	}
	
	public static void onExtra(Context context, String id, Map map){
		if(provider!=null){
			provider.onExtra(context,id,map);
		}
	}
	
	public static void onPause(Activity activity) {
		if(provider!=null){
			provider.onPause(activity);
		}
	}
	
	public static void onResume(Activity activity) {
		if(provider!=null){
			provider.onResume(activity);
		}
	}
	
	public static void onPageStart(String viewName) {
		if(provider!=null){
			provider.onPageStart(viewName);
		}
	}
	
	public static void onPageEnd(String viewName) {
		if(provider!=null){
			provider.onPageEnd(viewName);
		}
	}
	
	public static void onAd(String name){
		onEvent("ad", name);
	}
	
	public static void onCommon(String name){
		onEvent("common", name);
	}
	
	public static void onFlash(String name){
		onEvent("flash", name);
	}
	
	public static void onBuy(String name){
		onEvent("buy", name);
	}
	
	public static void onLogin(String name){
		onEvent("login", name);
	}
	
	
	/**
	 * Logs before the provider check, so events still show in the log without a provider. The
	 * application instance serves as context, so callers need none.
	 */
	public static void onEvent(String id,String name){
		LogUtils.w("statdev","id=" + id + ",name="+ name);
		if(provider!=null){
			provider.onEvent(EdgeApplication.getInstance(), id, name);
		}
	}
}
