/*
 * Parses a user address and freight XML response into a Shaddress that holds two lists.
 * startElement creates the addresses and freights lists. For each address, freight or provincecost
 * element it also creates a new object and adds it to its list immediately. endElement then fills
 * the most recent object from the trimmed text of the inherited buf. The section field is set when
 * addresses or freights opens and decides which object a closing tag belongs to, which matters
 * because province appears in both parts.
 */
package com.wellarel.hotel.analysis;

import com.wellarel.hotel.bean.AddressParam;
import com.wellarel.hotel.bean.Freight;
import com.wellarel.hotel.bean.Shaddress;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 用户地址列表解析
 */
public class ShaddressListAnalysis extends NetBaseHandler {

	public Shaddress data = new Shaddress();
	
	/**
	 * Current address being filled; replaced each time an address element opens.
	 */
	private AddressParam address;
	
	/**
	 * 0 routes closing tags to address, 1 routes them to freight and provincecost. It changes only
	 * when addresses or freights opens.
	 */
	private int section = 0; // 0为地址 1邮费 
	
	private Freight freight;
	private Freight.Provincecost provincecost;
	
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
		if (localName.equalsIgnoreCase("addresses")) {
			section = 0;
			data.addresses = new ArrayList<AddressParam>();
		}else if(localName.equalsIgnoreCase("address")) {
			address = new AddressParam();
			data.addresses.add(address);
		}else if (localName.equalsIgnoreCase("freights")) {
			section = 1;
			data.freights = new ArrayList<Freight>();
		}else if (localName.equalsIgnoreCase("freight")) {
			freight = new Freight();
			data.freights.add(freight);
		}else if(localName.equalsIgnoreCase("provincecosts")) {
			freight.provincecosts = new ArrayList<Freight.Provincecost>();
		}else if(localName.equalsIgnoreCase("provincecost")) {
			// Provincecost is an inner class of Freight, so each instance is created through the
			// current freight. A provincecost element must sit inside a freight whose
			// provincecosts element opened first.
			provincecost = freight.new Provincecost();
			freight.provincecosts.add(provincecost);
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if(section == 0) {
			if (localName.equalsIgnoreCase("addressid")) {
				address.id = buf.toString().trim();
			}else if (localName.equalsIgnoreCase("consignee")) {
				address.name = buf.toString().trim();
			}else if (localName.equalsIgnoreCase("consigneeaddress")) {
				address.address2 = buf.toString().trim();
			}else if (localName.equalsIgnoreCase("consigneephone")) {
				address.phone = buf.toString().trim();
			}else if (localName.equalsIgnoreCase("isdefault")) {
				// isdefault is converted to an int and stored in the field _default.
				address._default = toInt(buf.toString().trim());
			}else if (localName.equalsIgnoreCase("province")) {
				address.province = buf.toString().trim();
			}else if (localName.equalsIgnoreCase("city")) {
				address.city = buf.toString().trim();
			}else if (localName.equalsIgnoreCase("area")) {
				address.area = buf.toString().trim();
			}else if (localName.equalsIgnoreCase("pca")) {
				address.address1 = buf.toString().trim();
			}else if (localName.equalsIgnoreCase("postcode")) {
				address.postalcode = buf.toString().trim();
			}
		} else if(section == 1) {
			if (localName.equalsIgnoreCase("expresscompanyid")) {
				freight.expresscompanyid = buf.toString().trim();
			} else if (localName.equalsIgnoreCase("expresscompany")) {
				freight.expresscompany = buf.toString().trim();
			} else if (localName.equalsIgnoreCase("expresscost")) {
				// Money fields go through tranPriceF, while needcount is a plain int.
				freight.expresscost = tranPriceF(buf.toString().trim());
			} else if (localName.equalsIgnoreCase("needcount")) {
				freight.needcount = toInt(buf.toString().trim());
			} else if (localName.equalsIgnoreCase("needcost")) {
				freight.needcost = tranPriceF(buf.toString().trim());
			} else if (localName.equalsIgnoreCase("province")) {
				// In section 1 the province tag fills the current provincecost; in section 0 the
				// same tag fills address.province.
				provincecost.province = buf.toString().trim();
			} else if (localName.equalsIgnoreCase("cost")) {
				provincecost.cost = tranPriceF(buf.toString().trim());
			} 
		}
		super.endElement(namespaceURI, localName, qName);
	}
}
