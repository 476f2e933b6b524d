/*
 * Shows one content item inside a scroll view, using a ViewDuanzi for "EPISODE" items and a ViewTw
 * for the rest, and lets the user report it, copy text through a context menu, or page to the next
 * item. onCreate reads a "from" code and a serialized source object from the intent bundle,
 * converts it to a ContentDate (which also records it in shownDate) and builds the matching view.
 * The views post messages back to hander, which swaps the loading view for the built view and
 * decides when to slide in the next button. Long-click listeners and webonlong set longitem and
 * the pressed data before the context menu is built, and onContextMenuClosed clears it. onResume
 * may replace the content with one named in a push-notification payload.
 */
package cn.ralvolix.kuaiyl.Activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvolix.kuaiyl.MyApplication;
import cn.ralvolix.kuaiyl.R;
import cn.ralvolix.kuaiyl.model.db.DbCollectData;
import cn.ralvolix.kuaiyl.model.db.DbFocusResp;
import cn.ralvolix.kuaiyl.model.db.DbMainContentResp;
import cn.ralvolix.kuaiyl.model.db.DbMainRead;
import cn.ralvolix.kuaiyl.model.db.DeviceContentDetailResp;
import cn.ralvolix.kuaiyl.model.normal.CommentData;
import cn.ralvolix.kuaiyl.model.normal.ContentDate;
import cn.ralvolix.kuaiyl.utils.ActionUtils;
import cn.ralvolix.kuaiyl.utils.ManageActivity;
import cn.ralvolix.kuaiyl.utils.Utils;
import cn.ralvolix.kuaiyl.view.PullToRefreshView;
import cn.ralvolix.kuaiyl.view.ViewDuanzi;
import cn.ralvolix.kuaiyl.view.ViewLoading;
import cn.ralvolix.kuaiyl.view.ViewTw;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class ContentActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener{
	@ViewInject(R.id.next_img)
	private ImageView next_img;
	@ViewInject(R.id.top_title)
	private RelativeLayout top_title;
	@ViewInject(R.id.src_content)
	private ScrollView src_content;
	@ViewInject(R.id.duanzi_jb)
	private ImageView duanzi_jb;
	/**
	 * Set only when from is 1 or by next(); it becomes null when next() runs past the last item,
	 * which click and hander case 5 depend on.
	 */
	private DbMainContentResp currentMainContent;
	// 当前显示的内容，不论它从哪里打开
	private ContentDate shownDate;
	private DbFocusResp mContent;
	private DbCollectData mCollectData;
	private CommentData mCommentData;
	/**
	 * Source code: 1 for a DbMainContentResp, 2 for a DbFocusResp, 3 for a DbCollectData, 4 for a
	 * CommentData, 5 after a push payload in onResume. Only 1 lets the next button appear.
	 */
	private int from;
	@ViewInject(R.id.back_text)
	private LinearLayout back_text;
	private ViewTw mTw;
	private ViewDuanzi mViewDuanzi;
	private PopupWindow mPopupWindow;
	private ViewLoading viewLoading;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content);
		ViewUtils.inject(this);
		registerForContextMenu(duanzi_jb);
		// isopen starts true, so this call takes the close branch, parks the button off screen and
		// sets isopen false; without it a later open(true) would do nothing.
		open(false);
		// The loading view is shown first and stays until the content view posts message 1 or 2.
		viewLoading=new ViewLoading(this, src_content,true);
	    src_content.addView(viewLoading);
		Bundle b = getIntent().getBundleExtra("Bundle");
		if (b!=null) {
			from=b.getInt("from");
			if (from==1) {
				currentMainContent=(DbMainContentResp) b.getSerializable("Content");
				// Each source marks its type differently: the string "EPISODE" in sources 1, 3 and
				// 4, but dataType 3 in source 2.
				if (currentMainContent.getContentType().equals("EPISODE")) {
					mViewDuanzi=new ViewDuanzi(this, hander,convertDate(currentMainContent),src_content,commentLongClickListener,conLongClickListener);
				}else{
					mTw=new ViewTw(this, hander,convertDate(currentMainContent),src_content);
				}
			}else if(from==2){
				mContent=(DbFocusResp) b.getSerializable("Content");
				if (mContent.getDataType()==3) {
					mViewDuanzi=new ViewDuanzi(this, hander,convertDate(mContent),src_content,commentLongClickListener,conLongClickListener);
				}else{
					mTw=new ViewTw(this, hander,convertDate(mContent),src_content);
				}
			}else if(from==3){
				mCollectData=(DbCollectData) b.getSerializable("Content");
				if (mCollectData.getDataType().equals("EPISODE")) {
					mViewDuanzi=new ViewDuanzi(this, hander,convertDate(mCollectData),src_content,commentLongClickListener,conLongClickListener);
				}else{
					mTw=new ViewTw(this, hander,convertDate(mCollectData),src_content);
				}
			}else if(from==4){
				mCommentData=(CommentData) b.getSerializable("Content");
				if (mCommentData.getRes2().equals("EPISODE")) {
					mViewDuanzi=new ViewDuanzi(this, hander,convertDate(mCommentData),src_content,commentLongClickListener,conLongClickListener);
				}else{
					mTw=new ViewTw(this, hander,convertDate(mCommentData),src_content);
				}
			}
		 }
		// Posted rather than called, so initData runs after onCreate returns. With no bundle, no
		// content view is built and only the loading view stays.
		hander.sendEmptyMessage(3);
	}
	@OnClick({R.id.duanzi_jb,R.id.next_img,R.id.back_text})
	public void click(View v){
		switch (v.getId()) {
		case R.id.duanzi_jb:
			// After next() has run past the last item currentMainContent is null, so the report
			// button does nothing for source 1.
			if (from==1&&currentMainContent==null) {
				break;
			}
			showJB();
			break;
		case R.id.next_img:
			// The button slides away before loading; the new content view's messages 4–6 may bring
			// it back.
			open(false);
			idloadingdz=false;
			next();
			break;
		case R.id.back_text:
			Utils.OpenApp(ContentActivity.this);
			break;
		default:
			break;
		}
	}
	boolean isopen=true;
	/**
	 * open(true) slides the button in from the right edge over 300 ms by moving its left margin
	 * from screenWidth down to screenWidth-imgWidth, e.g. 1080 to 960 for a 120 px image;
	 * open(false) moves it straight to screenWidth, just past the edge. isopen makes a repeat call
	 * in the same state a no-op.
	 */
	public void open(boolean open){
		final RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Measuring with UNSPECIFIED specs gives the image's natural size even before the first
		// layout pass.
		int w1 = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);  
		int h1 = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		next_img.measure(w1,h1);
		final int imgWidth=next_img.getMeasuredWidth();
		final int screenWidth=Utils.getMetrics(ContentActivity.this).widthPixels;
		// Places the button's bottom 80 dp above the bottom of the screen.
		final int top=Utils.getMetrics(ContentActivity.this).heightPixels-Utils.dip2px(ContentActivity.this, 80)-next_img.getMeasuredHeight();
		if (open&&!isopen) {
			isopen=true;
			ValueAnimator animator =ValueAnimator.ofInt(0, imgWidth).setDuration(300);
			animator.addListener(new AnimatorListenerAdapter() {
	            @Override
	            public void onAnimationEnd(Animator animation) {
	        		lp.setMargins(screenWidth-imgWidth, top, 0, 0);
	        		next_img.setLayoutParams(lp);
	            }
	        });
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					int i=(Integer) valueAnimator.getAnimatedValue();
					lp.setMargins(screenWidth-i, top, 0, 0);
		        	next_img.setLayoutParams(lp);
				}
			});
			animator.start();
		}else if(open==false&&isopen==true){
			isopen=false;
			lp.setMargins(screenWidth, top, 0, 0);
        	next_img.setLayoutParams(lp);
		}
	}
	/**
	 * Takes the following item from the MainActivity kept by ManageActivity, and does nothing if
	 * that activity is gone. An unread item is first saved as read with the user id and current
	 * time, and a failed save does not stop the display. The existing view of the matching type is
	 * reused through setcontent and built only the first time.
	 */
	private void next(){
		MainActivity mainActivity=(MainActivity) ManageActivity.getInstance().getActivity(MainActivity.class);
		if (mainActivity!=null) {
			currentMainContent=mainActivity.getNextContent();
			if (currentMainContent!=null) {
				if (!Utils.isRead(currentMainContent.getId())) {
					DbMainRead read=new DbMainRead();
					read.setDateid(currentMainContent.getId());
					read.setKylUid(MyApplication.getSharedPreferenceslong("kylUid"));
					try {
						read.setCreateTime(Utils.getCurrenttime());
						MyApplication.getDbUtilsInstance().saveOrUpdate(read);
					} catch (Exception e) {
					}
				}
				// The old content is removed and the loading view put back; the content view
				// returns through message 1 or 2.
				src_content.removeAllViews();
				src_content.addView(viewLoading);
				try {
					viewLoading.initData();
				} catch (Exception e) {
				}
				if (currentMainContent.getContentType().equals("EPISODE")) {
					if (mViewDuanzi==null) {
						mViewDuanzi=new ViewDuanzi(this, hander,convertDate(currentMainContent),src_content,commentLongClickListener,conLongClickListener);
					}else{
						mViewDuanzi.setcontent(convertDate(currentMainContent));
					}
				}else{
					if (mTw==null) {
						mTw=new ViewTw(this, hander,convertDate(currentMainContent),src_content);
					}else{
						mTw.setcontent(convertDate(currentMainContent));
					}
				}
			}else{
				Toast.makeText(ContentActivity.this, "已经是最后一个内容了！", Toast.LENGTH_SHORT).show();
			}
		}	
	}
	boolean idloadingdz=false;
	/**
	 * Builds the 100×50 dp popup once and reuses it; a transparent background with focusable and
	 * outside-touchable lets a touch outside dismiss it. Pressing the button again while it shows
	 * closes it. A tap reports shownDate's id with type "SNAP", and the success toast appears even
	 * when that call throws.
	 */
	private void showJB(){
		if (mPopupWindow==null) {
			LinearLayout linearLayout=new LinearLayout(ContentActivity.this);
			linearLayout.setBackgroundResource(R.drawable.more_menu_bg);
			linearLayout.setGravity(Gravity.CENTER);
			TextView vTextView=new TextView(ContentActivity.this);
			vTextView.setText("举报");
			vTextView.setTextColor(Color.parseColor("#ffffff"));
			vTextView.setGravity(Gravity.CENTER);
			vTextView.setTextSize(22);
			LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(Utils.dip2px(ContentActivity.this, 100),Utils.dip2px(ContentActivity.this, 50));
			linearLayout.addView(vTextView, layoutParams);
			mPopupWindow=new PopupWindow(linearLayout,Utils.dip2px(ContentActivity.this, 100),Utils.dip2px(ContentActivity.this, 50));
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			mPopupWindow.setBackgroundDrawable(dw);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			vTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
					try {
						ActionUtils.doJb(shownDate.getId(), "SNAP");
					} catch (Exception e) {
					}
					Toast.makeText(ContentActivity.this, "举报成功！", Toast.LENGTH_SHORT).show();
				}
			});
		}
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}else{
			// The x offset puts the popup's right edge 15 dp from the screen's right, e.g. 1080 px
			// at density 3 gives 1080-300-45 = 735.
			mPopupWindow.showAsDropDown(top_title,Utils.getMetrics(ContentActivity.this).widthPixels-Utils.dip2px(ContentActivity.this, 100)-Utils.dip2px(ContentActivity.this, 15), 0);
		}
	}
	CommentData onclickCommentData;
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (longitem==1) {
			menu.add(0, 1, 0, "复制文字");
			menu.add(0, 2, 0, "举报内容");
		}else if (longitem==2) {
			menu.add(0, 1, 0, "复制文字");
		}else if (longitem==3) {
			menu.add(0, 1, 0, "复制文字");
		}
	}
	DeviceContentDetailResp deviceContentDetailResp;
	@SuppressWarnings("deprecation")
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {
			case 1:
				ClipboardManager clip=(ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				if (longitem==1) {
					clip.setText(onclickCommentData.getContent());
				}else if(longitem==2) {
					clip.setText(deviceContentDetailResp.getContent());
				}else if(longitem==3) {
					clip.setText(commString);
				}
				
				Toast.makeText(ContentActivity.this, "复制成功！", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				ActionUtils.doJb(onclickCommentData.getId(), "COMMENT");
				Toast.makeText(ContentActivity.this, "举报成功！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
		return true;
	}
	/**
	 * 0 none, 1 comment, 2 content detail, 3 web text.
	 */
	int longitem=0;
	View.OnLongClickListener commentLongClickListener=new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			onclickCommentData=  (CommentData) v.getTag();
			longitem=1;
			// Returning false leaves the long press unconsumed, so the context menu can still open
			// after the data is recorded.
			return false;
		}
	};
	public View.OnLongClickListener conLongClickListener=new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			deviceContentDetailResp=(DeviceContentDetailResp) v.getTag();
			longitem=2;
			return false;
		}
	};
	@Override
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
		// Cleared so a later menu on another view cannot reuse a stale choice.
		longitem = 0;
	}
	String commString;
	/**
	 * Must be called with the pressed text before the context menu is built, the same way the two
	 * long-click listeners are.
	 */
	public void webonlong(String string) {
		longitem=3;
		commString=string;
	}
	/**
	 * 1 shows mViewDuanzi scrolled to the top and 2 shows mTw filling the scroll view, both
	 * stopping the loading view; 3 starts the loading view; 4 to 6 are conditions for sliding in
	 * the next button, all for source 1 only.
	 */
	Handler hander=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				src_content.removeAllViews();
				src_content.addView(mViewDuanzi);
				src_content.setScrollY(0);
				if (viewLoading!=null) {
					try {
						viewLoading.stop();
					} catch (Exception e) {
					}
				}
				break;
				
			case 2:
				src_content.removeAllViews();
				ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
				src_content.addView(mTw,params);
				if (viewLoading!=null) {
					try {
						viewLoading.stop();
					} catch (Exception e) {
					}
				}
				break;
			case 3:
				if (viewLoading!=null) {
					try {
						viewLoading.initData();
					} catch (Exception e) {
					}
				}
				break;
			case 4:
				if (from==1) {
					open(true);
				}
				break;
			case 5:
				// Message 5 opens the button only for "ARTICLE" items.
				if (from==1&&currentMainContent.getContentType().equals("ARTICLE") ) {
					open(true);
				}
				break;
			case 6:
				// Opens when the scaled page height fits inside the WebView, so there is nothing
				// left to scroll, e.g. content height 600 at scale 2.0 is 1200, which fits a 1300
				// px view.
				if (from==1&&mTw.contentWeb.getContentHeight()*mTw.contentWeb.getScale()<=mTw.contentWeb.getHeight()) {
					open(true);
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Every overload copies id, cover and summary into a new ContentDate and stores it in
	 * shownDate, so the report action always uses the item converted last. Only this one sets the
	 * offline flag.
	 */
	private ContentDate convertDate(DbMainContentResp currentMainContent) {
		ContentDate contentDate=new ContentDate();
		contentDate.setId(currentMainContent.getId());
		contentDate.setCoverPicUrl(currentMainContent.getCoverPicUrl());
		contentDate.setSummary(currentMainContent.getSummary());
		contentDate.setIsoff(ActionUtils.isOffline(currentMainContent.getId()));
		shownDate=contentDate;
		return contentDate;
	}
	private ContentDate convertDate(DbFocusResp focus) {
		ContentDate contentDate=new ContentDate();
		// Integer.parseInt throws NumberFormatException if the parameter is not a whole number.
		contentDate.setId(Integer.parseInt(focus.getDataParam()));
		contentDate.setCoverPicUrl(focus.getCoverPicUrl());
		contentDate.setSummary(focus.getSummary());
		shownDate=contentDate;
		return contentDate;
	}
	private ContentDate convertDate(DbCollectData collectData) {
		ContentDate contentDate=new ContentDate();
		contentDate.setId(collectData.getDataId());
		contentDate.setCoverPicUrl(collectData.getDataCoverPicUrl());
		contentDate.setSummary(collectData.getDataTitle());
		shownDate=contentDate;
		return contentDate;
	}
	private ContentDate convertDate(CommentData commentData) {
		ContentDate contentDate=new ContentDate();
		// The content id comes from res1; res2 holds the type checked in onCreate.
		contentDate.setId(Integer.parseInt(commentData.getRes1()));
		contentDate.setCoverPicUrl(commentData.getDataCoverPicUrl());
		contentDate.setSummary(commentData.getDataTitle());
		shownDate=contentDate;
		return contentDate;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, OpenApp runs as it does for the back_text button.
		Utils.OpenApp(ContentActivity.this);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ContentActivity");
		MobclickAgent.onResume(this);
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		if (click!=null) {
			String customContent=click.getCustomContent();
			if (customContent!=null) {
				// An empty payload is skipped. A missing dataId, title or dataType, or a
				// non-numeric id, sends control to OpenApp, while a missing coverPicUrl only falls
				// back to "".
				int length = customContent.length();
				try {
					if (length > 0) {
						JSONObject jsonObject = new JSONObject(customContent);
						ContentDate contentDate=new ContentDate();
						contentDate.setId(Integer.parseInt(jsonObject.getString("dataId")));
						try {
							contentDate.setCoverPicUrl(jsonObject.getString("coverPicUrl"));
						} catch (Exception e) {
							contentDate.setCoverPicUrl("");
						}
						contentDate.setSummary(jsonObject.getString("title"));
						shownDate=contentDate;
						String dataTypeString = jsonObject.getString("dataType");
						Log.d("getView", dataTypeString);
						if (dataTypeString.equals("EPISODE")) {
								mViewDuanzi=new ViewDuanzi(this, hander,contentDate,src_content,commentLongClickListener,conLongClickListener);
							}else{
								mTw=new ViewTw(this, hander,contentDate,src_content);
							}
						// Source 5 never matches a hander case, so the next button stays hidden,
						// while the report button still works because only source 1 is checked
						// there.
						from=5;
					}
				} catch (Exception e) {
					Utils.OpenApp(ContentActivity.this);
				}
			}
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ContentActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
	}
}
