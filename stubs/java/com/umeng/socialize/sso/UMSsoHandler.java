// Stand-in for the Umeng share and sign-in SDK (com.umeng.socialize), which is not rebuilt here.
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {
	/**
	 * This is empty here, while the SDK's handler completes the sign-in from the returned intent.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
