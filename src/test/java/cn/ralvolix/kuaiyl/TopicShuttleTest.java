/*
 * Robolectric tests of the topic page and the shuttle, run against StubServer. The topic helper
 * opens TopicActivity for topic 301 and marks its page as loaded. The tests then call the page's
 * script bridge, tap the stance and comment buttons, and check the started intents, the toasts,
 * the server rows and the javascript URLs handed back to the WebView. The shuttle tests create
 * AServices by hand and poll unread, which counts stored shuttle rows not yet read; StartTest uses
 * unread too.
 */
package cn.ralvolix.kuaiyl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import cn.ralvolix.kuaiyl.Activity.CommentActivity;
import cn.ralvolix.kuaiyl.Activity.LoginActivity;
import cn.ralvolix.kuaiyl.Activity.ShuttleActivity;
import cn.ralvolix.kuaiyl.Activity.TopicActivity;
import cn.ralvolix.kuaiyl.model.db.DbFocusResp;
import cn.ralvolix.kuaiyl.model.db.DbMainContentResp;
import cn.ralvolix.kuaiyl.services.AServices;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class TopicShuttleTest extends AppTestBase {

	/**
	 * Builds the extras TopicActivity reads: a Bundle under "Bundle" with from set to 1, and a
	 * DbFocusResp under "Content" whose dataParam "301" is the topic id.
	 */
	static TopicActivity topic() {
		DbFocusResp focus = new DbFocusResp();
		focus.setDataType(1);
		focus.setDataParam("301");
		Bundle b = new Bundle();
		b.putInt("from", 1);
		b.putSerializable("Content", focus);
		TopicActivity t = open(TopicActivity.class, new Intent().putExtra("Bundle", b));
		WebView web = t.findViewById(R.id.content_web);
		// Robolectric's WebView loads nothing: report the page as loaded, as the browser would.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		return t;
	}

	@Test
	public void aTopicPageLoadsWithItsBridge() throws Exception {
		TopicActivity t = topic();
		WebView web = t.findViewById(R.id.content_web);
		// The page URL is built from the topic id 301 and a client query parameter.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://3web.topicapp.example/content/topic_snap/301?cilent=android"));
		assertEquals(View.VISIBLE, t.findViewById(R.id.check).getVisibility());
		// The page's script reaches Java through the object registered as clickListener, so
		// calling its comment method stands in for a tap in the page.
		Object bridge = shadowOf(web).getJavascriptInterface("clickListener");
		call(bridge, "comment", "301");
		Intent comment = shadowOf(t).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
		// A comment started from the topic page tells CommentActivity that its data type is TOPIC.
		assertEquals("TOPIC", comment.getBundleExtra("Bundle").getString("dataType"));
	}

	@Test
	public void eachTappedCommentIsOfferedForCopy() throws Exception {
		TopicActivity t = topic();
		Object bridge = shadowOf((WebView) t.findViewById(R.id.content_web)).getJavascriptInterface("clickListener");
		ClipboardManager clip = (ClipboardManager) t.getSystemService(Context.CLIPBOARD_SERVICE);
		// Two different texts in turn check that each tap replaces what the copy item takes,
		// rather than the first text sticking.
		for (String text : new String[] { "猫更可爱", "狗更可爱" }) {
			ReadTest.callFromScript(bridge, "tapComment", text);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			// Menu item 1 is the copy action, which puts the tapped comment's text on the
			// clipboard.
			t.onContextItemSelected(new RoboMenuItem(1));
			assertEquals(text, clip.getText().toString());
			// The dialog and the menu are closed before the next tap, so each round starts from
			// the same state.
			ShadowDialog.getLatestDialog().dismiss();
			t.onContextMenuClosed(null);
		}
	}

	@Test
	public void opposingNeedsALoginThenSavesTheStanceAndTellsThePage() {
		TopicActivity t = topic();
		// Without a logged-in user, the click only opens LoginActivity.
		t.findViewById(R.id.oppose).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
		CommentTest.logIn();
		// After logging in, the same click goes through, and settle lets its request finish before
		// the checks.
		t.findViewById(R.id.oppose).performClick();
		settle();
		assertEquals(View.VISIBLE, t.findViewById(R.id.comment).getVisibility());
		assertEquals(View.VISIBLE, t.findViewById(R.id.oppose_c).getVisibility());
		// The page learns of the stance through a javascript URL loaded into the WebView.
		assertEquals("javascript:window.BarListener.oppose()", shadowOf((WebView) t.findViewById(R.id.content_web)).getLastLoadedUrl());
		// The stance must have reached the server, where it is counted on the first topic row's
		// dislikes.
		assertEquals(2, StubServer.rows("topics").get(0).get("dislikes"));
	}

	@Test
	public void aTopicCommentCarriesTheStanceAndIsHandedToThePage() {
		CommentTest.logIn();
		TopicActivity t = topic();
		// Approving first sets the stance, which the sent comment must carry; sending with an
		// empty box gives only the toast.
		t.findViewById(R.id.approve).performClick();
		t.findViewById(R.id.comment_cend).performClick();
		assertEquals("请输入吐槽内容！", ShadowToast.getTextOfLatestToast());
		EditText box = t.findViewById(R.id.comment_txt);
		assertTrue(box.isShown());
		box.setText("狗更可爱");
		assertTrue(t.findViewById(R.id.comment_cend).isShown());
		t.findViewById(R.id.comment_cend).performClick();
		// Sending is asynchronous, so the test waits for the success toast.
		waitFor(() -> "发表成功！".equals(ShadowToast.getTextOfLatestToast()));
		List<Map<String, Object>> all = StubServer.rows("comments");
		// The newest comment row carries POSITIVE because approve was chosen before sending.
		assertEquals("POSITIVE", all.get(all.size() - 1).get("opinion"));
		String js = shadowOf((WebView) t.findViewById(R.id.content_web)).getLastLoadedUrl();
		// The page receives the new comment as an object passed to createLatestComment.
		assertTrue(js, js.startsWith("javascript:createLatestComment({") && js.contains("狗更可爱"));
	}

	@Test
	public void aPushedTopicOpensAndRefreshesTheFocusList() throws Exception {
		// The topic comes from the clicked push result instead of from extras; its dataId 301
		// becomes the topic id in the page URL.
		XGPushManager.clickedResult = new XGPushClickedResult("{\"dataId\":\"301\",\"coverPicUrl\":\"c\",\"title\":\"t\"}");
		TopicActivity t = open(TopicActivity.class, new Intent());
		assertTrue(shadowOf((WebView) t.findViewById(R.id.content_web)).getLastLoadedUrl().contains("/content/topic_snap/301?"));
		// The catch keeps polling while the focus table cannot be read yet; the wait ends at three
		// stored DbFocusResp rows.
		waitFor(() -> {
			try {
				return MyApplication.getDbUtilsInstance().findAll(DbFocusResp.class, null).size() == 3;
			} catch (Exception e) {
				return false;
			}
		});
	}

	/**
	 * Counts DbMainContentResp rows with isshuttle true and isreading false, which DbUtils
	 * compares as 1 and 0. The checked exception is rethrown unchecked, so the count can be used
	 * inside waitFor lambdas.
	 */
	static long unread() {
		try {
			return MyApplication.getDbUtilsInstance().count(DbMainContentResp.class,
					WhereBuilder.b("isshuttle", "=", true).and("isreading", "=", false));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void theShuttleShowsTheFetchedSnapsOneByOneAndAsksForMore() {
		MyApplication.setKey("kylDsn", "dsn-shuttle");
		AServices service = Robolectric.buildService(AServices.class).create().get();
		// The service's first fetch stores five snaps as unread shuttle rows.
		waitFor(() -> unread() == 5);
		ShuttleActivity s = open(ShuttleActivity.class, new Intent());
		waitFor(() -> texts(s.getWindow().getDecorView()).contains("哈哈哈"));
		// While rows are still unread, the shuttle has not yet asked the service for more.
		assertNull(shadowOf(s).getNextStartedService());
		s.findViewById(R.id.next_img).performClick();
		s.findViewById(R.id.next_img).performClick();
		// Unread drops from 5 to 2, so the first snap shown and each of the two taps mark one row
		// read; at that point the shuttle starts the service with action shuttle.
		assertEquals(2, unread());
		Intent more = shadowOf(s).getNextStartedService();
		assertEquals("shuttle", more.getAction());
		// Robolectric only records started services, so the test hands the intent to the service
		// itself.
		service.onStartCommand(more, 0, 1);
		waitFor(() -> unread() == 3);
		// The taps move through the rows now stored; the extra tap finds no next row and gives the
		// last-content toast.
		for (int i = 0; i < 3; i++) {
			s.findViewById(R.id.next_img).performClick();
		}
		s.findViewById(R.id.next_img).performClick();
		assertEquals("已经是最后一个内容了！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withNothingFetchedTheShuttleShowsItsEmptyView() {
		ShuttleActivity s = open(ShuttleActivity.class, new Intent());
		// With no shuttle rows stored, the empty view shows and the shuttle immediately asks the
		// service to fetch.
		assertEquals(View.VISIBLE, s.findViewById(R.id.kong_comments).getVisibility());
		assertEquals("shuttle", shadowOf(s).getNextStartedService().getAction());
	}
}
