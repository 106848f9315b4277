/*
 * Drives the home list's download buttons and the download manager through AppHost helpers, then
 * checks task states in the shared downloads list, files under Config.DEFAULT_DOWNLOAD_PATH and
 * the manager's rows. Each test starts or restarts the app before acting, since the tasks and rows
 * belong to the running app. Some tests stop server to force a failure, then build a new
 * BellServer on CATALOGUE and move the proxy to its port so later steps can fetch again. Expected
 * file sizes come from audioLength, which ties each length to the track's duration.
 */
package com.norvemex.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import bellserver.BellServer;

import com.norvemex.beans.MusicInfo;
import com.norvemex.common.Config;
import com.norvemex.db.DBUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Downloads from a row, their queue, and the download manager. */
public class DownloadsTest extends AppHost {

	/**
	 * Names of rows 0, 1 and 2 and also the saved file names, so file(FIRST) is the finished
	 * download and file(FIRST + ".tmp") is its partial one.
	 */
	private static final String FIRST = "爱的小夜曲", SECOND = "爱你一万年", THIRD = "爱如潮水般";
	private static File file(String name) {
		return new File(Config.DEFAULT_DOWNLOAD_PATH, name);
	}

	/** The stand-in's audio: a WAV header and 8000 bytes a second. */
	private static long audioLength(int seconds) {
		// 44 header bytes plus 8000 per second: 28 seconds gives 44 + 224000 = 224044 bytes, the
		// size expected for FIRST.
		return 44 + 8000 * seconds;
	}

	private MusicInfo task(int index) {
		// Looks the task up again on every call, so conditions that use it see the list's current
		// contents.
		return downloads.getDownloadList().get(index);
	}

	/** Opens the download manager and ticks its help away. */
	private void openManager() {
		openMore(R.id.tv_main_download);
		// The manager shows a help dialog on its first opening; ticking no_prompt before
		// confirming keeps it away on later openings, which the pause test checks at its end.
		Dialog help = dialogWith(R.id.no_prompt);
		tap(help.findViewById(R.id.no_prompt));
		tap(((AlertDialog) help).getButton(DialogInterface.BUTTON_POSITIVE));
	}

	private static int active(List<MusicInfo> tasks) {
		int n = 0;
		// Counts over a toArray snapshot, so tasks changing meanwhile cannot disturb the
		// iteration.
		for (MusicInfo m : tasks.toArray(new MusicInfo[0])) {
			n += m.getState() == Config.DOWNLOAD_LOADING ? 1 : 0;
		}
		return n;
	}

	@Test
	public void downloadsQueueOneAtATimeAndLandInTheManager() {
		startHome();
		tap(row(0).findViewById(R.id.download));
		assertEquals("已经加入下载队列", toast());
		// The first task must be loading before the second tap, so that tap reaches the
		// already-downloading case.
		waitFor(() -> task(0).getState() == Config.DOWNLOAD_LOADING);
		tap(row(0).findViewById(R.id.download));
		assertTrue(showed("此文件正在下载"));
		tap(row(1).findViewById(R.id.download));
		tap(row(2).findViewById(R.id.download));
		// With row 0 still loading, rows 1 and 2 only queue as waiting.
		assertEquals(Config.DOWNLOAD_WAITING, task(2).getState());

		// A one-element array lets the lambda keep the peak, which is updated on every evaluation
		// of the condition; a peak of 1 shows that downloads run one at a time.
		int[] most = { 0 };
		waitFor(() -> {
			most[0] = Math.max(most[0], active(downloads.getDownloadList()));
			return downloaded(FIRST, SECOND, THIRD);
		});
		assertEquals(1, most[0]);
		assertEquals(audioLength(28), file(FIRST).length());
		assertEquals(audioLength(30), file(SECOND).length());
		assertEquals(audioLength(35), file(THIRD).length());

		openManager();
		ListView list = view(R.id.listview);
		// THIRD on top and FIRST at the bottom show that finished downloads are listed newest
		// first.
		waitFor(() -> list.getChildCount() == 3);
		assertEquals(THIRD, text(list.getChildAt(0).findViewById(R.id.list_tv)));
		assertEquals(FIRST, text(list.getChildAt(2).findViewById(R.id.list_tv)));
	}

	@Test
	public void theManagerPausesResumesFromTheTempFileAndCancels() {
		startHome();
		tap(row(0).findViewById(R.id.download));
		tap(row(1).findViewById(R.id.download));
		openManager();
		// Switches to the in-progress tab, where unfinished tasks are listed.
		tap(view(R.id.downloading));
		ListView list = view(R.id.listview);
		MusicInfo first = task(0), second = task(1);
		// 80000 bytes is about ten seconds of FIRST at 8000 bytes a second, so a pause now leaves
		// a temp file between empty and whole.
		waitFor(() -> list.getChildCount() == 2 && first.getCurrentlength() > 80000);
		View row = list.getChildAt(0);
		assertEquals(FIRST, text(row.findViewById(R.id.downloadmanager_name)));
		assertTrue(text(row.findViewById(R.id.downloadmanager_percent)).endsWith("%"));
		assertEquals(audioLength(28), ((ProgressBar) row.findViewById(R.id.downloadmanager_progress)).getMax());

		tap(row.findViewById(R.id.downloadmanager_pause));
		// Pausing frees the single download slot, so the waiting second task starts.
		waitFor(() -> second.getState() == Config.DOWNLOAD_LOADING);
		assertEquals(Config.DOWNLOAD_PAUSE, first.getState());
		long partial = file(FIRST + ".tmp").length();
		assertTrue(partial >= 80000 && partial < audioLength(28));

		tap(list.getChildAt(1).findViewById(R.id.downloadmanager_cancel));
		// Cancelling removes the row and the temp file, and no finished file appears later either.
		waitFor(() -> list.getChildCount() == 1 && !file(SECOND + ".tmp").exists());

		// The same pause control resumes a paused task.
		tap(list.getChildAt(0).findViewById(R.id.downloadmanager_pause));
		waitFor(() -> first.getState() == Config.DOWNLOAD_LOADING && first.getCurrentlength() > 0);
		// Resuming continues from the bytes already in the temp file, so progress never falls
		// below partial.
		assertTrue(first.getCurrentlength() >= partial);
		waitFor(() -> downloaded(FIRST));
		assertEquals(audioLength(28), file(FIRST).length());
		assertFalse(file(SECOND).exists());

		tap(main.findViewById(R.id.main));
		openMore(R.id.tv_main_download);
		assertNull(dialogWith(R.id.no_prompt));
	}

	@Test
	public void aFailedDownloadSaysSoAndComesBackAfterARestart() throws Exception {
		startHome();
		server.stop();
		tap(row(0).findViewById(R.id.download));
		waitFor(() -> "下载中断，请检查您的网络".equals(toast()));
		assertEquals(Config.DOWNLOAD_FAIL, task(0).getState());

		// The failed task outlives restartApp; the proxy must follow the new server's port before
		// the retry can fetch.
		restartApp();
		server = new BellServer(0, CATALOGUE);
		useProxy(server.getPort());
		openManager();
		tap(view(R.id.downloading));
		ListView list = view(R.id.listview);
		waitFor(() -> list.getChildCount() == 1);
		assertEquals(FIRST, text(list.getChildAt(0).findViewById(R.id.downloadmanager_name)));
		tap(list.getChildAt(0).findViewById(R.id.downloadmanager_pause));
		waitFor(() -> downloaded(FIRST));
		assertEquals(audioLength(28), file(FIRST).length());
	}

	@Test
	public void deletingADownloadKeepsOrRemovesItsFileAsAsked() {
		startHome();
		tap(row(0).findViewById(R.id.download));
		tap(row(1).findViewById(R.id.download));
		waitFor(() -> downloaded(FIRST, SECOND));
		// Setting row 1 as the ringtone adds a ring history entry and a media entry, which
		// deleting it together with its file must also clear.
		tap(row(1).findViewById(R.id.setring));
		waitFor(() -> "设置铃声成功".equals(toast()));

		openManager();
		ListView list = view(R.id.listview);
		waitFor(() -> list.getChildCount() == 2);
		// Finished downloads are newest first, so child 1 is FIRST; here its download button reads
		// as a delete action.
		assertEquals("删除", text(list.getChildAt(1).findViewById(R.id.download)));
		tap(list.getChildAt(1).findViewById(R.id.download));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否同时删除源文件", ask.getListView().getAdapter().getItem(0));
		// Confirming without ticking the list item that also deletes the source file keeps FIRST's
		// file.
		tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> list.getChildCount() == 1);
		assertTrue(file(FIRST).exists());

		tap(list.getChildAt(0).findViewById(R.id.download));
		// ask still refers to the dialog the app shows again, so its list and button are reused;
		// this time the item is ticked.
		tapItem(ask.getListView(), 0);
		tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> list.getChildCount() == 0 && !file(SECOND).exists());
		// Deleting the file also empties the ring history and removes its MediaStore row, looked
		// up by DATA path.
		assertTrue(DBUtil.fetchHistoryList(RuntimeEnvironment.getApplication(), Config.RING_TYPE).isEmpty());
		String path = file(SECOND).getPath();
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				MediaStore.Audio.Media.getContentUriForPath(path), null, MediaStore.MediaColumns.DATA + "=?",
				new String[] { path }, null)) {
			assertEquals(0, c.getCount());
		}
	}

	@Test
	public void aTempFileAlreadyWholeIsFinishedWithoutFetchingAfterARestart() throws Exception {
		// With no server running, the task can only be finished from the file already on disk.
		server.stop();
		MusicInfo m = new MusicInfo();
		m.setBellId("2");
		m.setBellName(FIRST);
		m.setHttpPath("http://data.bellserver.example/ring/2.mp3");
		m.setTotleTime("0:28");
		File tmp = file(FIRST + ".tmp");
		tmp.getParentFile().mkdirs();
		// setLength makes the temp file the full 224044 bytes without writing any audio.
		try (RandomAccessFile f = new RandomAccessFile(tmp, "rw")) {
			f.setLength(audioLength(28));
		}
		m.setLocalPath(tmp.getPath());
		m.setTotallength((int) audioLength(28));
		// Stored straight into the downloading table, so the restarted app finds an unfinished
		// task whose totallength equals the file's length.
		DBUtil.addOneIntoDownloading(RuntimeEnvironment.getApplication(), m);

		restartApp();
		openManager();
		tap(view(R.id.downloading));
		ListView list = view(R.id.listview);
		waitFor(() -> list.getChildCount() == 1);
		tap(list.getChildAt(0).findViewById(R.id.downloadmanager_pause));
		// Resuming treats the whole temp file as done: the finished file appears and the .tmp is
		// gone.
		waitFor(() -> downloaded(FIRST) && !tmp.exists());
		assertEquals(audioLength(28), file(FIRST).length());
		assertEquals(FIRST, downloads.getDownloadedList().get(0).getBellName());
	}
}
