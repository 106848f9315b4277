/*
 * Downloads an XML document from a URL and feeds it to the caller's SAX content handler with a
 * namespace-aware parser, making up to three attempts. Any exception during parser setup,
 * connection or parsing is printed and counts as one failed attempt. After three failures the
 * method returns without throwing, so callers learn of failure only from what the handler holds.
 */
package com.norvemex.common;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.UnknownHostException;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHelper {

	public static void doParse(DefaultHandler handler, String url)
			throws UnknownHostException {
		// Total number of attempts; each caught exception uses one of them.
		int connect_num = 3;
		int i = 0;
		while (i < connect_num) {
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// The handlers match on localName, which only a namespace-aware parser fills.
				factory.setNamespaceAware(true);
				SAXParser parser = factory.newSAXParser();

				XMLReader reader = parser.getXMLReader();
				reader.setContentHandler(handler);
				// never resolve external entities from the downloaded document
				reader.setEntityResolver(new EntityResolver() {
					public InputSource resolveEntity(String publicId, String systemId) {
						// Any external entity the document refers to is replaced by an empty
						// input, so no second connection is opened for it.
						return new InputSource(new StringReader(""));
					}
				});
				URL u = new URL(url);
				InputStream in = u.openConnection().getInputStream();
				try {
					reader.parse(new InputSource(in));
				} finally {
					// The stream is closed even when parsing throws, before the retry opens a new
					// connection.
					in.close();
				}
				// A parse that completes ends the retry loop at once.
				return;
			} catch (Exception e) {
				i++;
				e.printStackTrace();
			}
		}
	}

}
