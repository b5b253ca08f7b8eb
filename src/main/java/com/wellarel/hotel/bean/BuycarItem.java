/*
 * Serializable cart line that joins product, seller, coupon and stay-date data.
 */
package com.wellarel.hotel.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BuycarItem implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String productId;
	public String title;
	public String logo;
	public String pricenow;
	public String coinprice;
	public String coinreturn;
	public int buycount;
	public String normtitle;
	
	public String tag;
	public String sellerid;
	public String sellername;
	public ArrayList<String> couponcodes;
	
	public boolean isChecked = false;
	
	/**
	 * Defaults to 1, unlike Column and AdParam, whose producttype starts at 0.
	 */
	public int producttype = 1;
	
	public String indate="";
	public String outdate="";
	
	/**
	 * A new item counts as one day with empty dates until these fields are set.
	 */
	public int days = 1;
}
