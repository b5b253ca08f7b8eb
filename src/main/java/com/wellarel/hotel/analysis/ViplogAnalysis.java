/*
 * Collects VIP purchase log entries from an XML response. Each log element opens a new Viplog, its
 * price and buytime are filled as those tags close, and the entry is added to data when log
 * closes. totalcount is stored separately.
 */
package com.wellarel.hotel.analysis;

import com.wellarel.hotel.bean.Viplog;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Vip购买记录
 */
public class ViplogAnalysis extends NetBaseHandler {

	/**
	 * Count as reported by the response; it is not derived from data.size().
	 */
	public int totalcount;
	
	public ArrayList<Viplog> data = new ArrayList<Viplog>();
	
	private Viplog log;
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) 
			throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		// The price and buytime tags write into this object, so they need a log element opened
		// first.
		if (localName.equalsIgnoreCase("log")) {
			log = new Viplog();
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if (localName.equalsIgnoreCase("totalcount")) {
			totalcount = toInt(buf.toString().trim());
		}else if (localName.equalsIgnoreCase("price")) {
			log.price = tranPriceS(buf.toString().trim());
		}else if (localName.equalsIgnoreCase("buytime")) {
			log.buytime = buf.toString().trim();
		}else if(localName.equalsIgnoreCase("log")) {
			data.add(log);
		}
		super.endElement(namespaceURI, localName, qName);
	}
}
