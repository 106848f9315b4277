/*
 * Supplies a SAX handler that reads a daily song list into MusicInfo entries, while getUrls passes
 * its argument through. An items element adds an entry carrying only its Count value. Each item
 * element adds an entry filled from its song, editor, vote, date, id and comment attributes. When
 * items encloses the songs, callers get the count entry ahead of them.
 */
package com.norvemex.app;

import com.norvemex.base.AppBase;
import com.norvemex.base.HandlerBase;
import com.norvemex.beans.MusicInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class EveryDayBellApp extends AppBase {

	@Override
	public HandlerBase getHandler() {
		return new ListHandler();
	}

	@Override
	public String getUrls(String urls) {
		return urls;
	}

	static class ListHandler extends HandlerBase {
		private MusicInfo info;
		private List<MusicInfo> list;

		@Override
		public void startDocument() throws SAXException {
			list = new ArrayList<MusicInfo>();
		}

		@Override
		public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
				throws SAXException {
			// Lower-case names are matched here, unlike the capitalised Items and Item that
			// ListApp looks for.
			if (localName.equals("items")) {
				info = new MusicInfo();
				info.setCount(atts.getValue("Count"));
				list.add(info);
			} else if (localName.equals("item")) {
				// Every attribute missing from the element reaches its setter as null.
				info = new MusicInfo();
				info.setEditName(atts.getValue("EditName"));
				info.setEditContent(atts.getValue("EditContent"));
				info.setBellName(atts.getValue("SongName"));
				info.setBellId(atts.getValue("SongId"));
				info.setTotleTime(atts.getValue("Time"));
				info.setHttpPath(atts.getValue("SongUrl"));
				info.setGood(atts.getValue("Good"));
				info.setBad(atts.getValue("Bad"));
				info.setDate(atts.getValue("Date"));
				info.setId(atts.getValue("ID"));
				info.setComment(atts.getValue("Comment"));
				list.add(info);
			}
		}

		@Override
		public MusicInfo[] getParsedData() {
			MusicInfo[] infos = null;

			// Null only when startDocument has not run.
			if (list != null) {
				infos = new MusicInfo[list.size()];
				list.toArray(infos);
			}

			return infos;
		}
	}
}
