/*
 * Serializable ad entry; its strings default to empty and linktype to 0, so unset fields are never
 * null.
 */
package com.wellarel.hotel.bean;

import java.io.Serializable;

public class AdParam implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String title="";
	public String logo="";
	public int linktype=0;
	public String linkcontent="";
	public int producttype;
}
