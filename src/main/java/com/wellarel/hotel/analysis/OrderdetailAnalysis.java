/*
 * Parses an order-detail reply into one OrderProduct. Order-level tags write straight into data.
 * Each product start tag opens a new BuycarItem, the following item tags fill it, and the product
 * end tag appends it to data.products. Numbers go through toInt, money through tranPriceS and
 * borndate through DateUtil. The chain ends by calling the parent endElement, so resultcode and
 * resultdesc are still captured.
 */
package com.wellarel.hotel.analysis;

import com.wellarel.hotel.bean.BuycarItem;
import com.wellarel.hotel.bean.OrderProduct;
import com.wellarel.hotel.util.DateUtil;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class OrderdetailAnalysis  extends NetBaseHandler{
	public OrderProduct data = new OrderProduct();
	/**
	 * The item currently being filled. It is replaced on each product start tag, so it only ever
	 * holds the latest product.
	 */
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
		if(localName.equalsIgnoreCase("product")) {
			buyItem = new BuycarItem();
		}
	}
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if(localName.equalsIgnoreCase("orderid")) {
			data.orderid = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("ordernum")) {
			data.ordernum = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("status")) {
			data.status = toInt(buf.toString().trim());
		} else if(localName.equalsIgnoreCase("paytype")) {
			data.paytype = toInt(buf.toString().trim());
		} else if(localName.equalsIgnoreCase("borndate")) {
			data.borndate = DateUtil.setStringByString(buf.toString().trim());
		} else if(localName.equalsIgnoreCase("prepayid")) {
			data.prepayid = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("payinfo")) {
			data.payInfo = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("cost")) {
			data.cost = tranPriceS(buf.toString().trim());
		} else if(localName.equalsIgnoreCase("totalcost")) {
			data.totalcost = tranPriceS(buf.toString().trim());
		} else if(localName.equalsIgnoreCase("sellerid")) {
			data.sellerid = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("sellername")) {
			data.sellername = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("consignee")) {
			data.consignee = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("consigneeaddress")) {
			data.consigneeaddress = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("pca")) {
			data.pca = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("consigneephone")) {
			data.consigneephone = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("returnmoney")) {
			// Tag and field names differ here: returnmoney fills backmoney, converted from
			// hundredths like the other amounts.
			data.backmoney = tranPriceS(buf.toString().trim());
		} else if(localName.equalsIgnoreCase("productid")) {
			// Item tags from here down write into buyItem, so they are expected only inside a
			// product element, after its start tag has created the item.
			buyItem.productId = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("title")) {
			buyItem.title = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("buycount")) {
			buyItem.buycount = toInt(buf.toString().trim());
		} else if(localName.equalsIgnoreCase("logo")) {
			buyItem.logo = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("price")) {
			buyItem.pricenow = tranPriceS(buf.toString().trim());
		} else if(localName.equalsIgnoreCase("coinprice")) {
			// coinprice is kept as raw text, unlike price and moneyreturn, which are converted
			// from hundredths.
			buyItem.coinprice = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("moneyreturn")) {
			buyItem.coinreturn = tranPriceS(buf.toString().trim());
		} else if(localName.equalsIgnoreCase("producttype")) {
			buyItem.producttype = toInt(buf.toString().trim());
		} else if(localName.equalsIgnoreCase("normtitle")) {
			buyItem.normtitle = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("indate")) {
			buyItem.indate = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("outdate")) {
			buyItem.outdate = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("couponcode")) {
			// The list is created here only when the item has none yet, and each further
			// couponcode on the same item is appended in document order.
			if(buyItem.couponcodes == null) {
				buyItem.couponcodes = new ArrayList<String>();
			}
			buyItem.couponcodes.add(buf.toString().trim());
		} else if(localName.equalsIgnoreCase("product")) {
			// The stay length is computed when outdate is anything but the empty string, reading
			// both dates as yyyy-MM-dd. The item is added to the order whether or not days is set.
			if(!("").equals(buyItem.outdate)) {
			     buyItem.days = DateUtil.daysOfTwo(buyItem.indate, buyItem.outdate,"yyyy-MM-dd");
			    }
			data.products.add(buyItem);
		} else if(localName.equalsIgnoreCase("peoplename")) {
			data.peoplename = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("peoplephone")) {
			data.peoplephone = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("usebalance")) {
			data.usebalance = tranPriceS(buf.toString().trim());
		}
		super.endElement(namespaceURI, localName, qName);
	}
}
