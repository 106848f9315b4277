/*
 * Checks the start-up order of the main screen: the waiting view is visible right after startMain
 * and gone after two seconds, and then the album grid and hot list fill with catalogue entries in
 * order.
 */
package com.norvemex.controller;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;

public class StartTest extends AppHost {

	@Test
	public void startShowsHomeWithAlbumsAndHotRingtones() {
		startMain();
		assertEquals(View.VISIBLE, main.findViewById(R.id.waitingview).getVisibility());
		passTime(Duration.ofSeconds(2));
		assertEquals(View.GONE, main.findViewById(R.id.waitingview).getVisibility());
		GridView albums = view(R.id.gridview);
		ListView ringtones = view(R.id.listview);
		// The grid must hold exactly three cells, so index 2 is its last album.
		waitFor(() -> albums.getChildCount() == 3 && ringtones.getChildCount() > 0);
		assertEquals("春日恋曲", text(albums.getChildAt(0).findViewById(R.id.list_tv)));
		assertEquals("银幕记忆", text(albums.getChildAt(2).findViewById(R.id.list_tv)));
		assertEquals("爱的小夜曲", text(ringtones.getChildAt(0).findViewById(R.id.list_tv)));
	}
}
