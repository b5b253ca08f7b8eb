/*
 * Serializable column entry with empty-string defaults and product type 0.
 */
package com.wellarel.hotel.bean;

import java.io.Serializable;

public class Column implements Serializable{

	private static final long serialVersionUID = 2853154423074217954L;
	
	public String id = "";
	public String title = "";
	public String logo = "";
	public int producttype = 0;
}
