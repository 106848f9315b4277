/*
 * Supplies a SAX handler that gathers Song elements into MusicInfo entries with name, URL, id and
 * duration, and a getUrls that returns its argument. Unlike the other list handlers shown, no
 * header entry is added, so index 0 of the result is the first song. A document with no Song
 * elements gives an empty array.
 */
package com.norvemex.app;

import com.norvemex.base.AppBase;
import com.norvemex.base.HandlerBase;
import com.norvemex.beans.MusicInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RandomListApp extends AppBase {

	@Override
	public HandlerBase getHandler() {
		return new ListHandler();
	}

	@Override
	public String getUrls(String urls){
		return urls;
	}

	static class ListHandler extends HandlerBase{
		private MusicInfo info;
		private List<MusicInfo> list;
		
		/**
		 * Starts a new list for each parse.
		 */
		@Override
		public void startDocument() throws SAXException {
			list = new ArrayList<MusicInfo>();
		}
		
		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			if(localName.equals("Songs")){
				// the root element adds no entry
			}else if (localName.equals("Song")) {
				// Each Song becomes one entry; a missing attribute is stored as null.
				info = new MusicInfo();
				info.setBellName(atts.getValue("SongName"));
				info.setHttpPath(atts.getValue("SongUrl"));
				info.setBellId(atts.getValue("SongId"));
				info.setTotleTime(atts.getValue("Time"));
				list.add(info);
			}
		}
		
		@Override
		public MusicInfo[] getParsedData() {
				MusicInfo[] infos = null;
				
				// Null if parsing never began.
				if(list != null){
					infos = new MusicInfo[list.size()];
					list.toArray(infos);
				}
				return infos;
			} 
		}
}
