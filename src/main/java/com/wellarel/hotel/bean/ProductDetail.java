/*
 * Serializable full product record with images, variants, comments, seller data, location and
 * amenity flags. Most strings default to empty, but price, sellerscore and all three lists start
 * null.
 */
package com.wellarel.hotel.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductDetail implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public String productId = "";
	
	public String title = "";
	
	public String logo = "";
	
	public String coinprice = "";
	
	public String coinreturn = "";
	public String turnover = "";
	public String score = "";
	public ArrayList<String> productImgs;
	public String servicephone = "";
	public String shortintro = "";
	public String longintro = "";
	
	public String normintro = "";
	
	public String packafserv = "";
	public String sellerid = "";
	public String sellername = "";
	public String sellerlogo = "";
	/**
	 * An int here but a string in ProductParam and SellerDetail, so moving the value between them
	 * needs parsing.
	 */
	public int starlevel;
	
	public String address = "";
	public int isneedbook;
	public int commentcount;
	
	/**
	 * Coordinates and distance are floats here, while SellerDetail keeps distance as a string.
	 */
	public float coordinatex;
	
	public float coordinatey;
	
	public float distance;
	/**
	 * An int here but a string in ProductParam, as is isneedbook.
	 */
	public int isspecial;
	
	public ArrayList<Norm> norms;
	
	public ArrayList<Comment> comments;
	
	/**
	 * The four ishave flags are ints, not booleans, and default to 0.
	 */
	public int ishavewife;
	
	public int ishavetv;
	
	public int ishaveac;
	
	public int ishavepc;
	
	public String price;
	
	public String sellerscore;
	public int producttype;
}
