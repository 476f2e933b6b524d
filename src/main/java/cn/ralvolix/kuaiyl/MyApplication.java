/*
 * Sets up process-wide state and offers static helpers for the rest of the app. onCreate stores
 * the context and default preferences in static fields, creates the image cache directory,
 * configures the image loader and registers two share handlers. Every static helper reads those
 * fields afterwards, so none may run before onCreate. The helpers wrap typed preference reads and
 * writes, hand out shared database and HTTP objects from a lazy holder, build a user agent, read
 * the channel meta-data, and start or stop a background service by its action name.
 */
package cn.ralvolix.kuaiyl;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import cn.ralvolix.kuaiyl.Activity.WelcomeActivity;
import cn.ralvolix.kuaiyl.constant.MyConstant;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MyApplication extends Application implements
		Thread.UncaughtExceptionHandler {

	private static Context mcontext;
	public static SharedPreferences mpres;
	/**
	 * Cache for getChannel; it stays null until a package lookup succeeds.
	 */
	static ApplicationInfo appInfo = null;

	@Override
	public void onCreate() {
		// This must be set first, because the static helpers and SingletonHolder read mcontext.
		mcontext = MyApplication.this;
		mpres = PreferenceManager.getDefaultSharedPreferences(this);

		// The directory must exist before UnlimitedDiscCache is built on it below; mkdirs also
		// creates missing parents, and its result is not checked.
		File cacheDir = new File(MyConstant.CACHE_DIR);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		// 创建默认的ImageLoader配置参数
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		// LIFO processing loads the most recently requested image first, and
		// denyCacheImageMultipleSizesInMemory keeps only one decoded size per image in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).denyCacheImageMultipleSizesInMemory()
				.defaultDisplayImageOptions(options)
				.diskCache(new UnlimitedDiscCache(cacheDir))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.threadPriority(3).writeDebugLogs()
				.build();
		// 初始化ImageLoader

		ImageLoader.getInstance().init(config);
		UMWXHandler wxHandler = new UMWXHandler(mcontext, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
		wxHandler.addToSocialSDK();

		// 添加微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(mcontext, "YOUR_WX_APP_ID",
				"YOUR_WX_APP_SECRET");
		// setToCircle(true) points this second handler at the circle of friends, so the social SDK
		// gets one handler for chats and one for the circle.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		super.onCreate();
	}

	public static MyApplication getMyApplicationInstance() {
		return SingletonHolder.getMyApplicationInstance();
	}

	public static DbUtils getDbUtilsInstance() {
		return SingletonHolder.getDbInstance();
	}

	public static HttpUtils getHttpUtilsInstance() {
		return SingletonHolder.getHttpUtilsInstance();
	}

	/**
	 * The holder's fields are built the first time any of its getters runs, so DbUtils.create sees
	 * a set mcontext only if onCreate has already run; the objects are then shared by the whole
	 * process.
	 */
	private static final class SingletonHolder {
		private static final DbUtils dbInstance = DbUtils.create(mcontext,
				"fisher.db");
		private static final HttpUtils httpUtilsInstance = new HttpUtils(30000);
		private static final MyApplication instance = new MyApplication();

		public static final MyApplication getMyApplicationInstance() {
			return instance;
		}

		public static final HttpUtils getHttpUtilsInstance() {
			// The request pool is set to five threads on every call before the shared client is
			// returned; the 30000 above is its connection timeout in milliseconds.
			httpUtilsInstance.configRequestThreadPoolSize(5);
			return httpUtilsInstance;
		}

		public static final DbUtils getDbInstance() {
			return dbInstance;
		}
	}

	public static void setKey(String key, String value) {
		// commit writes synchronously on the calling thread, and its success flag is ignored;
		// every typed setKey overload follows this pattern.
		SharedPreferences.Editor editor = mpres.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static String getSharedPreferences(String key) {
		String value = "";
		// A key stored with another type makes getString throw ClassCastException; the catch turns
		// that, and any other failure, into the empty-string default.
		try {
			value = mpres.getString(key, "");
		} catch (Exception e) {
		}
		return value;
	}

	public static void setKey(String key, int value) {
		SharedPreferences.Editor editor = mpres.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static int getSharedPreferencesInt(String key) {
		int value = 0;
		try {
			value = mpres.getInt(key, 0);
		} catch (Exception e) {
		}
		return value;
	}

	public static void setKey(String key, long value) {
		SharedPreferences.Editor editor = mpres.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static long getSharedPreferenceslong(String key) {
		long value = 0;
		try {
			value = mpres.getLong(key, 0);
		} catch (Exception e) {
		}
		return value;
	}

	public static void setKey(String key, boolean value) {
		SharedPreferences.Editor editor = mpres.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static boolean getSharedPreferencesboolean(String key) {
		// Unlike the other getters, a missing or unreadable boolean reads as true.
		boolean value = true;
		try {
			value = mpres.getBoolean(key, true);
		} catch (Exception e) {
		}
		return value;
	}

	public static Map<String, String> getUserAgent() {
		Map<String, String> usermap = new HashMap<String, String>();
		// For example, with release 9 this gives "Mozilla/5.0 (Android 9; BRAND/MODEL; kyl)",
		// using the device's brand and model.
		usermap.put("User-Agent", "Mozilla/5.0 (Android " + Build.VERSION.RELEASE + "; " + Build.BRAND + "/" + Build.MODEL + "; kyl)");
		return usermap;
	}

	public static String getChannel() {
		if (appInfo == null) {
			try {
				appInfo = mcontext.getPackageManager().getApplicationInfo(
						mcontext.getPackageName(),
						PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {

			}
		}
		// If the lookup failed, "other" is returned and the lookup is tried again on the next
		// call.
		return appInfo != null ? appInfo.metaData.getString("UMENG_CHANNEL") : "other";
	}
	/*
	 * 启动服务
	 */

	public static void StartService() {
		// The start request runs on a new thread so the caller does not wait for it; setPackage
		// limits the action intent to this app's own package.
		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Intent mServicesIntent1 = new Intent(
						"cn.ralvolix.kuaiyl.services.AServices").setPackage(mcontext.getPackageName());
				mcontext.startService(mServicesIntent1);
			}
		});
		mThread.start();
	}

	public static void stopServices() {
		Intent mServicesIntent1 = new Intent(
				"cn.ralvolix.kuaiyl.services.AServices").setPackage(mcontext.getPackageName());
		// Stops the service on the calling thread, matching it by the same action and package that
		// StartService uses.
		mcontext.stopService(mServicesIntent1);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		System.exit(0);

		Intent intent = new Intent(this, WelcomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

}
