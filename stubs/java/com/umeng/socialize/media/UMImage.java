// Stand-in for the Umeng share and sign-in SDK (com.umeng.socialize), which is not rebuilt here.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	public final String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}
}
