/*
 * Groups room prices by product. A product element starts a Prices and each roomprice inside it
 * starts a Price. Closing tags attach the Price to the current product's items and then the
 * product to data. title and productid belong to the product, while priceid, indate, outdate,
 * price and moneyreturn fill the current Price.
 */
package com.wellarel.hotel.analysis;

import com.wellarel.hotel.bean.Price;
import com.wellarel.hotel.bean.Prices;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FindRoomPriceAnalysis extends NetBaseHandler{
	public ArrayList<Prices> data = new ArrayList<Prices>();
	private Prices prices;
	private Price item;
	
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	public void endDocument() throws SAXException {
		super.endDocument();
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		if(localName.equalsIgnoreCase("product")){
			prices = new Prices();
		}else if(localName.equalsIgnoreCase("roomprice")){
			item = new Price();
		}
		super.startElement(namespaceURI, localName, qName, atts);
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if(localName.equalsIgnoreCase("product")){
			data.add(prices);
		}else if(localName.equalsIgnoreCase("roomprice")){
			prices.items.add(item);
		}else if(localName.equalsIgnoreCase("title")){
			prices.title = buf.toString().trim();
		}else if(localName.equalsIgnoreCase("productid")){
			prices.productid = buf.toString().trim();
		}else if(localName.equalsIgnoreCase("priceid")){
			item.priceid = buf.toString().trim();
		}else if(localName.equalsIgnoreCase("indate")){
			item.indate = buf.toString().trim();
		}else if(localName.equalsIgnoreCase("outdate")){
			item.outdate = buf.toString().trim();
		}else if(localName.equalsIgnoreCase("price")){
			item.price = tranPriceS(buf.toString().trim());
		}else if(localName.equalsIgnoreCase("moneyreturn")){
			item.moneyreturn = tranPriceS(buf.toString().trim());
		}
		super.endElement(namespaceURI, localName, qName);
	}
}
