/*
 * Registers every activity with ManageActivity in onCreate and removes it in onDestroy, so the
 * manager holds the activities created and not yet destroyed.
 */
package cn.ralvolix.kuaiyl.Activity;

import android.app.Activity;
import android.os.Bundle;

import cn.ralvolix.kuaiyl.utils.ManageActivity;

/**
 * @name CancelBaseActivity
 * @description 不带加载对话框的界面基类，同样登记到 ManageActivity
 */
public class CancelBaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ManageActivity.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		ManageActivity.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
