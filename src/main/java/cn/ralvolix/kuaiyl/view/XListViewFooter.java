/*
 * Inflates the footer layout and switches between its hint text and its progress bar according to
 * setState; STATE_NORMAL and STATE_READY each show the hint with their own string.
 */
package cn.ralvolix.kuaiyl.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvolix.kuaiyl.R;

/**
 * Footer of a paged list: a hint in the normal and ready states, a progress bar while loading.
 */
public class XListViewFooter extends LinearLayout {
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;

	private final View progressBar;
	private final TextView hintView;

	public XListViewFooter(Context context) {
		super(context);
		// Inflated with no parent and then added with explicit params, since the layout's root
		// parameters are dropped when inflating without a parent.
		View footer = View.inflate(context, R.layout.xlistview_footer, null);
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		progressBar = footer.findViewById(R.id.xlistview_footer_progressbar);
		hintView = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
	}

	// 其他状态都显示为正在加载
	public void setState(int state) {
		boolean hint = state == STATE_NORMAL || state == STATE_READY;
		progressBar.setVisibility(hint ? View.GONE : View.VISIBLE);
		hintView.setVisibility(hint ? View.VISIBLE : View.GONE);
		// The text is set in every state, even while the hint is hidden; any state but STATE_READY
		// gets the normal hint.
		hintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
	}
}
