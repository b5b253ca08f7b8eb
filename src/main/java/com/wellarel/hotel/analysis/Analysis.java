package com.wellarel.hotel.analysis;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class Analysis {

	/**
	 * Parses the reply into the handler. The parser is namespace-aware because every handler
	 * compares localName; the encoding comes from the XML declaration.
	 */
	public static void parser(DefaultHandler handler, byte[] xml) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(new InputSource(new ByteArrayInputStream(xml)), handler);
	}
}
