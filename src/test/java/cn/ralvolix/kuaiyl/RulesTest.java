/*
 * Rule tests run under Robolectric, calling each helper directly with no server or screen. They
 * cover how requests are signed and encoded, the email and version checks, the date helpers, and
 * the file names taken from urls. They also cover how MainContentAdapter maps flat positions to
 * days and snaps, and how many heat icons a snap row shows.
 */
package cn.ralvolix.kuaiyl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import cn.ralvolix.kuaiyl.adapter.MainContentAdapter;
import cn.ralvolix.kuaiyl.model.db.Category;
import cn.ralvolix.kuaiyl.model.db.DbMainContentResp;
import cn.ralvolix.kuaiyl.model.normal.BaseRequest;
import cn.ralvolix.kuaiyl.model.normal.DeviceMainContentReq;
import cn.ralvolix.kuaiyl.utils.MD5Util;
import cn.ralvolix.kuaiyl.utils.Utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on. */
public class RulesTest extends AppTestBase {

	@Test
	public void aRequestIsSignedJsonInUtf8() throws Exception {
		BaseRequest<DeviceMainContentReq> req = new BaseRequest<DeviceMainContentReq>();
		req.setId(1234L);
		req.setCaller("android");
		req.setSign(Utils.getSign(1234L));
		DeviceMainContentReq data = new DeviceMainContentReq();
		data.setKylDsn("设备");
		req.setData(data);
		RequestParams params = Utils.getRequestParams(req);
		assertEquals("application/json", params.getHeaders().get("Content-Type"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		params.getEntity().writeTo(out);
		// The entity is read back as UTF-8, so the non-ASCII device key must survive the round
		// trip.
		JSONObject body = JSON.parseObject(out.toString("UTF-8"));
		// The sign is the MD5 of the id followed by the caller, here of "1234android"; 32 is the
		// length of an MD5 written as hex.
		assertEquals(MD5Util.md5("1234android"), body.getString("sign"));
		assertEquals("设备", body.getJSONObject("data").getString("kylDsn"));
		assertEquals(32, Utils.getSign(1L).length());
	}

	@Test
	public void emailCheck() {
		assertTrue(Utils.emailCheck("reader@example.com"));
		assertTrue(Utils.emailCheck("a.b+c@mail.example.cn"));
		// A domain needs a dot, an @ is required, and a space is rejected.
		assertFalse(Utils.emailCheck("reader@example"));
		assertFalse(Utils.emailCheck("reader.example.com"));
		assertFalse(Utils.emailCheck("a b@example.com"));
	}

	@Test
	public void versionsCompareByNumberPartByPart() {
		// Parts compare as numbers, so 10 beats 9. An extra nonzero part makes a version newer,
		// but 1.0 against 1.0.0 is not newer, and the first part alone decides 0.9.10 against
		// 1.0.0.
		assertTrue(Utils.isNewVersion("1.10.0", "1.9.9"));
		assertTrue(Utils.isNewVersion("1.0.1", "1.0"));
		assertFalse(Utils.isNewVersion("1.0.0", "1.0.0"));
		assertFalse(Utils.isNewVersion("1.0", "1.0.0"));
		assertFalse(Utils.isNewVersion("0.9.10", "1.0.0"));
	}

	@Test
	public void dateHelpersGiveTodayYesterdayAndTheTimeFormat() throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		assertEquals(day.format(c.getTime()), Utils.getCurrenttimeDay());
		// Yesterday is computed with the calendar, so the check holds across month and year
		// boundaries.
		c.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals(day.format(c.getTime()), Utils.getLasttimeDay());
		assertTrue(Utils.getCurrenttime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// getCurrenttime must round-trip through Utils.format unchanged.
		assertEquals(Utils.getCurrenttime(), Utils.format.format(Utils.format.parse(Utils.getCurrenttime())));
	}

	@Test
	public void fileNamesTakeTheQueryAfterItsFirstTwoCharacters() {
		assertEquals("gif_cat.gif", Utils.getUrlName("http://3web.example/img/gif_cat.gif"));
		// The query t=123 loses its first two characters, and the rest, 123, is put before the
		// file name pic.png.
		assertEquals("123pic.png", Utils.getUrlName("http://3web.example/img/pic.png?t=123"));
	}

	static DbMainContentResp snap(int id, int hot, int avg) {
		DbMainContentResp d = new DbMainContentResp();
		d.setId(id);
		d.setTitle("t" + id);
		d.setHotValue(hot);
		d.setAvgHotValue(avg);
		return d;
	}

	@Test
	public void theFeedAdapterMapsPositionsToDaysAndShowsHeatIcons() {
		List<Category> days = new ArrayList<Category>();
		int[][] heat = { { 10, 20 }, { 24, 20 }, { 40, 20 }, { 70, 20 }, { 5, 0 } };
		for (int d = 0; d < 2; d++) {
			Category c = new Category();
			c.setId("day" + d);
			days.add(c);
		}
		for (int i = 0; i < heat.length; i++) {
			// Snaps 1 and 2 go to day 0, and snaps 3 to 5 go to day 1.
			days.get(i < 2 ? 0 : 1).mCategoryItem.add(snap(i + 1, heat[i][0], heat[i][1]));
		}
		MainContentAdapter adapter = new MainContentAdapter(RuntimeEnvironment.getApplication(), days, null);
		// Seven positions, one header per day plus five snaps: position 0 is day 0, 1 and 2 are
		// snaps 1 and 2, 3 is day 1, and 4 to 6 are snaps 3 to 5.
		assertEquals(7, adapter.getCount());
		assertEquals(0, adapter.getgroup(2));
		assertEquals(1, adapter.getgroup(3));
		// getchind is -1 on a header and otherwise the index within the day: position 5 is the
		// second snap of day 1, id 4, and view type 0 belongs to the header.
		assertEquals(-1, adapter.getchind(3));
		assertEquals(1, adapter.getchind(5));
		assertEquals(days.get(1), adapter.getItem(3));
		assertEquals(4, ((DbMainContentResp) adapter.getItem(5)).getId());
		assertEquals(0, adapter.getItemViewType(3));
		// Icons per position, with -1 at the headers, which are not checked. Hot 10 on an average
		// of 20 shows none, 24 shows one, 40 two and 70 three, and an average of 0 shows none.
		int[] expected = { -1, 0, 1, -1, 2, 3, 0 };
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		for (int p : new int[] { 1, 2, 4, 5, 6 }) {
			View row = adapter.getView(p, null, parent);
			int fires = 0;
			for (int id : new int[] { R.id.image1, R.id.image2, R.id.image3 }) {
				fires += row.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
			}
			assertEquals("position " + p, expected[p], fires);
		}
	}
}
