/*
 * Checks the reading-style choice on the first-run guide and the keyword editing in
 * SelLabelActivity. firstRunGuide opens WelcomeActivity and follows it to GuideActivity; each test
 * then clicks a style or a grid cell. It checks the device record that the stub server keeps under
 * the kylDsn preference, as well as the preferences, the push tags and the DbTableData rows marked
 * selected.
 */
package cn.ralvolix.kuaiyl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import cn.ralvolix.kuaiyl.Activity.GuideActivity;
import cn.ralvolix.kuaiyl.Activity.MainActivity;
import cn.ralvolix.kuaiyl.Activity.SelLabelActivity;
import cn.ralvolix.kuaiyl.Activity.WelcomeActivity;
import cn.ralvolix.kuaiyl.model.db.DbTableData;

import com.lidroid.xutils.db.sqlite.Selector;
import com.tencent.android.tpush.XGPushManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class LabelTest extends AppTestBase {

	static GuideActivity firstRunGuide() {
		// next fails after 20 s if the welcome screen first starts anything other than the guide.
		return next(open(WelcomeActivity.class, new Intent()), GuideActivity.class);
	}

	@Test
	public void choosingAStyleSendsItsDefaultKeywordsAndOpensTheFeed() throws Exception {
		GuideActivity guide = firstRunGuide();
		find(guide.getWindow().getDecorView(), R.id.enter_lable, "就选普通").performClick();
		MainActivity main = next(guide, MainActivity.class);
		assertTrue(ShadowToast.showedToast("设置成功"));
		String dsn = MyApplication.getSharedPreferences("kylDsn");
		assertEquals("普通", StubServer.device(dsn).get("label"));
		// Style 普通 sends the keywords 1, 2 and 6, which are also the three DbTableData rows stored
		// as selected.
		assertEquals(List.of("1", "2", "6"), StubServer.device(dsn).get("keywords"));
		assertEquals("普通", MyApplication.getSharedPreferences("people"));
		assertTrue(XGPushManager.tags.contains("普通"));
		List<DbTableData> selected = MyApplication.getDbUtilsInstance().findAll(
				Selector.from(DbTableData.class).where("selected", "=", true).orderBy("_id"));
		assertEquals(3, selected.size());
		waitFor(() -> StartTest.feed(main).getCount() > 0);
	}

	@Test
	public void aRefusedStyleShowsTheFailure() {
		GuideActivity guide = firstRunGuide();
		// kylUid is changed to 999 after the guide opens and just before the click, and the test
		// then expects the 设置失败 toast.
		MyApplication.setKey("kylUid", 999L);
		find(guide.getWindow().getDecorView(), R.id.enter_lable, "就选普通").performClick();
		waitFor(() -> ShadowToast.showedToast("设置失败"));
	}

	@Test
	public void editingTheKeywordsMovesThemBetweenTheGridsAndSendsTheSelection() {
		GuideActivity guide = firstRunGuide();
		find(guide.getWindow().getDecorView(), R.id.enter_lable, "就选普通").performClick();
		next(guide, MainActivity.class);
		Bundle b = new Bundle();
		// from = 4 opens the editor on the current selection, with the style's three keywords in
		// def_lable.
		b.putInt("from", 4);
		SelLabelActivity sel = open(SelLabelActivity.class, new Intent().putExtra("Bundle", b));
		GridView all = sel.findViewById(R.id.all_lable);
		GridView def = sel.findViewById(R.id.def_lable);
		assertEquals(3, def.getCount());
		View movie = find(all, R.id.lable_name, "影视");
		// performItemClick needs the grid cell, which is the label view's parent, and its
		// position. Moving 影视 takes def from 3 to 4 and all from 3 to 2, and keyword 4 is sent
		// last.
		int pos = all.indexOfChild((View) movie.getParent());
		all.performItemClick((View) movie.getParent(), pos, pos);
		settle();
		assertEquals(4, def.getCount());
		assertEquals(2, all.getCount());
		sel.findViewById(R.id.enter_lable).performClick();
		next(sel, MainActivity.class);
		String dsn = MyApplication.getSharedPreferences("kylDsn");
		assertEquals(List.of("1", "2", "6", "4"), StubServer.device(dsn).get("keywords"));
	}

	@Test
	public void anotherStyleShowsItsDefaultKeywordsInOneGridOnly() {
		GuideActivity guide = firstRunGuide();
		find(guide.getWindow().getDecorView(), R.id.enter_lable, "就选普通").performClick();
		next(guide, MainActivity.class);
		// from 2 and from 3 each show three default keywords and three others, and no text appears
		// in both grids.
		for (int from = 2; from <= 3; from++) {
			Bundle b = new Bundle();
			b.putInt("from", from);
			SelLabelActivity sel = open(SelLabelActivity.class, new Intent().putExtra("Bundle", b));
			List<String> def = texts(sel.findViewById(R.id.def_lable));
			List<String> all = texts(sel.findViewById(R.id.all_lable));
			assertEquals(3, def.size());
			assertEquals(3, all.size());
			assertTrue(all.stream().noneMatch(def::contains));
		}
	}
}
