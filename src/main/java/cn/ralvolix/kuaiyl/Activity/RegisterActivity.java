/*
 * Registers a new account by email, then logs the new user in and loads their labels, all as one
 * chain of asynchronous POST requests. Tapping the register button checks the inputs and asks the
 * server whether the email is free; each callback then sends the next request: register, login,
 * then label and keyword query. The typed email, nickname and password are kept in fields so that
 * the callbacks can reuse them. A progress dialog opens at the first request and stays up across
 * the chain until some branch dismisses it. The chain ends by closing both this screen and the
 * login screen.
 */
package cn.ralvolix.kuaiyl.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.ralvolix.kuaiyl.MyApplication;
import cn.ralvolix.kuaiyl.R;
import cn.ralvolix.kuaiyl.model.db.DbTableData;
import cn.ralvolix.kuaiyl.model.normal.BaseRequest;
import cn.ralvolix.kuaiyl.model.normal.BaseResponse;
import cn.ralvolix.kuaiyl.model.normal.DeviceCheckEmailReq;
import cn.ralvolix.kuaiyl.model.normal.DeviceLoginReqData;
import cn.ralvolix.kuaiyl.model.normal.DeviceMainContentReq;
import cn.ralvolix.kuaiyl.model.normal.DeviceRegisterreq;
import cn.ralvolix.kuaiyl.model.normal.EmailInfoData;
import cn.ralvolix.kuaiyl.model.normal.Lable;
import cn.ralvolix.kuaiyl.model.normal.UserInfoData;
import cn.ralvolix.kuaiyl.utils.ManageActivity;
import cn.ralvolix.kuaiyl.utils.Utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class RegisterActivity extends BaseActivity 
{
	@ViewInject(R.id.reg_email)
	private EditText reg_email;
	@ViewInject(R.id.reg_name)
	private EditText reg_name;
	@ViewInject(R.id.reg_pass)
	private EditText reg_pass;
	@ViewInject(R.id.reg_pass_sure)
	private EditText reg_pass_sure;
	@ViewInject(R.id.back_log)
	private ImageView back_log;
	@ViewInject(R.id.reg_btn)
	private Button reg_btn;
	/**
	 * Filled by click only after every check passes, and read later by checkcallBack and callBack.
	 * This way registration and the automatic login use exactly the values that were validated.
	 */
	private String userString;
	private String nameString;
	private String pass;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		ViewUtils.inject(this);
		// Sets the email field's input type in code, which replaces whatever input type the layout
		// declares.
		reg_email.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		// The back arrow is wired by hand through l, while only reg_btn is bound by the @OnClick
		// annotation on click.
		back_log.setOnClickListener(l);
	}
	/**
	 * 点击事件接口
	 * 
	 * @param v
	 */
	@OnClick(value =
	{ R.id.reg_btn })
	public void click(View v)
	{
		// Checks run in the order of the form: email present, email well formed, nickname,
		// password, confirmation, then the two passwords equal. The first failure shows its toast
		// and returns, so no request is sent.
		switch (v.getId())
		{
		case R.id.reg_btn:
			userString = reg_email.getText().toString(); 
			// getText().toString() does not give null here, so in practice an empty field is what
			// trips this test.
			if(userString == null ||userString.equals("") || userString.length() < 1 )
			{
			    Toast.makeText(RegisterActivity.this,"请输入登录邮箱", Toast.LENGTH_SHORT).show();
				return;
			}
			if(!Utils.emailCheck(userString))
			{
				Toast.makeText(RegisterActivity.this,"请输入合法的邮箱地址", Toast.LENGTH_SHORT).show();
				return;
			}
			nameString = reg_name.getText().toString();
			if(nameString == null || nameString.equals("") || nameString.length() < 1  )
			{
				Toast.makeText(RegisterActivity.this,"请输入您的昵称", Toast.LENGTH_SHORT).show();
				return;
			}
			pass = reg_pass.getText().toString();
			if(pass == null ||pass.equals("") || pass.length() < 1)
			{
				Toast.makeText(RegisterActivity.this,"请输入登录密码", Toast.LENGTH_SHORT).show();
				return;
			}
			String pass_sure = reg_pass_sure.getText().toString();
			if(pass_sure == null ||pass_sure.equals("") || pass_sure.length() < 1)
			{
				Toast.makeText(RegisterActivity.this,"请再次输入登录密码", Toast.LENGTH_SHORT).show();
				return;
			}
			// The comparison is exact and case-sensitive, and leading or trailing spaces are not
			// trimmed.
			if(!pass_sure.equals(pass))
			{
				Toast.makeText(RegisterActivity.this,"您两次输入的密码不一致，请重新输入登录密码", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				// Starts the request chain. If building or sending the request throws, nothing
				// more happens, and no dialog has been shown yet.
				CheckEmail(userString);
			} catch (Exception e) {

			}
			break;
		default:
			break;
		}
	}
	View.OnClickListener l = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			back();
		}

	};
	/**
	 * First callback in the chain. Its onStart opens the progress dialog that the later requests
	 * leave open.
	 */
	private RequestCallBack<String> checkcallBack = new RequestCallBack<String>()
	{

		@Override
		public void onStart()
		{
			showProgressDialog();
		}
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo)
		{
			// A non-200 status only closes the dialog, with no message to the user.
			if (responseInfo.statusCode != 200)
			{
				dismissProgressDialog();
				return;
			}
			else
			{
				String result = responseInfo.result;
				if (result != null)
				{
					BaseResponse baseResponse = JSON.parseObject(result,BaseResponse.class);

					if (baseResponse.getResult())
					{
						// Only the exact string "true" in data lets registration go on. Any other
						// value, for example "false", is reported as the email already being
						// registered.
						if(baseResponse.getData().equals("true"))
						{
							try
							{
								Register(userString, nameString,pass);
							}
							catch(Exception e){
								
							}
						}
						else 
						{
							dismissProgressDialog();
							Toast.makeText(RegisterActivity.this,"该邮箱已被注册！请重新输入！", Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						dismissProgressDialog();
						Toast.makeText(RegisterActivity.this,baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

		@Override
		public void onFailure(HttpException error, String msg)
		{
			dismissProgressDialog();
		}
	};
	/**
	 * Handles the reply to Register. onStart is empty because the dialog opened by checkcallBack
	 * is still showing.
	 */
	private RequestCallBack<String> callBack = new RequestCallBack<String>()
	{

		@Override
		public void onStart()
		{
		}
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo)
		{
			if (responseInfo.statusCode != 200)
			{
				dismissProgressDialog();
				return;
			}
			else
			{
				String result = responseInfo.result;
				if (result != null)
				{
					BaseResponse baseResponse = JSON.parseObject(result,BaseResponse.class);

					// On success the dialog stays open, since the login request follows right
					// away.
					if (baseResponse.getResult())
					{
						Toast.makeText(RegisterActivity.this,"注册成功！", Toast.LENGTH_SHORT).show();
						try
						{
							Login(userString,pass);
						}
						catch (Exception e)
						{
							dismissProgressDialog();
						}
					}
					else
					{
						Toast.makeText(RegisterActivity.this,baseResponse.getMessage(),Toast.LENGTH_SHORT).show();
						dismissProgressDialog();
					}
				}
				else
				{
					dismissProgressDialog();
				}
			}
		}

		@Override
		public void onFailure(HttpException error, String msg)
		{
			dismissProgressDialog();
		}
	};
	/**
	 * Handles the automatic login after registration. Every failure branch closes the screen with
	 * back() rather than keeping the user on the form, because the account already exists by this
	 * point.
	 */
	private RequestCallBack<String> logcallBack = new RequestCallBack<String>()
	{
		@Override
		public void onStart()
		{
		}
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo)
		{
			if (responseInfo.statusCode != 200)
			{
				// Clears the stored login flag so that a non-200 login does not leave an earlier
				// "true" value behind.
				MyApplication.setKey("islog","");
				dismissProgressDialog();
				back();
				return;
			}
			else
			{
				String result = responseInfo.result;
				if (result != null)
				{
					BaseResponse baseResponse = JSON.parseObject(result,BaseResponse.class);
					if (baseResponse.getResult())
					{
						// Saves the uid, the login flag and the full user object as JSON. getLable
						// reads "kylUid" back from storage, so these writes must come before it is
						// called.
						UserInfoData usr = JSON.parseObject(baseResponse.getData(),UserInfoData.class);
						MyApplication.setKey("kylUid",usr.getKylUid());
						MyApplication.setKey("islog","true");
						MyApplication.setKey("userinfo",JSON.toJSONString(usr));
						
						// The old tag is read from "people" and removed before "people" is
						// overwritten. Swapping these two lines would delete the new tag instead
						// of the old one.
						XGPushManager.deleteTag(RegisterActivity.this,MyApplication.getSharedPreferences("people"));
						MyApplication.setKey("people",usr.getLabel());
						XGPushManager.setTag(RegisterActivity.this,usr.getLabel());
						try 
						{
							getLable();
						}
						catch (Exception e) 
						{
							dismissProgressDialog();
							back();
						}
					}
					else
					{
						dismissProgressDialog();
						back();
					}
				}
				else
				{
					dismissProgressDialog();
					back();
				}
			}
		}
		
		@Override
		public void onFailure(HttpException error, String msg)
		{
			dismissProgressDialog();
			back();
		}
	};
	/**
	 * Last step of the chain. It closes the dialog first, so every path through onSuccess leaves
	 * the dialog dismissed.
	 */
	private RequestCallBack<String> getlabelcallBack = new RequestCallBack<String>()
	{
		
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo)
		{
			dismissProgressDialog();
			if (responseInfo.statusCode != 200)
			{
				back();
				return;
			}
			else
			{
				String result = responseInfo.result;
				if (result != null)
				{
					BaseResponse baseResponse = JSON.parseObject(result,BaseResponse.class);

					if (baseResponse.getResult())
					{
						JSONObject jsonObject = JSON.parseObject(baseResponse.getData());
				         // labelKeywords is expected to be a JSON array of Lable objects. Each
				         // label whose name matches one of three fixed names is saved as JSON
				         // under its own key; other names are skipped, and a repeated name
				         // overwrites the earlier one.
				         String json = jsonObject.getString("labelKeywords"); 
				         List<Lable> lableList = JSON.parseArray(json, Lable.class);
				         if(lableList!=null&&lableList.size()>0)
				         {
				        	 for(int i=0;i<lableList.size();i++)
				        	 {
				        		 Lable mLable=lableList.get(i);
				        		 if(mLable.getLabel().equals("普通"))MyApplication.setKey("ptlabel",JSON.toJSONString(mLable));
				        		 else if(mLable.getLabel().equals("文艺"))MyApplication.setKey("wylabel",JSON.toJSONString(mLable)); 
				        		 else if(mLable.getLabel().equals("内涵"))MyApplication.setKey("nhlabel",JSON.toJSONString(mLable)); 
				        	 }
				         }
				         
				         String jsonStrings = jsonObject.getString("allKeywords"); 
				         List<DbTableData> keyList = JSON.parseArray(jsonStrings, DbTableData.class);
				         // The local keyword table is replaced only when the server sends at least
				         // one row, so a missing or empty list keeps the old rows. deleteAll runs
				         // before saveOrUpdateAll so that rows the server no longer lists are
				         // removed.
				         if(keyList!=null&&keyList.size()>0)
				         {
				        	 try{
				        		 MyApplication.getDbUtilsInstance().deleteAll(DbTableData.class);
				        		 MyApplication.getDbUtilsInstance().saveOrUpdateAll(keyList);
				        	 }
				        	 catch(DbException e)
				        	 {}
				         }
				         
				         
				         // Closes the login screen if ManageActivity still holds one, then closes
				         // this screen, so the user does not land back on either form.
				         LoginActivity l = (LoginActivity) ManageActivity.getInstance().getActivity(LoginActivity.class);
				         if(l!=null) l.finish();
				         RegisterActivity.this.finish();
				         
				         RegisterActivity.this.overridePendingTransition(R.anim.activity_up,R.anim.activity_up_close); 
					}
					else
					{
						back();
				   }
				}
				else
				{
					back();
				}
			}
		}
		@Override
		public void onFailure(HttpException error, String msg)
		{
			dismissProgressDialog();
			back();
		}
	};
	
	/**
	 * Asks the server whether the email value is already in use for the "email" field. Like the
	 * other request builders, it wraps its payload in a BaseRequest whose id is the current time
	 * in milliseconds and whose sign comes from that same id.
	 */
	private void CheckEmail(String email) throws Exception
	{
		BaseRequest<DeviceCheckEmailReq> br = new BaseRequest<DeviceCheckEmailReq>();
		DeviceCheckEmailReq checkReq = new DeviceCheckEmailReq();
		long id = System.currentTimeMillis();
		br.setId(id);
		br.setCaller("android");
		br.setSign(Utils.getSign(id));
		
     	// The device id is read from shared preferences and sent with every request in this
     	// screen.
     	checkReq.setKylDsn(MyApplication.getSharedPreferences("kylDsn"));
     	checkReq.setCheckField("email");
     	checkReq.setCheckValue(email);
		br.setData(checkReq);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,"https://api.example/api/terminal/check_unique",Utils.getRequestParams(br),checkcallBack);
	}
	/**
	 * Sends the validated email, password and nickname together with the device id; the reply goes
	 * to callBack.
	 */
	private void Register(String email,String name,String pass) throws Exception
	{
		BaseRequest<DeviceRegisterreq> br = new BaseRequest<DeviceRegisterreq>();
		DeviceRegisterreq drr = new DeviceRegisterreq();
		long id = System.currentTimeMillis();
		br.setId(id);
		br.setCaller("android");
		br.setSign(Utils.getSign(id));
		
     	drr.setKylDsn(MyApplication.getSharedPreferences("kylDsn"));
     	drr.setEmail(email);
     	drr.setPassword(pass);
     	drr.setNickname(name);
		br.setData(drr);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,"https://api.example/api/terminal/user_register",Utils.getRequestParams(br),callBack);
	}
	/**
	 * Logs in with the new credentials, using "email" mode with the email and password nested in
	 * an EmailInfoData; the reply goes to logcallBack.
	 */
	private void Login(String email,String pass) throws Exception
	{
		BaseRequest<DeviceLoginReqData> br = new BaseRequest<DeviceLoginReqData>();
		DeviceLoginReqData loginReq = new DeviceLoginReqData();
		long id = System.currentTimeMillis();
		br.setId(id);
		br.setCaller("android");
		br.setSign(Utils.getSign(id));
     	loginReq.setKylDsn(MyApplication.getSharedPreferences("kylDsn"));
     	loginReq.setLoginMode("email");
     	EmailInfoData emailInfo = new EmailInfoData();
     	emailInfo.setEmail(email);
     	emailInfo.setPassword(pass);
     	loginReq.setEmailInfo(emailInfo);
		br.setData(loginReq);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,"https://api.example/api/terminal/user_login",Utils.getRequestParams(br),logcallBack);
	}
	
	/**
	 * Requests the label and keyword lists for the user who just logged in; the reply goes to
	 * getlabelcallBack.
	 */
	private void getLable() throws Exception
	{
		BaseRequest<DeviceMainContentReq> dmc = new BaseRequest<DeviceMainContentReq>();
		DeviceMainContentReq dc = new DeviceMainContentReq();
		long id = System.currentTimeMillis();
		dmc.setId(id);
		dmc.setCaller("android");
		dmc.setSign(Utils.getSign(id));		
      	dc.setKylDsn(MyApplication.getSharedPreferences("kylDsn"));
      	// A stored uid of 0 counts as none, so the uid is left unset and only the device id is
      	// sent.
      	if(MyApplication.getSharedPreferenceslong("kylUid")!=0)
      	{
      		dc.setKylUid(MyApplication.getSharedPreferenceslong("kylUid"));
      	}
		dmc.setData(dc);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,"https://api.example/api/terminal/query_keyword",Utils.getRequestParams(dmc),getlabelcallBack);
	}
	/**
	 * The one exit path for this screen, used by the back arrow, the system back key and every
	 * failure after registration.
	 */
	private void back()
	{
		this.finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onResume()
	{
		super.onResume();
		// The page start and end calls pair up across onResume and onPause under the same page
		// name.
		MobclickAgent.onPageStart("RegisterActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("RegisterActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	public void onBackPressed()
	{
		// Overrides the default back behaviour so that it goes through back(), like the other
		// exits.
		back();
	}
}
