/*
 * Serializable price entry tied to check-in and check-out dates, with amounts and dates kept as
 * strings.
 */
package com.wellarel.hotel.bean;

import java.io.Serializable;

public class Price implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String priceid;
	
	public String price;
	
	public String moneyreturn;
	
	public String indate;
	public String outdate;
}
