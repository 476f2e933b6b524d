// Stand-in for the Umeng share and sign-in SDK (com.umeng.socialize), which is not rebuilt here.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

/** The WeChat callback screen: it closes at once, as the SDK's does with nothing to hand back. */
public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
