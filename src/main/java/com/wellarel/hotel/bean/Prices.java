/*
 * Serializable set of Price items for one product, with a title and a buy count; items starts
 * empty.
 */
package com.wellarel.hotel.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Prices implements Serializable{
	private static final long serialVersionUID = 1L;
	public String productid;
	public ArrayList<Price> items = new ArrayList<Price>();
	public String title;
	public int buyCount;
}
