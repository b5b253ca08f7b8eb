/*
 * One order with its seller, status and pay codes, and item list; unlike most beans here it is not
 * Serializable, and products starts empty.
 */
package com.wellarel.hotel.bean;

import java.util.ArrayList;

public class OrderList{
	public String orderid;
	public String ordernum;
	public String borndate;
	
	public String sellerid;
	public String sellername;
	public int status;
	public int producttype;
	
	public int paytype;
	
	public String prepayid;
	
	public ArrayList<BuycarItem> products = new ArrayList<BuycarItem>();
	
}
