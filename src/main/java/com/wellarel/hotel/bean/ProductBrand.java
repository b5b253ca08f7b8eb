/*
 * Serializable brand with an id and a title, both defaulting to empty.
 */
package com.wellarel.hotel.bean;

import java.io.Serializable;

public class ProductBrand  implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String productBrandId ="";
	
	public String title="";
}
