/*
 * Subclasses supply a URL and a SAX handler. getInfos parses the XML at that URL into the handler
 * and returns the handler's parsed array.
 */
package com.norvemex.base;

import com.norvemex.common.XMLHelper;

public abstract class AppBase {
	
	public Object[] getInfos(String params) {
		String url = getUrls(params);
		HandlerBase handler = getHandler();
		System.out.println("handler-------------"+handler);
		// Parse errors are only printed, so the result is whatever the handler collected before
		// the failure.
		fetchInfos(handler, url);
		return handler.getParsedData();
	}
	
	public void fetchInfos(HandlerBase handler, String url) {
		try {
			XMLHelper.doParse(handler, url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public abstract String getUrls(String params);
	public abstract HandlerBase getHandler();
	
}
