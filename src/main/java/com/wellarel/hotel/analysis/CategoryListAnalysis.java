/*
 * Parses a category page into a SecondPage holding a category tree and a list of top ads. Each
 * category, subcategory and topadv object is added to its list as soon as its element opens, then
 * filled in place as its child elements close. The section field changes what shared tag names
 * mean: while it is 2, title goes to the current ad, and otherwise it goes to the current
 * category. The container elements categorys, subcategorys and topadvs must open before their
 * items, since only they create the lists.
 */
package com.wellarel.hotel.analysis;

import com.wellarel.hotel.bean.AdParam;
import com.wellarel.hotel.bean.ProductCategory;
import com.wellarel.hotel.bean.SecondPage;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CategoryListAnalysis extends NetBaseHandler{
	private AdParam ad;
	private ProductCategory category;
	private ProductCategory subCategory;
	public SecondPage data = new SecondPage();
	/**
	 * Defaults to 0, is set to 2 when topadvs opens and goes back to 0 when topadvs closes. For
	 * example, a title inside topadvs goes to ad.title, while a title after the closing topadvs
	 * goes to category.title.
	 */
	private int section;
	
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	public void endDocument() throws SAXException {
		super.endDocument();
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		if(localName.equalsIgnoreCase("categorys")){
			data.categorys = new ArrayList<ProductCategory>();
		}else if(localName.equalsIgnoreCase("category")){
			category = new ProductCategory();
			// Added before its fields are parsed, so later assignments change the same object the
			// list holds.
			data.categorys.add(category);
		}else if(localName.equalsIgnoreCase("subcategorys")){
			category.subCategorys = new ArrayList<ProductCategory>();
		}else if(localName.equalsIgnoreCase("subcategory")){
			subCategory = new ProductCategory();
			category.subCategorys.add(subCategory);
		}else if(localName.equalsIgnoreCase("topadvs")){
			data.ads = new ArrayList<AdParam>();
			section = 2;
		}else if(localName.equalsIgnoreCase("topadv")){
			ad = new AdParam();
			data.ads.add(ad);
		}
		super.startElement(namespaceURI, localName, qName, atts);
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if(section == 2){
			if(localName.equalsIgnoreCase("title")){
				ad.title = buf.toString().trim();
			}else if(localName.equalsIgnoreCase("logo")){
				ad.logo = buf.toString().trim();
			}else if(localName.equalsIgnoreCase("linktype")){
				ad.linktype = toInt(buf.toString().trim());
			}else if(localName.equalsIgnoreCase("linkcontent")){
				ad.linkcontent = buf.toString().trim();
			}else if(localName.equalsIgnoreCase("topadvs")){
				section = 0;
			}
		}else{
			// Category fields; the sub-prefixed tags target subCategory, so a subcategory's values
			// do not overwrite its parent's.
			if(localName.equalsIgnoreCase("categoryid")){
				category.categoryId = buf.toString().trim();
			}else if(localName.equalsIgnoreCase("title")){
				category.title = buf.toString().trim();
			}else if(localName.equalsIgnoreCase("parentid")){
				category.parentId = buf.toString().trim();
			}else if(localName.equalsIgnoreCase("isleaf")){
			}else if(localName.equalsIgnoreCase("categorylogo")){
				category.logo = buf.toString().trim();
			}else if(localName.equalsIgnoreCase("subcategoryid")){
				subCategory.categoryId = buf.toString().trim();
			}else if(localName.equalsIgnoreCase("subtitle")){
				subCategory.title = buf.toString().trim();
			}else if(localName.equalsIgnoreCase("subparentid")){
				subCategory.parentId = buf.toString().trim();
			}else if(localName.equalsIgnoreCase("subisleaf")){
			}else if(localName.equalsIgnoreCase("subcategorylogo")){
				subCategory.logo = buf.toString().trim();
			}
		}
		super.endElement(namespaceURI, localName, qName);
	}
}
