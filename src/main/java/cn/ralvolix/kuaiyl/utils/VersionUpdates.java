/*
 * Checks the server for a newer app version, asks the user whether to update, and then downloads
 * and installs the package through the system download manager. updateVersion stores the context,
 * registers a download-complete receiver, deletes the old package file and posts a version
 * request. The response callback fills apkUrl, desc, newVer and newtime, then sends message 1 (up
 * to date or failed) or message 2 (newer version) to the handler. Message 2 shows a confirmation
 * dialog whose update button calls showProgressBar to enqueue the download. The receiver matches
 * the finished download id, and haveDownLoad then unregisters it and starts the installer; one
 * shared instance and a static context carry this state between calls.
 */
package cn.ralvolix.kuaiyl.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.ralvolix.kuaiyl.Activity.SettingActivity;
import cn.ralvolix.kuaiyl.MyApplication;
import cn.ralvolix.kuaiyl.constant.MyConstant;
import cn.ralvolix.kuaiyl.model.normal.BaseResponse;
import cn.ralvolix.kuaiyl.model.normal.VersionReq;
import cn.ralvolix.kuaiyl.model.normal.VersionResp;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class VersionUpdates {
	
	/**
	 * Handles the version check result: only a 200 status with a non-null body is parsed, and any
	 * other status or a null body sends no message, so the user sees nothing.
	 */
	private RequestCallBack<String> callBack = new RequestCallBack<String>(){

		@Override
		public void onStart() {
			
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if(responseInfo.statusCode ==200 ){
				String result = responseInfo.result ;
				if(result != null ){
					BaseResponse baseResponse = JSON.parseObject (responseInfo.result, BaseResponse.class);
					// The envelope's data field is itself JSON and is parsed a second time into
					// VersionResp; its fields are kept on the instance because the handler's
					// dialog reads them later.
					if(baseResponse.getResult()){
						VersionResp resp = JSON.parseObject(baseResponse.getData(), VersionResp.class);
						apkUrl = resp.getUpgradeUrl() ;
						desc = resp.getDescription();
						newVer = resp.getVersion() ;
						newtime = resp.getCreateTime();
						//判断版本高低发消息
						
						boolean isNew = Utils.isNewVersion(newVer,currentVer);
						// A true result from Utils.isNewVersion routes to message 2, the update
						// dialog; false routes to message 1, the up-to-date notice.
						if(isNew)
						handler.sendEmptyMessage(2);
						else {
							handler.sendEmptyMessage(1);
						}
					}else {
						handler.sendEmptyMessage(1);
					}
				}
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// Network failures are reported the same way as being up to date, through message 1.
			handler.sendEmptyMessage(1);
		}
		
	};
	public static VersionUpdates instance = null ;
	
	/**
	 * Creates the shared instance on first use and returns the same one afterwards, so fields set
	 * by one check stay visible to the callbacks and the receiver.
	 */
	public static VersionUpdates getInstance(){
		if(instance == null  ){
			instance = new VersionUpdates();
		}
		return instance ;
	}
	private String apkUrl ;
	private String desc; 
	private String newVer ;
	private String currentVer ;
	private String newtime ;
	private static Context con = null ;
	private DownloadManager downloadManager;
	private CompleteReceiver fCompleteReceiver;
	/**
	 * Id returned by enqueue; the receiver ignores completion broadcasts for any other id.
	 */
	private long downloadId ;
	public void updateVersion(Context conn,String _currentVer){
		// 先注销上一次登记的接收器，免得接收器越积越多
		try {
			// On the first call con is still null, so the exception lands in the empty catch;
			// later calls remove the receiver registered by the previous call before a new one
			// replaces it.
			con.unregisterReceiver(fCompleteReceiver);
		} catch (Exception e) {
		}
		// The receiver, dialogs and installer all use whatever con holds when they run, so it is
		// replaced before anything else uses it.
		con = conn ;
		downloadManager = (DownloadManager) con.getSystemService(Context.DOWNLOAD_SERVICE);
		fCompleteReceiver = new CompleteReceiver();
		con.registerReceiver(fCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) ;
		File file = new File(MyConstant.APKPATH);
		if(!file.exists()){
			file.mkdirs() ;
		}
		
		// Deletes any package left from an earlier download before the new check starts.
		File file_apk = new File(MyConstant.APKPATH, "kyl.apk");
		if(file_apk.exists()){
			file_apk.delete() ;
		}
		
		currentVer = _currentVer ;
		VersionReq vrReq = new VersionReq() ;
		vrReq.setCaller("android") ;
		vrReq.setClient("ANDROID") ;
		vrReq.setKylDsn( MyApplication.getSharedPreferences("kylDsn"));
		// The uid is sent only when the stored value is non-zero.
		if(MyApplication.getSharedPreferenceslong("kylUid") != 0){
			vrReq.setKylUid( MyApplication.getSharedPreferenceslong("kylUid"));
		}
		try {
			
		// Any exception thrown while building or sending the request is swallowed, so no handler
		// message follows and the receiver stays registered.
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, 
				"https://api.example/api/version/client", 
				Utils.getRequestParams(vrReq), 
				callBack);
		} catch (Exception e) {
			
		}
	}
	/**
	 * Runs on the looper of the thread that created the instance; message 1 removes the receiver
	 * and shows the up-to-date toast, and message 2 builds the update dialog from the stored
	 * response fields.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				//是最新的
				try {
					con.unregisterReceiver(fCompleteReceiver);
					// The toast appears only when con is a SettingActivity; any other context
					// throws ClassCastException, which the catch swallows after the receiver has
					// already been unregistered.
					SettingActivity settingActivity = (SettingActivity)con ;
					if(settingActivity != null){
						Toast.makeText(con, "当前已经是最新版本了", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					
				}
				break;
			case 2:
				StringBuffer sb = new StringBuffer() ;
				sb.append("当前版本：").append(currentVer).append("\n") ;
				sb.append("发现新版本：").append(newVer).append("\n") ;
				// A description equal to "无" is treated like a missing one and left out of the
				// message.
				if(desc != null &&!desc.equals("无")){
					sb.append("更新内容:").append(desc).append("\n") ;
				}
				sb.append("更新时间:").append(newtime).append("\n") ;
				sb.append("是否更新") ;
				Dialog downdialog = new AlertDialog.Builder(con)
				.setTitle("版本更新")
				.setMessage(sb.toString())
				// 设置内容
				.setPositiveButton("更新",// 设置确定按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// On wifi the download starts at once; on any other network a
								// second dialog asks first, and its no button does nothing.
								if(Utils.getNetType(con).equals("wifi")){
									showProgressBar() ;
								}else{
									new AlertDialog.Builder(con).setMessage("您不在wifi环境下，是否继续下载！")
											.setPositiveButton("是",// 设置确定按钮
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															showProgressBar() ;
														}
													})
											.setNegativeButton("否",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
														}
													}).create().show();
								}
							}

						 })
				.setNegativeButton("暂不更新",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();// 创建
				// 显示对话框
				downdialog.show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Must run after a successful check, since apkUrl comes from the last response and
	 * downloadManager is set in updateVersion.
	 */
	protected void showProgressBar() {
		// 把要下载的文件加载到uri
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
		//设置在哪里保存下载的APK：公共下载目录下的 kyl/installapk/kyl.apk（系统只接受标准目录）
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
				"kyl/installapk/kyl.apk");
		// 在通知栏中显示
		request.setTitle("文件下载");
		request.setDescription("快渔乐");
		//设置可用的网络类型,WIFI还是手机网络
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
				| DownloadManager.Request.NETWORK_WIFI);
		// 通知栏中下载的进度显示
		request.setShowRunningNotification(true);
		// 设置是否在系统下载管理界面中显示
		request.setVisibleInDownloadsUi(true);
		// 设置下载的类型
		request.setMimeType("application/cn.trinea.download.file");
		// 开始下载
		downloadId= downloadManager.enqueue(request);
	}
	//下载完成
	class CompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Defaults to -1 when the extra is missing, so such broadcasts never match an enqueued
			// id.
			long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if(completeDownloadId == downloadId){
				haveDownLoad() ;
			}
		}
	}
	protected void haveDownLoad() {
			// Posted to the handler so the unregister and the installer start run on the handler's
			// thread rather than inside onReceive.
			handler.post(new Runnable() {
				@Override
				public void run() {
					con.unregisterReceiver(fCompleteReceiver);
					installNewApk();
				}
			});
		
	}
	protected void installNewApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens the package installer on kyl.apk under MyConstant.APKPATH, using a file URI with
		// the package-archive MIME type.
		intent.setDataAndType(Uri.fromFile(new File(MyConstant.APKPATH,
				"kyl.apk")), "application/vnd.android.package-archive");
		con.startActivity(intent);
	}
}
