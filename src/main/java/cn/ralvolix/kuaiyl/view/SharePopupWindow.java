/*
 * Shows a full-screen popup for sharing one item to QQ, Weibo, WeChat friends or WeChat Moments,
 * copying its link, or toggling a "collect" mark on it. Show stores the share fields, rewrites the
 * URL, looks up this user's existing COLLECT row in the local database and displays the popup. The
 * click listener then reads those fields when a button is tapped. The issharenow flag blocks a
 * second share or collect while one is running: the share listener sets it in onStart, and
 * completion or dismissal clears it. A successful share calls doaction, which reports the share,
 * closes the popup through handler message 1 and refreshes the main screen.
 */
package cn.ralvolix.kuaiyl.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvolix.kuaiyl.Activity.LoginActivity;
import cn.ralvolix.kuaiyl.Activity.MainActivity;
import cn.ralvolix.kuaiyl.MyApplication;
import cn.ralvolix.kuaiyl.R;
import cn.ralvolix.kuaiyl.model.db.DbActionData;
import cn.ralvolix.kuaiyl.model.db.DbCollectData;
import cn.ralvolix.kuaiyl.utils.ActionUtils;
import cn.ralvolix.kuaiyl.utils.ManageActivity;
import cn.ralvolix.kuaiyl.utils.UUIDUtil;
import cn.ralvolix.kuaiyl.utils.Utils;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class SharePopupWindow {

	/**
	 * Cached instance; getSInstance swaps it out whenever a different Context asks, comparing by
	 * reference.
	 */
	private static SharePopupWindow mSharePopupWindow=null;
	private PopupWindow mPopupWindow;
	private Context mContext;
	private View mView;
	/**
	 * Busy flag shared by the share buttons, collect() and the handler; while true, share and
	 * collect taps do nothing.
	 */
	private boolean issharenow = false;
	private String title;   //分享的标题
	private String content;  //分享的内容，可能为空
	private String url;     //分享的路径
	private String imgurl;   //分享的图片路径
	private int dataid;     //如果是实体，请附带实体id
	private String datatype;  //TOPIC，SNAP
	
	/**
	 * Returns one shared instance for the Context passed in. A call from another context builds a
	 * new one, so the popup never keeps a screen that was left.
	 */
	public static SharePopupWindow getSInstance(Context context){
		if(mSharePopupWindow==null||mSharePopupWindow.mContext!=context){
			mSharePopupWindow = new SharePopupWindow(context);
		}
		return mSharePopupWindow;

	}

	public SharePopupWindow(Context context) {
		// The popup is sized to the full screen so its layout can cover everything behind it;
		// tapping line_kong or pro_img closes it.
		int w= Utils.getMetrics(context).widthPixels;
		int h= Utils.getMetrics(context).heightPixels;
		mContext = context;
		mView = View.inflate(mContext, R.layout.view_share, null);
		collect_img = (ImageView) mView.findViewById(R.id.collect_img);
		collect_txt = (TextView) mView.findViewById(R.id.collect_txt);
		collect_txt.setOnClickListener(click);
		mView.findViewById(R.id.line_kong).setOnClickListener(click);
		collect_img.setOnClickListener(click);
		mView.findViewById(R.id.share_copy).setOnClickListener(click);
		mView.findViewById(R.id.pro_img).setOnClickListener(click);
		mView.findViewById(R.id.share_qq).setOnClickListener(click);
		mView.findViewById(R.id.share_wb).setOnClickListener(click);
		mView.findViewById(R.id.share_wxhy).setOnClickListener(click);
		mView.findViewById(R.id.share_wxpy).setOnClickListener(click);
		mPopupWindow = new PopupWindow(mView, w, h);
		// A transparent background drawable lets the PopupWindow handle outside touches and the
		// back key together with setFocusable and setOutsideTouchable.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
	}

	/**
	 * Loads new share data and shows the popup; _url must not be null. A _dataid of 0 means there
	 * is no entity to collect.
	 */
	public void Show(View v,int height,String _title,String _content,String _url,String _imgurl,int _dataid,String _datatype) {
		issharenow=false; 
		title=_title;
		content = _content;
		// Empty or null content falls back to the title, so the share body is never blank while a
		// title exists.
		if(content==null||content.equals("")){
			content = title;
		}
		url=_url.replace("?client=android","");
		url=url.contains("?")?url+"&&share=android":url+"?share=android";
		imgurl = _imgurl;
		dataid=_dataid;
		datatype=_datatype;
		if(dataid==0){
			collect_txt.setVisibility(View.INVISIBLE);
			collect_img.setVisibility(View.INVISIBLE);
		}else{
			collect_txt.setVisibility(View.VISIBLE);
			collect_img.setVisibility(View.VISIBLE);
			try {
				// Finds this user's COLLECT action for this item. The row is kept in data so that
				// collect() can delete it or reuse it later.
				data = MyApplication.getDbUtilsInstance().findFirst(Selector.from(DbActionData.class).where("dataId", "=", dataid).and("dataType", "=", datatype).and("action", "=", "COLLECT").and("kylUid", "=", MyApplication.getSharedPreferenceslong("kylUid")));
				if (data != null) {
					iscolect = true;
					collect_txt.setText("取消收藏");
				} else {
					iscolect = false;
					collect_txt.setText("收藏内容");
				}
				// The selected state of the icon mirrors iscolect, which collect() toggles.
				collect_img.setSelected(iscolect);
			} catch (DbException e) {
			}
		}
		if(!mPopupWindow.isShowing()){
			// The y offset is counted from the anchor's bottom edge. With height 200 on a
			// 1920-pixel screen, the popup is moved 1720 pixels up.
			mPopupWindow.showAsDropDown(v,0,height-Utils.getMetrics(mContext).heightPixels);
		}else{
			issharenow = false;
			// If the popup is already open, it is closed and reopened so it is placed at the new
			// anchor.
			mPopupWindow.dismiss();
			mPopupWindow.showAsDropDown(v, 0,height-Utils.getMetrics(mContext).heightPixels);
		}

	}

	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.line_kong:
			case R.id.pro_img:
				// Closing goes through the handler, which also clears the busy flag.
				handler.sendEmptyMessage(1);
				break;
			case R.id.share_qq:
				if (!issharenow) {
					UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
					// 设置QQ分享内容
					QQShareContent qqShareContent = new QQShareContent();
					// Blank content and title get the app's default text, and a missing image is
					// replaced by a fixed logo URL. The two WeChat cases below do the same.
					if (!(content == null || content.equals(""))) {
						qqShareContent.setShareContent(content);
					} else {
						qqShareContent.setShareContent("快娱乐分享");
					}
					if (!(title == null || title.equals(""))) {
						qqShareContent.setTitle(title);
					} else {
						qqShareContent.setTitle("快娱乐分享");
					}
					if (!(imgurl == null || imgurl.equals(""))) {
						qqShareContent.setShareImage(new UMImage(mContext, imgurl));
					} else {
						qqShareContent.setShareImage(new UMImage(mContext, "http://img1.sharelogo.example/logo.jpg"));
					}
					qqShareContent.setTargetUrl(url);
					mController.setShareMedia(qqShareContent);
					mController.postShare(mContext, SHARE_MEDIA.QQ, mSnsPostListener);
				}
				break;
			case R.id.share_wb:
				if (!issharenow) {
					UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
					// 设置分享内容
					if (content == null) {
						// Weibo gets no target URL, so the link is appended to the text body
						// itself.
						mController.setShareContent(title + url);
					} else {
						mController.setShareContent(content + url);
					}
					if (!(imgurl == null || imgurl.equals(""))) {
						mController.setShareImage(new UMImage(mContext, imgurl));
					} else {
						mController.setShareImage(new UMImage(mContext, "http://img1.sharelogo.example/logo.jpg"));
					}
					mController.postShare(mContext, SHARE_MEDIA.SINA, mSnsPostListener);
				}
				break;
			case R.id.share_wxhy:
				if (!issharenow) {
					UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
					WeiXinShareContent weixinContent = new WeiXinShareContent();
					if (!(content == null || content.equals(""))) {
						weixinContent.setShareContent(content);
					} else {
						weixinContent.setShareContent("快娱乐分享");
					}
					if (!(title == null || title.equals(""))) {
						weixinContent.setTitle(title);
					} else {
						weixinContent.setTitle("快娱乐分享");
					}
					weixinContent.setTargetUrl(url);
					if (!(imgurl == null || imgurl.equals(""))) {
						weixinContent.setShareImage(new UMImage(mContext, imgurl));
					} else {
						weixinContent.setShareImage(new UMImage(mContext, "http://img1.sharelogo.example/logo.jpg"));
					}
					mController.setShareMedia(weixinContent);
					mController.postShare(mContext, SHARE_MEDIA.WEIXIN, mSnsPostListener);
				}
				break;
			case R.id.share_wxpy:
				if (!issharenow) {
					UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
					CircleShareContent circleMedia = new CircleShareContent();
					if (!(content == null || content.equals(""))) {
						circleMedia.setShareContent(content);
					} else {
						circleMedia.setShareContent("快娱乐分享");
					}
					if (!(title == null || title.equals(""))) {
						circleMedia.setTitle(title);
					} else {
						circleMedia.setTitle("快娱乐分享");
					}
					if (!(imgurl == null || imgurl.equals(""))) {
						circleMedia.setShareImage(new UMImage(mContext, imgurl));
					} else {
						circleMedia.setShareImage(new UMImage(mContext, "http://img1.sharelogo.example/logo.jpg"));
					}
					circleMedia.setTargetUrl(url);
					mController.setShareMedia(circleMedia);
					mController.postShare(mContext, SHARE_MEDIA.WEIXIN_CIRCLE, mSnsPostListener);
				}
				break;
			case R.id.share_copy:
				// 得到剪贴板管理器
				ClipboardManager clip = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the rewritten URL, including the share suffix, and then closes the popup.
				clip.setText(url);
				Toast.makeText(mContext, "复制成功！", Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessage(1);
				break;
			case R.id.collect_img:
			case R.id.collect_txt:
				collect();
				break;
			}
		}
	};
	/**
	 * Shared by all four platforms. onStart marks a share as in flight, and onComplete clears that
	 * mark whatever the result.
	 */
	SocializeListeners.SnsPostListener mSnsPostListener = new SocializeListeners.SnsPostListener() {
		@Override
		public void onStart() {
			issharenow = true;
		}
		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
			issharenow = false;
			// 200 means success; -101 adds a "not authorised" note to the failure toast, and any
			// other code shows the toast with no detail.
			if (eCode == 200) {
				doaction();
			} else {
				String eMsg = "";
				if (eCode == -101) {
					eMsg = "没有授权";
				}
				Toast.makeText(mContext, "分享失败!  " + eMsg, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Toggles the collect state of the current item. When not logged in, it opens the login screen
	 * instead; that step casts mContext to Activity, so the popup must be built with an Activity.
	 */
	protected void collect() {
		if(!MyApplication.getSharedPreferences("islog").equals("true")) {   //如果没有登录,则跳转到登录界面
			Intent i =new Intent(mContext,LoginActivity.class);
			mContext.startActivity(i);
			((Activity)mContext).overridePendingTransition(R.anim.activity_up_open, R.anim.activity_up);
		}else{
			if (!issharenow) {
				// The busy flag is held while the database and network calls run, so a repeated
				// tap cannot toggle twice.
				issharenow = true;
				if(iscolect){
					iscolect = false ;
					// The UI is updated before storage, and every failure below is swallowed, so
					// the icon and text keep the new state even if saving fails.
					ActionUtils.centerScaleAnimation(collect_img, iscolect);
					collect_txt.setText("收藏内容");
					try {
						// Removes the local action row, then the matching collect-list row, then
						// the server record by the row's action id.
						MyApplication.getDbUtilsInstance().delete(data);
					} catch (DbException e) {}
					try {
						DbCollectData collectData = MyApplication.getDbUtilsInstance().findFirst(Selector.from(DbCollectData.class).where("dataId", "=", dataid).and("dataType", "=", datatype).and("kylUid", "=", MyApplication.getSharedPreferenceslong("kylUid")));
						if (collectData != null) {
							MyApplication.getDbUtilsInstance().delete(collectData);
						}
					} catch (DbException e) {}
					try {
						ActionUtils.doDelCollect(data.getActionId());
					} catch (Exception e) {}
				}else{
					iscolect = true;
					collect_txt.setText("取消收藏");
					ActionUtils.centerScaleAnimation(collect_img, iscolect);
					// A row still held from an earlier uncollect is saved again, so it keeps its
					// id; otherwise a new row gets a fresh UUID.
					if (data == null) {
						data = new DbActionData();
						data.setId(UUIDUtil.getUUIDSample());
						data.setAction("COLLECT");
						data.setDataId(dataid);
						data.setDataType(datatype);
						data.setKylUid(MyApplication.getSharedPreferenceslong("kylUid"));
					}
					try {
						MyApplication.getDbUtilsInstance().saveOrUpdate(data);
					} catch (DbException e) {}
					try {
						// Any type other than TOPIC is sent to the server as SNAP.
						if(datatype.equals("TOPIC")){
							ActionUtils.doCollect(dataid, datatype, data);
						}else{
							ActionUtils.doCollect(dataid, "SNAP", data);
						}
					} catch (Exception e) {}
				}
				issharenow=false;
			}
		}
	}

	/**
	 * Whether the current item is collected; Show sets it from the database and collect() flips
	 * it.
	 */
	boolean iscolect = false;
	private ImageView collect_img;
	private TextView collect_txt;
	DbActionData data;
	/**
	 * Handler() binds to the looper of the thread that builds this object. Message 1 closes the
	 * popup and resets the busy flag, but only while the popup is showing.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (mPopupWindow.isShowing()) {
						issharenow = false;
						mPopupWindow.dismiss();
					}
					break;
			}
		};
	};
	/**
	 * Runs after a successful share. It reports the share for this item, closes the popup, and
	 * calls delshares on MainActivity if ManageActivity still holds one. Any exception is only
	 * logged.
	 */
	private void doaction() {
		try {
			ActionUtils.doShare(dataid,datatype);
			handler.sendEmptyMessage(1);
			// 更新主界面分享
			Activity activity =ManageActivity.getInstance().getActivity(MainActivity.class);
			if(activity!=null){
				((MainActivity)activity).delshares();
			}
		} catch (Exception e) {
			Log.d("getView", String.valueOf(e.getMessage()));
		}
	}
}
