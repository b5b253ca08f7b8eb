/*
 * Collects VIP user records from an XML response into a list. A new Vipuser is made when a user
 * element opens, and its fields are filled from the trimmed text of the inherited buf as child
 * tags close. The user joins data when its element closes, while the totalcount tag sets a
 * separate public count.
 */
package com.wellarel.hotel.analysis;

import com.wellarel.hotel.bean.Vipuser;
import com.wellarel.hotel.util.DateUtil;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Vip明细列表解析
 */
public class VipdetailAnalysis extends NetBaseHandler {

	/**
	 * Total reported by the response; it is set independently of how many users were parsed into
	 * data.
	 */
	public int totalcount;
	
	public ArrayList<Vipuser> data = new ArrayList<Vipuser>();
	
	private Vipuser user;
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) 
			throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		if (localName.equalsIgnoreCase("user")) {
			user = new Vipuser();
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if (localName.equalsIgnoreCase("totalcount")) {
			totalcount = toInt(buf.toString().trim());
		}else if (localName.equalsIgnoreCase("vipuserid")) {
			user.vipuserid = buf.toString().trim();
		}else if (localName.equalsIgnoreCase("username")) {
			user.username = buf.toString().trim();
		}else if (localName.equalsIgnoreCase("telephone")) {
			user.telephone = buf.toString().trim();
		}else if (localName.equalsIgnoreCase("remtime")) {
			// The remtime text passes through DateUtil.setStringByString before it is stored.
			user.remtime = DateUtil.setStringByString(buf.toString().trim());
		}else if (localName.equalsIgnoreCase("areatitle")) {
			user.areatitle = buf.toString().trim();
		}else if (localName.equalsIgnoreCase("level")) {
			int level = toInt(buf.toString().trim());
			// Levels 1, 2 and 3 become the labels 一级, 二级 and 三级, so a level of 2 stores 二级. Any
			// other value leaves user.level unchanged.
			if(level == 1) {
				user.level = "一级";
			}else if(level == 2) {
				user.level = "二级";
			}else if(level == 3) {
				user.level = "三级";
			}
		}else if(localName.equalsIgnoreCase("user")) {
			// The user is added only on its closing tag, after all its child fields have been set.
			data.add(user);
		}
		super.endElement(namespaceURI, localName, qName);
	}
}
