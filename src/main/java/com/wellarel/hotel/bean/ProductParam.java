/*
 * Serializable product summary whose fields overlap ProductDetail, though several are typed
 * differently.
 */
package com.wellarel.hotel.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductParam implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public String productId = "";
	public String title = "";
	public String logo = "";
	public String coinprice = "";
	public String coinreturn = "";
	public String turnover = "";
	public String score = "";
	/**
	 * Defaults to 5, like Comment.starTotal; star is a separate float.
	 */
	public int starTotal = 5;
	public float star;
	public String address = "";
	public String cityname = "";
	public String citycode = "";
	public ArrayList<String> productImgs;
	public float coordinatex;
	public float coordinatey;
	
	public float distance;
	/**
	 * A string here, as are starlevel and isneedbook, while ProductDetail stores all three as
	 * ints.
	 */
	public String isspecial;
	
	public int producttype;
	
	public String price;
	
	public String starlevel;
	
	public String sellername;
	
	/**
	 * Starts false for every product.
	 */
	public boolean top5;
	
	public String isneedbook;
}
