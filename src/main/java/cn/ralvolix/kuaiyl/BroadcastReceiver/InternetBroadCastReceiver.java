/*
 * Watches connectivity broadcasts and starts AServices with the action "wifi" or "nowifi" only
 * when the active network moves between Wi-Fi and any other type. The iswifi flag remembers the
 * last kind seen, so repeated broadcasts of the same kind send nothing.
 */
package cn.ralvolix.kuaiyl.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.ralvolix.kuaiyl.services.AServices;

/**
 * 判断网络状态是否为WIFI，切换时通知服务
 */
public class InternetBroadCastReceiver extends BroadcastReceiver {
	/**
	 * Starts true, so this receiver's first Wi-Fi broadcast sends nothing and its first non-Wi-Fi
	 * broadcast sends "nowifi".
	 */
	private boolean iswifi = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// 判断网络状态
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();

			// With no active network, info is null and the resulting exception is swallowed by the
			// catch below, so nothing is sent.
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				if (!iswifi) {
					iswifi = true;
					Intent i = new Intent(context, AServices.class);
					i.setAction("wifi");
					context.startService(i);
				}
			} else {
				if (iswifi) {
					iswifi = false;
					Intent i = new Intent(context, AServices.class);
					i.setAction("nowifi");
					context.startService(i);
				}
			}
		} catch (Exception e) {
		}
	}

}
