/*
 * Shows the signed-in user's comments in a swipe-to-delete list, paging rows out of a local
 * database table that is filled from a paged POST request. getMyComment asks the server for the
 * next page of 100. The callback saves each non-empty page, and clears the table first only for
 * the first reply. The first reply or failure sends message 2, which fixes count, adds the header
 * and shows the first 20 rows through addData. Scrolling to the end, load-more and resuming all go
 * through addData, which also requests another server page when few unread rows remain.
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
import cn.ralvolix.kuaiyl.adapter.MyCommentAdapter;
import cn.ralvolix.kuaiyl.model.normal.BaseRequest;
import cn.ralvolix.kuaiyl.model.normal.BaseResponse;
import cn.ralvolix.kuaiyl.model.normal.CommentData;
import cn.ralvolix.kuaiyl.model.normal.DeviceGetMyCommentResp;
import cn.ralvolix.kuaiyl.model.normal.DeviceGetMycollectReq;
import cn.ralvolix.kuaiyl.utils.ActionUtils;
import cn.ralvolix.kuaiyl.utils.Utils;
import cn.ralvolix.kuaiyl.view.ViewMyCommentTop;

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

/**
 * 我的评论界面
 */
public class MycommentActivity extends BaseActivity implements SwipeMenuListView.IXListViewListener, AdapterView.OnItemClickListener {

	@ViewInject(R.id.back_text)
	private LinearLayout back_text;
	@ViewInject(R.id.comment_List)
	private SwipeMenuListView comment_List;
	@ViewInject(R.id.count)
	private TextView alllcount;
	@ViewInject(R.id.kong_comments)
	private RelativeLayout kong_comments;

	/**
	 * Shared with the adapter and kept in the same newest-first order as the table query, so its
	 * indexes are list rows without the header.
	 */
	private List<CommentData> list = new ArrayList<CommentData>();
	private MyCommentAdapter commentAdapter;
	private DbUtils db = MyApplication.getDbUtilsInstance();

	ViewMyCommentTop heardView;
	/**
	 * Set by message 2 from the server total, or from the local row count for this uid when no
	 * reply was parsed, and lowered by one on each swipe delete.
	 */
	private long count;// 一共有多少条数据
	private int mPosition; // 点击的条目位置

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycomment);
		ViewUtils.inject(this);

		comment_List.setPullRefreshEnable(false);
		comment_List.setPullLoadEnable(true);
		comment_List.setXListViewListener(this);
		comment_List.setOnItemClickListener(this);
		// The adapter gets the same handler that serves messages 1 to 3.
		commentAdapter = new MyCommentAdapter(this, list, hander);
		comment_List.setAdapter(commentAdapter);

		// Each row gets a single delete item, so index 0 in the menu listener below is that item.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@SuppressLint("ResourceAsColor")
			@Override
			public void create(SwipeMenu menu) {
				// create "open" item
				SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				openItem.setBackground(R.color.red);
				// set item width
				openItem.setWidth(Utils.dip2px(MycommentActivity.this, 90));
				// set item title
				openItem.setTitleSize(18);
				// set item title color
				openItem.setTitleColor(R.color.red);
				openItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(openItem);
			}
		};
		comment_List.setMenuCreator(creator);
		comment_List.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// 删除
				final CommentData item = list.get(position);
				switch (index) {
				case 0:
					// The row leaves the list first; if db.delete throws, the rest of the block is
					// skipped, so count, the header and the server are left as they were.
					list.remove(position);
					try {
						db.delete(item);
						hander.sendEmptyMessage(1);
						count=count-1;
						if (heardView != null) {
							// The header drops one comment and the deleted comment's likes.
							heardView.del(1, item.getLikes());
						}
						// The server delete runs only after the local delete and refresh succeed.
						ActionUtils.doDelComment(item.getId(), MycommentActivity.this);
					} catch (Exception e) {
					}
					break;
				}
			}
		});

		comment_List.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚到数据底部，并且数据没有全部加载自动加载
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && count != list.size()
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					onLoadMore();
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		// Only starts the request; the list is filled when the callback sends message 2.
		getMyComment();
	}

	@OnClick(R.id.back_text)
	public void click(View v) {
		switch (v.getId()) {
		case R.id.back_text:
			finish();
			break;
		}
	}

	private void addData() throws DbException {
		// Pages of 20 rows are read from the local table, newest first, after the rows already
		// shown. For example, with 40 rows shown it reads rows 40 to 59. Nothing more is read once
		// the list holds count rows; a deleted row has left both the list and the table.
		if (list.size() < count) {
			List<CommentData> lists = db
					.findAll(Selector.from(CommentData.class)
							.where("kylUid", "=", MyApplication.getSharedPreferenceslong("kylUid"))
							.orderBy("createTime", true).limit(20).offset(list.size()));
			list.addAll(lists);
			hander.sendEmptyMessage(1);
		}
		// Runs after the read, so with count 150 and 140 rows shown, 150 < 160 asks the server for
		// its next page.
		if (count < list.size() + 20) {
			getMyComment();
		}
	}

	// 获取我的评论成功后显示
	Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 redraws rows and the total, message 2 runs once after the first server
			// reply, and message 3 adds one to the header.
			switch (msg.what) {
			case 1:
				commentAdapter.list = list;
				commentAdapter.notifyDataSetChanged();
				// Before the first reply, visibility is left as the layout sets it.
				if (!isfriste) {
					if (count == 0) {
						comment_List.setVisibility(View.GONE);
						kong_comments.setVisibility(View.VISIBLE);
					} else {
						comment_List.setVisibility(View.VISIBLE);
						kong_comments.setVisibility(View.GONE);
					}
				}
				alllcount.setText("共" + count + "条");
				break;
			case 2:

				try {
					int downcount = 0;
					// Without a parsed reply the local table is counted instead, and the likes
					// figure stays 0.
					if (myCommentResp == null) {
						count = db.count(Selector.from(CommentData.class).where("kylUid", "=",
								MyApplication.getSharedPreferenceslong("kylUid")));
					} else {
						count = myCommentResp.getTotal();
						downcount = myCommentResp.getLikes();
					}
					if (count == 0) {
						comment_List.setVisibility(View.GONE);
						kong_comments.setVisibility(View.VISIBLE);
					} else {
						comment_List.setVisibility(View.VISIBLE);
						kong_comments.setVisibility(View.GONE);
					}
					// Message 2 is sent only once, so only one header is ever added.
					heardView = new ViewMyCommentTop(MycommentActivity.this, count, downcount);
					comment_List.addHeaderView(heardView);
					// Loads the first 20 rows, and may request the next server page.
					addData();
				} catch (DbException e) {
				}
				break;
			case 3:
				if (heardView != null) {
					heardView.add(1);
				}
				break;
			}
		}
	};

	/**
	 * Incremented before each request, so pages sent are 1, 2, 3 and so on; it is never reset.
	 */
	private int compageNumber = 0;

	private void getMyComment() {
		compageNumber++;
		BaseRequest<DeviceGetMycollectReq> baseCheckRequest = new BaseRequest<DeviceGetMycollectReq>();
		long id = System.currentTimeMillis();
		baseCheckRequest.setId(id);
		baseCheckRequest.setCaller("android");
		// The sign is built from the same millisecond id sent with the request.
		baseCheckRequest.setSign(Utils.getSign(id));
		DeviceGetMycollectReq commentReq = new DeviceGetMycollectReq();
		commentReq.setKylUid(MyApplication.getSharedPreferenceslong("kylUid"));
		commentReq.setPageNumber(compageNumber);
		// Server pages hold 100 rows while the screen reads 20 at a time from the table.
		commentReq.setPageSize(100);
		commentReq.setKylDsn(MyApplication.getSharedPreferences("kylDsn"));
		baseCheckRequest.setData(commentReq);
		try {
			MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, "http://3api.service.example/api/personal/comments",
					Utils.getRequestParams(baseCheckRequest), comcallBack);
		} catch (Exception e) {
		}
	}

	/**
	 * True until the first reply or failure; it gates the progress dialog, the table clear and
	 * message 2.
	 */
	private boolean isfriste = true;
	DeviceGetMyCommentResp myCommentResp;
	private RequestCallBack<String> comcallBack = new RequestCallBack<String>() {

		@Override
		public void onStart() {
			if (isfriste) {
				MycommentActivity.this.showProgressDialog("正在加载");
			}
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if (responseInfo.statusCode == 200) {
				String result = responseInfo.result;
				if (result != null) {
					BaseResponse parseObject = JSON.parseObject(result, BaseResponse.class);
					if (parseObject.getResult()) {
						myCommentResp = JSON.parseObject(parseObject.getData(), DeviceGetMyCommentResp.class);
						List<CommentData> comments = JSON.parseArray(myCommentResp.getLists(), CommentData.class);
						// An empty page leaves the table as it is.
						if (comments.size() > 0) {
							if (isfriste) {
								try {
									// deleteAll removes every CommentData row, not only this
									// uid's, so old rows do not stay in the table.
									MyApplication.getDbUtilsInstance().deleteAll(CommentData.class);
								} catch (DbException e) {
								}
							}
							try {
								// Later pages are added to what the first page saved.
								MyApplication.getDbUtilsInstance().saveOrUpdateAll(comments);
							} catch (DbException e) {

							}
						}
					}
				}
			}
			// Any first response, whatever its status, closes the dialog and sends message 2.
			if (isfriste) {
				isfriste = false;
				MycommentActivity.this.dismissProgressDialog();
				hander.sendEmptyMessage(2);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// A failed first request still sends message 2, so the screen falls back to whatever
			// rows the table already holds.
			if (isfriste) {
				isfriste = false;
				MycommentActivity.this.dismissProgressDialog();
				hander.sendEmptyMessage(2);
			}
		}
	};

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Also called by the scroll listener when the last row comes into view.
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header view, so one is subtracted to index the list, and header taps
		// are ignored.
		mPosition = position - 1;
		if (mPosition >= 0) {
			CommentData obj = list.get(mPosition);
			// Topics open TopicActivity with from 3, and every other type opens ContentActivity
			// with from 4; both receive the whole comment.
			if (obj.getDataType().equals("TOPIC")) {
				Intent i = new Intent(MycommentActivity.this, TopicActivity.class);
				Bundle argument = new Bundle();
				argument.putInt("from", 3);
				argument.putSerializable("Content", obj);
				i.putExtra("Bundle", argument);
				startActivity(i);
			} else {
				Intent i = new Intent(MycommentActivity.this, ContentActivity.class);
				Bundle argument = new Bundle();
				argument.putInt("from", 4);
				argument.putSerializable("Content", obj);
				i.putExtra("Bundle", argument);
				startActivity(i);
			}
		}
	}

	@Override
	public void onRemove(int position) {

	}

	@Override
	public void onResume() {
		super.onResume();
		// The page timing started here is ended in onPause.
		MobclickAgent.onPageStart("MycommentActivity");
		MobclickAgent.onResume(this);
		// onResume also runs right after onCreate, when isfriste is still true, so the reload
		// happens only on later resumes. It then rebuilds the list from the table's first 20 rows.
		if (!isfriste) {
			list.clear();
			try {
				addData();
			} catch (DbException e) {
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("MycommentActivity");
		MobclickAgent.onPause(this);
	}
}
