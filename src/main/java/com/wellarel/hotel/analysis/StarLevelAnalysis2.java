package com.wellarel.hotel.analysis;

import com.wellarel.hotel.bean.Column;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the hotel star levels, one Column per starlevel element.
 */
public class StarLevelAnalysis2 extends NetBaseHandler{
	public ArrayList<Column> data = new ArrayList<Column>();
	private Column column;

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		if (localName.equalsIgnoreCase("starlevel")){
			column = new Column();
		}
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equalsIgnoreCase("categoryid")){
			column.id = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("title")) {
			column.title = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("logo")) {
			column.logo = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("producttype")) {
			column.producttype = toInt(buf.toString().trim());
		} else if (localName.equalsIgnoreCase("starlevel")) {
			data.add(column);
		}
		super.endElement(namespaceURI, localName, qName);
	}
}
