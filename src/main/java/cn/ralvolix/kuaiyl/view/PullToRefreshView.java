/*
 * A LinearLayout that only carries the footer-refresh listener type; nothing in this class calls
 * that listener.
 */
package cn.ralvolix.kuaiyl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Pull-to-refresh container; the screens only implement its footer listener.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
