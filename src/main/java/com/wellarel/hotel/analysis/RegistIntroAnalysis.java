package com.wellarel.hotel.analysis;

import org.xml.sax.SAXException;

/**
 * Reads the HTML text of the content element (registration agreement, help, coin rule).
 */
public class RegistIntroAnalysis extends NetBaseHandler{
	public String data = "";

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if(localName.equalsIgnoreCase("content")){
			data = buf.toString().trim();
		}
		super.endElement(namespaceURI, localName, qName);
	}
}
