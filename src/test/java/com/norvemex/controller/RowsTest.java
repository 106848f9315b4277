/*
 * Checks a catalogue row's controls on the home list. This covers preview through the player
 * service with its progress and play or pause drawables, playback from the downloaded file, the
 * listen history page, and setting ring, notification and alarm tones in Settings.System and
 * MediaStore. It also covers the setting history page grouped by type. Playback is observed
 * through AppHost's player and its decoded list of data sources, and drawables through the
 * resource id Robolectric recorded when they were created. Tests that set a tone download first,
 * because setting needs the file on disk.
 */
package com.norvemex.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.norvemex.common.Config;
import com.norvemex.db.DBUtil;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.util.DataSource;

/** A ringtone row's preview, listen history, setting as ringtone, and the setting history. */
public class RowsTest extends AppHost {

	private static int background(View v) {
		// Drawables carry no id of their own, so they are compared by the resource they were
		// created from.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** Downloads the hot list's row and waits until the download manager has it. */
	private String download(int position) {
		// The name is read before the tap so the wait can find that row's download by name.
		String name = text(row(position).findViewById(R.id.list_tv));
		tap(row(position).findViewById(R.id.download));
		waitFor(() -> downloaded(name));
		return name;
	}

	@Test
	public void aRowPreviewsPausesResumesAndStopsWhenAnotherPlaysOrThePageIsLeft() {
		startHome();
		String name = text(row(0).findViewById(R.id.list_tv));
		tap(row(0).findViewById(R.id.list_start));
		// While loading, the waiting bar replaces the play button.
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.waitingbar).getVisibility());
		assertEquals(View.GONE, row(0).findViewById(R.id.list_start).getVisibility());
		waitForPlaying();
		assertEquals(R.drawable.pause, background(row(0).findViewById(R.id.list_start)));
		// Nothing is downloaded yet, so the first source handed to the decoder is the row's
		// network address.
		assertEquals(DataSource.toDataSource("http://data.bellserver.example/ring/2.mp3"), decoded.get(0));

		// Three seconds move the play bar to at least 3000 ms and the time label to 00:03.
		passTime(Duration.ofSeconds(3));
		waitFor(() -> ((ProgressBar) row(0).findViewById(R.id.playbar)).getProgress() >= 3000);
		assertEquals("00:03", text(row(0).findViewById(R.id.list_time)));

		// Tapping the playing row pauses it and shows row_play_f; a second tap resumes.
		tap(row(0).findViewById(R.id.list_start));
		assertFalse(player.isPlaying());
		assertEquals(R.drawable.row_play_f, background(row(0).findViewById(R.id.list_start)));
		tap(row(0).findViewById(R.id.list_start));
		assertTrue(player.isPlaying());

		tap(row(1).findViewById(R.id.list_start));
		// Starting another row resets row 0's button to row_play_n; leaving for the classes tab
		// stops playback.
		assertEquals(R.drawable.row_play_n, background(row(0).findViewById(R.id.list_start)));
		waitForPlaying();
		tap(main.findViewById(R.id.classes));
		assertFalse(player.isPlaying());
		assertEquals("爱的小夜曲", name);
	}

	@Test
	public void aDownloadedRingtonePlaysFromItsFileAndNotOnceItIsGone() {
		startHome();
		download(0);
		player.onStartCommand(null, Service.START_FLAG_RETRY, 2);
		tap(row(0).findViewById(R.id.list_start));
		waitForPlaying();
		// Once downloaded, the row plays from its file under DEFAULT_DOWNLOAD_PATH.
		assertEquals(DataSource.toDataSource(Config.DEFAULT_DOWNLOAD_PATH + "/爱的小夜曲"), decoded.get(0));

		tap(row(1).findViewById(R.id.list_start));
		waitForPlaying();
		// After the file is deleted the preview gives up: the waiting bar goes, the play button
		// returns and nothing plays.
		assertTrue(new File(Config.DEFAULT_DOWNLOAD_PATH, "爱的小夜曲").delete());
		tap(row(0).findViewById(R.id.list_start));
		waitFor(() -> row(0).findViewById(R.id.waitingbar).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.list_start).getVisibility());
		assertFalse(player.isPlaying());
	}

	@Test
	public void listenHistoryShowsEachPreviewNewestFirstAndDeletesOneOrAll() {
		startHome();
		tap(row(0).findViewById(R.id.list_start));
		tap(row(1).findViewById(R.id.list_start));
		openMore(R.id.tv_main_history);
		ListView list = view(R.id.listview);
		waitFor(() -> list.getChildCount() == 2);
		// Newest first: row 1 was previewed last.
		assertEquals("爱你一万年", text(list.getChildAt(0).findViewById(R.id.list_tv)));
		assertEquals("爱的小夜曲", text(list.getChildAt(1).findViewById(R.id.list_tv)));

		Dialog help = dialogWith(R.id.no_prompt);
		tap(help.findViewById(R.id.no_prompt));
		tap(((AlertDialog) help).getButton(DialogInterface.BUTTON_POSITIVE));
		tap(main.findViewById(R.id.main));
		openMore(R.id.tv_main_history);
		assertNull(dialogWith(R.id.no_prompt));

		ListView rows = view(R.id.listview);
		waitFor(() -> rows.getChildCount() == 2);
		// The long-click listener is called directly with position 0 and id 0.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		AlertDialog delete = ShadowAlertDialog.getLatestAlertDialog();
		// Choosing item 1 and then cancelling does not stick: when the dialog reopens, item 0 is
		// checked again, and confirming removes only the pressed row.
		tapItem(delete.getListView(), 1);
		tap(delete.getButton(DialogInterface.BUTTON_NEGATIVE));
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		assertEquals(0, delete.getListView().getCheckedItemPosition());
		tap(delete.getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> rows.getChildCount() == 1);
		assertEquals("爱的小夜曲", text(rows.getChildAt(0).findViewById(R.id.list_tv)));

		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		// Item 1 empties the list, and tv_latelylist is shown in its place.
		tapItem(delete.getListView(), 1);
		tap(delete.getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> rows.getChildCount() == 0);
		assertEquals(View.VISIBLE, view(R.id.tv_latelylist).getVisibility());
	}

	@Test
	public void settingARingtoneAsksForTheDownloadWaitsForItThenSetsTheDefault() {
		startHome();
		tap(row(0).findViewById(R.id.setnotify));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Notification and ringtone each ask to download first; a tap during the download only
		// asks the user to wait.
		assertEquals("若设为短信需下载", shadowOf(ask).getMessage().toString());
		tap(ask.getButton(DialogInterface.BUTTON_NEGATIVE));
		tap(row(0).findViewById(R.id.setring));
		assertEquals("若设为铃声需下载", shadowOf(ask).getMessage().toString());
		tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));
		tap(row(0).findViewById(R.id.setring));
		assertEquals("文件正在下载，请稍后...", toast());
		waitFor(() -> downloaded("爱的小夜曲"));

		String path = Config.DEFAULT_DOWNLOAD_PATH + "/爱的小夜曲";
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		tap(row(0).findViewById(R.id.setring));
		waitFor(() -> "设置铃声成功".equals(toast()));
		// RINGTONE is written after the toast, so it is waited for separately.
		waitFor(() -> Settings.System.getString(resolver, Settings.System.RINGTONE) != null);
		String ringtone = Settings.System.getString(resolver, Settings.System.RINGTONE);
		Uri media = MediaStore.Audio.Media.getContentUriForPath(path);
		try (Cursor c = resolver.query(media, null, MediaStore.MediaColumns.DATA + "=?", new String[] { path }, null)) {
			assertTrue(c.moveToFirst());
			// The setting is the media URI plus the row's first column: if that column reads 7, it
			// is media + "/7".
			assertEquals(media + "/" + c.getString(0), ringtone);
			assertEquals("true", c.getString(c.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE)));
		}

		tap(row(0).findViewById(R.id.setalarm));
		waitFor(() -> "设置闹钟成功".equals(toast()));
		// The alarm reuses the same media entry, so ALARM_ALERT equals the ringtone value, and one
		// alarm history entry is stored.
		waitFor(() -> ringtone.equals(Settings.System.getString(resolver, Settings.System.ALARM_ALERT)));
		assertEquals(1, DBUtil.fetchHistoryList(RuntimeEnvironment.getApplication(), Config.ALARM_TYPE).size());
	}

	@Test
	public void settingHistoryGroupsByTypePlaysAndSetsAgain() {
		startHome();
		String first = download(0);
		String second = download(1);
		tap(row(0).findViewById(R.id.setring));
		waitFor(() -> "设置铃声成功".equals(toast()));
		tap(row(1).findViewById(R.id.setring));
		// Waits on the database, because the two ringtone toasts would read the same.
		waitFor(() -> DBUtil.fetchHistoryList(RuntimeEnvironment.getApplication(), Config.RING_TYPE).size() == 2);
		tap(row(1).findViewById(R.id.setnotify));
		waitFor(() -> "设置通知成功".equals(toast()));

		openMore(R.id.tv_main_setbell);
		ExpandableListView groups = view(R.id.historyexpandable);
		ExpandableListAdapter adapter = groups.getExpandableListAdapter();
		// Each group header holds the type label and the newest name, and older entries become
		// numbered children; a group with nothing set says so.
		assertEquals("来电   " + second, text(adapter.getGroupView(0, false, null, groups).findViewById(R.id.ringname)));
		assertEquals("记录1:" + first, text(adapter.getChildView(0, 0, true, null, groups).findViewById(R.id.ringname)));
		assertEquals("短信   " + second, text(adapter.getGroupView(1, false, null, groups).findViewById(R.id.ringname)));
		assertEquals("闹钟    还没有设置记录哦", text(adapter.getGroupView(2, false, null, groups).findViewById(R.id.ringname)));

		// The views are built straight from the adapter, and their handlers still act on the page.
		tap(adapter.getChildView(0, 0, true, null, groups).findViewById(R.id.bellplay));
		waitForPlaying();
		// The latest decoded source is first's file.
		assertEquals(DataSource.toDataSource(Config.DEFAULT_DOWNLOAD_PATH + "/" + first), decoded.get(decoded.size() - 1));

		tap(adapter.getChildView(0, 0, true, null, groups).findViewById(R.id.settingrong));
		tap(dialogWith(R.id.dialog_setalarm).findViewById(R.id.dialog_setalarm));
		waitFor(() -> "设置闹钟成功".equals(toast()));
		// A second passes and the adapter is read again before the alarm group is checked for
		// first.
		passTime(Duration.ofSeconds(1));
		ExpandableListAdapter again = groups.getExpandableListAdapter();
		assertEquals("闹钟   " + first, text(again.getGroupView(2, false, null, groups).findViewById(R.id.ringname)));
	}
}
