/*
 * Builds a vertical layout holding one web view that shows an article snapshot, either from a
 * locally saved HTML file or from a remote snapshot page whose URL combines the article id with
 * the stored kylDsn and kylUid preferences. The constructor stores the handler, content and scroll
 * view before initView runs, because setup reads the scroll view's height and the content's id and
 * offline flag. When loading finishes, the page's images get click handling and the shared handler
 * is told. Script calls from the page come back through the inner bridge class, which records
 * likes, opens image, comment and share screens, and hands long-pressed text to the hosting
 * activity.
 */
package cn.ralvolix.kuaiyl.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.ralvolix.kuaiyl.Activity.CommentActivity;
import cn.ralvolix.kuaiyl.Activity.ContentActivity;
import cn.ralvolix.kuaiyl.Activity.ShowWebImageActivity;
import cn.ralvolix.kuaiyl.Activity.ShuttleActivity;
import cn.ralvolix.kuaiyl.MyApplication;
import cn.ralvolix.kuaiyl.model.db.DbActionData;
import cn.ralvolix.kuaiyl.model.db.DbTWHtmlData;
import cn.ralvolix.kuaiyl.model.normal.ContentDate;
import cn.ralvolix.kuaiyl.utils.ActionUtils;
import cn.ralvolix.kuaiyl.utils.UUIDUtil;
import cn.ralvolix.kuaiyl.utils.Utils;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

public class ViewTw extends LinearLayout {
	/**
	 * Public field; the bridge posts its UI work to this view's message queue.
	 */
	public webViewTw contentWeb;
	private ContentDate contentDate;
	ScrollView src_content;
	private Context context;
	private Handler handler;

	/**
	 * The context must be an Activity, since it is cast for context-menu registration, for the
	 * fade transition and in tapComment.
	 */
	public ViewTw(Context _context, Handler _handler, ContentDate _contentDate, ScrollView _src_content) {
		super(_context);
		context = _context;
		contentDate = _contentDate;
		handler = _handler;
		src_content = _src_content;
		initView();
	}

	private void initView() {
		setOrientation(LinearLayout.VERTICAL);

		contentWeb = new webViewTw(context);
		contentWeb.setHandler(handler);
		((Activity) context).registerForContextMenu(contentWeb);
		try {
			// If the scroll view has not been laid out yet, its height is 0 here; the height is
			// set again once loading reaches 100 percent. A failure only logs, and the web view is
			// then never added.
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, src_content.getHeight());
			addView(contentWeb, layoutParams);
		} catch (Exception e) {
			Log.d("getView", "web");
		}
		// Any exception while configuring or starting the load is swallowed, so the layout still
		// exists even when nothing loads.
		try {
			initData();
		} catch (Exception e) {
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initData() throws Exception {
		contentWeb.getSettings().setJavaScriptEnabled(true);
		contentWeb.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);// 滚动条在WebView组件的边缘部分
		contentWeb.setHorizontalScrollBarEnabled(false);
		contentWeb.getSettings().setSupportZoom(true);// 支持缩放
		contentWeb.getSettings().setBuiltInZoomControls(true);// 设置显示缩放按钮
		contentWeb.setHorizontalScrollbarOverlay(false);
		contentWeb.getSettings().setDefaultTextEncodingName("UTF-8");
		// Registered under the name that page script calls; each annotated public method of the
		// inner class becomes callable from the page.
		contentWeb.addJavascriptInterface(new JavascriptInterface(context), "clickListener");
		contentWeb.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Image hooks are attached only after loading completes. The height is applied
				// again here because at construction time the scroll view may not have had its
				// final size.
				if (newProgress == 100) {
					Utils.addImageClickListner(contentWeb);
					handler.sendEmptyMessage(2);
					LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
							src_content.getHeight());
					contentWeb.setLayoutParams(layoutParams);
					contentWeb.scrollTo(0, 5);
				}
			}

		});
		contentWeb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 只有本站的文章页才能调用 clickListener
				Uri uri = Uri.parse(url);
				// Keeps the bridge only for http or https links on the article host. Any other
				// host or scheme, for example a file link or another site, loads with the bridge
				// removed. Returning true keeps every link inside this same web view.
				if ("content.newsapp.example".equalsIgnoreCase(uri.getHost()) && ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))) {
					contentWeb.addJavascriptInterface(new JavascriptInterface(context), "clickListener");
				} else {
					contentWeb.removeJavascriptInterface("clickListener");
				}
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}
		});
		String urlString;
		// For offline items, a saved HTML record is looked up by id: if one exists, its local path
		// is loaded, and if none exists, the remote snapshot is used. A database exception is
		// swallowed before any load, which leaves the view empty.
		if (contentDate.isIsoff()) {
			try {
				DbTWHtmlData mData = MyApplication.getDbUtilsInstance().findFirst(DbTWHtmlData.class,
						WhereBuilder.b("_id", "=", contentDate.getId()));
				if (mData != null) {
					contentWeb.loadUrl("file://" + mData.getPath(), MyApplication.getUserAgent());
					Log.d("getView", "offline");
				} else {
					// For example, id 42 gives
					// /content/article_snap/42?cilent=android&kyldsn=<dsn>&kyluid=<uid> on the
					// article host.
					urlString = "http://content.newsapp.example/content/article_snap/" + contentDate.getId()
							+ "?cilent=android&kyldsn="
							+ MyApplication.getSharedPreferences("kylDsn") + "&kyluid="
							+ MyApplication.getSharedPreferenceslong("kylUid");
					contentWeb.loadUrl(urlString, MyApplication.getUserAgent());
				}
			} catch (Exception e) {
			}
		} else {
			urlString = "http://content.newsapp.example/content/article_snap/" + contentDate.getId()
					+ "?cilent=android&kyldsn="
					+ MyApplication.getSharedPreferences("kylDsn") + "&kyluid="
					+ MyApplication.getSharedPreferenceslong("kylUid");
			contentWeb.loadUrl(urlString, MyApplication.getUserAgent());
		}
	}

	/**
	 * Reuses the view for another article. Clearing the cache, history and display keeps the
	 * previous article from showing or being reachable by going back. It always loads the remote
	 * snapshot and does not check for an offline copy.
	 */
	public void setcontent(ContentDate _contentDate) {
		contentDate = _contentDate;
		contentWeb.clearCache(true);
		contentWeb.clearHistory();
		contentWeb.clearView();
		String urlString;
		urlString = "http://content.newsapp.example/content/article_snap/" + contentDate.getId()
				+ "?cilent=android&kyldsn="
				+ MyApplication.getSharedPreferences("kylDsn") + "&kyluid="
				+ MyApplication.getSharedPreferenceslong("kylUid");
		contentWeb.loadUrl(urlString, MyApplication.getUserAgent());
	}

	/**
	 * Each bridge keeps its own context. The comment and share methods read the outer contentDate
	 * when they are called, so after setcontent they use the new article.
	 */
	public class JavascriptInterface {
		private Context context;

		public JavascriptInterface(Context _context) {
			context = _context;
		}

		@android.webkit.JavascriptInterface
		public void clickImage(String img) {
			Log.d("getView",img);
			Intent intent = new Intent();
			if (img.contains("http://") || img.contains("https://")) {
				intent.putExtra("image", img);
			} else {
				intent.putExtra("image", "file://" + img);
			}
			intent.putExtra("w", 0);
			intent.putExtra("h", 0);
			intent.setClass(context, ShowWebImageActivity.class);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
		
		
		@android.webkit.JavascriptInterface
		public void like(String infoID) {
			
			// A non-numeric id throws NumberFormatException, which is swallowed, so nothing
			// happens. An id already recorded as liked is skipped, so repeated taps send the
			// action once. Otherwise the remote action is sent first, then a local record with a
			// fresh id is saved.
			try {
				int infoid = Integer.parseInt(infoID);
				if (!ActionUtils.isAction(infoid, "INFO", "LIKE")) {
					ActionUtils.doZang(infoid, "INFO", "LIKE");
					DbActionData data = new DbActionData();
					data.setId(UUIDUtil.getUUIDSample());
					data.setAction("LIKE");
					data.setDataId(infoid);
					data.setDataType("INFO");
					data.setKylUid(MyApplication.getSharedPreferenceslong("kylUid"));
					MyApplication.getDbUtilsInstance().saveOrUpdate(data);
				}
			} catch (Exception e) {
			}
		}

		@android.webkit.JavascriptInterface
		public void dislike(String infoID) {
			// Follows the same steps as like, but with the DISLIKE action. Like and dislike are
			// checked separately, so one id can hold both records.
			try {
				int infoid = Integer.parseInt(infoID);
				if (!ActionUtils.isAction(infoid, "INFO", "DISLIKE")) {
					ActionUtils.doZang(infoid, "INFO", "DISLIKE");
					DbActionData data = new DbActionData();
					data.setId(UUIDUtil.getUUIDSample());
					data.setAction("DISLIKE");
					data.setDataId(infoid);
					data.setDataType("INFO");
					data.setKylUid(MyApplication.getSharedPreferenceslong("kylUid"));
					MyApplication.getDbUtilsInstance().saveOrUpdate(data);
				}
			} catch (Exception e) {
			}
		}

		@android.webkit.JavascriptInterface
		public void likeComment(String commentId) {
			// Here parsing is outside any try, so a non-numeric id throws out of the bridge call.
			// The local record is saved before the remote action, and each step has its own catch,
			// so a database failure still lets the remote call run.
			int infoid = Integer.parseInt(commentId);
			if (!ActionUtils.isAction(infoid, "COMMENT", "LIKE_COMMENT")) {
				DbActionData data = new DbActionData();
				data.setId(UUIDUtil.getUUIDSample());
				data.setAction("LIKE_COMMENT");
				data.setDataId(infoid);
				data.setDataType("COMMENT");
				data.setKylUid(MyApplication.getSharedPreferenceslong("kylUid"));
				try {
					MyApplication.getDbUtilsInstance().saveOrUpdate(data);
				} catch (DbException e) {
				}
				try {
					ActionUtils.doCommentZang(infoid);
				} catch (Exception e) {
				}
			}
		}

		@android.webkit.JavascriptInterface
		public void comment(String infoID) {
			// Opens the comment screen with a Bundle stored under the key Bundle. from is 3,
			// dataId is the id the page passed, and snapId is the article currently shown.
			int infoid = Integer.parseInt(infoID);
			Intent i = new Intent(context, CommentActivity.class);
			Bundle argument = new Bundle();
			argument.putInt("from", 3);
			argument.putInt("dataId", infoid);
			argument.putInt("snapId", contentDate.getId());
			argument.putString("snapType", "ARTICLE");
			argument.putString("dataType", "INFO");
			i.putExtra("Bundle", argument);
			context.startActivity(i);
		}

		@android.webkit.JavascriptInterface
		public void share() {

			// Anchors the share popup on the scroll view. It passes the current article's title, a
			// detail link built from its id, the cover image and the id.
			SharePopupWindow.getSInstance(context).Show(src_content, 0, contentDate.getTitle(), null,
					"http://content.newsapp.example/content/snap_detail/" + contentDate.getId(),
					contentDate.getCoverPicUrl(),
					contentDate.getId(), "ARTICLE");
		}

		@android.webkit.JavascriptInterface
		public void tapComment(final String comString) {
			// 网页脚本在桥接线程上调用，界面操作交给主线程
			contentWeb.post(new Runnable() {
				@Override
				public void run() {
					// Only these two activity classes receive the text, matched by exact class, so
					// their subclasses do not match. The context menu registered in initView opens
					// in every case.
					Activity activity = (Activity) context;
					if (activity.getClass().equals(ContentActivity.class)) {
						((ContentActivity) activity).webonlong(comString);
					} else if (activity.getClass().equals(ShuttleActivity.class)) {
						((ShuttleActivity) activity).webonlong(comString);
					}
					contentWeb.showContextMenu();
				}
			});
		}
	}
}
