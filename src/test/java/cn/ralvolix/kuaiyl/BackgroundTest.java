/*
 * Exercises the app's background work: AServices refilling the shuttle and pre-caching snaps,
 * offline download of the feed, the purge of old offline data, pausing and resuming downloads as
 * the network changes, resuming a partial file and opening a pushed snap. Each test seeds the
 * database or preferences, starts a service with Robolectric and then waits through waitFor or
 * settle until the rows and files the service writes appear. row reads one database row by id.
 * cleanStart empties tables but deletes no files under MyConstant's directories, so tests delete
 * files or use their own file names where an old file would end a wait early.
 */
package cn.ralvolix.kuaiyl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.ListView;

import cn.ralvolix.kuaiyl.Activity.ContentActivity;
import cn.ralvolix.kuaiyl.BroadcastReceiver.InternetBroadCastReceiver;
import cn.ralvolix.kuaiyl.constant.MyConstant;
import cn.ralvolix.kuaiyl.csservices.DownloadInfo;
import cn.ralvolix.kuaiyl.csservices.DownloadManager;
import cn.ralvolix.kuaiyl.csservices.DownloadService;
import cn.ralvolix.kuaiyl.csservices.OfflineServices;
import cn.ralvolix.kuaiyl.model.db.DbInfomationData;
import cn.ralvolix.kuaiyl.model.db.DbMainContentResp;
import cn.ralvolix.kuaiyl.model.db.DbOffline;
import cn.ralvolix.kuaiyl.model.db.DbTWHtmlData;
import cn.ralvolix.kuaiyl.model.normal.DeviceSnapDetailResp;
import cn.ralvolix.kuaiyl.services.AServices;
import cn.ralvolix.kuaiyl.utils.Utils;
import cn.ralvolix.kuaiyl.wxapi.WXEntryActivity;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.DbUtils;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

public class BackgroundTest extends AppTestBase {
	/**
	 * The shared DbUtils that cleanStart empties before each test.
	 */
	final DbUtils db = MyApplication.getDbUtilsInstance();

	<T> T row(Class<T> type, Object id) {
		try {
			// findById gives null when no row has that id, which the purge test relies on. Checked
			// exceptions are wrapped so that row can be used inside waitFor's lambdas.
			return db.findById(type, id);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void theShuttleIsRefilledAndEachSnapIsPreCached() throws Exception {
		MyApplication.setKey("kylDsn", "dsn-refill");
		// n1 is stored as already read before the service starts, so the last asserts can show
		// that the service's fetch of notices keeps that state.
		DbInfomationData read = new DbInfomationData();
		read.setNewsId("n1");
		read.setHasRead(true);
		db.saveOrUpdate(read);
		// Only create is called; the service begins this work without any start command.
		Robolectric.buildService(AServices.class).create();
		// The first wait covers the five shuttle rows checked below. Snap details, pages and
		// notices come later and get a second wait.
		waitFor(() -> TopicShuttleTest.unread() == 5);
		for (int id : new int[] { 101, 102, 103, 104, 105 }) {
			assertTrue(row(DbMainContentResp.class, id).isIsshuttle());
			assertTrue(row(DbOffline.class, id).isOffline());
		}
		// The second wait needs details for the first and last ids, both the row and the file of
		// page 104, and notice n2.
		waitFor(() -> row(DeviceSnapDetailResp.class, 101) != null && row(DeviceSnapDetailResp.class, 105) != null
				&& row(DbTWHtmlData.class, 104) != null && new File(MyConstant.HTML_DIR + "104.html").exists()
				&& row(DbInfomationData.class, "n2") != null);
		// the notices come with the service's start, and one already held keeps its read state
		assertTrue(row(DbInfomationData.class, "n1").isHasRead());
		assertFalse(row(DbInfomationData.class, "n2").isHasRead());
	}

	/** Feed rows as MainActivity stores them, then the menu's "offline download now". */
	AServices downloadFeedForOffline() throws Exception {
		MyApplication.setKey("kylDsn", "dsn-offline");
		MyApplication.setKey("open_offline", false);
		// Each stub row goes through a JSON round trip into DbMainContentResp, so the stub's keys
		// must match the model's field names.
		for (java.util.Map<String, Object> s : StubServer.rows("snaps")) {
			db.saveOrUpdate(JSON.parseObject(JSON.toJSONString(s), DbMainContentResp.class));
		}
		AServices service = Robolectric.buildService(AServices.class).create().get();
		// The OFFLINE action is delivered by hand with start id 1, as the menu's command would
		// arrive.
		service.onStartCommand(new Intent(AServices.OFFLINE), 0, 1);
		return service;
	}

	@Test
	public void theFeedIsSavedForOfflineReading() throws Exception {
		String html = MyConstant.HTML_DIR + "102.html";
		// a page that an earlier test's service saved would end the wait before this run saves its row
		new File(html).delete();
		downloadFeedForOffline();
		// 157 and 178 bytes are the sizes of the pic1.png and gif_cat.gif the stub serves. Waiting
		// on the length instead of the existence means the downloads have finished, not just
		// begun.
		waitFor(() -> row(DbTWHtmlData.class, 102) != null && new File(html).exists() && new File(MyConstant.OFFLINE_DIR + "pic1.png").length() == 157
				&& new File(MyConstant.GIF_DIR + "gif_cat.gif").length() == 178 && row(DeviceSnapDetailResp.class, 103) != null);
		// Every stored feed row, ids 101 to 106, has got an offline row.
		for (int id = 101; id <= 106; id++) {
			assertNotNull(row(DbOffline.class, id));
		}
		// The saved page must point to local copies: the stylesheet under CSS_DIR and the pictures
		// under OFFLINE_DIR and GIF_DIR.
		String page = new String(Files.readAllBytes(new File(html).toPath()), "UTF-8");
		assertTrue(page.contains("href=\"" + MyConstant.CSS_DIR + "article.css\""));
		assertTrue(page.contains("src=\"" + MyConstant.OFFLINE_DIR + "pic1.png\""));
		assertTrue(page.contains("src=\"" + MyConstant.GIF_DIR + "gif_cat.gif\""));
		// The stylesheet gets its own wait, since the page can be on disk before it.
		waitFor(() -> new File(MyConstant.CSS_DIR + "article.css").exists());
		assertEquals(html, row(DbTWHtmlData.class, 102).getPath());
	}

	/**
	 * The Bundle extra carries from = 1 and the stored row as Content, which is how these tests
	 * open ContentActivity on a saved snap.
	 */
	ContentActivity openSaved(int id) {
		Bundle b = new Bundle();
		b.putInt("from", 1);
		b.putSerializable("Content", row(DbMainContentResp.class, id));
		return open(ContentActivity.class, new Intent().putExtra("Bundle", b));
	}

	/** Snaps whose pictures are downloaded are finished, and open from the device with the server gone. */
	@Test
	public void savedSnapsWithPicturesOpenWithNoNetwork() throws Exception {
		downloadFeedForOffline();
		// Waits until both snaps are marked finished; the GIF's full 178 bytes are then checked
		// too.
		waitFor(() -> row(DbOffline.class, 101).isOfffinish() && row(DbOffline.class, 102).isOfffinish());
		assertEquals(178, new File(MyConstant.GIF_DIR + "gif_cat.gif").length());
		// With the server stopped, everything the screens show must come from stored rows and
		// files.
		StubServer.stop();
		// The private mTw object of the screen holds contentWeb, which must have loaded the local
		// page file.
		WebView web = field(field(openSaved(102), "mTw"), "contentWeb");
		assertEquals("file://" + MyConstant.HTML_DIR + "102.html", shadowOf(web).getLastLoadedUrl());
		// The first view with id content is the list of snap 101. A height above zero shows that
		// it was laid out, and its texts come from the stored row.
		ListView joke = (ListView) find(openSaved(101).getWindow().getDecorView(), R.id.content, null);
		assertTrue(joke.getHeight() > 0);
		assertTrue(texts(joke).contains("老师问小明：你为什么迟到？\n小明：因为路上有个牌子写着“学校慢行”。"));
	}

	@Test
	public void offlineDataOlderThanSevenDaysIsPurged() throws Exception {
		DbOffline old = new DbOffline();
		old.setId(999);
		// 8 × 86400000 ms puts offtime eight days back. Row 103 gets the current time and must be
		// kept.
		old.setOfftime(Utils.format.format(new Date(System.currentTimeMillis() - 8 * 86400000L)));
		db.saveOrUpdate(old);
		File page = new File(MyConstant.HTML_DIR + "999.html");
		page.getParentFile().mkdirs();
		// An empty page file is enough, because only its deletion is checked.
		new FileOutputStream(page).close();
		DbTWHtmlData tw = new DbTWHtmlData();
		tw.setSpid(999);
		tw.setPath(page.getPath());
		db.saveOrUpdate(tw);
		DbOffline fresh = new DbOffline();
		fresh.setId(103);
		fresh.setOfftime(Utils.getCurrenttime());
		db.saveOrUpdate(fresh);
		// Creating the service runs the purge. settle waits until the HTTP pool is idle before the
		// rows and the file are checked.
		Robolectric.buildService(AServices.class).create();
		settle();
		assertNull(row(DbOffline.class, 999));
		assertNull(row(DbTWHtmlData.class, 999));
		assertFalse(page.exists());
		assertNotNull(row(DbOffline.class, 103));
	}

	@Test
	public void networkChangesStopAndResumeTheDownloads() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		InternetBroadCastReceiver receiver = new InternetBroadCastReceiver();
		// A mobile connection is active first, so the receiver answers with a start command whose
		// action is nowifi.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Robolectric records started services but does not run them, so the intent is taken from
		// the list and delivered to a service built here.
		Intent nowifi = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("nowifi", nowifi.getAction());
		AServices service = Robolectric.buildService(AServices.class).create().get();
		service.onStartCommand(nowifi, 0, 1);
		settle();
		File target = new File(MyConstant.OFFLINE_DIR + "stopped.png");
		// While on the mobile network a newly added download must not run, so the file is still
		// absent after settle.
		DownloadService.getDownloadManager(app).addNewDownload("http://3web.example/img/pic1.png", "stopped.png", target.getPath(), true, 7, 0);
		settle();
		assertFalse(target.exists());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Intent wifi = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("wifi", wifi.getAction());
		// After the wifi command the same download runs to its full 157 bytes.
		service.onStartCommand(wifi, 0, 2);
		waitFor(() -> target.length() == 157);
		// The same stop and resume is then checked by sending OfflineServices its NOWIFI and WIFI
		// commands directly, with a second file.
		OfflineServices offline = Robolectric.buildService(OfflineServices.class).create().get();
		offline.onStartCommand(new Intent(OfflineServices.NOWIFI), 0, 1);
		settle();
		File second = new File(MyConstant.OFFLINE_DIR + "second.png");
		DownloadService.getDownloadManager(app).addNewDownload("http://3web.example/img/pic1.png", "second.png", second.getPath(), true, 8, 0);
		settle();
		assertFalse(second.exists());
		offline.onStartCommand(new Intent(OfflineServices.WIFI), 0, 2);
		waitFor(() -> second.length() == 157);
	}

	@Test
	public void theDownloadQueueResumesAPartialFile() throws Exception {
		DownloadManager downloads = DownloadService.getDownloadManager(RuntimeEnvironment.getApplication());
		File whole = new File(MyConstant.OFFLINE_DIR + "whole.png");
		// A full download first gives the bytes that the resumed file is compared with.
		downloads.addNewDownload("http://3web.example/img/pic1.png", "whole.png", whole.getPath(), true, 1, 0);
		waitFor(() -> whole.length() == 157);
		File part = new File(MyConstant.OFFLINE_DIR + "part.png");
		try (FileOutputStream out = new FileOutputStream(part)) {
			// The first 100 of the 157 bytes make the partial file. The queue must fetch the other
			// 57 so that the two files match byte for byte.
			out.write(Files.readAllBytes(whole.toPath()), 0, 100);
		}
		downloads.addNewDownload("http://3web.example/img/pic1.png", "part.png", part.getPath(), true, 1, 0);
		waitFor(() -> part.length() == 157);
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(whole.toPath()), Files.readAllBytes(part.toPath())));
		waitFor(() -> {
			try {
				// Both downloads must be stored as finished. A query that throws counts as not
				// finished yet, and the wait goes on.
				return db.findAll(DownloadInfo.class, com.lidroid.xutils.db.sqlite.WhereBuilder.b("finished", "=", true)).size() == 2;
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void aPushedSnapOpensFromTheClick() {
		// The clicked push result names snap 101. ContentActivity is opened with an empty intent
		// and must take its content from that result.
		XGPushManager.clickedResult = new XGPushClickedResult(
				"{\"dataId\":\"101\",\"coverPicUrl\":\"c\",\"title\":\"今天的段子\",\"dataType\":\"EPISODE\"}");
		ContentActivity content = open(ContentActivity.class, new Intent());
		waitFor(() -> texts(content.getWindow().getDecorView()).contains("哈哈哈"));
	}

	@Test
	public void theWeChatCallbackScreenIsDeclaredAndCloses() {
		// resolveActivity gives a result only for an activity declared in the manifest. Created
		// with no extras, the screen must already be finishing after create.
		Intent i = new Intent().setClassName(RuntimeEnvironment.getApplication(), WXEntryActivity.class.getName());
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0));
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class).create().get().isFinishing());
	}
}
