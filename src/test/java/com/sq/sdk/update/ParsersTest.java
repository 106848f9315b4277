/*
 * Feeds each list parser a small XML answer through a temporary file URL and checks the typed
 * array it returns. Paged parsers put a header object holding the total at index 0, so their
 * entries start at 1; unpaged parsers return entries only. A missing attribute must map to null,
 * an unreadable URL to a null array, and each br@@ in MyHandler's intro to a line break.
 */
package com.sq.sdk.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norvemex.app.BellClassesApp;
import com.norvemex.app.BellListApp;
import com.norvemex.app.EveryDayBellApp;
import com.norvemex.app.ListApp;
import com.norvemex.app.MyFbListApp;
import com.norvemex.app.RandomListApp;
import com.norvemex.beans.BellClassesInfo;
import com.norvemex.beans.BellListInfo;
import com.norvemex.beans.MusicInfo;
import com.norvemex.beans.MyFbListInfo;
import com.norvemex.common.XMLHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** Every list the app shows is one of these parsers reading the server's XML through XMLHelper. */
public class ParsersTest {

	/**
	 * Prepends a UTF-8 declaration so the Chinese attribute values decode as written. Returns a
	 * file: URI so that the parsers get it as a URL string, just as they would get a server
	 * address.
	 */
	private static String file(String xml) throws Exception {
		File f = File.createTempFile("answer", ".xml");
		f.deleteOnExit();
		Files.write(f.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
		return f.toURI().toString();
	}

	@Test
	public void pagedListsPutTheirTotalFirstAndLeaveAnAbsentAttributeNull() throws Exception {
		BellListInfo[] albums = (BellListInfo[]) new BellListApp().getInfos(file(
				"<Items maxpage=\"2\"><Item title=\"春日恋曲\" albumid=\"101\" img_big=\"http://h/a.png\"/><Item title=\"老唱片\" albumid=\"105\"/></Items>"));
		// Two items plus the header give a length of 3, and maxpage is read into the header.
		assertEquals(3, albums.length);
		assertEquals("2", albums[0].getMaxpage());
		assertEquals("春日恋曲", albums[1].getBellName());
		assertEquals("105", albums[2].getAlbumid());
		assertNull(albums[2].getImage());

		MusicInfo[] rings = (MusicInfo[]) new ListApp().getInfos(file(
				"<Items num=\"45\"><Item songname=\"爱的旋律\" musicurl=\"http://h/5.mp3\" songid=\"5\" time=\"0:25\"/></Items>"));
		assertEquals("45", rings[0].getTotalPage());
		assertEquals("爱的旋律", rings[1].getBellName());
		assertEquals("http://h/5.mp3", rings[1].getHttpPath());
		assertEquals("0:25", rings[1].getTotleTime());
		assertNull(rings[1].getImage());

		MusicInfo[] picks = (MusicInfo[]) new EveryDayBellApp().getInfos(file(
				"<items Count=\"1\"><item EditName=\"小雨\" EditContent=\"好听\" SongName=\"水滴声\" SongId=\"45\" Time=\"0:04\" "
						+ "SongUrl=\"http://h/45.mp3\" Good=\"3\" Bad=\"1\" Date=\"2012-10-15\" ID=\"7\"/></items>"));
		// One item plus the header give 2; this answer has no Comment attribute, so getComment
		// stays null.
		assertEquals(2, picks.length);
		assertEquals("小雨", picks[1].getEditName());
		assertEquals("3", picks[1].getGood());
		assertEquals("7", picks[1].getId());
		assertNull(picks[1].getComment());
	}

	@Test
	public void unpagedListsHoldOnlyTheirEntries() throws Exception {
		BellClassesInfo[] classes = (BellClassesInfo[]) new BellClassesApp().getInfos(file(
				"<items><item tagname=\"流行金曲\" tagvalue=\"pop\"/><item tagname=\"纯音乐\"/></items>"));
		// This array has no header, so two items give a length of 2, and the second item's missing
		// tagvalue reads as null.
		assertEquals(2, classes.length);
		assertEquals("pop", classes[0].getTagvalue());
		assertNull(classes[1].getTagvalue());

		MusicInfo[] songs = (MusicInfo[]) new RandomListApp().getInfos(file(
				"<Songs><Song SongName=\"起床啦\" SongUrl=\"http://h/31.mp3\" SongId=\"31\" Time=\"0:15\"/></Songs>"));
		assertEquals(1, songs.length);
		assertEquals("起床啦", songs[0].getBellName());

		MyFbListInfo[] feedback = (MyFbListInfo[]) new MyFbListApp().getInfos(file(
				"<Feedbacks FeedbackCount=\"1\"><Feedback FeedbackContent=\"多一些老歌\" ReplyContent=\"好的\"/><Feedback FeedbackContent=\"赞\"/></Feedbacks>"));
		assertEquals(2, feedback.length);
		assertEquals("好的", feedback[0].getReplyContent());
		assertNull(feedback[1].getReplyContent());
	}

	@Test
	public void anAnswerThatCannotBeReadGivesNoList() throws Exception {
		// A missing file must make the parser return null rather than throw.
		assertNull(new ListApp().getInfos(new File("no-such-answer.xml").toURI().toString()));
	}

	@Test
	public void updateInfoJoinsItsIntroLinesAndSurvivesAnAbsentIntro() throws Exception {
		MyHandler handler = new MyHandler();
		XMLHelper.doParse(handler, file("<update version=\"130301\" url=\"http://h/new.apk\" intro=\"新增每日一铃br@@断点续传\"/>"));
		assertEquals("130301", handler.getParsedData().getVersion());
		assertEquals("新增每日一铃\n断点续传", handler.getParsedData().getIntro());

		// The handler is reused, so this also checks that an answer without intro leaves no intro
		// from the previous parse.
		XMLHelper.doParse(handler, file("<update version=\"130301\" url=\"http://h/new.apk\"/>"));
		assertEquals("http://h/new.apk", handler.getParsedData().getUpdate_url());
		assertNull(handler.getParsedData().getIntro());
	}
}
