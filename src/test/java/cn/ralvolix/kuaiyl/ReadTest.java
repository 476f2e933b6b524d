/*
 * Robolectric tests of the reading flow: the feed, the content screen for episode and article
 * snaps, votes, reports, copying, saving images and gifs, the carousel, the rate card, and views
 * reused with new data. feedReady and openSnap are the shared entry point, also used by other test
 * classes. They open the feed with a fixed device key, wait until it has items, and tap the snap
 * with a given id. Article pages live in a WebView whose "clickListener" bridge the tests call by
 * reflection, after reporting the page as loaded themselves. Results are checked on screen, in
 * toasts, in the clipboard and in StubServer tables.
 */
package cn.ralvolix.kuaiyl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ralvolix.kuaiyl.Activity.CommentActivity;
import cn.ralvolix.kuaiyl.Activity.ContentActivity;
import cn.ralvolix.kuaiyl.Activity.MainActivity;
import cn.ralvolix.kuaiyl.Activity.ShowWebImageActivity;
import cn.ralvolix.kuaiyl.Activity.TopicActivity;
import cn.ralvolix.kuaiyl.constant.MyConstant;
import cn.ralvolix.kuaiyl.model.db.DbGifData;
import cn.ralvolix.kuaiyl.model.db.DbCollectData;
import cn.ralvolix.kuaiyl.model.db.DbFocusResp;
import cn.ralvolix.kuaiyl.model.db.DeviceContentDetailResp;
import cn.ralvolix.kuaiyl.model.normal.CommentData;
import cn.ralvolix.kuaiyl.model.db.DbMainContentResp;
import cn.ralvolix.kuaiyl.utils.Utils;
import cn.ralvolix.kuaiyl.view.HotCommentView;
import cn.ralvolix.kuaiyl.view.MainViewPager;
import cn.ralvolix.kuaiyl.view.ViewDuanziLike;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class ReadTest extends AppTestBase {

	static MainActivity feedReady() {
		// The device key is set before the screen opens, so the feed request made on opening
		// carries it.
		MyApplication.setKey("kylDsn", "dsn-read");
		MainActivity main = open(MainActivity.class, new Intent());
		// Returns only once the feed adapter holds at least one entry.
		waitFor(() -> StartTest.feed(main).getCount() > 0);
		return main;
	}

	static ContentActivity openSnap(MainActivity main, int id) {
		ListView list = main.findViewById(R.id.listView);
		// Scans adapter positions until it finds the snap with this id, skipping entries that are
		// not DbMainContentResp, such as day headers. Nothing bounds the loop, so the id must be
		// in the loaded feed.
		int pos = 0;
		while (!(list.getItemAtPosition(pos) instanceof DbMainContentResp)
				|| ((DbMainContentResp) list.getItemAtPosition(pos)).getId() != id) {
			pos++;
		}
		// With a null view and id 0, performItemClick still reaches the list's item click listener
		// for that position, as a tap would.
		list.performItemClick(null, pos, 0);
		return next(main, ContentActivity.class);
	}

	/**
	 * Depth-first, parent before children: returns the first view of cls met in that order, root
	 * included, or null when the tree has none.
	 */
	static <T extends View> T viewOf(View root, Class<T> cls) {
		if (cls.isInstance(root)) {
			return cls.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T v = viewOf(((ViewGroup) root).getChildAt(i), cls);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/**
	 * The snap id is boxed to Integer for equals, so it only matches rows whose id was stored as
	 * an Integer; returns the info at that index, or null when no snap has the id.
	 */
	static Map<String, Object> info(int snap, int index) {
		for (Map<String, Object> s : StubServer.rows("snaps")) {
			if (s.get("id").equals(snap)) {
				return ((List<Map<String, Object>>) s.get("infos")).get(index);
			}
		}
		return null;
	}

	@Test
	public void anEpisodeShowsItsCardsAndHotCommentsAndIsMarkedRead() {
		ContentActivity content = openSnap(feedReady(), 101);
		View root = content.getWindow().getDecorView();
		waitFor(() -> texts(root).contains("哈哈哈"));
		List<String> shown = texts(root);
		// The joke text keeps its newline when shown on the card.
		assertTrue(shown.toString(), shown.contains("老师问小明：你为什么迟到？\n小明：因为路上有个牌子写着“学校慢行”。"));
		assertTrue(shown.toString(), shown.contains("神吐槽"));
		// Opening the snap is enough to mark it read.
		assertTrue(Utils.isRead(101));
		((ListView) find(root, R.id.content, null)).setSelection(1);
		// The second card's text only appears after the selection above brings it into view.
		waitFor(() -> texts(root).contains("这只猫会跳舞。"));
	}

	@Test
	public void anArticleLoadsItsPageAndTheBridgeVotesAndComments() throws Exception {
		ContentActivity content = openSnap(feedReady(), 102);
		// mTw and contentWeb are private fields, read by name.
		WebView web = field(field(content, "mTw"), "contentWeb");
		// The article is loaded from the content host, with the client parameter spelled as
		// cilent.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://content.newsapp.example/content/article_snap/102?cilent=android"));
		// Robolectric's WebView loads nothing: report the page as loaded, as the browser would.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		settle();
		assertEquals(web, viewOf(content.getWindow().getDecorView(), WebView.class));
		// Once the page reports 100 percent, a script is loaded that wires image clicks to the
		// bridge's clickImage method.
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("window.clickListener.clickImage"));
		Object bridge = shadowOf(web).getJavascriptInterface("clickListener");
		// Two likes in a row leave a single opinion row on the server.
		call(bridge, "like", "102");
		call(bridge, "like", "102");
		settle();
		assertEquals(1, StubServer.rows("opinions").size());
		call(bridge, "comment", "102");
		Intent comment = shadowOf(content).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
		// The comment screen receives its data in the "Bundle" extra, with the snap type ARTICLE.
		assertEquals("ARTICLE", comment.getBundleExtra("Bundle").getString("snapType"));
	}

	@Test
	public void nextGoesDownTheFeedUntilTheEnd() {
		MainActivity main = feedReady();
		// Snaps 105 and 106 are consecutive in the feed and 106 is the last snap: the first next
		// opens it and marks it read, and the second only shows the end toast.
		ContentActivity content = openSnap(main, 105);
		content.findViewById(R.id.next_img).performClick();
		settle();
		assertTrue(Utils.isRead(106));
		content.findViewById(R.id.next_img).performClick();
		assertEquals("已经是最后一个内容了！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aVoteCountsOnceHereAndOnTheServer() {
		ContentActivity content = openSnap(feedReady(), 101);
		View root = content.getWindow().getDecorView();
		waitFor(() -> texts(root).contains("哈哈哈"));
		View zang = root.findViewById(R.id.zang_view);
		TextView count = root.findViewById(R.id.zang_count);
		// The first vote raises the shown count to 4 at once; the second changes nothing, neither
		// here nor in the info's likes on the server.
		zang.performClick();
		assertEquals("4", count.getText().toString());
		zang.performClick();
		settle();
		assertEquals("4", count.getText().toString());
		assertEquals(4, info(101, 0).get("likes"));
	}

	@Test
	public void reportAndCopy() {
		ContentActivity content = openSnap(feedReady(), 101);
		View root = content.getWindow().getDecorView();
		waitFor(() -> texts(root).contains("哈哈哈"));
		content.findViewById(R.id.duanzi_jb).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The report item is found by its text, since it has no view id.
		find(popup.getContentView(), View.NO_ID, "举报").performClick();
		settle();
		assertEquals("举报成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("SNAP", StubServer.rows("reports").get(0).get("dataType"));
		assertEquals(101, StubServer.rows("reports").get(0).get("dataId"));
		// Long-pressing the hot comment opens its context menu; item 2 reports the comment itself,
		// stored as COMMENT with its id 701.
		find(root, R.id.comment_content, "哈哈哈").performLongClick();
		content.onContextItemSelected(new RoboMenuItem(2));
		settle();
		assertEquals("COMMENT", StubServer.rows("reports").get(1).get("dataType"));
		assertEquals(701, StubServer.rows("reports").get(1).get("dataId"));
		String joke = "老师问小明：你为什么迟到？\n小明：因为路上有个牌子写着“学校慢行”。";
		// Item 1 of the joke's context menu copies it, and in the copied text the newline becomes
		// <br>.
		find(root, R.id.content, joke).performLongClick();
		content.onContextItemSelected(new RoboMenuItem(1));
		ClipboardManager clip = (ClipboardManager) content.getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(clip.getText().toString().startsWith("老师问小明：你为什么迟到？<br>"));
		assertEquals("复制成功！", ShadowToast.getTextOfLatestToast());
	}

	/** The gallery (MediaStore) of the device: it takes the rows the app inserts. */
	public static class Gallery extends ContentProvider {
		/**
		 * Every ContentValues passed to insert, in insertion order.
		 */
		final List<ContentValues> rows = new java.util.ArrayList<ContentValues>();
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		/**
		 * The returned uri ends in the new row count, so the first insert yields <uri>/1.
		 */
		public Uri insert(Uri u, ContentValues v) { rows.add(v); return Uri.withAppendedPath(u, String.valueOf(rows.size())); }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	static ShowWebImageActivity viewImage(String url) {
		// Opens the image viewer with the url and a 64 by 64 size in the extras.
		return open(ShowWebImageActivity.class, new Intent().putExtra("image", url).putExtra("w", 64).putExtra("h", 64));
	}

	@Test
	public void anImageIsSavedToTheGalleryOnce() {
		Gallery gallery = new Gallery();
		// Registered under the MediaStore authority, this provider receives the rows the app
		// inserts when it adds a picture to the gallery.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, gallery);
		ShowWebImageActivity viewer = viewImage("http://3web.example/img/pic1.png");
		// Saving is tried only after the PhotoView inside c_image has a drawable, that is, after
		// the image has loaded.
		waitFor(() -> viewOf(viewer.findViewById(R.id.c_image), uk.co.senab.photoview.PhotoView.class).getDrawable() != null);
		viewer.findViewById(R.id.save).performClick();
		settle();
		assertEquals("已保存至手机相册>kylimg", ShadowToast.getTextOfLatestToast());
		// The file is named by the last path segment of the url, and its path is the _data column
		// of the gallery row.
		assertTrue(new File(MyConstant.IMAGE_DIR + "/pic1.png").exists());
		assertEquals(MyConstant.IMAGE_DIR + "/pic1.png", gallery.rows.get(0).getAsString("_data"));
		// A second viewer for the same url finds the saved file and only reports it as already
		// saved.
		ShowWebImageActivity again = viewImage("http://3web.example/img/pic1.png");
		again.findViewById(R.id.save).performClick();
		assertEquals("此图片已保存！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aGifIsDownloadedOnceAndShownFromTheFile() throws Exception {
		viewImage("http://3web.example/img/gif_cat.gif");
		String path = MyConstant.GIF_DIR + "gif_cat.gif";
		waitFor(() -> {
			try {
				// A DbGifData row keyed by the gif's path marks the download as finished; a
				// failing query counts as not yet finished.
				return MyApplication.getDbUtilsInstance().findById(DbGifData.class, path) != null;
			} catch (Exception e) {
				return false;
			}
		});
		assertEquals(178, new File(path).length());
	}

	@Test
	public void theCarouselOpensATopicOrASnap() {
		MainActivity main = feedReady();
		// The carousel is filled after the feed, so the test waits for one of its titles first.
		waitFor(() -> find(main.getWindow().getDecorView(), R.id.title, "今天的段子") != null);
		// The title's parent is the clickable carousel page: the topic page opens TopicActivity
		// and the episode page opens the snap.
		View topic = (View) find(main.getWindow().getDecorView(), R.id.title, "猫和狗谁更可爱？").getParent();
		topic.performClick();
		assertEquals(TopicActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		View episode = (View) find(main.getWindow().getDecorView(), R.id.title, "今天的段子").getParent();
		episode.performClick();
		ContentActivity content = next(main, ContentActivity.class);
		waitFor(() -> texts(content.getWindow().getDecorView()).contains("哈哈哈"));
	}

	@Test
	public void theRateCardAsksTwiceThenRemembersTheRating() {
		MainActivity main = feedReady();
		View root = main.getWindow().getDecorView();
		ListView list = main.findViewById(R.id.listView);
		// Position 6 scrolls the rate card into view.
		list.setSelection(6);
		settle();
		// Disliking starts a screen with state 1, the state the feedback screen is opened with
		// from the rate card.
		find(root, R.id.no, "不喜欢").performClick();
		assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("state", 0));
		TextView yes = (TextView) find(root, R.id.yes, "喜欢喜欢");
		// The first yes changes the button's label; the second stores isscore as true.
		yes.performClick();
		assertEquals("去给好评吧", yes.getText().toString());
		yes.performClick();
		assertEquals("true", MyApplication.getSharedPreferences("isscore"));
		// Once rated, the card at position 2 offers a share instead, and its button opens the
		// share popup.
		list.setSelection(2);
		settle();
		find(root, R.id.yes, "分享").performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void anArticleLinkToAnotherSiteLoadsWithoutTheBridge() {
		ContentActivity content = openSnap(feedReady(), 102);
		WebView web = field(field(content, "mTw"), "contentWeb");
		// A link to another host loads without the clickListener bridge; a link back to the
		// content host adds the bridge again.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/page");
		assertNull(shadowOf(web).getJavascriptInterface("clickListener"));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://content.newsapp.example/content/article_snap/103");
		assertNotNull(shadowOf(web).getJavascriptInterface("clickListener"));
	}

	/** Calls a bridge method from another thread, as the page's script does. */
	static void callFromScript(Object bridge, String method, String arg) throws Exception {
		// The bridge is called on a fresh thread and joined before settle runs, so the call has
		// returned before the tests look at its effects.
		Thread script = new Thread(() -> {
			try {
				call(bridge, method, arg);
			} catch (Exception e) {
				// the assertions tell what did not happen
			}
		});
		script.start();
		script.join();
		settle();
	}

	@Test
	public void aTextTappedInAnArticleIsOfferedForCopy() throws Exception {
		ContentActivity content = openSnap(feedReady(), 102);
		WebView web = field(field(content, "mTw"), "contentWeb");
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		settle();
		// tapComment from the script thread must show a copy dialog; menu item 1 then puts the
		// tapped text on the clipboard.
		callFromScript(shadowOf(web).getJavascriptInterface("clickListener"), "tapComment", "好文章");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		content.onContextItemSelected(new RoboMenuItem(1));
		ClipboardManager clip = (ClipboardManager) content.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("好文章", clip.getText().toString());
	}

	@Test
	public void aSnapOpenedFromTheCollectsIsReportedByItsId() {
		DbCollectData collect = new DbCollectData();
		collect.setDataId(101);
		collect.setDataType("EPISODE");
		Bundle b = new Bundle();
		// from 3, with a DbCollectData as Content, opens the snap as from the collects list; the
		// report must then use the collect's dataId, 101.
		b.putInt("from", 3);
		b.putSerializable("Content", collect);
		ContentActivity content = open(ContentActivity.class, new Intent().putExtra("Bundle", b));
		content.findViewById(R.id.duanzi_jb).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		find(popup.getContentView(), View.NO_ID, "举报").performClick();
		settle();
		assertEquals(101, StubServer.rows("reports").get(0).get("dataId"));
	}

	@Test
	public void aGifFromASecureAddressIsDownloaded() {
		// The gif is keyed by the same path as the http one, since the name comes from the last
		// segment of the url.
		viewImage("https://api.example/img/gif_cat.gif");
		waitFor(() -> {
			try {
				return MyApplication.getDbUtilsInstance().findById(DbGifData.class, MyConstant.GIF_DIR + "gif_cat.gif") != null;
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void theCarouselTakesAShorterFocusList() {
		MainActivity main = feedReady();
		waitFor(() -> find(main.getWindow().getDecorView(), R.id.title, "今天的段子") != null);
		MainViewPager pager = field(main, "mainViewPager");
		DbFocusResp one = new DbFocusResp();
		// A single focus of data type 3 pointing at snap 101 replaces the longer list, and the
		// pager must shrink to one page.
		one.setDataType(3);
		one.setDataParam("101");
		one.setTitle("只剩一个");
		pager.setContent(new ArrayList<DbFocusResp>(List.of(one)));
		settle();
		ViewPager pages = field(pager, "viewpaper");
		assertEquals(1, pages.getChildCount());
		assertEquals(List.of("只剩一个"), texts(pages).subList(0, 1));
	}

	@Test
	public void theCarouselCommentsStopWhenTheScreenIsGone() {
		// Two TOPIC comments on data 301 give the carousel's topic page comments to cycle through.
		for (int i = 1; i <= 2; i++) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("id", 710 + i);
			row.put("dataId", 301);
			row.put("dataType", "TOPIC");
			row.put("content", "狗" + i);
			row.put("likes", 0);
			row.put("createTime", "2026-02-01 10:0" + i + ":00");
			StubServer.put("comments", row);
		}
		MainActivity main = feedReady();
		MainViewPager pager = field(main, "mainViewPager");
		List<View> pages = field(pager, "mviewpapers");
		// Waits for three carousel pages and for the first one to have its hot comments view.
		waitFor(() -> pages.size() == 3 && field(pages.get(0), "hotComents") != null);
		// Removing the decor view takes the screen off the window, as when it is gone.
		main.getWindowManager().removeViewImmediate(main.getWindow().getDecorView());
		// The first 8 seconds let anything already under way finish; after that, comindex must not
		// move during the next 8.
		seconds(8);
		int index = field(pages.get(0), "comindex");
		seconds(8);
		assertEquals(index, (int) field(pages.get(0), "comindex"));
	}

	/** Lets the clock run, a second at a time, so that each animation frame comes in its turn. */
	static void seconds(int n) {
		for (int i = 0; i < n; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	static DeviceContentDetailResp card(String title, String content, String images) {
		DeviceContentDetailResp c = new DeviceContentDetailResp();
		c.setTitle(title);
		c.setContent(content);
		c.setContentImages(images);
		return c;
	}

	@Test
	public void aReusedJokeCardShowsTheNewTitleAndIgnoresTheOldGif() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// When the title equals the content, the title is hidden.
		ViewDuanziLike v = new ViewDuanziLike(a, card("同一句", "同一句", null), false, null);
		assertEquals(View.GONE, v.findViewById(R.id.title).getVisibility());
		// A different title on the same view shows both the title and its separator line.
		v.SetContent(card("标题", "正文", null), false);
		assertEquals(View.VISIBLE, v.findViewById(R.id.title).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.title_line).getVisibility());
		// A gif card is followed at once by a plain card: the gif started for the first must not
		// add a view once the second is shown, so content_image keeps one child.
		v.SetContent(card("动图", "正文", "[{\"id\":1,\"ossUrl\":\"http://3web.example/img/gif_cat.gif\",\"width\":64,\"height\":64}]"), false);
		v.SetContent(card("标题", "正文", null), false);
		settle();
		assertEquals(1, ((FrameLayout) v.findViewById(R.id.content_image)).getChildCount());
	}

	@Test
	public void aReusedHotCommentActsOnItsNewComment() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		CommentData plain = new CommentData();
		plain.setContent("没有立场");
		CommentData positive = new CommentData();
		positive.setId(2);
		positive.setContent("赞成");
		positive.setOpinion("POSITIVE");
		HotCommentView v = new HotCommentView(a, plain, null, null);
		// setContent must rebind the view: the content's tag becomes the new comment, and is_rove
		// shows for its POSITIVE opinion.
		v.setContent(positive);
		assertSame(positive, v.findViewById(R.id.comment_content).getTag());
		assertEquals(View.VISIBLE, v.findViewById(R.id.is_rove).getVisibility());
	}
}
