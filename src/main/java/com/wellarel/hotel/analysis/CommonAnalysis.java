/*
 * Reads a flat response into a single CommonParam, one field per known tag name, with no nested
 * objects or lists. Each matching closing tag overwrites its field with the trimmed text. If a tag
 * appears twice, the last value wins, and fields whose tags never appear keep CommonParam's
 * starting values.
 */
package com.wellarel.hotel.analysis;

import com.wellarel.hotel.bean.CommonParam;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CommonAnalysis extends NetBaseHandler{
	public CommonParam data = new CommonParam();
	
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	public void endDocument() throws SAXException {
		super.endDocument();
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		// No element needs to create an object here, so opening tags only pass through to the base
		// class.
		super.startElement(namespaceURI, localName, qName, atts);
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if(localName.equalsIgnoreCase("code")){
			data.code = buf.toString().trim();
		}else if(localName.equalsIgnoreCase("addressid")){
			data.addressid = buf.toString().trim();
		}else if(localName.equalsIgnoreCase("phone")){
			data.phone = buf.toString().trim();
		}else if(localName.equalsIgnoreCase("userid")){
			data.userid = buf.toString().trim();
		}else if(localName.equalsIgnoreCase("ut")){
			data.ut = buf.toString().trim();
		}else if(localName.equalsIgnoreCase("prepayid")){
			data.prepayid = buf.toString().trim();
		}else if(localName.equalsIgnoreCase("payinfo")){
			data.payinfo = buf.toString().trim();
		}else if(localName.equalsIgnoreCase("orderid")){
			data.orderid = buf.toString().trim();
		}else if(localName.equalsIgnoreCase("status")){
			data.status = buf.toString().trim();
		}else if(localName.equalsIgnoreCase("bankid")){
			data.bankid = buf.toString().trim();
		}else if(localName.equalsIgnoreCase("pcount")){
			data.count = buf.toString().trim();
		}
		super.endElement(namespaceURI, localName, qName);
	}
}
