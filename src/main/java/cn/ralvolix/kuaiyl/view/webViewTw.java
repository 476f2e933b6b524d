/*
 * Sends message 5 to a Handler on each scroll change that leaves the WebView at the bottom of its
 * content.
 */
package cn.ralvolix.kuaiyl.view;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

/**
 * The article WebView: it tells the screen's handler (message 5) when it is scrolled to the end.
 */
public class webViewTw extends WebView {
	private Handler handler;

	public webViewTw(Context context) {
		super(context);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Content height times scale gives the content size in screen pixels. The end counts as
		// reached when that exceeds the visible bottom by at most 1 px, for example 1000 × 2.0 =
		// 2000 against height 800 plus scrollY 1200. Each further scroll change at the end sends
		// another 5, and nothing is sent before setHandler.
		if (handler != null && getContentHeight() * getScale() - (getHeight() + getScrollY()) <= 1) {
			handler.sendEmptyMessage(5);
		}
	}
}
