/*
 * Launch screen: on the first run, when no kylDsn is saved, it signs the device, saves the
 * returned kylDsn and then fetches the label keywords; otherwise it goes straight on. Every
 * failure in that chain still calls go, so the screen always leaves. go opens GuideActivity if no
 * style has been chosen, or MainActivity.
 */
package cn.ralvolix.kuaiyl.Activity;

import android.content.Intent;
import android.os.Bundle;

import cn.ralvolix.kuaiyl.MyApplication;
import cn.ralvolix.kuaiyl.R;
import cn.ralvolix.kuaiyl.model.db.DbTableData;
import cn.ralvolix.kuaiyl.model.normal.BaseRequest;
import cn.ralvolix.kuaiyl.model.normal.BaseResponse;
import cn.ralvolix.kuaiyl.model.normal.DeviceMainContentReq;
import cn.ralvolix.kuaiyl.model.normal.DeviceSignResp;
import cn.ralvolix.kuaiyl.model.normal.Lable;
import cn.ralvolix.kuaiyl.utils.Utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.android.tpush.XGPushManager;

import java.util.List;

/**
 * @name WelcomeActivity
 * @description 启动界面：第一次运行时注册设备、取标签关键词，然后进入引导或主界面
 */
public class WelcomeActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// 退出登录后 kylUid 被清成空字符串，这里恢复为 0
		if (!MyApplication.getSharedPreferences("islog").equals("true")) {
			MyApplication.setKey("kylUid", 0L);
		}
		// Push registration happens only when the open_notification preference is set.
		if (MyApplication.getSharedPreferencesboolean("open_notification")) {
			XGPushManager.registerPush(this);
		}
		MyApplication.StartService();
		// An empty kylDsn means the device has not signed yet. The sign callback then chains on to
		// the keyword request.
		if (MyApplication.getSharedPreferences("kylDsn").equals("")) {
			send("http://api.example/api/terminal/device_sign", signCallBack);
		} else {
			go();
		}
	}

	private void send(String url, RequestCallBack<String> callBack) {
		BaseRequest<DeviceMainContentReq> request = new BaseRequest<DeviceMainContentReq>();
		DeviceMainContentReq data = new DeviceMainContentReq();
		// The current time in milliseconds is both the request id and the input to Utils.getSign,
		// so each request gets its own signature.
		long id = System.currentTimeMillis();
		request.setId(id);
		request.setCaller("android");
		request.setSign(Utils.getSign(id));
		// kylDsn is read at send time, so the keyword request sent after signing carries the newly
		// saved value.
		data.setKylDsn(MyApplication.getSharedPreferences("kylDsn"));
		data.setKylUid(MyApplication.getSharedPreferenceslong("kylUid"));
		request.setData(data);
		try {
			MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, url, Utils.getRequestParams(request), callBack);
		} catch (Exception e) {
			// A request that cannot be sent moves on to go instead of leaving the user on this
			// screen.
			go();
		}
	}

	private BaseResponse parse(ResponseInfo<String> responseInfo) {
		if (responseInfo.statusCode != 200 || responseInfo.result == null) {
			return null;
		}
		BaseResponse response = JSON.parseObject(responseInfo.result, BaseResponse.class);
		// null stands for every failure: a bad status, an empty body or a false result. Callers
		// treat them all alike.
		return response.getResult() ? response : null;
	}

	private RequestCallBack<String> signCallBack = new RequestCallBack<String>() {
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			BaseResponse response = parse(responseInfo);
			if (response == null) {
				go();
				return;
			}
			// kylDsn must be saved before the next request, because send reads it from
			// preferences.
			MyApplication.setKey("kylDsn", JSON.parseObject(response.getData(), DeviceSignResp.class).getKylDsn());
			send("https://api.example/api/terminal/query_keyword", labelCallBack);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			go();
		}
	};

	// 与登录后相同：保存三种风格的默认关键词和全部关键词
	private RequestCallBack<String> labelCallBack = new RequestCallBack<String>() {
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			BaseResponse response = parse(responseInfo);
			if (response != null) {
				JSONObject data = JSON.parseObject(response.getData());
				for (Lable l : JSON.parseArray(data.getString("labelKeywords"), Lable.class)) {
					// Label names map to keys: "普通" to ptlabel, "文艺" to wylabel, and any other
					// name to nhlabel. Each key stores the whole Lable as JSON.
					String key = l.getLabel().equals("普通") ? "ptlabel" : l.getLabel().equals("文艺") ? "wylabel" : "nhlabel";
					MyApplication.setKey(key, JSON.toJSONString(l));
				}
				List<DbTableData> tables = JSON.parseArray(data.getString("allKeywords"), DbTableData.class);
				try {
					// The table is cleared and refilled so that it matches the server's list.
					MyApplication.getDbUtilsInstance().deleteAll(DbTableData.class);
					MyApplication.getDbUtilsInstance().saveOrUpdateAll(tables);
				} catch (DbException e) {
				}
			}
			// go runs whether or not the response parsed.
			go();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			go();
		}
	};

	// 还没选过风格时进入引导，否则进入主界面
	private void go() {
		Intent i;
		if (MyApplication.getSharedPreferences("people").equals("")) {
			i = new Intent(this, GuideActivity.class);
			Bundle b = new Bundle();
			b.putInt("from", 1);
			i.putExtra("Bundle", b);
		} else {
			i = new Intent(this, MainActivity.class);
		}
		startActivity(i);
		// finish removes this screen from the back stack, so Back does not return to it.
		finish();
	}
}
