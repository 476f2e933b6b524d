/*
 * Shows this device's notifications from the local database, filling it from the server first.
 * onCreate posts a signed request for the news list, and callBack saves the new items. The
 * handler's message 2 then recounts the stored rows, shows either the list or the empty view, and
 * loads the first page of 20 rows, newest createTime first. When scrolling stops on the last row,
 * the next page is appended, and message 1 pushes the grown list into the adapter. Tapping a row
 * opens WebActivity for that item and stores it as read.
 */
package cn.ralvolix.kuaiyl.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.ralvolix.kuaiyl.MyApplication;
import cn.ralvolix.kuaiyl.R;
import cn.ralvolix.kuaiyl.adapter.NotificationAdapter;
import cn.ralvolix.kuaiyl.constant.MyConstant;
import cn.ralvolix.kuaiyl.model.db.DbInfomationData;
import cn.ralvolix.kuaiyl.model.normal.BaseRequest;
import cn.ralvolix.kuaiyl.model.normal.BaseResponse;
import cn.ralvolix.kuaiyl.model.normal.DeviceGetNotificationReq;
import cn.ralvolix.kuaiyl.utils.Utils;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * @name InfoActivity
 * @description 消息列表
 */
public class InfoActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	@ViewInject(R.id.back_text)// 返回键
	private LinearLayout back_text;
	
	@ViewInject(R.id.kong_comments)// 空内容
	private RelativeLayout kong_comments;
	
	@ViewInject(R.id.comment_List)
	private ListView info_List;

	/**
	 * Grows page by page and is never cleared here; the adapter gets this same instance, and
	 * handler case 1 reassigns it before redrawing.
	 */
	private List<DbInfomationData> list = new ArrayList<DbInfomationData>();

	/**
	 * Number of pages already appended; the next page starts at offset pageIndex * 20.
	 */
	private int pageIndex = 0;
	
	private DbUtils db = MyApplication.getDbUtilsInstance();

	private NotificationAdapter mNotificationAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intification);
		ViewUtils.inject(this);
		kong_comments.setVisibility(View.GONE);
		info_List.setOnItemClickListener(this);
		
		mNotificationAdapter = new NotificationAdapter(this,list);
		info_List.setAdapter(mNotificationAdapter);
		// The request is asynchronous, so the list stays empty until a callback posts message 2.
		getNotification();
		
		info_List.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动到底部
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// count is the row total from the last message 2; once the list holds that
					// many rows, nothing is left to page in. Before the first message 2, both are
					// 0, so this also returns.
					if (count == list.size()) {
						return;
					}
					// Loads more only when the adapter's last row is visible, not on every idle
					// scroll.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {

						onLoadMore();

					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		
	}
	
	private void getNotification(){
		BaseRequest<DeviceGetNotificationReq> baseCheckRequest = new BaseRequest<DeviceGetNotificationReq>();
		DeviceGetNotificationReq mDeviceGetNotificationReq = new DeviceGetNotificationReq();
		// The same millisecond value is both the request id and the input to Utils.getSign, so the
		// two always match.
		long id =System.currentTimeMillis();
		baseCheckRequest.setId(id);
		baseCheckRequest.setCaller("android");
		baseCheckRequest.setSign(Utils.getSign(id));
		mDeviceGetNotificationReq.setKylDsn(MyApplication
				.getSharedPreferences("kylDsn"));
		mDeviceGetNotificationReq.setKylUid(MyApplication.getSharedPreferenceslong("kylUid"));
		baseCheckRequest.setData(mDeviceGetNotificationReq);
		try {
			MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
					"http://api.service-host.example/api/terminal/news_list", Utils.getRequestParams(baseCheckRequest),
					callBack);
		} catch (Exception e) {
		}
	}
	
	@OnClick({ R.id.back_text })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.back_text:// 返回按键
			Utils.OpenApp(this);
			break;
		default:
			break;
		}
	}
	
	private RequestCallBack<String> callBack = new RequestCallBack<String>() {
		@Override
		public void onStart() {
			showProgressDialog();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if (responseInfo.statusCode != 200) {
				dismissProgressDialog();
			} else {
				String result = responseInfo.result;
				if (result != null) {
					BaseResponse mBaseResponse = JSON.parseObject(result,
							BaseResponse.class);
					// The data field is parsed as an array only when the server's result flag is
					// true; otherwise nothing is saved, but the stored rows are still shown below.
					if(mBaseResponse.getResult()){
						List<DbInfomationData> l = JSON.parseArray(mBaseResponse.getData(),DbInfomationData.class);
						if(l!=null&&l.size()>0){
							try{
								for(int i=0;i<l.size();i++){
									DbInfomationData mData = l.get(i);
									// Only items for which Utils.isHaveNotifi returns false are
									// saved. The first DbException ends the loop, and the
									// remaining items are not saved.
									if(!Utils.isHaveNotifi(mData.getNewsId())){
										MyApplication.getDbUtilsInstance().saveOrUpdate(mData);
									}
								}
							} catch (DbException e) {
							}
						}
					}
				}
				// A reply whose status is not 200 skips this, so the list shows only on a 200
				// reply or on a network failure.
				hander.sendEmptyMessage(2);
				dismissProgressDialog();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			dismissProgressDialog();
			// On a network failure the rows already stored are still counted and shown.
			hander.sendEmptyMessage(2);
		}
	};
	
	
	/**
	 * 
	 * 分页获取数据
	 * 
	 * @throws DbException
	 * 
	 */
	private void addData() throws DbException {
		// Example with count 45: pages at offsets 0 and 20 return 20 rows each, and offset 40
		// returns 5. Then pageIndex is 3 and 60 < 45 is false, so paging stops.
		if (pageIndex * 20 < count) {
			List<DbInfomationData> lists = db.findAll(Selector.from(DbInfomationData.class)
					.orderBy("createTime", true).limit(20)
					.offset(pageIndex * 20));
			list.addAll(lists);
			pageIndex++;
			hander.sendEmptyMessage(1);
		}
	}


	Handler hander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Redraws from the accumulated list; onResume also sends this message, so a read
				// flag changed in onItemClick is redrawn on return.
				mNotificationAdapter.list = list;
				mNotificationAdapter.notifyDataSetChanged();
				break;
			case 2:
				try {
					// Recounts every stored notification; this total drives both the empty view
					// and the paging limit in addData and in the scroll listener.
					count = db.count(Selector.from(DbInfomationData.class));
					if(count==0){
						info_List.setVisibility(View.GONE);
						kong_comments.setVisibility(View.VISIBLE);
					}else{
						info_List.setVisibility(View.VISIBLE);
						kong_comments.setVisibility(View.GONE);
					}
					addData();
				} catch (DbException e) {
				}
				break;
			default:
				break;
			}
		}
	};

	private long count;

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes list directly, because the adapter shows that same list without
		// headers.
		DbInfomationData obj = list.get(position);

		Intent i = new Intent(this,WebActivity.class);
		i.putExtra("url", MyConstant.getNotificationUrl(obj.getNewsSn(), MyApplication
				.getSharedPreferences("kylDsn")));
		i.putExtra("state", 2);
		startActivity(i);
		// Stores the read flag only the first time. The object in list is the one changed, so the
		// next redraw reflects it without reloading.
		if(!obj.isHasRead()){
			obj.setHasRead(true);
			try {
				MyApplication.getDbUtilsInstance().saveOrUpdate(obj);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	
		
	}

	public void onRefresh() {
	}

	public void onLoadMore() {
		try {
			addData();
		} catch (DbException e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, Utils.OpenApp is also called.
		Utils.OpenApp(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		hander.sendEmptyMessage(1);
		MobclickAgent.onPageStart("InfoActivity");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("InfoActivity");
		MobclickAgent.onPause(this);
	}


}
