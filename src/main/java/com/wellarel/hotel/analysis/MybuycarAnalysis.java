/*
 * Parses a cart listing into a list of BuycarItem entries plus the page counters totalpage and
 * pcount. Each product or seller start creates a new item and sets type. Field elements fill that
 * item as they close. When product or seller closes, the stay length is computed and the item is
 * appended. Seller entries reuse the product fields, with sellertitle, sellerlogo and sellertag
 * mapped onto title, logo and tag.
 */
package com.wellarel.hotel.analysis;

import com.wellarel.hotel.bean.BuycarItem;
import com.wellarel.hotel.util.DateUtil;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MybuycarAnalysis extends NetBaseHandler {
	/**
	 * Items in document order, with products and sellers mixed in one list.
	 */
	public ArrayList<BuycarItem> data = new ArrayList<BuycarItem>();
	private BuycarItem item;
	public int totalpage;
	public int pcount;
	/**
	 * 2 while a seller entry is read, 0 while a product entry is read.
	 */
	private int type;

	public MybuycarAnalysis() {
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
		if (localName.equalsIgnoreCase("product")) {
			type = 0;
			item = new BuycarItem();
		} else if (localName.equalsIgnoreCase("seller")) {
			type = 2;
			item = new BuycarItem();
		}
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equalsIgnoreCase("totalpage")) {
			totalpage = toInt(buf.toString().trim());
		} else if (localName.equalsIgnoreCase("productid")) {
			item.productId = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("pcount")) {
			// Parsed with Integer.valueOf rather than toInt, so empty or non-numeric text throws
			// NumberFormatException out of the parse.
			pcount = Integer.valueOf(buf.toString().trim());
		} else if (localName.equalsIgnoreCase("buycount")) {
			item.buycount = toInt(buf.toString().trim());
		} else if (localName.equalsIgnoreCase("normtitle")) {
			item.normtitle = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("title")
				|| localName.equalsIgnoreCase("sellertitle")) {
			item.title = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("logo")
				|| localName.equalsIgnoreCase("sellerlogo")) {
			item.logo = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("price")) {
			item.pricenow = tranPriceS(buf.toString().trim());
		} else if (localName.equalsIgnoreCase("coinprice")) {
			item.coinprice = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("moneyreturn")) {
			item.coinreturn = tranPriceS(buf.toString().trim());
		} else if (localName.equalsIgnoreCase("tag")
				|| localName.equalsIgnoreCase("sellertag")) {
			item.tag = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("producttype")) {
			item.producttype = toInt(buf.toString().trim());
		} else if (localName.equalsIgnoreCase("indate")) {
			item.indate = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("outdate")) {
			item.outdate = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("sellerid")) {
			// In a seller entry the seller id becomes the item id and producttype is forced to 2;
			// inside a product it only records the owning seller.
			if (type == 2) {
				item.productId = buf.toString().trim();
				item.producttype = 2;
			} else {
				item.sellerid = buf.toString().trim();
			}
		} else if (localName.equalsIgnoreCase("sellername")) {
			item.sellername = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("product")
				|| localName.equalsIgnoreCase("seller")) {
			// When outdate is not the empty string, DateUtil.daysOfTwo reads indate and outdate
			// with the pattern yyyy-MM-dd; otherwise days keeps its prior value.
			if (!"".equals(item.outdate)) {
				item.days = DateUtil.daysOfTwo(item.indate, item.outdate,
						"yyyy-MM-dd");
			}
			// Appended only after days is set, so each stored item already carries its stay
			// length.
			data.add(item);
		}
		super.endElement(namespaceURI, localName, qName);
	}

}
