package com.talvobex.education;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;
import java.util.function.Predicate;

import stubserver.LearningServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for tests and the start: the stub learning server, the network state, the main
 * looper run while the app's threads work, and the activities the app asks for.
 */
public class Host {
	public static LearningServer server;

	// The app reads the server's address once per class loader, so the server keeps its port and
	// only its state is made new for each call.
	public static LearningServer startServer() {
		int port = 0;
		if (server != null) {
			port = server.getPort();
			server.stop();
		}
		server = LearningServer.start(port);
		System.setProperty("learning.api", "http://127.0.0.1:" + server.getPort() + "/api_v3");
		return server;
	}

	public static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	// Runs the main looper until the condition holds; fails after 30 s.
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			ShadowLooper.idleMainLooper();
			Boolean ok = null;
			try {
				ok = condition.call();
			} catch (RuntimeException e) {
				ok = false;
			}
			if (ok) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	// Runs the main looper for a while, for work the app does in its own threads.
	public static void run(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	// The next activity the app asked for, which must be of the given class.
	public static Intent nextIntent(Class<? extends Activity> cls) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		do {
			intent = shadowOf(app).getNextStartedActivity();
		} while (intent != null && !cls.getName().equals(intent.getComponent().getClassName()));
		if (intent == null) {
			throw new AssertionError("not started: " + cls.getSimpleName());
		}
		return intent;
	}

	// Starts the next activity of the given class that the app asked for.
	public static <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls, nextIntent(cls)).setup().get();
	}

	public static Intent opened(Class<?> cls) throws Exception {
		return opened(i -> i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName()));
	}

	// Waits for the app to ask for an activity matching the test, dropping others asked for before it.
	public static Intent opened(Predicate<Intent> test) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] found = new Intent[1];
		waitFor(() -> {
			for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
				if (test.test(i)) {
					found[0] = i;
					return true;
				}
			return false;
		});
		return found[0];
	}
}
