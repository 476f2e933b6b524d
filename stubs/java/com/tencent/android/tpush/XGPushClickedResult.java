// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): a plain stand-in, no push service.
package com.tencent.android.tpush;

public class XGPushClickedResult {
	private final String customContent;

	public XGPushClickedResult(String customContent) {
		this.customContent = customContent;
	}

	public String getCustomContent() {
		return customContent;
	}
}
