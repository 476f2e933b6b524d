/*
 * Inflates a share prompt whose yes button opens the shared SharePopupWindow, anchored on the view
 * passed to the constructor, with a fixed share title, text and web link.
 */
package cn.ralvolix.kuaiyl.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.ralvolix.kuaiyl.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ViewShare extends LinearLayout {
	private Context context;
	/**
	 * Anchor view for the share popup, stored exactly as given.
	 */
	View view;
	
	@ViewInject(R.id.yes)
	private Button yes;

	public ViewShare(Context _context,View _view) {
		super(_context);
		context = _context;
		view = _view;
		initView();
	}

	private void initView() {
		View heardView = View.inflate(context, R.layout.main_share_item, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(heardView, layoutParams);
		// Binds yes and the click handler from the children added just above, so it must come
		// after addView.
		ViewUtils.inject(this);
	}

	@OnClick({ R.id.yes })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.yes:

			// Opens the popup anchored on view, with the same phrase used for both the title and
			// the text.
			SharePopupWindow.getSInstance(context).Show(view, 0,
					"哇！发现一个好有趣的App！", "哇！发现一个好有趣的App！",
					"http://web.funapp.example", null, 0, null);
			break;
			
		}
	}

}
