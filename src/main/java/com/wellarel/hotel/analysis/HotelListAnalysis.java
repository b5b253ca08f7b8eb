/*
 * Parses a hotel list page into a ProductList holding hotels, top ads and paging counts. The
 * section field routes shared tag names such as title and logo. Opening hotels sets it to 0, so
 * those tags fill the current ProductParam; opening topadvs sets it to 1, so they fill the current
 * AdParam. Each hotel or topadv is created when its element opens and appended when it closes.
 * totalcount and totalpage are handled before the section routing, so they are read whichever
 * section is active.
 */
package com.wellarel.hotel.analysis;

import com.wellarel.hotel.bean.AdParam;
import com.wellarel.hotel.bean.ProductList;
import com.wellarel.hotel.bean.ProductParam;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HotelListAnalysis extends NetBaseHandler{
	private AdParam ad;
	private ProductParam product;
	public ProductList data = new ProductList();
	/**
	 * A copy of data.productTotalPage, kept on the handler.
	 */
	public int totalpage;
	/**
	 * Starts at 0, so tags seen before any hotels or topadvs element are routed as hotel fields.
	 */
	private int section = 0;
	
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	public void endDocument() throws SAXException {
		super.endDocument();
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		if(localName.equalsIgnoreCase("hotels")){
			data.products = new ArrayList<ProductParam>();
			section = 0;
		}else if(localName.equalsIgnoreCase("topadvs")){
			data.ads = new ArrayList<AdParam>();
			section = 1;
		}else if(localName.equalsIgnoreCase("hotel")){
			product = new ProductParam();
			// Defaults set for every hotel: producttype is 2, and isspecial gets a value that a
			// later isspecial element overwrites.
			product.producttype = 2;
			product.isspecial = "否";
		}else if(localName.equalsIgnoreCase("topadv")){
			ad = new AdParam();
		}
		super.startElement(namespaceURI, localName, qName, atts);
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// A separate if chain, not part of the section branches below. A totalpage tag sets the
		// counts here and then passes through the section checks without matching any of them.
		if(localName.equalsIgnoreCase("totalcount")){
			data.productCount = toInt(buf.toString().trim());
		}else if(localName.equalsIgnoreCase("totalpage")){
			data.productTotalPage = toInt(buf.toString().trim());
			totalpage = data.productTotalPage;
		}
		if(section == 0){
			if(localName.equalsIgnoreCase("sellerid")){
				// The sellerid tag fills productId.
				product.productId = buf.toString().trim();
			}else if(localName.equalsIgnoreCase("sellername")){
				product.sellername = buf.toString().trim();
			}else if(localName.equalsIgnoreCase("title")){
				product.title = buf.toString().trim();
			}else if(localName.equalsIgnoreCase("logo")){
				product.logo = buf.toString().trim();
			}else if(localName.equalsIgnoreCase("price")){
				product.price = tranPriceS(buf.toString().trim());
			}else if(localName.equalsIgnoreCase("coinprice")){
				product.coinprice = buf.toString().trim();
			}else if(localName.equalsIgnoreCase("moneyreturn")){
				// The moneyreturn tag is stored in coinreturn after tranPriceS conversion.
				product.coinreturn = tranPriceS(buf.toString().trim());
			}else if(localName.equalsIgnoreCase("turnover")){
				product.turnover = buf.toString().trim();
			}else if(localName.equalsIgnoreCase("score")){
				product.score = buf.toString().trim();
			}else if(localName.equalsIgnoreCase("isspecial")){
				product.isspecial = buf.toString().trim();
			}else if(localName.equalsIgnoreCase("distance")){
				// distance and both coordinates are parsed with toFloat, while coinprice, turnover
				// and score stay as text.
				product.distance = toFloat(buf.toString().trim());
			}else if(localName.equalsIgnoreCase("starlevel")){
				product.starlevel = buf.toString().trim();
			}else if(localName.equalsIgnoreCase("isneedbook")){
				product.isneedbook = buf.toString().trim();
			}else if(localName.equalsIgnoreCase("address")){
				product.address = buf.toString().trim();
			}else if(localName.equalsIgnoreCase("cityname")){
				product.cityname = buf.toString().trim();
			}else if(localName.equalsIgnoreCase("citycode")){
				product.citycode = buf.toString().trim();
			}else if(localName.equalsIgnoreCase("coordinatex")){
				product.coordinatex = toFloat(buf.toString().trim());
			}else if(localName.equalsIgnoreCase("coordinatey")){
				product.coordinatey = toFloat(buf.toString().trim());
			}else if(localName.equalsIgnoreCase("hotel")){
				data.products.add(product);
			}
		}else if(section  == 1){
			if(localName.equalsIgnoreCase("title")){
				ad.title = buf.toString().trim();
			}else if(localName.equalsIgnoreCase("logo")){
				ad.logo = buf.toString().trim();
			}else if(localName.equalsIgnoreCase("linktype")){
				ad.linktype = toInt(buf.toString().trim());
			}else if(localName.equalsIgnoreCase("linkcontent")){
				ad.linkcontent = buf.toString().trim();
			}else if(localName.equalsIgnoreCase("producttype")){
				ad.producttype = toInt(buf.toString().trim());
			}else if(localName.equalsIgnoreCase("topadv")){
				data.ads.add(ad);
			}
		}
		super.endElement(namespaceURI, localName, qName);
	}
}
