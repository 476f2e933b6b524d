/*
 * Runs a three-page guide where the user picks one of three preset label groups. The pages are, in
 * order, 普通, 文艺 and 内涵, and the current page index (curSel) decides every action. Page changes
 * from swipes, arrow buttons and cursor dots all go through setCursor, which keeps curSel, the
 * enabled state of the dots, the pager and the arrows in step. Confirming a page calls setLabel.
 * setLabel marks that group's default keywords as selected in the local table, then sends the
 * keyword ids to the server. labelHandler then either resets the cached content and opens
 * MainActivity, or shows a failure toast.
 */
package cn.ralvolix.kuaiyl.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvolix.kuaiyl.MyApplication;
import cn.ralvolix.kuaiyl.R;
import cn.ralvolix.kuaiyl.adapter.DefLableAdapter;
import cn.ralvolix.kuaiyl.model.db.DbMainContentResp;
import cn.ralvolix.kuaiyl.model.db.DbTableData;
import cn.ralvolix.kuaiyl.model.normal.DeviceChangeLabelReq;
import cn.ralvolix.kuaiyl.model.normal.Lable;
import cn.ralvolix.kuaiyl.utils.Utils;
import cn.ralvolix.kuaiyl.view.AutoScrollViewPager;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements OnClickListener {
	/**
	 * The inflated page views in display order; the adapter shares this list and gets the same
	 * reference.
	 */
	private List<View> tabViews;
	@ViewInject(R.id.viewpaper)
	private AutoScrollViewPager viewPager;
	@ViewInject(R.id.llayout)
	private LinearLayout linearLayout;
	/**
	 * One dot per page, indexed like tabViews. The disabled dot marks the current page.
	 */
	private ImageView[] cursorImgs;
	private View view1;
	private View view2;
	private View view3;
	/**
	 * Current page index, 0 to 2. It selects the label, the SelLabelActivity "from" value and the
	 * arrow visibility.
	 */
	private int curSel = 0;
	@ViewInject(R.id.back_pro)
	private ImageView back_pro;
	@ViewInject(R.id.back_next)
	private ImageView back_next;
	@ViewInject(R.id.back_last)
	private ImageView back_last;
	private Button wy_enter_lable;
	private Button nh_enter_lable;
	private Button pt_enter_lable;
	private TextView nh_do_lable;
	private TextView wy_do_lable;
	private TextView pt_do_lable;
	private GridView nh_def_lable;
	private GridView pt_def_lable;
	private GridView wy_def_lable;
	private int viewCount;
	/**
	 * The "from" value read from the launching intent. A value of 1 hides back_pro and skips the
	 * custom exit animation.
	 */
	private int from;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guid);
		ViewUtils.inject(this);
		tabViews = new ArrayList<View>();
		initView();
		// Requires the starting intent to carry a Bundle extra under "Bundle"; getBundleExtra
		// would otherwise return null here.
		from=getIntent().getBundleExtra("Bundle").getInt("from");
		if(from==1){
			back_pro.setVisibility(View.GONE);
		}
		back_next.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The upper bound 2 assumes exactly three pages, matching the views added in
				// initView.
				if(curSel<2){
					setCursor(curSel+1);
				}
			}
			
		});
		back_last.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(curSel>0){
					setCursor(curSel-1);
				}
				
			}
		});
		back_pro.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
	}
	/**
	 * 点击每个切换按钮跳转
	 */
	OnClickListener onClick=new OnClickListener(){
		@Override
		public void onClick(View v) {
			// All three pages use the same view ids, so one listener serves all six buttons and
			// curSel tells which page was clicked. For example, pressing enter_lable on page 1
			// sends label 文艺 and makes 文艺 the push tag.
			switch (curSel) {
			case 0:
				if(v.getId()==R.id.do_lable){
					Intent i3 = new Intent(GuideActivity.this, SelLabelActivity.class);
					Bundle argument = new Bundle();
					// The "from" sent to SelLabelActivity is page index plus one: 1 for 普通, 2 for
					// 文艺, 3 for 内涵.
					argument.putInt("from", 1);
					i3.putExtra("Bundle", argument);
					startActivity(i3);
					

					// 添加跳转效果
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}else if(v.getId()==R.id.enter_lable){
					setLabel();
					// The old push tag must be read and deleted before "people" is overwritten on
					// the next line; otherwise the previous tag could no longer be found. The tag
					// switch runs right after setLabel returns, whatever result setLabel reports
					// to labelHandler.
					XGPushManager.deleteTag(GuideActivity.this, MyApplication.getSharedPreferences("people"));
					MyApplication.setKey("people", "普通");
					XGPushManager.setTag(GuideActivity.this,MyApplication.getSharedPreferences("people"));
				}
				break;
			case 1:
				if(v.getId()==R.id.do_lable){
					Intent i3 = new Intent(GuideActivity.this, SelLabelActivity.class);
					Bundle argument = new Bundle();
					argument.putInt("from", 2);
					i3.putExtra("Bundle", argument);
					startActivity(i3);
					

					// 添加跳转效果
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}else if(v.getId()==R.id.enter_lable){
					setLabel();

					XGPushManager.deleteTag(GuideActivity.this, MyApplication.getSharedPreferences("people"));
					MyApplication.setKey("people", "文艺");
					XGPushManager.setTag(GuideActivity.this,MyApplication.getSharedPreferences("people"));
				}
				break;
			case 2:
				if(v.getId()==R.id.do_lable){
					Intent i3 = new Intent(GuideActivity.this, SelLabelActivity.class);
					Bundle argument = new Bundle();
					argument.putInt("from", 3);
					i3.putExtra("Bundle", argument);
					startActivity(i3);

					// 添加跳转效果
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}else if(v.getId()==R.id.enter_lable){
					setLabel();

					XGPushManager.deleteTag(GuideActivity.this, MyApplication.getSharedPreferences("people"));
					MyApplication.setKey("people", "内涵");
					XGPushManager.setTag(GuideActivity.this,MyApplication.getSharedPreferences("people"));
				}
				break;
			}
		}
		
	};
	Handler labelHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// What 1 means the label was saved; what 2 means any failure, whether from setLabel
			// itself or from the request made through Utils.SetLabel.
			switch (msg.what) {
			case 1:

				// On success, the stored all-label selection is cleared and the snapshot time is
				// reset to midnight of the day picked by Utils.isclear.
				MyApplication.setKey("selalllabel", "");
				Toast.makeText(GuideActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
				
				if(Utils.isclear()){
					MyApplication.setKey("lastsnapTime", Utils.getCurrenttimeDay()+" 00:00:00");

				}else{
					MyApplication.setKey("lastsnapTime", Utils.getLasttimeDay()+" 00:00:00");
	
				}
				try {
					// The cached main content is dropped and lastUpdatesnapid is reset to 0, so
					// MainActivity does not reuse content fetched under the old label. A delete
					// failure is ignored.
					MyApplication.getDbUtilsInstance().deleteAll(DbMainContentResp.class);
				} catch (DbException e) {
				}
				MyApplication.setKey("lastUpdatesnapid", 0);

				Intent i1 = new Intent(GuideActivity.this, MainActivity.class);
				startActivity(i1);
			
				break;

			case 2:
				Toast.makeText(GuideActivity.this, "设置失败", Toast.LENGTH_SHORT).show();

				break;

			}
		}

	};

	/**
	 * Builds a DeviceChangeLabelReq for the current page and syncs the local label table before
	 * sending. For example, if the table holds A, B and C and the stored defaults hold only B,
	 * then only B is saved as selected and the keyword list is B's id. If the stored preference
	 * for the page is empty, tableDatas stays null, the first loop throws, and handler message 2
	 * is sent instead of a request.
	 */
	private void setLabel() {

		List<DbTableData> tableDatas = null;
		List<DbTableData> tables = null;
		try {
			// If this query fails, tables stays null. The loop below then throws, and the outer
			// catch reports the failure and sends nothing.
			tables = MyApplication.getDbUtilsInstance().findAll(
					Selector.from(DbTableData.class).orderBy("_id"));
		} catch (DbException e1) {

		}
		DeviceChangeLabelReq req = new DeviceChangeLabelReq();
		try {
			switch (curSel) {
			case (0):
				req.setLabel("普通");
				if (!MyApplication.getSharedPreferences("ptlabel").equals("")) {
					Lable lable = JSON.parseObject(MyApplication.getSharedPreferences("ptlabel"), Lable.class);
					tableDatas = JSON.parseArray(lable.getDefKeywords(), DbTableData.class);
				}
				break;
			case (1):
				req.setLabel("文艺");
				if (!MyApplication.getSharedPreferences("wylabel").equals("")) {
					Lable lable = JSON.parseObject(MyApplication.getSharedPreferences("wylabel"), Lable.class);
					tableDatas = JSON.parseArray(lable.getDefKeywords(), DbTableData.class);
				}
				break;
			case (2):
				// For page 2 the label is set to 内涵 below, after parsing, and that is the value
				// the request carries.
				req.setLabel("文艺");
				if (!MyApplication.getSharedPreferences("nhlabel").equals("")) {
					Lable lable = JSON.parseObject(MyApplication.getSharedPreferences("nhlabel"), Lable.class);
					tableDatas = JSON.parseArray(lable.getDefKeywords(), DbTableData.class);
				}
				req.setLabel("内涵");
				break;
			}

			List<String> list = new ArrayList<String>();
			int i = 0;
			for (i = 0; i < tableDatas.size(); i++) {
				tableDatas.get(i).setSelected(true);
				list.add(String.valueOf(tableDatas.get(i).getId()));
			}
			// Each table row is first cleared and then reselected only if its name equals the name
			// of some default keyword. The check is a nested scan over both lists.
			for (i = 0; i < tables.size(); i++) {
				tables.get(i).setSelected(false);
				for (int j = 0; j < tableDatas.size(); j++) {
					if (tables.get(i).getName().equals(tableDatas.get(j).getName()))
						tables.get(i).setSelected(true);
				}
			}
			try {

				MyApplication.getDbUtilsInstance().saveOrUpdateAll(tables);
			} catch (DbException e) {
			}
			req.setKeywords(list);

		} catch (Exception e) {
			labelHandler.sendEmptyMessage(2);
			return;
		}
		// If kylUid is nonzero, it is sent and the user keyword endpoint is used; otherwise the
		// request goes to the device keyword endpoint.
		req.setKylDsn(MyApplication.getSharedPreferences("kylDsn"));
		String url;
		if (MyApplication.getSharedPreferenceslong("kylUid") != 0) {
			req.setKylUid(MyApplication.getSharedPreferenceslong("kylUid"));
			url = "http://api.service.example/api/terminal/set_user_keyword";
		} else {
			url = "http://api.service.example/api/terminal/set_device_keyword";
		}

		try {
			Utils.SetLabel(req, GuideActivity.this, labelHandler, url);
		} catch (Exception e) {
			labelHandler.sendEmptyMessage(2);
		}

	}

	/**
	 * 实例化控件
	 */
	private void initView() {
		LayoutInflater mLi = LayoutInflater.from(this);
		// The inflation order pt, wy, nh fixes page indexes 0, 1, 2, which the switch statements
		// on curSel rely on.
		view1 = mLi.inflate(R.layout.guide_pt, null);
		view2 = mLi.inflate(R.layout.guide_wy, null);
		view3 = mLi.inflate(R.layout.guide_nh, null);
		tabViews.add(view1);
		tabViews.add(view2);
		tabViews.add(view3);
		
		view1.setTag(1);
		view2.setTag(2);
		view3.setTag(3);
		wy_enter_lable=(Button)view2.findViewById(R.id.enter_lable);
		pt_enter_lable=(Button)view1.findViewById(R.id.enter_lable);
		nh_enter_lable=(Button)view3.findViewById(R.id.enter_lable);
		nh_do_lable=(TextView)view3.findViewById(R.id.do_lable);
		pt_do_lable=(TextView)view1.findViewById(R.id.do_lable);
		wy_do_lable=(TextView)view2.findViewById(R.id.do_lable);
		wy_def_lable=(GridView)view2.findViewById(R.id.def_lable);
		pt_def_lable=(GridView)view1.findViewById(R.id.def_lable);
		nh_def_lable=(GridView)view3.findViewById(R.id.def_lable);
		nh_do_lable.setOnClickListener(onClick);
		pt_do_lable.setOnClickListener(onClick);
		wy_do_lable.setOnClickListener(onClick);
		nh_enter_lable.setOnClickListener(onClick);
		wy_enter_lable.setOnClickListener(onClick);
		pt_enter_lable.setOnClickListener(onClick);
		// All three grids share one try block, so a parse error in one skips the grids after it. A
		// grid whose preference is empty gets no adapter.
		try {
			if (!MyApplication.getSharedPreferences("ptlabel").equals("")) {
				Lable lable = JSON.parseObject(MyApplication.getSharedPreferences("ptlabel"), Lable.class);
				List<DbTableData> tableDatas = JSON.parseArray(lable.getDefKeywords(), DbTableData.class);
				pt_def_lable.setAdapter(new DefLableAdapter(this, tableDatas,false));
			}
			if (!MyApplication.getSharedPreferences("nhlabel").equals("")) {
				Lable lable = JSON.parseObject(MyApplication.getSharedPreferences("nhlabel"), Lable.class);
				List<DbTableData> tableDatas = JSON.parseArray(lable.getDefKeywords(), DbTableData.class);
				nh_def_lable.setAdapter(new DefLableAdapter(this, tableDatas,false));
			}
			if (!MyApplication.getSharedPreferences("wylabel").equals("")) {
				Lable lable = JSON.parseObject(MyApplication.getSharedPreferences("wylabel"), Lable.class);
				List<DbTableData> tableDatas = JSON.parseArray(lable.getDefKeywords(), DbTableData.class);
				wy_def_lable.setAdapter(new DefLableAdapter(this, tableDatas,false));
			}
		} catch (Exception e) {

		}
		
		
		viewPager.setAdapter(new MyViewPagerAdapter(tabViews));
		viewPager.setCurrentItem(0);
		// The arrows are set for page 0 directly; onPageSelected is not involved in this first
		// setup.
		setArrows(0);
		// 页面监听事件
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The listener routes swipes through setCursor. When setCursor moves the pager
				// itself, curSel already equals the new index, so a callback that comes back here
				// returns early.
				setCursor(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// 滑动游标
		viewCount = tabViews.size();
		cursorImgs = new ImageView[viewCount];
		for (int i = 0; i < viewCount; i++) {
			// Requires linearLayout to have at least viewCount children that are ImageViews. The
			// tag on each dot is its page index, which onClick(View) reads back.
			cursorImgs[i] = (ImageView) linearLayout.getChildAt(i);
			cursorImgs[i].setEnabled(true);
			cursorImgs[i].setOnClickListener(this);
			cursorImgs[i].setTag(i);
		}
		curSel = 0;
		cursorImgs[curSel].setEnabled(false);
		viewPager.setInterval(3000);
		viewPager.setScrollDurationFactor(3);
		viewPager.setStopScrollWhenTouch(true);

	}

	/**
	 * ViewPager适配器
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		/**
		 * Keeps the given list without copying it, so pages are the same View objects every time.
		 */
		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view itself is returned as the page key, which is why isViewFromObject can
			// compare by identity.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	// 按钮切换页面
	@Override
	public void onClick(View v) {
		// The three dot ids all go to the same code: the dot's tag is its page index, passed to
		// setCursor.
		switch (v.getId()) {
		case R.id.switch_btn1:
			int pos = (Integer) v.getTag();
			setCursor(pos);
			break;
		case R.id.switch_btn2:
			pos = (Integer) v.getTag();
			setCursor(pos);
			break;
		case R.id.switch_btn3:
			pos = (Integer) v.getTag();
			setCursor(pos);
			break;
		default:
			break;
		}
	}

	// 设置游标
	private void setCursor(int index) {
		// Out-of-range indexes and the page already shown are ignored. This is what stops the
		// pager listener and this method from calling each other again.
		if (index < 0 || index > viewCount - 1 || curSel == index) {
			return;
		}
		cursorImgs[curSel].setEnabled(true);
		cursorImgs[index].setEnabled(false);
		curSel = index;
		viewPager.setCurrentItem(index);
		setArrows(index);

	}

	private void setArrows(int index) {
		// Page 0 hides the back arrow and page 2 hides the next arrow. Any other index leaves both
		// arrows as they were.
		switch (index) {
		case 0:
			back_last.setVisibility(View.GONE);
			back_next.setVisibility(View.VISIBLE);
			break;
		case 1:
			back_last.setVisibility(View.VISIBLE);
			back_next.setVisibility(View.VISIBLE);
			break;
		case 2:
			back_last.setVisibility(View.VISIBLE);
			back_next.setVisibility(View.GONE);
			break;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
		if(this.from!=1){
			// Only launches where from is not 1 get the custom up-slide exit animation.
			overridePendingTransition(R.anim.activity_up,R.anim.activity_up_close);
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are reported in onResume and onPause as a pair, so each visit is
		// timed.
		MobclickAgent.onPageStart("GuideActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GuideActivity"); // 统计页面
		MobclickAgent.onPause(this);
	}

	
	/**
	 * Returns the default display size as "width*height"; for example, 1080 by 1920 pixels gives
	 * "1080*1920".
	 */
	public String getHeightAndWidth() {
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		String str = width + "*" + height;
		return str;
	}

}
