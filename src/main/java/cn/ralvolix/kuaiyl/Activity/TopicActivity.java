/*
 * Shows one topic page in a WebView and lets the user take a side on it, approve or oppose, and
 * then post a comment. onCreate reads a Bundle whose "from" value (1, 2 or 3) decides which model
 * object supplies dataid and the page URL. onResume can reload the page from a push notification
 * payload, and then sets from to 4. Once the page reports full progress, initdata looks up the
 * user's stored side for this topic and shows either the side-choice bar or the comment bar. The
 * page calls back through a bridge bound only for topic-host URLs, and the activity calls page
 * functions through javascript: URLs.
 */
package cn.ralvolix.kuaiyl.Activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import cn.ralvolix.kuaiyl.MyApplication;
import cn.ralvolix.kuaiyl.R;
import cn.ralvolix.kuaiyl.model.db.DbActionData;
import cn.ralvolix.kuaiyl.model.db.DbCollectData;
import cn.ralvolix.kuaiyl.model.db.DbFocusResp;
import cn.ralvolix.kuaiyl.model.normal.BaseResponse;
import cn.ralvolix.kuaiyl.model.normal.CommentData;
import cn.ralvolix.kuaiyl.model.normal.DeviceFocusReq;
import cn.ralvolix.kuaiyl.model.normal.DeviceSendCommentReq;
import cn.ralvolix.kuaiyl.model.normal.LasteComment;
import cn.ralvolix.kuaiyl.model.normal.UserInfoData;
import cn.ralvolix.kuaiyl.utils.ActionUtils;
import cn.ralvolix.kuaiyl.utils.UUIDUtil;
import cn.ralvolix.kuaiyl.utils.Utils;
import cn.ralvolix.kuaiyl.view.SharePopupWindow;
import cn.ralvolix.kuaiyl.view.ViewLoading;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

/**
 * 话题详情页面
 */
@SuppressLint("SetJavaScriptEnabled")
public class TopicActivity extends BaseActivity {

	@ViewInject(R.id.back_text)
	private TextView back_text;
	@ViewInject(R.id.content_web)
	private WebView web;
	@ViewInject(R.id.comment)
	private LinearLayout comment;
	@ViewInject(R.id.comment_group)
	private LinearLayout comment_group;
	@ViewInject(R.id.check)
	private LinearLayout check;
	@ViewInject(R.id.approve_c)
	private LinearLayout approve_c;
	@ViewInject(R.id.oppose_c)
	private LinearLayout oppose_c;
	@ViewInject(R.id.approve)
	private LinearLayout approve;
	@ViewInject(R.id.oppose)
	private LinearLayout oppose;
	@ViewInject(R.id.comment_tool)
	private RelativeLayout comment_tool;
	@ViewInject(R.id.comment_txt)
	private EditText comment_txt;
	@ViewInject(R.id.comment_close)
	private ImageView comment_close;
	@ViewInject(R.id.comment_cend)
	private ImageView comment_cend;
	@ViewInject(R.id.loading)
	private LinearLayout loading;
	@ViewInject(R.id.choose_txt)
	private TextView choose_txt;
	/**
	 * The current user's stored side for this topic, or null while none is chosen; sendComment and
	 * handler case 3 read its action as the comment's opinion.
	 */
	private DbActionData mActionData;
	private CommentData mCommentData;
	private DbCollectData mCollectData;
	private DbFocusResp mContent;
	/**
	 * Source selector, 1 to 4; share() uses it to pick which object supplies the title and cover
	 * image.
	 */
	private int from;
	/**
	 * Topic id used in page URLs, database queries and requests; stays 0 if no Bundle arrived and
	 * no push payload was parsed.
	 */
	private int dataid;
	/**
	 * Text read at send time; handler case 3 reuses it to render the new comment, so it must stay
	 * unchanged until the send succeeds.
	 */
	private String strComment;
	private ViewLoading viewLoading;

	/**
	 * Set only from a push payload in onResume; share() reads this and title when from is 4.
	 */
	private String imageurl;
	private String title;

	/**
	 * Both the send and done keyboard actions take the same path as the send button: login check,
	 * empty check, then sendComment. It returns true for every action, so the keyboard's default
	 * handling is always consumed.
	 */
	private OnEditorActionListener onEditorActionListener = new OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			switch (actionId) {

			case (EditorInfo.IME_ACTION_SEND):
			case (EditorInfo.IME_ACTION_DONE):
				// Any stored value other than the string "true" counts as logged out and opens the
				// login screen with the slide-up animation.
				if (!MyApplication.getSharedPreferences("islog").equals("true")) {
					Intent i = new Intent(TopicActivity.this, LoginActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.activity_up_open, R.anim.activity_up);
				} else {
					strComment = comment_txt.getText().toString();
					// Only empty text is rejected; text made only of spaces passes and is sent.
					if (strComment == null || strComment.length() < 1) {
						Toast.makeText(TopicActivity.this, "请输入吐槽内容！", Toast.LENGTH_SHORT).show();
					} else {
						try {
							sendComment();
						} catch (Exception e) {
						}
					}
				}
				break;
			default:
				break;
			}

			return true;
		}
	};

	/**
	 * Keeps comment_tool (the close and send buttons) visible only while the box holds text, so
	 * clearing the text also hides it.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.toString().equals("")) {
				comment_tool.setVisibility(View.GONE);
			} else {
				comment_tool.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic);
		// Views must be injected before any of the field calls below, or they would be null.
		ViewUtils.inject(this);
		comment.setVisibility(View.GONE);
		choose_txt.setVisibility(View.GONE);
		// Registering the web view for a context menu lets tapComment open the copy menu on it.
		registerForContextMenu(web);
		viewLoading = new ViewLoading(TopicActivity.this, loading, false);
		loading.addView(viewLoading);
		loading.setVisibility(View.VISIBLE);
		// Without this Bundle no page is loaded here and dataid stays 0 unless onResume supplies a
		// push payload.
		Bundle bundle = getIntent().getBundleExtra("Bundle");
		if (bundle != null) {
			from = bundle.getInt("from");
			String urlString = "";
			if (from == 1) {
				mContent = (DbFocusResp) bundle.getSerializable("Content");
				// dataParam must be numeric text, because Integer.parseInt is applied to it here.
				dataid = Integer.parseInt(mContent.getDataParam());
				// When getDataType() is 0 the item's own open URL is loaded; any other type builds
				// the snapshot URL from dataid plus the stored device and user ids.
				if (mContent.getDataType() == 0) {
					urlString = mContent.getOpenUrl();
				} else {
					urlString = "http://3web.topicapp.example" + "/content/topic_snap/" + dataid + "?cilent=android" + "&kyldsn=" + MyApplication.getSharedPreferences("kylDsn") + "&kyluid="
							+ MyApplication.getSharedPreferenceslong("kylUid");
				}
				// The bridge is bound for the exact URL before loading, so the page gets
				// clickListener only on the topic host.
				bindBridgeFor(urlString);
				web.loadUrl(urlString, MyApplication.getUserAgent());
			} else if (from == 2) {
				mCollectData = (DbCollectData) bundle.getSerializable("Content");
				dataid = mCollectData.getDataId();
				urlString = "http://3web.topicapp.example" + "/content/topic_snap/" + dataid + "?cilent=android" + "&kyldsn=" + MyApplication.getSharedPreferences("kylDsn") + "&kyluid"
						+ "=" + MyApplication.getSharedPreferenceslong("kylUid");
				bindBridgeFor(urlString);
				web.loadUrl(urlString, MyApplication.getUserAgent());
			} else if (from == 3) {
				mCommentData = (CommentData) bundle.getSerializable("Content");
				dataid = mCommentData.getDataId();
				urlString = "http://3web.topicapp.example" + "/content/topic_snap/" + dataid + "?cilent=android" + "&kyldsn=" + MyApplication.getSharedPreferences("kylDsn") + "&kyluid"
						+ "=" + MyApplication.getSharedPreferenceslong("kylUid");
				bindBridgeFor(urlString);
				web.loadUrl(urlString, MyApplication.getUserAgent());
			}

		}

		WebSettings webSettings = web.getSettings();
		// JavaScript is needed both for the clickListener bridge and for the javascript: calls
		// made after voting and posting.
		webSettings.setJavaScriptEnabled(true);
		web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		web.setHorizontalScrollBarEnabled(false);
		web.getSettings().setSupportZoom(true); // 支持缩放
		web.getSettings().setBuiltInZoomControls(true); // 设置出现缩放工具
		web.setInitialScale(300); // 初始加载的缩放比例
		web.setHorizontalScrollbarOverlay(false);
		web.getSettings().setDefaultTextEncodingName("UTF-8");
		web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Runs each time a load reaches 100, including links followed inside the view, so
				// initdata and the bar reset can run more than once.
				if (progress == 100) {
					if (viewLoading != null) {
						try {
							viewLoading.stop();
						} catch (Exception e) {
						}
					}
					loading.setVisibility(View.GONE);
					initdata();
				}
			}
		});

		web.setWebViewClient(new WebViewClient() {

			@Override
			@android.webkit.JavascriptInterface
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The codes passed here are WebViewClient ERROR_* constants, none equal to 200, so
				// every reported error hides the comment, choice and hint bars.
				if (errorCode != 200) {
					comment.setVisibility(View.GONE);
					check.setVisibility(View.GONE);
					choose_txt.setVisibility(View.GONE);
				}
			}

			@Override
			@android.webkit.JavascriptInterface
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation stays in this WebView, and the bridge is rebound for the
				// target, so leaving the topic host removes clickListener.
				bindBridgeFor(url);
				view.loadUrl(url);
				return true;
			}
		});
		comment_txt.addTextChangedListener(textWatcher);
		comment_txt.setOnEditorActionListener(onEditorActionListener);
		// Message 1 makes the handler start the loading view after setup.
		handler.sendEmptyMessage(1);
	}

	/**
	 * Adds the bridge only when the URL parses with an http or https scheme and its host equals
	 * the topic host, ignoring case. For example, an https URL on that host attaches it, while a
	 * URL on another host, or a javascript: URL with no host, removes it; a null URL also removes
	 * it.
	 */
	private void bindBridgeFor(String url) {
		Uri uri = url == null ? null : Uri.parse(url);
		String scheme = uri == null ? null : uri.getScheme();
		if (uri != null && "3web.topicapp.example".equalsIgnoreCase(uri.getHost()) && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
			web.addJavascriptInterface(new JavascriptInterface(TopicActivity.this), "clickListener");
		} else {
			web.removeJavascriptInterface("clickListener");
		}
	}

	/**
	 * Finds the first stored action matching this dataid, type TOPIC and the current user id. Null
	 * means no side is chosen yet, so the choice bar and the bouncing hint show; otherwise the
	 * comment bar shows, coloured by side. A DbException leaves the bars unchanged.
	 */
	private void initdata() {
		try {
			mActionData = MyApplication.getDbUtilsInstance().findFirst(
					Selector.from(DbActionData.class).where("dataId", "=", dataid).and("dataType", "=", "TOPIC")
							.and("kylUid", "=", MyApplication.getSharedPreferenceslong("kylUid")));
			choose_txt.setVisibility(View.VISIBLE);
			if (mActionData == null) {
				comment.setVisibility(View.GONE);
				check.setVisibility(View.VISIBLE);
				open();
			} else {
				comment.setVisibility(View.VISIBLE);
				check.setVisibility(View.GONE);
				choose_txt.setVisibility(View.GONE);
				// Only "POSITIVE" counts as approve; any other stored action is shown as oppose.
				if (mActionData.getAction().equals("POSITIVE")) {
					approve_c.setVisibility(View.VISIBLE);
					oppose_c.setVisibility(View.GONE);
					comment_group.setBackgroundColor(Color.parseColor("#418BF9"));
				} else {
					approve_c.setVisibility(View.GONE);
					oppose_c.setVisibility(View.VISIBLE);
					comment_group.setBackgroundColor(Color.parseColor("#F05053"));
				}
			}
		} catch (DbException e) {
		}
	}

	/**
	 * Places the hint at its natural size, centred across the screen and flush with the bottom of
	 * the web view, then bounces it for a few steps before hiding it.
	 */
	private void open() {

		// A single LayoutParams is reused for every frame, so each update only changes its
		// margins.
		final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The animated value goes from 0 to 20 over 5000 ms, about 250 ms per step; only values 0
		// to 6 move the hint, and the rest keep it showing until the end.
		ValueAnimator animator = ValueAnimator.ofInt(0, 20).setDuration(5000);
		final int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		final int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		final int w1 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		final int h1 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		choose_txt.measure(w, h);
		web.measure(w1, h1);
		final int height = choose_txt.getMeasuredHeight();
		final int width = choose_txt.getMeasuredWidth();
		// Example: a screen 1080 px wide and a hint 300 px wide give a left margin of (1080 - 300)
		// / 2 = 390.
		final int left = (Utils.getMetrics(TopicActivity.this).widthPixels - width) / 2;
		// Uses the web view's laid-out height; this runs after the page loads, once layout has
		// given it a size.
		final int top = web.getHeight() - height;
		animator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				choose_txt.setVisibility(View.GONE);
			}
		});
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				int i = (Integer) valueAnimator.getAnimatedValue();
				// 前几帧上下跳动提示，之后回到原位
				if (i < 6) {
					// i % 2 * 20 alternates 0 and 20, so i = 0, 1, 2, 3, 4, 5 puts the top at top,
					// top-20, top, top-20, top, top-20, and i = 6 settles it back at top.
					int bounceTop = top - i % 2 * 20;
					lp.setMargins(left, bounceTop, 0, 0);
					choose_txt.setLayoutParams(lp);
				} else if (i == 6) {
					lp.setMargins(left, top, 0, 0);
					choose_txt.setLayoutParams(lp);
				}
			}
		});
		animator.start();

	}

	/**
	 * Shared by tapComment and the context-menu callbacks: iscreate gates the copy item and
	 * comcontent holds the text to copy.
	 */
	boolean iscreate = true;
	String comcontent = "";

	/**
	 * Exposed to the page as "clickListener"; only methods with the JavascriptInterface annotation
	 * can be called from the page, and they run on the WebView's bridge thread.
	 */
	public class JavascriptInterface {

		private Context context;

		public JavascriptInterface(Context _context) {
			context = _context;
		}

		@android.webkit.JavascriptInterface
		public void clickImage(String img) {
			Log.d("getView", img);
			Intent intent = new Intent();
			intent.putExtra("image", img);
			intent.putExtra("w", 0);
			intent.putExtra("h", 0);
			intent.setClass(context, ShowWebImageActivity.class);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}

		@android.webkit.JavascriptInterface
		public void comment(String infoID) {
			try {
				int infoid = Integer.parseInt(infoID);
				Intent i = new Intent(context, CommentActivity.class);
				Bundle argument = new Bundle();
				argument.putInt("from", 2);
				argument.putInt("dataId", infoid);
				argument.putString("dataType", "TOPIC");
				i.putExtra("Bundle", argument);
				context.startActivity(i);
			} catch (Exception e) {
			}
		}

		@android.webkit.JavascriptInterface
		public void likeComment(String commentId) {
			int infoid = Integer.parseInt(commentId);
			if (!ActionUtils.isAction(infoid, "COMMENT", "LIKE_COMMENT")) {
				final DbActionData likeData = new DbActionData();
				likeData.setId(UUIDUtil.getUUIDSample());
				likeData.setAction("LIKE_COMMENT");
				likeData.setDataId(infoid);
				likeData.setDataType("COMMENT");
				likeData.setKylUid(MyApplication.getSharedPreferenceslong("kylUid"));
				try {
					MyApplication.getDbUtilsInstance().saveOrUpdate(likeData);
				} catch (DbException e) {
				}

				try {
					ActionUtils.doCommentZang(infoid);
				} catch (Exception e) {
				}
			}
		}

		@android.webkit.JavascriptInterface
		public void share() {

			int height = Utils.dip2px(context, 50);
			String titleString = "";
			String imgString = "";
			if (from == 1) {
				titleString = mContent.getTitle();
				imgString = mContent.getCoverPicUrl();
			} else if (from == 2) {
				titleString = mCollectData.getDataTitle();
				imgString = mCollectData.getDataCoverPicUrl();
			} else if (from == 3) {
				titleString = mCommentData.getDataTitle();
				imgString = mCommentData.getDataCoverPicUrl();
			} else if (from == 4) {
				titleString = title;
				imgString = imageurl;
			}
			SharePopupWindow.getSInstance(context).Show(web, height, titleString, null, "http://3web.topicapp.example" + "/content/topic_detail/" + dataid, imgString, dataid, "TOPIC");
		}

		@android.webkit.JavascriptInterface
		public void tapComment(final String comString) {
			// 网页脚本在桥接线程上调用：先记下文字，再在主线程弹出菜单
			web.post(new Runnable() {
				@Override
				public void run() {
					iscreate = true;
					comcontent = comString;
					web.showContextMenu();
				}
			});
		}
	}

	/**
	 * Item id 1 here must match the case in onContextItemSelected.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (iscreate) {
			menu.add(0, 1, 0, "复制文字");
		}

	}

	@Override
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
		// Clearing the flag after every close means later menus lack the copy item until
		// tapComment sets the flag again.
		iscreate = false;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {
			case 1:
				// Uses the android.text ClipboardManager type, which still offers setText for
				// plain text.
				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(comcontent);
				Toast.makeText(TopicActivity.this, "复制成功！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
		return true;
	}

	@OnClick({ R.id.back_text, R.id.approve, R.id.oppose, R.id.comment_close, R.id.approve_c, R.id.comment_cend })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.back_text:
			back();
			break;
		case R.id.approve:
			if (MyApplication.getSharedPreferences("islog").equals("true")) {
				try {
					ActionUtils.doZang(dataid, "TOPIC", "LIKE");
					mActionData = new DbActionData();
					mActionData.setId(UUIDUtil.getUUIDSample());
					// The server receives "LIKE" while the local record stores "POSITIVE", the
					// value that initdata and the comment opinion read.
					mActionData.setAction("POSITIVE");
					mActionData.setDataId(dataid);
					mActionData.setDataType("TOPIC");
					mActionData.setKylUid(MyApplication.getSharedPreferenceslong("kylUid"));
					MyApplication.getDbUtilsInstance().saveOrUpdate(mActionData);
					comment.setVisibility(View.VISIBLE);
					check.setVisibility(View.GONE);
					choose_txt.setVisibility(View.GONE);
					approve_c.setVisibility(View.VISIBLE);
					oppose_c.setVisibility(View.GONE);
					comment_group.setBackgroundColor(Color.parseColor("#418BF9"));
					// Lets the page update its own side display to match the native bar.
					web.loadUrl("javascript:window.BarListener.agree()");
				} catch (Exception e) {
				}
			} else {
				Intent i = new Intent(TopicActivity.this, LoginActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.activity_up_open, R.anim.activity_up);
			}

			break;
		case R.id.oppose:
			if (MyApplication.getSharedPreferences("islog").equals("true")) {
				try {
					ActionUtils.doZang(dataid, "TOPIC", "DISLIKE");
					mActionData = new DbActionData();
					mActionData.setId(UUIDUtil.getUUIDSample());
					mActionData.setAction("NEGATIVE");
					mActionData.setDataId(dataid);
					mActionData.setDataType("TOPIC");
					mActionData.setKylUid(MyApplication.getSharedPreferenceslong("kylUid"));
					MyApplication.getDbUtilsInstance().saveOrUpdate(mActionData);
					comment.setVisibility(View.VISIBLE);
					check.setVisibility(View.GONE);
					choose_txt.setVisibility(View.GONE);
					approve_c.setVisibility(View.GONE);
					oppose_c.setVisibility(View.VISIBLE);
					comment_group.setBackgroundColor(Color.parseColor("#F05053"));
					web.loadUrl("javascript:window.BarListener.oppose()");
				} catch (Exception e) {
				}
			} else {
				Intent i = new Intent(TopicActivity.this, LoginActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.activity_up_open, R.anim.activity_up);
			}
			break;
		case R.id.comment_close:
			isinput = false;
			comment_tool.setVisibility(View.GONE);
			Utils.CloseInput(TopicActivity.this, comment_txt);
			// Clearing the text also fires the text watcher, which hides comment_tool as well.
			comment_txt.setText("");
			break;
		case R.id.comment_cend:
			if (!MyApplication.getSharedPreferences("islog").equals("true")) {
				Intent i = new Intent(TopicActivity.this, LoginActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.activity_up_open, R.anim.activity_up);
			} else {
				strComment = comment_txt.getText().toString();
				if (strComment == null || strComment.length() < 1) {
					Toast.makeText(TopicActivity.this, "请输入吐槽内容！", Toast.LENGTH_SHORT).show();
				} else {
					try {
						sendComment();
					} catch (Exception e) {
					}
				}
			}
			break;
		}
	}

	private boolean isinput = false;
	/**
	 * Set from the server's reply in sendComment before message 3 is sent, so handler case 3 can
	 * tag the new comment with it.
	 */
	protected int commentid;

	/**
	 * Builds the comment request with the opinion taken from mActionData, so a side must already
	 * be stored; the comment bar is shown only once one is. Success needs status 200 and a true
	 * result; the data field is then parsed as the new comment id and message 3 renders it. Any
	 * other reply shows no message.
	 */
	public void sendComment() throws Exception {
		DeviceSendCommentReq baseCheckRequest = new DeviceSendCommentReq();
		baseCheckRequest.setCaller("android");
		baseCheckRequest.setKylDsn(MyApplication.getSharedPreferences("kylDsn"));
		baseCheckRequest.setDataId(dataid);
		baseCheckRequest.setDataType("TOPIC");
		baseCheckRequest.setContent(strComment);
		baseCheckRequest.setOpinion(mActionData.getAction());
		baseCheckRequest.setKylUid(MyApplication.getSharedPreferenceslong("kylUid"));
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, "http://3api.topicapp.example/api/content/operate/comment", Utils.getRequestParams(baseCheckRequest), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				if (response.statusCode == 200) {
					// 开始对数据进行解析
					String result = response.result;
					if (result != null) {
						BaseResponse parseObject = JSON.parseObject(result, BaseResponse.class);
						if (parseObject.getResult()) {
							commentid = Integer.parseInt(parseObject.getData());
							handler.sendEmptyMessage(3);
						}
					}
				}
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				Toast.makeText(TopicActivity.this, "发表失败！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * What 1 starts the loading view's animation; what 3 resets the input and appends the newly
	 * posted comment to the page. Exceptions in either case are swallowed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case 1:
					if (viewLoading != null) {
						try {
							viewLoading.initData();
						} catch (Exception e) {
						}
					}
					break;
				case 3:
					isinput = false;
					comment_tool.setVisibility(View.GONE);
					comment_txt.setText("");
					Utils.CloseInput(TopicActivity.this, comment_txt);
					LasteComment lasteComment = new LasteComment();
					lasteComment.setId(commentid);
					lasteComment.setContent(strComment);
					// A fresh comment starts with zero likes; the author name and avatar come from
					// the stored user info JSON only when logged in.
					lasteComment.setLikes(0);
					lasteComment.setOpinion(mActionData.getAction());
					if (MyApplication.getSharedPreferences("islog").equals("true")) {
						UserInfoData infoData = JSON.parseObject(MyApplication.getSharedPreferences("userinfo"), UserInfoData.class);
						lasteComment.setAuthor(infoData.getNickname());
						lasteComment.setAvatarurl(infoData.getAvatarUrl());
					}
					Utils.CloseInput(TopicActivity.this, comment_txt);
					// The JSON text is inserted as an object literal argument to the page's
					// createLatestComment function.
					web.loadUrl("javascript:createLatestComment(" + JSON.toJSONString(lasteComment) + ")");
					Toast.makeText(TopicActivity.this, "发表成功！", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} catch (Exception e) {
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TopicActivity");
		MobclickAgent.onResume(TopicActivity.this);
		// A non-null result means the activity was opened from a push notification click; its
		// custom content is expected to be JSON with dataId, coverPicUrl and title.
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		if (click != null) {
			String customContent = click.getCustomContent();
			if (customContent != null && customContent.length() > 0) {
				try {
					JSONObject jsonObject = new JSONObject(customContent);
					dataid = Integer.parseInt(jsonObject.getString("dataId"));
					String urlString = "http://3web.topicapp.example" + "/content/topic_snap/" + dataid + "?cilent=android" + "&kyldsn=" + MyApplication.getSharedPreferences("kylDsn") + "&kyluid"
							+ "=" + MyApplication.getSharedPreferenceslong("kylUid");
					imageurl = jsonObject.getString("coverPicUrl");
					title = jsonObject.getString("title");
					bindBridgeFor(urlString);
					web.loadUrl(urlString, MyApplication.getUserAgent());
					getFocus();
					// from becomes 4 only after every key was read and the load started; any
					// missing key or bad number goes to the catch and calls Utils.OpenApp instead.
					from = 4;
				} catch (Exception e) {
					Utils.OpenApp(TopicActivity.this);
				}
			}
		}
	}

	/**
	 * 获取最新焦点列表并缓存到数据库
	 */
	private void getFocus() {

		try {
			DeviceFocusReq mDeviceFocusReq = new DeviceFocusReq();
			mDeviceFocusReq.setCaller("android");
			mDeviceFocusReq.setKylDsn(MyApplication.getSharedPreferences("kylDsn"));
			if (MyApplication.getSharedPreferenceslong("kylUid") != 0) {
				mDeviceFocusReq.setKylUid(MyApplication.getSharedPreferenceslong("kylUid"));
			}
			MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, "http://3api.topicapp.example/api/content/latest_focus_list", Utils.getRequestParams(mDeviceFocusReq), getFocuscallBack);
		} catch (Exception e) {
		}
	}

	private RequestCallBack<String> getFocuscallBack = new RequestCallBack<String>() {
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {

			if (responseInfo.statusCode == 200) {
				// 开始对数据进行解析
				String result = responseInfo.result;
				if (result != null) {
					BaseResponse parseObject = JSON.parseObject(result, BaseResponse.class);
					if (parseObject.getResult()) {

						// The whole cached table is replaced only when the list is non-empty, so
						// an empty reply keeps the old cache. The fetch time is stored even if the
						// database write failed.
						List<DbFocusResp> focusList = JSON.parseArray(parseObject.getData(), DbFocusResp.class);
						if (focusList != null && focusList.size() > 0) {
							try {
								MyApplication.getDbUtilsInstance().deleteAll(DbFocusResp.class);
								MyApplication.getDbUtilsInstance().saveOrUpdateAll(focusList);
							} catch (DbException e) {
							}
							MyApplication.setKey("getfocusTime", System.currentTimeMillis());
						}
					}
				}
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {

		}
	};

	/**
	 * Pairs with onResume: the analytics page end and push tracking mirror the calls made there.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TopicActivity");
		MobclickAgent.onPause(TopicActivity.this);
		XGPushManager.onActivityStoped(this);
	}

	@Override
	public void onBackPressed() {
		// The system back key finishes first and then runs back(), while back_text runs back()
		// without calling super.onBackPressed().
		super.onBackPressed();
		back();
	}

	private void back() {
		if (isinput) {
			isinput = false;
			comment_tool.setVisibility(View.GONE);
		}
		Utils.OpenApp(TopicActivity.this);
	}

}
