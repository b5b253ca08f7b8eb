/*
 * Base SAX handler for server XML replies. On every end tag it copies the trimmed text of
 * resultcode and resultdesc into rspcode and rspdesc; rspcode stays "-1" when the reply has no
 * resultcode. It also gives subclasses lenient converters for field values.
 */
package com.wellarel.hotel.analysis;

import com.wellarel.hotel.util.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NetBaseHandler extends BaseHandler {
	public String rspcode = "-1";
	public String rspdesc = "";

	@Override
	public void startDocument() throws SAXException {
	}
	@Override
	public void endDocument() throws SAXException {
	}
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
	}
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if(localName.equalsIgnoreCase("resultcode")) {
			rspcode = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("resultdesc")) {
			rspdesc = buf.toString().trim();
		} 
		super.endElement(namespaceURI, localName, qName);
	}
	@Override
	public void characters(char[] ch, int start, int length) {
		super.characters(ch, start, length);
	}
	
	/**
	 * Returns 0 when the text is null or not an integer, so a missing or bad number reads as 0
	 * instead of failing the parse.
	 */
	protected int toInt(String value){
		int result = 0;
		try {
			result = Integer.parseInt(value);
		} catch (Exception e) {
		}
		return result;
	}
	protected float toFloat(String value){
		float result = 0f;
		try {
			result = Float.parseFloat(value);
		} catch (Exception e) {
		}
		return result;
	}
	protected boolean toBoolean(String value){
		boolean result = false;
		try {
			result = Boolean.parseBoolean(value);
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Converts an amount given in hundredths to display text. It divides by 100, passes the result
	 * through Utils.decimal and parses it back, then drops the fraction when there is none, so
	 * 15.0 from "1500" is written "15". Any parse failure returns "0".
	 */
	protected String tranPriceS(String value){
		String price = "0";
		try {
			float amount = Float.parseFloat(value);
			amount = amount/100;
			amount = Float.parseFloat(Utils.decimal(amount));
			int whole = (int) amount;
			price = (amount!=whole)?amount+"":whole+"";
		} catch (Exception e) {
			
		}
		return price;
	}
	protected float tranPriceF(String value){
		float price = 0f;
		try {
			float amount = Float.parseFloat(value);
			price = amount/100;
		} catch (Exception e) {
			
		}
		return price;
	}
}
