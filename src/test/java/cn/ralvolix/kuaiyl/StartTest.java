/*
 * Robolectric tests of the launch path, run against StubServer. A first run goes from
 * WelcomeActivity to GuideActivity, while a stored device key and label lead to MainActivity,
 * whose feed is checked row by row through its adapter. The static helpers feed and snapIds unwrap
 * that adapter and read the ids of its content rows. TopicShuttleTest.unread is borrowed to wait
 * for the shuttle fetch, so the feed tests and the shuttle tests share the app's database and
 * preferences.
 */
package cn.ralvolix.kuaiyl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import cn.ralvolix.kuaiyl.Activity.ContentActivity;
import cn.ralvolix.kuaiyl.Activity.GuideActivity;
import cn.ralvolix.kuaiyl.Activity.MainActivity;
import cn.ralvolix.kuaiyl.Activity.WelcomeActivity;
import cn.ralvolix.kuaiyl.adapter.MainContentAdapter;
import cn.ralvolix.kuaiyl.model.db.DbMainContentResp;
import cn.ralvolix.kuaiyl.services.AServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

public class StartTest extends AppTestBase {

	@Test
	public void firstRunSignsTheDeviceAndEndsOnTheGuideWithTheServersKeywords() {
		// With no kylDsn or people key set, the welcome screen must lead to GuideActivity, which
		// next expects.
		WelcomeActivity w = open(WelcomeActivity.class, new Intent());
		GuideActivity guide = next(w, GuideActivity.class);
		// The welcome path is expected to have stored a kylDsn value with the dsn- prefix before
		// the guide opens.
		assertTrue(MyApplication.getSharedPreferences("kylDsn").startsWith("dsn-"));
		List<String> shown = texts(guide.getWindow().getDecorView());
		// The failure message lists every text on screen, which shows which keywords were missing.
		assertTrue(shown.toString(), shown.containsAll(List.of("段子", "趣图", "冷笑话", "美文", "影视")));
	}

	/**
	 * With a label set, the feed shows the server's snaps, a header for each day, newest first; the
	 * shuttle then gets only what the feed has not had, so a relaunch shows the same feed.
	 */
	@Test
	public void withALabelTheFeedShowsTheSnapsGroupedByDay() {
		// Setting both keys beforehand makes the welcome screen skip the guide and go to
		// MainActivity.
		MyApplication.setKey("kylDsn", "dsn-feed");
		MyApplication.setKey("people", "普通");
		MainActivity main = next(open(WelcomeActivity.class, new Intent()), MainActivity.class);
		MainContentAdapter adapter = feed(main);
		// The feed fills asynchronously, so the adapter is polled until it has rows.
		waitFor(() -> adapter.getCount() > 0);
		// The LinkedHashSet keeps each date once, in the order the server lists the snaps; for
		// example, a createTime of "2026-01-01 10:00:00" gives "2026-01-01".
		Set<String> days = new LinkedHashSet<String>();
		for (Map<String, Object> s : StubServer.rows("snaps")) {
			days.add(s.get("createTime").toString().substring(0, 10));
		}
		List<String> headers = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Category items are the day headers, and their id is the date string compared above.
			if (item instanceof cn.ralvolix.kuaiyl.model.db.Category) {
				headers.add(((cn.ralvolix.kuaiyl.model.db.Category) item).getId());
			}
		}
		assertEquals(new ArrayList<String>(days), headers);
		assertEquals(List.of(101, 102, 103, 104, 105, 106), snapIds(adapter));
		// After loading, the highest snap id shown, 106, must be stored as lastUpdatesnapid.
		assertEquals(106, MyApplication.getSharedPreferencesInt("lastUpdatesnapid"));
		// Snaps 97 to 99 are dated before anything in the feed, so only the shuttle should pick
		// them up.
		for (int id = 97; id <= 99; id++) {
			Map<String, Object> older = new HashMap<String, Object>();
			older.put("id", id);
			older.put("contentType", "EPISODE");
			older.put("createTime", "2026-01-01 10:00:00");
			StubServer.put("snaps", older);
		}
		// Creating the service is enough to start its fetch; the wait ends once the three new
		// snaps are stored as unread shuttle rows.
		Robolectric.buildService(AServices.class).create();
		waitFor(() -> TopicShuttleTest.unread() >= 3);
		MainActivity again = next(open(WelcomeActivity.class, new Intent()), MainActivity.class);
		// The relaunch must show the same six ids, which proves the shuttle rows never enter the
		// feed.
		assertEquals(List.of(101, 102, 103, 104, 105, 106), snapIds(feed(again)));
	}

	/**
	 * Rows that are not DbMainContentResp, such as day headers, and rows with id 0 are skipped, so
	 * the list holds only snap ids, in adapter order.
	 */
	static List<Integer> snapIds(MainContentAdapter adapter) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof DbMainContentResp && ((DbMainContentResp) item).getId() != 0) {
				ids.add(((DbMainContentResp) item).getId());
			}
		}
		return ids;
	}

	/** getNextContent gives the row after the one last opened, and null after the last. */
	@Test
	public void nextContentFollowsTheFeedFromTheOpenedRow() {
		MyApplication.setKey("kylDsn", "dsn-next");
		// MainActivity is opened directly, so the feed loads without the welcome step.
		MainActivity main = open(MainActivity.class, new Intent());
		MainContentAdapter adapter = feed(main);
		waitFor(() -> adapter.getCount() > 0);
		ListView list = main.findViewById(R.id.listView);
		// List positions include headers, so the loop walks the list to the row with id 105
		// instead of working out its index.
		int pos = 0;
		while (!(list.getItemAtPosition(pos) instanceof DbMainContentResp)
				|| ((DbMainContentResp) list.getItemAtPosition(pos)).getId() != 105) {
			pos++;
		}
		list.performItemClick(null, pos, 0);
		assertEquals(ContentActivity.class.getName(),
				org.robolectric.Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The first call moves from the opened row 105 to 106; since 106 is the last row, the
		// second call gives null.
		assertEquals(106, main.getNextContent().getId());
		assertNull(main.getNextContent());
	}

	/**
	 * The list carries header or footer views, so its adapter is a HeaderViewListAdapter wrapped
	 * around the MainContentAdapter; without them this cast would throw ClassCastException.
	 */
	static MainContentAdapter feed(MainActivity main) {
		ListView list = main.findViewById(R.id.listView);
		return (MainContentAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}
}
