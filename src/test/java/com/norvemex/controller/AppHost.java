package com.norvemex.controller;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import bellserver.BellServer;

import com.norvemex.service.DownloadService;
import com.norvemex.service.MusicPlayerService;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host that a phone gives the app and Robolectric lacks: touch mode, the shadows that let an
 * ActivityGroup host its tabs, the app's two services created and bound as the system would, a
 * media decoder, a mounted SD card, and the HTTP proxy pointed at the server stand-in
 * (stubs/bellserver). It adds nothing to the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppHost.SandboxAuthorityShadow.class, AppHost.LaunchedActivityShadow.class,
		AppHost.HostingGroupShadow.class })
public abstract class AppHost {

	/** LocalActivityManager asks this of every sub-activity it launches; a phone answers false. */
	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class SandboxAuthorityShadow {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/** An activity that LocalActivityManager launched has its group as parent, in mParent. */
	@Implements(Activity.class)
	public static class LaunchedActivityShadow extends ShadowActivity {
		@RealObject
		private Activity real;

		@Implementation
		@Override
		protected Activity getParent() {
			Activity parent = super.getParent();
			return parent != null ? parent : ReflectionHelpers.<Activity>getField(real, "mParent");
		}
	}

	/** An ActivityGroup's current activity is its LocalActivityManager's. */
	@Implements(ActivityGroup.class)
	public static class HostingGroupShadow extends ShadowActivityGroup {
		@RealObject
		private ActivityGroup real;

		@Implementation
		@Override
		protected Activity getCurrentActivity() {
			return real.getLocalActivityManager().getCurrentActivity();
		}
	}

	protected static final Path CATALOGUE = Paths.get("stubs/catalog.txt");
	protected BellServer server;
	protected ActivityController<Main> controller;
	protected Main main;
	protected MusicPlayerService player;
	protected DownloadService downloads;
	private ServiceController<MusicPlayerService> playerController;
	private ServiceController<DownloadService> downloadsController;

	@Before
	public void setUpHost() throws Exception {
		server = new BellServer(0, CATALOGUE);
		useProxy(server.getPort());
		// A phone that is touched is in touch mode, where a list keeps no selected row.
		ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		Application app = RuntimeEnvironment.getApplication();
		playerController = Robolectric.buildService(MusicPlayerService.class).create();
		downloadsController = Robolectric.buildService(DownloadService.class).create();
		player = playerController.get();
		downloads = downloadsController.get();
		bind(app, MusicPlayerService.class, player.onBind(null));
		bind(app, DownloadService.class, downloads.onBind(null));
	}

	@After
	public void tearDownHost() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		playerController.destroy();
		downloadsController.destroy();
		server.stop();
	}

	private static void bind(Application app, Class<?> service, android.os.IBinder binder) {
		Intent intent = new Intent(app, service);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, service), binder);
	}

	protected static void useProxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Starts Main from its launcher intent and waits for its first tab. */
	protected Main startMain() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), Main.class.getName());
		controller = Robolectric.buildActivity(Main.class, launcher).setup();
		main = controller.get();
		waitFor(() -> main.getCurrentActivity() instanceof CollectionBell);
		return main;
	}

	/** Runs the main looper, letting the app's threads work, until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the app's clock run forward, as time passing on a phone. */
	protected static void passTime(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	/** A key pressed and released on the phone. */
	protected void press(int keyCode) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger drawn sideways across the view, dx pixels to the right (left when negative). */
	protected static void swipe(View view, float dx) {
		swipe(view, 150, 200, dx);
	}

	protected static void swipe(View view, float x, float y, float dx) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x + dx, y + 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrolls a list to its last row, as a fling to the end would. */
	protected static void scrollToEnd(AbsListView list) {
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void tap(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void tapItem(AdapterView<?> list, int position) {
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog on screen that holds the view, or null. */
	protected static Dialog dialogWith(int id) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(id) != null) {
				return d;
			}
		}
		return null;
	}

	protected static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@SuppressWarnings("unchecked")
	protected <T extends Activity> T current() {
		return (T) main.getCurrentActivity();
	}

	@SuppressWarnings("unchecked")
	protected <V extends View> V view(int id) {
		return (V) main.getCurrentActivity().findViewById(id);
	}
}
