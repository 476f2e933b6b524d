/*
 * Launches the app as the launcher would and follows every activity it starts on its own, then
 * reports the screen it ends on. The start test resolves the launcher intent, builds each activity
 * with Robolectric and asks nextStarted for the intent the current one fired. It stops once none
 * comes within five seconds. settle then lets pending replies arrive before texts and screenshot
 * read the view tree, so the output shows loaded content and not just the bare layout.
 */
package cn.ralvolix.kuaiyl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app (mvn -q test -Dtest=AppStart): the stub server, then the manifest's launcher
 * activity; it follows the app to the screen it goes to by itself, prints that screen's texts and
 * writes a screenshot to target/screenshots/.
 */
public class AppStart extends AppTestBase {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		// The launcher activity is known only from the manifest at run time, so its class is
		// loaded by the name in the intent's component.
		Activity a = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent)
				.setup().visible().get();
		System.out.println("LAUNCHED " + a.getClass().getSimpleName());
		Intent i;
		// Each new activity replaces the last one as the screen to report, so a screen that keeps
		// starting others keeps the loop going.
		while ((i = nextStarted(a)) != null) {
			a = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i)
					.setup().visible().get();
			System.out.println("WENT TO " + a.getClass().getSimpleName());
		}
		settle();
		System.out.println("SCREEN " + a.getClass().getSimpleName() + " TEXTS " + texts(a.getWindow().getDecorView()));
		System.out.println("SCREENSHOT " + screenshot(a, "start").getAbsolutePath());
	}

	private static Intent nextStarted(Activity a) {
		// The 5 s deadline is part of the condition, so waitFor returns instead of failing at its
		// own 20 s limit. getNextStartedActivity then gives null, which ends the loop in start.
		long end = System.currentTimeMillis() + 5000;
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null || System.currentTimeMillis() > end);
		return shadowOf(a).getNextStartedActivity();
	}

	static File screenshot(Activity a, String name) throws Exception {
		View v = a.getWindow().getDecorView();
		// The decor view has a size only after layout, and a zero width or height would make
		// createBitmap throw, so this assert gives the clearer message.
		assertTrue("view not laid out", v.getWidth() > 0 && v.getHeight() > 0);
		Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bmp));
		File out = new File("target/screenshots/" + name + ".png");
		// mkdirs creates target/screenshots on first use and leaves an existing directory as it
		// is.
		out.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(out)) {
			assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, os));
		}
		return out;
	}
}
