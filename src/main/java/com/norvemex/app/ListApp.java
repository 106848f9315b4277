/*
 * Supplies a SAX handler that converts a paged song list into MusicInfo entries, and a getUrls
 * that returns its input unchanged. The Items element contributes an entry whose only field is the
 * page total from num. Each Item contributes name, stream URL, id, small image and duration. For
 * Items holding three Item elements the result has four entries, with the page total first.
 */
package com.norvemex.app;

import com.norvemex.base.AppBase;
import com.norvemex.base.HandlerBase;
import com.norvemex.beans.MusicInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ListApp extends AppBase {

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
		 * Resets the list so each parse starts empty.
		 */
		@Override
		public void startDocument() throws SAXException {
			list = new ArrayList<MusicInfo>();
		}
		
		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			// The page-total entry is added to the same list as the songs, so callers must skip it
			// when reading songs.
			if(localName.equals("Items")){
				info = new MusicInfo();
				info.setTotalPage(atts.getValue("num"));
				list.add(info);
			}else if (localName.equals("Item")) {
				info = new MusicInfo();
				info.setBellName(atts.getValue("songname"));
				info.setHttpPath(atts.getValue("musicurl"));
				info.setBellId(atts.getValue("songid"));
				info.setImage(atts.getValue("img_small"));
				info.setTotleTime(atts.getValue("time"));
				list.add(info);
			}
		}
		
		@Override
		public MusicInfo[] getParsedData() {
				MusicInfo[] infos = null;
				
				// Null before any parse; a document with no matching elements gives a zero-length
				// array.
				if(list != null){
					infos = new MusicInfo[list.size()];
					list.toArray(infos);
				}
				return infos;
			} 
		}
}
