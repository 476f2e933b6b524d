// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): a plain stand-in, no push service.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

/** Records registration and tags. A click result is reported only when a test's own call has set one. */
public class XGPushManager {
	public static boolean registered;
	public static final Set<String> tags = new LinkedHashSet<String>();
	public static XGPushClickedResult clickedResult;

	/**
	 * This only sets a flag, where the SDK registers the device with Tencent's push service.
	 */
	public static void registerPush(Context context) {
		registered = true;
	}

	public static void unregisterPush(Context context) {
		registered = false;
	}

	public static void setTag(Context context, String tag) {
		tags.add(tag);
	}

	public static void deleteTag(Context context, String tag) {
		tags.remove(tag);
	}

	public static XGPushClickedResult onActivityStarted(Activity activity) {
		XGPushClickedResult result = clickedResult;
		clickedResult = null;
		return result;
	}

	public static void onActivityStoped(Activity activity) {
	}
}
