/*
 * Collects tx entries into a MyTxList. Each tx start creates a MyTx, whose price, time, status and
 * txmoney fields are filled as they close, and the entry is appended when tx closes. totalcount
 * sets the list's total independently of how many entries are read.
 */
package com.wellarel.hotel.analysis;

import com.wellarel.hotel.bean.MyTx;
import com.wellarel.hotel.bean.MyTxList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MyTxListAnalysis extends NetBaseHandler{
	public MyTxList data = new MyTxList();
	private MyTx item;
	
	public MyTxListAnalysis() {
	}

	public void startDocument() throws SAXException {
		super.startDocument();
	}

	public void endDocument() throws SAXException {
		super.endDocument();
	}

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		// A new MyTx for each tx start keeps entries separate; field elements therefore need to
		// sit inside a tx element.
		if(localName.equalsIgnoreCase("tx")){
			item = new MyTx();
		}
		super.startElement(namespaceURI, localName, qName, atts);
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equalsIgnoreCase("price")) {
			// price and txmoney go through tranPriceS, while time and status stay as trimmed text.
			item.price = tranPriceS(buf.toString().trim());
		} else if (localName.equalsIgnoreCase("time")) {
			item.time = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("status")) {
			item.status = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("txmoney")) {
			item.txmoney = tranPriceS(buf.toString().trim());
		} else if(localName.equalsIgnoreCase("totalcount")){
			// totalcount is stored on the list itself, not on the current item.
			data.totalcount = toInt(buf.toString().trim());
		} else if (localName.equalsIgnoreCase("tx")) {
			data.myTxList.add(item);
		}
		super.endElement(namespaceURI, localName, qName);
	}
}
