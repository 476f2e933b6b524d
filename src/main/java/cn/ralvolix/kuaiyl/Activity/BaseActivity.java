/*
 * Adds one reusable loading dialog on top of the activity registration done by CancelBaseActivity.
 * Subclasses call showProgressDialog before slow work and dismissProgressDialog when it ends, and
 * onDestroy closes any dialog still open.
 */
package cn.ralvolix.kuaiyl.Activity;

import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import cn.ralvolix.kuaiyl.R;

/**
 * @name BaseActivity
 * @description 界面基类：在 CancelBaseActivity 的登记之外，提供加载对话框
 */
public class BaseActivity extends CancelBaseActivity {
	private Dialog progressDialog;

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy so its window is not left attached to a
		// destroyed activity.
		dismissProgressDialog();
		super.onDestroy();
	}

	public void showProgressDialog() {
		showProgressDialog("请稍候");
	}

	public void showProgressDialog(String msg) {
		// Showing a dialog on a finishing activity can fail, so the call is skipped and nothing is
		// shown.
		if (isFinishing()) {
			return;
		}
		// The dialog is created once and reused; later calls only change the text and show it
		// again.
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
