/*
 * Collects coin log entries and a page count from SAX events. Each log element starts a CoinLog,
 * its child elements fill it as they close, and the closing log appends it to data. totalpage is
 * kept on the handler itself, apart from the list, and is set wherever a totalpage element closes.
 */
package com.wellarel.hotel.analysis;

import com.wellarel.hotel.bean.CoinLog;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CoinLogAnalysis extends NetBaseHandler{
	private CoinLog item;
	public ArrayList<CoinLog> data = new ArrayList<CoinLog>();
	/**
	 * Stays 0 until a totalpage element is parsed, and its text is converted with toInt.
	 */
	public int totalpage;
	
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	public void endDocument() throws SAXException {
		super.endDocument();
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		if(localName.equalsIgnoreCase("log")){
			item = new CoinLog();
		}
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if(localName.equalsIgnoreCase("totalpage")){
			totalpage = toInt(buf.toString().trim());
		}else if(localName.equalsIgnoreCase("detail")){
			item.detail = buf.toString().trim();
		}else if(localName.equalsIgnoreCase("usedcount")){
			item.usedcount = buf.toString().trim();
		}else if(localName.equalsIgnoreCase("surpluscount")){
			item.surpluscount = buf.toString().trim();
		}else if(localName.equalsIgnoreCase("usedtime")){
			item.usedtime = buf.toString().trim();
		}else if(localName.equalsIgnoreCase("type")){
			// type is the only log field converted to a number; the count and time fields stay as
			// trimmed text.
			item.type = toInt(buf.toString().trim());
		}else if(localName.equalsIgnoreCase("log")){
			data.add(item);
		}
		super.endElement(namespaceURI, localName, qName);
	}
}
