/*
 * Supplies a SAX handler that turns feedback elements into MyFbListInfo entries, and a getUrls
 * that returns its argument. An element whose name equals the first test's string exactly adds an
 * entry holding FeedbackCount. Each Feedback element adds one entry pairing FeedbackContent with
 * ReplyContent, in document order.
 */
package com.norvemex.app;

import com.norvemex.base.AppBase;
import com.norvemex.base.HandlerBase;
import com.norvemex.beans.MyFbListInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MyFbListApp extends AppBase {

	@Override
	public HandlerBase getHandler() {
		return new ListHandler();
	}

	@Override
	public String getUrls(String urls){
		return urls;
	}

	static class ListHandler extends HandlerBase{
		private MyFbListInfo info;
		private List<MyFbListInfo> list;
		
		/**
		 * Starts a new list for each parse, dropping entries from any earlier document.
		 */
		@Override
		public void startDocument() throws SAXException {
			list = new ArrayList<MyFbListInfo>();
		}
		
		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			if(localName.equals("Feedbacks ")){
				info = new MyFbListInfo();
				info.setFbPage(atts.getValue("FeedbackCount"));
				list.add(info);
			}else if (localName.equals("Feedback")) {
				info = new MyFbListInfo();
				info.setFeedbackContent(atts.getValue("FeedbackContent"));
				info.setReplyContent(atts.getValue("ReplyContent"));
				list.add(info);
			}
		}
		
		@Override
		public MyFbListInfo[] getParsedData() {
				MyFbListInfo[] infos = null;
				
				// Null if no parse has started, else an array the same length as the list.
				if(list != null){
					infos = new MyFbListInfo[list.size()];
					list.toArray(infos);
				}
				return infos;
			} 
		}
}
