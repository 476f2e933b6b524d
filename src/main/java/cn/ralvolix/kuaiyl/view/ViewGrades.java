/*
 * Inflates a two-button rating prompt into this LinearLayout and handles its buttons through
 * xUtils annotation injection. The yes button works in two stages. The first tap relabels it,
 * hides the no button and changes the prompt text. A later tap launches the intent built by
 * MD5Util and records in MyConstant that rating was done and when. The no button opens
 * FeedbackActivity with state 1.
 */
package cn.ralvolix.kuaiyl.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvolix.kuaiyl.Activity.FeedbackActivity;
import cn.ralvolix.kuaiyl.R;
import cn.ralvolix.kuaiyl.constant.MyConstant;
import cn.ralvolix.kuaiyl.utils.MD5Util;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ViewGrades extends LinearLayout {
	private Context context;
	@ViewInject(R.id.yes)
	private Button yes;
	@ViewInject(R.id.no)
	private Button no;
	@ViewInject(R.id.txt)
	private TextView txt;

	public ViewGrades(Context _context) {
		super(_context);
		context = _context;
		initView();
	}

	private void initView() {
		View heardView = View.inflate(context, R.layout.main_grades_item, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(heardView, layoutParams);
		// Binds the annotated fields and the click handler by searching this view's children, so
		// it must come after addView.
		ViewUtils.inject(this);
	}

	@OnClick({ R.id.yes, R.id.no })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.yes:
			if (this.yes.getText().equals("喜欢喜欢")) {
				this.yes.setText("去给好评吧");
				this.no.setVisibility(View.GONE);
				this.txt.setText("(≧▽≦)/ 嗨森！给我们一点鼓励？");
			} else {
			   Intent i=MD5Util.getIntent(context);
			     // The intent is started only when MD5Util.judge returns false, but the rating
			     // flag and time are stored either way.
			     if (!MD5Util.judge(context, i)) {
					context.startActivity(i);
				}
			     MyConstant.setIspf(true);
			     MyConstant.setPftime(System.currentTimeMillis());
			}
			break;
		case R.id.no:
			Intent intent = new Intent();
			intent.setClass(context, FeedbackActivity.class);
			intent.putExtra("state", 1);
			context.startActivity(intent);
			break;
		}
	}

}
