/*
 * Supplies a SAX handler that flattens a page listing into one BellListInfo array, while getUrls
 * returns its argument as is. The Items element yields a header entry holding only maxpage, and
 * each Item yields an entry with title, album id and large image. Because a parent's start tag
 * comes first, one Items wrapping two Item elements gives three entries, with the header at index
 * 0.
 */
package com.norvemex.app;

import com.norvemex.base.AppBase;
import com.norvemex.base.HandlerBase;
import com.norvemex.beans.BellListInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BellListApp extends AppBase {

	@Override
	public HandlerBase getHandler() {
		return new ListHandler();
	}

	@Override
	public String getUrls(String urls){
		return urls;
	}

	static class ListHandler extends HandlerBase{
		private BellListInfo info;
		private List<BellListInfo> list;
		
		@Override
		public void startDocument() throws SAXException {
			list = new ArrayList<BellListInfo>();
		}
		
		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			// Names are matched case-sensitively, so lower-case items or item elements are
			// ignored.
			if(localName.equals("Items")){
				info = new BellListInfo();
				info.setMaxpage(atts.getValue("maxpage"));
				list.add(info);
			}else if (localName.equals("Item")) {
				info = new BellListInfo();
				info.setBellName(atts.getValue("title"));
				info.setAlbumid(atts.getValue("albumid"));
				info.setImage(atts.getValue("img_big"));
				list.add(info);
			}
		}
		
		@Override
		public BellListInfo[] getParsedData() {
				BellListInfo[] infos = null;
				
				// Null when no parse has started; otherwise the entries in document order.
				if(list != null){
					infos = new BellListInfo[list.size()];
					list.toArray(infos);
				}
				return infos;
			} 
		}
}
