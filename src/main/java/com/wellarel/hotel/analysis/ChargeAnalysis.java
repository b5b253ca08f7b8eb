package com.wellarel.hotel.analysis;

import org.xml.sax.SAXException;

/**
 * Reads a recharge reply: data[0] is the payment string (WeChat prepayid or Alipay payinfo,
 * whichever is not empty), data[1] the order number.
 */
public class ChargeAnalysis extends NetBaseHandler{
	public Object[] data = {"", ""};

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		String value = buf.toString().trim();
		if((localName.equalsIgnoreCase("prepayid") || localName.equalsIgnoreCase("payinfo")) && value.length() > 0){
			data[0] = value;
		}else if(localName.equalsIgnoreCase("ordernum")){
			data[1] = value;
		}
		super.endElement(namespaceURI, localName, qName);
	}
}
