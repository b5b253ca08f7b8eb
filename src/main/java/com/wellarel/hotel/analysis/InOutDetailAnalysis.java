/*
 * Parses a list of account movements into an InOutDetails. A totalcount element sets its count,
 * and each detail element starts an InOutDetail that its child elements fill as they close. A
 * closing detail appends the entry to data.inOutDetails. price and balance are converted with
 * tranPriceS, while time, type, intro and reason stay as trimmed text.
 */
package com.wellarel.hotel.analysis;

import com.wellarel.hotel.bean.InOutDetail;
import com.wellarel.hotel.bean.InOutDetails;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class InOutDetailAnalysis extends NetBaseHandler{
	public InOutDetails data = new InOutDetails();
	private InOutDetail item;
	
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	public void endDocument() throws SAXException {
		super.endDocument();
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		if(localName.equalsIgnoreCase("detail")){
			// Creates a fresh object for each detail, so fields from one entry do not carry into
			// the next.
			item = new InOutDetail();
		}
		super.startElement(namespaceURI, localName, qName, atts);
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if(localName.equalsIgnoreCase("totalcount")){
			// totalcount is taken from the tag's text, not counted from the parsed entries.
			data.totalcount = toInt(buf.toString().trim());
		}else if(localName.equalsIgnoreCase("detail")){
			data.inOutDetails.add(item);
		}else if(localName.equalsIgnoreCase("price")){
			item.price = tranPriceS(buf.toString().trim());
		}else if(localName.equalsIgnoreCase("time")){
			item.time = buf.toString().trim();
		}else if(localName.equalsIgnoreCase("type")){
			item.type = buf.toString().trim();
		}else if(localName.equalsIgnoreCase("intro")){
			item.intro = buf.toString().trim();
		}else if(localName.equalsIgnoreCase("balance")){
			item.balance = tranPriceS(buf.toString().trim());
		}else if(localName.equalsIgnoreCase("reason")){
			item.reason = buf.toString().trim();
		}
		super.endElement(namespaceURI, localName, qName);
	}
}
