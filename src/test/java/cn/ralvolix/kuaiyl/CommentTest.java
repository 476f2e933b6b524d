/*
 * Drives CommentActivity against the stub server's comments, topics, opinions and reports.
 * comments opens the screen for one item with the Bundle extras the app passes, logIn writes the
 * preferences of a logged-in user, and twelveComments adds rows to the stub for paging. The tests
 * then click, scroll or pick menu items and check both the views and the rows the stub server
 * received.
 */
package cn.ralvolix.kuaiyl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ralvolix.kuaiyl.Activity.CommentActivity;
import cn.ralvolix.kuaiyl.Activity.LoginActivity;
import cn.ralvolix.kuaiyl.model.db.DbActionData;
import cn.ralvolix.kuaiyl.model.normal.CommentData;

import com.lidroid.xutils.db.sqlite.Selector;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class CommentTest extends AppTestBase {

	/**
	 * snapId 101 and snapType EPISODE go with every screen opened here; the posting test checks
	 * that the snap type reaches the server.
	 */
	static CommentActivity comments(int dataId, String dataType) {
		Bundle b = new Bundle();
		b.putInt("from", 1);
		b.putInt("dataId", dataId);
		b.putString("dataType", dataType);
		b.putInt("snapId", 101);
		b.putString("snapType", "EPISODE");
		return open(CommentActivity.class, new Intent().putExtra("Bundle", b));
	}

	/**
	 * Writes the logged-in state straight into preferences. It must come before the action that
	 * checks it, and the posting test calls it between two clicks to see both states.
	 */
	static void logIn() {
		MyApplication.setKey("kylDsn", "dsn-comment");
		MyApplication.setKey("islog", "true");
		MyApplication.setKey("kylUid", 1L);
		MyApplication.setKey("userinfo", "{\"kylUid\":1,\"nickname\":\"读者\",\"label\":\"普通\"}");
	}

	static Map<String, Object> comment(int id) {
		for (Map<String, Object> c : StubServer.rows("comments")) {
			// equals compares boxed values, so the stub's id must be an Integer to match the int
			// given. Returns null when no comment has that id.
			if (c.get("id").equals(id)) {
				return c;
			}
		}
		return null;
	}

	@Test
	public void hotAndLatestAreShownAndAHotCommentIsNotRepeated() {
		CommentActivity c = comments(501, "INFO");
		// Waits for the latest list to fill, then finds 哈哈哈 in the hot list and exactly once on
		// the whole screen.
		waitFor(() -> texts(c.findViewById(R.id.new_comment)).contains("一般般"));
		assertTrue(texts(c.findViewById(R.id.hot_comment)).contains("哈哈哈"));
		assertEquals(1, Collections.frequency(texts(c.getWindow().getDecorView()), "哈哈哈"));
	}

	/** Twelve latest comments on info 503, 第1条 (oldest) to 第12条. */
	static void twelveComments() {
		for (int i = 1; i <= 12; i++) {
			Map<String, Object> row = new HashMap<String, Object>();
			// The ids run from 801 to 812, and the minute is i, so 第12条 is the newest and comes on
			// the first page.
			row.put("id", 800 + i);
			row.put("dataId", 503);
			row.put("dataType", "INFO");
			row.put("content", "第" + i + "条");
			row.put("author", "读者");
			row.put("likes", 0);
			// %02d pads the minute, so i = 3 gives 2026-02-01 10:03:00.
			row.put("createTime", String.format("2026-02-01 10:%02d:00", i));
			StubServer.put("comments", row);
		}
	}

	@Test
	public void theLatestArePagedUntilAShortPageComes() {
		twelveComments();
		CommentActivity c = comments(503, "INFO");
		LinearLayout latest = c.findViewById(R.id.new_comment);
		// A first page holds ten comments. The second brings the other two, and that short page
		// ends the paging, so 查看更多 is gone.
		waitFor(() -> latest.getChildCount() == 10);
		assertTrue(texts(c.findViewById(R.id.new_view)).contains("第12条"));
		ScrollView scroll = c.findViewById(R.id.src_content);
		// The content's measured height minus the scroll view's height is the furthest scroll
		// offset; for example 2000 and 1280 give 720.
		scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getHeight());
		waitFor(() -> latest.getChildCount() == 12);
		assertTrue(texts(latest).contains("第1条"));
		assertTrue(texts(c.findViewById(R.id.new_view)).stream().noneMatch(t -> t.equals("查看更多")));
	}

	@Test
	public void aPageThatFailedIsAskedForAgain() throws Exception {
		twelveComments();
		CommentActivity c = comments(503, "INFO");
		LinearLayout latest = c.findViewById(R.id.new_comment);
		waitFor(() -> latest.getChildCount() == 10);
		ScrollView scroll = c.findViewById(R.id.src_content);
		// The server is stopped before the scroll, so the request for the second page fails.
		StubServer.stop();
		scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getHeight());
		settle();
		StubServer.start();
		// The twelve rows are put again after the restart, before the page is asked for again.
		twelveComments();
		// Going back to the top first makes the next move a new scroll to the bottom, which asks
		// for the failed page again.
		scroll.scrollTo(0, 0);
		scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getHeight());
		waitFor(() -> latest.getChildCount() == 12);
		assertTrue(texts(latest).contains("第1条"));
	}

	@Test
	public void withNoCommentsTheEmptyViewShows() {
		CommentActivity c = comments(505, "INFO");
		// Item 505 has no comments in the stub, so only the empty view is waited for.
		waitFor(() -> c.findViewById(R.id.kong_comments).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aPostedCommentGoesOnTopWithTheServersId() {
		CommentActivity c = comments(501, "INFO");
		// The first click with no login only starts LoginActivity. After logIn, a click with an
		// empty box gives the 请输入吐槽内容！ toast.
		c.findViewById(R.id.comment_cend).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		logIn();
		c.findViewById(R.id.comment_cend).performClick();
		assertEquals("请输入吐槽内容！", ShadowToast.getTextOfLatestToast());
		EditText box = c.findViewById(R.id.comment_txt);
		assertTrue(box.isShown());
		box.setText("新吐槽");
		assertTrue(c.findViewById(R.id.comment_cend).isShown());
		c.findViewById(R.id.comment_cend).performClick();
		waitFor(() -> "发表成功！".equals(ShadowToast.getTextOfLatestToast()));
		LinearLayout latest = c.findViewById(R.id.new_comment);
		// The new comment is placed first among the latest. Its content view's tag holds the
		// CommentData, whose id must equal the id the server gave the last stored row.
		assertTrue(texts(latest.getChildAt(0)).contains("新吐槽"));
		List<Map<String, Object>> all = StubServer.rows("comments");
		Map<String, Object> posted = all.get(all.size() - 1);
		assertEquals("新吐槽", posted.get("content"));
		assertEquals("EPISODE", posted.get("snapType"));
		assertEquals(posted.get("id"), ((CommentData) latest.getChildAt(0).findViewById(R.id.comment_content).getTag()).getId());
	}

	@Test
	public void aReplyCarriesTheCommentItAnswers() {
		logIn();
		CommentActivity c = comments(501, "INFO");
		waitFor(() -> find(c.getWindow().getDecorView(), R.id.comment_content, "一般般") != null);
		// Clicking a comment fills the box with 回复 and the author's name. Sending only that prefix
		// is refused with 请输入回复内容！.
		find(c.getWindow().getDecorView(), R.id.comment_content, "一般般").performClick();
		EditText box = c.findViewById(R.id.comment_txt);
		assertEquals("回复 读者: ", box.getText().toString());
		c.findViewById(R.id.comment_cend).performClick();
		assertEquals("请输入回复内容！", ShadowToast.getTextOfLatestToast());
		box.append("同意");
		c.findViewById(R.id.comment_cend).performClick();
		waitFor(() -> "发表成功！".equals(ShadowToast.getTextOfLatestToast()));
		List<Map<String, Object>> all = StubServer.rows("comments");
		Map<String, Object> reply = all.get(all.size() - 1);
		assertEquals("回复 读者: 同意", reply.get("content"));
		// The reply carries the answered comment's id 702, its user id and its author.
		assertEquals(702, reply.get("replyCid"));
		assertEquals(1L, ((Number) reply.get("replyUid")).longValue());
		assertEquals("读者", reply.get("replyAuthor"));
	}

	@Test
	public void aCommentIsLikedOnce() {
		CommentActivity c = comments(501, "INFO");
		waitFor(() -> find(c.findViewById(R.id.new_comment), R.id.comment_zang, null) != null);
		TextView zang = (TextView) find(c.findViewById(R.id.new_comment), R.id.comment_zang, null);
		// Two clicks must leave one like, both on the screen and on the stub's comment 702.
		zang.performClick();
		zang.performClick();
		settle();
		assertEquals("1", zang.getText().toString());
		assertEquals(1, comment(702).get("likes"));
	}

	@Test
	public void aTopicIsApprovedFromTheCommentScreen() throws Exception {
		logIn();
		CommentActivity c = comments(301, "TOPIC");
		// On a TOPIC, with a user logged in, the check view shows. Approving must bring up the
		// comment view, send a LIKE opinion, raise the topic's likes to 3 and store the stance
		// POSITIVE locally.
		assertEquals(View.VISIBLE, c.findViewById(R.id.check).getVisibility());
		c.findViewById(R.id.approve).performClick();
		settle();
		assertEquals(View.VISIBLE, c.findViewById(R.id.comment).getVisibility());
		assertEquals("LIKE", StubServer.rows("opinions").get(0).get("opinion"));
		assertEquals(3, StubServer.rows("topics").get(0).get("likes"));
		DbActionData stance = MyApplication.getDbUtilsInstance().findFirst(Selector.from(DbActionData.class).where("dataId", "=", 301));
		assertEquals("POSITIVE", stance.getAction());
	}

	@Test
	public void aCommentIsCopiedOrReported() {
		CommentActivity c = comments(501, "INFO");
		waitFor(() -> find(c.getWindow().getDecorView(), R.id.comment_content, "一般般") != null);
		// The long click picks comment 702 for the context menu. Item 1 copies its text and item 2
		// reports it as a COMMENT.
		find(c.getWindow().getDecorView(), R.id.comment_content, "一般般").performLongClick();
		c.onContextItemSelected(new RoboMenuItem(1));
		assertEquals("复制成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("一般般", ((ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		c.onContextItemSelected(new RoboMenuItem(2));
		settle();
		assertEquals("举报成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("COMMENT", StubServer.rows("reports").get(0).get("dataType"));
		assertEquals(702, StubServer.rows("reports").get(0).get("dataId"));
	}
}
