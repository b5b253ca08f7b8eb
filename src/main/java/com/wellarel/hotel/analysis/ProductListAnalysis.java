/*
 * Turns a product-list XML response into a ProductList, filling it as SAX callbacks arrive.
 * startElement creates the container lists and a fresh ProductParam or AdParam for each product or
 * topadv element. endElement copies the trimmed text of the inherited buf into that current
 * object, and adds the object to its list when its own element closes. The section field is set by
 * whichever of products or topadvs opened last, and it decides whether shared tag names such as
 * title, logo and producttype fill the product or the ad.
 */
package com.wellarel.hotel.analysis;

import com.wellarel.hotel.bean.AdParam;
import com.wellarel.hotel.bean.ProductList;
import com.wellarel.hotel.bean.ProductParam;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 商品列表解析
 */
public class ProductListAnalysis extends NetBaseHandler {

	/**
	 * Result read by callers after parsing. products and ads each get a new list every time a
	 * products or topadvs element opens, so a second such element replaces what the first one
	 * collected.
	 */
	public ProductList data = new ProductList();
	private ProductParam product;
	private AdParam ad;
	
	/**
	 * Routing flag for endElement: 0 sends child tags to product, 1 sends them to ad. It changes
	 * only when products or topadvs opens, so tags that close after the topadvs element has ended
	 * are still routed to the ad.
	 */
	private int section = 0;// 0为解析products 1为topadvs
	
	/**
	 * Copy of data.productTotalPage kept on the handler, so callers can read the page count
	 * straight from the parser.
	 */
	public int totalpage;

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

		if (localName.equalsIgnoreCase("products")) {
			data.products = new ArrayList<ProductParam>();
			section = 0;
		} else if (localName.equalsIgnoreCase("topadvs")) {
			data.ads = new ArrayList<AdParam>();
			section = 1;
		} else if (localName.equalsIgnoreCase("product")) {
			product = new ProductParam();
		} else if (localName.equalsIgnoreCase("topadv")) {
			ad = new AdParam();
		} else if (localName.equalsIgnoreCase("imagelist")) {
			// Needs a product element already open. The image tags that follow append to this
			// list, so every image must come after an imagelist inside the same product.
			product.productImgs = new ArrayList<String>();
		}

		super.startElement(namespaceURI, localName, qName, atts);
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

		// 商品返回
		if (localName.equalsIgnoreCase("totalcount")) {
			// totalcount and totalpage are checked before the section test, so they are read
			// whichever section is active.
			data.productCount = toInt(buf.toString().trim());
		} else if (localName.equalsIgnoreCase("totalpage")) {
			totalpage = data.productTotalPage = toInt(buf.toString().trim());
		}
		
		if(section == 0) {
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
			} else if (localName.equalsIgnoreCase("distance")) {
				product.distance = toFloat(buf.toString().trim());
			} else if (localName.equalsIgnoreCase("starlevel")) {
				product.starlevel = buf.toString().trim();
			} else if (localName.equalsIgnoreCase("isneedbook")) { //是否需预约
				product.isneedbook = buf.toString().trim();
			} else if (localName.equalsIgnoreCase("address")) {
				product.address = buf.toString().trim();
			} else if (localName.equalsIgnoreCase("cityname")) {
				product.cityname = buf.toString().trim();
			} else if (localName.equalsIgnoreCase("citycode")) {
				product.citycode = buf.toString().trim();
			} else if (localName.equalsIgnoreCase("product")) {
				// The product joins the list only on its closing tag, after all its child fields
				// have been set from the tags inside it.
				data.products.add(product);
			} else if (localName.equalsIgnoreCase("image")) {
				product.productImgs.add(buf.toString().trim());
			}
		}else if(section == 1) {
			// 广告界面
			if (localName.equalsIgnoreCase("title")) {
				ad.title = buf.toString().trim();
			} else if (localName.equalsIgnoreCase("logo")) {
				ad.logo = buf.toString().trim();
			} else if (localName.equalsIgnoreCase("linktype")) {
				ad.linktype = toInt(buf.toString().trim());
			} else if (localName.equalsIgnoreCase("linkcontent")) {
				ad.linkcontent = buf.toString().trim();
			} else if (localName.equalsIgnoreCase("producttype")) {
				ad.producttype = toInt(buf.toString().trim());
			} else if (localName.equalsIgnoreCase("topadv")) {
				// Ads join data.ads only when their topadv element closes, the same way products
				// do.
				data.ads.add(ad);
			}
		}
		super.endElement(namespaceURI, localName, qName);
	}
}
