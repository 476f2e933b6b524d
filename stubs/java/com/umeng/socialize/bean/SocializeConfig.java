// Stand-in for the Umeng share and sign-in SDK (com.umeng.socialize), which is not rebuilt here.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	private UMSsoHandler ssoHandler;

	public void setSsoHandler(UMSsoHandler handler) {
		this.ssoHandler = handler;
	}

	/**
	 * The request code is ignored and the one handler last set comes back, where the Umeng SDK
	 * picks the handler that matches the code.
	 */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return ssoHandler;
	}
}
