/*
 * Parses the filter-options reply into one FilterParam: a list of product brands and three lists
 * of ranges for price, coin price and coin return. Each container start tag creates its list and
 * each entry start tag creates a fresh object. The entry end tag appends that object, with min and
 * max read from the matching child tags.
 */
package com.wellarel.hotel.analysis;

import com.wellarel.hotel.bean.FilterParam;
import com.wellarel.hotel.bean.ProductBrand;
import com.wellarel.hotel.bean.Range;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ProductBrandListAnalysis  extends NetBaseHandler{

	public FilterParam data = new FilterParam();
	private ProductBrand brand;
	/**
	 * One field is shared by price, coinprice and coinreturn entries. This works because each
	 * entry is closed before the next starts and gets a new Range on its own start tag.
	 */
	private Range range;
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
		if(localName.equalsIgnoreCase("productbrands")) {
			// A list exists only once its container tag has started, so entry tags are expected
			// inside productbrands, prices, coinprices or coinreturns.
			data.productBrands = new ArrayList<ProductBrand>();
		} else if(localName.equalsIgnoreCase("productbrand")) {
			brand = new ProductBrand();
		} else if(localName.equalsIgnoreCase("prices")) {
			data.prices = new ArrayList<Range>();
		} else if(localName.equalsIgnoreCase("price")) {
			range = new Range();
		} else if(localName.equalsIgnoreCase("coinprices")) {
			data.coinprices = new ArrayList<Range>();
		} else if(localName.equalsIgnoreCase("coinprice")) {
			range = new Range();
		} else if(localName.equalsIgnoreCase("coinreturns")) {
			data.coinreturns = new ArrayList<Range>();
		} else if(localName.equalsIgnoreCase("coinreturn")) {
			range = new Range();
		} 
	}
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if(localName.equalsIgnoreCase("productbrandid")) {
			brand.productBrandId = buf.toString().trim();  
		} else if(localName.equalsIgnoreCase("title")) {
			brand.title = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("productbrand")) {
			data.productBrands.add(brand);
		} else if(localName.equalsIgnoreCase("pricemin")) {
			// Range bounds are kept as the trimmed text, without the hundredths conversion that
			// tranPriceS applies to other amounts.
			range.min = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("pricemax")) {
			range.max = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("price")) {
			data.prices.add(range);
		} else if(localName.equalsIgnoreCase("coinpricemin")) {
			range.min = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("coinpricemax")) {
			range.max = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("coinprice")) {
			data.coinprices.add(range);
		} else if(localName.equalsIgnoreCase("coinreturnmin")) {
			range.min = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("coinreturnmax")) {
			range.max = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("coinreturn")) {
			data.coinreturns.add(range);
		} 
		super.endElement(namespaceURI, localName, qName);
	}

}
