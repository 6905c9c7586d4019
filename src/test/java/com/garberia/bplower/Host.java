package com.garberia.bplower;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.MeasureSpec;

import com.garberia.bplower.dao.IPlayback;
import com.garberia.bplower.dao.MainService;
import com.garberia.bplower.dao.SetData;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Test-side host: does Android's part that Robolectric leaves out, and nothing more. It creates
 * and starts MainService, hands its onBind binder to bindService, passes later startService
 * intents on to it, makes SetData.DB_PATH's folder the app's data folder, and lets the views draw
 * once.
 */
final class Host {
	static MainService service;
	private static int startId;

	/** Starts the app as the launcher does: a new process with ActivityMain and its service. */
	static ActivityController<ActivityMain> start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		linkDataFolder();
		// A new process: the previous test's service and its tick thread are gone.
		if (service != null)
			service.stopThread();
		MainService.isNotPlay = true;
		service = Robolectric.buildService(MainService.class).create().startCommand(0, ++startId).get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, MainService.class), service.onBind(null));
		// Android calls onServiceDisconnected only when the service's process dies, not on unbind.
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class)
				.create().start().postCreate(null).resume();
		// On a device the first frame is laid out and drawn before the service connection arrives.
		DisplayMetrics screen = main.get().getResources().getDisplayMetrics();
		View content = main.get().findViewById(android.R.id.content);
		content.measure(MeasureSpec.makeMeasureSpec(screen.widthPixels, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(screen.heightPixels, MeasureSpec.EXACTLY));
		content.layout(0, 0, screen.widthPixels, screen.heightPixels);
		View bv = main.get().findViewById(R.id.bvShow);
		bv.draw(new Canvas(Bitmap.createBitmap(bv.getWidth(), bv.getHeight(), Bitmap.Config.ARGB_8888)));
		// The service is already started: the activity's own start and bind intents are done.
		shadowOf(app).clearStartedServices();
		return main.visible();
	}

	/** On a device /data/data/com.garberia.bplower is the app's own data folder. */
	static void linkDataFolder() throws Exception {
		Path link = Paths.get(SetData.DB_PATH).getParent();
		Files.createDirectories(link.getParent());
		Files.deleteIfExists(link);
		Files.createSymbolicLink(link, RuntimeEnvironment.getApplication().getDataDir().toPath());
	}

	/** Hands each recorded startService intent to the running service's onStartCommand. */
	static void passStarts() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			service.onStartCommand(intent, 0, ++startId);
	}

	/** Lets the main looper run what is due within ms milliseconds. */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The service's binder, as ActivityMain sees it. */
	static IPlayback playback() {
		return IPlayback.Stub.asInterface(service.onBind(null));
	}

	/** The SoundPool of the service's PlayerServer, which records what it played. */
	static ShadowSoundPool sounds() throws Exception {
		Field player = MainService.class.getDeclaredField("player");
		player.setAccessible(true);
		Field pool = PlayerServer.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		return shadowOf((SoundPool) pool.get(player.get(service)));
	}

	/** Runs n of MainService's 100 ms ticks at once, with its own tick thread stopped. */
	static void tick(int n) throws Exception {
		service.stopThread();
		Field thread = MainService.class.getDeclaredField("thread");
		thread.setAccessible(true);
		if (thread.get(service) != null)
			((Thread) thread.get(service)).join();
		Method update = MainService.class.getDeclaredMethod("update");
		update.setAccessible(true);
		for (int i = 0; i < n; i++)
			update.invoke(service);
	}
}
