/*
 * Logs the user in by email and password or by Weibo authorization, then loads keyword data before
 * closing. Both login paths send a signed BaseRequest to user_login and share callBack. On
 * success, callBack stores kylUid, islog and userinfo, swaps the push tag to the user's label, and
 * calls getLable. getlabelcallBack stores three label records in preferences, replaces the
 * DbTableData rows, and finishes with a slide animation. The Weibo path runs OAuth, then follow
 * and getUserInfo, and the result returns through onActivityResult.
 */
package cn.ralvolix.kuaiyl.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.ralvolix.kuaiyl.MyApplication;
import cn.ralvolix.kuaiyl.R;
import cn.ralvolix.kuaiyl.constant.MyConstant;
import cn.ralvolix.kuaiyl.model.db.DbTableData;
import cn.ralvolix.kuaiyl.model.normal.BaseRequest;
import cn.ralvolix.kuaiyl.model.normal.BaseResponse;
import cn.ralvolix.kuaiyl.model.normal.DeviceLoginReqData;
import cn.ralvolix.kuaiyl.model.normal.DeviceMainContentReq;
import cn.ralvolix.kuaiyl.model.normal.EmailInfoData;
import cn.ralvolix.kuaiyl.model.normal.Lable;
import cn.ralvolix.kuaiyl.model.normal.UserInfoData;
import cn.ralvolix.kuaiyl.model.normal.WebInfoData;
import cn.ralvolix.kuaiyl.utils.Utils;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * @name LoginActivity
 * @description 登录界面
 */
public class LoginActivity extends BaseActivity{
	@ViewInject(R.id.log_email)
	private EditText log_email;
	
	@ViewInject(R.id.log_pass)
	private EditText log_pass;
	
	@ViewInject(R.id.log_btn)
	private Button log_btn;
	
	@ViewInject(R.id.log_sign)
	private ImageView log_sign;
	
	@ViewInject(R.id.log_web)
	private ImageView log_web;
	
	/**
	 * Reports form errors by message code: 1 means no email, 2 means an email that fails
	 * Utils.emailCheck, and 3 means no password.
	 */
	Handler inputHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast t = Toast.makeText(LoginActivity.this, "请输入登录邮箱",
						Toast.LENGTH_SHORT);
				t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				t.show();
				break;
			case 2:
				Toast.makeText(LoginActivity.this, "请输入合法的邮箱地址", Toast.LENGTH_SHORT)
						.show();
				break;
			case 3:
				Toast.makeText(LoginActivity.this, "请输入登录密码", Toast.LENGTH_SHORT)
				.show();
				break;
			default:
				break;
			}

		}

	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);
		// Sets the email keyboard variation on the email field.
		log_email.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
	}
	
	@OnClick({ R.id.log_btn, R.id.log_web,R.id.log_sign})
	public void click(View v) {
		switch (v.getId()) {
		case R.id.log_btn:
			String userString = log_email.getText().toString();
			// getText().toString() does not return null here, so in practice this tests for an
			// empty string. The checks run in order: empty email, then email format, then empty
			// password. Only the first failure is reported.
			if (userString == null || userString.equals("")
					|| userString.length() < 1) {
				inputHandler.sendEmptyMessage(1);
			} else {
				if(!Utils.emailCheck(userString)){
					inputHandler.sendEmptyMessage(2);
				}else{
					String passString = log_pass.getText().toString();
					if (passString == null || passString.equals("")
							|| passString.length() < 1) {
						inputHandler.sendEmptyMessage(3);
					} else {
						try {
							// An exception while building or sending the request is only printed,
							// and no message is shown to the user.
							Login(userString,passString);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			break;
		case R.id.log_web://微博登录
			logWB();
			break;
		case R.id.log_sign://注册界面
			Intent i = new Intent(this,RegisterActivity.class);
			this.startActivity(i);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Puts the email and password in EmailInfoData with loginMode "email"; the device id kylDsn
	 * comes from preferences.
	 */
	private void Login(String userString,String passString) throws Exception{
		BaseRequest<DeviceLoginReqData> baseCheckRequest = new BaseRequest<DeviceLoginReqData>();
		DeviceLoginReqData deviceLoginReqData = new DeviceLoginReqData();
		long id =System.currentTimeMillis();
		baseCheckRequest.setId(id);
		baseCheckRequest.setCaller("android");
		baseCheckRequest.setSign(Utils.getSign(id));
		deviceLoginReqData.setKylDsn(MyApplication
				.getSharedPreferences("kylDsn"));
		deviceLoginReqData.setLoginMode("email");
		EmailInfoData emailInfoData = new EmailInfoData();
		emailInfoData.setEmail(userString);
		emailInfoData.setPassword(passString);
		deviceLoginReqData.setEmailInfo(emailInfoData);
		baseCheckRequest.setData(deviceLoginReqData);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
				"https://api.service-host.example/api/terminal/user_login", Utils.getRequestParams(baseCheckRequest),
				callBack);
	}
	
	private RequestCallBack<String> callBack = new RequestCallBack<String>() {
		@Override
		public void onStart() {
			showProgressDialog();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// A reply whose status is not 200 clears islog to an empty string, marking the user as
			// not logged in.
			if (responseInfo.statusCode != 200) {
				MyApplication.setKey("islog", "");
			} else {
				String result = responseInfo.result;
				if (result != null) {
					BaseResponse mBaseResponse = JSON.parseObject(result,
							BaseResponse.class);
					if(mBaseResponse.getResult()){
						// The data field is a JSON string parsed a second time into UserInfoData;
						// its kylUid and label feed the stored keys below.
						UserInfoData loginResp =  JSON.parseObject(mBaseResponse.getData(),UserInfoData.class);
						MyApplication.setKey("kylUid", loginResp.getKylUid());
						MyApplication.setKey("islog", "true");
						MyApplication.setKey("userinfo", JSON.toJSONString(loginResp));
						// The label saved under "people" by the previous login is removed before
						// the new one is saved and set, so the device keeps only the current
						// user's tag.
						XGPushManager.deleteTag(LoginActivity.this, MyApplication.getSharedPreferences("people"));
						MyApplication.setKey("people", loginResp.getLabel());
						XGPushManager.setTag(LoginActivity.this, loginResp.getLabel());
						try {
							// Starts the keyword request; this screen closes only when that
							// request succeeds.
							getLable();
						} catch (Exception e) {
							dismissProgressDialog();
						}
					}else{
						// A false result shows the server's message and leaves the screen open for
						// another try.
						Toast.makeText(LoginActivity.this, mBaseResponse.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
			// Runs on every success path, including right after getLable starts. getlabelcallBack
			// does not override onStart, so no dialog is shown while keywords load.
			dismissProgressDialog();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			dismissProgressDialog();
		}
	};
	
	private void logWB(){
		// A Sina SSO handler must be set before doOauthVerify, because onActivityResult looks this
		// handler up to finish the authorization.
		MyConstant.mController.getConfig().setSsoHandler(new  SinaSsoHandler());  
		MyConstant.mController.doOauthVerify(LoginActivity.this,  
			SHARE_MEDIA.SINA, 
			new SocializeListeners.UMAuthListener() {
	            @Override
	            public void onStart(SHARE_MEDIA platform) {  
	            }  
	            @Override  
	            public void onError(SocializeException e, SHARE_MEDIA platform) {  
	                Log.d("onError", String.valueOf(e.getMessage()));  
	            }  
	            @Override  
	            public void onComplete(Bundle value, SHARE_MEDIA platform) {  
	                // Authorization counts as successful only when the returned bundle has a
	                // non-empty uid.
	                if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {  
	                	//授权成功关注官方微博  
	                	follow();
	                	//获取用户信息
	                	getUserInfo();
	                } else {  
	                    Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();  
	                }  
	            }  
	  
	            @Override  
	            public void onCancel(SHARE_MEDIA platform) {  
	            }  
	    });  
	}
	
	/**
	 * Follows the given Weibo account after authorization; the listener ignores the result, so a
	 * failure has no effect on login.
	 */
	private void follow() {
		MyConstant.mController.follow(this, SHARE_MEDIA.SINA,
				new SocializeListeners.MulStatusListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(MultiStatus multiStatus, int stCode,
							SocializeEntity entity) {

					}
				}, "1234567890");
	}
	
	private void getUserInfo() {
		MyConstant.mController.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.SINA, new SocializeListeners.UMDataListener() {

		    @Override
		    public void onStart() {
		    }
		    @SuppressLint("UseValueOf")
			@Override
		    public void onComplete(int status, Map<String, Object> info) {
		        // Only a 200 status with a non-null map continues; any other status is only
		        // logged.
		        if (status == 200 && info != null) {
		        	try{
		        		MyApplication.setKey("loginMode", "weibo");
		        		WebInfoData webinfo = new WebInfoData();
			        	// Each field is read straight from the map. A missing key throws
			        	// NullPointerException, and a non-numeric value throws
			        	// NumberFormatException. Both are caught below and shown as the 授权失败
			        	// toast.
			        	webinfo.setOpenid(new Long(info.get("uid").toString()));
			        	webinfo.setFavouritesCount(Long.parseLong(info.get("favourites_count").toString()));
			        	webinfo.setLocation(info.get("location").toString());
			        	webinfo.setDescription(info.get("description").toString());
			        	webinfo.setVerified((Boolean)info.get("verified"));
			        	webinfo.setGender(Integer.parseInt(info.get("gender").toString()));
			        	webinfo.setFriendsCount(Long.parseLong(info.get("friends_count").toString()));
			        	webinfo.setScreenName(info.get("screen_name").toString());
			        	webinfo.setFollowersCount(Long.parseLong(info.get("followers_count").toString()));
			        	webinfo.setProfileImageUrl(info.get("profile_image_url").toString());
			        	// Unlike the email path, this builds the request parameters by hand: a
			        	// UTF-8 JSON body with a Content-Type header. It still goes to user_login
			        	// through the shared callBack.
			        	RequestParams params = new RequestParams();
			        	params.addHeader("Content-Type", "application/json");
			    		BaseRequest<DeviceLoginReqData> baseCheckRequest = new BaseRequest<DeviceLoginReqData>();
			    		DeviceLoginReqData deviceLoginReqData = new DeviceLoginReqData();
			    		long id =System.currentTimeMillis();
			    		baseCheckRequest.setId(id);
			    		baseCheckRequest.setCaller("android");
			    		baseCheckRequest.setSign(Utils.getSign(id));
			    		deviceLoginReqData.setKylDsn(MyApplication
			    				.getSharedPreferences("kylDsn"));
			    		deviceLoginReqData.setLoginMode("weibo");
			    		deviceLoginReqData.setWeiboInfo(webinfo);
			    		baseCheckRequest.setData(deviceLoginReqData);
			    		String jsonString = JSON.toJSONString(baseCheckRequest);
						StringEntity stringEntity = new StringEntity(jsonString, "utf-8");
						params.setBodyEntity(stringEntity);
			    		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
			    				"https://api.service-host.example/api/terminal/user_login", params,
			    				callBack);
		        	}catch(Exception e){
		        		Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
		        	}
		        } else {
		            Log.d("TestData","发生错误："+status);
		        }
		    }
		});
	}
	
	private void getLable() throws Exception{
		BaseRequest<DeviceMainContentReq> baseCheckRequest = new BaseRequest<DeviceMainContentReq>();
		DeviceMainContentReq deviceMainContentReq = new DeviceMainContentReq();
		long id =System.currentTimeMillis();
		baseCheckRequest.setId(id);
		baseCheckRequest.setCaller("android");
		baseCheckRequest.setSign(Utils.getSign(id));
		deviceMainContentReq.setKylDsn(MyApplication
				.getSharedPreferences("kylDsn"));
		// The user id is sent only when a nonzero kylUid was stored, for example by callBack just
		// before this call.
		if(MyApplication
				.getSharedPreferenceslong("kylUid")!=0){
			deviceMainContentReq.setKylUid(MyApplication
				.getSharedPreferenceslong("kylUid"));	
		}
		baseCheckRequest.setData(deviceMainContentReq);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,"https://api.service-host.example/api/terminal/query_keyword", Utils.getRequestParams(baseCheckRequest),getlabelcallBack);
	}
	
	private RequestCallBack<String> getlabelcallBack = new RequestCallBack<String>() {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// Dismissed first, so every outcome, even a non-200 reply, closes the dialog.
			dismissProgressDialog();
			if (responseInfo.statusCode == 200) {
				String result = responseInfo.result;
				if (result != null) {
					BaseResponse baseResponse = JSON.parseObject(result,
							BaseResponse.class);
					if(baseResponse.getResult()){
						// The data string is parsed to read labelKeywords. Only labels named 普通,
						// 文艺 and 内涵 are stored, each as JSON under its own key; other labels are
						// ignored.
						List<Lable> lables = JSON.parseArray(JSON.parseObject(baseResponse.getData()).getString("labelKeywords"), Lable.class);
						if(lables!=null&&lables.size()>0){
							for(int j=0;j<lables.size();j++){
								Lable l = lables.get(j);
								if(l.getLabel().equals("普通")){
									MyApplication.setKey("ptlabel", JSON.toJSONString(l));
								}else if(l.getLabel().equals("文艺")){
									MyApplication.setKey("wylabel", JSON.toJSONString(l));
								}else if(l.getLabel().equals("内涵")){
									MyApplication.setKey("nhlabel", JSON.toJSONString(l));
								}
							}
						}
						// allKeywords replaces the whole DbTableData table: all rows are deleted,
						// then the new list is saved. A null or empty list leaves the old rows in
						// place.
						List<DbTableData> tables = JSON.parseArray(JSON.parseObject(baseResponse.getData()).getString("allKeywords"), DbTableData.class);
						if(tables!=null&&tables.size()>0){
							try{
								MyApplication.getDbUtilsInstance().deleteAll(DbTableData.class);
								MyApplication.getDbUtilsInstance().saveOrUpdateAll(tables);
							} catch (DbException e) {
							}
						}
						// Finishes only when the keyword result flag is true; on any other outcome
						// the screen stays open.
						finish();
						overridePendingTransition(R.anim.activity_up, R.anim.activity_up_close);
					}
				}
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			dismissProgressDialog();
			
		}
	};
	
	/**
	 * Closes the screen with the same slide-out animation used by back.
	 */
	View.OnClickListener l = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.activity_up, R.anim.activity_up_close);
		}
		
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
	    super.onActivityResult(requestCode, resultCode, data);
	    // The SSO handler registered for this request code receives the Weibo authorization
	    // result; without this forwarding the UMAuthListener in logWB would not complete.
	    UMSsoHandler ssoHandler = MyConstant.mController.getConfig().getSsoHandler(requestCode) ;
	    if(ssoHandler != null){
	       ssoHandler.authorizeCallBack(requestCode, resultCode, data);
	    }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LoginActivity");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LoginActivity");
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Replaces the default back behaviour with finish plus the slide-out animation, the same close
	 * used after a successful login.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.activity_up, R.anim.activity_up_close);
	}
	
}
