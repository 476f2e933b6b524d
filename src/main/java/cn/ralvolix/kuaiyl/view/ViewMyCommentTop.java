/*
 * Builds a 120dp-tall header for the user's comment list, showing a comment count, a like count,
 * an avatar and a label. The counts are given at construction and later adjusted by del and add,
 * which rewrite the text views directly. initData picks an avatar and label from stored
 * preferences. If the stored user-info JSON parses, it replaces the label with the nickname and
 * loads the avatar URL.
 */
package cn.ralvolix.kuaiyl.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvolix.kuaiyl.MyApplication;
import cn.ralvolix.kuaiyl.R;
import cn.ralvolix.kuaiyl.model.normal.UserInfoData;
import cn.ralvolix.kuaiyl.utils.ImageLoaderOperate;
import cn.ralvolix.kuaiyl.utils.Utils;

import com.alibaba.fastjson.JSON;

public class ViewMyCommentTop extends RelativeLayout {
	private Context context;
	private CircleImageView user_image;
	private TextView user_lable;
	private TextView com_zang_count;
	private TextView com_count;
	private long count;
	private int likes;

	public ViewMyCommentTop(Context _context, long _count, int _likes) {
		super(_context);
		context = _context;
		count = _count;
		likes = _likes;
		initView();
	}

	private void initView() {
		View heardView = View.inflate(context, R.layout.view_comment_top, null);
		user_image = (CircleImageView) heardView.findViewById(R.id.user_image);
		user_lable = (TextView) heardView.findViewById(R.id.user_lable);
		com_zang_count = (TextView) heardView
				.findViewById(R.id.com_zang_count);
		com_count = (TextView) heardView.findViewById(R.id.com_count);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				Utils.dip2px(context, 120));
		addView(heardView, layoutParams);
		// Any exception from initData is swallowed. For example, a null "people" preference throws
		// at the equals check, leaving the counts set but the icon and label at their layout
		// defaults.
		try {
			initData();
		} catch (Exception e) {

		}
	}

	public void del(int _count, int _likes) {
		// Subtracts with no floor, so a count goes negative if callers remove more than it holds.
		count = count - _count;
		likes = likes - _likes;
		com_count.setText(count+"");
		com_zang_count.setText(likes+"");
	}
	/**
	 * Only the like count changes here; the comment count is left as it is.
	 */
	public void add( int _likes) {
		likes = likes + _likes;
		com_zang_count.setText(likes+"");
	}
	private void initData() throws Exception {
		com_count.setText(count + "");
		com_zang_count.setText(likes + "");
		String laString = MyApplication.getSharedPreferences("people");
		// Only these three values select a built-in icon. Any other value keeps the layout's image
		// but still becomes the label.
		if (laString.equals("普通")) {
			this.user_image
					.setImageResource(R.drawable.normal_user_icon);
		} else if (laString.equals("文艺")) {
			this.user_image.setImageResource(R.drawable.art_user_icon);

		} else if (laString.equals("内涵")) {

			this.user_image
					.setImageResource(R.drawable.sexy_user_icon);

		}
		this.user_lable.setText(laString);
		// The stored user info overrides the label set just above. If it parses to null, the
		// preference label stays.
		UserInfoData infoData = JSON.parseObject(
				MyApplication.getSharedPreferences("userinfo"),
				UserInfoData.class);
		if (infoData != null) {
			this.user_lable.setText(infoData.getNickname());
			if (infoData.getAvatarUrl() != null) {
				ImageLoaderOperate.getInstance(context).loaderImage(
						infoData.getAvatarUrl(), this.user_image);
			}
		}
	}
}
