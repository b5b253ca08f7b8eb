package com.wellarel.hotel.analysis;

import com.wellarel.hotel.bean.ShareInfo;

import org.xml.sax.SAXException;

/**
 * Reads the share info: QR image address, the content to share and the referral phone.
 */
public class ReferCodeAnalysis extends NetBaseHandler{
	public ShareInfo data = new ShareInfo();

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if(localName.equalsIgnoreCase("ewmurl")){
			data.ewmurl = buf.toString().trim();
		}else if(localName.equalsIgnoreCase("ewmcontent")){
			data.ewmcontent = buf.toString().trim();
		}else if(localName.equalsIgnoreCase("telephone")){
			data.telephone = buf.toString().trim();
		}
		super.endElement(namespaceURI, localName, qName);
	}
}
