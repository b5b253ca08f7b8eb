/*
 * Serializable filter choices: price, coin price and coin return ranges plus brands, with every
 * list null until assigned.
 */
package com.wellarel.hotel.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class FilterParam implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public ArrayList<Range> prices;
	
	public ArrayList<ProductBrand> productBrands; 
	
	public ArrayList<Range> coinprices;
	
	public ArrayList<Range> coinreturns;
}
