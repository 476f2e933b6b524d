/*
 * Shows two grids of keyword tags for a persona label: the selected ones in tableDatas and the
 * unselected ones in tables. The label is chosen by the "from" extra, where 1 to 3 fix it and 4
 * uses the label stored under "people". onCreate fills the two lists from one of three sources:
 * the label's default keywords stored as JSON, a draft saved under "selalllabel", or the local
 * DbTableData rows split by their selected flag. Grid taps move entries between the lists, and the
 * grids redraw when a shrink animation ends. Back or the style button store a draft, while confirm
 * sends the selected ids through Utils.SetLabel and labelHandler handles the outcome.
 */
package cn.ralvolix.kuaiyl.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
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

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 快娱乐标签信息页
 * 
 * <p>
 * 输入：从谁跳过来，用户选择的新的标签，原始标签<br>
 * 输出：无<br>
 * <p>
 */
@SuppressLint("ResourceAsColor")
public class SelLabelActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.enter_lable)
	private Button enter_lable;// 确定按钮
	@ViewInject(R.id.text)
	private TextView text;
	/**
	 * Grid over tableDatas, the selected tags; its adapter is built with the true flag.
	 */
	@ViewInject(R.id.def_lable)
	private GridView def_lable;

	/**
	 * Grid over tables, the unselected tags; its adapter is built with the false flag.
	 */
	@ViewInject(R.id.all_lable)
	private GridView all_lable;

	@ViewInject(R.id.change_style)
	private LinearLayout change_style;// 底部按钮，跳到引导页切换样式
	@ViewInject(R.id.back_text)
	private LinearLayout back_text;// 样式四的返回键
	@ViewInject(R.id.usr_icon)
	private ImageView usr_icon;// 用户头像
	@ViewInject(R.id.close)
	private ImageView close;// 关闭键

	/**
	 * Built over tableDatas at the end of onCreate; refreshed in onAnimationEnd after onItemClick
	 * changes the list.
	 */
	private DefLableAdapter defLableAdapter;

	private DefLableAdapter allLableAdapter;

	/**
	 * Read from the int "from" in the "Bundle" extra; it also picks the label in setLabel and the
	 * exit path in onBackPressed.
	 */
	private int from;// 判断是从哪里跳转过来的
	/**
	 * Compared in saveLabel with the stored "people" label to decide whether a draft is kept; on
	 * success it becomes the new push tag and the stored "people" value.
	 */
	private String currentlable;// 当前标签
	private Lable lable;

	/**
	 * Ids of these entries are what setLabel sends; onCreate may replace this list object with a
	 * parsed or queried one.
	 */
	private List<DbTableData> tableDatas = new ArrayList<DbTableData>();// 修改后的选择标签
																		// 已选

	private List<DbTableData> tables = new ArrayList<DbTableData>();// 修改后的选择标签
																	// 未选

	// 主要用来设置标签后，从服务器返回的成功与失败
	Handler labelHandler = new Handler() {
		// Message 1 means success and message 2 failure; setLabel also posts 2 itself when
		// Utils.SetLabel throws.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The old tag is read from "people" before setKey overwrites it, so the previous label
			// is the one removed from push.
			case 1:// 标签信鸽替换
				XGPushManager.deleteTag(SelLabelActivity.this,
						MyApplication.getSharedPreferences("people"));
				MyApplication.setKey("people", currentlable);
				XGPushManager.setTag(SelLabelActivity.this, currentlable);

				try {
					// Both lists are written back with their selected flags, so the local-database
					// branch in onCreate splits them the same way next time.
					MyApplication.getDbUtilsInstance().saveOrUpdateAll(tables);
					MyApplication.getDbUtilsInstance().saveOrUpdateAll(
							tableDatas);

				} catch (DbException e) {

				}

				Toast.makeText(SelLabelActivity.this, "设置成功", Toast.LENGTH_SHORT)
						.show();

				// Sets the stored snapshot time to midnight of the current or previous day,
				// depending on Utils.isclear().
				if (Utils.isclear()) {// 设置本地最后更新时间
					MyApplication.setKey("lastsnapTime",
							Utils.getCurrenttimeDay() + " 00:00:00");
				} else {
					MyApplication.setKey("lastsnapTime", Utils.getLasttimeDay()
							+ " 00:00:00");
				}

				// Together with the next step this resets stored snapshot state and deletes cached
				// DbMainContentResp rows before MainActivity opens.
				MyApplication.setKey("lastUpdatesnapid", 0);

				try {
					MyApplication.getDbUtilsInstance().deleteAll(
							DbMainContentResp.class);
				} catch (DbException e) {

				}

				Intent i1 = new Intent(SelLabelActivity.this, MainActivity.class);
				startActivity(i1);
				finish();
				break;
			case 2:
				Toast.makeText(SelLabelActivity.this, "设置失败",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(this).inflate(R.layout.activity_label,
				null);
		setContentView(view);
		ViewUtils.inject(this);
		// The caller must pass a Bundle extra named "Bundle"; without it getBundleExtra returns
		// null and this line throws.
		from = getIntent().getBundleExtra("Bundle").getInt("from");
		// The currently stored label; comparing it with currentlable decides which source fills
		// the two lists.
		String laString = MyApplication.getSharedPreferences("people");

		if (from == 1) { // 普通青年
			change_style.setVisibility(View.GONE);
			back_text.setVisibility(View.GONE);
			view.setBackgroundResource(R.drawable.style_1_bg);
			currentlable = "普通";
			text.setText(currentlable + "青年");
			usr_icon.setImageResource(R.drawable.normal_teen_img_s);

			// Switching to a different label: the default keywords from "ptlabel" become the
			// selected list, and all local rows ordered by _id form the unselected list. If
			// "ptlabel" is empty, tableDatas stays the empty initial list.
			if (!laString.equals(currentlable)) { // 如果当前标签不是该标签
				if (!MyApplication.getSharedPreferences("ptlabel").equals("")) {
					lable = JSON.parseObject(
							MyApplication.getSharedPreferences("ptlabel"),
							Lable.class);
					tableDatas = JSON.parseArray(lable.getDefKeywords(),
							DbTableData.class);
				}
				try {

					tables = MyApplication.getDbUtilsInstance().findAll(
							Selector.from(DbTableData.class).orderBy("_id"));

					// Marks each default keyword selected; the inner pass clears the flag on local
					// rows and removes rows whose name matches the keyword's name.
					for (int j = 0; j < tableDatas.size(); j++) {
						tableDatas.get(j).setSelected(true);
						for (int i = 0; i < tables.size(); i++) {
							DbTableData t = tables.get(i);
							t.setSelected(false);
							if (t.getName().equals(tableDatas.get(j).getName())) {
								tables.remove(i);
							}
						}
					}

				} catch (DbException e) {

				}
			} else if (!MyApplication.getSharedPreferences("selalllabel")
					.equals("") && laString.equals(currentlable)) {// 如果有选择了这个标签
				// Same label with a saved draft: entries are split by isSelected in draft order,
				// e.g. [A sel, B unsel, C sel] gives tableDatas [A, C] and tables [B].
				List<DbTableData> draft = JSON
						.parseArray(
								MyApplication
										.getSharedPreferences("selalllabel"),
								DbTableData.class);
				for (int i = 0; i < draft.size(); i++) {
					DbTableData t = draft.get(i);
					if (t.isSelected()) {
						tableDatas.add(t);
					} else {
						tables.add(t);
					}
				}
			} else {
				// Same label without a draft: local rows are read twice, split by the selected
				// column, each query ordered by _id.
				try {
					tables = MyApplication
							.getDbUtilsInstance()
							.findAll(
									Selector.from(DbTableData.class)
											.where("selected", "=", false)
											.orderBy("_id"));
					tableDatas = MyApplication
							.getDbUtilsInstance()
							.findAll(
									Selector.from(DbTableData.class)
											.where("selected", "=", true)
											.orderBy("_id"));
				} catch (DbException e) {

				}
			}
		} else if (from == 2) { // 文艺青年
			// Same three-way flow as from 1, using "wylabel" and the second style.
			change_style.setVisibility(View.GONE);
			back_text.setVisibility(View.GONE);
			view.setBackgroundResource(R.drawable.style_2_bg);
			currentlable = "文艺";
			text.setText(currentlable + "青年");
			usr_icon.setImageResource(R.drawable.art_teen_img_s);
			if (!laString.equals(currentlable)) { // 如果当前标签不是该标签
				if (!MyApplication.getSharedPreferences("wylabel").equals("")) {
					lable = JSON.parseObject(
							MyApplication.getSharedPreferences("wylabel"),
							Lable.class);
					// 找出所需的最新keyword列表；
					tableDatas = JSON.parseArray(lable.getDefKeywords(),
							DbTableData.class);
				}
				try {
					tables = MyApplication.getDbUtilsInstance().findAll(
							Selector.from(DbTableData.class).orderBy("_id"));

					for (int j = 0; j < tableDatas.size(); j++) {
						tableDatas.get(j).setSelected(true);
						for (int i = 0; i < tables.size(); i++) {
							DbTableData t = tables.get(i);
							t.setSelected(false);
							if (t.getName().equals(tableDatas.get(j).getName())) {
								tables.remove(i);
							}
						}
					}

				} catch (DbException e) {

				}
			} else if (!MyApplication.getSharedPreferences("selalllabel")
					.equals("") && laString.equals(currentlable)) {// 如果有选择了这个标签
				List<DbTableData> draft = JSON
						.parseArray(
								MyApplication
										.getSharedPreferences("selalllabel"),
								DbTableData.class);
				for (int i = 0; i < draft.size(); i++) {
					DbTableData t = draft.get(i);
					if (t.isSelected()) {
						tableDatas.add(t);
					} else {
						tables.add(t);
					}
				}
			} else {
				try {
					tables = MyApplication
							.getDbUtilsInstance()
							.findAll(
									Selector.from(DbTableData.class)
											.where("selected", "=", false)
											.orderBy("_id"));
					tableDatas = MyApplication
							.getDbUtilsInstance()
							.findAll(
									Selector.from(DbTableData.class)
											.where("selected", "=", true)
											.orderBy("_id"));
				} catch (DbException e) {

				}
			}
		} else if (from == 3) { // 内涵青年
			// Same three-way flow as from 1, using "nhlabel" and the third style.
			change_style.setVisibility(View.GONE);
			back_text.setVisibility(View.GONE);
			view.setBackgroundResource(R.drawable.style_3_bg);
			currentlable = "内涵";
			text.setText(currentlable + "青年");
			usr_icon.setImageResource(R.drawable.sexy_teen_img_s);
			if (!laString.equals(currentlable)) { // 如果当前标签不是该标签
				if (!MyApplication.getSharedPreferences("nhlabel").equals("")) {
					lable = JSON.parseObject(
							MyApplication.getSharedPreferences("nhlabel"),
							Lable.class);
					// 找出所需的最新keyword列表；
					tableDatas = JSON.parseArray(lable.getDefKeywords(),
							DbTableData.class);
				}
				try {
					tables = MyApplication.getDbUtilsInstance().findAll(
							Selector.from(DbTableData.class).orderBy("_id"));

					for (int j = 0; j < tableDatas.size(); j++) {
						tableDatas.get(j).setSelected(true);
						for (int i = 0; i < tables.size(); i++) {
							DbTableData t = tables.get(i);
							t.setSelected(false);
							if (t.getName().equals(tableDatas.get(j).getName())) {
								tables.remove(i);
							}
						}
					}

				} catch (DbException e) {

				}
			} else if (!MyApplication.getSharedPreferences("selalllabel")
					.equals("") && laString.equals(currentlable)) {// 如果有选择了这个标签
				List<DbTableData> draft = JSON
						.parseArray(
								MyApplication
										.getSharedPreferences("selalllabel"),
								DbTableData.class);
				for (int i = 0; i < draft.size(); i++) {
					DbTableData t = draft.get(i);
					if (t.isSelected()) {
						tableDatas.add(t);
					} else {
						tables.add(t);
					}
				}
			} else {
				try {
					tables = MyApplication
							.getDbUtilsInstance()
							.findAll(
									Selector.from(DbTableData.class)
											.where("selected", "=", false)
											.orderBy("_id"));
					tableDatas = MyApplication
							.getDbUtilsInstance()
							.findAll(
									Selector.from(DbTableData.class)
											.where("selected", "=", true)
											.orderBy("_id"));
				} catch (DbException e) {

				}
			}
		} else if (from == 4) { // 第四种方式跳过来
			// The label is whatever is stored, and change_style and back_text stay visible. A
			// label other than the three known ones keeps the layout's default background and
			// icon. Lists always come from the local database here, with no default keywords and
			// no draft.
			close.setVisibility(View.INVISIBLE);
			if (laString.equals("普通")) {
				view.setBackgroundColor(Color.parseColor("#45bb19"));
				usr_icon.setImageResource(R.drawable.normal_teen_img_s);
			} else if (laString.equals("文艺")) {
				view.setBackgroundColor(Color.parseColor("#00acee"));
				usr_icon.setImageResource(R.drawable.art_teen_img_s);
			} else if (laString.equals("内涵")) {
				view.setBackgroundColor(Color.parseColor("#ff79ad"));
				usr_icon.setImageResource(R.drawable.sexy_teen_img_s);
			}
			currentlable = laString;
			text.setText(laString + "青年");
			try {
				tables = MyApplication
						.getDbUtilsInstance()
						.findAll(
								Selector.from(DbTableData.class)
										.where("selected", "=", false)
										.orderBy("_id"));
				tableDatas = MyApplication
						.getDbUtilsInstance()
						.findAll(
								Selector.from(DbTableData.class)
										.where("selected", "=", true)
										.orderBy("_id"));
			} catch (DbException e) {

			}
		}
		// Adapters are built only after every branch above has finished reassigning the lists, so
		// each adapter receives the final list objects that onItemClick mutates.
		defLableAdapter = new DefLableAdapter(this, tableDatas, true);
		def_lable.setAdapter(defLableAdapter);

		allLableAdapter = new DefLableAdapter(this, tables, false);
		all_lable.setAdapter(allLableAdapter);

		def_lable.setOnItemClickListener(this);
		all_lable.setOnItemClickListener(this);
	}

	@OnClick({ R.id.back_text, R.id.change_style, R.id.enter_lable, R.id.close })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.back_text:// 从第四种方式跳转过来的标签选择
			clear();
			overridePendingTransition(R.anim.activity_up,
					R.anim.activity_up_close);
			break;

		case R.id.change_style: // 保存当前选择后跳到引导页切换样式
			saveLabel();
			Intent i3 = new Intent(this, GuideActivity.class);
			Bundle argument = new Bundle();
			argument.putInt("from", 2);
			i3.putExtra("Bundle", argument);
			startActivity(i3);
			break;
		case R.id.enter_lable:
			setLabel();
			break;
		case R.id.close:
			clear();
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		default:
			break;
		}
	}

	/**
	 * Empties the "selalllabel" draft so the next opening does not restore it, then finishes.
	 */
	private void clear() {
		MyApplication.setKey("selalllabel", "");
		finish();
	}

	/**
	 * A draft is stored only when no label is stored or the stored label equals currentlable, the
	 * same case in which onCreate restores it. For example, with "普通" stored and from 2 showing
	 * "文艺", nothing is saved.
	 */
	private void saveLabel() {
		String laString = MyApplication.getSharedPreferences("people");

		if (laString.equals("") || laString.equals(currentlable)) {
			List<DbTableData> draft = new ArrayList<DbTableData>();
			draft.addAll(tableDatas);
			draft.addAll(tables);
			// Selected entries come first, then unselected ones; each entry carries its own
			// selected flag, which the restore step splits on.
			MyApplication.setKey("selalllabel", JSON.toJSONString(draft));
		}
	}

	private void setLabel() {
		DeviceChangeLabelReq req = new DeviceChangeLabelReq();
		// For any from other than 1 to 4, no label is set on the request.
		switch (from) {
		case 1:
			req.setLabel("普通");
			break;
		case 2:
			req.setLabel("文艺");
			break;
		case 3:
			req.setLabel("内涵");
			break;
		case 4:
			req.setLabel(MyApplication.getSharedPreferences("people"));
			break;
		default:
			break;
		}
		req.setKylDsn(MyApplication.getSharedPreferences("kylDsn"));
		// Keyword ids are sent as strings, e.g. ids 3 and 7 give ["3", "7"].
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < tableDatas.size(); i++) {
			list.add(tableDatas.get(i).getId() + "");
		}
		req.setKeywords(list);

		String url;
		// The draft is cleared before the request, whatever its outcome.
		MyApplication.setKey("selalllabel", "");

		// A nonzero stored kylUid sends the uid to the user endpoint; otherwise the device
		// endpoint is used.
		if (MyApplication.getSharedPreferenceslong("kylUid") != 0) {
			req.setKylUid(MyApplication.getSharedPreferenceslong("kylUid"));
			url = "http://3api.labels.example/api/terminal/set_user_keyword";
		} else {
			url = "http://3api.labels.example/api/terminal/set_device_keyword";
		}

		try {
			Utils.SetLabel(req, this, labelHandler, url);
		} catch (Exception e) {
			labelHandler.sendEmptyMessage(2);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
		if (from != 4) {
			saveLabel();
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		} else {
			clear();
			overridePendingTransition(R.anim.activity_up,
					R.anim.activity_up_close);
		}

		super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SelLabelActivity");
		MobclickAgent.onResume(SelLabelActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SelLabelActivity");
		MobclickAgent.onPause(SelLabelActivity.this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DbTableData dbTableData;
		switch (parent.getId()) {
		case R.id.def_lable:
			dbTableData = tableDatas.get(position);
			dbTableData.setSelected(false);// 标签不选择
			tableDatas.remove(position);
			tables.add(dbTableData);
			// The receiving adapter's isAnimation flag is set for the entry it is about to show.
			allLableAdapter.isAnimation = true;
			break;

		case R.id.all_lable:
			DbTableData dbTa = tables.get(position);
			dbTa.setSelected(true);// 标签选择
			tables.remove(position);
			tableDatas.add(dbTa);
			defLableAdapter.isAnimation = true;
			break;

		default:
			break;
		}
		// The lists have already changed, but the grids redraw only when this animation ends. The
		// tapped cell must contain a TextView with id lable_name.
		centerScaleAnimation((TextView) view.findViewById(R.id.lable_name));
	}

	/**
	 * Shrinks the view from full size to zero about its centre over 200 ms.
	 */
	public void centerScaleAnimation(View v) {
		Animation centerScaleAnimationout = new ScaleAnimation(1, 0, 1, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		centerScaleAnimationout.setDuration(200);// 设置动画持续时间
		centerScaleAnimationout
				.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Both adapters are notified because every tap changes both lists.
						allLableAdapter.notifyDataSetChanged();
						defLableAdapter.notifyDataSetChanged();
					}
				});
		v.startAnimation(centerScaleAnimationout);
	}
}
