/*
 * Parses a product-detail reply into one ProductDetail, including its images, norms and comments.
 * The norms, imagelist and comments start tags create those lists. Each norm or comment start tag
 * creates an object and appends it at once, so the end tags fill an object that is already in the
 * list. Product fields go to data, norm fields to the current norm and comment fields to the
 * current comment; the parent endElement then picks up resultcode and resultdesc.
 */
package com.wellarel.hotel.analysis;

import com.wellarel.hotel.bean.Comment;
import com.wellarel.hotel.bean.Norm;
import com.wellarel.hotel.bean.ProductDetail;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ProductDetailAnalysis  extends NetBaseHandler{
	public ProductDetail data = new ProductDetail();
	/**
	 * The comment and norm being filled. Each is replaced on its own start tag and is already held
	 * in data's list.
	 */
	private Comment comment;
	private Norm norm;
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
		if(localName.equalsIgnoreCase("norms")) {
			data.norms = new ArrayList<Norm>();
		} else if(localName.equalsIgnoreCase("imagelist")) {
			data.productImgs = new ArrayList<String>();
		} else if(localName.equalsIgnoreCase("comments")) {
			data.comments = new ArrayList<Comment>();
		} else if(localName.equalsIgnoreCase("comment")) {
			// The comment is added when opened, not when closed, so even a comment with no child
			// tags appears in the list.
			comment = new Comment();
			data.comments.add(comment);
		}  else if(localName.equalsIgnoreCase("norm")) {
			norm = new Norm();
			data.norms.add(norm);
		} 
		
	}
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if(localName.equalsIgnoreCase("productid")) {
			// Comment and norm children use distinct tag names, such as commentid and normtitle,
			// so the product-level tags here match only the product's own fields.
			data.productId = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("title")) {
			data.title = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("logo")) {
			data.logo = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("price")) {
			// price and moneyreturn are converted from hundredths by tranPriceS; coinprice is kept
			// as sent.
			data.price = tranPriceS(buf.toString().trim());
		} else if(localName.equalsIgnoreCase("coinprice")) {
			data.coinprice = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("moneyreturn")) {
			data.coinreturn = tranPriceS(buf.toString().trim());
		} else if(localName.equalsIgnoreCase("turnover")) {
			data.turnover = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("score")) {
			data.score = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("producttype")) {
			// Counts, flags and levels go through toInt, and distance and coordinates go through
			// toFloat, so bad or missing text yields 0.
			data.producttype = toInt(buf.toString().trim());
		} else if(localName.equalsIgnoreCase("isspecial")) {
			data.isspecial = toInt(buf.toString().trim());
		} else if(localName.equalsIgnoreCase("distance")) {
			data.distance = toFloat(buf.toString().trim());
		} else if(localName.equalsIgnoreCase("starlevel")) {
			data.starlevel = toInt(buf.toString().trim());
		} else if(localName.equalsIgnoreCase("isneedbook")) {
			data.isneedbook = toInt(buf.toString().trim());
		} else if(localName.equalsIgnoreCase("servicephone")) {
			data.servicephone = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("shortintro")) {
			data.shortintro = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("longintro")) {
			data.longintro = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("normintro")) {
			data.normintro = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("packafserv")) {
			data.packafserv = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("commentcount")) {
			data.commentcount = toInt(buf.toString().trim());
		} else if(localName.equalsIgnoreCase("sellerid")) {
			data.sellerid = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("sellername")) {
			data.sellername = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("sellerlogo")) {
			data.sellerlogo = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("sellerscore")) {
			data.sellerscore = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("ishavetv")) {
			data.ishavetv = toInt(buf.toString().trim());
		} else if(localName.equalsIgnoreCase("ishavewife")) {
			data.ishavewife = toInt(buf.toString().trim());
		} else if(localName.equalsIgnoreCase("ishaveac")) {
			data.ishaveac = toInt(buf.toString().trim());
		} else if(localName.equalsIgnoreCase("ishavepc")) {
			data.ishavepc = toInt(buf.toString().trim());
		} else if(localName.equalsIgnoreCase("coordinatex")) {
			data.coordinatex = toFloat(buf.toString().trim());
		} else if(localName.equalsIgnoreCase("coordinatey")) {
			data.coordinatey = toFloat(buf.toString().trim());
		} else if(localName.equalsIgnoreCase("address")) {
			data.address = buf.toString().trim();
		}  else if(localName.equalsIgnoreCase("normid")) {
			norm.normid = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("normtitle")) {
			norm.normtitle = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("normimage")) {
			norm.normImages.add(buf.toString().trim());
		}  else if(localName.equalsIgnoreCase("image")) {
			data.productImgs.add(buf.toString().trim());
		} else if(localName.equalsIgnoreCase("commentid")) {
			comment.commentid = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("commenter")) {
			comment.commenter = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("content")) {
			comment.content = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("kfstars")) {
			// A rating comes as score/total: "4.5/5" gives kfstars 4.5 and starTotal 5, while text
			// with no slash gives 0 for both.
			String temp = buf.toString().trim();
			int index = temp.indexOf("/");
			if(index == -1) {
				comment.kfstars = 0f;
				comment.starTotal = 0;
			} else {
				String[] strs = temp.split("/");
				comment.kfstars = toFloat(strs[0]);
				comment.starTotal = toInt(strs[1]);
			}
		} else if(localName.equalsIgnoreCase("remarkstars")) {
			// Parsed the same way as kfstars and writes the same starTotal field, so whichever of
			// the two tags comes later sets it.
			String temp = buf.toString().trim();
			int index = temp.indexOf("/");
			if(index == -1) {
				comment.remarkstars = 0f;
				comment.starTotal = 0;
			} else {
				String[] strs = temp.split("/");
				comment.remarkstars = toFloat(strs[0]);
				comment.starTotal = toInt(strs[1]);
			}
		} else if(localName.equalsIgnoreCase("commenttime")) {
			// Time and reply text are kept as raw strings; commentlevel goes through toInt.
			comment.commenttime = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("reback")) {
			comment.reback = buf.toString().trim();
		} else if(localName.equalsIgnoreCase("commentlevel")) {
			comment.commentlevel = toInt(buf.toString().trim());
		} else if(localName.equalsIgnoreCase("comimage")) {
			// comimage appends to the comment's image list, and comlogo fills the comment's logo
			// rather than the product logo.
			comment.comimagelist.add(buf.toString().trim());
		}else if(localName.equalsIgnoreCase("comlogo")) {
			comment.logo = buf.toString().trim(); 
		}
		super.endElement(namespaceURI, localName, qName);
	}
	
}
