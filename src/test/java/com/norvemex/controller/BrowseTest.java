/*
 * Drives Main through the browsing screens against the catalogue AppHost serves, checking counts
 * and names read from the list and grid adapters. Each test starts Main, acts through taps,
 * swipes, keys and scrolls, and waits with waitFor until an adapter reaches the expected size,
 * since loads finish on other threads. Failures are produced by moving the proxy to port 1, and
 * useProxy(server.getPort()) restores it before a retry.
 */
package com.norvemex.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.norvemex.beans.MusicInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Home, albums, categories, the search box, the Search page and the top lists, driven through Main. */
public class BrowseTest extends AppHost {

	private static int rows(ListView list) {
		// Footer rows are subtracted, so 19 here means nineteen ringtone rows.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static List<String> names(AdapterView<?> list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Only MusicInfo items are named and other items are skipped, so the result can be
			// shorter than getCount.
			if (item instanceof MusicInfo) {
				names.add(((MusicInfo) item).getBellName());
			}
		}
		return names;
	}

	/** The Search page's fourteen names. */
	private List<String> labels() {
		List<String> labels = new ArrayList<String>();
		for (int id : new int[] { R.id.search_tv1, R.id.search_tv2, R.id.search_tv3, R.id.search_tv4,
				R.id.search_tv5, R.id.search_tv6, R.id.search_tv7, R.id.search_tv8, R.id.search_tv9,
				R.id.search_tv10, R.id.search_tv11, R.id.search_tv12, R.id.search_book_1, R.id.search_book_2 }) {
			labels.add(text(view(id)));
		}
		return labels;
	}

	/** Whether a page's loading dialog is on screen. */
	private static boolean waiting() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Any ProgressDialog still showing counts, whichever activity opened it.
			if (d instanceof ProgressDialog && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void homePagesUnfoldsFoldsSwapsAndRefreshesItsLists() {
		startMain();
		GridView grid = view(R.id.gridview);
		ListView list = view(R.id.listview);
		// Home starts with 3 albums and 19 rows. hot records that first order so it can be
		// compared after each switch.
		waitFor(() -> grid.getAdapter().getCount() == 3 && rows(list) == 19);
		List<String> hot = names(list);
		assertEquals("爱的小夜曲", text(list.getChildAt(0).findViewById(R.id.list_tv)));

		// bottommore unfolds the grid and scrolling to its end loads it up to 15 albums, hiding
		// the footer. topmore then folds it straight back to 3.
		tap(view(R.id.bottommore_bt));
		scrollToEnd(grid);
		waitFor(() -> grid.getAdapter().getCount() == 15);
		assertEquals(View.GONE, view(R.id.ll_footer).getVisibility());
		tap(view(R.id.topmore_bt));
		assertEquals(3, grid.getAdapter().getCount());

		tap(view(R.id.randombells_tv));
		// The random list must differ from hot. A left swipe returns to hot and a right swipe goes
		// back to random.
		waitFor(() -> rows(list) == 19 && !names(list).equals(hot));
		swipe(list, -100);
		waitFor(() -> names(list).equals(hot));
		swipe(list, 100);
		waitFor(() -> rows(list) == 19 && !names(list).equals(hot));
		tap(view(R.id.hotbells_tv));
		waitFor(() -> names(list).equals(hot));
		// Two clicks with no idling in between let both loads run at once. The settle then checks
		// that the hot list, asked for last, is the one that stays.
		view(R.id.randombells_tv).performClick();
		view(R.id.hotbells_tv).performClick();
		waitFor(() -> rows(list) >= 19);
		settle(300);
		assertEquals(hot, names(list));

		Object before = grid.getAdapter();
		// Refresh builds a new grid adapter, so the old one is compared by identity; the expected
		// first and third names follow catalogue order.
		tap(main.findViewById(R.id.main_refresh));
		waitFor(() -> grid.getAdapter() != before && grid.getChildCount() == 3 && names(list).equals(hot)
				&& text(grid.getChildAt(0).findViewById(R.id.list_tv)).equals("春日恋曲")
				&& text(grid.getChildAt(2).findViewById(R.id.list_tv)).equals("银幕记忆"));
	}

	@Test
	public void anAlbumOpensItsRingtonesAndBackReturnsHome() {
		startMain();
		GridView grid = view(R.id.gridview);
		waitFor(() -> grid.getChildCount() == 3);
		tapItem(grid, 0);
		// The first album holds 4 ringtones.
		waitFor(() -> current() instanceof BellList && rows(view(R.id.listview)) == 4);
		assertEquals("爱在晨光里", text(((ListView) view(R.id.listview)).getChildAt(0).findViewById(R.id.list_tv)));
		press(KeyEvent.KEYCODE_BACK);
		assertTrue(current() instanceof CollectionBell);
	}

	@Test
	public void aCategoryOpensWithItsPanelSwitchesAndPages() {
		startMain();
		tap(main.findViewById(R.id.classes));
		// btn8's label comes from the category load, so its text shows the load has finished.
		waitFor(() -> current() instanceof BellClasses && text(view(R.id.btn8)).equals("短信提示音"));
		assertEquals(View.VISIBLE, view(R.id.btn8).getVisibility());
		tap(view(R.id.btn2));
		waitFor(() -> current() instanceof BellList && rows(view(R.id.listview)) == 3);
		// The help dialog appears on the first category visit. Tapping it closes it and leaves the
		// panel open.
		Dialog help = dialogWith(R.id.bellclass_di);
		tap(help.findViewById(R.id.bellclass_di));
		assertFalse(help.isShowing());
		assertEquals(View.VISIBLE, view(R.id.bellclasses_ll).getVisibility());

		ListView panel = view(R.id.bellclasses_lv);
		ListView list = view(R.id.listview);
		waitFor(() -> panel.getAdapter().getCount() == 8);
		// Picking the first panel entry hides the panel and loads that category. Scrolling to the
		// end then adds the next page, up to 25 rows.
		tapItem(panel, 0);
		assertEquals(View.GONE, view(R.id.bellclasses_ll).getVisibility());
		waitFor(() -> rows(list) >= 20);
		scrollToEnd(list);
		waitFor(() -> rows(list) == 25);
		assertEquals("爱的港湾", names(list).get(24));

		// A right swipe opens the panel and a left swipe hides it again.
		swipe(list, 100);
		assertEquals(View.VISIBLE, view(R.id.bellclasses_ll).getVisibility());
		swipe(list, -100);
		assertEquals(View.GONE, view(R.id.bellclasses_ll).getVisibility());

		press(KeyEvent.KEYCODE_BACK);
		assertTrue(current() instanceof BellClasses);
		tap(view(R.id.btn1));
		waitFor(() -> current() instanceof BellList && rows(view(R.id.listview)) >= 20);
		// On the second category visit no help dialog is shown.
		assertNull(dialogWith(R.id.bellclass_di));
	}

	@Test
	public void theSearchBoxSearchesKeepsThreeEntriesAndStepsBack() {
		startMain();
		EditText field = (EditText) main.findViewById(R.id.searchtext);
		View search = main.findViewById(R.id.search);
		tap(search);
		assertEquals(View.VISIBLE, field.getVisibility());
		tap(search);
		assertEquals(View.GONE, field.getVisibility());
		tap(search);
		field.setText("爱");
		tap(search);
		waitFor(() -> current() instanceof BellList && rows(view(R.id.listview)) >= 20);
		assertEquals("共计25条", text(view(R.id.sonungnum)));

		// The first word matches nothing, so the nodata view appears. For the others the test
		// waits until the first name contains the word, and the last search leaves 3 results.
		for (String word : new String[] { "没有这个铃声", "晨光", "夜" }) {
			field.setText(word);
			tap(search);
			waitFor(() -> word.startsWith("没有") ? view(R.id.nodata).getVisibility() == View.VISIBLE
					: !names((ListView) view(R.id.listview)).isEmpty()
							&& names((ListView) view(R.id.listview)).get(0).contains(word));
		}
		assertEquals("共计3条", text(view(R.id.sonungnum)));

		// Four searches were made, but three entries are shown and the first search is not among
		// them. Tapping an entry copies it into the field.
		field.setText("x");
		assertEquals(View.VISIBLE, main.findViewById(R.id.popuped_layout).getVisibility());
		assertEquals("夜", text(main.findViewById(R.id.popuped_1)));
		assertEquals("没有这个铃声", text(main.findViewById(R.id.popuped_2)));
		assertEquals("晨光", text(main.findViewById(R.id.popuped_3)));
		tap(main.findViewById(R.id.popuped_3));
		assertEquals("晨光", field.getText().toString());
		tap(main.findViewById(R.id.searchdel));
		assertEquals("", field.getText().toString());
		field.setText("y");
		// popuped_del clears the history, so typing afterwards shows no pop-up.
		tap(main.findViewById(R.id.popuped_del));
		field.setText("z");
		assertEquals(View.GONE, main.findViewById(R.id.popuped_layout).getVisibility());

		// The first back returns to Search; a second back there shows an alert dialog instead of
		// leaving.
		press(KeyEvent.KEYCODE_BACK);
		assertTrue(current() instanceof Search);
		press(KeyEvent.KEYCODE_BACK);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void theSearchPageShowsFourteenHotNamesReshufflesAndSearchesOne() {
		startMain();
		tap(main.findViewById(R.id.search_layout));
		waitFor(() -> current() instanceof Search && !text(view(R.id.search_book_2)).isEmpty());
		List<String> labels = labels();
		// All fourteen labels must be distinct.
		assertEquals(14, new HashSet<String>(labels).size());

		// A 100 px right swipe from (5, 5) on the whole window reshuffles the names.
		swipe(current().getWindow().getDecorView(), 5, 5, 100);
		assertNotEquals(labels, labels());

		String name = text(view(R.id.search_tv1));
		tap(view(R.id.search_tv1));
		// Tapping a name searches for it exactly, giving one row.
		waitFor(() -> current() instanceof BellList && rows(view(R.id.listview)) == 1);
		assertEquals(name, names((ListView) view(R.id.listview)).get(0));
		assertEquals("共计1条", text(view(R.id.sonungnum)));
	}

	@Test
	public void topPagesTheLatestShowsTop20AndStartsAgain() {
		startMain();
		tap(main.findViewById(R.id.top20));
		waitFor(() -> current() instanceof Top && rows(view(R.id.listview)) >= 20);
		ListView list = view(R.id.listview);
		// Each page must add rows, otherwise the waitFor inside times out, so this loop cannot
		// spin forever.
		while (rows(list) < 48) {
			int shown = rows(list);
			scrollToEnd(list);
			waitFor(() -> rows(list) > shown);
		}
		List<String> latest = names(list);
		assertEquals("短信到了", latest.get(0));
		assertEquals("爱在晨光里", latest.get(47));
		assertEquals(48, new HashSet<String>(latest).size());
		// Once the last page is in, no footer remains.
		scrollToEnd(list);
		assertEquals(0, list.getFooterViewsCount());

		// top shows 20 rows with a different first entry. update restarts the latest list from its
		// first page, so it comes back with fewer than 48 rows.
		tap(view(R.id.top));
		waitFor(() -> rows(list) == 20 && names(list).get(0).equals("爱在晨光里"));
		tap(view(R.id.update));
		waitFor(() -> rows(list) >= 20 && names(list).get(0).equals("短信到了"));
		assertTrue(rows(list) < 48);
		scrollToEnd(list);
		// Scrolling to the end starts a page load, and top is clicked without idling. The settle
		// checks that the late page is not appended to the top list.
		view(R.id.top).performClick();
		waitFor(() -> rows(list) == 20 && names(list).get(0).equals("爱在晨光里"));
		settle(300);
		assertEquals(20, rows(list));
	}

	@Test
	public void aLoadThatFailsEndsItsWaitAndIsAskedForAgain() {
		startMain();
		GridView grid = view(R.id.gridview);
		waitFor(() -> grid.getChildCount() == 3 && !text(grid.getChildAt(0).findViewById(R.id.list_tv)).isEmpty() && !waiting());
		// With the proxy on port 1, the album and category loads fail, yet each loading dialog
		// must still close. btn1 stays invisible because no categories arrived.
		useProxy(1);
		tapItem(grid, 0);
		waitFor(() -> current() instanceof BellList && !waiting());
		tap(main.findViewById(R.id.classes));
		waitFor(() -> current() instanceof BellClasses && !waiting());
		assertEquals(View.INVISIBLE, view(R.id.btn1).getVisibility());

		useProxy(server.getPort());
		tap(main.findViewById(R.id.top20));
		waitFor(() -> current() instanceof Top && rows(view(R.id.listview)) == 20);
		// A failed update still closes its wait, and the next update, with the server back, loads
		// 20 rows.
		useProxy(1);
		tap(view(R.id.update));
		waitFor(() -> !waiting());
		useProxy(server.getPort());
		tap(view(R.id.update));
		ListView list = view(R.id.listview);
		waitFor(() -> rows(list) == 20);
		// A failed page load followed by scrolling again must request the page anew, until 40 rows
		// are shown.
		useProxy(1);
		scrollToEnd(list);
		settle(300);
		useProxy(server.getPort());
		waitFor(() -> {
			list.setSelection(0);
			scrollToEnd(list);
			return rows(list) >= 40;
		});

		tap(main.findViewById(R.id.main));
		GridView albums = view(R.id.gridview);
		waitFor(() -> albums.getChildCount() == 3 && !text(albums.getChildAt(0).findViewById(R.id.list_tv)).isEmpty() && !waiting());
		// A failed unfold of the grid hides its footer, and scrolling again after the proxy
		// returns loads up to 15 albums.
		useProxy(1);
		tap(view(R.id.bottommore_bt));
		scrollToEnd(albums);
		waitFor(() -> view(R.id.ll_footer).getVisibility() == View.GONE);
		useProxy(server.getPort());
		waitFor(() -> {
			albums.setSelection(0);
			scrollToEnd(albums);
			return albums.getAdapter().getCount() == 15;
		});
	}

	@Test
	public void aSmallCatalogueFillsTheGridAndTheSearchPageWithWhatItHas() throws IOException {
		AtomicInteger albums = new AtomicInteger();
		AtomicInteger rings = new AtomicInteger();
		// Keeps the first two album lines, the first five ring lines and every other line.
		// AtomicInteger counts because a lambda cannot change a local int.
		serveOnly(line -> line.startsWith("album|") ? albums.incrementAndGet() <= 2
				: !line.startsWith("ring|") || rings.incrementAndGet() <= 5);
		startMain();
		GridView grid = view(R.id.gridview);
		// The grid shows only the 2 albums that exist. The Search page fills its fourteen slots
		// with the 5 names it has, repeating them, with no slot left empty.
		waitFor(() -> grid.getChildCount() == 2);
		assertEquals(2, grid.getAdapter().getCount());

		tap(main.findViewById(R.id.search_layout));
		waitFor(() -> current() instanceof Search && !text(view(R.id.search_book_2)).isEmpty());
		List<String> labels = labels();
		assertFalse(labels.contains(""));
		assertEquals(5, new HashSet<String>(labels).size());
	}
}
