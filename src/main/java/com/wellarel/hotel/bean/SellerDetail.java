/*
 * Serializable seller profile with location, ratings, pricing and contact data, most of it held as
 * strings.
 */
package com.wellarel.hotel.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SellerDetail implements Serializable{
	private static final long serialVersionUID = 1L;
	public String sellerid;
	public String title;
	public String address;
	public String logo;
	public String ishotel;
	public String isneedbook;
	public ArrayList<String> pics;
	
	public String servicephone;
	
	public float coordinatex;
	
	public float coordinatey;
	
	public String coinprice;
	public String coinreturn;
	
	/**
	 * A string here, while ProductDetail and ProductParam store distance as a float.
	 */
	public String distance;
	public String starlevel;
	public String score;
	public String turnover;
	public String intro;
	
	public String totalcommentcount;
	public String price;
	public String uname;
	public String sellerlogo;
	public String citycode;
	public String cityname;
	
	/**
	 * The only int flag in the class; ishotel and isneedbook are strings.
	 */
	public int iscollect;
	
	
}
