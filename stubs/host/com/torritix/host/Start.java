/*
 * Launches the launcher activity, then for each screen advances the main looper in 100 ms steps,
 * up to 100 times with short real sleeps, until another activity starts, saving the screen and any
 * newly shown dialog.
 */
package com.torritix.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): with the host's part in place, launches the manifest's LAUNCHER activity, lets
 * the app's own flow run on the main looper, follows each activity it starts and saves a screenshot
 * of each screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
	private final File dir = new File("target/screens");
	private int shots;

	@Test
	public void run() throws Exception {
		Host.setUp();
		try {
			dir.mkdirs();
			Application app = RuntimeEnvironment.getApplication();
			Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Dialog shown = null;
			while (next != null) {
				Activity activity = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				next = null;
				for (int i = 0; i < 100 && next == null; i++) {
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
					Thread.sleep(20);
					next = shadowOf(app).getNextStartedActivity();
				}
				save(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (dialog != null && dialog != shown && dialog.isShowing()) {
					shown = dialog;
					save(activity.getClass().getSimpleName() + "-dialog", dialog.getWindow().getDecorView());
				}
			}
		} finally {
			Host.tearDown();
		}
	}

	private void save(String name, View view) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File(dir, String.format("%02d-%s.png", ++shots, name));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file);
	}
}
