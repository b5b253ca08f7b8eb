package com.wellarel.hotel.analysis;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the text of the current element in buf; buf is cleared when an element ends, so
 * subclasses read it before calling super.endElement.
 */
public class BaseHandler extends DefaultHandler {
	protected StringBuffer buf = new StringBuffer();

	@Override
	public void characters(char[] ch, int start, int length) {
		buf.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		buf.setLength(0);
	}
}
