/*
 * Fills a single UserInfo from a SAX response. When each known element closes, its trimmed text is
 * copied into the matching field. Elements with other names are ignored, and no state is kept
 * between elements.
 */
package com.wellarel.hotel.analysis;

import com.wellarel.hotel.bean.UserInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LoginAnalysis extends NetBaseHandler{
	/**
	 * Public result, filled in place during parsing and read by the caller afterwards.
	 */
	public UserInfo data = new UserInfo();
	
	public LoginAnalysis() {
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
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if(localName.equalsIgnoreCase("userid")){
			data.userid = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("username")){
			data.username = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("uname")) {
			data.username = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("logo")) {
			data.logo = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("telephone")) {
			data.telephone = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("nickname")) {
			data.nickname = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("coints")) {
			data.coints = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("sex")) {
			// sex is the only field converted with toInt; all the others are stored as trimmed
			// text.
			data.sex = toInt(buf.toString().trim());
		} else if (localName.equalsIgnoreCase("borndate")) {
			data.borndate = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("isrz")){
			data.isrz = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("ut")){
			data.ut = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("refername")){
			// refername and referphone are stored under the differently named fields reffer and
			// refferTel.
			data.reffer = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("referphone")){
			data.refferTel = buf.toString().trim();
		}
		super.endElement(namespaceURI, localName, qName);
	}
}
