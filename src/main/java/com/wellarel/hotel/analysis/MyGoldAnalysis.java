/*
 * Reads a MyGold response: a list of top ads built as in the index parser, plus a rule link and a
 * coin count. Ad fields are not scoped to any list, so any title, logo, linktype, linkcontent or
 * producttype element is written into the most recently created ad.
 */
package com.wellarel.hotel.analysis;

import com.wellarel.hotel.bean.AdParam;
import com.wellarel.hotel.bean.MyGold;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MyGoldAnalysis extends NetBaseHandler{
	public MyGold data = new MyGold();
	/**
	 * Holds the ad created at the last topadv start, and stays null until one opens, so ad fields
	 * must appear inside a topadv element.
	 */
	private AdParam ad;
	public MyGoldAnalysis() {
	}

	public void startDocument() throws SAXException {
		super.startDocument();
	}

	public void endDocument() throws SAXException {
		super.endDocument();
	}

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		if (localName.equalsIgnoreCase("topadvs")) {
			data.ads = new ArrayList<AdParam>();
		}  else if (localName.equalsIgnoreCase("topadv")) {
			ad = new AdParam();
		}
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equalsIgnoreCase("title")) {
			ad.title = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("logo")) {
			ad.logo = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("linktype")){
			ad.linktype = toInt(buf.toString().trim());
		} else if (localName.equalsIgnoreCase("linkcontent")){
			ad.linkcontent = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("producttype")) {
			ad.producttype = toInt(buf.toString().trim());
		} else if (localName.equalsIgnoreCase("topadv")) {
			// Appending needs data.ads to have been created by an earlier topadvs start.
			data.ads.add(ad);
		} else if(localName.equalsIgnoreCase("rulelink")){
			data.goldUrl = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("coints")){
			// coints becomes the integer gold count through toInt, while rulelink is kept as text
			// in goldUrl.
			data.gold = toInt(buf.toString().trim());
		}
		super.endElement(namespaceURI, localName, qName);
	}
}
