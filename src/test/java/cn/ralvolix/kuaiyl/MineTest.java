/*
 * Robolectric tests of the signed-in user's own lists of comments and collects, and of the share
 * popup. Each result is checked both on screen and in the StubServer tables "comments", "collects"
 * and "shares". The static helpers drive the UI: touch synthesizes one finger gesture on a visible
 * row, and swipeDelete builds a left swipe from it and taps the menu that appears. sharePopup
 * opens snap 101 from the feed and taps its share view, and topicSharePopup reaches a popup
 * through a topic page's script bridge. Several tests read private fields by name, such as "list",
 * "comcallBack" and "isfriste", so renaming those fields breaks them.
 */
package cn.ralvolix.kuaiyl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.ralvolix.kuaiyl.Activity.ContentActivity;
import cn.ralvolix.kuaiyl.Activity.MainActivity;
import cn.ralvolix.kuaiyl.Activity.MycollectActivity;
import cn.ralvolix.kuaiyl.Activity.MycommentActivity;
import cn.ralvolix.kuaiyl.Activity.TopicActivity;
import cn.ralvolix.kuaiyl.model.db.DbCollectData;

import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class MineTest extends AppTestBase {

	/** A finger on the list's row: down at x, moves to each of the other xs, then up. */
	static void touch(ListView list, int row, float... xs) {
		// The row index goes through getChildAt, so it counts the list's attached child views, not
		// adapter positions; in the comments test four children show while the count label reads
		// 3.
		View v = list.getChildAt(row);
		// Every event uses the vertical middle of that row, so the whole gesture stays inside it
		// while only x changes.
		float y = v.getTop() + v.getHeight() / 2f;
		// All events share the down time t and are 20 ms apart: touch(list, 1, 300, 250, 150, 100)
		// sends DOWN at x 300, MOVEs to 250, 150 and 100 at t+20, t+40 and t+60, and UP at 100 at
		// t+80.
		long t = SystemClock.uptimeMillis();
		// At least one x is needed, since xs[0] is read; a single x, as in touch(list, 1, 200),
		// gives DOWN then UP at the same point with no MOVE, which the tests use as a tap.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
		for (int i = 1; i < xs.length; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, xs[i], y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * xs.length, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
		settle();
	}

	/** Swipes the list's row to the left, which opens no row, then taps the first item of its menu. */
	static void swipeDelete(ListView list, int row) {
		// A 200 px drag to the left in three steps, from x 300 to 100; it must reveal the row's
		// menu rather than count as a tap.
		touch(list, row, 300, 250, 150, 100);
		// A started activity here would mean the list took the swipe as a row click.
		assertNull(shadowOf((Activity) list.getContext()).getNextStartedActivity());
		// Relies on the row being a ViewGroup whose second child is the menu, with the delete
		// action as the menu's first child.
		View menu = ((ViewGroup) list.getChildAt(row)).getChildAt(1);
		assertEquals(View.VISIBLE, menu.getVisibility());
		((ViewGroup) menu).getChildAt(0).performClick();
		settle();
	}

	@Test
	public void myCommentsPageInAreDeletedBySwipeAndOpenTheirTopic() {
		CommentTest.logIn();
		MycommentActivity mine = open(MycommentActivity.class, new Intent());
		ListView list = mine.findViewById(R.id.comment_List);
		// The list fills from the stub server after the screen opens, so the test waits for the
		// four child views before reading any text.
		waitFor(() -> list.getChildCount() == 4);
		assertEquals("共3条", texts(mine.findViewById(R.id.count)).get(0));
		assertTrue(texts(list).contains("猫更可爱"));
		// A plain tap on row 1 must open the comment's topic; swiping the same row afterwards must
		// not open anything.
		touch(list, 1, 200);
		Intent topic = shadowOf(mine).getNextStartedActivity();
		assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
		swipeDelete(list, 1);
		// Deleting also removes the comment on the server: two stored comments remain and the
		// deleted text is gone from the list.
		assertEquals(2, StubServer.rows("comments").size());
		assertFalse(texts(list).contains("猫更可爱"));
	}

	@Test
	public void myCollectsPageInAreDeletedBySwipeAndOpenTheirSnap() {
		CommentTest.logIn();
		// A collect of user 1 pointing at snap 101 of type EPISODE, the feed snap whose content
		// shows the hot comment "哈哈哈".
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("id", 900);
		row.put("kylUid", 1);
		row.put("dataId", 101);
		row.put("dataType", "EPISODE");
		row.put("dataTitle", "今天的段子");
		row.put("createTime", "2026-03-01 10:00:00");
		StubServer.put("collects", row);
		MycollectActivity mine = open(MycollectActivity.class, new Intent());
		ListView list = mine.findViewById(R.id.collect_List);
		// Unlike the comments list, one collect gives exactly one child view.
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("共1条", texts(mine.findViewById(R.id.count)).get(0));
		touch(list, 0, 200);
		ContentActivity content = next(mine, ContentActivity.class);
		waitFor(() -> texts(content.getWindow().getDecorView()).contains("哈哈哈"));
		swipeDelete(list, 0);
		assertTrue(StubServer.rows("collects").isEmpty());
		assertEquals(0, list.getChildCount());
	}

	/**
	 * Needs a feed containing snap 101. Waiting for the hot comment makes sure the content has
	 * loaded before share is tapped, and the popup is taken from the application shadow as the
	 * latest one shown.
	 */
	static PopupWindow sharePopup() {
		ContentActivity content = ReadTest.openSnap(ReadTest.feedReady(), 101);
		View root = content.getWindow().getDecorView();
		waitFor(() -> texts(root).contains("哈哈哈"));
		root.findViewById(R.id.share_view).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void collectThenUncollectFromTheSharePopup() {
		CommentTest.logIn();
		PopupWindow popup = sharePopup();
		View collect = popup.getContentView().findViewById(R.id.collect_txt);
		// Each tap toggles the collect: the label and the server row change together, first to one
		// stored EPISODE collect, then back to none.
		collect.performClick();
		settle();
		assertEquals("取消收藏", texts(collect).get(0));
		assertEquals(1, StubServer.rows("collects").size());
		assertEquals("EPISODE", StubServer.rows("collects").get(0).get("dataType"));
		collect.performClick();
		settle();
		assertEquals("收藏内容", texts(collect).get(0));
		assertTrue(StubServer.rows("collects").isEmpty());
	}

	@Test
	public void aReportedShareIsRecordedAndTheFeedDropsItsShareCard() {
		// shareResult is a static field of UMSocialService; 200 makes the QQ share report success.
		UMSocialService.shareResult = 200;
		PopupWindow popup = sharePopup();
		// The feed screen is looked up in the ManageActivity registry, because the test only holds
		// the popup.
		MainActivity main = (MainActivity) cn.ralvolix.kuaiyl.utils.ManageActivity.getInstance().getActivity(MainActivity.class);
		popup.getContentView().findViewById(R.id.share_qq).performClick();
		settle();
		assertFalse(popup.isShowing());
		assertEquals(SHARE_MEDIA.QQ, UMServiceFactory.getUMSocialService("com.umeng.share").lastShared);
		assertEquals("EPISODE", StubServer.rows("shares").get(0).get("dataType"));
		// After a reported share, no item in the first day of the feed is still flagged by
		// isIsshares.
		assertTrue(StartTest.feed(main).list.get(0).mCategoryItem.stream().noneMatch(d -> d.isIsshares()));
	}

	@Test
	public void aShareFailsUnlessTheServiceReportsSuccess() {
		// No shareResult is set here, so this test counts on it not being 200; the failed share
		// also leaves the "shares" table empty.
		PopupWindow popup = sharePopup();
		popup.getContentView().findViewById(R.id.share_wb).performClick();
		settle();
		assertEquals("分享失败!  ", ShadowToast.getTextOfLatestToast());
		assertTrue(StubServer.rows("shares").isEmpty());
	}

	@Test
	public void theLinkIsCopiedWithItsShareMark() {
		PopupWindow popup = sharePopup();
		popup.getContentView().findViewById(R.id.share_copy).performClick();
		ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied link is the snap's page with share=android appended.
		assertEquals("http://web.example/content/snap_detail/101?share=android", clip.getText().toString());
		assertEquals("复制成功！", ShadowToast.getTextOfLatestToast());
	}

	/** n collects of user 1, titled 收藏1 (oldest) to 收藏n (newest). */
	static void collects(int n) {
		for (int i = 1; i <= n; i++) {
			Map<String, Object> row = new HashMap<String, Object>();
			// Ids run upward from 2001, one per collect.
			row.put("id", 2000 + i);
			row.put("kylUid", 1);
			row.put("dataId", 101);
			row.put("dataType", "EPISODE");
			row.put("dataTitle", "收藏" + i);
			// A later i gives a later time: i = 61 gives 10:01:01 and i = 120 gives 10:02:00, and
			// the minutes stay two digits while n is below 3600.
			row.put("createTime", String.format("2026-03-01 10:%02d:%02d", i / 60, i % 60));
			StubServer.put("collects", row);
		}
	}

	@Test
	public void afterADeleteTheNextCollectIsTheOneBelowItNotASkippedOne() {
		CommentTest.logIn();
		// 21 collects are one more than the first page, which the wait below shows holds 20, so
		// 收藏1 stays on the server.
		collects(21);
		MycollectActivity mine = open(MycollectActivity.class, new Intent());
		ListView list = mine.findViewById(R.id.collect_List);
		// This is the activity's own list object, read by reflection, so waitFor sees it grow and
		// the indexes below are the ones the activity uses.
		List<DbCollectData> rows = field(mine, "list");
		waitFor(() -> rows.size() == 20);
		swipeDelete(list, 0);
		// Newest first, the page holds 收藏21 down to 收藏2. Deleting row 0 removes 收藏21, so index 18
		// now holds 收藏2. The next item is 收藏1, which lies beyond the first page, and after that
		// getNext gives null.
		mine.onItemClick(list, null, 18, 18);
		assertEquals("收藏2", rows.get(18).getDataTitle());
		assertEquals("收藏1", mine.getNext().getDataTitle());
		assertNull(mine.getNext());
	}

	@Test
	public void aSecondServerPageOfCollectsIsShown() {
		CommentTest.logIn();
		collects(120);
		MycollectActivity mine = open(MycollectActivity.class, new Intent());
		List<DbCollectData> rows = field(mine, "list");
		// Each poll asks for the next page again until all 120 rows are present; the one at index
		// 119 is the oldest, 收藏1.
		waitFor(() -> {
			mine.onLoadMore();
			return rows.size() == 120;
		});
		assertEquals("收藏1", rows.get(119).getDataTitle());
	}

	@Test
	public void aFirstCommentsReplyOtherThan200StillEndsTheLoading() throws Exception {
		CommentTest.logIn();
		MycommentActivity mine = Robolectric.buildActivity(MycommentActivity.class, new Intent()).setup().get();
		// as before the first reply: the real one may have come already
		java.lang.reflect.Field first = MycommentActivity.class.getDeclaredField("isfriste");
		first.setAccessible(true);
		first.set(mine, true);
		RequestCallBack<String> callBack = field(mine, "comcallBack");
		// onStart, then a 204 reply with no body: whatever status the first reply carries, the
		// loading dialog must be closed afterwards.
		callBack.onStart();
		callBack.onSuccess(new ResponseInfo<String>(204, null));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	static PopupWindow topicSharePopup(TopicActivity t) throws Exception {
		// The topic page's script bridge is fetched from the WebView shadow and its share method
		// is invoked by reflection, as the page's script would call it.
		Object bridge = shadowOf((WebView) t.findViewById(R.id.content_web)).getJavascriptInterface("clickListener");
		bridge.getClass().getMethod("share").invoke(bridge);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void aSharedTopicIsCountedAsAShareNotACollect() throws Exception {
		CommentTest.logIn();
		UMSocialService.shareResult = 200;
		topicSharePopup(TopicShuttleTest.topic()).getContentView().findViewById(R.id.share_qq).performClick();
		settle();
		assertEquals("TOPIC", StubServer.rows("shares").get(0).get("dataType"));
		assertTrue(StubServer.rows("collects").isEmpty());
	}

	@Test
	public void theSharePopupWorksForTheScreenThatOpensIt() throws Exception {
		// A popup is first shown and dismissed on a snap screen, so the topic's popup must be
		// built on the topic screen rather than keep the earlier screen as its context.
		sharePopup().dismiss();
		TopicActivity t = TopicShuttleTest.topic();
		assertSame(t, topicSharePopup(t).getContentView().getContext());
	}
}
