/*
 * Builds a CommentList from a comment-list XML response. Each comment element creates a Comment
 * and adds it to data.comments at once, so the child tags closed afterwards fill the object
 * already in the list. endElement matches each closing tag by name, ignoring case, and stores the
 * trimmed text of the inherited buf either in the list-wide totals or in the latest comment.
 */
package com.wellarel.hotel.analysis;

import com.wellarel.hotel.bean.Comment;
import com.wellarel.hotel.bean.CommentList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SPCommentListAnalysis extends NetBaseHandler {

	public CommentList data = new CommentList();
	private Comment comment;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

		super.startElement(namespaceURI, localName, qName, atts);

		if (localName.equalsIgnoreCase("comment")) {
			comment = new Comment();
			// Adding at open time relies on data.comments already being a list, since nothing here
			// creates it; comimagelist below is used the same way.
			data.comments.add(comment);
		} 

	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

		// The four totalcount tags are independent counts with one field each. totalcount3 heads
		// the else-if chain, and every later branch in that chain writes to the current comment,
		// so it needs a comment element opened first.
		if (localName.equalsIgnoreCase("totalcount0")) {
			data.totalCount0 = toInt(buf.toString().trim());
		}
		
		if (localName.equalsIgnoreCase("totalcount1")) {
			data.totalCount1 = toInt(buf.toString().trim());
		}
		
		if (localName.equalsIgnoreCase("totalcount2")) {
			data.totalCount2 = toInt(buf.toString().trim());
			
		}
		
		if (localName.equalsIgnoreCase("totalcount3")) {
			data.totalCount3 = toInt(buf.toString().trim());
		} else if (localName.equalsIgnoreCase("totalpage")) {
			data.totalPage = toInt(buf.toString().trim());
		} else if (localName.equalsIgnoreCase("commentid")) {
			comment.commentid = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("commenter")) {
			comment.commenter = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("content")) {
			comment.content = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("kfstars")) {
			comment.kfstars = toFloat(buf.toString().trim());
		} else if (localName.equalsIgnoreCase("remarkstars")) {
			comment.remarkstars = toFloat(buf.toString().trim());
		} else if (localName.equalsIgnoreCase("commenttime")) {
			comment.commenttime = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("reback")) {
			comment.reback = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("commentlevel")) {
			comment.commentlevel = toInt(buf.toString().trim());
		} else if (localName.equalsIgnoreCase("comimage")) {
			// Each comimage appends, so a comment collects all its images in document order.
			comment.comimagelist.add(buf.toString().trim());
		} else if (localName.equalsIgnoreCase("logo")) {
			comment.logo = buf.toString().trim();
		} else if (localName.equalsIgnoreCase("sellername")) {
			comment.sellername = buf.toString().trim();
		}
		
		super.endElement(namespaceURI, localName, qName);
	}
}
