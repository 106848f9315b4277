/*
 * Supplies a SAX handler that turns each item element's tagname and tagvalue attributes into a
 * BellClassesInfo, kept in document order. getUrls passes the given URL string back unchanged.
 */
package com.norvemex.app;

import com.norvemex.base.AppBase;
import com.norvemex.base.HandlerBase;
import com.norvemex.beans.BellClassesInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BellClassesApp extends AppBase {

	@Override
	public HandlerBase getHandler() {
		return new ListHandler();
	}

	@Override
	public String getUrls(String urls){
		return urls;
	}

	static class ListHandler extends HandlerBase{
		private BellClassesInfo info;
		private List<BellClassesInfo> list;
		
		/**
		 * Resets the list at the start of every parse, so a handler reused for a second document
		 * starts empty.
		 */
		@Override
		public void startDocument() throws SAXException {
			list = new ArrayList<BellClassesInfo>();
		}
		
		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			// Only item elements create entries; an attribute missing from an item is returned as
			// null by SAX and stored as null.
			if(localName.equals("item")){
				info = new BellClassesInfo();
				info.setTagname(atts.getValue("tagname"));
				info.setTagvalue(atts.getValue("tagvalue"));
				list.add(info);
			}
		}
		
		@Override
		public BellClassesInfo[] getParsedData() {
				BellClassesInfo[] infos = null;
				
				// Returns null if no parse has begun, and an empty array for a document with no
				// item elements.
				if(list != null){
					infos = new BellClassesInfo[list.size()];
					list.toArray(infos);
				}
				return infos;
			} 
		}
}
