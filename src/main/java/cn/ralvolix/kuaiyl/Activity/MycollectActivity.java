/*
 * Shows the signed-in user's collected items by downloading them from the server in pages of 100
 * into the local database and displaying them from that cache 20 rows at a time. getMyCollect
 * posts a request, and comcallBack stores the returned rows. The first response or failure sends
 * message 2 to the handler, which sets count from the server total, sets dbcount from the cache
 * and calls addData. addData appends the next cached page and requests another server page when
 * few cached rows remain. Swiping a row deletes it locally and on the server, and tapping a row
 * opens it.
 */
package cn.ralvolix.kuaiyl.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvolix.kuaiyl.MyApplication;
import cn.ralvolix.kuaiyl.R;
import cn.ralvolix.kuaiyl.adapter.MyCollectAdapter;
import cn.ralvolix.kuaiyl.model.db.DbActionData;
import cn.ralvolix.kuaiyl.model.db.DbCollectData;
import cn.ralvolix.kuaiyl.model.normal.BaseRequest;
import cn.ralvolix.kuaiyl.model.normal.BaseResponse;
import cn.ralvolix.kuaiyl.model.normal.DeviceGetMyCommentResp;
import cn.ralvolix.kuaiyl.model.normal.DeviceGetMycollectReq;
import cn.ralvolix.kuaiyl.utils.ActionUtils;
import cn.ralvolix.kuaiyl.utils.Utils;

import com.alibaba.fastjson.JSON;
import cn.ralvolix.kuaiyl.view.SwipeMenu;
import cn.ralvolix.kuaiyl.view.SwipeMenuCreator;
import cn.ralvolix.kuaiyl.view.SwipeMenuItem;
import cn.ralvolix.kuaiyl.view.SwipeMenuListView;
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

public class MycollectActivity extends BaseActivity implements SwipeMenuListView.IXListViewListener,AdapterView.OnItemClickListener{

	@ViewInject(R.id.count)
	private TextView alllcount;
	@ViewInject(R.id.back_text)
	private LinearLayout back_text;
	@ViewInject(R.id.collect_List)
	private SwipeMenuListView collect_List;

	@ViewInject(R.id.kong_comments)
	private RelativeLayout kong_comments;

	private List<DbCollectData> list=new ArrayList<DbCollectData>();
	/**
	 * Index of the row last opened by onItemClick; getNext moves it forward one row at a time.
	 */
	private int mPosition;
	private DbUtils db = MyApplication.getDbUtilsInstance();
	/**
	 * count is the total reported by the server through collectResp.getTotal(), and dbcount is the
	 * number of cached rows for the current kylUid; paging compares both with list.size().
	 */
	private long count,dbcount;
	private MyCollectAdapter collectAdapter;
	/**
	 * Stays true until the first response or failure arrives. It decides whether the progress
	 * dialog shows, whether the cache is wiped, whether message 2 is sent, and whether onResume
	 * reloads.
	 */
	private boolean isfriste=true;

	/**
	 * Incremented before each request, so the first request asks for page 1.
	 */
	private int compageNumber=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycollect);
		ViewUtils.inject(this);

		// Both views stay hidden until the handler knows count; then exactly one of them is shown.
		kong_comments.setVisibility(View.GONE);
		collect_List.setVisibility(View.GONE);
		// The list's own pull gestures are off; the scroll listener below drives paging instead.
		collect_List.setPullRefreshEnable(false);
		collect_List.setPullLoadEnable(false);
		collect_List.setXListViewListener(this);
		collect_List.setOnItemClickListener(this);
		collectAdapter=new MyCollectAdapter(this, list);
		collect_List.setAdapter(collectAdapter);

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@SuppressLint("ResourceAsColor")
			@Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                openItem.setBackground(R.color.red);
                // set item width
                openItem.setWidth(Utils.dip2px(MycollectActivity.this,90));
                // set item title
				openItem.setTitleSize(18);
                openItem.setTitleColor(R.color.red);
				//set item icon
				openItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(openItem);
            }
		};
		collect_List.setMenuCreator(creator);
		collect_List.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The item is read before list.remove, while position still points at it.
				final DbCollectData item = list.get(position);
				switch (index) {
					case 0:
						// The row leaves the list even if db.delete throws; in that case the
						// counters and the server delete are skipped.
						list.remove(position);
						try {
							db.delete(item);
							// Message 1 is handled later on the main loop, so it already sees
							// count and dbcount after both are decremented below.
							hander.sendEmptyMessage(1);
							count-=1;
							dbcount-=1;
							ActionUtils.doDelCollect(item.getId());
						} catch (Exception e) {

						}
						try {
							// The matching COLLECT action row for the same dataId, dataType and
							// user is also deleted, if one exists.
							DbActionData actionData=db.findFirst(Selector.from(DbActionData.class).where("dataId","=",item.getDataId()).and("dataType","=", item.getDataType()).and("action","=","COLLECT").and("kylUid","=", MyApplication.getSharedPreferenceslong("kylUid")));
							if(actionData!=null){
								db.delete(actionData);
							}
						} catch (Exception e) {

						}
						break;
				}
			}
		});
		collect_List.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// 当滚动到最后一行
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && count!=list.size()&&view.getLastVisiblePosition() == (view.getCount() - 1)) {
					onLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		// isfriste is still true here, so this request shows the dialog and, on success, replaces
		// the cache.
		getMyCollect();
	}
	@OnClick({
			R.id.back_text,
	})
	public void click(View v) {
		switch (v.getId()) {
			case R.id.back_text:
				finish();
			break;
		}
	}

	private  void addData() throws DbException{

		// Local cache is paged 20 rows at a time, newest first, from the rows already shown; with
		// dbcount 45 the offsets run 0, 20, 40 and the third page holds only 5 rows. A deleted row
		// has left both the list and the cache, so the next page starts at the right row.
		if(list.size()<dbcount){
			List<DbCollectData> lists=db.findAll(Selector.from(DbCollectData.class).where("kylUid", "=", MyApplication.getSharedPreferenceslong("kylUid")).orderBy("createTime",true).limit(20).offset(list.size()));
			list.addAll(lists);
			hander.sendEmptyMessage(1);
		}
		// This fetches another server page when fewer than 20 cached rows remain beyond those
		// shown and the server holds more. For example, count 250, dbcount 100 and list 100 give
		// 100<120 and 100<250, so page 2 is requested.
		if(dbcount<list.size()+20&&dbcount<count){
			getMyCollect();
		}
	}

	DeviceGetMyCommentResp collectResp;

	/**
	 * Message 1 redraws the list and total after a change; message 2 completes the first load.
	 */
	Handler hander=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					collectAdapter.list=list;
					collectAdapter.notifyDataSetChanged();
					// This is the same prefetch test as in addData, repeated after every redraw.
					if(dbcount<list.size()+20&&dbcount<count){
						getMyCollect();
					}
					if(count==0){
						collect_List.setVisibility(View.GONE);
						kong_comments.setVisibility(View.VISIBLE);
					}else {
						collect_List.setVisibility(View.VISIBLE);
						kong_comments.setVisibility(View.GONE);
					}
					alllcount.setText("共" + count + "条");
					break;
				case 2:
					try {
						if(collectResp!=null) {
							// collectResp stays null if the first request failed, so count keeps
							// its previous value.
							count = collectResp.getTotal();
						}
						dbcount=db.count(Selector.from(DbCollectData.class).where("kylUid", "=", MyApplication.getSharedPreferenceslong("kylUid")));
						if(count==0){
							collect_List.setVisibility(View.GONE);
							kong_comments.setVisibility(View.VISIBLE);
						}else {
							collect_List.setVisibility(View.VISIBLE);
							kong_comments.setVisibility(View.GONE);
						}
						alllcount.setText("共" + count + "条");
						addData();
					}catch (DbException e){

					}
					break;
			}
		}
	};

	private void getMyCollect(){


		// The page advances even if the request later fails, so the next call asks for the
		// following page.
		compageNumber+=1;
		BaseRequest<DeviceGetMycollectReq> baseCheckRequest=new BaseRequest<DeviceGetMycollectReq>();
		// The current time in milliseconds serves as the request id and is also the input to
		// Utils.getSign.
		long id = System.currentTimeMillis();
		baseCheckRequest.setId(id);
		baseCheckRequest.setCaller("android");
		baseCheckRequest.setSign(Utils.getSign(id));
		DeviceGetMycollectReq collectReq=new DeviceGetMycollectReq();
		collectReq.setKylUid(MyApplication.getSharedPreferenceslong("kylUid"));
		collectReq.setKylDsn(MyApplication.getSharedPreferences("kylDsn"));
		collectReq.setPageNumber(compageNumber);
		collectReq.setPageSize(100);
		baseCheckRequest.setData(collectReq);
		try {
			// The response goes to comcallBack; an exception thrown while sending is dropped, and
			// no callback follows.
			MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, "https://api.example/api/personal/collects", Utils.getRequestParams(baseCheckRequest), comcallBack);

		}catch (Exception e){

		}
	}

	private RequestCallBack<String> comcallBack=new RequestCallBack<String>() {

		@Override
		public void onStart()
		{
			// The dialog appears only for the first request and is dismissed when that request
			// finishes.
			if(isfriste)
				showProgressDialog("正在加载");
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo)
		{
			if(responseInfo.statusCode==200) {
				String result = responseInfo.result;
				if(result!=null) {
					BaseResponse baseResponse = JSON.parseObject(result, BaseResponse.class);
					if (baseResponse.getResult()) {
						if(isfriste){
							try {
								// deleteAll has no where clause, so cached rows of every kylUid
								// are cleared before the first fresh page is saved.
								db.deleteAll(DbCollectData.class);
							}catch (DbException e){}
						}
						// getData holds the total and a JSON array of rows; saveOrUpdateAll writes
						// each row, updating it if it is already stored.
						collectResp=JSON.parseObject(baseResponse.getData(),DeviceGetMyCommentResp.class);
						List<DbCollectData> collects= JSON.parseArray(collectResp.getLists(), DbCollectData.class);
						if(collects.size()>0) {
							try {
								MyApplication.getDbUtilsInstance().saveOrUpdateAll(collects);
							} catch (DbException e) {
							}
						}
					}
				}
				// Message 2 is sent only once, after the first response whether it succeeded or
				// failed; later responses fill the cache, recount it and are shown through addData.
				if(isfriste) {
					isfriste=false;
					dismissProgressDialog();
					hander.sendEmptyMessage(2);
				}else {
					try {
						// Later pages only refresh dbcount; new rows appear when addData next runs
						// from scrolling, getNext or onResume.
						dbcount=db.count(Selector.from(DbCollectData.class).where("kylUid", "=", MyApplication.getSharedPreferenceslong("kylUid")));
					}catch (DbException e){}
				}

			}


		}

		@Override
		public void onFailure(HttpException error, String msg)
		{
			// A failed first request still ends the load, so the handler shows whatever the cache
			// holds. Later failures are ignored.
			if(isfriste) {
				isfriste=false;
				dismissProgressDialog();
				hander.sendEmptyMessage(2);

			}
		}
	};

	/**
	 * Returns the row after the current one, loading the next cached page when the list ends, or
	 * null when nothing follows. For example, with list size 20, mPosition 19 and dbcount 45,
	 * mPosition becomes 20, addData loads rows 20–39, and list.get(20) is returned.
	 */
	public DbCollectData getNext(){
		mPosition++;
		DbCollectData item= null;
		if(list.size()>mPosition) {
			item = list.get(mPosition);
		}else {
			if(dbcount>list.size()){
				try {
					addData();
					if(list.size()>mPosition) {
						item = list.get(mPosition);
					}
				}catch (DbException e){

				}
			}
		}
		return item;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Remembered so that getNext continues from the tapped row.
		mPosition=position;
		DbCollectData collectData=list.get(position);
		// TOPIC rows open TopicActivity with from 2, and all other rows open ContentActivity with
		// from 3. The row travels as a Serializable "Content" inside a "Bundle" extra.
		if(collectData.getDataType().equals("TOPIC")) {
			Intent i = new Intent(MycollectActivity.this, TopicActivity.class);
			Bundle argument = new Bundle();
			argument.putInt("from",2);
			argument.putSerializable("Content", collectData);
			i.putExtra("Bundle", argument);
			startActivity(i);
		}else {
			Intent i=new Intent(MycollectActivity.this, ContentActivity.class);
			Bundle argument=new Bundle();
			argument.putInt("from", 3);
			argument.putSerializable("Content",collectData);
			i.putExtra("Bundle",argument);
			startActivity(i);
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

			try {
				// The scroll listener also calls this, so loading from cache and prefetching from
				// the server go through addData.
				addData();
			}catch (DbException e){}
	}

	@Override
	public void onRemove(int position) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onPause() {
		super.onPause();
		// Umeng page tracking; each onPageEnd here pairs with the onPageStart in onResume.
		MobclickAgent.onPageEnd("MycollectActivity"); //统计页面
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MycollectActivity");
		MobclickAgent.onResume(this);
		// Once the first load is done, each return to the screen rebuilds the list from the first
		// cached page. This picks up deletions and rows saved since. The first resume skips this
		// because the first response has not arrived yet.
		if(isfriste==false){
			try {
				list.clear();
				dbcount=db.count(Selector.from(DbCollectData.class).where("kylUid", "=", MyApplication.getSharedPreferenceslong("kylUid")));
				addData();
			}catch (DbException e){

			}
		}
	}
}
