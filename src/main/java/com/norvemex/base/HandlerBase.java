/*
 * Base SAX handler whose getParsedData supplies the result of AppBase.getInfos.
 */
package com.norvemex.base;

import org.xml.sax.helpers.DefaultHandler;

public abstract class HandlerBase extends DefaultHandler {

	public abstract Object[] getParsedData();

}
