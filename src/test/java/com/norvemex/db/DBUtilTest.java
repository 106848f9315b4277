/*
 * Exercises DBUtil's three record kinds through the Robolectric application context. It covers the
 * capped listen history, the per-type setting history with its file check, and the downloading
 * table keyed by URL. Every row comes from ring, where one id fixes the bell id, name, URL and
 * local path together.
 */
package com.norvemex.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.norvemex.beans.MusicInfo;
import com.norvemex.common.Config;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The listen, setting and download records that the pages read back. */
@RunWith(RobolectricTestRunner.class)
public class DBUtilTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The name and the local path share the same suffix, so a file created under the download
	 * folder as "铃声" + id is the one that row points at.
	 */
	private static MusicInfo ring(int id) {
		MusicInfo m = new MusicInfo();
		m.setBellId(String.valueOf(id));
		m.setBellName("铃声" + id);
		m.setHttpPath("http://data.bellserver.example/ring/" + id + ".mp3");
		m.setLocalPath(Config.DEFAULT_DOWNLOAD_PATH + "/铃声" + id);
		m.setTotleTime("0:30");
		return m;
	}

	@Test
	public void listenHistoryKeepsTheThirtyNewestOncePerRingtone() {
		// Thirty-one adds against a cap of thirty push ring 1 out. Re-adding 10 then moves it to
		// the front instead of adding a second row, so the list reads 10, 31, 30 … 2.
		for (int id = 1; id <= 31; id++) {
			DBUtil.addHistoryBell(context, ring(id));
		}
		DBUtil.addHistoryBell(context, ring(10));
		List<MusicInfo> history = DBUtil.getHistoryBell(context);
		assertEquals(30, history.size());
		assertEquals("10", history.get(0).getBellId());
		assertEquals("31", history.get(1).getBellId());
		assertEquals("2", history.get(29).getBellId());
	}

	@Test
	public void settingHistoryKeepsFourOfATypeAndDropsRowsWhoseFileIsGone() throws Exception {
		new File(Config.DEFAULT_DOWNLOAD_PATH).mkdirs();
		// Six call rows against a cap of four leave 6, 5, 4, 3. Deleting file 5 hides that row,
		// giving 6, 4, 3. Recreating the file still gives three, so the read must drop the row
		// rather than skip it.
		for (int id = 1; id <= 6; id++) {
			new File(Config.DEFAULT_DOWNLOAD_PATH, "铃声" + id).createNewFile();
			DBUtil.addOneIntoHistory(context, ring(id), Config.RING_TYPE);
		}
		DBUtil.addOneIntoHistory(context, ring(6), Config.ALARM_TYPE);
		new File(Config.DEFAULT_DOWNLOAD_PATH, "铃声5").delete();

		List<MusicInfo> calls = DBUtil.fetchHistoryList(context, Config.RING_TYPE);
		assertEquals(3, calls.size());
		assertEquals("6", calls.get(0).getBellId());
		assertEquals("3", calls.get(2).getBellId());
		assertEquals(1, DBUtil.fetchHistoryList(context, Config.ALARM_TYPE).size());

		new File(Config.DEFAULT_DOWNLOAD_PATH, "铃声5").createNewFile();
		assertEquals(3, DBUtil.fetchHistoryList(context, Config.RING_TYPE).size());
	}

	@Test
	public void aDownloadingRowIsKeptOncePerUrlAndUpdatedByIt() {
		MusicInfo m = ring(7);
		m.setState(Config.DOWNLOAD_WAITING);
		assertEquals(1, DBUtil.addOneIntoDownloading(context, m));
		// The same URL is refused with 0 even though this copy carries no state.
		assertEquals(0, DBUtil.addOneIntoDownloading(context, ring(7)));

		m.setLocalPath(Config.DEFAULT_DOWNLOAD_PATH + "/铃声7.tmp");
		m.setTotallength(240044);
		m.setCurrentlength(1000);
		m.setState(Config.DOWNLOAD_LOADING);
		DBUtil.updateOneDownloadingMusic(context, m);

		List<MusicInfo> downloading = DBUtil.getDownloadingMusicList(context);
		assertEquals(1, downloading.size());
		assertEquals(1000, downloading.get(0).getCurrentlength());
		// LOADING was written, but the row is expected to read back as paused, with its name kept.
		assertEquals(Config.DOWNLOAD_PAUSE, downloading.get(0).getState());
		assertEquals(Config.DEFAULT_DOWNLOAD_PATH + "/铃声7.tmp", downloading.get(0).getLocalPath());
		assertEquals("铃声7", downloading.get(0).getBellName());
	}
}
