/*
 * Base for the app's Robolectric tests. Before each test it resets the app's static fields and
 * deletes ROOT_PATH. It then starts a BellServer over the catalogue and routes HTTP to it as a
 * proxy, sets up touch mode, mounted storage, a media info provider and the MediaStoreStandIn
 * provider, and creates and binds the two services. Tests call startMain or startHome, act through
 * the tap, swipe, press and scroll helpers, and poll with waitFor or settle, which run the main
 * looper while the app's own threads work. server, controller, main, player and downloads are
 * shared state that restartApp and serveOnly replace. After each test, stopApp tears down the
 * activity and services and the server is stopped.
 */
package com.norvemex.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bellserver.BellServer;

import com.norvemex.beans.MusicInfo;
import com.norvemex.service.DownloadService;
import com.norvemex.service.MusicPlayerService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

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
			// Robolectric's own parent wins when it has one; otherwise the mParent field is read
			// by reflection. The result is null only when both are.
			Activity parent = super.getParent();
			return parent != null ? parent : ReflectionHelpers.<Activity>getField(real, "mParent");
		}

		/** A phone prepares a managed dialog before every show; Robolectric only before the first. */
		@Implementation
		@Override
		protected boolean showDialog(int id, Bundle args) {
			// A dialog not yet created is left to super, which creates and prepares it. Only a
			// dialog that already exists is prepared here, through reflection because
			// onPrepareDialog is protected, and then super shows it again.
			Dialog dialog = getDialogById(id);
			if (dialog != null) {
				ReflectionHelpers.callInstanceMethod(real, "onPrepareDialog", ClassParameter.from(int.class, id),
						ClassParameter.from(Dialog.class, dialog), ClassParameter.from(Bundle.class, args));
			}
			return super.showDialog(id, args);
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

	/**
	 * The phone's media store, which Robolectric does not provide: it keeps the rows it is given,
	 * finds them by _data, and reports an audio type, as RingtoneManager asks before it sets one.
	 */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Rows are kept in insertion order, each holding the caller's values plus the _ID set at
		 * insertion.
		 */
		private final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		private List<ContentValues> matching(String selection, String[] args) {
			List<ContentValues> out = new ArrayList<ContentValues>();
			for (ContentValues row : rows) {
				// A null selection matches every row. Any other selection is not parsed: it is
				// taken to compare _data with args[0], so callers must pass the path as the first
				// argument.
				if (selection == null || args[0].equals(row.getAsString(MediaStore.MediaColumns.DATA))) {
					out.add(row);
				}
			}
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			List<ContentValues> found = matching(selection, args);
			// _ID always comes first, then every key seen in the matched rows in first-seen order.
			// A row lacking a column gets null there, because ContentValues.get returns null for a
			// missing key.
			Set<String> columns = new LinkedHashSet<String>(Arrays.asList(BaseColumns._ID));
			for (ContentValues row : found) {
				columns.addAll(row.keySet());
			}
			MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
			for (ContentValues row : found) {
				MatrixCursor.RowBuilder r = cursor.newRow();
				for (String column : columns) {
					r.add(row.get(column));
				}
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The values are copied, so later changes by the caller do not alter the stored row.
			// Ids count from 1: with two rows stored, the third gets _ID 3 and the returned uri
			// ends in /3.
			ContentValues row = new ContentValues(values);
			row.put(BaseColumns._ID, rows.size() + 1);
			rows.add(row);
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			List<ContentValues> found = matching(selection, args);
			for (ContentValues row : found) {
				// putAll merges into the stored row, so columns not named in values keep their old
				// content. The count returned is the number of rows matched.
				row.putAll(values);
			}
			return found.size();
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			List<ContentValues> found = matching(selection, args);
			// Matched rows are dropped and the remaining rows keep their ids.
			rows.removeAll(found);
			return found.size();
		}

		@Override
		public String getType(Uri uri) {
			// The same type is returned for every uri, including one that matches no row.
			return "audio/mpeg";
		}
	}

	// Resolved against the working directory the tests run in. serveOnly filters this same file
	// line by line.
	protected static final Path CATALOGUE = Paths.get("stubs/catalog.txt");
	protected BellServer server;
	protected ActivityController<Main> controller;
	protected Main main;
	protected MusicPlayerService player;
	protected DownloadService downloads;
	/** What the phone's media decoder was asked to open, in order. */
	protected final List<DataSource> decoded = new CopyOnWriteArrayList<DataSource>();
	private ServiceController<MusicPlayerService> playerController;
	private ServiceController<DownloadService> downloadsController;

	@Before
	public void setUpHost() throws Exception {
		// Each test is a new process on a phone with a fresh SD card.
		newProcess();
		// ROOT_PATH and everything under it are removed, so files saved by an earlier test cannot
		// show up as already present.
		delete(new File(com.norvemex.common.Config.ROOT_PATH));
		// The server is created with port 0 and its port is read back with getPort, so the proxy
		// always points at this test's server.
		server = new BellServer(0, CATALOGUE);
		useProxy(server.getPort());
		// A phone that is touched is in touch mode, where a list keeps no selected row.
		ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every source the player opens is recorded and reported as 30000 ms long with a 500 ms
		// preparation delay, which is why waitForPlaying has to move time forward.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			decoded.add(source);
			return new ShadowMediaPlayer.MediaInfo(30000, 500);
		});
		// Registered under MediaStore.AUTHORITY, so content resolver calls on media uris reach
		// MediaStoreStandIn.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		Application app = RuntimeEnvironment.getApplication();
		// A fixed ANDROID_ID, so the identifier that ConfigVersion reads is the same in every
		// test.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "lsxzb-device-1");
		// Services are created last, so whatever their creation reads is already in place.
		startServices();
	}

	/** The app's static state as a new process has it. */
	private static void newProcess() {
		// Static fields outlive a test within one JVM, so each one is set back to the value a
		// fresh process starts with. Any new static state in the app has to be reset here as well.
		com.norvemex.common.Config.params = new String[2];
		com.norvemex.common.Config.isBellClass = 0;
		Main.isShowSearch = false;
		Main.isBellList = false;
		Main.isBellList2 = true;
		DownloadService.downloadedList = null;
	}

	/** The system creates the app's services and binds them to the app's intents. */
	private void startServices() {
		Application app = RuntimeEnvironment.getApplication();
		// create() runs onCreate only. Binding is simulated by registering each onBind result for
		// an intent naming that service class, so a bindService from the app for the same
		// component receives that binder.
		playerController = Robolectric.buildService(MusicPlayerService.class).create();
		downloadsController = Robolectric.buildService(DownloadService.class).create();
		player = playerController.get();
		downloads = downloadsController.get();
		bind(app, MusicPlayerService.class, player.onBind(null));
		bind(app, DownloadService.class, downloads.onBind(null));
	}

	private void stopApp() {
		if (controller != null) {
			// The activity goes through pause, stop and destroy in that order. controller is
			// cleared so that a later stopApp skips an activity already destroyed.
			controller.pause().stop().destroy();
			controller = null;
		}
		// The services are destroyed on every stop; restartApp builds new ones through
		// startServices.
		playerController.destroy();
		downloadsController.destroy();
	}

	/** The app's process ends and starts again from its launcher, its database and files kept. */
	protected Main restartApp() {
		// Main starts last so that it binds to the newly registered services rather than the
		// destroyed ones.
		stopApp();
		newProcess();
		startServices();
		return startMain();
	}

	@After
	public void tearDownHost() {
		stopApp();
		server.stop();
	}

	private static void delete(File f) {
		// listFiles returns null for a plain file or a missing path, which ends the recursion.
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		// The result of delete is ignored, so a file that cannot be removed is left in place
		// without an error.
		f.delete();
	}

	private static void bind(Application app, Class<?> service, android.os.IBinder binder) {
		Intent intent = new Intent(app, service);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, service), binder);
	}

	/** The server stand-in starts again with only the catalogue lines that keep holds true for. */
	protected void serveOnly(Predicate<String> keep) throws IOException {
		server.stop();
		// The filter keeps catalogue order, and the temporary file is removed when the JVM exits.
		// Because the old server is stopped first and the proxy then moves to the new port, later
		// requests see only the smaller catalogue.
		Path smaller = Files.createTempFile("catalog", ".txt");
		smaller.toFile().deleteOnExit();
		Files.write(smaller, Files.readAllLines(CATALOGUE).stream().filter(keep).collect(Collectors.toList()));
		server = new BellServer(0, smaller);
		useProxy(server.getPort());
	}

	protected static void useProxy(int port) {
		// These are JVM-wide properties read when HttpURLConnection opens a connection, so a
		// change affects every connection opened afterwards on any thread. BrowseTest passes 1 to
		// make loads fail.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Starts Main from its launcher intent and waits for its first tab. */
	protected Main startMain() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), Main.class.getName());
		// setup() takes Main through create, start, resume and becoming visible. Its first tab
		// loads asynchronously, which is why the tab is then polled for.
		controller = Robolectric.buildActivity(Main.class, launcher).setup();
		main = controller.get();
		waitFor(() -> main.getCurrentActivity() instanceof CollectionBell);
		return main;
	}

	/** The home tab's hot list, once startHome has shown it. */
	protected ListView hot;

	protected void startHome() {
		startMain();
		hot = view(R.id.listview);
		// Waits until at least three rows are on screen, so row(0) to row(2) exist.
		waitFor(() -> hot.getChildCount() > 2);
	}

	protected View row(int position) {
		// The position counts visible children, not adapter positions, so the two agree only while
		// the list is scrolled to the top.
		return hot.getChildAt(position);
	}

	/** Whether no download is left and the download manager lists these ringtones as downloaded. */
	protected boolean downloaded(String... names) {
		List<String> have = new ArrayList<String>();
		for (MusicInfo m : downloads.getDownloadedList()) {
			have.add(m.getBellName());
		}
		// Both conditions must hold: the queue is empty and every name is present. Extra
		// downloaded names do not matter, and with no names given only the empty queue counts.
		return downloads.getDownloadList().isEmpty() && have.containsAll(Arrays.asList(names));
	}

	/** Runs the main looper, letting the app's threads work, until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		// The limit is 15 seconds of wall-clock time. Each round runs pending main-looper work,
		// checks the condition, then sleeps 10 ms so background threads can post their results.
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

	/** Lets time pass while the phone's decoder prepares, until the player plays. */
	protected void waitForPlaying() {
		waitFor(() -> {
			// Each poll moves the looper clock 100 ms, so the 500 ms preparation delay set in
			// setUpHost passes after about five polls.
			passTime(Duration.ofMillis(100));
			return player.isPlaying();
		});
	}

	/** Runs the main looper for a while, letting the app's threads finish what they started. */
	protected static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		// Unlike waitFor, this always runs for the full time and checks nothing. Tests use it to
		// let late work arrive and then assert that nothing changed.
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The text that the last share offered to other apps, through the system's chooser. */
	protected static String shared() {
		// getNextStartedActivity removes the intent it returns, so each call reads the next share.
		// With nothing started it returns null, and the call fails.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	/** Lets the app's clock run forward, as time passing on a phone. */
	protected static void passTime(Duration duration) {
		// idleFor moves the looper's clock forward and runs whatever becomes due, whereas idle
		// runs only what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	/** A key pressed and released on the phone. */
	protected void press(int keyCode) {
		// Down and then up are both sent to Main so it routes them as it would a real key. The
		// looper then runs so the handlers act before the caller checks anything.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger drawn sideways across the view, dx pixels to the right (left when negative). */
	protected static void swipe(View view, float dx) {
		swipe(view, 150, 200, dx);
	}

	protected static void swipe(View view, float x, float y, float dx) {
		// Down at (x, y) at time 0, and up 100 ms later, dx to the side and 10 px lower, with no
		// move events in between. The default start is (150, 200), so swipe(view, -100) ends at
		// (50, 210).
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x + dx, y + 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrolls a list to its last row, as a fling to the end would. */
	protected static void scrollToEnd(AbsListView list) {
		// setSelection jumps instead of flinging. Footer rows are included in getCount, so with 20
		// rows and a footer it selects position 20.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void tap(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void tapItem(AdapterView<?> list, int position) {
		// getChildAt takes a child index, so the adapter position is shifted by the first visible
		// one: position 12 with row 10 at the top is child 2. The id passed along is the position
		// itself.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog on screen that holds the view, or null. */
	protected static Dialog dialogWith(int id) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// The isShowing check is needed because getShownDialogs also returns dialogs that have
			// since been dismissed.
			if (d.isShowing() && d.findViewById(id) != null) {
				return d;
			}
		}
		return null;
	}

	/** The text of the last toast shown, or null. */
	protected static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Expects the app's custom toast layout and reads the text from its toasttext view.
		return t == null ? null : text(t.getView().findViewById(R.id.toasttext));
	}

	/** Whether a toast with that text was shown. */
	protected static boolean showed(String text) {
		return ShadowToast.showedCustomToast(text, R.id.toasttext);
	}

	/** Opens an entry of the more drop-down. */
	protected void openMore(int entry) {
		// The more button is tapped first so the entry is shown before it is clicked. Both views
		// are looked up on Main, not on the current tab.
		tap(main.findViewById(R.id.more));
		tap(main.findViewById(entry));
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
		// Looks only in the current tab's activity; an id from Main's own bar needs
		// main.findViewById instead.
		return (V) main.getCurrentActivity().findViewById(id);
	}
}
