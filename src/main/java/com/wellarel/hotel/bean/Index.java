/*
 * Serializable bundle of ads, columns and two product lists, all null until assigned.
 */
package com.wellarel.hotel.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Index implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public ArrayList<AdParam> ads;
	
	public ArrayList<Column> columns;
	
	public ArrayList<ProductParam> likep;
	
	public ArrayList<ProductParam> likeHotel;
	
}
