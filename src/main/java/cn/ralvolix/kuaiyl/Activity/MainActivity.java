/*
 * Shows the home screen: a ListView whose header is a MainViewPager of focus items, followed by
 * content rows grouped by day from the local table. onCreate draws the cached focus and content at
 * once, then getContent and getFocus ask the server for newer data, and their callbacks save it to
 * the database and redraw. The categories list is shared with MainContentAdapter, so showContent
 * refills it in place and calls notifyDataSetChanged. contents holds the same rows in display
 * order without the share and rating cards, so current and getNextContent walk real content only.
 */
package cn.ralvolix.kuaiyl.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvolix.kuaiyl.MyApplication;
import cn.ralvolix.kuaiyl.R;
import cn.ralvolix.kuaiyl.adapter.MainContentAdapter;
import cn.ralvolix.kuaiyl.model.db.Category;
import cn.ralvolix.kuaiyl.model.db.DbFocusResp;
import cn.ralvolix.kuaiyl.model.db.DbMainContentResp;
import cn.ralvolix.kuaiyl.model.db.DbMainRead;
import cn.ralvolix.kuaiyl.model.normal.BaseResponse;
import cn.ralvolix.kuaiyl.model.normal.DeviceFocusReq;
import cn.ralvolix.kuaiyl.model.normal.DeviceLastSnapReq;
import cn.ralvolix.kuaiyl.model.normal.UserInfoData;
import cn.ralvolix.kuaiyl.services.AServices;
import cn.ralvolix.kuaiyl.utils.Utils;
import cn.ralvolix.kuaiyl.view.MainViewPager;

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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * @name MainActivity
 * @description 主界面：按天分组的内容列表，头部是焦点图，左侧菜单
 */
public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	@ViewInject(R.id.listView)
	private ListView listView;

	@ViewInject(R.id.mdMenu)
	private LinearLayout menu;

	@ViewInject(R.id.user_name)
	private TextView user_name;

	/**
	 * The adapter holds this exact list, so it is never reassigned, only cleared and refilled.
	 */
	private List<Category> categories = new ArrayList<Category>();
	// 按显示顺序排列的内容，getNextContent 从这里取下一个
	private List<DbMainContentResp> contents = new ArrayList<DbMainContentResp>();
	/**
	 * Stays -1 until an item is opened, so the first getNextContent call returns index 0.
	 * onItemClick sets it to the clicked row's index and getNextContent advances it.
	 */
	private int current = -1;
	/**
	 * Controls whether the share card is inserted. delshares turns it off for this activity
	 * instance only; the value is not saved.
	 */
	private boolean isshares = true;
	private MainContentAdapter adapter;
	private MainViewPager mainViewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kyl_main);
		ViewUtils.inject(this);
		List<DbFocusResp> focus = new ArrayList<DbFocusResp>();
		try {
			// If the read throws, focus stays the empty list created above and the pager starts
			// empty until getFocus returns.
			focus = MyApplication.getDbUtilsInstance().findAll(Selector.from(DbFocusResp.class));
		} catch (DbException e) {
		}
		mainViewPager = new MainViewPager(this, focus);
		// The header is added before setAdapter, which older Android versions require.
		listView.addHeaderView(mainViewPager);
		adapter = new MainContentAdapter(this, categories, null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Cached rows are drawn first so the list is not blank while getContent runs.
		showContent();
		getContent();
		getFocus();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The nickname comes from the userinfo JSON, which is parsed only when islog is "true".
		if (MyApplication.getSharedPreferences("islog").equals("true")) {
			user_name.setText(JSON.parseObject(MyApplication.getSharedPreferences("userinfo"), UserInfoData.class).getNickname());
		} else {
			user_name.setText("登录");
		}
		// Rows are redrawn on every return to this screen, so any state changed by the screens
		// opened from here shows up.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 取上次之后的新内容
	private void getContent() {
		// The request carries the newest snap id and createTime seen so far. contentCallBack
		// raises both, so each call asks only for what came after them.
		DeviceLastSnapReq req = new DeviceLastSnapReq();
		req.setCaller("android");
		req.setKylDsn(MyApplication.getSharedPreferences("kylDsn"));
		req.setKylUid(MyApplication.getSharedPreferenceslong("kylUid"));
		req.setLastSnapId(MyApplication.getSharedPreferencesInt("lastUpdatesnapid"));
		req.setLastUpdateTime(MyApplication.getSharedPreferences("lastsnapTime"));
		req.setClientType("ANDROID");
		req.setClientVersion(Utils.getVerName(this));
		req.setClientChannel(MyApplication.getChannel());
		try {
			MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
					"http://3api.example/api/content/latest_snap_list", Utils.getRequestParams(req), contentCallBack);
		} catch (Exception e) {
		}
	}

	private RequestCallBack<String> contentCallBack = new RequestCallBack<String>() {
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// A non-200 status or an empty body is ignored, and the list keeps showing cached
			// rows.
			if (responseInfo.statusCode != 200 || responseInfo.result == null) {
				return;
			}
			BaseResponse response = JSON.parseObject(responseInfo.result, BaseResponse.class);
			if (response.getResult()) {
				List<DbMainContentResp> list = JSON.parseArray(response.getData(), DbMainContentResp.class);
				for (DbMainContentResp data : list) {
					try {
						MyApplication.getDbUtilsInstance().saveOrUpdate(data);
					} catch (DbException e) {
					}
					// The maximum id is kept rather than the last one, so the order of the
					// response does not matter. For example, ids 12, 15 and 13 leave
					// lastUpdatesnapid at 15.
					if (data.getId() > MyApplication.getSharedPreferencesInt("lastUpdatesnapid")) {
						MyApplication.setKey("lastUpdatesnapid", data.getId());
					}
					// The createTime strings are compared character by character, which orders
					// them by time only while they all share one fixed-width format.
					if (data.getCreateTime().compareTo(MyApplication.getSharedPreferences("lastsnapTime")) > 0) {
						MyApplication.setKey("lastsnapTime", data.getCreateTime());
					}
				}
				// The list is redrawn once, after the whole batch has been saved.
				showContent();
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
		}
	};

	// 从本地表读出内容，按天分组，第一组里插入分享和评分卡片
	private void showContent() {
		// Both lists are cleared so that a second call does not duplicate rows.
		categories.clear();
		contents.clear();
		try {
			// Shuttle rows are left out. orderBy with true sorts by createTime descending, so the
			// newest rows come first.
			List<DbMainContentResp> list = MyApplication.getDbUtilsInstance().findAll(Selector.from(DbMainContentResp.class)
					.where("isshuttle", "=", false).orderBy("createTime", true));
			for (DbMainContentResp data : list) {
				// The first 10 characters of createTime are the day key, so createTime must be at
				// least that long.
				String day = data.getCreateTime().substring(0, 10);
				// A new Category starts only when the day differs from the previous row's day,
				// which works because the rows arrive sorted. For example, days A, A, B give two
				// categories holding 2 rows and 1 row.
				if (categories.isEmpty() || !categories.get(categories.size() - 1).getId().equals(day)) {
					Category category = new Category();
					category.setId(day);
					categories.add(category);
				}
				categories.get(categories.size() - 1).mCategoryItem.add(data);
				// contents gets the same objects that the categories hold, so onItemClick can find
				// a clicked row with indexOf.
				contents.add(data);
			}
		} catch (DbException e) {
		}
		if (!categories.isEmpty()) {
			List<DbMainContentResp> first = categories.get(0).mCategoryItem;
			if (isshares) {
				DbMainContentResp share = new DbMainContentResp();
				share.setIsshares(true);
				// The share card goes in at index 2 of the first day, or at the end if that day is
				// shorter; with 1 row it lands at index 1.
				first.add(Math.min(2, first.size()), share);
			}
			if (!MyApplication.getSharedPreferences("isscore").equals("true")) {
				DbMainContentResp grades = new DbMainContentResp();
				grades.setIsgrades(true);
				// The rating card is placed after the share card is already in. With 3 rows, the
				// share card takes index 2, the list grows to 4 and the rating card goes in at
				// index 4, the end. It is shown until isscore is "true", the value
				// MyConstant.setIspf(true) writes.
				first.add(Math.min(4, first.size()), grades);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Replaces the whole focus table with the server's list instead of merging, then passes the
	 * same list to the pager. getfocusTime records when this last succeeded.
	 */
	private void getFocus() {
		DeviceFocusReq req = new DeviceFocusReq();
		req.setCaller("android");
		req.setKylDsn(MyApplication.getSharedPreferences("kylDsn"));
		req.setKylUid(MyApplication.getSharedPreferenceslong("kylUid"));
		try {
			MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
					"http://3api.topicapp.example/api/content/latest_focus_list", Utils.getRequestParams(req),
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (responseInfo.statusCode != 200 || responseInfo.result == null) {
								return;
							}
							BaseResponse response = JSON.parseObject(responseInfo.result, BaseResponse.class);
							if (response.getResult()) {
								List<DbFocusResp> list = JSON.parseArray(response.getData(), DbFocusResp.class);
								try {
									// The table is deleted and then refilled, so a focus item
									// missing from the new list is dropped.
									MyApplication.getDbUtilsInstance().deleteAll(DbFocusResp.class);
									MyApplication.getDbUtilsInstance().saveOrUpdateAll(list);
								} catch (DbException e) {
								}
								MyApplication.setKey("getfocusTime", System.currentTimeMillis());
								mainViewPager.setContent(list);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
						}
					});
		} catch (Exception e) {
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition accounts for the header, whose position yields no DbMainContentResp,
		// so taps on the header and on the share or rating cards return here.
		Object item = parent.getItemAtPosition(position);
		if (!(item instanceof DbMainContentResp) || ((DbMainContentResp) item).isIsgrades()
				|| ((DbMainContentResp) item).isIsshares()) {
			return;
		}
		DbMainContentResp data = (DbMainContentResp) item;
		// If the item is not in contents, indexOf gives -1 and getNextContent would then start
		// from the first row.
		current = contents.indexOf(data);
		// A DbMainRead row for this content, user and the current time is saved before the content
		// is opened.
		DbMainRead read = new DbMainRead();
		read.setDateid(data.getId());
		read.setKylUid(MyApplication.getSharedPreferenceslong("kylUid"));
		read.setCreateTime(Utils.getCurrenttime());
		try {
			MyApplication.getDbUtilsInstance().saveOrUpdate(read);
		} catch (DbException e) {
		}
		Intent i = new Intent(this, ContentActivity.class);
		Bundle b = new Bundle();
		b.putInt("from", 1);
		b.putSerializable("Content", data);
		i.putExtra("Bundle", b);
		startActivity(i);
	}

	// 上一次打开的内容的下一个，没有了返回 null
	public DbMainContentResp getNextContent() {
		// At the end of the list it returns null without moving current, so later calls also
		// return null.
		if (current + 1 >= contents.size()) {
			return null;
		}
		current++;
		return contents.get(current);
	}

	// 分享成功后去掉分享卡片
	public void delshares() {
		// showContent rebuilds the first day, this time without the share card.
		isshares = false;
		showContent();
	}

	@OnClick({ R.id.main_menu, R.id.main_rocket, R.id.user_name, R.id.my_label, R.id.my_collect, R.id.my_comment,
			R.id.my_information, R.id.more, R.id.offline_txt })
	public void click(View v) {
		// The flag is read once per click. The user_name, my_collect and my_comment entries send a
		// logged-out user to LoginActivity instead.
		boolean islog = MyApplication.getSharedPreferences("islog").equals("true");
		Intent i = null;
		switch (v.getId()) {
		case R.id.main_menu:
			// The menu toggle returns early so the line below does not hide the menu again.
			menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			return;
		case R.id.main_rocket:
			i = new Intent(this, ShuttleActivity.class);
			break;
		case R.id.user_name:
			i = new Intent(this, islog ? SettingActivity.class : LoginActivity.class);
			break;
		case R.id.my_label:
			i = new Intent(this, SelLabelActivity.class);
			Bundle b = new Bundle();
			b.putInt("from", 4);
			i.putExtra("Bundle", b);
			break;
		case R.id.my_collect:
			i = new Intent(this, islog ? MycollectActivity.class : LoginActivity.class);
			break;
		case R.id.my_comment:
			i = new Intent(this, islog ? MycommentActivity.class : LoginActivity.class);
			break;
		case R.id.my_information:
			i = new Intent(this, InfoActivity.class);
			break;
		case R.id.more:
			i = new Intent(this, SettingActivity.class);
			break;
		case R.id.offline_txt:
			// Starts AServices with the OFFLINE action. i stays null, so no activity starts, but
			// the menu still closes.
			startService(new Intent(this, AServices.class).setAction(AServices.OFFLINE));
			break;
		}
		// Every entry except main_menu closes the menu before navigating.
		menu.setVisibility(View.GONE);
		if (i != null) {
			startActivity(i);
		}
	}
}
