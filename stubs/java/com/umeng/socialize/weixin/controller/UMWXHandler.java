// Stand-in for the Umeng share and sign-in SDK (com.umeng.socialize), which is not rebuilt here.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {
	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	/**
	 * This does nothing, while the SDK's call adds WeChat as a share platform. The constructor's
	 * app id and secret are dropped too.
	 */
	public void addToSocialSDK() {
	}

	public void setToCircle(boolean toCircle) {
	}
}
