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
			byte[] result = md.digest(message.getBytes());
			for (byte each : result) {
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
		String resString = Base64.encodeToString(message, 0);
		return resString;
	}

	/**
	 * 
	 * @功能: 获取Intent
	 * @参数： @param paramContext 上下文
	 */
	public static Intent getIntent(Context paramContext) {
		String str = paramContext.getPackageName();
		Uri localUri = Uri.parse("market://details?id=" + str);
		return new Intent(Intent.ACTION_VIEW, localUri);
	}

	/**
	 * 
	 * @功能: 打开地址
	 * @参数： @param paramContext
	 * @参数： @param paramString 地址
	 */
	public static void start(Context paramContext, String paramString) {
		Uri localUri = Uri.parse(paramString);
		Intent localIntent = new Intent(Intent.ACTION_VIEW, localUri);
		localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		paramContext.startActivity(localIntent);
	}

	/**
	 * 
	 * @功能: 判断目标是否不存在
	 */
	public static boolean judge(Context paramContext, Intent paramIntent) {
		List<ResolveInfo> localList = paramContext.getPackageManager().queryIntentActivities(
		        paramIntent, PackageManager.GET_INTENT_FILTERS);
		if (localList != null && localList.size() > 0)
			return false;
		return true;

	}
}
