/*
 * Serializable record of one detail line, with every field, price and balance included, held as a
 * string.
 */
package com.wellarel.hotel.bean;

import java.io.Serializable;

public class InOutDetail implements Serializable{
	private static final long serialVersionUID = 1L;
	public String time;
	public String reason;
	public String type;
	public String price;
	public String intro;
	public String balance;
}
