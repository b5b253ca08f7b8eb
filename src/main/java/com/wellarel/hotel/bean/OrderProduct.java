/*
 * Full order record with consignee, contact, payment and cost fields, reusing BuycarItem for its
 * items. It is not Serializable, and products starts as an empty list. Most money values are
 * strings, so arithmetic on them needs parsing first.
 */
package com.wellarel.hotel.bean;

import java.util.ArrayList;

public class OrderProduct {
	
	public String orderid;
	public String ordernum;
	public String borndate;
	public String cost;
	public int status;
	
	public int paytype;
	public String payInfo;
	
	public int productcount;
	public String consignee;
	public String consigneephone;
	
	public String consigneeaddress;
	
	public String pca; 
	
	public String peoplename;
	
	public String peoplephone;
	
	public String prepayid;
	
	public String sellerid;
	
	public String sellername;
	public ArrayList<BuycarItem> products = new ArrayList<BuycarItem>();
	
	public String backmoney;

	public String totalcost;
	/**
	 * Held as an int, while cost, totalcost, backmoney and usebalance are strings.
	 */
	public int usecoints;
	public String usebalance;
}
