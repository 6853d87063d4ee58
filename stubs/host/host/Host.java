/*
 * Stand-in for the Android device that hosts the app, on Robolectric. It does only the host's
 * part: starts the stand-in server, mounts the SD card, links /data/data/<package> to the app's
 * data folder, starts and stops the service that the app asks for, runs the main looper, opens
 * each activity that the app starts, moves the screens through their lifecycle and hands results
 * back to the screen that asked for them.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import brimelin.ml.activity.BaseActivity;
import brimelin.ml.activity.BrowserActivity;
import brimelin.ml.activity.SplashScreen;
import brimelin.ml.adapter.AsyncImageLoader;
import brimelin.ml.service.MainService;
import server.AppServer;

public class Host {
	/** Open screens, the top one last. */
	private static final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
	private static final HashMap<Activity, Activity> openers = new HashMap<Activity, Activity>();
	/** Intents the app sent to other apps (settings, the package installer). */
	public static final List<Intent> outside = new ArrayList<Intent>();
	private static ServiceController<MainService> service;
	private static Thread worker;
	private static Application app;

	public static void boot() throws Exception {
		AppServer.start(new File("stubs/server/files"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		Path link = Paths.get("/data/data/" + app.getPackageName());
		Files.createDirectories(link.getParent());
		Files.deleteIfExists(link);
		Files.createSymbolicLink(link, Paths.get(app.getApplicationInfo().dataDir));
	}

	/** Starts the app from its launcher, as a user does. */
	public static Activity launch() {
		open(new Intent(app, SplashScreen.class));
		return top();
	}

	public static Activity top() {
		for (int i = screens.size() - 1; i >= 0; i--)
			if (!screens.get(i).get().isFinishing())
				return screens.get(i).get();
		return null;
	}

	/** Runs the host until the condition holds or the time is up; says whether it holds. */
	public static boolean run(long millis, BooleanSupplier until) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			step();
			if (until.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Runs the host until the top screen is of the given class. */
	public static <T extends Activity> T runTo(Class<T> screen) {
		run(20000, () -> screen.isInstance(top()));
		return screen.cast(top());
	}

	private static void step() {
		shadowOf(Looper.getMainLooper()).idle();
		ShadowApplication sa = shadowOf(app);
		Intent intent;
		while ((intent = sa.getNextStartedService()) != null) {
			Set<Thread> before = Thread.getAllStackTraces().keySet();
			service = Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (!before.contains(t))
					worker = t;
		}
		if (sa.getNextStoppedService() != null)
			stopService();
		while ((intent = sa.getNextStartedActivity()) != null)
			open(intent);
		for (ActivityController<? extends Activity> c : new ArrayList<ActivityController<? extends Activity>>(screens))
			if (c.get().isFinishing())
				close(c);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void open(Intent intent) {
		// An intent with no component is only recorded here, even where an activity of this app
		// matches it. Android resolves such an intent against intent filters.
		if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
			outside.add(intent);
			return;
		}
		Activity below = top();
		try {
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			if (below != null)
				controller(below).pause();
			ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, intent).setup();
			if (below != null) {
				controller(below).stop();
				openers.put(c.get(), below);
			}
			screens.add(c);
			System.out.println("[host] 打开 " + screen.getSimpleName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void close(ActivityController<? extends Activity> c) {
		Activity a = c.get();
		boolean wasTop = screens.indexOf(c) == screens.size() - 1;
		screens.remove(c);
		Activity opener = openers.remove(a);
		if (wasTop)
			c.pause();
		// A result reaches the opener only when the closing screen set result data. Android also
		// delivers a result with null data, such as RESULT_CANCELED, to a screen that asked for
		// one.
		if (opener != null && shadowOf(a).getResultIntent() != null)
			shadowOf(opener).receiveResult(c.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		if (wasTop && top() != null)
			controller(top()).restart().resume();
		if (wasTop)
			c.stop();
		c.destroy();
		System.out.println("[host] 关闭 " + a.getClass().getSimpleName());
	}

	private static ActivityController<? extends Activity> controller(Activity a) {
		for (ActivityController<? extends Activity> c : screens)
			if (c.get() == a)
				return c;
		return null;
	}

	private static void stopService() {
		if (service != null)
			service.destroy();
		service = null;
		if (worker != null) {
			// Interrupting and joining the worker is this host's own step. Android does not stop
			// threads that a service started when it destroys the service.
			worker.interrupt();
			try {
				worker.join(5000);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			worker = null;
		}
	}

	/** Ends what the app left open, so that the next start finds it as a new device would. */
	public static void shutdown() throws Exception {
		for (int i = screens.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = screens.get(i);
			if (i == screens.size() - 1)
				c.pause().stop();
			c.destroy();
		}
		screens.clear();
		openers.clear();
		outside.clear();
		stopService();
		MainService.isrun = false;
		MainService.activities.clear();
		Field tasks = MainService.class.getDeclaredField("tasks");
		tasks.setAccessible(true);
		((List<?>) tasks.get(null)).clear();
		Field images = AsyncImageLoader.class.getDeclaredField("imageCache");
		images.setAccessible(true);
		((Map<?, ?>) images.get(null)).clear();
		BaseActivity.mMap = null;
		BrowserActivity.mbChangeSkin = false;
	}

	/** The texts that the screen, its dialog and the latest toast show. */
	public static String texts(Activity a) {
		StringBuilder sb = new StringBuilder();
		collect(a.getWindow().getDecorView(), sb);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			sb.append("\n  对话框:");
			collect(dialog.getWindow().getDecorView(), sb);
		}
		if (ShadowToast.getLatestToast() != null)
			sb.append("\n  提示: ").append(ShadowToast.getTextOfLatestToast());
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(" [").append(((TextView) v).getText()).append("]");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}
}
