/*
 * Exercises the menu key's popup, Back, the more drop-down and the usage counters, reaching popups
 * and dialogs through Robolectric shadows. The popup is the latest one the application shadow
 * recorded; dialogs are found by scanning ShadowDialog's shown list, and view trees are searched
 * with the recursive texts and find helpers. Update checks depend on the catalogue's release line.
 * serveRelease rewrites that line into a temp copy and serves the copy from a new server, so a
 * test can decide whether a newer release exists.
 */
package com.norvemex.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import bellserver.BellServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The menu key's popup (feedback, share, download help, about, exit), Back, the more drop-down and usage statistics. */
public class MenuTest extends AppHost {

	private static final String NEW_VERSION = "系统检测到新版本，是否更新：";

	private static PopupWindow menu() {
		// The most recently created popup, which after a menu press is the menu's.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private void menuEntry(int id) {
		// A press toggles the popup, as the first test shows, so callers need it closed beforehand
		// or this press would close it.
		press(KeyEvent.KEYCODE_MENU);
		tap(menu().getContentView().findViewById(id));
	}

	/** Serves the catalogue with its latest release at the given version instead. */
	private void serveRelease(String version) throws Exception {
		List<String> lines = new ArrayList<String>();
		for (String line : Files.readAllLines(CATALOGUE, StandardCharsets.UTF_8)) {
			// Only the version field is replaced: "release|" is 8 characters, so indexOf('|', 8)
			// finds the separator after the version, and a line release|V|rest becomes
			// release|<version>|rest.
			lines.add(line.startsWith("release|") ? "release|" + version + line.substring(line.indexOf('|', 8)) : line);
		}
		// The change goes into a fresh temp file, leaving CATALOGUE itself unchanged.
		Path catalogue = Files.createTempFile("catalog", ".txt");
		Files.write(catalogue, lines, StandardCharsets.UTF_8);
		server.stop();
		server = new BellServer(0, catalogue);
		useProxy(server.getPort());
	}

	/** The update dialog on screen, or null. */
	private static AlertDialog updateDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Matched by title as well as by type, because the up-to-date and network alerts are
			// also AlertDialogs; isShowing skips dismissed offers.
			if (d.isShowing() && d instanceof AlertDialog
					&& NEW_VERSION.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	private static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		// Collects text depth first, parent before children, so text held in nested views is still
		// found.
		if (root instanceof TextView) {
			texts.add(text(root));
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
		}
		return texts;
	}

	/**
	 * Returns the first match in depth-first order, or null when the tree holds none.
	 */
	private static <V extends View> V find(View root, Class<V> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				V found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void theMenuKeyOpensAndClosesThePopupOnMainAndOnEachTab() {
		startMain();
		press(KeyEvent.KEYCODE_MENU);
		assertTrue(menu().isShowing());
		press(KeyEvent.KEYCODE_MENU);
		assertFalse(menu().isShowing());
		for (int tab : new int[] { R.id.main, R.id.classes, R.id.search_layout, R.id.top20 }) {
			tap(main.findViewById(tab));
			View page = current().getWindow().getDecorView();
			// On each tab the key is sent to the current activity's decor view, so that page
			// handles it rather than main.
			page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			assertTrue(menu().isShowing());
			page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			assertFalse(menu().isShowing());
		}
	}

	@Test
	public void feedbackNeedsContentIsSentAndSaysWhenTheServerIsAway() {
		startMain();
		menuEntry(R.id.feedback);
		Dialog feedback = dialogWith(R.id.feedback_et1);
		tap(feedback.findViewById(R.id.positive));
		// Empty content is refused with a toast, and nothing is sent.
		assertEquals("请输入反馈内容", toast());
		((EditText) feedback.findViewById(R.id.feedback_et1)).setText("希望多一些DJ舞曲");
		tap(feedback.findViewById(R.id.positive));
		waitFor(() -> "提交成功".equals(toast()));
		assertFalse(feedback.isShowing());

		// With the server stopped the send fails and the form stays open for another try.
		server.stop();
		menuEntry(R.id.feedback);
		Dialog again = dialogWith(R.id.feedback_et1);
		((EditText) again.findViewById(R.id.feedback_et1)).setText("再试一次");
		((EditText) again.findViewById(R.id.feedback_et2)).setText("qq 12345");
		tap(again.findViewById(R.id.positive));
		waitFor(() -> "提交失败".equals(toast()));
		assertTrue(again.isShowing());
	}

	@Test
	public void myFeedbackListsWhatThisPhoneSentWithItsRepliesAndLeadsBack() {
		startMain();
		menuEntry(R.id.feedback);
		Dialog feedback = dialogWith(R.id.feedback_et1);
		((EditText) feedback.findViewById(R.id.feedback_et1)).setText("希望多一些DJ舞曲");
		tap(feedback.findViewById(R.id.positive));
		waitFor(() -> "提交成功".equals(toast()));

		menuEntry(R.id.feedback);
		tap(dialogWith(R.id.myfeedback_tv).findViewById(R.id.myfeedback_tv));
		Dialog mine = dialogWith(R.id.feedback_listView);
		ListView list = (ListView) mine.findViewById(R.id.feedback_listView);
		// Two entries: one the server returns with a reply, and the one just sent, whose reply
		// view is hidden.
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("能不能多一些经典老歌？", text(list.getChildAt(0).findViewById(R.id.myfb_tv)));
		assertEquals("已经在陆续增加了，谢谢您的支持！", text(list.getChildAt(0).findViewById(R.id.reply_tv)));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.reply_tv).getVisibility());
		assertEquals("希望多一些DJ舞曲", text(list.getChildAt(1).findViewById(R.id.myfb_tv)));
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.reply_tv).getVisibility());

		// yjfeedback_tv2 closes the list and brings back the feedback form.
		tap(mine.findViewById(R.id.yjfeedback_tv2));
		assertFalse(mine.isShowing());
		assertNotNull(dialogWith(R.id.feedback_et1));
	}

	@Test
	public void theAppIsSharedWithItsHintAndTheDownloadHelpShows() {
		startMain();
		menuEntry(R.id.myfeedback);
		// The myfeedback id is the share entry; sharing leaves the popup open, while download help
		// closes it.
		assertEquals(main.getString(R.string.share_hint), shared());
		assertTrue(menu().isShowing());
		tap(menu().getContentView().findViewById(R.id.downloadhelp));
		AlertDialog help = (AlertDialog) dialogWith(R.id.tv_download_help1);
		assertEquals("下载帮助", String.valueOf(shadowOf(help).getTitle()));
		assertFalse(menu().isShowing());
	}

	@Test
	public void aboutShowsTheVersionAndItsCheckOffersTheNewRelease() {
		startMain();
		waitFor(() -> updateDialog() != null);
		AlertDialog silent = updateDialog();
		// The start's silent check shows an offer by itself; dismissing it lets updateDialog find
		// the offer from About instead.
		silent.dismiss();
		menuEntry(R.id.about);
		Dialog about = dialogWith(R.id.tv_about_version);
		assertEquals("121115 1014", text(about.findViewById(R.id.tv_about_version)));
		tap(about.findViewById(R.id.tv_about_update));
		assertFalse(about.isShowing());
		waitFor(() -> updateDialog() != null);
		AlertDialog offer = updateDialog();
		ProgressDialog waiting = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Keeps the last ProgressDialog in the shown list, the one this check opened.
			waiting = d instanceof ProgressDialog ? (ProgressDialog) d : waiting;
		}
		assertEquals("正在进行检查更新...", String.valueOf(shadowOf(waiting).getMessage()));
		Dialog checking = waiting;
		// The progress dialog closes once the check answers, while the offer stays.
		waitFor(() -> !checking.isShowing());
		assertTrue(texts(offer.getWindow().getDecorView()).contains(
				"新增每日一铃，每天推荐一首好铃声\n下载支持断点续传\n修复部分机型设置铃声失败的问题"));
		assertEquals("此版本不再提醒", text(find(offer.getWindow().getDecorView(), CheckBox.class)));
		// The negative button opens the release's download address in a view intent.
		tap(offer.getButton(DialogInterface.BUTTON_NEGATIVE));
		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://updates.bellserver.example/download/lsxzb_130301.apk", web.getDataString());
	}

	@Test
	public void aboutsCheckSaysUpToDateOrThatTheNetworkIsAway() throws Exception {
		// Serving the installed version, the same one the about dialog shows, makes the check
		// report up to date and offer nothing.
		serveRelease("121115");
		startMain();
		menuEntry(R.id.about);
		tap(dialogWith(R.id.tv_about_update).findViewById(R.id.tv_about_update));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "您当前的版本已经是最新的！".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertNull(updateDialog());

		// Without a server the check reports that the network is unavailable.
		server.stop();
		menuEntry(R.id.about);
		tap(dialogWith(R.id.tv_about_update).findViewById(R.id.tv_about_update));
		waitFor(() -> "当前网络不可用，请检查设置！".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}

	@Test
	public void theStartsSilentCheckOffersADifferentReleaseUntilItIsMuted() throws Exception {
		startMain();
		waitFor(() -> updateDialog() != null);
		AlertDialog offer = updateDialog();
		// Ticking the no-reminder box and confirming mutes this release for later starts.
		tap(find(offer.getWindow().getDecorView(), CheckBox.class));
		tap(offer.getButton(DialogInterface.BUTTON_POSITIVE));
		restartApp();
		// A fixed wait gives the silent check time to answer, since an absence cannot be waited
		// for with a condition.
		settle(1000);
		assertNull(updateDialog());

		// Clearing the update preferences removes the mute, but the release now equals the
		// installed version, so again nothing is offered.
		serveRelease("121115");
		main.getSharedPreferences("update", 0).edit().clear().commit();
		restartApp();
		settle(1000);
		assertNull(updateDialog());
	}

	@Test
	public void exitFromTheMenuOrBackFinishesTheApp() {
		startMain();
		press(KeyEvent.KEYCODE_BACK);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("想要退出吗?", String.valueOf(shadowOf(ask).getMessage()));
		// Back asks first; only the positive button finishes main.
		tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(main.isFinishing());

		restartApp();
		// rl_break is the popup's exit entry and finishes without asking.
		menuEntry(R.id.rl_break);
		assertTrue(main.isFinishing());
	}

	@Test
	public void theMoreDropDownOpensClosesAndOpensEachPageOnTheLastTab() {
		startMain();
		tap(main.findViewById(R.id.more));
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_main_more).getVisibility());
		tap(main.findViewById(R.id.more));
		assertEquals(View.GONE, main.findViewById(R.id.ll_main_more).getVisibility());

		int[] entries = { R.id.tv_main_everydaybell, R.id.tv_main_download, R.id.tv_main_setbell, R.id.tv_main_history };
		Class<?>[] pages = { EverydayBell.class, DownloadManager.class, SettingHistory.class, LatelyList.class };
		for (int i = 0; i < entries.length; i++) {
			// The drop-down must be reopened from the main tab for each entry.
			tap(main.findViewById(R.id.main));
			openMore(entries[i]);
			Activity page = current();
			assertEquals(pages[i], page.getClass());
			assertEquals(View.GONE, main.findViewById(R.id.ll_main_more).getVisibility());
			Animation slide = main.findViewById(R.id.move_view).getAnimation();
			Transformation t = new Transformation();
			// Evaluating the animation at its end time gives the final slide: a translation of 4 *
			// main.width, so a width of 480 gives 1920, within half a pixel.
			slide.getTransformation(slide.getStartTime() + slide.getDuration(), t);
			float[] m = new float[9];
			t.getMatrix().getValues(m);
			assertEquals(4 * main.width, m[Matrix.MTRANS_X], 0.5f);
		}
	}

	@Test
	public void everyThirtiethClickSendsTheCountersAndASendThatFailsKeepsThemForTheNext() throws Exception {
		startMain();
		SharedPreferences pv = main.getApplicationContext().getSharedPreferences("pv", 0);
		// Thirty taps reach the send point, and a successful send resets sum to 0.
		for (int i = 0; i < 30; i++) {
			tap(main.findViewById(R.id.more));
		}
		waitFor(() -> pv.getInt("sum", -1) == 0);

		server.stop();
		for (int i = 0; i < 30; i++) {
			tap(main.findViewById(R.id.more));
		}
		settle(500);
		// With the server away that send fails and the counters are kept, so sum reads 30.
		assertEquals(30, pv.getInt("sum", 0));

		server = new BellServer(0, CATALOGUE);
		useProxy(server.getPort());
		ListView hot = view(R.id.listview);
		waitFor(() -> hot.getChildCount() > 0);
		tap(hot.getChildAt(0).findViewById(R.id.download));
		// Once a server is back, download is reset to 0 after a download tap, so the kept counters
		// go out with a later send.
		waitFor(() -> pv.getInt("download", -1) == 0);
	}
}
