/*
 * Builds a Likes result from a SAX stream with two lists: liked products under likes and liked
 * hotels under hotellikes. startElement sets section (0 for products, 1 for hotels) and creates
 * the matching list when a list element opens, and creates a new ProductParam for each product or
 * hotel element. endElement fills that ProductParam from the closing field elements and appends it
 * when the item closes. Unlike the index parser, every product is added whatever its producttype,
 * and hotel coordinates are not read.
 */
package com.wellarel.hotel.analysis;

import com.wellarel.hotel.bean.Likes;
import com.wellarel.hotel.bean.ProductParam;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LikeListAnalysis extends NetBaseHandler{
	public Likes data = new Likes();
	private ProductParam product;
	/**
	 * Starts at 0, so fields are read as product fields even before a likes element opens;
	 * appending then relies on likep having been created by likes.
	 */
	private int section = 0;
	public LikeListAnalysis() {
	}

	public void startDocument() throws SAXException {
		super.startDocument();
	}

	public void endDocument() throws SAXException {
		super.endDocument();
	}

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		if(localName.equalsIgnoreCase("likes")){
			section = 0;
			data.likep = new ArrayList<ProductParam>();
		} else if(localName.equals("hotellikes")){
			section = 1;
			data.likeHotel = new ArrayList<ProductParam>();
		} else if (localName.equalsIgnoreCase("product") || localName.equalsIgnoreCase("hotel")){
			product = new ProductParam();
		}
		// Here the list or item is created before the base handler is called, the reverse of
		// IndexAnalysis.
		super.startElement(namespaceURI, localName, qName, atts);
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		// section is never reset when a list closes, so once hotellikes has opened, all later
		// fields are read as hotel fields.
		if(section == 0){
			// No type filter applies here: a product with producttype 3 is still added to likep.
			if (localName.equalsIgnoreCase("product")) {
				data.likep.add(product);
			} else if (localName.equalsIgnoreCase("productid")) {
				product.productId = buf.toString().trim();
			} else if (localName.equalsIgnoreCase("title")) {
				product.title = buf.toString().trim();
			} else if (localName.equalsIgnoreCase("logo")) {
				product.logo = buf.toString().trim();
			} else if (localName.equalsIgnoreCase("price")) {
				product.price = tranPriceS(buf.toString().trim());
			} else if (localName.equalsIgnoreCase("coinprice")) {
				product.coinprice = buf.toString().trim();
			} else if (localName.equalsIgnoreCase("moneyreturn")) {
				product.coinreturn = tranPriceS(buf.toString().trim());
			} else if (localName.equalsIgnoreCase("turnover")) {
				product.turnover = buf.toString().trim();
			} else if (localName.equalsIgnoreCase("score")) {
				product.score = buf.toString().trim();
			} else if (localName.equalsIgnoreCase("producttype")) {
				product.producttype = toInt(buf.toString().trim());
			} else if (localName.equalsIgnoreCase("isspecial")) {
				product.isspecial = buf.toString().trim();
			} else if (localName.equalsIgnoreCase("distance")) {
				product.distance = toFloat(buf.toString().trim());
			} else if (localName.equalsIgnoreCase("starlevel")) {
				product.starlevel = buf.toString().trim();
			} else if (localName.equalsIgnoreCase("isneedbook")){
				product.isneedbook = buf.toString().trim();
			}
		} else if(section == 1){
			if (localName.equalsIgnoreCase("sellerid")) {
				product.productId = buf.toString().trim();
			} else if (localName.equalsIgnoreCase("sellername")) {
				product.sellername = buf.toString().trim();
			} else if (localName.equalsIgnoreCase("title")) {
				product.title = buf.toString().trim();
			} else if (localName.equalsIgnoreCase("logo")) {
				product.logo = buf.toString().trim();
			} else if (localName.equalsIgnoreCase("price")) {
				product.price = tranPriceS(buf.toString().trim());
			} else if (localName.equalsIgnoreCase("coinprice")) {
				product.coinprice = buf.toString().trim();
			} else if (localName.equalsIgnoreCase("moneyreturn")) {
				product.coinreturn = tranPriceS(buf.toString().trim());
			} else if (localName.equalsIgnoreCase("turnover")) {
				product.turnover = buf.toString().trim();
			} else if (localName.equalsIgnoreCase("score")) {
				product.score = buf.toString().trim();
			} else if (localName.equalsIgnoreCase("isspecial")) {
				product.isspecial = buf.toString().trim();
			} else if (localName.equalsIgnoreCase("distance")) {
				product.distance = toFloat(buf.toString().trim());
			} else if (localName.equalsIgnoreCase("starlevel")) {
				product.starlevel = buf.toString().trim();
			} else if (localName.equalsIgnoreCase("isneedbook")){
				product.isneedbook = buf.toString().trim();
			} else if (localName.equalsIgnoreCase("address")){
				product.address = buf.toString().trim();
			} else if (localName.equalsIgnoreCase("cityname")){
				product.cityname = buf.toString().trim();
			} else if (localName.equalsIgnoreCase("citycode")){
				product.citycode = buf.toString().trim();
			} else if (localName.equalsIgnoreCase("hotel")) {
				// The hotel branch reads no producttype, so every hotel is tagged with 2 before
				// being appended.
				product.producttype = 2;
				data.likeHotel.add(product);
			}
		}
		super.endElement(namespaceURI, localName, qName);
	}
}
