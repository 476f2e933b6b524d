// Stand-in for the Umeng share and sign-in SDK (com.umeng.socialize), which is not rebuilt here.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;

import java.util.Map;

/**
 * Keeps what the app sets and answers on the main thread. No share or sign-in service is reached:
 * a share fails and a sign-in errs, unless a test's own call has set the result to report.
 */
public class UMSocialService {
	/** The code a share reports; only a test's own call sets it. */
	public static int shareResult = 40000;
	/** The account a Weibo sign-in reports; null means it fails. Only a test's own call sets it. */
	public static Map<String, Object> account;

	public String shareContent;
	public UMImage shareImage;
	public UMediaObject shareMedia;
	public SHARE_MEDIA lastShared;
	private final SocializeConfig config = new SocializeConfig();
	private final Handler main = new Handler(Looper.getMainLooper());

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		this.shareContent = content;
	}

	public void setShareImage(UMImage image) {
		this.shareImage = image;
	}

	public void setShareMedia(UMediaObject media) {
		this.shareMedia = media;
	}

	public void postShare(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.SnsPostListener listener) {
		lastShared = platform;
		listener.onStart();
		final int code = shareResult;
		main.post(() -> listener.onComplete(platform, code, new SocializeEntity()));
	}

	public void doOauthVerify(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		final Map<String, Object> info = account;
		main.post(() -> {
			if (info == null) {
				listener.onError(new SocializeException("no sign-in service"), platform);
			} else {
				Bundle value = new Bundle();
				value.putString("uid", String.valueOf(info.get("uid")));
				listener.onComplete(value, platform);
			}
		});
	}

	/**
	 * The uids and platform are ignored and nobody is followed, unlike the SDK. The status is 200
	 * only when account is set, else 40000.
	 */
	public void follow(Context context, SHARE_MEDIA platform, final SocializeListeners.MulStatusListener listener,
			String... uids) {
		listener.onStart();
		final int code = account == null ? 40000 : 200;
		main.post(() -> listener.onComplete(new MultiStatus(), code, new SocializeEntity()));
	}

	/**
	 * The platform is ignored and the same static account comes back for any platform, where the
	 * SDK fetches that platform's profile.
	 */
	public void getPlatformInfo(Context context, SHARE_MEDIA platform,
			final SocializeListeners.UMDataListener listener) {
		listener.onStart();
		final Map<String, Object> info = account;
		main.post(() -> listener.onComplete(info == null ? 40000 : 200, info));
	}
}
