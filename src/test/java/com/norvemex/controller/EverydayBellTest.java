/*
 * Opens the everyday bell page from the more drop-down and checks what it shows from the served
 * catalogue. This covers today's pick with its editor text and rating counts, its single row that
 * plays and, once downloaded, sets a ringtone, and a history dialog where a year and a month list
 * past picks. Votes are checked both on the page and after reopening it, where the counts come
 * back from the server. One test points the proxy at port 1 first, then back at server's port.
 */
package com.norvemex.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The more menu's everyday bell: today's pick, its rating and sharing, and the history by month. */
public class EverydayBellTest extends AppHost {

	private void openEverydayBell() {
		openMore(R.id.tv_main_everydaybell);
		// The page counts as ready only when it is on top and the editor name has been filled in.
		waitFor(() -> current() instanceof EverydayBell && !text(view(R.id.tv_everydaybell_editname)).isEmpty());
	}

	/** 2012, the first year, is the last in the list. */
	private static void tapYear2012(ListView years) {
		// Years run from this year down to 2012, so the last adapter position is 2012; the list is
		// scrolled there and that row is waited for before the tap.
		int last = years.getAdapter().getCount() - 1;
		years.setSelection(last);
		waitFor(() -> years.getLastVisiblePosition() == last);
		tapItem(years, last);
	}

	@Test
	public void todaysPickShowsItsEditorTextCountsAndARowThatPlaysAndSets() {
		startMain();
		openEverydayBell();
		assertEquals("阿木", text(view(R.id.tv_everydaybell_editname)));
		assertEquals("编语：年末了，给自己一首暖暖的铃声。", text(view(R.id.tv_everydaybell_content)));
		assertEquals("很好：7", text(view(R.id.tv_everydaybell_good)));
		assertEquals("一般：0", text(view(R.id.tv_everydaybell_bad)));
		ListView list = view(R.id.listview);
		// Today's pick has exactly one row.
		waitFor(() -> list.getChildCount() == 1);
		View row = list.getChildAt(0);
		assertEquals("爱你一万年", text(row.findViewById(R.id.list_tv)));

		tap(row.findViewById(R.id.list_start));
		waitForPlaying();

		// An undownloaded row first asks to download; confirming downloads it, and only the second
		// tap actually sets the ringtone.
		tap(list.getChildAt(0).findViewById(R.id.setring));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("若设为铃声需下载", shadowOf(ask).getMessage().toString());
		tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> downloaded("爱你一万年"));
		tap(list.getChildAt(0).findViewById(R.id.setring));
		waitFor(() -> "设置铃声成功".equals(toast()));
	}

	@Test
	public void thePickIsRatedOnceHereAndOnTheServer() {
		startMain();
		openEverydayBell();
		tap(view(R.id.tv_everydaybell_good));
		// A good vote raises the count from 7 to 8 at once; the bad vote after it is refused and
		// leaves 0.
		assertEquals("很好：8", text(view(R.id.tv_everydaybell_good)));
		assertEquals("评论成功了", toast());
		tap(view(R.id.tv_everydaybell_bad));
		assertEquals("您已经评论过了", toast());
		assertEquals("一般：0", text(view(R.id.tv_everydaybell_bad)));

		// Each evaluation leaves and reopens the page until the count read back is 8, so the
		// server has the vote; the reloaded page still refuses a second one.
		waitFor(() -> {
			tap(main.findViewById(R.id.main));
			openEverydayBell();
			return text(view(R.id.tv_everydaybell_good)).equals("很好：8");
		});
		tap(view(R.id.tv_everydaybell_good));
		assertEquals("您已经评论过", toast());
		assertEquals("很好：8", text(view(R.id.tv_everydaybell_good)));
	}

	@Test
	public void sharingThePickSendsItsNameAndAddress() {
		startMain();
		// Through port 1 the page gets no pick, so neither the vote nor share starts anything, and
		// back on the server the count is still 7.
		useProxy(1);
		openMore(R.id.tv_main_everydaybell);
		tap(view(R.id.tv_everydaybell_good));
		tap(view(R.id.tv_everydaybell_share));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		useProxy(server.getPort());
		tap(main.findViewById(R.id.main));
		openEverydayBell();
		assertEquals("很好：7", text(view(R.id.tv_everydaybell_good)));
		tap(view(R.id.tv_everydaybell_share));
		String text = shared();
		assertTrue(text.contains("爱你一万年"));
		assertTrue(text.contains("http://data.bellserver.example/ring/3.mp3"));
	}

	@Test
	public void historyListsYearsAndMonthsShowsAMonthAndGoesBackToToday() {
		startMain();
		openEverydayBell();
		tap(view(R.id.tv_everydaybell_history));
		Dialog dialog = dialogWith(R.id.lv_everydaybelldialog_year);
		ListView years = (ListView) dialog.findViewById(R.id.lv_everydaybelldialog_year);
		GridView months = (GridView) dialog.findViewById(R.id.gv_everydaybelldialog_month);
		// A two-digit year yy gives yy - 11 year rows, one per year from 2012: a yy of 12 gives a
		// single row. The month grid for the current year has one cell per month so far.
		int thisYear = Integer.parseInt(new SimpleDateFormat("yy").format(new Date()));
		assertEquals(thisYear - 11, years.getAdapter().getCount());
		assertEquals(Integer.parseInt(new SimpleDateFormat("MM").format(new Date())), months.getAdapter().getCount());
		waitFor(() -> years.getChildCount() > 0);
		assertEquals(thisYear + "年", text(years.getChildAt(0)));

		tapYear2012(years);
		// 2012 offers only three months starting at October, so cell 0 is October 2012.
		assertEquals(3, months.getAdapter().getCount());
		waitFor(() -> months.getChildCount() == 3);
		assertEquals("10月", text(months.getChildAt(0)));
		tapItem(months, 0);
		assertEquals("2012年10月回顾", text(view(R.id.tv_everydaybell_editname)));
		// Showing a month hides today's block and fills the separate lv_ehistory list.
		assertEquals(View.GONE, view(R.id.ll_everydaybell).getVisibility());
		ListView history = view(R.id.lv_ehistory);
		waitFor(() -> history.getChildCount() == 2);
		assertEquals("月光钢琴", text(history.getChildAt(0).findViewById(R.id.tv_ehistory_soundname)));
		assertEquals("秋夜里的一段钢琴，安静又温柔。", text(history.getChildAt(0).findViewById(R.id.tv_ehistory_editcontent)));

		tap(view(R.id.tv_everydaybell_history));
		// The text item in the history dialog returns to today's pick, showing its block again and
		// hiding the history list.
		tap(dialogWith(R.id.tv_everydaybelldialog).findViewById(R.id.tv_everydaybelldialog));
		assertEquals(View.VISIBLE, view(R.id.ll_everydaybell).getVisibility());
		assertEquals(View.GONE, history.getVisibility());
		assertEquals("阿木", text(view(R.id.tv_everydaybell_editname)));
	}

	@Test
	public void historyRowsPlayPauseDownloadShareAndRateOnce() {
		startMain();
		openEverydayBell();
		tap(view(R.id.tv_everydaybell_history));
		ListView years = (ListView) dialogWith(R.id.lv_everydaybelldialog_year).findViewById(R.id.lv_everydaybelldialog_year);
		GridView months = (GridView) dialogWith(R.id.gv_everydaybelldialog_month).findViewById(R.id.gv_everydaybelldialog_month);
		tapYear2012(years);
		waitFor(() -> months.getChildCount() == 3);
		tapItem(months, 0);
		ListView history = view(R.id.lv_ehistory);
		waitFor(() -> history.getChildCount() == 2);

		tap(history.getChildAt(0).findViewById(R.id.tv_ehistory_play));
		// Play shows the row's rv_ehistory_row view before playback has begun.
		assertEquals(View.VISIBLE, history.getChildAt(0).findViewById(R.id.rv_ehistory_row).getVisibility());
		waitForPlaying();
		// The label changes to the pause text only once the player runs; a second tap pauses and
		// restores the play label.
		waitFor(() -> "暂停".equals(text(history.getChildAt(0).findViewById(R.id.tv_ehistory_play))));
		tap(history.getChildAt(0).findViewById(R.id.tv_ehistory_play));
		assertEquals("播放", text(history.getChildAt(0).findViewById(R.id.tv_ehistory_play)));

		tap(history.getChildAt(0).findViewById(R.id.tv_ehistory_good));
		assertEquals("评论成功", toast());
		// This pick's count rises to 13; a second vote of either kind is refused.
		assertEquals("很好:13", text(history.getChildAt(0).findViewById(R.id.tv_ehistory_good)));
		tap(history.getChildAt(0).findViewById(R.id.tv_ehistory_bad));
		assertEquals("您已经评论过了", toast());

		tap(history.getChildAt(0).findViewById(R.id.tv_ehistory_share));
		String text = shared();
		assertTrue(text.contains("月光钢琴"));
		assertTrue(text.contains("http://data.bellserver.example/ring/41.mp3"));

		// A history pick queues for download like a catalogue row and ends up in the manager.
		tap(history.getChildAt(0).findViewById(R.id.tv_ehistory_download));
		assertEquals("已经加入下载队列", toast());
		waitFor(() -> downloaded("月光钢琴"));
	}
}
