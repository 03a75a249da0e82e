/*
 * One test launches MainActivity with a launcher intent and saves its window. For 8 seconds it
 * then takes each intent the app starts, builds that activity with the same intent and saves its
 * window too.
 */
package com.talvobex.education;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher would, under Robolectric, against the stub learning server from
 * stubs/, and writes a picture of each screen it opens to target/screens/.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("learning server: " + "http://127.0.0.1:" + Host.startServer().getPort() + "/api_v3");
		Host.network(ConnectivityManager.TYPE_WIFI);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
		Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		Host.run(2000);
		save(activity);
		// the screens the app asks for, in turn, while it runs
		long end = System.currentTimeMillis() + 8000;
		while (System.currentTimeMillis() < end) {
			// Each call takes the next intent off the application's queue, so every started screen
			// is built once. When there is none yet, Host.run(200) lets time pass before looking
			// again.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null) {
				Host.run(200);
				continue;
			}
			// The class comes from the intent's component. asSubclass throws a ClassCastException
			// if that class is not an Activity.
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(cls, next).setup().get();
			Host.run(1000);
			save(activity);
		}
	}

	private static void save(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. createBitmap throws an
		// IllegalArgumentException if either side is 0.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// Files are named by the activity's simple class name, so a screen opened twice overwrites
		// its earlier picture. PNG is lossless, so the quality of 100 is ignored.
		File file = new File(dir, activity.getClass().getSimpleName() + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + file);
	}
}
