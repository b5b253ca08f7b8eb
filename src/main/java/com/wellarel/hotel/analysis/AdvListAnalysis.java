package com.wellarel.hotel.analysis;

import com.wellarel.hotel.bean.AdParam;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the ad list: one AdParam per topadv element.
 */
public class AdvListAnalysis extends NetBaseHandler{
	public ArrayList<AdParam> data = new ArrayList<AdParam>();
	private AdParam ad;

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		if (localName.equalsIgnoreCase("topadv")) {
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
			data.add(ad);
		}
		super.endElement(namespaceURI, localName, qName);
	}
}
