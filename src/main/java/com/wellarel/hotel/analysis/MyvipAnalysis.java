package com.wellarel.hotel.analysis;

import org.xml.sax.SAXException;

/**
 * Reads the member summary: new count, total, then the level 1 to 3 counts; a missing element
 * stays "0".
 */
public class MyvipAnalysis extends NetBaseHandler{
	private static final String[] TAGS = {"newcount", "totalcount", "total1", "total2", "total3"};
	public String[] data = {"0", "0", "0", "0", "0"};

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		for(int i = 0; i < TAGS.length; i++){
			if(localName.equalsIgnoreCase(TAGS[i])){
				data[i] = buf.toString().trim();
			}
		}
		super.endElement(namespaceURI, localName, qName);
	}
}
