/*
 * Serializable pairing of ads with product categories; both lists are null until assigned.
 */
package com.wellarel.hotel.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SecondPage implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public ArrayList<AdParam> ads;
	
	public ArrayList<ProductCategory> categorys;

}
