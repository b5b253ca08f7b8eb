/*
 * Parses a paged order-list reply into data, a list of OrderList entries, plus the page count. An
 * order start tag opens a new entry and a product start tag opens a new BuycarItem. The product
 * end tag appends the item to the current order, and the order end tag appends the order to data,
 * so products are expected nested inside orders. Other tags fall through to the parent, which
 * records resultcode and resultdesc.
 */
package com.wellarel.hotel.analysis;

import com.wellarel.hotel.bean.BuycarItem;
import com.wellarel.hotel.bean.OrderList;
import com.wellarel.hotel.util.DateUtil;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class OrderlistAnalysis  extends NetBaseHandler{
	/**
	 * Set from the totalpage tag; it is 0 when the tag is absent or not a number.
	 */
	public int totalpage;
	public ArrayList<OrderList> data = new ArrayList<OrderList>();
	private OrderList order;
	private BuycarItem buyItem;
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		if(localName.equalsIgnoreCase("order")) {
			order = new OrderList();
		} else if(localName.equalsIgnoreCase("product")) {
			buyItem = new BuycarItem();
		} 
	}
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if(localName.equalsIgnoreCase("totalpage")) {
			totalpage = toInt(buf.toString().trim());
		} else if(localName.equalsIgnoreCase("orderid")) {
			order.orderid = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("ordernum")) {
			order.ordernum = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("status")) {
			order.status = toInt(buf.toString().trim());
		} else if(localName.equalsIgnoreCase("paytype")) {
			order.paytype = toInt(buf.toString().trim());
		} else if(localName.equalsIgnoreCase("borndate")) {
			order.borndate = DateUtil.setStringByString(buf.toString().trim());
		} else if(localName.equalsIgnoreCase("prepayid")) {
			order.prepayid = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("sellerid")) {
			order.sellerid = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("sellername")) {
			order.sellername = buf.toString().trim();
		}  else if(localName.equalsIgnoreCase("producttype")) {
			order.producttype = toInt(buf.toString().trim());
		} else if(localName.equalsIgnoreCase("productid")) {
			buyItem.productId = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("title")) {
			buyItem.title = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("buycount")) {
			buyItem.buycount = toInt(buf.toString().trim());
		} else if(localName.equalsIgnoreCase("logo")) {
			buyItem.logo = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("price")) {
			buyItem.pricenow = tranPriceS(buf.toString().trim());
		} else if(localName.equalsIgnoreCase("normtitle")) {
			buyItem.normtitle = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("indate")) {
			buyItem.indate = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("outdate")) {
			buyItem.outdate = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("product")) {
			// days is filled unless outdate is the empty string, counting between indate and
			// outdate read as yyyy-MM-dd dates.
			if(!("").equals(buyItem.outdate)) {
			     buyItem.days = DateUtil.daysOfTwo(buyItem.indate, buyItem.outdate,"yyyy-MM-dd");
			    }
			order.products.add(buyItem);
		} else if(localName.equalsIgnoreCase("order")) {
			data.add(order);
		}
		super.endElement(namespaceURI, localName, qName);
	}

}
