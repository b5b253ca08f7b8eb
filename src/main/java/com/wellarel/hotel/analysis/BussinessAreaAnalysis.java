/*
 * Builds a two-level list of areas from SAX events. Each area element starts a new Area, its child
 * elements fill its fields as they close, and a closing area appends it to data. A subarea element
 * builds a second Area in subArea, which is appended to the current area's subareas list when it
 * closes. Subarea elements must therefore sit inside an area and after its subareas element. Field
 * values are read from the base handler's buf before the end event is passed on to the base class.
 */
package com.wellarel.hotel.analysis;

import com.wellarel.hotel.bean.Area;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BussinessAreaAnalysis extends NetBaseHandler{
	/**
	 * The area being filled; it is replaced at each opening area element, so only one parent is
	 * open at a time.
	 */
	private Area area;
	private Area subArea;
	public ArrayList<Area> data = new ArrayList<Area>();
	
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	public void endDocument() throws SAXException {
		super.endDocument();
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		if(localName.equalsIgnoreCase("area")){
			area = new Area();
		}if(localName.equalsIgnoreCase("subareas")){
			area.subareas = new ArrayList<Area>();
		}if(localName.equalsIgnoreCase("subarea")){
			subArea = new Area();
		}
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if(localName.equalsIgnoreCase("areaid")){
			area.areaid = buf.toString().trim();
		}else if(localName.equalsIgnoreCase("areacode")){
			area.code = buf.toString().trim();
		}else if(localName.equalsIgnoreCase("title")){
			area.title = buf.toString().trim();
		}else if(localName.equalsIgnoreCase("parentid")){
			area.parentid = buf.toString().trim();
		}else if(localName.equalsIgnoreCase("isleaf")){
			area.isleaf = toInt(buf.toString().trim());
		}else if(localName.equalsIgnoreCase("subareaid")){
			subArea.areaid = buf.toString().trim();
		}else if(localName.equalsIgnoreCase("subareacode")){
			subArea.code = buf.toString().trim();
		}else if(localName.equalsIgnoreCase("subtitle")){
			subArea.title = buf.toString().trim();
		}else if(localName.equalsIgnoreCase("subparentid")){
			subArea.parentid = buf.toString().trim();
		}else if(localName.equalsIgnoreCase("subisleaf")){
			subArea.isleaf = toInt(buf.toString().trim());
		}else if(localName.equalsIgnoreCase("subarea")){
			area.subareas.add(subArea);
		}else if(localName.equalsIgnoreCase("area")){
			data.add(area);
		}
		super.endElement(namespaceURI, localName, qName);
	}
}
