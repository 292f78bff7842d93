/*
 * Debug-gated logging and toasts: each output method does nothing unless setDebugFlag(true) has
 * been called, because the static flag starts false. The flag is static, so setting it through the
 * instance affects every static caller.
 */
package com.evtavia.crescentfingerprintapp.utils;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

/*
 * Utils class, implemented as SINGLETON
 */
public class Utils {

	private static boolean isDebugBuild;	//specifies debugging flag
	private static Utils mSelf;
	
	public static Utils getInstance() {
		if(mSelf == null) {
			mSelf = new Utils();
		}
		return mSelf;
	}
	
	public void setDebugFlag(boolean flag) {
		isDebugBuild = flag;
	}
	
	/**
	 * Joins tag and msg to form the log tag, and logs title as the message.
	 */
	public static void logi(String tag, String msg, String title) {
		if(isDebugBuild) {
			logi(tag +": " + msg, title);
		}
	}
	
	public static void logi(String tag, String msg) {
		if(isDebugBuild) {
			Log.i(tag, msg);
		}
	}

	public static void loge(String tag, String msg) {
		if(isDebugBuild) {
			Log.e(tag, msg);
		}
	}

	public static void logw(String tag, String msg) {
		if(isDebugBuild) {
			Log.w(tag, msg);
		}
	}

	public static void showToast(Activity activity, String msg) {
		if(isDebugBuild) {
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
		}
	}

}
