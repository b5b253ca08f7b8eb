/*
 * Serializable record of one entry, with its amounts, time and status kept as strings.
 */
package com.wellarel.hotel.bean;

import java.io.Serializable;

public class MyTx implements Serializable{

	private static final long serialVersionUID = 1L;
	public String txmoney;
	public String price;
	public String time;
	public String status;
	
}
