/*
 * Parses a flat SAX response into one MyFxsituation. The balance, income, commission, fx, recharge
 * and tx amounts pass through tranPriceS. The bank-binding details and lcsylxd are kept as trimmed
 * strings. Each element is handled on its own when it closes, so their order in the document does
 * not matter, and a repeated element overwrites the earlier value. Elements with other names are
 * ignored.
 */
package com.wellarel.hotel.analysis;

import com.wellarel.hotel.bean.MyFxsituation;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MyFxsituationAnalysis extends NetBaseHandler{
	/**
	 * Public result, filled in place during parsing and read by the caller afterwards.
	 */
	public MyFxsituation data = new MyFxsituation();
	
	public MyFxsituationAnalysis() {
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
		// Names are compared ignoring case, so MyBalance and MYBALANCE are handled the same as
		// mybalance.
		if(localName.equalsIgnoreCase("mybalance")){
			data.mybalance = tranPriceS(buf.toString().trim());
		} else if (localName.equalsIgnoreCase("lastincome")) {
			data.lastincome = tranPriceS(buf.toString().trim());
		} else if (localName.equalsIgnoreCase("ljincome")) {
			data.ljincome = tranPriceS(buf.toString().trim());
		} else if (localName.equalsIgnoreCase("commission")) {
			data.commission = tranPriceS(buf.toString().trim());
		} else if (localName.equalsIgnoreCase("fxing")) {
			data.fxing = tranPriceS(buf.toString().trim());
		} else if (localName.equalsIgnoreCase("fxed")) {
			data.fxed = tranPriceS(buf.toString().trim());
		} else if (localName.equalsIgnoreCase("recharge")) {
			data.recharge = tranPriceS(buf.toString().trim());
		} else if (localName.equalsIgnoreCase("txed")) {
			data.txed = tranPriceS(buf.toString().trim());
		} else if (localName.equalsIgnoreCase("txing")) {
			data.txing = tranPriceS(buf.toString().trim());
		} else if (localName.equalsIgnoreCase("isbandbank")) {
			// From here on no conversion is applied: isbandbank and the bank fields are stored
			// exactly as their trimmed text.
			data.isbandbank = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("bankid")) {
			data.bankid = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("bankname")) {
			data.bankname = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("bankcard")) {
			data.bankcard = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("bankuname")) {
			data.bankuname = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("bankopen")) {
			data.bankopen = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("bankaddress")) {
			data.bankaddress = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("lcsylxd")){
			data.lcsylxd = buf.toString().trim();
		}
		// Called only after the matching field has been stored from buf.
		super.endElement(namespaceURI, localName, qName);
	}
}
