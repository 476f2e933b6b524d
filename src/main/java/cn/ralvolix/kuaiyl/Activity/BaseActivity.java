package cn.ralvolix.kuaiyl.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import cn.ralvolix.kuaiyl.R;
import cn.ralvolix.kuaiyl.utils.ManageActivity;

/**
 * @name BaseActivity
 * @description 界面基类：登记到 ManageActivity，并提供加载对话框
 */
public class BaseActivity extends Activity {
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ManageActivity.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		dismissProgressDialog();
		ManageActivity.getInstance().removeActivity(this);
		super.onDestroy();
	}

	public void showProgressDialog() {
		showProgressDialog("请稍候");
	}

	public void showProgressDialog(String msg) {
		if (isFinishing()) {
			return;
		}
		if (progressDialog == null) {
			progressDialog = new Dialog(this);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setContentView(R.layout.custom_progress_dialog);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		((TextView) progressDialog.findViewById(R.id.text)).setText(msg);
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
