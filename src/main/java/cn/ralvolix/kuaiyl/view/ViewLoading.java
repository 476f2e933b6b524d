/*
 * Shows a looping five-frame loading animation inside a full-width header inflated from view_load.
 * The header height is chosen at construction. With iscon it copies the height of another view,
 * mView, and the header is added later through a Handler message. Otherwise it fills the screen
 * height less 50dp and is added at once. initData builds the animation on first use and starts it,
 * and stop halts it; both may be called repeatedly.
 */
package cn.ralvolix.kuaiyl.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ralvolix.kuaiyl.R;
import cn.ralvolix.kuaiyl.utils.Utils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ViewLoading extends LinearLayout {
	private Context context;
	View mView;
	View heardView;
	/**
	 * When true, the header height comes from mView and is applied asynchronously; when false, it
	 * is computed from the screen immediately.
	 */
	boolean iscon;
	@ViewInject(R.id.loading)
	private ImageView loading;
	private AnimationDrawable animDance;

	boolean isfirst = true;

	/**
	 * Bound to the looper of the thread that constructs the view, so message 1 adds the header
	 * only after the constructor has returned.
	 */
	Handler lhander = new Handler() {
		// 重写消息处理函数，根据msg内容更新View
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int w = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				int h = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				mView.measure(w, h);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, mView
								.getHeight());
				ViewLoading.this.addView(heardView, layoutParams);
				break;
			}

		}
	};

	public ViewLoading(Context _context, View _mView, boolean _iscon) {
		super(_context);
		context = _context;
		mView = _mView;
		iscon = _iscon;
		initView();
	}

	private void initView() {
		heardView = View.inflate(context, R.layout.view_load, null);
		// Fields are injected from heardView before it is attached, so loading is available in
		// both branches below.
		ViewUtils.inject(this, heardView);
		if (iscon) {
			lhander.sendEmptyMessage(1);
		} else {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, Utils.getMetrics(
							context).heightPixels - Utils.dip2px(context, 50));
			ViewLoading.this.addView(heardView, layoutParams);
		}

	}

	public void initData() throws Exception {
		// 帧动画
		if (animDance == null) {
			animDance = new AnimationDrawable();
			Drawable drawable = getResources().getDrawable(R.drawable.frame);
			// Each of the five frames lasts 300 ms, so one full cycle takes 1500 ms.
			animDance.addFrame(drawable, 300);
			drawable = getResources().getDrawable(R.drawable.frame1);
			animDance.addFrame(drawable, 300);
			drawable = getResources().getDrawable(R.drawable.frame2);
			animDance.addFrame(drawable, 300);
			drawable = getResources().getDrawable(R.drawable.frame3);
			animDance.addFrame(drawable, 300);
			drawable = getResources().getDrawable(R.drawable.frame4);
			animDance.addFrame(drawable, 300);
			// 设置是否只播放一次，false为循环播放
			animDance.setOneShot(false);
			loading.setBackgroundDrawable(animDance);

		}

		animDance.start();
	}

	public void stop() {
		// Calling stop before initData does nothing because no animation exists yet.
		if (animDance != null) {
			animDance.stop();
		}
	}

}
