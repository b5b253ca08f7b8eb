/*
 * Maps a version-update XML response onto one VersionInfo. Each closing tag with a known name
 * stores the trimmed text of the inherited buf into the matching field, and isupdate and ismust
 * are converted with toInt. Tags are matched by name at any depth, ignoring case, and every tag,
 * known or not, is then passed to super.endElement.
 */
package com.wellarel.hotel.analysis;

import com.wellarel.hotel.bean.VersionInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 版本更新
 * 
 */
public class UpgradeAnalysis extends NetBaseHandler {

	/**
	 * Result filled in place; fields whose tags are absent keep whatever VersionInfo gave them.
	 */
	public VersionInfo data = new VersionInfo();
	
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

		if (localName.equalsIgnoreCase("isupdate")) {
			data.isupdate = toInt(buf.toString().trim());
		} else if (localName.equalsIgnoreCase("title")) {
			data.title = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("version")) {
			data.version = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("ismust")) {
			data.ismust = toInt(buf.toString().trim());
		} else if (localName.equalsIgnoreCase("sourceurl")) {
			data.sourceurl = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("intro")) {
			data.intro = buf.toString().trim();
		}

		super.endElement(namespaceURI, localName, qName);
	}
}
