/*
 * Serializable shipping address whose string fields all default to empty.
 */
package com.wellarel.hotel.bean;

import java.io.Serializable;

public class AddressParam implements Serializable{
	
	private static final long serialVersionUID = 1L;

	public String id = "";
	public String name ="";
	public String phone = "";
	public String address1 = "";
	public String pca = "";
	public String address2 = "";
	public String postalcode = "";
	
	public String province = "";
	public String city = "";
	public String area = "";
	/**
	 * Named with a leading underscore because default is a reserved word in Java.
	 */
	public int _default;
	
}
