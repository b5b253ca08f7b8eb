package com.wellarel.hotel.analysis;

import java.util.ArrayList;

import org.xml.sax.SAXException;

/**
 * Collects the text of every element named by the tag given, in order.
 */
public class StringArrayAnalysis extends NetBaseHandler{
	public ArrayList<String> data = new ArrayList<String>();
	private String tag;

	public StringArrayAnalysis(String tag) {
		this.tag = tag;
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if(localName.equalsIgnoreCase(tag)){
			data.add(buf.toString().trim());
		}
		super.endElement(namespaceURI, localName, qName);
	}
}
