package com.norvemex.controller;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.norvemex.beans.BellListInfo;
import com.norvemex.beans.MusicInfo;

import java.time.Duration;

import org.junit.Test;

public class StartTest extends AppHost {

	@Test
	public void startShowsHomeWithAlbumsAndHotRingtones() {
		startMain();
		passTime(Duration.ofSeconds(2));
		assertEquals(View.GONE, main.findViewById(R.id.waitingview).getVisibility());
		GridView grid = view(R.id.gridview);
		ListView hot = view(R.id.listview);
		waitFor(() -> grid.getAdapter().getCount() == 3 && hot.getAdapter().getCount() > 0);
		assertEquals("春日恋曲", ((BellListInfo) grid.getAdapter().getItem(0)).getBellName());
		assertEquals("爱的小夜曲", ((MusicInfo) hot.getAdapter().getItem(0)).getBellName());
	}
}
