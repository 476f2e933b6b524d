/*
 * Gives the app's Robolectric tests a common start and common tools. cleanStart resets the app's
 * statics and stored rows before each test, and the static helpers drive the main looper and read
 * the view tree. waitFor is the only place that advances the paused looper; settle, next and open
 * are built on it, so a test that starts an activity or sends a request must go through one of
 * them before replies from the HTTP threads reach the UI. find, texts, field and call read or poke
 * at what a screen holds.
 */
package cn.ralvolix.kuaiyl;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvolix.kuaiyl.csservices.DownloadService;
import cn.ralvolix.kuaiyl.utils.ManageActivity;
import cn.ralvolix.kuaiyl.view.SharePopupWindow;

import com.lidroid.xutils.DbUtils;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.socialize.controller.UMSocialService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import stubserver.StubServer;

/** Starts the stub server and gives each test a clean app: the app's statics outlive one test. */
@RunWith(KylRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

	@Before
	public void cleanStart() throws Exception {
		// Frames run only as the test's clock moves on (waitFor), so that an endless animation
		// cannot keep the looper busy for ever.
		ShadowChoreographer.setPaused(true);
		// Frames are spaced 16 ms apart on the paused clock, so each 20 ms step of waitFor
		// releases about one frame.
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		// The stub server is up before anything below, such as the download manager's resume, can
		// send a request.
		StubServer.start();
		// The DbUtils instance lives across tests, so its tables are emptied through the private
		// database field instead of being recreated.
		Field f = DbUtils.class.getDeclaredField("database");
		f.setAccessible(true);
		SQLiteDatabase db = (SQLiteDatabase) f.get(MyApplication.getDbUtilsInstance());
		// SQLite's own sqlite_ tables and android_metadata are skipped; only the app's tables are
		// emptied, and their schema is kept.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%'"
				+ " AND name != 'android_metadata'", null);
		while (c.moveToNext()) {
			// The name is quoted, so a table named with a reserved word still works.
			db.execSQL("DELETE FROM \"" + c.getString(0) + "\"");
		}
		c.close();
		DownloadService.getDownloadManager(RuntimeEnvironment.getApplication()).resumeAllDownload();
		// The activity list of ManageActivity's singleton is cleared so that activities from an
		// earlier test are not carried into this one.
		Field a = ManageActivity.class.getDeclaredField("activities");
		a.setAccessible(true);
		((List<?>) a.get(ManageActivity.getInstance())).clear();
		// The static popup held from an earlier test is dropped by setting the field to null.
		Field share = SharePopupWindow.class.getDeclaredField("mSharePopupWindow");
		share.setAccessible(true);
		share.set(null, null);
		// The share and push fields that tests set are put back to their start values: 40000 as
		// the share result, no account, no clicked notice, no tags and not registered.
		UMSocialService.shareResult = 40000;
		UMSocialService.account = null;
		XGPushManager.clickedResult = null;
		XGPushManager.tags.clear();
		XGPushManager.registered = false;
	}

	/** Runs the main looper, while the HTTP threads answer, until cond holds. */
	public static void waitFor(BooleanSupplier cond) {
		// A 20 s wall-clock limit; fail throws an AssertionError, which is how the loop ends when
		// cond never holds.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Runs the main-looper tasks due in the next 20 ms of shadow time, which also releases
			// paused choreographer frames. cond is checked only afterwards, so one step runs even
			// when cond already holds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				// The shadow clock does not wait for real threads, so this real sleep gives the
				// HTTP threads wall time to answer before the next step.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Runs the looper for a while, so that the replies to what was sent arrive: at least 600 ms, then
	 * until the HTTP pool has been idle for two steps running (at most 5 s more, as a service may poll).
	 */
	public static void settle() {
		long end = System.currentTimeMillis() + 600;
		// The private pool of the shared HttpUtils instance; idle means no active task and an
		// empty queue.
		ThreadPoolExecutor pool = field(MyApplication.getHttpUtilsInstance(), "pool");
		// A one-element array, because the lambda cannot assign a local variable.
		int[] idle = { 0 };
		waitFor(() -> {
			// Any running or queued task resets the count. For example idle, busy, idle, idle
			// gives 1, 0, 1, 2, which ends the wait once the 600 ms have passed.
			idle[0] = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? idle[0] + 1 : 0;
			long now = System.currentTimeMillis();
			// After 5.6 s it returns whatever the pool is doing, which is well inside waitFor's 20
			// s limit.
			return now > end && idle[0] >= 2 || now > end + 5000;
		});
	}

	/** The next activity the app started, built and shown from its intent. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		waitFor(() -> {
			Intent i = shadowOf(from).peekNextStartedActivity();
			// Only the head of the started list is peeked. If its intent is for another class it
			// is never taken off, and the wait fails after 20 s.
			return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName());
		});
		// getNextStartedActivity removes that intent, so a later call to next sees the one after
		// it.
		return open(cls, shadowOf(from).getNextStartedActivity());
	}

	/** Builds and shows the activity, and lets its first frames and replies run. */
	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setClass overwrites any component, so an empty Intent is enough. setup runs create,
		// start, postCreate and resume before visible attaches the window.
		T a = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().visible().get();
		settle();
		return a;
	}

	/** The view with this id whose text is text (ids repeat across pages and rows). */
	public static View find(View root, int id, String text) {
		// A null text matches on id alone; with a text, only a TextView (buttons included) whose
		// text is exactly equal matches. The search is depth first, the root before its children,
		// and it returns the first match.
		if (root.getId() == id && (text == null || (root instanceof TextView && ((TextView) root).getText().toString().equals(text)))) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), id, text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** A private field of the app's object, for what its screen keeps but shows nowhere. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object o, String name) {
		try {
			// getDeclaredField looks only at the runtime class itself. A field declared in a
			// superclass gives NoSuchFieldException, which is rethrown as a RuntimeException.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Calls a JavaScript bridge method as the page's script would. */
	public static void call(Object bridge, String method, String arg) throws Exception {
		// getMethod finds only a public method with one String parameter, inherited ones included.
		java.lang.reflect.Method m = bridge.getClass().getMethod(method, String.class);
		m.setAccessible(true);
		m.invoke(bridge, arg);
	}

	/** Every text shown under a view, in order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		// A view that is invisible or gone hides its whole subtree, so nothing under it is listed.
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		// Empty texts are skipped. A view's own text comes before its children's, so the list
		// follows the screen's tree order.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}
}
