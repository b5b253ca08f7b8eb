/*
 * Serializable page of products with ads, a product count and a total page count; both lists start
 * null.
 */
package com.wellarel.hotel.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductList implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public int productCount;
	public int productTotalPage;
	
	public ArrayList<AdParam> ads;
	
	public ArrayList<ProductParam> products;
	
	
}
