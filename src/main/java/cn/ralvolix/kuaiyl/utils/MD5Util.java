/*
 * Hashing and encoding helpers plus small Intent helpers: an MD5 hex digest, Base64 text, a market
 * details Intent for this app's package, opening a URL in a new task, and a check whether any
 * activity can handle an Intent.
 */
package cn.ralvolix.kuaiyl.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * @功能: 加密相关的工具类
 */
public class MD5Util {

	/**
	 * 
	 * @功能: 对应的md5
	 */
	public static String md5(String message) {
		StringBuffer stringBuffer = new StringBuffer();
		try {
			MessageDigest md = MessageDigest.getInstance("md5");
			// getBytes uses the platform default charset, so the digest of non-ASCII text depends
			// on that charset; if no MD5 provider exists the result is an empty string.
			byte[] result = md.digest(message.getBytes());
			for (byte each : result) {
				// Masking with 0xFF maps a signed byte to 0..255, and padding keeps two digits per
				// byte, e.g. -6 gives "fa" and 10 gives "0a", for 32 lowercase hex characters in
				// all.
				String str = Integer.toHexString(each & 0xFF);
				if (str.length() < 2) {
					stringBuffer.append("0").append(str);
				} else {
					stringBuffer.append(str);
				}
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return stringBuffer.toString();
	}

	/**
	 * 
	 * @功能: Base64转化
	 */
	public static String base64(byte[] message) {
		// Base64.DEFAULT pads and wraps lines, so the text ends with a newline.
		String resString = Base64.encodeToString(message, Base64.DEFAULT);
		return resString;
	}

	/**
	 * 
	 * @功能: 获取Intent
	 * @参数： @param context 上下文
	 */
	public static Intent getIntent(Context context) {
		String packageName = context.getPackageName();
		Uri uri = Uri.parse("market://details?id=" + packageName);
		return new Intent(Intent.ACTION_VIEW, uri);
	}

	/**
	 * 
	 * @功能: 打开地址
	 * @参数： @param context
	 * @参数： @param url 地址
	 */
	public static void start(Context context, String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// NEW_TASK lets this start from a context that is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 
	 * @功能: 判断目标是否不存在
	 */
	public static boolean judge(Context context, Intent intent) {
		List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(
		        intent, PackageManager.GET_INTENT_FILTERS);
		// The result is inverted: true means no activity resolves the Intent.
		if (activities != null && activities.size() > 0)
			return false;
		return true;

	}
}
