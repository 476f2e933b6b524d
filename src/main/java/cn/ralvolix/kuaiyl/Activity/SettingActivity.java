/*
 * Settings screen that shows the app version and stored preferences and acts on the user's
 * changes. onCreate binds the layout's views, shows the version and calls initView. initView sets
 * the two toggles from stored flags, hides logout unless the user is logged in, and then attaches
 * listeners that save each change and act on it. The click handler covers leaving the screen,
 * opening an external page, clearing the cache, feedback, the update check and logout. isClear is
 * shared between initView and the click handler so that the cache is cleared at most once while
 * the screen is open.
 */
package cn.ralvolix.kuaiyl.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvolix.kuaiyl.MyApplication;
import cn.ralvolix.kuaiyl.R;
import cn.ralvolix.kuaiyl.constant.MyConstant;
import cn.ralvolix.kuaiyl.services.AServices;
import cn.ralvolix.kuaiyl.utils.Utils;
import cn.ralvolix.kuaiyl.utils.VersionUpdates;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class SettingActivity extends BaseActivity{
	@ViewInject(R.id.back) private ImageView back;
	@ViewInject(R.id.clear) private RelativeLayout clear;
	@ViewInject(R.id.fk) private RelativeLayout fk;
	@ViewInject(R.id.version) private RelativeLayout version;
	@ViewInject(R.id.tz_Toggle) private CheckBox tz_Toggle;
	@ViewInject(R.id.off_Toggle) private CheckBox off_Toggle;
	@ViewInject(R.id.clear_arrow) private TextView clear_arrow;
	@ViewInject(R.id.usertype) private TextView usertype;
	@ViewInject(R.id.usertype1) private TextView usertype1;
	@ViewInject(R.id.clear_img) private ImageView clear_img;
	@ViewInject(R.id.off) private RelativeLayout off;
	@ViewInject(R.id.versionname) private TextView versionname;
	@ViewInject(R.id.logout) private RelativeLayout logout;
	/**
	 * Becomes true once the cache directory is found empty or has been cleared; after that,
	 * clicking the clear row does nothing.
	 */
	private boolean isClear = false;
	private String currentVer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// Fills the @ViewInject fields and binds the @OnClick handler; every view field is null
		// until this has run, so it must come before setText and initView.
		ViewUtils.inject(this);
		currentVer = Utils.getVerName(this);
		versionname.setText(currentVer);
		initView();
	}
	private void initView() {
		clear_arrow.setVisibility(View.GONE);
		// When Utils.IsFolderNull reports the cache directory as empty, the empty trash icon is
		// shown and clearing is turned off from the start.
		if(Utils.IsFolderNull(new File(MyConstant.CACHE_DIR))) {
			clear_img.setImageResource(R.drawable.trash_icon_empty);
			isClear = true;
		}
		if (MyApplication.getSharedPreferencesboolean("open_notification")) {
			tz_Toggle.setChecked(true);
		} else {
			tz_Toggle.setChecked(false);
		}
		if (MyApplication.getSharedPreferencesboolean("open_offline")) {
			off_Toggle.setChecked(true);
		} else {
			off_Toggle.setChecked(false);
		}
		if(!MyApplication.getSharedPreferences("islog").equals("true"))
		{
			logout.setVisibility(View.GONE);
		}
		// Listeners are attached only after setChecked has restored the stored state, so restoring
		// does not itself register or unregister push or start the service.
		tz_Toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				MyApplication.setKey("open_notification", isChecked);
				if (isChecked) {
					XGPushManager.registerPush(SettingActivity.this.getApplicationContext());
				} else {
					XGPushManager.unregisterPush(SettingActivity.this.getApplicationContext());
				}
			}
		});
		off_Toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Skips the work when the new state already matches the stored flag, so the
				// service is not started again for a state it already has.
				if(isChecked!=MyApplication.getSharedPreferencesboolean("open_offline"))
				{
					MyApplication.setKey("open_offline", isChecked);
					if (isChecked) {
						// The service learns the choice from the intent action: "wifi" when the
						// toggle is turned on, "nowifi" when it is turned off.
						Intent i = new Intent(SettingActivity.this,AServices.class);		
						i.setAction("wifi");
						SettingActivity.this.startService(i);
					} else {
						Intent i = new Intent(SettingActivity.this,AServices.class);		
						i.setAction("nowifi");
						SettingActivity.this.startService(i);
					}
				}
			}
		});		
	}
	@OnClick( { R.id.back, R.id.usertype1, R.id.clear,R.id.fk,R.id.version,R.id.logout})
	public void click(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.usertype1:
			Uri uri = Uri.parse("http://portal.example");
			Intent urlintent = new Intent(Intent.ACTION_VIEW,uri);
			startActivity(urlintent);
			break;
		case R.id.clear:
			// Deletion runs synchronously on the UI thread, so the two toasts are queued one after
			// the other, after the files are gone.
			if(!isClear) {
				Toast.makeText(this, "正在清除缓存...", Toast.LENGTH_SHORT).show();
				// Passing false deletes everything under the cache directory but keeps the
				// directory itself.
				deleteFolderFile(MyConstant.CACHE_DIR, false);
				Toast.makeText(this, "成功清除缓存！", Toast.LENGTH_SHORT).show();
				clear_img.setImageResource(R.drawable.trash_icon_empty);
				isClear = true;
			}
			break;
		case R.id.fk:
			Intent intent = new Intent();
			intent.setClass(this, FeedbackActivity.class);
			intent.putExtra("state", 2);
			startActivity(intent);
			break;
		case R.id.version:
			VersionUpdates.getInstance().updateVersion(this,currentVer);		
			break;
		case R.id.logout:
			logOut();
			break;
		}
	}
	/**
	 * Setting "islog" to an empty string means it no longer equals "true", so the next settings
	 * screen hides the logout row. finish only schedules closing, so the welcome screen is still
	 * started afterwards.
	 */
	private void logOut() {
		MyApplication.setKey("islog","");
		MyApplication.setKey("userinfo","");
		MyApplication.setKey("kylUid","");
		finish();
		Intent i = new Intent(this,WelcomeActivity.class);
		startActivity(i);
	}
	/**
	 * Walks the tree depth first: children are deleted before their parent is checked. Example:
	 * directory A holds file f and empty directory B. f is deleted, B has no children and is
	 * deleted, and A is kept because deleteThisPath is false. A directory that still has an entry
	 * left is not deleted. Each call has its own try, so an exception ends only that entry's call
	 * and the parent moves on to its next child.
	 */
	public void deleteFolderFile(String filePath, boolean deleteThisPath) {
		if (!TextUtils.isEmpty(filePath)) {
			try {
				File file = new File(filePath);
				if (file.isDirectory()) {// 如果下面还有文件
					File[] files = file.listFiles();
					for (int i = 0; i < files.length; i++) {
						deleteFolderFile(files[i].getAbsolutePath(), true);
					}
				}
				if (deleteThisPath) {
					if (!file.isDirectory()) {// 如果是文件，删除
						file.delete();
					} else {// 目录
						if (file.listFiles().length == 0) {// 目录下没有文件或者目录，删除
							file.delete();
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Each analytics page start and resume here is paired with the page end and pause in onPause.
	 */
	public void onResume() {
		super.onResume();
        MobclickAgent.onPageStart("SettingActivity"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SettingActivity"); 
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
