// Stand-in for the Umeng share and sign-in SDK (com.umeng.socialize), which is not rebuilt here.
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {
	private static final Map<String, UMSocialService> SERVICES = new HashMap<String, UMSocialService>();

	public static synchronized UMSocialService getUMSocialService(String descriptor) {
		UMSocialService s = SERVICES.get(descriptor);
		if (s == null) {
			s = new UMSocialService();
			SERVICES.put(descriptor, s);
		}
		return s;
	}
}
