/*
 * Shared harness for the screen tests, one instance per test. It owns a controller for each app
 * service and a running start id. Tests call start first, then run or runFor after each action, so
 * that started intents, main looper messages and IntentService worker loopers all settle before
 * anything is checked.
 */
package com.mivorio.dev520144.app488972;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host's part under Robolectric, which runs no service by itself: creates each service the
 * manifest declares once, registers its binder for bindService, hands every started-service intent
 * to its service, and idles the main looper and the IntentServices' worker loopers until nothing is
 * left to deliver. AsyncTasks run in line, so their results arrive when the main looper idles.
 */
final class Host {
	/**
	 * A service started by the app but missing here has no controller, so run would fail with a
	 * null controller when its intent arrives.
	 */
	static final Class[] SERVICES = { AudioCacheService.class, AudioService.class,
			Podcast13440_PlaylistManager.class, FileDownloader.class, AudioCacheLoader.class,
			AudioCacheSaver.class, SetRingtoneService.class };

	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Keyed by class name to match intent.getComponent().getClassName() in run. The LinkedHashMap
	 * keeps SERVICES order when worker loopers are idled.
	 */
	private final Map<String, ServiceController> services = new LinkedHashMap<String, ServiceController>();
	/**
	 * Increased once per delivered intent, so each startCommand gets a distinct id starting at 1.
	 */
	private int startId;

	Host() {
		// Set before any service is created, so tasks started by a service's onCreate also run on
		// the calling thread.
		ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
			public void execute(Runnable command) {
				command.run();
			}
		});
		for (Class type : SERVICES) {
			ServiceController controller = Robolectric.buildService(type).create();
			services.put(type.getName(), controller);
			// onBind is called once, and the same binder is registered for every action below.
			IBinder binder = ((Service) controller.get()).onBind(new Intent(app, type));
			// Robolectric matches a bind by the whole intent, so each action the app binds with is named.
			for (String action : BIND_ACTIONS) {
				// The empty entry stands for a bind intent with no action, so null is passed
				// instead of "".
				Intent intent = new Intent(action.length() > 0 ? action : null, null, app, type);
				shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
						new ComponentName(app, type), binder);
			}
		}
	}

	private static final String[] BIND_ACTIONS = { "",
			"com.mivorio.dev520144.app488972.audio.action.START", "com.mivorio.dev520144.app488972.audio.action.PLAY",
			"com.mivorio.dev520144.app488972.audio.action.PAUSE", "com.mivorio.dev520144.app488972.audio.action.STOP",
			"com.mivorio.dev520144.app488972.audio.action.NEXT", "com.mivorio.dev520144.app488972.audio.action.PREVIOUS",
			"com.mivorio.dev520144.app488972.AudioCache.action.START" };

	/**
	 * The screen of the manifest's launcher intent, created, started and resumed, with the work it
	 * hands the services delivered.
	 */
	@SuppressWarnings("unchecked")
	<T extends Activity> ActivityController<T> start() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		String name = app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
		launcher.setClassName(app, name);
		ActivityController<T> screen;
		try {
			// setup creates, starts and resumes the screen.
			screen = Robolectric.buildActivity((Class<T>) Class.forName(name), launcher).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// The services the screen started while coming up are delivered before the caller checks
		// anything.
		run();
		return screen;
	}

	<T extends Service> T service(Class<T> type) {
		// Always the instance created in the constructor, the same object for this Host's whole
		// life.
		return type.cast(services.get(type.getName()).get());
	}

	/** Delivers started services and idles the loopers until nothing is left to deliver. */
	void run() {
		// At most 100 rounds, so work that keeps producing more work makes run return quietly
		// instead of hanging.
		for (int round = 0; round < 100; round++) {
			boolean busy = false;
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent;
			while ((intent = shadowOf(app).getNextStartedService()) != null) {
				ServiceController controller = services.get(intent.getComponent().getClassName());
				// startCommand may start further services, and the while loop drains those too.
				controller.withIntent(intent).startCommand(0, ++startId);
				busy = true;
			}
			for (ServiceController controller : services.values()) {
				Looper worker = workerLooper(controller.get());
				if (worker != null) {
					shadowOf(worker).idle();
				}
			}
			// Done only when this round delivered no intent and the main looper has nothing left.
			// Idling the workers may have posted to the main looper, which takes another round.
			if (!busy && shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
		}
	}

	/** Lets the clock run for millis, in steps of 100 ms, delivering as Android would meanwhile. */
	void runFor(long millis) {
		// Example: runFor(4500) makes 45 steps of 100 ms, each followed by a full run.
		for (long t = 0; t < millis; t += 100) {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			run();
		}
	}

	private static Looper workerLooper(Object service) {
		if (!(service instanceof IntentService)) {
			return null;
		}
		try {
			// mServiceLooper is a private field of IntentService, read by reflection; if it is
			// absent the failure surfaces as IllegalStateException.
			Field field = IntentService.class.getDeclaredField("mServiceLooper");
			field.setAccessible(true);
			return (Looper) field.get(service);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
