/*
 * Reads a seller-detail XML response into one SellerDetail object. No per-element objects are
 * needed, so startElement only delegates. endElement matches each closing tag by name, ignoring
 * case, and stores the trimmed text of the inherited buf into the matching field, converting
 * numbers with toFloat, toInt or tranPriceS. Tags are matched at any depth, so a later element
 * with the same name overwrites the earlier value.
 */
package com.wellarel.hotel.analysis;

import com.wellarel.hotel.bean.SellerDetail;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 商家详细信息接口
 * 
 */
public class SellerDetailAnalysis extends NetBaseHandler {

	/**
	 * Single result object filled in place; callers read it once the parse ends.
	 */
	public SellerDetail data = new SellerDetail();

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
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

		if (localName.equalsIgnoreCase("sellerid")) {
			data.sellerid = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("sellerlogo")) {
			data.sellerlogo = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("sellername")) {
			// The sellername tag goes to uname and sellerintro goes to intro, so the tag names and
			// field names differ here.
			data.uname = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("ishotel")) {
			data.ishotel = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("sellerintro")) {
			data.intro = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("coordinatex")) {
			data.coordinatex = toFloat(buf.toString().trim());
		} else if (localName.equalsIgnoreCase("coordinatey")) {
			data.coordinatey = toFloat(buf.toString().trim());
		} else if (localName.equalsIgnoreCase("title")) {
			data.title = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("logo")) {
			data.logo = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("price")) {
			data.price = tranPriceS(buf.toString().trim());
		} else if (localName.equalsIgnoreCase("coinprice")) {
			data.coinprice = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("moneyreturn")) {
			data.coinreturn = tranPriceS(buf.toString().trim());
		} else if (localName.equalsIgnoreCase("turnover")) {
			data.turnover = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("score")) {
			data.score = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("distance")) {
			// distance stays a string here, while the product-list parser converts the same tag
			// with toFloat.
			data.distance = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("starlevel")) {
			data.starlevel = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("isneedbook")) {
			data.isneedbook = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("address")) {
			data.address = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("servicephone")) {
			data.servicephone = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("iscollect")) {
			data.iscollect = toInt(buf.toString().trim());
		} else if (localName.equalsIgnoreCase("cityname")) {
			data.cityname = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("citycode")) {
			data.citycode = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("totalcommentcount")) {
			data.totalcommentcount = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("image")) {
			// The list is created on the first image, so pics is left as SellerDetail set it when
			// the response has no image tags. After that, each image appends in document order.
			if (data.pics == null) {
				data.pics = new ArrayList<String>();
			}
			data.pics.add(buf.toString().trim());
		}
		// The super call comes after the field is read, so each branch above sees buf as it stands
		// when the element closes.
		super.endElement(namespaceURI, localName, qName);
	}
}
