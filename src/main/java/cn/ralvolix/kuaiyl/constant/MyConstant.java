/*
 * Holds shared paths and static helpers: storage directories built when the class loads, a shared
 * social service, a comment-count hook, and the rating and notification helpers. setCommentView
 * stores a detail object and its count view so that a later setComment call, made after a comment
 * is posted, raises both.
 */
package cn.ralvolix.kuaiyl.constant;

import android.os.Environment;
import android.widget.TextView;

import cn.ralvolix.kuaiyl.MyApplication;
import cn.ralvolix.kuaiyl.model.db.DeviceContentDetailResp;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * @name MyConstant
 * @description 常量：文件目录、登录服务，以及评论数的回写
 */
public class MyConstant {
	// 应用自己的外部存储目录
	private static final String ROOT = Environment.getExternalStorageDirectory().getPath()
			+ "/Android/data/cn.ralvolix.kuaiyl/files/kyl/";
	// 每个目录都以分隔符结尾，直接拼接文件名
	public static final String CACHE_DIR = ROOT + "cache/";
	public static final String GIF_DIR = ROOT + "gif/";
	public static final String HTML_DIR = ROOT + "html/";
	public static final String CSS_DIR = ROOT + "css/";
	public static final String OFFLINE_DIR = ROOT + "offline/";
	// 新版本安装包由系统下载到公共下载目录
	public static final String APKPATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
			.getPath() + "/kyl/installapk/";
	// 保存到相册的图片
	public static final String IMAGE_DIR = Environment.getExternalStorageDirectory().getPath() + "/kylimg/";

	/**
	 * One social service instance for the whole app, created when the class loads.
	 */
	public static UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");

	// 打开评论页的内容和它的评论数控件，发表评论后评论数加一
	private static DeviceContentDetailResp commentData;
	private static TextView commentView;

	public static void setCommentView(DeviceContentDetailResp data, TextView view) {
		commentData = data;
		commentView = view;
	}

	/**
	 * Does nothing until setCommentView has stored both values. Each call adds one, so a count of
	 * 5 shows 6.
	 */
	public static void setComment() {
		if (commentData != null && commentView != null) {
			commentData.setComments(commentData.getComments() + 1);
			commentView.setText(commentData.getComments() + "");
		}
	}

	// 是否已评分，与反馈页写入的 isscore 相同
	public static void setIspf(boolean ispf) {
		// Stored as the string "true" or "false". MainActivity shows the rating card while this is
		// not "true".
		MyApplication.setKey("isscore", String.valueOf(ispf));
	}

	public static void setPftime(long time) {
		MyApplication.setKey("pftime", time);
	}

	public static String getNotificationUrl(String newsSn, String kylDsn) {
		// Built by plain concatenation: newsSn becomes the last path segment and kylDsn the query
		// value.
		return "http://3web.app.example/notification/" + newsSn + "?kylDsn=" + kylDsn;
	}
}
