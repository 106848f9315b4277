/*
 * SAX handler that builds an AppUpdateInfo from the attributes of an "update" element; callers
 * read the result through getParsedData once parsing ends.
 */
package com.sq.sdk.update;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class MyHandler extends DefaultHandler {

	private AppUpdateInfo info;
	
	@Override
	public void startDocument() throws SAXException {
		info = new AppUpdateInfo();
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes attrs)
			throws SAXException {
		if (localName.equals("update")) {
			info.setVersion(attrs.getValue("version"));
			info.setUpdate_url(attrs.getValue("url"));
			// Each "br@@" marker in the intro becomes a line break.
			String t=attrs.getValue("intro").replaceAll("br@@", "\n");
			info.setIntro(t);
		}
	}
	
	public AppUpdateInfo getParsedData() {
		return info;
	}
}
