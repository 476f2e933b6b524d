/*
 * Shows a web page whose URL comes either from the launching intent's extras or from the custom
 * content of a tapped push notification. A progress bar image is redrawn as the page loads, and
 * every link opens in the same view. Leaving returns to InfoActivity when the page was opened from
 * a push.
 */
package cn.ralvolix.kuaiyl.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvolix.kuaiyl.MyApplication;
import cn.ralvolix.kuaiyl.R;
import cn.ralvolix.kuaiyl.utils.Utils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends BaseActivity {
    @ViewInject(R.id.back_text)
    private LinearLayout back_text;
    @ViewInject(R.id.text)
    private TextView text;
    @ViewInject(R.id.content_web)
    private WebView web;
    @ViewInject(R.id.content_load)
    private ImageView web_load;

    /**
     * Set in onResume when the push service reports a notification click; back reads it.
     */
    boolean fromPush = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ViewUtils.inject(this);


        // 接收数据
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        int state = bundle.getInt("state");
        // With state 0 nothing is loaded here, and state 2 also sets the title. The second loadUrl
        // argument is the map of extra HTTP headers.
        if(state!=0){
            String url = bundle.getString("url");
            if(state==2){
                text.setText("广播详情");
            }
            web.loadUrl(url, MyApplication.getUserAgent());
        }

        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the full bar is drawn and then cleared, so the bar disappears once
                // loading ends. A progress of 0 draws nothing.
                if (newProgress == 100) {
                    web_load.setImageBitmap(Utils.getLoad(newProgress, 100, Utils.getMetrics(WebActivity.this).widthPixels, WebActivity.this));
                    web_load.postInvalidate();
                    web_load.setImageBitmap(null);

                } else if (newProgress > 0) {
                    web_load.setImageBitmap(Utils.getLoad(newProgress, 100, Utils.getMetrics(WebActivity.this).widthPixels, WebActivity.this));
                    web_load.postInvalidate();
                }

            }

        });
        web.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {

            }

            @Override
            @JavascriptInterface
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this view and returning true keeps navigation inside the
                // activity.
                view.loadUrl(url);

                return true;
            }


        });
    }
    @OnClick({R.id.back_text})
    public void click(View v) {

        switch (v.getId()) {
            case R.id.back_text:
                back();
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("WebActivity");
        MobclickAgent.onResume(this);
        // Non-null only when the activity was started from a notification click.
        XGPushClickedResult click = XGPushManager.onActivityStarted(this);
        if(click != null){
            String customContent = click.getCustomContent();
            if (customContent != null && customContent.length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(customContent);
                    // The url value from the JSON gets kylDsn from shared preferences appended as
                    // its query string. Any failure, such as a missing url key, opens the app
                    // instead.
                    String urlString =  jsonObject.getString("url")+"?kylDsn="+MyApplication.getSharedPreferences("kylDsn");
                    text.setText("广播详情");
                    web.loadUrl(urlString);
                } catch (Exception e) {
                    Utils.OpenApp(this);
                }

            }
            // Set even when the custom content is empty.
            fromPush = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WebActivity");
        MobclickAgent.onPause(this);
        XGPushManager.onActivityStoped(this);
    }
    /**
     * Finishes, then opens InfoActivity only when fromPush is set.
     */
    private void back() {
        finish();
        if(fromPush){
            Intent intent = new Intent(this,InfoActivity.class);
            startActivity(intent);
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        back();
    }

}
