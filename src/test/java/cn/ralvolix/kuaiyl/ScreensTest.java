/*
 * Robolectric tests of the screens outside the feed: the notification list and the web page it
 * opens, the settings, the version check, and the feedback page. The settings tests cover cache
 * clearing and the push and offline switches. XGPushManager's static fields clickedResult and
 * registered are set or read by the tests, and the update download is checked at the
 * DownloadManager shadow. The http helper fetches the feedback page straight from its url, so its
 * real bodies can be handed to the page's bridge as the page's script would.
 */
package cn.ralvolix.kuaiyl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import cn.ralvolix.kuaiyl.Activity.FeedbackActivity;
import cn.ralvolix.kuaiyl.Activity.InfoActivity;
import cn.ralvolix.kuaiyl.Activity.SettingActivity;
import cn.ralvolix.kuaiyl.Activity.WebActivity;
import cn.ralvolix.kuaiyl.constant.MyConstant;
import cn.ralvolix.kuaiyl.model.db.DbInfomationData;

import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class ScreensTest extends AppTestBase {

	@Test
	public void notificationsAreListedNewestFirstAndOpenTheirPage() throws Exception {
		// The device key set here is the one expected in the notification url below.
		MyApplication.setKey("kylDsn", "dsn-info");
		InfoActivity info = open(InfoActivity.class, new Intent());
		ListView list = info.findViewById(R.id.comment_List);
		waitFor(() -> list.getChildCount() == 2);
		// The newest notification comes first. Tapping it opens WebActivity with the url built
		// from sn2 and the device key, and marks row n2 read in the local database.
		assertEquals("新功能：离线阅读", texts(list.getChildAt(0)).get(0));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent page = shadowOf(info).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(MyConstant.getNotificationUrl("sn2", "dsn-info"), page.getStringExtra("url"));
		assertTrue(MyApplication.getDbUtilsInstance().findById(DbInfomationData.class, "n2").isHasRead());
	}

	@Test
	public void aWebPageLoadsAndAPushedPageGoesBackToTheNotifications() {
		// State 2 loads the url from the extra as it is, under the notification detail title.
		WebActivity web = open(WebActivity.class, new Intent().putExtra("state", 2).putExtra("url", "http://3web.app.example/notification/sn1"));
		assertEquals("http://3web.app.example/notification/sn1", shadowOf((WebView) web.findViewById(R.id.content_web)).getLastLoadedUrl());
		assertEquals("广播详情", texts(web.findViewById(R.id.text)).get(0));
		MyApplication.setKey("kylDsn", "dsn-web");
		// With state 0 the url comes from the push click result, and the current device key is
		// appended as kylDsn.
		XGPushManager.clickedResult = new XGPushClickedResult("{\"url\":\"http://3web.app.example/notification/sn2\"}");
		WebActivity pushed = open(WebActivity.class, new Intent().putExtra("state", 0));
		assertEquals("http://3web.app.example/notification/sn2?kylDsn=dsn-web",
				shadowOf((WebView) pushed.findViewById(R.id.content_web)).getLastLoadedUrl());
		// Back from a pushed page goes to the notification list.
		pushed.findViewById(R.id.back_text).performClick();
		assertEquals(InfoActivity.class.getName(), shadowOf(pushed).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsClearTheCacheAndSwitchPushAndOfflineDownloads() throws Exception {
		// A file in the cache directory gives the clear something to remove; afterwards the
		// directory must be empty.
		File cached = new File(MyConstant.CACHE_DIR, "img.0");
		cached.getParentFile().mkdirs();
		cached.createNewFile();
		SettingActivity s = open(SettingActivity.class, new Intent());
		s.findViewById(R.id.clear).performClick();
		// A progress toast is shown before the success toast.
		assertTrue(ShadowToast.showedToast("正在清除缓存..."));
		assertEquals("成功清除缓存！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, new File(MyConstant.CACHE_DIR).list().length);
		CheckBox push = s.findViewById(R.id.tz_Toggle);
		// Unchecking push stores open_notification as false; checking it again registers with
		// XGPushManager.
		push.setChecked(false);
		assertFalse(MyApplication.getSharedPreferencesboolean("open_notification"));
		push.setChecked(true);
		assertTrue(XGPushManager.registered);
		CheckBox offline = s.findViewById(R.id.off_Toggle);
		// The offline switch starts a service whose action is nowifi when off and wifi when on.
		offline.setChecked(false);
		assertEquals("nowifi", shadowOf(s).getNextStartedService().getAction());
		offline.setChecked(true);
		assertEquals("wifi", shadowOf(s).getNextStartedService().getAction());
		s.findViewById(R.id.fk).performClick();
		assertEquals(FeedbackActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		s.findViewById(R.id.usertype1).performClick();
		assertEquals("http://portal.example", shadowOf(s).getNextStartedActivity().getDataString());
	}

	@Test
	public void theSameVersionIsReportedAsTheNewest() {
		SettingActivity s = open(SettingActivity.class, new Intent());
		// No newer version is added to the stub here, so the check must end in the up-to-date
		// toast.
		s.findViewById(R.id.version).performClick();
		waitFor(() -> "当前已经是最新版本了".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aNewerVersionAsksAndHandsTheApkToTheDownloadManager() {
		Map<String, Object> v = new HashMap<String, Object>();
		v.put("version", "1.2.0");
		v.put("upgradeUrl", "http://3web.example/static/kyl.apk");
		v.put("description", "更快的离线阅读");
		v.put("createTime", "2026-12-01");
		// A version 1.2.0 row in the stub makes the check offer an update.
		StubServer.put("versions", v);
		SettingActivity s = open(SettingActivity.class, new Intent());
		s.findViewById(R.id.version).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本更新", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("更新内容:更快的离线阅读"));
		// Accepting asks again because the device is not on wifi; accepting that too hands the
		// upgradeUrl to DownloadManager as request 0.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		AlertDialog offWifi = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您不在wifi环境下，是否继续下载！", shadowOf(offWifi).getMessage().toString());
		offWifi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		DownloadManager dm = (DownloadManager) s.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals("http://3web.example/static/kyl.apk",
				shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
	}

	static String http(String method, String body) throws Exception {
		// Always the feedback url; a body, when given, is written as UTF-8, and the reply is read
		// whole as UTF-8.
		HttpURLConnection c = (HttpURLConnection) new URL("http://3web.app.example/feedback?from=android").openConnection();
		c.setRequestMethod(method);
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void feedbackFromTheRateCardClosesOnThanksAndRemembersTheRating() throws Exception {
		// State 1 is the state the rate card opens feedback with.
		FeedbackActivity f = open(FeedbackActivity.class, new Intent().putExtra("state", 1));
		WebView web = f.findViewById(R.id.content_web);
		assertEquals("http://3web.app.example/feedback?from=android", shadowOf(web).getLastLoadedUrl());
		// The page's script hands its body to the bridge at every load: first the form, then the thanks.
		Object bridge = shadowOf(web).getJavascriptInterface("handler");
		// The form body keeps the screen open.
		call(bridge, "show", http("GET", null));
		assertFalse(f.isFinishing());
		// The thanks body closes the screen, shows the success toast and stores isscore; the
		// server holds the submitted text decoded as 很好.
		call(bridge, "show", http("POST", "content=%E5%BE%88%E5%A5%BD"));
		assertTrue(f.isFinishing());
		assertEquals("反馈成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("true", MyApplication.getSharedPreferences("isscore"));
		assertEquals("很好", StubServer.rows("feedbacks").get(0).get("content"));
	}
}
