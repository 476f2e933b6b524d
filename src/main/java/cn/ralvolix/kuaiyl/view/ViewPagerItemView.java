/*
 * Builds one pager card for a DbFocusResp item: a cover image sized to the screen width with title
 * and summary. Topic items (data type 1) also get a comment bubble that cycles through fetched
 * comments. Construction inflates the card, hides the bubble, starts a POST for the hottest and
 * latest comments, wires clicks and fills the text. The HTTP callback stores the parsed lists and
 * posts to the handler, which merges them and calls open. Each animation ends by posting again, so
 * comments loop while the card is attached, pause when it is detached, and resume in
 * onAttachedToWindow.
 */
package cn.ralvolix.kuaiyl.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvolix.kuaiyl.Activity.CommentActivity;
import cn.ralvolix.kuaiyl.Activity.ContentActivity;
import cn.ralvolix.kuaiyl.Activity.TopicActivity;
import cn.ralvolix.kuaiyl.MyApplication;
import cn.ralvolix.kuaiyl.R;
import cn.ralvolix.kuaiyl.model.db.DbFocusResp;
import cn.ralvolix.kuaiyl.model.normal.BaseResponse;
import cn.ralvolix.kuaiyl.model.normal.CommentData;
import cn.ralvolix.kuaiyl.model.normal.DeviceGetCommentReq;
import cn.ralvolix.kuaiyl.model.normal.DeviceGetCommentResp;
import cn.ralvolix.kuaiyl.utils.ImageLoaderOperate;
import cn.ralvolix.kuaiyl.utils.Utils;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ViewPagerItemView extends RelativeLayout {
	private Context context;
	private TextView title;
	private TextView content;
	private ImageView img;
	private TextView comment_content;
	private DbFocusResp mContent;
	private RelativeLayout comment_group;
	private CircleImageView userCircleImageView;
	/**
	 * Card height in pixels, three fifths of the screen width; for a 1080px-wide screen it is 648.
	 */
	int h;

	public ViewPagerItemView(Context _context, DbFocusResp _content) {
		super(_context);
		context = _context;
		mContent = _content;
		initView();
	}

	private void initView() {
		View convertView = View.inflate(context, R.layout.viewpager_item, null);
		this.comment_content = (TextView) convertView
				.findViewById(R.id.comment_content);
		this.content = (TextView) convertView.findViewById(R.id.content);
		this.img = (ImageView) convertView.findViewById(R.id.img);
		this.title = (TextView) convertView.findViewById(R.id.title);
		this.comment_group = (RelativeLayout) convertView
				.findViewById(R.id.comment_group);
		this.userCircleImageView = (CircleImageView) convertView
				.findViewById(R.id.comment_userimage);
		int w = Utils.getMetrics(context).widthPixels;

		h = (w * 3) / 5;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				w, h);
		addView(convertView, layoutParams);
		this.comment_group.setVisibility(View.GONE);
		// Only topic items fetch comments; for all other types the bubble stays hidden.
		if (mContent.getDataType() == 1) {
			getComment();
		}
		this.comment_group.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mContent.getDataType() == 1) {
					// dataParam is parsed as the integer id that the comment screen receives as
					// dataId.
					int infoid = Integer.parseInt(mContent.getDataParam());
					Intent i = new Intent(context, CommentActivity.class);
					Bundle argument = new Bundle();
					argument.putInt("from", 2);
					argument.putInt("dataId", infoid);
					argument.putString("dataType", "TOPIC");
					i.putExtra("Bundle", argument);

					context.startActivity(i);

				}
				else if (mContent.getDataType() == 2) {

				} else {

				}

			}
		});
		// Both click listeners read mContent at click time, so they follow any later setContent.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Types 0 and 1 open TopicActivity with from=1; every other type opens
				// ContentActivity with from=2.
				if (mContent.getDataType() == 0 || mContent.getDataType() == 1) {
					Intent i = new Intent(context, TopicActivity.class);
					Bundle argument = new Bundle();
					argument.putInt("from", 1);
					argument.putSerializable("Content", mContent);
					i.putExtra("Bundle", argument);
					context.startActivity(i);

				} 
				else {
					Intent i = new Intent(context, ContentActivity.class);
					Bundle argument = new Bundle();
					argument.putInt("from", 2);
					argument.putSerializable("Content", mContent);
					i.putExtra("Bundle", argument);
					context.startActivity(i);

				}

			}
		});
		try {
			initData();
		} catch (Exception e) {

		}
	}

	/**
	 * Refreshes only the image and text; it neither refetches comments nor changes the bubble.
	 */
	public void setContent(DbFocusResp _content) {
		mContent = _content;
		try {
			initData();
		} catch (Exception e) {

		}
	}

	private List<CommentData> hotComents = null;
	private List<CommentData> newComents = null;

	/**
	 * Set once the bubble has been made visible and positioned, so later open calls skip that
	 * step.
	 */
	private boolean iscomment = false;
	/**
	 * Set when an animation ends while the card is detached; onAttachedToWindow clears it and
	 * restarts the loop with message 3.
	 */
	private boolean isstopped = false;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isstopped) {
			isstopped = false;
			handler.sendEmptyMessage(3);
		}
	}

	private RequestCallBack<String> commentCallBack = new RequestCallBack<String>() {

		@Override
		public void onStart() {

		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// Only a 200 reply whose result is true reaches the handler; any other reply leaves
			// the bubble hidden.
			if (responseInfo.statusCode == 200) {
				String result = responseInfo.result;
				if (result != null) {
					BaseResponse baseResponse = JSON.parseObject(result,
							BaseResponse.class);
					if (baseResponse.getResult()) {
						DeviceGetCommentResp deviceGetCommentResp = JSON
								.parseObject(baseResponse.getData(),
										DeviceGetCommentResp.class);
						try {
							if (deviceGetCommentResp.getHottestComments() != null) {
								hotComents = JSON.parseArray(
										deviceGetCommentResp
												.getHottestComments(),
										CommentData.class);
							}
							if (deviceGetCommentResp.getLatestComments() != null) {
								newComents = JSON.parseArray(
										deviceGetCommentResp
												.getLatestComments(),
										CommentData.class);
							}

							handler.sendEmptyMessage(1);
						} catch (Exception e) {
							// No handler case matches 2, so a parse failure or network error just
							// means no bubble is shown.
							handler.sendEmptyMessage(2);
						}

					}
				}

			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			handler.sendEmptyMessage(2);
		}
	};

	private void getComment() {
		DeviceGetCommentReq deviceGetCommentReq = new DeviceGetCommentReq();
		deviceGetCommentReq.setCaller("android");
		deviceGetCommentReq.setKylDsn(MyApplication
				.getSharedPreferences("kylDsn"));
		// Topic items send TOPIC with this id, and other types send INFO.
		deviceGetCommentReq.setDataId(Integer.parseInt(mContent.getDataParam()));
		if (mContent.getDataType() == 1) {
			deviceGetCommentReq.setDataType("TOPIC");
		} else {
			deviceGetCommentReq.setDataType("INFO");
		}
		deviceGetCommentReq.setDataField("HOTTEST,LATEST");
		// Asks for the first page, with a page size of 10.
		deviceGetCommentReq.setPageSize(10);

		deviceGetCommentReq.setPageNumber(1);
		deviceGetCommentReq.setKylUid(MyApplication
				.getSharedPreferenceslong("kylUid"));

		try {
			MyApplication.getHttpUtilsInstance().send(
					HttpRequest.HttpMethod.POST,
					"http://api.funapp.example/api/content/get_comment_list",
					Utils.getRequestParams(deviceGetCommentReq), commentCallBack);
		} catch (Exception e) {
		}
	}

	private int getindex() {
		// Advances comindex cyclically over hotComents; with 3 comments, successive calls return
		// 1, 2, 0, 1.
		if (comindex < hotComents.size() - 1) {
			comindex++;
		} else {
			comindex = 0;
		}
		return this.comindex;
	}

	private void initcomment(CommentData data) {
		this.comment_content.setText(data.getContent());
		ImageLoaderOperate.getInstance(context).loaderImage(
				data.getAvatarUrl(), userCircleImageView);
	}

	int comindex = 0;
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case 1:
					if (hotComents == null) {
						hotComents = new ArrayList<CommentData>();
					}
					if (newComents == null) {
						newComents = new ArrayList<CommentData>();
					}
					// Latest comments are appended after the hottest, so a single list drives the
					// rotation.
					if (newComents.size() > 0)
						hotComents.addAll(newComents);
					if (hotComents.size() > 0) {
						// comindex starts at 0, so the first hottest comment is shown first, or
						// the first latest one if there are no hottest comments.
						initcomment(hotComents.get(comindex));
						open();
					}
					break;
				case 3:
					// Posted at every animation end while the view is on screen, so the comments
					// loop; each pass shows the next one.
					initcomment(hotComents.get(getindex()));
					open();
					break;
				}
			} catch (Exception e) {
			}
		}
	};

	// Slides the comment bubble in, holds it, then slides it out; on end the next comment is shown
	public void open() {
		final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);


		// h is the bubble width, 165dp. w is the left margin that puts the bubble flush with the
		// right edge, so a margin of w+h starts it just off screen.
		int h = Utils.dip2px(getContext(), 80 + 30 + 55);
		int w = Utils.getMetrics(context).widthPixels - h;
		final int top = Utils.getMetrics(context).heightPixels / 6
				- Utils.dip2px(getContext(), 23);
		lp.setMargins(w + h, top, 0, 0);
		if (!iscomment) {
			comment_group.setVisibility(View.VISIBLE);
			this.comment_group.setLayoutParams(lp);
			iscomment = true;
		}

		// The value runs from 0 to h over 5 s, and the update listener multiplies it by 12, so x
		// spans 0..12h and the thresholds below are fractions of that span.
		ValueAnimator animator = ValueAnimator.ofInt(0, h).setDuration(5000);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Resets the bubble to its off-screen start before the next comment is shown.
				lp.width = h;
				lp.setMargins(w + h, top, 0, 0);
				comment_group.setLayoutParams(lp);
				// 离开窗口后不再轮播，回到窗口时再继续
				if (isAttachedToWindow()) {
					handler.sendEmptyMessage(3);
				} else {
					isstopped = true;
				}
			}
		});

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				int i = (Integer) valueAnimator.getAnimatedValue();
				int x = i * 12;

				// For x between 2h and 4h, y falls from h to 0 and slides the bubble in. For
				// example, with h=495 and x=1485, y=247 and the margin is w+247. From 4h to 11h
				// nothing is set, so the bubble holds near margin w.
				if (h * 2 < x && x < h * 4) {
					int y = (h * 4 - x) / 2;
					lp.width = h;
					lp.setMargins(w + y, top, 0, 0);
					comment_group.setLayoutParams(lp);
				}
				else if (h * 11 < x && x < h * 12) {
					int y = x - h * 11;
					lp.width = h;
					lp.setMargins(w + y, top, 0, 0);
					comment_group.setLayoutParams(lp);
				}
			}
		});
		animator.start();

	}

	private void initData() throws Exception {
		// The cover loads with the listener below, which fades an image in only the first time its
		// URL is shown.
		ImageLoaderOperate.getInstance(context).loaderImage(
				mContent.getCoverPicUrl(), img,
				new AnimateFirstDisplayListener());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, h - Utils.dip2px(context, 30), 0, 0);
		this.title.setText(mContent.getTitle());
		this.content.setText(mContent.getSummary());

	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * A static list shared by every card for the life of the process, synchronized so that
		 * concurrent callbacks can read and add entries.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Bitmaps taller than 4096px go through Utils.zoomin on one device brand only; on
				// all others they are set as loaded.
				if (loadedImage.getHeight() > 4096) {
					if (Build.BRAND.equals("Meizu"))
						imageView.setImageBitmap(Utils.zoomin(loadedImage));

					else {
						imageView.setImageBitmap(loadedImage);
					}
				} else {
					imageView.setImageBitmap(loadedImage);
				}
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
