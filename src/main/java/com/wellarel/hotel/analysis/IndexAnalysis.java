/*
 * Builds an Index from a SAX stream that can hold four lists: top ads, categories, liked products
 * and liked hotels. When a list element opens, startElement creates a fresh list and records in
 * section which list is being read. When an item element opens, it creates a fresh item.
 * endElement then routes each closing field element to the current item according to section,
 * appends the item when its own element closes, and sets section back to -1 when the list closes.
 * Field names such as title, logo and price recur in several lists, so section alone decides which
 * object receives them.
 */
package com.wellarel.hotel.analysis;

import com.wellarel.hotel.bean.AdParam;
import com.wellarel.hotel.bean.Column;
import com.wellarel.hotel.bean.Index;
import com.wellarel.hotel.bean.ProductParam;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class IndexAnalysis extends NetBaseHandler{
	/**
	 * Public result, filled in place while parsing and read by the caller afterwards; a list whose
	 * element never appears is left as Index initialises it.
	 */
	public Index data = new Index();
	private AdParam ad;
	private Column column;
	private ProductParam product;
	/**
	 * Starts at -1, so field elements seen before any list opens, or after one has closed, match
	 * no branch in endElement and are dropped.
	 */
	private int section = -1;
	/*幻灯：0，分类：1， 商品：2，酒店3*/
	public IndexAnalysis() {
	}

	public void startDocument() throws SAXException {
		super.startDocument();
	}

	public void endDocument() throws SAXException {
		super.endDocument();
	}

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		// The base handler runs first here, before the new list or item is created below.
		super.startElement(namespaceURI, localName, qName, atts);
		// Opening a list element always creates a new list, so a second topadvs block would
		// discard the ads gathered by the first.
		if (localName.equalsIgnoreCase("topadvs")) {
			data.ads = new ArrayList<AdParam>();
			section = 0;
		} else if (localName.equalsIgnoreCase("categorys")) {
			data.columns = new ArrayList<Column>();
			section = 1;
		} else if (localName.equalsIgnoreCase("likes")) {
			data.likep = new ArrayList<ProductParam>();
			section = 2;
		} else if(localName.equalsIgnoreCase("hotellikes")){
			data.likeHotel = new ArrayList<ProductParam>();
			section = 3;
		} else if (localName.equalsIgnoreCase("topadv")) {
			ad = new AdParam();
		} else if (localName.equalsIgnoreCase("product")){
			product = new ProductParam();
		} else if (localName.equalsIgnoreCase("category")){
			column = new Column();
		} else if (localName.equalsIgnoreCase("hotel")){
			product = new ProductParam();
		}
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		// Each branch expects its item to have been created in startElement, so a field element
		// must sit inside its topadv, category, product or hotel element.
		if(section == 0){
			if (localName.equalsIgnoreCase("title")) {
				ad.title = buf.toString().trim();
			} else if (localName.equalsIgnoreCase("logo")) {
				ad.logo = buf.toString().trim();
			} else if (localName.equalsIgnoreCase("linktype")){
				ad.linktype = toInt(buf.toString().trim());
			} else if (localName.equalsIgnoreCase("linkcontent")){
				ad.linkcontent = buf.toString().trim();
			} else if (localName.equalsIgnoreCase("producttype")) {
				ad.producttype = toInt(buf.toString().trim());
			} else if (localName.equalsIgnoreCase("topadv")) {
				// The ad is appended when topadv closes; the next topadv start assigns a new
				// object, so entries already in the list are not touched.
				data.ads.add(ad);
			} else if (localName.equalsIgnoreCase("topadvs")) {
				section = -1;
			}
		} else if(section == 1){
			if (localName.equalsIgnoreCase("categoryid")){
				column.id = buf.toString().trim();
			} else if (localName.equalsIgnoreCase("title")) {
				column.title = buf.toString().trim();
			} else if (localName.equalsIgnoreCase("logo")) {
				column.logo = buf.toString().trim();
			} else if (localName.equalsIgnoreCase("producttype")) {
				column.producttype = toInt(buf.toString().trim());
			} else if (localName.equalsIgnoreCase("category")) {
				data.columns.add(column);
			} else if (localName.equalsIgnoreCase("categorys")) {
				section = -1;
			}
		} else if(section == 2){
			if (localName.equalsIgnoreCase("productid")) {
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
			} else if (localName.equalsIgnoreCase("product")) {
				// Only liked products whose producttype is 1 are kept; for example, a product with
				// producttype 3 is parsed in full and then dropped.
				if(product.producttype == 1){
					data.likep.add(product);
				}
			} else if (localName.equalsIgnoreCase("likes")){
				section = -1;
			}
		} else if(section == 3){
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
			} else if (localName.equalsIgnoreCase("coordinatex")){
				product.coordinatex = toFloat(buf.toString().trim());
			} else if (localName.equalsIgnoreCase("coordinatey")){
				product.coordinatey = toFloat(buf.toString().trim());
			} else if (localName.equalsIgnoreCase("hotel")) {
				// This section has no producttype branch, so each hotel is tagged with type 2 here
				// before being appended.
				product.producttype = 2;
				data.likeHotel.add(product);
			} else if (localName.equalsIgnoreCase("hotellikes")){
				section = -1;
			}
		}
		// The base handler's endElement runs only after every branch above has read buf.
		super.endElement(namespaceURI, localName, qName);
	}
}
