/*
 * Static helpers shared across the app: date strings in the China locale, screen-unit and bitmap
 * work, network type, JSON request bodies and signatures for the xUtils HTTP client, version
 * comparison, read-state lookups in the app database, HTML stripping, soft-keyboard control and
 * file copying. The methods keep no state of their own except the shared timestamp formatter.
 * Database and HTTP calls go through the instances MyApplication hands out. SetLabel ties several
 * of them together: it builds a signed BaseRequest, turns it into a JSON body with
 * getRequestParams, posts it and reports the outcome to a Handler.
 */
package cn.ralvolix.kuaiyl.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;

import cn.ralvolix.kuaiyl.Activity.MainActivity;
import cn.ralvolix.kuaiyl.MyApplication;
import cn.ralvolix.kuaiyl.model.db.DbInfomationData;
import cn.ralvolix.kuaiyl.model.db.DbMainRead;
import cn.ralvolix.kuaiyl.model.normal.BaseRequest;
import cn.ralvolix.kuaiyl.model.normal.BaseResponse;
import cn.ralvolix.kuaiyl.model.normal.DeviceChangeLabelReq;
import cn.ralvolix.kuaiyl.services.AServices;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;

/**
 * @name Utils
 * @description 公共工具方法
 */
public class Utils {
	/**
	 * Shared formatter for full timestamps, used by getCurrenttime; the day-only methods build a
	 * fresh formatter on each call instead.
	 */
	public static DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	public static String getCurrenttime() {
		return format.format(new Date());
	}

	public static String getCurrenttimeDay() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}

	public static String getLasttimeDay() {
		Calendar c = Calendar.getInstance();
		// Calendar.add rolls the month and year as needed, so on the first of March this gives the
		// last day of February.
		c.add(Calendar.DAY_OF_MONTH, -1);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
	}

	// 早上 8 点以前当天内容还少，从前一天零点开始取
	public static boolean isclear() {
		// True from 08:00 to 23:59 device local time, false from midnight to 07:59.
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 8;
	}

	public static boolean emailCheck(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	public static int dip2px(Context context, float dp) {
		// Multiplying by the screen density and adding 0.5 before truncating rounds to the nearest
		// pixel: 3 dp at density 1.5 is 4.5 + 0.5, giving 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static DisplayMetrics getMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	// 网页加载进度条：已加载部分为红色
	public static Bitmap getLoad(int progress, int max, int width, Context context) {
		// The bitmap is the given width and 3 dp tall, each clamped to at least 1 px because
		// createBitmap rejects zero sizes. The rectangle ends at width × progress / max, so
		// progress 30 of 100 on a 720 px bar fills 216 px and leaves the rest transparent.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, dip2px(context, 3)), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColor(0xFFF44336);
		new Canvas(bitmap).drawRect(0, 0, (float) width * progress / max, bitmap.getHeight(), paint);
		return bitmap;
	}

	public static String getNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service, no active network, or a network that is not yet
		// connected all count as none; any connected type other than Wi-Fi is reported as mobile.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	// 请求体为 JSON，UTF-8 编码
	public static RequestParams getRequestParams(Object request) throws Exception {
		// Building the entity can throw, and callers must pass that on; SetLabel does so through
		// its own throws clause.
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json");
		params.setBodyEntity(new StringEntity(JSON.toJSONString(request), "utf-8"));
		return params;
	}

	public static String getSign(long id) {
		// The signature is the MD5 of the decimal id followed by the literal android, so id 1700
		// signs the string 1700android.
		return MD5Util.md5(id + "android");
	}

	public static String getUrlName(String url) {
		return AServices.getUrlName(url);
	}

	public static String getVerName(Context context) {
		try {
			// An unknown package name yields an empty string rather than an exception.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	// 按点分隔逐段比较数字，服务器版本更大时为新版本
	public static boolean isNewVersion(String newVer, String curVer) {
		// Segments missing on either side count as 0, so 1.2 and 1.2.0 are equal and return false.
		// Segments compare as numbers, so 1.10 beats 1.9 (10 > 9 at the second segment). A segment
		// that is not a whole number makes Integer.parseInt throw NumberFormatException.
		String[] n = newVer.split("\\.");
		String[] c = curVer.split("\\.");
		for (int i = 0; i < Math.max(n.length, c.length); i++) {
			int a = i < n.length ? Integer.parseInt(n[i].trim()) : 0;
			int b = i < c.length ? Integer.parseInt(c[i].trim()) : 0;
			if (a != b) {
				return a > b;
			}
		}
		return false;
	}

	public static boolean isRead(int id) {
		try {
			// A DbMainRead row with this id marks the item as read; a database error is reported
			// as unread.
			return MyApplication.getDbUtilsInstance().findById(DbMainRead.class, id) != null;
		} catch (DbException e) {
			return false;
		}
	}

	public static boolean isHaveNotifi(String newsId) {
		try {
			// Same lookup against DbInfomationData, keyed by the news id string, with errors read
			// as not present.
			return MyApplication.getDbUtilsInstance().findById(DbInfomationData.class, newsId) != null;
		} catch (DbException e) {
			return false;
		}
	}

	public static boolean IsFolderNull(File folder) {
		// File.list returns null when the path is missing or is not a directory, so those cases
		// also count as empty.
		String[] files = folder.list();
		return files == null || files.length == 0;
	}

	public static double roundDouble(double value, int scale) {
		// new BigDecimal(double) keeps the exact binary value, so half-up rounding acts on that
		// value: 2.675 is stored slightly below 2.675 and rounds to 2.67 at scale 2.
		return new BigDecimal(value).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public static SpannableStringBuilder setTextColor(String text, int color) {
		// Null text becomes an empty builder. The span covers the whole text, and
		// EXCLUSIVE_EXCLUSIVE leaves characters appended later uncoloured.
		SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
		builder.setSpan(new ForegroundColorSpan(color), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}

	// 超过 4096 像素的长图缩小到能显示的大小
	public static Bitmap zoomin(Bitmap bitmap) {
		// The scale maps the longer side to 4096 px, so a 1000 × 8192 image gets 0.5 and becomes
		// 500 × 4096. Images already within the limit are returned as the same object, and each
		// side of a scaled image is kept at least 1 px.
		float scale = 4096f / Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (scale >= 1) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true);
	}

	// 段子正文：换行标签变为换行，其余标签去掉
	public static String getdzContent(String content) {
		if (content == null) {
			return "";
		}
		// Line breaks go in before the tag filter runs, otherwise the filter would remove br and
		// closing p tags with nothing left in their place. (?i) makes <BR/> and </P> match too,
		// and &nbsp; is replaced only after the tags are gone.
		return htmlTagFilter(content.replaceAll("(?i)<br\\s*/?>|</p>", "\n")).replace("&nbsp;", " ");
	}

	public static String htmlTagFilter(String content) {
		// Removes everything from a < to the next >, leaving text and entities as they are; null
		// gives an empty string.
		return content == null ? "" : content.replaceAll("<[^>]*>", "");
	}

	public static void CloseInput(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static void OpenInput(Context context, EditText editText) {
		// Focus is requested first because showSoftInput acts only on the view that has input
		// focus.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	// 从推送等入口返回时：主界面不在就打开主界面，并关闭当前界面
	public static void OpenApp(Context context) {
		// A new MainActivity starts only when ManageActivity reports none. NEW_TASK is added
		// because the context may not be an Activity.
		if (ManageActivity.getInstance().getActivity(MainActivity.class) == null) {
			Intent intent = new Intent(context, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		// A non-Activity context is left as it is; an Activity finishes whether or not
		// MainActivity was just started.
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	// 设置标签：成功发 1，失败发 2
	public static void SetLabel(DeviceChangeLabelReq req, Context context, final Handler handler, String url)
			throws Exception {
		BaseRequest<DeviceChangeLabelReq> request = new BaseRequest<DeviceChangeLabelReq>();
		// The same millisecond value goes into the request id and into the signature.
		long id = System.currentTimeMillis();
		request.setId(id);
		request.setCaller("android");
		request.setSign(getSign(id));
		request.setData(req);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, url, getRequestParams(request),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Success needs status 200, a non-null body and a BaseResponse whose
						// result is true; anything else, such as a 204, sends 2.
						boolean ok = responseInfo.statusCode == 200 && responseInfo.result != null
								&& JSON.parseObject(responseInfo.result, BaseResponse.class).getResult();
						handler.sendEmptyMessage(ok ? 1 : 2);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Network and HTTP errors report 2, the same as a refused change.
						handler.sendEmptyMessage(2);
					}
				});
	}

	// 点击网页中的图片时交给 clickListener.clickImage
	public static void addImageClickListner(WebView webView) {
		// The script binds handlers only to images already in the loaded page, so it has to run
		// after the page has finished loading; images added later get none. It calls
		// window.clickListener, which exists only if a JavaScript interface was registered under
		// that name.
		webView.loadUrl("javascript:(function(){var objs=document.getElementsByTagName('img');"
				+ "for(var i=0;i<objs.length;i++){objs[i].onclick=function(){"
				+ "window.clickListener.clickImage(this.src);};}})()");
	}

	public static boolean copyFile(String from, String to) {
		File target = new File(to);
		// Parent directories of the target are created first. The loop copies until the end of the
		// stream, and any IO error, including a missing source, returns false. try-with-resources
		// closes both streams either way.
		target.getParentFile().mkdirs();
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(target)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static void saveImgFile(Bitmap bitmap, String dir, String fileName) throws IOException {
		File folder = new File(dir);
		folder.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(folder, fileName))) {
			// Always written as JPEG at quality 100, whatever fileName's extension. The directory
			// is created if needed, and IO errors propagate to the caller.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
	}
}
