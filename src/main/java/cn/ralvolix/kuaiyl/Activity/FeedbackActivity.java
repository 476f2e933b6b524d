/*
 * Loads a feedback web page with JavaScript on, draws load progress into an image, and after each
 * full load reads the page body back through a JavaScript bridge. When the body contains the
 * thanks text it shows a success toast and finishes, and it stores the "isscore" key when launched
 * with state 1. Pressing back after such a page stores the key whatever the state.
 */
package cn.ralvolix.kuaiyl.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.ralvolix.kuaiyl.MyApplication;
import cn.ralvolix.kuaiyl.R;
import cn.ralvolix.kuaiyl.utils.Utils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("SetJavaScriptEnabled") 
public class FeedbackActivity extends BaseActivity{
	@ViewInject(R.id.back_text)
	private LinearLayout back_text;
	@ViewInject(R.id.content_web)
	private WebView web;
	@ViewInject(R.id.content_load)
	private ImageView web_load;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		ViewUtils.inject(this);
		Intent intent=getIntent();  
		// The activity must be started with extras that carry "state"; with no extras getExtras()
		// returns null and the get call throws.
		state=intent.getExtras().getInt("state");
		web.loadUrl("http://3web.app.example/feedback?from=android", MyApplication.getUserAgent());
    	web.getSettings().setJavaScriptEnabled(true);
    	web.addJavascriptInterface(new Handler(), "handler");
    	web.setWebChromeClient(new WebChromeClient() {
    		 @Override
    		 public void onProgressChanged(WebView view, int progress) {
    			 // At 100 the full bar is drawn, the page is then asked to pass its body HTML to
    			 // handler.show, and the bar image is cleared.
    			 if (progress==100) {
    				 web_load.setImageBitmap(Utils.getLoad(progress, 100, Utils.getMetrics(FeedbackActivity.this).widthPixels, FeedbackActivity.this));
    				 web_load.postInvalidate();
    				 view.loadUrl("javascript:window.handler.show(document.body.innerHTML);");
    				 web_load.setImageBitmap(null);
    			}else if (progress>0) {
    				web_load.setImageBitmap(Utils.getLoad(progress, 100, Utils.getMetrics(FeedbackActivity.this).widthPixels, FeedbackActivity.this));
    				web_load.postInvalidate();
				}
    		 }
    		});
	}
	@OnClick({ R.id.back_text, })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.back_text:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	class Handler{
		@JavascriptInterface
	    public void show( String data) {
			html=data;
			back();
		}
	}
	private int state;
	private String html;
	private void back() {
		if (html!=null) {
			// Success is found by text match only, so a body without the thanks text leaves the
			// activity open.
			if (html.contains("谢谢")) {
				Toast.makeText(FeedbackActivity.this, "反馈成功！", Toast.LENGTH_SHORT).show();
				finish();
				if (state==1) {
					MyApplication.setKey("isscore", "true");
				}
			}
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		if (html!=null) {
			if (html.contains("谢谢")) {
				MyApplication.setKey("isscore", "true");
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FeedbackActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FeedbackActivity");
		MobclickAgent.onPause(this);
	}
}
